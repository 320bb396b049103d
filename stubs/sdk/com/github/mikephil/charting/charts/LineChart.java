/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves:
 * a line chart view. Written from the app's calls only. It draws each data set as a line
 * (straight or cubic) through its entries, scaled to the view, with the grid background,
 * grid lines, axis lines and labels its settings ask for; the y labels go through the axis's
 * value formatter. The dragging, scaling and pinch zoom settings are ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends Chart<LineData> {

    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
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

    @Override
    protected boolean hasValues() {
        return data.getEntryCount() > 0;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float gap = Utils.convertDpToPixel(4f);
        float textHeight = textHeight(labelPaint);
        RectF content = new RectF(getPaddingLeft() + 2 * gap, getPaddingTop() + 2 * gap,
                getWidth() - getPaddingRight() - 2 * gap,
                getHeight() - getPaddingBottom() - 2 * gap - getLegendHeight());

        float[] range = valueRange();
        float min = range[0];
        float max = range[1];
        String[] leftLabels = axisLabels(axisLeft, min, max);
        String[] rightLabels = axisLabels(axisRight, min, max);
        if (axisLeft.isEnabled()) {
            content.left += widest(leftLabels) + gap;
        }
        if (axisRight.isEnabled()) {
            content.right -= widest(rightLabels) + gap;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= textHeight + gap;
            } else {
                content.top += textHeight + gap;
            }
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, content, axisLeft, leftLabels, min, max, true);
        drawYAxis(canvas, content, axisRight, rightLabels, min, max, false);
        drawXAxis(canvas, content);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(1f));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            drawLine(canvas, content, set, min, max);
        }
    }

    /** The lowest and highest value shown: the data's range, taking in 0 if asked to. */
    private float[] valueRange() {
        float min = data.getYMin();
        float max = data.getYMax();
        // Both y axes share one range here, taken from every data set and from the left axis's
        // start-at-zero setting only, whereas MPAndroidChart works out each y axis's range from
        // the data sets that depend on that axis, with that axis's own setting.
        if (axisLeft.isStartAtZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[] {min, max};
    }

    private static String[] axisLabels(YAxis axis, float min, float max) {
        int count = axis.getLabelCount();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = axis.getFormattedLabel(min + (max - min) * i / (count - 1));
        }
        return labels;
    }

    private float widest(String[] labels) {
        float width = 0f;
        for (String label : labels) {
            if (label != null) {
                width = Math.max(width, labelPaint.measureText(label));
            }
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, String[] labels,
            float min, float max, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float gap = Utils.convertDpToPixel(4f);
        int count = labels.length;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < count; i++) {
            float y = content.bottom - content.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (labels[i] != null) {
                labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? content.left - gap : content.right + gap;
                canvas.drawText(labels[i], x, y + textHeight(labelPaint) / 3f, labelPaint);
            }
        }
        if (axis.getAxisLineWidth() > 0) {
            float x = left ? content.left : content.right;
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float gap = Utils.convertDpToPixel(4f);
        float axisY = bottom ? content.bottom : content.top;
        float textY = bottom ? content.bottom + gap + textHeight(labelPaint) * 0.8f
                : content.top - gap;
        List<String> xVals = data.getXVals();
        int xCount = data.getXValCount();
        paint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xCount; i += xAxis.getLabelsToSkip() + 1) {
            float x = xPosition(content, i, xCount);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (i < xVals.size() && xVals.get(i) != null) {
                String label = xVals.get(i);
                float half = labelPaint.measureText(label) / 2f;
                float clamped = Math.max(half, Math.min(getWidth() - half, x));
                canvas.drawText(label, clamped, textY, labelPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled() && xAxis.getAxisLineWidth() > 0) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
    }

    private void drawLine(Canvas canvas, RectF content, LineDataSet set, float min, float max) {
        List<Entry> entries = set.getYVals();
        int n = entries.size();
        if (n == 0) {
            return;
        }
        int xCount = data.getXValCount();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            Entry e = entries.get(i);
            xs[i] = xPosition(content, e.getXIndex(), xCount);
            ys[i] = content.bottom - (e.getVal() - min) / (max - min) * content.height();
        }

        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        float k = set.getCubicIntensity();
        for (int i = 1; i < n; i++) {
            if (set.isDrawCubicEnabled()) {
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, n - 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * k,
                        ys[i - 1] + (ys[i] - ys[before]) * k,
                        xs[i] - (xs[after] - xs[i - 1]) * k,
                        ys[i] - (ys[after] - ys[i - 1]) * k,
                        xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        canvas.drawPath(path, paint);

        float radius = Utils.convertDpToPixel(set.getCircleSize());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            if (radius > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawCircle(xs[i], ys[i], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], radius / 2f, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // Values are written with String.valueOf, so 12 shows as "12.0", whereas
                // MPAndroidChart passes each value through the data set's value formatter.
                String value = String.valueOf(entries.get(i).getVal());
                canvas.drawText(value, xs[i], ys[i] - radius - Utils.convertDpToPixel(3f),
                        labelPaint);
            }
        }
    }

    private static float xPosition(RectF content, int index, int xCount) {
        if (xCount <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * index / (xCount - 1);
    }
}
