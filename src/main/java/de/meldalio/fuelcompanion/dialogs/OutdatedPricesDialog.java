package de.meldalio.fuelcompanion.dialogs;

import android.content.Context;

import de.meldalio.tanken.R;

/**
 * Tells that many of the shown prices are outdated.
 */
public class OutdatedPricesDialog extends ErrorDialog {
    public OutdatedPricesDialog(Context context) {
        super(context, null, context.getString(R.string.outdated_prices_message), context.getString(android.R.string.ok));
    }
}
