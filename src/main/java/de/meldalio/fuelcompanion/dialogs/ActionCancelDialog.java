/*
 * Modal two-button dialog with a message and an action label taken from string resources. Back
 * presses and outside taps are both disabled, so only the buttons close it; each button runs its
 * optional listener and then dismisses the dialog.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.tanken.R;

public class ActionCancelDialog extends Dialog {
    public ActionCancelDialog(@NonNull Context context, @StringRes int message, @StringRes int action, final View.OnClickListener actionListener, final View.OnClickListener cancelListener) {
        super(context, R.style.genDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_action_cancel);

        TextView textMessage = findViewById(R.id.message);
        Button textAction = findViewById(R.id.button_action);
        Button textCancel = findViewById(R.id.button_cancel);

        textMessage.setText(message);
        textAction.setText(action);

        textAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing; a null
                // listener just closes it.
                if (actionListener != null) {
                    actionListener.onClick(v);
                }
                ActionCancelDialog.this.dismiss();
            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                ActionCancelDialog.this.dismiss();
            }
        });
    }
}
