/*
 * Runs the splash as the host would and saves what it shows, printing its findings instead of
 * asserting them. The helpers of LaunchSplashTest create the provider, build the activity and draw
 * each frame. After hide() the overlay is looked up again to report whether it left.
 */
package com.renrano.rpcity.splash;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the splash in its host, Robolectric, and does the host's part only: the provider is
 * created, a plain first activity is built, frames are drawn over 3 s, the last one is written to
 * target/launch-splash.png, then hide() is called. The default test run skips this class; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSplashExample {

    @Test
    public void run() throws IOException {
        LaunchSplashTest.createProvider();
        Activity activity = LaunchSplashTest.createFirstActivity().get();
        long start = SystemClock.uptimeMillis();
        Bitmap frame = null;
        // Draws 31 frames 100 ms apart, from 0 ms to 3000 ms after start. The loop always runs at
        // least once, so frame is never null when it is compressed.
        for (int step = 0; step <= 30; step++) {
            frame = LaunchSplashTest.drawAt(activity, start + step * 100);
        }
        try (FileOutputStream out = new FileOutputStream("target/launch-splash.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/launch-splash.png");
        LaunchSplash.hide();
        // Runs 500 ms of main-looper work, so anything hide() posted can take effect before the
        // overlay is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println(LaunchSplashTest.overlay(activity) == null
                ? "After hide(): the overlay is gone"
                : "After hide(): the overlay is still there");
    }
}
