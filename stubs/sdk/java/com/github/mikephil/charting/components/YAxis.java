package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1's YAxis: the lower bound the lines are scaled from.
 */
public class YAxis {
    private float axisMinValue;
    private boolean customMin;

    public void setDrawAxisLine(boolean draw) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
        customMin = true;
    }

    /** The lower bound set, or NaN when none was. */
    public float getAxisMinimum() {
        return customMin ? axisMinValue : Float.NaN;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setEnabled(boolean enabled) {
    }
}
