/*
 * Shows one affiliate ad whose layout is picked at runtime and opens its link in a Custom Tab.
 * init must run first: it clears the children, inflates one of three layouts and binds content,
 * which the text setters need. Only the DEFAULT layout also binds image. setBackground colors that
 * image and ignores color strings it cannot parse. setLink installs a click handler that records
 * an analytics event before launching the URL.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.Spanned
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper

class AffiliateAdView : FrameLayout{

    companion object {
        private const val TAG = "AffiliateAdView"
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Assigned only by init; calling either text setter before init throws because this lateinit
     * field is still unset.
     */
    private lateinit var content: TextView
    private var image: ImageView? = null

    private var isTruncated: Boolean = false

    fun init(viewType: ViewType) {
        removeAllViews()
        when(viewType) {
            ViewType.DEFAULT -> {
                inflate(context, R.layout.view_ad_affiliate, this)
                image = findViewById(R.id.affiliate_ad_image)
            }
            ViewType.ATU -> inflate(context, R.layout.view_atu_affiliate, this)
            ViewType.ATU_HIGH_TEMPERATURE -> inflate(context, R.layout.view_atu_high_temp_affiliate, this)
        }
        content = findViewById(R.id.affiliate_ad_content)
    }

    fun setContent(text: String) {
        content.text = text
    }

    fun setAtuContent(spannedText: Spanned){
        content.text = spannedText
    }

    /**
     * Does nothing when no image is bound. Color.parseColor accepts forms such as #RRGGBB or
     * #AARRGGBB and throws on anything else, which is caught and logged here.
     */
    fun setBackground(colorString: String) {
        try {
            image?.setBackgroundColor(Color.parseColor(colorString))
        } catch (e: Exception) {
            Log.d(TAG, "exception while parsing color for background")
        }
    }

    fun setLink(url: String) {
        // Each call replaces the view's earlier click listener, so only the most recent URL opens.
        setOnClickListener {
            AnalyticsHelper.instance.didOpenAffiliate(context)

            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.surface_white))
                .setCloseButtonIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_back))
                .build()
            customTabsIntent.launchUrl(context, Uri.parse(url))
        }
    }

    enum class ViewType {
        DEFAULT,
        ATU,
        ATU_HIGH_TEMPERATURE,
    }
}
