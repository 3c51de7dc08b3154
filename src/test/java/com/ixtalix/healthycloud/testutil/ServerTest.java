package com.ixtalix.healthycloud.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Robolectric test against the stand-in server, started once in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startOnce();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Keeps what a service answers. */
    public static class Result implements OnResultListener {
        public boolean done;
        public Object data;
        public String error;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String error) {
            this.error = error;
            done = true;
        }

        public Result await() {
            waitFor(() -> done);
            return this;
        }
    }

    private static int nextMobile = 1000;

    /** A mobile number no test has used yet. */
    protected static String newMobile() {
        return "1370000" + (nextMobile++);
    }

    /** Registers and signs in a new user through the services; returns the mobile. */
    protected String signIn() {
        com.ixtalix.healthycloud.service.UserService us = new com.ixtalix.healthycloud.service.UserService();
        String mobile = registerUser(us, newMobile(), "secret9");
        Result r = new Result();
        us.setResultListener(r);
        us.userLogin(mobile, "secret9", null);
        r.await();
        return mobile;
    }

    /** The row view of a list position (headers count), as the list would show it. */
    protected static android.view.View row(android.widget.ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Taps a list position (headers count). */
    protected static void tap(android.widget.ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
    }

    /** Text of a TextView in a view. */
    protected static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Text of a TextView in a screen. */
    protected static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The columns of the last popup picker shown (Filter). */
    protected static android.widget.ListView popupColumn(int column) {
        android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop == null) {
            return null;
        }
        return (android.widget.ListView) ((android.view.ViewGroup) pop.getContentView()).getChildAt(column);
    }

    /** Signs in as a user the data seeds (its consultations, exams...). */
    protected void signInAs(String mobile, String password) {
        com.ixtalix.healthycloud.service.UserService us = new com.ixtalix.healthycloud.service.UserService();
        Result r = new Result();
        us.setResultListener(r);
        us.userLogin(mobile, password, null);
        r.await();
    }

    /** Runs a step with the server out of reach and waits until its request has failed with a toast. */
    protected static void unreachable(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
            waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The text of the last toast shown. */
    protected static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Registers a new user through the services, as RegisterPhone does; returns the mobile. */
    protected String registerUser(com.ixtalix.healthycloud.service.UserService us, String mobile, String password) {
        Result r = new Result();
        us.setResultListener(r);
        us.getSecurityCode(mobile, 1, 0, null, null);
        r.await();
        String code = server.state.phoneCodes.get(mobile)[0];
        r = new Result();
        us.setResultListener(r);
        us.userRegister(mobile, password, password, code);
        r.await();
        return mobile;
    }
}
