/*
 * Non-cancelable dialog that shows a fixed version string and an OK button. The button is driven
 * by raw touch events instead of a click listener so the press length can be measured: a short
 * press dismisses the dialog, and a press held longer than THRESHOLD throws a RuntimeException.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.tanken.R;

public class InfoDialog extends Dialog {
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP.
     */
    private long pressedButtonAtTimeInMillis = 0;
    /**
     * Hold time in milliseconds beyond which the release throws.
     */
    private static final long THRESHOLD = 3000;
    private static final String INTENDED_EXCEPTION_MESSAGE = "forced crash of application";

    public InfoDialog(Context context) {
        super(context, R.style.genDialog);
        setContentView(R.layout.dialog_info);

        Button btn = findViewById(R.id.button);

        btn.setText(R.string.dialog_error_ok);

        TextView textMessage = findViewById(R.id.message);
        String message = String.format("Version: %s", "1.16.4");
        textMessage.setText(message);

        setCancelable(false);

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedButtonAtTimeInMillis = System.currentTimeMillis();
                    // Returning true claims the gesture, so the matching ACTION_UP is delivered
                    // here.
                    return true;
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // a long press on the button crashes the app on purpose
                    if (System.currentTimeMillis() - pressedButtonAtTimeInMillis > THRESHOLD) {
                        // For example, down at 10000 ms and up at 13500 ms gives 3500, above 3000,
                        // so it throws; up at 11200 ms gives 1200 and the dialog closes.
                        throw new RuntimeException(INTENDED_EXCEPTION_MESSAGE);
                    }
                    else {
                        dismiss();
                        return false;
                    }
                }
                // Move and cancel events are ignored.
                return false;
            }
        });
    }
}
