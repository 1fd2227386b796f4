/*
 * Draws a price chart for a list of predictions, with the day matching today highlighted. setData
 * converts prices to whole hundredths, records the price range and today's index, and picks a grid
 * step and offset so the range fits five equal bands between six labeled horizontal lines. onDraw
 * then draws the labeled grid, one vertical line per data point (today's bold and blue), and a
 * filled area under the prices split into a gray part up to today and a blue part from today on. A
 * single Paint and a single Path are shared by all drawing helpers, so each helper sets the style,
 * color and path effect it needs before drawing.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.meldalio.fuelcompanion.model.Prediction;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.List;

public class GraphView extends View
{
    private static final float BOLD_STROKE_WIDTH = 1.8f;
    private static final int HORIZONTAL_LINE_COUNT = 6;
    private static final float STROKE_WIDTH = 1.2f;
    private float fontSize;
    /**
     * Prices in hundredths, in prediction order; null until setData receives a non-empty list, and
     * onDraw draws nothing until then.
     */
    private int[] data;
    /**
     * Stays 0 when no prediction falls on today.
     */
    private int dataIndexForToday;
    /**
     * Start values are chosen so the first data point replaces both minPrice and maxPrice.
     */
    private int maxPrice = Integer.MIN_VALUE;
    private int minPrice = Integer.MAX_VALUE;
    private int colorGray;
    private int colorBlack;
    private int colorBlue;
    private float offsetTop;
    private float paddingBottom;
    private DashPathEffect dashPathEffect;
    private String[] horizontalLabels;
    private Paint paint;
    private float paddingLeft;
    private Path pricePath;
    /**
     * Half of the unused band space in hundredths, added so the data sits vertically centered in
     * the grid.
     */
    private int priceDeltaOffset;
    /**
     * Hundredths per grid band; at least 1, so dPrice in onDraw never divides by zero.
     */
    private int priceStep;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setData(List<Prediction> predictions) {
        // An empty list leaves any previous data and labels unchanged.
        if (predictions.size() == 0) {
            return;
        }

        int today = TimeUtils.getDayOfWeek(null);

        data = new int[predictions.size()];
        for (int i = 0; i < predictions.size(); i++) {
            Prediction p = predictions.get(i);
            float price = p.getPrice();
            // Example: a price of 1.459 becomes 145.9, which rounds to 146.
            data[i] = Math.round(price * 100.0f);
            minPrice = Math.min(minPrice, data[i]);
            maxPrice = Math.max(maxPrice, data[i]);

            if (p.getDay() == today) {
                // If several predictions fall on today, the last one wins.
                dataIndexForToday = i;
            }
        }

        // Max should always be larger than min!
        // Extending the graph by 1 cent to prevent streight lines on top
        // and at the bottom of the graph.
        float delta = maxPrice - minPrice;
        // Example: min 140 and max 149 give delta 9, step ceil(10 / 5) = 2 and offset (int) 0.5 =
        // 0, so the labels are 149 down to 139. For a flat week at 150, the step is 1 and the
        // offset is 2, giving labels 152 down to 147.
        priceStep = (int) Math.ceil((1 + delta) / (HORIZONTAL_LINE_COUNT - 1));
        priceDeltaOffset = (int) ((priceStep * (HORIZONTAL_LINE_COUNT - 1) - delta) / 2.0f);
        generateHorizontalLabels();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }

        paint.setAntiAlias(true);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);

        float height = getHeight();
        float width = getWidth() - 1;
        float figureWidth = width - paddingLeft;
        float figureHeight = height - paddingBottom - offsetTop;

        // Each point sits at the center of its own column of width dWidth, which the vertical
        // lines and the graph path both use.
        float dWidth = figureWidth / data.length;
        float dHeight = figureHeight / (HORIZONTAL_LINE_COUNT - 1);
        // Pixels per hundredth: one band of dHeight covers priceStep hundredths.
        float dPrice = dHeight / priceStep;

        // Horizontal lines
        paint.setColor(colorGray);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize);
        for (int i = 0; i < HORIZONTAL_LINE_COUNT; i++) {
            float y = offsetTop + (i * dHeight);
            drawHorizontalLabel(canvas, y, horizontalLabels[i]);
            // The bottom line is drawn solid black as the baseline, and the other lines dashed
            // gray.
            drawHorizontalLine(canvas, y, width, i == HORIZONTAL_LINE_COUNT - 1);
        }

        // Vertical lines
        paint.setStyle(Paint.Style.STROKE);
        // Clears the dash effect that drawHorizontalLine may have left on the shared paint.
        paint.setPathEffect(null);
        for (int i = 0; i < data.length; i++) {
            if (i == dataIndexForToday) {
                paint.setStrokeWidth(BOLD_STROKE_WIDTH);
                paint.setColor(colorBlue);
            } else {
                paint.setStrokeWidth(STROKE_WIDTH);
                paint.setColor(colorGray);
            }
            drawVerticalLine(canvas, paddingLeft + (dWidth / 2) + i * dWidth, height);
        }

        // Figure
        drawGraph(canvas, height, dWidth, dPrice);
    }

    private void drawGraph(Canvas c, float height, float dWidth, float dPrice) {
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.FILL);

        // Gray week graph
        paint.setColor(colorGray);
        paint.setAlpha(130);
        // Both parts include the point at dataIndexForToday, so the gray and blue areas meet there
        // without a gap.
        drawSubGraph(height, dWidth, dPrice, 0, dataIndexForToday);
        c.drawPath(pricePath, paint);

        // Blue today graph
        paint.setColor(colorBlue);
        // Alpha is set after setColor because setColor also replaces the paint's alpha.
        paint.setAlpha(180);
        drawSubGraph(height, dWidth, dPrice, dataIndexForToday, data.length - 1);
        c.drawPath(pricePath, paint);
    }

    private void drawHorizontalLabel(Canvas c, float y, String text) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The font's top is negative and its bottom positive, so shifting the baseline by minus
        // half their sum centers the text vertically on the grid line at y.
        float offsetY = -1.0f / 2.0f * (fontMetrics.top + fontMetrics.bottom);
        c.drawText(text, 0, y + offsetY, paint);
    }

    private void drawHorizontalLine(Canvas c, float y, float width, boolean last) {
        // Grid
        paint.setStyle(Paint.Style.STROKE);
        if (last) {
            paint.setPathEffect(null);
            paint.setColor(colorBlack);
        } else {
            paint.setPathEffect(dashPathEffect);
            paint.setColor(colorGray);
        }

        c.drawLine(paddingLeft, y, width, y, paint);
    }

    private void drawSubGraph(float height, float dWidth, float dPrice, int start, int end) {
        pricePath.reset();
        // The path starts on the baseline below the first point, follows the prices and drops back
        // to the baseline below the last point, so closing it gives a fillable area.
        pricePath.moveTo(paddingLeft + (dWidth / 2) + (start * dWidth), height - paddingBottom);

        for (int i = start; i <= end; i++) {
            float x = paddingLeft + (dWidth / 2) + (i * dWidth);
            // maxPrice plus priceDeltaOffset maps to the top line. In the 140..149 example, 140
            // lands 9 hundredths or 4.5 bands down, between the 141 and 139 lines.
            float y = offsetTop + (maxPrice - data[i] + priceDeltaOffset) * dPrice;
            pricePath.lineTo(x, y);
        }

        pricePath.lineTo(paddingLeft + (dWidth / 2) + (end * dWidth), height - paddingBottom);
        pricePath.close();
    }

    private void drawVerticalLine(Canvas c, float x, float height) {
        // Runs from the view's top edge, not from offsetTop, down to the baseline.
        c.drawLine(x, 0, x, height - paddingBottom, paint);
    }

    private void generateHorizontalLabels() {
        horizontalLabels = new String[HORIZONTAL_LINE_COUNT];

        for (int i = 0; i < HORIZONTAL_LINE_COUNT; i++) {
            // Uses the same mapping as drawSubGraph, so label i matches the price at horizontal
            // line i.
            horizontalLabels[i] = Integer.toString(maxPrice - priceStep * i + priceDeltaOffset);
        }
    }

    private void init() {
        Utils.disableHardwareAcceleration(this);

        Resources resources = getContext().getResources();
        paint = new Paint();
        pricePath = new Path();
        // Dashes of 16 pixels drawn, 8 skipped.
        dashPathEffect = new DashPathEffect(new float[] { 16, 8 }, 0);

        fontSize = resources.getDimension(R.dimen.graph_font_size);
        offsetTop = resources.getDimension(R.dimen.graph_offset_top);
        paddingBottom = resources.getDimension(R.dimen.graph_padding_bottom);
        paddingLeft = resources.getDimension(R.dimen.graph_padding_left);

        colorGray = resources.getColor(R.color.gray);
        colorBlack = resources.getColor(R.color.black);
        colorBlue = resources.getColor(R.color.light_blue);
    }
}
