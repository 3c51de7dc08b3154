/*
 * Drives the gesture lock with synthetic touches. pad measures and lays out the screen at 480x800
 * and returns the drawing view, and draw sends one down, then moves, then an up through grid
 * points. The tests cover setting a lock by drawing the same gesture twice and starting over when
 * the second drawing differs. They also cover being asked for the gesture on start and getting
 * back in with the right one, and Back on the verify screen closing the app. Lock state lives in
 * the gesture preferences (isOpen, gesturePsw, count), which startLocked writes directly.
 */
package com.ixtalix.healthycloud.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActIndex;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.Setup;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class GestureLockTest extends ServerTest {

    /** Draws through the given points (0-8) of the 3x3 grid. */
    public static void draw(View pad, int... points) {
        // The grid is a square the size of the shorter side, centred on the pad; a 480x600 pad
        // gives cell 160, left 0 and top (600 - 480) / 2 = 60.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - 3 * cell) / 2, top = (pad.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        for (int n = 0; n < points.length; n++) {
            // Point n sits at column n % 3 and row n / 3 and is touched at the cell centre; with
            // cell 160 and no offset, point 7 is x = 160 * 1.5 = 240 and y = 160 * 2.5 = 400.
            float x = left + cell * (points[n] % 3 + 0.5f), y = top + cell * (points[n] / 3 + 0.5f);
            // Every event shares time t; the first point is a down and the rest are moves, so the
            // path forms one stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (n == points.length - 1) {
                // The up comes at the last point, after its move, and ends the gesture; a single
                // point therefore gives just a down and an up.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The drawing view inside a gesture container. */
    public static View pad(View container) {
        // The pad is the first child of the container's first child, and it has no size until the
        // root is measured and laid out below.
        View pad = ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0);
        container.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.getRootView().layout(0, 0, 480, 800);
        return pad;
    }

    @Test
    public void setupTurnsTheLockOnWithTheSameGestureDrawnTwice() {
        // Clearing the stored user first shows that the gesture row sends a signed-out user to
        // Login.
        UserService.clearUserInfo();
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        setup.findViewById(R.id.ll_gesture).performClick();
        assertEquals(Login.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        signIn();
        setup.findViewById(R.id.ll_gesture).performClick();
        Intent lock = shadowOf(setup).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), lock.getComponent().getClassName());

        GestureLockActivity a = Robolectric.buildActivity(GestureLockActivity.class, lock).setup().get();
        View pad = pad(a.findViewById(R.id.gesture_container));
        draw(pad, 0, 3, 6, 7, 8);
        // Advances the looper clock by 400 ms between the two drawings, so the screen's delayed
        // handling runs before the second stroke.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        draw(pad, 0, 3, 6, 7, 8);
        assertTrue(a.isFinishing());
        assertEquals("手势密码设置成功", lastToast());
        PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
        assertTrue(sp.getPrefBoolean("isOpen", false));
        // Points 0, 3, 6, 7, 8 are stored as 14789, with the grid numbered 1 to 9.
        assertEquals("14789", sp.getPrefString("gesturePsw", ""));
        ActIndex index = Robolectric.buildActivity(ActIndex.class).setup().get();
        // With the lock now on, a fresh start of the index screen opens the verify screen.
        assertEquals(GestureVerifyActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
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

    /** A stored user with a gesture lock, and the start that follows. */
    private ActivityController<ActIndex> startLocked() {
        signInAs("13800000000", "123456");
        PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
        // In the 1-to-9 numbering, 12369 is points 0, 1, 2, 5, 8, the gesture the verify test
        // draws second.
        sp.setPrefString("gesturePsw", "12369");
        sp.setPrefBoolean("isOpen", true);
        return Robolectric.buildActivity(ActIndex.class).setup();
    }

    @Test
    public void theStartAsksForTheGestureAndTheRightOneReturnsToTheApp() {
        ActIndex index = startLocked().get();
        Intent verify = shadowOf(index).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
        GestureVerifyActivity v = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
        assertEquals("138****0000", ((TextView) v.findViewById(R.id.text_phone_number)).getText().toString());
        View pad = pad(v.findViewById(R.id.gesture_container));
        draw(pad, 0, 3, 6);
        // A wrong three-point gesture leaves two tries, and the tip text says so.
        assertTrue(((TextView) v.findViewById(R.id.text_tip)).getText().toString().contains("还有2次机会"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        draw(pad, 0, 1, 2, 5, 8);
        assertTrue(v.isFinishing());
        // The right gesture closes the verify screen, and the try count is stored back as 3.
        assertEquals(3, PreferenceUtils.getInstance("gesture").getPrefInt("count", 0));
    }

    @Test
    public void backOnTheGestureScreenClosesTheApp() {
        ActivityController<ActIndex> index = startLocked();
        GestureVerifyActivity v = Robolectric.buildActivity(GestureVerifyActivity.class,
                shadowOf(index.get()).getNextStartedActivity()).setup().get();
        v.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(!v.isFinishing());   // only Back leaves
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent close = shadowOf(v).getNextStartedActivity();
        assertTrue(close.getBooleanExtra("isClose", false));
        // Delivering the close intent back to the index screen makes it finish, which ends the
        // app.
        index.newIntent(close);
        assertTrue(index.get().isFinishing());
    }
}
