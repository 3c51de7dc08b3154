/*
 * Unlike the library, it draws no axes, grid lines or legend, ignores the right axis, and puts the
 * description at the top left rather than the bottom right.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart 2.1's LineChart (a renderer; the library is not served here). It keeps the
 * data it is given and draws each series as a plain polyline with its points, the x labels under it and
 * the description in a corner.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis(), right = new YAxis();
    private LineData data;
    private String description = "";
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.WHITE;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return left;
    }

    public YAxis getAxisRight() {
        return right;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Ignored here; the library draws the description at this position.
     */
    public void setDescriptionPosition(float x, float y) {
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawGridBackground) {
            canvas.drawColor(gridBackgroundColor);
        }
        paint.setColor(Color.GRAY);
        paint.setTextSize(24);
        canvas.drawText(description, 8, 28, paint);
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        // Scales from the left axis's set minimum, or else the lowest value, up to the highest
        // value with no headroom; the library adds spacing above the data.
        float min = Float.isNaN(left.getAxisMinimum()) ? Float.MAX_VALUE : left.getAxisMinimum(), max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float top = 40, bottom = getHeight() - 36, range = max > min ? max - min : 1;
        int n = Math.max(1, data.getXVals().size() - 1);
        float step = (getWidth() - 40) / (float) n;
        if (xAxis.isDrawLabelsEnabled()) {
            for (int i = 0; i < data.getXVals().size(); i++) {
                canvas.drawText(data.getXVals().get(i), 20 + i * step, getHeight() - 8, paint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            paint.setStrokeWidth(3);
            float px = -1, py = -1;
            for (Entry e : set.getYVals()) {
                float x = 20 + e.getXIndex() * step, y = bottom - (e.getVal() - min) / range * (bottom - top);
                paint.setColor(set.getColor());
                if (px >= 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize() * 2, paint);
                px = x;
                py = y;
            }
        }
    }
}
