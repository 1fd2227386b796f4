/*
 * Shows a horizontal strip of fuel type labels that snaps to one entry and reports the choice.
 * Fuel types come from the application and each becomes one child of the scroll container; the
 * index of the selected one is kept in currentChildIndex. While the strip scrolls, the entry
 * nearest the scroll position is highlighted. When the ScrollFinishedProvider reports a stop, or a
 * label is tapped, setActiveChild selects that entry, notifies the listener on a change and
 * smooth-scrolls it into place. The child width and the extra right padding are taken at the first
 * measure that has children.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.tools.ScrollFinishedProvider;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FuelTypeChooser extends RelativeLayout implements ScrollFinishedProvider.OnScrollFinishedListener {
    public interface OnFuelTypeChangedListener {
        void onFuelTypeChangedListener(String fuelType);
    }

    private HorizontalScrollChangeView scrollView;
    private LinearLayout container;
    private int childWidth = 0;
    private ScrollFinishedProvider provider;
    private int currentChildIndex = 0;
    private OnFuelTypeChangedListener listener;
    private List<String> fuelTypes;
    /**
     * Guards measurePadding so the padding is widened only once.
     */
    private boolean isSetupUp = false;

    public FuelTypeChooser(Context context) {
        super(context);
        init();
    }

    /**
     * Inflated instances set themselves up in onFinishInflate instead, once their children exist.
     */
    public FuelTypeChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuelTypeChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public String getSelectedFuelType() {
        // An empty string comes back only if setup has not run yet.
        if (fuelTypes == null) return "";
        return fuelTypes.get(currentChildIndex);
    }

    /**
     * puts the given fuel type first and selects it
     *
     * @param selection selected fuel type in full text
     */
    public void setSelectedFuelType(final String selection) {
        // Example: [A, B, C] with selection B becomes [B, A, B, C], then the loop drops the second
        // B to give [B, A, C]; unsupported types after the first slot are dropped too, while the
        // selection itself stays.
        fuelTypes.add(0, selection);
        for (int i = 1; i < fuelTypes.size(); i++) {
            if (fuelTypes.get(i).compareTo(selection) == 0 || !Utils.isFuelSupported(fuelTypes.get(i))) {
                fuelTypes.remove(i);
                // Step back so the element that moved into slot i is checked as well.
                i--;
            }
        }
        currentChildIndex = 0;
        inflateChildren();
    }

    @Override
    public void onScrollFinished() {
        setActiveChild(calculateActiveChild());
    }

    public void setOnFuelTypeChangedListener(OnFuelTypeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the selected item at the scroll start after each layout; while childWidth is still
        // 0 this scrolls to 0.
        scrollView.scrollTo(currentChildIndex * childWidth, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measurePadding();
    }

    private int calculateActiveChild() {
        return calculateActiveChild(0);
    }

    private int calculateActiveChild(int offset) {
        // Rounds to the nearest child: with width 200, scrollX 250 gives (250+100)/200 = 1 and
        // scrollX 310 gives 2.
        final int activeChild = (scrollView.getScrollX() + offset + childWidth / 2) / childWidth;
        return activeChild;
    }

    private View createFuelItem(LayoutInflater inflater, String fuelType, int position, OnClickListener listener) {
        View fuelItem = inflater.inflate(R.layout.item_fuel_type, container, false);
        TextView fuelTypeText = (TextView) fuelItem.findViewById(R.id.item_fuel_type_text);
        fuelTypeText.setText(fuelType);
        // FuelTypeClickListener reads this position tag back to select the item.
        fuelTypeText.setTag(position);
        fuelTypeText.setOnClickListener(listener);
        return fuelItem;
    }

    private void highlight(int selected) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == selected);
        }
    }

    private void inflateChildren() {
        if (fuelTypes == null) return;
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final FuelTypeClickListener listener = new FuelTypeClickListener();
        for (int i = 0; i < fuelTypes.size(); i++) {
            View fuelItem = createFuelItem(inflater, fuelTypes.get(i), i, listener);
            container.addView(fuelItem);
        }
        highlight(currentChildIndex);
    }

    private void init() {
        FCApplication app = (FCApplication) getContext().getApplicationContext();
        fuelTypes = new ArrayList<>(Arrays.asList(app.getFuelTypes()));
        LayoutInflater.from(getContext()).inflate(R.layout.view_fuel_type_chooser, this, true);
        initControls();
        initListeners();
    }

    protected void initControls() {
        scrollView = (HorizontalScrollChangeView) findViewById(R.id.view_gas_type_scrollview);
        container = (LinearLayout) findViewById(R.id.view_gas_type_container);
        inflateChildren();
    }

    private void initListeners() {
        // The scroll listener feeds the provider through track calls, and the provider calls
        // onScrollFinished once scrolling stops.
        provider = new ScrollFinishedProvider(10, 50, this, scrollView);
        scrollView.setOnScrollChangedListener(new ScrollChangedListener());
    }

    private void measurePadding() {
        if (!isSetupUp) {
            if (container.getChildCount() == 0) return;
            isSetupUp = true;
            childWidth = container.getChildAt(0).getMeasuredWidth();
            // extra right padding so the last item can be scrolled to the start
            int diff = scrollView.getMeasuredWidth() - (childWidth + container.getPaddingLeft() + container.getPaddingRight());
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight() + diff,
                    container.getPaddingBottom());
        }
    }

    private void setActiveChild(final int activeChild) {
        highlight(activeChild);
        // The listener fires only when the index changes; choosing the current item again just
        // scrolls it back into place.
        if (currentChildIndex != activeChild && listener != null)
            listener.onFuelTypeChangedListener(fuelTypes.get(activeChild));
        currentChildIndex = activeChild;
        final int smoothScrollToX = currentChildIndex * childWidth;
        scrollView.smoothScrollTo(smoothScrollToX, 0);
    }

    private class ScrollChangedListener implements HorizontalScrollChangeView.OnScrollChangedListener {
        @Override
        public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
            provider.track();
            // During scrolling only the highlight follows; selection and notification wait for the
            // stop.
            highlight(calculateActiveChild());
        }
    }

    private class FuelTypeClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            setActiveChild(index);
        }
    }
}
