package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map view (a renderer that can't be had here): a plain field with a marker at
 * the centre and the marker's name and coordinates under it.
 */
public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name = "";
    private double latitude, longitude;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the marker: the map centres on it. */
    public void setMarker(String name, double latitude, double longitude) {
        this.name = name == null ? "" : name;
        this.latitude = latitude;
        this.longitude = longitude;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(cx, cy, 18, paint);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32);
        canvas.drawText(name, cx, cy + 60, paint);
        canvas.drawText(latitude + ", " + longitude, cx, cy + 100, paint);
    }
}
