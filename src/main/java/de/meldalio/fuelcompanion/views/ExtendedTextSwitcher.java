package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * Extended TextSwitcher to add a method to ask for the current text
 */
public class ExtendedTextSwitcher extends TextSwitcher {

    /**
     * public constructor called by inflater
     * @param context the context created the view
     * @param attrs attributes, if view created by inflater
     */
    public ExtendedTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * public constructor called by programmer
     * @param context the context created the view
     */
    public ExtendedTextSwitcher(Context context) {
        super(context);
    }


    /**
     * returns the current text
     * @return the current text displayed in the foreground
     */
    public CharSequence getCurrentText() {
        // This needs at least one child view. TextSwitcher accepts only TextView children, so the
        // cast holds once a child exists.
        TextView tv = (TextView) getCurrentView();
        return tv.getText();
    }
}
