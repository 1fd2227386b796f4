/*
 * Shows a five-step slider that picks a maximum age in hours (6, 12, 24, 48) or ALL, together with
 * a header row whose children are highlighted to match the slider position. Slider positions and
 * ages are linked through a two-way map. While the user drags, RangeListener keeps the header
 * selection in step and reports each intermediate age through onUserChangingValue. On release,
 * fireChange reports the final age through onRangeChanged and fades an alert container in when ALL
 * is chosen, or out otherwise. setRange moves the slider from code and applies the same alert
 * rule.
 */
package de.meldalio.fuelcompanion.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.meldalio.tanken.R;

public class AgeSliderView extends LinearLayout {

    public static final int SIX_HOURS = 6;

    public static final int TWELVE_HOURS = 12;

    public static final int ONE_DAY = 24;

    public static final int TWO_DAYS = 48;

    /**
     * Age for the last slider position (index 4); choosing it is the only case that shows the
     * alert container.
     */
    public static final int ALL = -1;

    public interface OnRangeChangedListener {
        void onRangeChanged(int range);

        void onUserChangingValue(int range);
    }

    /**
     * Static and shared by all instances, and rebuilt by each init. It maps slider index 0..4 to
     * an age, and its inverse maps an age back to an index.
     */
    private static BiMap<Integer, Integer> indexAgeMapping;

    private SeekBar seekbar;

    private ViewGroup header;

    private View alertContainer;

    private OnRangeChangedListener listener;

    public AgeSliderView(Context context) {
        super(context);
        init();
    }

    public AgeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public int getAge() {
        int key = seekbar.getProgress();
        // Example: progress 2 gives 24. A progress that is not a key, such as one beyond 4, gives
        // 0.
        return (indexAgeMapping.containsKey(key)) ? indexAgeMapping.get(key) : 0;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(int age) {
        // An age that is not in the map falls back to index 0. For example, setRange(5) moves the
        // slider to the six-hour position.
        int value = getIndex(age);

        seekbar.setProgress(value);
        // The header must have a child for every index 0..4. Only the target child is marked here;
        // when the progress actually changes, RangeListener clears the others.
        header.getChildAt(value).setSelected(true);

        // The alert is decided from the argument, not from the mapped index, so an unknown age
        // hides it even though the slider shows index 0.
        if(age == ALL) {
            showAlertMessage();
        } else {
            hideAlertMessage();
        }
    }

    private void fireChange() {
        if (listener != null) {
            listener.onRangeChanged(getAge());
        }

        // The alert state follows the age that was just reported, so the listener and the alert
        // always agree.
        if(getAge() == ALL) {
            showAlertMessage();
        } else {
            hideAlertMessage();
        }
    }

    private int getIndex(int age) {
        // Looks the age up in the inverse map, so each age needs exactly one index; the BiMap
        // rejects a second index with the same age.
        return (indexAgeMapping.inverse().containsKey(age)) ? indexAgeMapping.inverse().get(age) : 0;
    }

    private void init() {
        indexAgeMapping = HashBiMap.create();
        indexAgeMapping.put(0, SIX_HOURS);
        indexAgeMapping.put(1, TWELVE_HOURS);
        indexAgeMapping.put(2, ONE_DAY);
        indexAgeMapping.put(3, TWO_DAYS);
        indexAgeMapping.put(4, ALL);
        // Vertical orientation stacks the slider layout above the alert layout that is inflated
        // later.
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_age_slider, this);

        header = findViewById(R.id.view_range_slider_header);
        seekbar = findViewById(R.id.view_range_slider_seekbar);
        seekbar.setOnSeekBarChangeListener(new RangeListener());

        // Inflated after the slider layout so the alert container is appended below it as a
        // separate child.
        inflater.inflate(R.layout.age_slider_alert_text, this);
        alertContainer = findViewById(R.id.alert_container);
    }

    private class RangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Header child positions are assumed to match seek bar indices one to one.
            for (int index = 0; index < header.getChildCount(); index++) {
                header.getChildAt(index).setSelected(index == i);
            }

            if (listener != null) {
                listener.onUserChangingValue(getAge());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the value at release is reported as the committed range, so listeners are not
            // notified for every intermediate step.
            fireChange();
        }
    }

    private void showAlertMessage() {
        alertContainer.setVisibility(VISIBLE);
        // setListener(null) drops the listener set by hideAlertMessage. Without it, that listener
        // would set the container GONE when this fade-in ends.
        alertContainer.animate().alpha(1).setDuration(300).setListener(null).start();
    }

    private void hideAlertMessage() {
        alertContainer.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the fade completes, so the container stops taking
                // layout space without cutting the animation short.
                alertContainer.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
}
