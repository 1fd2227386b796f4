package de.meldalio.fuelcompanion.tools;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import de.meldalio.tanken.R;

/**
 * A helper class handling error texts. Use {@link #setError(android.widget.TextView, CharSequence)}
 * to set an error message.
 */
public class TextViewErrorHelper {

	/**
	 * Cached after the first call and shared by every caller of the single instance.
	 */
	private Drawable errorDrawable;
	private static TextViewErrorHelper helper;

	private TextViewErrorHelper() { }

	/**
	 * Created on first call; every caller gets this same instance and its cached drawable.
	 */
	public static TextViewErrorHelper getInstance() {
		if (helper == null) {
			helper = new TextViewErrorHelper();
		}
		return helper;
	}

	/**
	 * This shows an error message for the given {@link android.widget.TextView} based on a text condition.
	 *
	 * @param textView the {@link android.widget.TextView}
	 * @param error the error message, if null no error will be shown
	 */
	public void setError(TextView textView, CharSequence error) {
		if (error == null) {
			textView.setError(null);
		} else {
			Toast errorMessage = Toast.makeText(textView.getContext(), error, Toast.LENGTH_SHORT);
			errorMessage.setGravity(Gravity.CENTER, 0, 0);
			errorMessage.show();
			// Null text with an icon shows only the error icon; the message itself appears in the
			// Toast above instead of the TextView popup.
			textView.setError(null, getErrorDrawable(textView));
		}
	}

	/**
	 * This shows an error message for the given {@link android.widget.TextView} based on a text condition.
	 * The String to display is loaded from the given Integer id. A value of 0 will hide the error.
	 *
	 * @param textView the {@link android.widget.TextView}
	 * @param errorResourceId the String reference to the error message
	 */
	public void setError(TextView textView, int errorResourceId) {
		if (errorResourceId != 0) {
			// A resource id of 0 never names a resource, so it serves as the value that clears the
			// error.
			setError(textView, textView.getResources().getString(errorResourceId));
		} else {
			setError(textView, null);
		}
	}

	/**
	 * Returns the {@link android.graphics.drawable.Drawable} indicator for {@link android.widget.TextView}s to
	 * show current errors.
	 *
	 * @param textView the {@link android.widget.TextView} to get the right resources
	 * @return the {@link android.graphics.drawable.Drawable} resource
	 */
	private Drawable getErrorDrawable(TextView textView) {
		if (errorDrawable == null) {
			// Loaded once from the first TextView's resources and reused for all later calls.
			errorDrawable = textView.getResources().getDrawable(R.drawable.indicator_input_error);
			// The icon is drawn at its current bounds, so they are set to the intrinsic size
			// before first use.
			errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
		}
		return errorDrawable;
	}
}
