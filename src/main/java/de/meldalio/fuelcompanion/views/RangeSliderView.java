/*
 * Vertical control that pairs a SeekBar with a header row of TextView labels, so each progress
 * step selects the label at that index. Range values are parsed from and matched against the label
 * texts, which use a comma as the decimal separator. A listener hears about every progress change
 * and, separately, about the final value when the touch ends.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.meldalio.tanken.R;

public class RangeSliderView extends LinearLayout {

	private ViewGroup header;

	private SeekBar seekbar;

	private OnRangeChangedListener listener;

	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeSliderView(Context context) {
		super(context);
		init();
	}

	/**
	 * Reads the label at the current progress index and swaps the comma for a point, so "2,5"
	 * gives 2.5. The header needs at least seekbar max + 1 TextView children.
	 */
	public float getRange() {
		return Float.parseFloat(((TextView) header.getChildAt(seekbar.getProgress())).getText().toString().replace(",", "."));
	}

	/**
	 * Only the matched label is selected here. If the progress actually changes, onProgressChanged
	 * also clears the other labels.
	 */
	public void setRange(float range) {
		int index = getIndex(range);
		seekbar.setProgress(index);
		header.getChildAt(index).setSelected(true);
	}

	public void setOnRangeChangedListener(OnRangeChangedListener listener) {
		this.listener = listener;
	}

	private void fireChange() {
		if (listener != null) {
			listener.onRangeChanged(getRange());
		}
	}

	private int getIndex(float range) {
		// Formats the float the way the labels are written: 2.5f gives "2.5", then "2,5"; 5.0f
		// gives "5.0", then "5,0", then "5". A value with no matching label falls back to index 0.
		String rangeString = Float.toString(range).replace('.', ',').replaceFirst(",0", "");
		for (int i = 0; i < header.getChildCount(); i++) {
			if (((TextView) header.getChildAt(i)).getText().toString().equals(rangeString)) {
				return i;
			}
		}

		// set default
		return 0;
	}

	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_range_slider, this);
		header = (ViewGroup) findViewById(R.id.view_range_slider_header);
		seekbar = (SeekBar) findViewById(R.id.view_range_slider_seekbar);
		seekbar.setOnSeekBarChangeListener(new RangeListener());
	}

	/**
	 * Interface definition for a callback to be invoked when the range of a {@link RangeSliderView} changes.
	 */
	public interface OnRangeChangedListener {

		/**
		 * Called when the user has finished changing the range.
		 * 
		 * @param range The selected range.
		 */
		void onRangeChanged(float range);

		void onUserChangingRange(float range);
	}

	private class RangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Exactly one label, the one at the new progress, ends up selected.
			for (int i = 0; i < header.getChildCount(); i++) {
				header.getChildAt(i).setSelected(i == progress);
			}

			if (listener != null) {
				// Fires for every progress change, including ones from setRange, because fromUser
				// is not checked.
				listener.onUserChangingRange(getRange());
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The final range is reported only when the user releases the thumb.
			fireChange();
		}
	}
}
