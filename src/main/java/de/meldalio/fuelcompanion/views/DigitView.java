/*
 * Shows a fuel price with all but the last digit in large text and the last one smaller. Each part
 * is layered over a "0" background text in the same font, which is loaded from assets. The layout
 * is inflated and styled once during construction from text size and shadow radius attributes, and
 * setPrice then fills the digits. The background digits are hidden when the system's high text
 * contrast setting is on, detected through reflection on AccessibilityManager.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DigitView extends LinearLayout {

    private static final String DEFAULT_PRICE_TEXT = "---";
    /**
     * Static, so the asset font is loaded once and shared by every DigitView.
     */
    private static Typeface mono;
    private TextView smallDigitBackground;
    private TextView largeDigitBackground;
    private TextView smallDigit;
    private TextView largeDigit;
    private View smallDigitLayout;
    private AccessibilityManager accessibilityManager;
    /**
     * Cached reflective handle to isHighTextContrastEnabled, shared by all instances after the
     * first lookup.
     */
    private static Method method;

    public DigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /***
     * Sets the price of the gas station, shown as at least four digits.
     * The last digit is shown smaller than the others.
     *
     * @param price the price, e.g. 1.234 => "123","4"; a negative price shows the placeholder
     */
    public void setPrice(float price) {

        // A negative price shows the placeholder with an empty small digit; the background texts
        // are left as they were.
        if(price < 0f){
            largeDigit.setText(DEFAULT_PRICE_TEXT);
            smallDigit.setText("");
        }
        else {
            // The price is scaled to thousandths and truncated, then left-padded to four
            // characters. 2.5 gives 2500, split into "250" and "0"; 0.5 gives 500, padded to
            // "0500" and split into "050" and "0". Prices of 10 or more give a four-digit large
            // part.
            String priceText = Integer.toString((int) (price*1000f));

            while(priceText.length() < 4) priceText = "0" + priceText;

            largeDigit.setText(priceText.substring(0,priceText.length()-1));
            smallDigit.setText(priceText.substring(priceText.length()-1,priceText.length()));

            largeDigitBackground.setText("000");
            smallDigitBackground.setText("0");
        }

        boolean isHighContrastEnabled = isHighTextContrastEnabled();

        // Both lines hide the backgrounds exactly when high text contrast is on; the second is the
        // same condition written inverted.
        largeDigitBackground.setVisibility(isHighContrastEnabled?GONE:VISIBLE);
        smallDigitBackground.setVisibility(!isHighContrastEnabled?VISIBLE:GONE);

        // The small digit area is hidden after init and is shown from the first setPrice call on,
        // including for the placeholder.
        smallDigitLayout.setVisibility(VISIBLE);
    }

    // Synchronized so the caching works correct
    private synchronized Typeface getTypeface() {

        if(mono == null) {
            mono = Typeface.createFromAsset(getResources().getAssets(), "digital-7 (mono).ttf");
        }

        return mono;
    }

    private void init(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DigitView);
        // Indices 0 and 1 are taken as text size and shadow radius, falling back to the app's
        // normal digit dimensions.
        float textSize = a.getDimension(0,getResources().getDimension(R.dimen.digit_normal_textsize));
        float radiusSize = a.getDimension(1,getResources().getDimension(R.dimen.digit_normal_radius));
        a.recycle();

        init(textSize,radiusSize);
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    private boolean isHighTextContrastEnabled() {
        try {
            if(method == null) {
                method = AccessibilityManager.class.getDeclaredMethod("isHighTextContrastEnabled");
            }

            // Reflection failures are logged and treated as disabled, so on a platform without
            // this method the background digits stay visible.
            boolean isEnabled = (Boolean) method.invoke(accessibilityManager);

            return isEnabled;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void init(float normalTextSize, float normalRadius) {
        // The small digit gets half the large text size and, below, half the shadow radius; both
        // backgrounds get radius 0.
        float smallTextSize = normalTextSize/2f;

        LayoutInflater.from(getContext()).inflate(R.layout.view_digit, this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        largeDigit = (TextView) findViewById(R.id.view_digit_large);
        largeDigitBackground = (TextView) findViewById(R.id.view_digit_large_background);
        smallDigit = (TextView) findViewById(R.id.view_digit_small);
        smallDigitBackground = (TextView) findViewById(R.id.view_digit_small_background);

        initTextView(largeDigitBackground,0,normalTextSize);
        initTextView(largeDigit,normalRadius,normalTextSize);
        initTextView(smallDigitBackground,0,smallTextSize);
        initTextView(smallDigit,normalRadius/2f,smallTextSize);

        largeDigit.setText(DEFAULT_PRICE_TEXT);
        smallDigitLayout = findViewById(R.id.view_digit_small_layout);
        smallDigitLayout.setVisibility(View.GONE);
    }

    private void initTextView(TextView textView, float radius, float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        textView.setTypeface(getTypeface());

        if(radius>=0) {
            textView.setShadowLayer(radius, 0, 0, Color.WHITE);
        }
    }


}
