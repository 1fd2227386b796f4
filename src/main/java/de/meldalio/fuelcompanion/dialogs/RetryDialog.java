/*
 * Cancelable retry dialog whose single button dismisses it and then calls every registered
 * listener in the order added, starting with the one given to the constructor. More listeners can
 * join while it is shown, and clear drops them all.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

public class RetryDialog extends Dialog {

    private List<View.OnClickListener> onClickListeners = new ArrayList<>();

    public RetryDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.genDialog);
        setContentView(R.layout.dialog_retry);

        setCancelable(true);

        onClickListeners.add(listener);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetryDialog.this.dismiss();

                for (View.OnClickListener listener : onClickListeners) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void addOnClickListener(View.OnClickListener listener) {
        // Duplicates by equals are skipped, so each added listener runs at most once per press;
        // the constructor's listener is added without this check.
        if (!onClickListeners.contains(listener))
            onClickListeners.add(listener);
    }

    public void clear() {
        // After clear, a button press only dismisses the dialog.
        onClickListeners.clear();
    }
}
