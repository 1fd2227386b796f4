/*
 * Shows text in the typeface loaded from the asset font bradley_hand.ttf. The font is loaded once
 * into a static field on the first construction, and every constructor then applies it.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BradleyHandTextView extends AppCompatTextView {

    /**
     * Shared by all instances for the life of the process; it stays null until the first init.
     */
    private static Typeface BRADLEY_HAND_FONT;

    public BradleyHandTextView(Context context) {
        super(context);
        init();
    }

    public BradleyHandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BradleyHandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if(BRADLEY_HAND_FONT == null) {
            //create the font object once and only once
            BRADLEY_HAND_FONT = Typeface.createFromAsset(getContext().getAssets(), "bradley_hand.ttf");
        }

        // Runs after the super constructor, so it replaces any typeface set from XML attributes.
        setTypeface(BRADLEY_HAND_FONT);
    }

}
