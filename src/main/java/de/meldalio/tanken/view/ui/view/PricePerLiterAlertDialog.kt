/*
 * Shows a dialog fragment built from a fixed layout whose only behaviour is an OK button that
 * dismisses it. onCreateView inflates the layout, then onViewCreated looks up the header, body and
 * button views; header and body are stored but get no content here.
 */
package de.meldalio.tanken.view.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import de.meldalio.tanken.R

class PricePerLiterAlertDialog : DialogFragment() {
    private var header: TextView? = null
    private var body: TextView? = null
    private lateinit var okButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_price_per_liter_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = view.findViewById(R.id.price_per_liter_dialog_header)
        body = view.findViewById(R.id.price_per_liter_dialog_body)
        okButton = view.findViewById(R.id.price_per_liter_dialog_button)
        // The button is looked up in onViewCreated, so it is only usable after the view exists.
        okButton.setOnClickListener { dismiss() }
    }

    companion object {
        const val TAG = "PricePerLiterAlertDialo"
    }
}
