/*
 * Animates a mercury-style pressure column beside a scale in millimetres of mercury on a
 * SurfaceView. surfaceCreated builds the paints and starts a thread whose run loop redraws about
 * every 100 ms until surfaceDestroyed clears isRunning. Each frame draws the scale in drawBg and
 * then the column in drawShowHeightAndShow. The setters change the target fields and draw one
 * frame; later frames then move currentPressure toward the target step by step. Geometry fields
 * are computed in onMeasure and read by every frame, so drawing relies on measurement having
 * happened first.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

public class IhealthMercuryView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Bitmap mBitmap;
    /**
     * 控制子线程的标志位
     */
    private Boolean isRunning;
    private Boolean isRunning_kpa;
    private SurfaceHolder mHolder;
    private Canvas mCanvas; //画布
    private Thread mThread; //子线程
    private Thread mChangePressureThread;
    /**
     * Number of major divisions on the left scale; each spans 20 mmHg, so 15 divisions run from
     * 300 at the top down to 0.
     */
    int left_pressureRange = 15;                    //压力范围(毫米汞柱)
    int right_pressureRange=20;                    //压力范围（K pa）
    private RectF mRange = new RectF();
    private DecimalFormat format;
    private volatile float mSpeed = 0;
    private volatile float mSpeed_kpa = 0;
    private float beginPressure = 0;
    /**
     * Value at the top of the left scale; setTargetPressure also clamps targets to it.
     */
    private int left_EndPressure = 300;
    private int right_EndPressure=40;

    /**
     * currentPressure is the value the column is drawn at while it animates; each frame moves it
     * toward targetPressure.
     */
    private volatile float currentPressure=0,currentKpa =0;
    float targetPressure =0,targetKpa=0;

    int maxLineLong,midLineLong,minLineLong;

    int mercuryWidth;
    float abHeight;                         //竖直方向的间隙

    /**
     * Target frame period in ms; run sleeps off whatever part of it the frame did not use.
     */
    int  everySecondTime = 100;            //每次画网格的时间间隔（毫秒）

    int centerWidth;
    int centerHeight;
    int mWidth;
    int mHeight;
    int pressureAllLong;                                      //温度计的总高度
    float left_scaleLong,right_scaleLong;                                      //一个刻度占的长度
    /**
     * With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so these sizes are 25, 10,
     * 35 and 45 raw pixels.
     */
    private float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 25, getResources().getDisplayMetrics());
    private float mTextSize_ten = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10, getResources().getDisplayMetrics());
    private float mSymbolTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 35, getResources().getDisplayMetrics());
    private float mShowSymbolTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 45, getResources().getDisplayMetrics());
    private Paint mLinePaint, mUnitPaint, mScalePaint;
    /**
     * Last raw input to setTargetPressure, before clamping.
     */
    private float truePressure = 0;

    public IhealthMercuryView(Context context) {
        this(context, null);
    }

    public IhealthMercuryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only half the measured width is used, e.g. measured 1080 gives mWidth 540, centerWidth
        // 350, mercuryWidth 90 and tick lengths 90, 120 and 180.
        mWidth = getMeasuredWidth() / 2;
        mHeight = getMeasuredHeight();
        centerWidth = mWidth / 2+80;
        centerHeight = mHeight / 2;
        mercuryWidth=mWidth/6;
        minLineLong=mercuryWidth;
        midLineLong=minLineLong*8/6;
        maxLineLong=midLineLong*3/2;

        // The scale spans nine tenths of the height and starts 2*abHeight below the top.
        pressureAllLong=mHeight*9/10;
        // Float divisions, so the minor ticks meet the major ones; height 1000 gives a total of
        // 900, minor tick 6.0 on the left and 9.0 on the right.
        left_scaleLong=(float)pressureAllLong/left_pressureRange/10.0f;
        right_scaleLong=(float)pressureAllLong/right_pressureRange/5.0f;
        // Top margin unit; the scale is offset by twice this, e.g. 66.7 px for a height of 1000.
        abHeight= (float)mHeight/30;

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1);

        mScalePaint = new Paint();
        mScalePaint.setColor(Color.BLACK);
        mScalePaint.setTextSize(mTextSize);
        mScalePaint.setShader(null);

        mUnitPaint = new Paint();
        mUnitPaint.setColor(Color.BLACK);
        mUnitPaint.setTextSize(mTextSize_ten);
        mUnitPaint.setShader(null);

        mRange = new RectF(0, 0, mWidth, mHeight);
        // The flags are set before the thread starts, so the run loop enters its first pass.
        isRunning = true;
        isRunning_kpa=true;
        mThread = new Thread(this);
        mThread.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Ends the run loop after its current frame; the thread is not joined.
        isRunning = false;
        isRunning_kpa=false;
    }

    @Override
    public void run() {
        while (isRunning) {
            long start = System.currentTimeMillis();
            draw();
            long end = System.currentTimeMillis();
            // Sleeps only the remainder: a 30 ms frame sleeps 70 ms, and a frame of 100 ms or more
            // does not sleep.
            if (end - start < everySecondTime) {
                try {
                    Thread.sleep(everySecondTime - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在画布上进行绘制温度计或者测量的结果
     */
    private void draw() {
        try {
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                drawBg();
                drawShowHeightAndShow();
            }
        } catch (Exception e) {
        } finally {
            // Unlocks only a canvas that was locked, even if drawing threw; the exception itself
            // is discarded.
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    /**
     * 动画显示或者温度具体的数值和画矩形代表的温度
     */
    private void drawShowHeightAndShow() {
        float kpa_Target=targetKpa;
        float kpa_Current=currentKpa;
        float difference = Math.abs(targetPressure - currentPressure);
        float difference_kpa = Math.abs(kpa_Target-kpa_Current);

        boolean addORsub = currentPressure >= targetPressure ? false : true;
        boolean addOrsub_kpa=kpa_Current>=kpa_Target?false:true;
        // A gap of 0.005 or less snaps the current value onto the target and stops the stepping.
        if (difference == 0 || difference <= 0.005) {
            mSpeed = 0;
            currentPressure=targetPressure;
        } else {
            // The speed tiers set the step per frame, 20 * mSpeed: a gap over 20 moves 10, a gap
            // over 10 moves 3, and smaller gaps move 1.
            if (difference > 20) {
                mSpeed = 0.5f;
            } else {
                if (difference > 10) {
                    mSpeed = 0.15f;
                } else {
                    mSpeed = 0.05f;
                }
            }
        }
        if (difference_kpa == 0 || difference_kpa <= 0.005) {
            mSpeed_kpa = 0;
            kpa_Current=kpa_Target;
        } else {
            if (difference_kpa > 2) {
                mSpeed_kpa = 0.6f;
            } else {
                if (difference_kpa > 1) {
                    mSpeed_kpa = 0.5f;
                } else {
                    mSpeed_kpa = 0.1f;
                }
            }
        }
        // From 0 toward a target of 125, the value climbs 10 per frame; after 12 frames it is at
        // 120, within 10, and the column is drawn at 125.
        if (addORsub) {
            currentPressure = currentPressure + 20 * mSpeed;
        } else {
            currentPressure = currentPressure - 20 * mSpeed;
        }
        if(addOrsub_kpa){
            kpa_Current=kpa_Current+2*mSpeed_kpa;
        }else {
            kpa_Current=kpa_Current-2*mSpeed_kpa;
        }
        Paint rightRectPaint = new Paint();
        rightRectPaint.setColor(Color.parseColor("#ff6633"));
        rightRectPaint.setStyle(Paint.Style.FILL);

        Paint leftRectPaint = new Paint();
        leftRectPaint.setColor(Color.parseColor("#ff6633"));
        leftRectPaint.setStyle(Paint.Style.FILL);

        // Once within 10 units the column is drawn at the target, so the last approach is a jump
        // of up to 10. The loop keeps drawing until the surface goes, so a new target animates.
        if (Math.abs(currentPressure - targetPressure) > 10) {
            // Height on the scale is whole 20 mmHg steps times the major spacing, plus the
            // remainder at 2 mmHg per minor tick. For a height of 1000, 125 gives 6*60 + 2.5*6 =
            // 375 px, drawn up from the zero line at 966.7.
            float left = (float) pressureAllLong/(1f*left_pressureRange )* ((int)(currentPressure/20)) + (currentPressure%20)/2f*left_scaleLong;
            // The column's bottom is the scale's zero line, at pressureAllLong + 2*abHeight.
            mCanvas.drawRect(centerWidth - mercuryWidth / 2, pressureAllLong+abHeight*2-left, centerWidth + mercuryWidth / 2, pressureAllLong+abHeight*2 , leftRectPaint);
            isRunning = true;
        } else {
            float left = (float)pressureAllLong/(1f*left_pressureRange )* ((int)(targetPressure/20)) + (targetPressure%20)/2f*left_scaleLong;
            mCanvas.drawRect(centerWidth - mercuryWidth / 2, pressureAllLong+abHeight*2-left, centerWidth + mercuryWidth / 2, pressureAllLong+abHeight*2 , leftRectPaint);
        }

    }

    /**
     * 画网络温度计的图形
     */
    private void drawBg() {
        mCanvas.drawColor(Color.parseColor("#f5f5f5"));
        // Pixels per major division; right_everyPressureHeight*20 equals pressureAllLong, so both
        // outline lines have the same length.
        float left_everyPressureHeight=(float) pressureAllLong/(1f*left_pressureRange);
        float right_everyPressureHeight=(float)pressureAllLong/(1f*right_pressureRange);

        mCanvas.drawLine(centerWidth + mercuryWidth / 2, abHeight*2, centerWidth + mercuryWidth / 2, right_everyPressureHeight*20+abHeight*2, mLinePaint);
        mCanvas.drawLine(centerWidth - mercuryWidth / 2, abHeight*2, centerWidth - mercuryWidth / 2, left_pressureRange*left_everyPressureHeight+abHeight*2, mLinePaint);


        // Each pass draws major tick i with its label 300 - 20i, then nine minor ticks of 2 mmHg
        // each, the fifth at mid length.
        for (int i = 0; i < left_pressureRange; i++) {
            mCanvas.drawLine(centerWidth - mercuryWidth / 2, i * left_everyPressureHeight +abHeight*2, centerWidth - mercuryWidth / 2 - maxLineLong, i * left_everyPressureHeight +abHeight*2, mLinePaint);
            if (i == 0) {
                mCanvas.drawText("" + (left_EndPressure - i * 20 ), centerWidth - (mercuryWidth/ 2 + maxLineLong+minLineLong) - mScalePaint.getTextSize(), i * left_everyPressureHeight  + mScalePaint.getTextSize() / 2+abHeight*2, mScalePaint);

                // Only the top label gets the unit text, 20 px beneath it.
                mCanvas.drawText("mmHg", centerWidth - (mercuryWidth/ 2 + maxLineLong+minLineLong) - mScalePaint.getTextSize()+5, i * left_everyPressureHeight  + mScalePaint.getTextSize() / 2+abHeight*2+20, mUnitPaint);
            } else {if (i<11){
                mCanvas.drawText("" + (left_EndPressure - i * 20 ), centerWidth - (mercuryWidth/ 2 + maxLineLong+minLineLong) - mScalePaint.getTextSize(), i * left_everyPressureHeight  + mScalePaint.getTextSize() / 2+abHeight*2, mScalePaint);
            }else {
                int num=left_EndPressure - i * 20 ;
                mCanvas.drawText("" + num, centerWidth - (mercuryWidth/ 2 + maxLineLong+minLineLong) - mScalePaint.getTextSize(), i * left_everyPressureHeight  + mScalePaint.getTextSize() / 2+abHeight*2, mScalePaint);
            }
            }

            for (int j = 1; j <= 9; j++) {
                if (j == 5) {
                    mCanvas.drawLine(centerWidth - mercuryWidth/ 2, i * left_everyPressureHeight + j * left_scaleLong+abHeight*2, centerWidth - mercuryWidth/ 2 - midLineLong, i * left_everyPressureHeight + j * left_scaleLong+abHeight*2, mLinePaint);
                } else {
                    mCanvas.drawLine(centerWidth - mercuryWidth/ 2, i * left_everyPressureHeight + j * left_scaleLong+abHeight*2, centerWidth - mercuryWidth/ 2 - minLineLong, i * left_everyPressureHeight + j * left_scaleLong+abHeight*2, mLinePaint);
                }
            }
            // The last pass also closes the scale with the bottom tick and its 0 label, giving 16
            // major ticks in all.
            if (i == left_pressureRange - 1) {
                mCanvas.drawLine(centerWidth - mercuryWidth/ 2, (i+1) * left_everyPressureHeight +abHeight*2, centerWidth - mercuryWidth/ 2 - maxLineLong, (i+1) * left_everyPressureHeight +abHeight*2, mLinePaint);
                mCanvas.drawText("" + (left_EndPressure-(i+1)* 20 ), centerWidth - (mercuryWidth/ 2 + maxLineLong+minLineLong/3) - mScalePaint.getTextSize(), (i+1) * left_everyPressureHeight + mScalePaint.getTextSize() / 2+abHeight*2, mScalePaint);
            }
        }

    }

    public void setTargetPressure(float targetPressure,float kpa) {
        this.truePressure = targetPressure;
        // The target is clamped to 0..300 while truePressure keeps the raw input; kpa is
        // clamped only from above.
        targetPressure = targetPressure < 0 ? 0 : targetPressure;
        targetPressure = targetPressure > left_EndPressure ? left_EndPressure : targetPressure;
        kpa=kpa>left_EndPressure?left_EndPressure:kpa;
        this.targetPressure = targetPressure;
        this.targetKpa=kpa;
        isRunning = true;
        // Draws one frame at once on the caller's thread, besides the frames the drawing thread
        // draws.
        draw();
    }
    public void setTargetPressureToZero(){
        // Zeroes the targets, so later frames bring the column down to 0 with the same stepping.
        targetPressure=0;
        targetKpa=0;
        isRunning=true;
        draw();
    }
}
