/*
 * Cancelable error dialog showing a message and one button with a caller-given label; a button
 * press and a cancel are both reported to the same optional listener.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.tanken.R;

public class ErrorDialog extends Dialog {
    public ErrorDialog(Context context, final View.OnClickListener listener, String message, String buttonLabel) {
        super(context, R.style.genDialog);
        setContentView(R.layout.dialog_error);

        setCancelable(true);

        Button btn = findViewById(R.id.button);

        btn.setText(buttonLabel);


        TextView textMessage = findViewById(R.id.message);
        textMessage.setText(message);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes the clicked button to the listener.
                ErrorDialog.this.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel by back press or outside tap reaches the listener with a null view, so
                // the listener must accept null.
                if (listener != null)
                    listener.onClick(null);
            }
        });
    }
}
