/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves:
 * the settings of a line chart's left or right y axis. Its labels go through the value
 * formatter when one is set. Written from the app's calls only.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    private boolean startAtZero = true;
    private YAxisValueFormatter valueFormatter;
    private int labelCount = 6;

    /** Whether the axis range always takes in zero. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The label for a value: from the value formatter if one is set, else the plain number. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return String.valueOf(Math.round(value * 100f) / 100f);
    }

    /** The number of labels; the stand-in always draws exactly count labels, whatever force says. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }
}
