/*
 * Draws a scrolling line chart of integer samples onto a SurfaceView and redraws the whole chart
 * each time a value is added. setTargetValue appends to the samples list and paints at once on the
 * caller's thread; run is empty, so no drawing thread exists. surfaceCreated takes its baseline
 * from the measured height and creates the paint that drawLine uses, so drawing needs measurement
 * and surface creation first. It also needs the holder, which only the two-argument constructor
 * sets.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳的自定义的view
 */
public class IhealthMercuryElectrocarView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder mHolder;
   private Canvas mCanvas; // 画布
    int mWidth;
    int mHeight;
    Paint mPaint;
    /**
     * Sample history in arrival order, newest last; drawLine caps its length.
     */
    List<Integer> samples = new ArrayList<Integer>();
    public int rateX = 352, rateY = 0;
    private RectF mRange = new RectF();
    /**
     * Y pixel of a zero sample, set in surfaceCreated to five sixths of the height, e.g. 500 for a
     * height of 600.
     */
    public int baseLine = 0;
    private final int  TEXT_SIZE = 40;
    /**
     * Horizontal pixel step between consecutive samples.
     */
    int divider = 4;

    public IhealthMercuryElectrocarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);

    }

    public IhealthMercuryElectrocarView(Context context) {
        super(context);
    }

    @Override
    public void run() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPaint = new Paint();//画笔工具
        mPaint.setColor(Color.parseColor("#ff6633"));//画笔的颜色
        mPaint.setStrokeWidth(5);
        baseLine = mHeight - mHeight / 6;
        mRange = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 在画布上画线（心率的）
     */
    public void drawLine() {
        // Each call adds one point and drops at most one, so the history stays at mWidth/divider
        // points, e.g. width 800 keeps 200.
        if (samples.size() > mWidth / divider)
            samples.remove(0);
        try {
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawColor(Color.parseColor("#f5f5f5"));

                mPaint.setStrokeWidth(8);
                int start = 0;//X轴抬头位置
                int py = baseLine;//要绘制的Y点
                if (samples.size() > 0) {
                    // Seeds the previous point for the first segment, which starts one step left
                    // of the first sample.
                    py -= samples.get(0);
                }
                for (int i = 0; i < samples.size(); i++) {
                    // Each unit is 5 pixels above the baseline: with baseline 500, a sample of 10
                    // sits at y 450.
                    int y = baseLine - samples.get(i) * 5;
                    // X is shifted left by TEXT_SIZE, so sample i lands at 4i - 40 and the oldest
                    // point is off the left edge.
                    mCanvas.drawLine(divider * (i - 1) + start-TEXT_SIZE, py, divider * i + start-TEXT_SIZE, y, mPaint);
                    py = y;
                }
                mPaint.setStrokeWidth(5);
                mPaint.setTextSize(TEXT_SIZE);
                // Labels the newest value just below its point; with no samples, get(-1) throws
                // and the empty catch below swallows it.
                mCanvas.drawText("" + samples.get(samples.size() - 1), divider * (samples.size() - 1) + start-TEXT_SIZE, py + TEXT_SIZE, mPaint);
                mHolder.unlockCanvasAndPost(mCanvas);
            }

        } catch (Exception e) {
        }

    }

    /**
     * 设置引入的心跳的数据
     * @param number
     */
    public void setTargetValue(int number) {
        samples.add(number);
        drawLine();
    }


    /**
     * 将心跳数据重置为0
     */
    public void setTargetValueToZero() {
        // Pushes 200 zeros one at a time and redraws after each, so the trace flattens across the
        // chart over a run of frames.
        for (int i = 0; i < 200;i++){
            samples.add(0);
            drawLine();
        }
    }
}
