/*
 * Inflates a caller-chosen layout into a horizontal container and keeps the title TextView and
 * icon ImageView found under the given ids. updateTitle sets the text and, when the icon id is
 * non-zero, the image. It also remembers the last icon id, which getIconResource returns.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.tanken.R;

/**
 * Container for a title and an icon in profile table. This view is used to represent a specific index information.
 */
public class ProfileTitleView extends LinearLayout {

	private final TextView titleTextView;

	private final ImageView iconImageView;

	private int iconResource;

	/**
	 * Both ids must exist in the given layout; otherwise the fields are null and updateTitle
	 * fails.
	 */
	public ProfileTitleView(Context context,  @LayoutRes int layout, @IdRes int titleId, @IdRes int iconId) {
		super(context);

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(layout, this, true);
		iconImageView = (ImageView) findViewById(iconId);
		titleTextView = (TextView) findViewById(titleId);
	}

	/**
	 * An iconId of 0 keeps the image already shown but still records 0 as the icon resource.
	 */
	public void updateTitle(Spanned titleText, int iconId) {
		iconResource = iconId;
		titleTextView.setText(titleText);
		if (iconId != 0) {
			iconImageView.setImageResource(iconId);
		}
	}

	public void updateTitle(Spanned titleText) {
		updateTitle(titleText, 0);
	}

	/**
	 * Does nothing when the inflated layout has no add button.
	 */
	public void setAddButtonVisible() {
		View addButton = findViewById(R.id.location_add_button);
		if (addButton != null) {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	public TextView getTextView() {
		return titleTextView;
	}

	public String getTitle() {
		return titleTextView.getText().toString();
	}

	public int getIconResource() {
		return iconResource;
	}

}
