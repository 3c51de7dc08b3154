package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's XAxis: whether the labels are drawn.
 */
public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    boolean drawLabels = true;

    /**
     * Ignored here; the library places the axis labels by it.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
