package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.1's LineDataSet: a labelled series of entries and its colours.
 */
public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int color = 0xFF1E88C7;
    private int circleColor = 0xFF1E88C7;
    private float circleSize = 4f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Ignored here, so circles are drawn solid; the library fills each circle's hole with this
     * colour.
     */
    public void setCircleColorHole(int color) {
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }
}
