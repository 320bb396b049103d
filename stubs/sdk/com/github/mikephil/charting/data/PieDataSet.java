/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves:
 * the slices of a pie chart: their entries and colours. Written from the app's calls only.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    private boolean drawValues = true;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals != null ? new ArrayList<Entry>(yVals) : new ArrayList<Entry>();
        this.label = label;
        colors.add(Color.GRAY);
    }

    /** The entries, one per slice, in the order they were given. */
    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /** The slice colours, used in turn. */
    public void setColors(List<Integer> colors) {
        this.colors = colors != null ? new ArrayList<Integer>(colors) : new ArrayList<Integer>();
    }

    /** The colour of slice i (Color.GRAY when no colour is set). */
    public int getColor(int i) {
        return colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
    }

    /** The gap between slices, in degrees. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = Math.max(0f, sliceSpace);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** The sum of the absolute values of the entries. */
    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
