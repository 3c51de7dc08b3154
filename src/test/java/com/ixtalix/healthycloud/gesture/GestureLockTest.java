package com.ixtalix.healthycloud.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class GestureLockTest extends ServerTest {

    /** Draws through the given points (0-8) of the 3x3 grid. */
    public static void draw(View pad, int... points) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - 3 * cell) / 2, top = (pad.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        for (int n = 0; n < points.length; n++) {
            float x = left + cell * (points[n] % 3 + 0.5f), y = top + cell * (points[n] / 3 + 0.5f);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (n == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The drawing view inside a gesture container. */
    public static View pad(View container) {
        View pad = ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0);
        container.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.getRootView().layout(0, 0, 480, 800);
        return pad;
    }

    @Test
    public void drawingTheSameGestureTwiceTurnsTheLockOn() {
        GestureLockActivity a = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        View pad = pad(a.findViewById(R.id.gesture_container));
        draw(pad, 0, 1, 2, 5, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        draw(pad, 0, 1, 2, 5, 8);
        assertTrue(a.isFinishing());
        PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
        assertTrue(sp.getPrefBoolean("isOpen", false));
        assertEquals("12369", sp.getPrefString("gesturePsw", ""));
    }

    @Test
    public void aDifferentSecondGestureStartsOver() {
        GestureLockActivity a = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        View pad = pad(a.findViewById(R.id.gesture_container));
        draw(pad, 0, 1, 2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        draw(pad, 0, 3, 6, 7);
        assertFalse(a.isFinishing());
        assertFalse(PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", false));
    }
}
