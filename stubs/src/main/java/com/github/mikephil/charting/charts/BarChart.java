// Small working replacement for MPAndroidChart v3.1.0, which is not served: only the members this
// project calls, enough to keep a bar chart's data and draw it on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bars on a value grid: left axis labels, x labels below, the highlighted value with the marker.
 * The x range is the data's x range plus half a bar step each side; zoom shows a part of it, which
 * a horizontal drag moves; a tap highlights the nearest bar.
 */
public class BarChart extends View implements BarDataProvider {
    private final ChartAnimator animator = new ChartAnimator(animation -> postInvalidateOnAnimation());
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Onlyholds settings: onDraw never draws a right axis, whereas the library draws it while it
     * is enabled.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * Description and legend are never drawn here, unlike the library, which draws both while they
     * are enabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final float density = getResources().getDisplayMetrics().density;
    private BarChartRenderer renderer = new BarChartRenderer(this, animator, viewPortHandler);
    private BarData data;
    private MarkerView marker;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private float zoomX = 1f;
    private float centerX = Float.NaN;
    private float extraTopOffset;
    private float extraBottomOffset;
    private boolean drawBarShadow;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean doubleTapToZoom = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                centerX = visibleCenter() + transformer.valueX(distanceX) - transformer.valueX(0f);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This searches only data set 0, at the tap's x rounded to a whole number, so a
                // tap between bars picks the nearer x. The library instead finds the nearest entry
                // over all data sets, and a second tap on the same bar clears the highlight there.
                if (highlightPerTap && data != null) highlightValue(Math.round(transformer.valueX(e.getX())), 0);
                return true;
            }
        });
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return data;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // The axis argument is ignored and both sides share one transformer, while the library
        // keeps a separate transformer for the left and the right axis.
        return transformer;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public BarChartRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public void setExtraTopOffset(float offsetDp) {
        extraTopOffset = offsetDp;
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
    }

    /** Pinch and double-tap scaling are not offered by this replacement; the flags are kept. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Dragging moves the view and never highlights here; the flag is kept. */
    public boolean isHighlightPerDragEnabled() {
        return highlightPerDrag;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void animateY(int durationMillis) {
        animator.animateY(durationMillis);
    }

    /** Scales the x range by scaleX around the x value; y is never scaled here. */
    public void zoom(float scaleX, float scaleY, float xValue, float yValue, YAxis.AxisDependency axis) {
        zoomX *= scaleX;
        centerX = xValue;
        invalidate();
    }

    /** Centres the view on the x value at once. */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        centerX = xValue;
        invalidate();
    }

    public void notifyDataSetChanged() {
        // This only redraws, since onDraw recomputes the x and y ranges each time. The library
        // here also recalculates its minimum and maximum values and the chart offsets.
        invalidate();
    }

    /** Highlights the entry at x in the data set and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        Highlight h = new Highlight(x, dataSetIndex);
        BarEntry entry = entryFor(h);
        highlight = entry == null ? null : h;
        invalidate();
        if (listener == null) return;
        if (entry == null) listener.onNothingSelected(); else listener.onValueSelected(entry, h);
    }

    /** Sets or, with null, clears the highlight without telling the listener. */
    public void highlightValue(Highlight highlight) {
        this.highlight = entryFor(highlight) == null ? null : highlight;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float[] yRange = yRange();
        float labelHeight = axisLeft.getTextSize() * density;
        paint.setTextSize(labelHeight);
        float labelWidth = 0;
        for (int i = 0; axisLeft.isEnabled() && i < axisLeft.getLabelCount(); i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(label(axisLeft, yRange, i)));
        }
        float left = getPaddingLeft() + (labelWidth > 0 ? labelWidth + axisLeft.getXOffset() * density : 0);
        float top = getPaddingTop() + extraTopOffset * density + labelHeight / 2;
        float right = getWidth() - getPaddingRight() - 5 * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottomOffset * density
                - (xAxis.isEnabled() ? xAxis.getTextSize() * density + xAxis.getYOffset() * density : 0);
        viewPortHandler.setContent(left, top, right, bottom);
        float[] xRange = xRange();
        float visible = (xRange[1] - xRange[0]) / zoomX;
        transformer.prepare(visibleCenter() - visible / 2, visible, yRange[0], yRange[1] - yRange[0]);

        // left axis: grid lines and labels
        for (int i = 0; axisLeft.isEnabled() && i < axisLeft.getLabelCount(); i++) {
            float y = transformer.pixelY(yRange[0] + (yRange[1] - yRange[0]) * i / (axisLeft.getLabelCount() - 1));
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axisLeft.getGridColor());
                paint.setStrokeWidth(axisLeft.getGridLineWidth() * density);
                paint.setPathEffect(axisLeft.getGridDashPathEffect(density));
                canvas.drawLine(left, y, right, y, paint);
                paint.setPathEffect(null);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(axisLeft, yRange, i), left - axisLeft.getXOffset() * density, y + labelHeight / 3, paint);
        }

        // bars, clipped to the content area
        int saveId = canvas.save();
        canvas.clipRect(viewPortHandler.getContentRect());
        renderer.drawData(canvas);
        canvas.restoreToCount(saveId);

        // x axis: line and one label per granularity step under the visible bars
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getAxisLineColor());
                paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(xAxis.getGranularity(), 1e-3f);
            for (float x = (float) Math.ceil(xRange[0] / step) * step + 0f; x <= xRange[1]; x += step) {
                float px = transformer.pixelX(x);
                if (px < left || px > right) continue;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px,
                        bottom + (xAxis.getYOffset() + xAxis.getTextSize()) * density, paint);
            }
        }

        BarEntry entry = entryFor(highlight);
        if (marker != null && entry != null) {
            marker.refreshContent(entry, highlight);
            marker.draw(canvas, transformer.pixelX(entry.getX()), transformer.pixelY(entry.getY() * animator.getPhaseY()));
        }
    }

    private String label(YAxis axis, float[] yRange, int index) {
        return axis.getValueFormatter().getFormattedValue(yRange[0] + (yRange[1] - yRange[0]) * index / (axis.getLabelCount() - 1));
    }

    private BarEntry entryFor(Highlight h) {
        if (h == null || data == null || h.getDataSetIndex() >= data.getDataSetCount()) return null;
        IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) return set.getEntryForIndex(i);
        }
        return null;
    }

    /** From the lowest to the highest entry x, widened by half a step each side. */
    private float[] xRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        return min > max ? new float[]{-0.5f, 0.5f} : new float[]{min - 0.5f, max + 0.5f};
    }

    /** The axis minimum and maximum where set, else 0 and the highest value. */
    private float[] yRange() {
        float max = 0f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        float min = Float.isNaN(axisLeft.getAxisMinimum()) ? 0f : axisLeft.getAxisMinimum();
        max = Float.isNaN(axisLeft.getAxisMaximum()) ? max : axisLeft.getAxisMaximum();
        return new float[]{min, max > min ? max : min + 1};
    }

    /** The centre of the visible x range, kept inside the data's x range. */
    private float visibleCenter() {
        float[] range = xRange();
        float half = (range[1] - range[0]) / zoomX / 2;
        float center = Float.isNaN(centerX) ? (range[0] + range[1]) / 2 : centerX;
        return Math.max(range[0] + half, Math.min(range[1] - half, center));
    }
}
