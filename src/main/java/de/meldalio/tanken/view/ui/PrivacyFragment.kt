/*
 * Shows the privacy page in a full-screen WebView, loading the URL from a string resource with
 * JavaScript enabled. The close button triggers the activity's back press. When the host is a
 * HomeActivity, the status bar is switched to non-transparent.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.fragment.app.Fragment
import de.meldalio.tanken.R

class PrivacyFragment : Fragment() {

    private lateinit var closeButton: ImageView
    private lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before the views are looked up and has no effect outside a HomeActivity.
        initStatusBar()

        closeButton = view.findViewById(R.id.privacy_button_close)
        closeButton.setOnClickListener { activity?.onBackPressed() }

        webView = view.findViewById(R.id.privacy_content)
        webView.webChromeClient = WebChromeClient()
        // With a WebViewClient set, links the user follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(getString(R.string.privacy_url))
    }

    /**
     * Passes false so the status bar is not transparent while this page is shown.
     */
    private fun initStatusBar() {
        (activity as? HomeActivity)?.setStatusBarTransparent(false)
    }


    companion object {
        const val TAG = "PrivacyFragment"
    }
}
