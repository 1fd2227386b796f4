/*
 * Replaces the default error icon of an EditText with an app drawable and keeps the usual error
 * behaviour.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import de.meldalio.tanken.R;

public class CustomEditText extends EditText {

    private Drawable errorDrawable;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence error) {
        // A null error goes straight to the base class, which clears message and icon; any other
        // error is shown with the custom icon.
        if(error == null) {
            super.setError(null);
        }
        else {
            super.setError(error, getErrorDrawable());
        }
    }

    private Drawable getErrorDrawable() {
        if(errorDrawable == null) {
            errorDrawable = getResources().getDrawable(R.drawable.indicator_input_error);
            // TextView.setError with a drawable needs bounds already set, and the intrinsic size
            // keeps the icon at its natural size. The drawable is created once per view and
            // reused.
            errorDrawable.setBounds(0,0,errorDrawable.getIntrinsicWidth(),
                errorDrawable.getIntrinsicHeight());
        }

        return errorDrawable;
    }
}
