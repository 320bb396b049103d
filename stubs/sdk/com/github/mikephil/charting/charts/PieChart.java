/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves:
 * a pie chart view. Written from the app's calls only. It draws one slice per entry, sized by
 * its share of the total and filled with the data set's colours in turn, starting at the top;
 * with the hole enabled the slices form a ring. The centre text and rotation settings are ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * The ring slices leave the hole itself unpainted, so whatever lies behind the view shows through
 * it. The library instead paints the hole in a hole colour, white unless changed.
 */
public class PieChart extends Chart<PieData> {

    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawHoleEnabled = true;
    private boolean drawSliceText = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    /** The hole's radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** The radius of the half-transparent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    /** Whether each slice shows its x label. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    @Override
    protected boolean hasValues() {
        PieDataSet set = data.getDataSet();
        return set != null && set.getYValueSum() > 0f;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        List<String> xVals = data.getXVals();
        for (int i = 0; i < set.getYVals().size(); i++) {
            labels.add(i < xVals.size() ? xVals.get(i) : null);
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float margin = Utils.convertDpToPixel(4f);
        float left = getPaddingLeft() + margin;
        float top = getPaddingTop() + margin;
        float width = getWidth() - getPaddingRight() - margin - left;
        float height = getHeight() - getPaddingBottom() - margin - getLegendHeight() - top;
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float hole = drawHoleEnabled ? radius * Math.max(0f, Math.min(100f, holeRadius)) / 100f : 0f;
        RectF inner = new RectF(cx - hole, cy - hole, cx + hole, cy + hole);

        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> xVals = data.getXVals();
        float sum = set.getYValueSum();
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            float drawn = entries.size() > 1 ? sweep - set.getSliceSpace() : sweep;
            if (drawn > 0f) {
                paint.setColor(set.getColor(i));
                if (hole > 0f) {
                    canvas.drawPath(ringSlice(outer, inner, angle, drawn), paint);
                } else {
                    canvas.drawArc(outer, angle, drawn, true, paint);
                }
                drawSliceLabels(canvas, cx, cy, (radius + hole) / 2f, angle + sweep / 2f,
                        i < xVals.size() ? xVals.get(i) : null, e, set);
            }
            angle += sweep;
        }

        float ring = radius * Math.min(100f, transparentCircleRadius) / 100f;
        if (hole > 0f && ring > hole) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.argb(100, 255, 255, 255));
            paint.setStrokeWidth(ring - hole);
            canvas.drawCircle(cx, cy, (ring + hole) / 2f, paint);
        }
    }

    /** A slice of the ring between the two circles. */
    private static Path ringSlice(RectF outer, RectF inner, float start, float sweep) {
        Path path = new Path();
        if (sweep >= 360f) {
            path.addOval(outer, Path.Direction.CW);
            path.addOval(inner, Path.Direction.CCW);
            return path;
        }
        path.arcTo(outer, start, sweep, true);
        path.arcTo(inner, start + sweep, -sweep, false);
        path.close();
        return path;
    }

    private void drawSliceLabels(Canvas canvas, float cx, float cy, float distance, float angle,
            String label, Entry entry, PieDataSet set) {
        double radians = Math.toRadians(angle);
        float x = cx + (float) (distance * Math.cos(radians));
        float y = cy + (float) (distance * Math.sin(radians));
        float line = textHeight(textPaint);
        if (drawSliceText && label != null && label.length() > 0) {
            canvas.drawText(label, x, y, textPaint);
            y += line;
        }
        if (set.isDrawValuesEnabled()) {
            canvas.drawText(String.valueOf(entry.getVal()), x, y, textPaint);
        }
    }
}
