/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves:
 * the base of the chart views. Written from the app's calls only. It keeps the data and
 * settings it is given and draws plainly: the no-data text while there is no data, else the
 * subclass's chart, the legend (when enabled) and the description. There is no animation and
 * no touch handling; the touch and highlight settings are ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends ViewGroup {

    /** setPaint() target: the paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T data;
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private final Legend legend = new Legend();

    private Paint infoPaint;
    private final Paint descPaint;
    private final Paint legendPaint;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.convertDpToPixel(12f));
        descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        descPaint.setTextAlign(Paint.Align.RIGHT);
        descPaint.setTextSize(Utils.convertDpToPixel(9f));
        legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    /** Replaces one of the chart's paints; only PAINT_INFO is known, others are ignored. */
    public void setPaint(Paint paint, int which) {
        if (which == PAINT_INFO && paint != null) {
            infoPaint = paint;
            invalidate();
        }
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** A second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
        invalidate();
    }

    /** The text drawn in the bottom right corner over the chart. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** The data last set, or null (none set, or cleared). */
    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** There is no animation: the chart is just drawn again. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Whether the data holds anything to draw. */
    protected abstract boolean hasValues();

    /** Draws the chart inside the padding, above the legend. */
    protected abstract void drawChart(Canvas canvas);

    /** Fills the legend's labels and colours. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A chart has no child views.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !hasValues()) {
            drawNoData(canvas);
            return;
        }
        drawChart(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        drawDescription(canvas);
    }

    /** The height the legend takes at the bottom of the view (0 when disabled). */
    protected float getLegendHeight() {
        if (!legend.isEnabled()) {
            return 0f;
        }
        float form = Utils.convertDpToPixel(legend.getFormSize());
        return Math.max(form, textHeight(legendPaint)) + Utils.convertDpToPixel(8f);
    }

    protected static float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private void drawNoData(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        boolean hasText = noDataText != null && noDataText.length() > 0;
        boolean hasDescription = noDataTextDescription != null
                && noDataTextDescription.length() > 0;
        if (hasText) {
            canvas.drawText(noDataText, x, y, infoPaint);
        }
        if (hasDescription) {
            float lineY = hasText ? y + textHeight(infoPaint) : y;
            canvas.drawText(noDataTextDescription, x, lineY, infoPaint);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || description.length() == 0) {
            return;
        }
        float margin = Utils.convertDpToPixel(10f);
        descPaint.setColor(descriptionColor);
        canvas.drawText(description, getWidth() - getPaddingRight() - margin,
                getHeight() - getPaddingBottom() - getLegendHeight() - margin, descPaint);
    }

    private void drawLegend(Canvas canvas) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        float form = Utils.convertDpToPixel(legend.getFormSize());
        float gap = Utils.convertDpToPixel(4f);
        float x = getPaddingLeft() + gap;
        float centerY = getHeight() - getPaddingBottom() - getLegendHeight() / 2f;
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setColor(legend.getTextColor());
        for (int i = 0; i < colors.size(); i++) {
            formPaint.setColor(colors.get(i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, centerY, form / 2f, formPaint);
            } else {
                canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, formPaint);
            }
            x += form + gap;
            String label = i < labels.size() ? labels.get(i) : null;
            if (label != null && label.length() > 0) {
                canvas.drawText(label, x, centerY + textHeight(legendPaint) / 3f, legendPaint);
                x += legendPaint.measureText(label) + gap * 2;
            }
        }
    }
}
