/*
 * Starts StubServer, builds ActIndex through its full lifecycle under Robolectric and runs the
 * main looper for about three seconds so server replies reach the screen. It then prints every
 * visible, non-empty text depth first and draws the window into a PNG under target. NATIVE
 * graphics mode makes Robolectric render real pixels for that picture.
 */
package com.ixtalix.healthycloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthycloud.activity.ActIndex;
import com.ixtalix.healthycloud.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in server, launches ActIndex as Android would, prints the
 * texts that the screen shows and saves a picture of it as target/launch.png. Plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer.startOnce();
        ActIndex a = Robolectric.buildActivity(ActIndex.class).setup().get();
        // Idles the main looper every 50 ms for three seconds so work posted by other threads
        // runs; a reply arriving later misses the printout and the picture.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {   // the home tab's calls to the server
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = a.getWindow().getDecorView();
        print(root);
        // The size comes from the laid-out decor view; createBitmap throws
        // IllegalArgumentException if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screen saved to " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // A hidden view skips its whole subtree, visible children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[launch] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
