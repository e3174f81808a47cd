/*
 * Tests the splash end to end under Robolectric. Each test first resolves the provider's authority
 * so the host creates the provider, then builds an activity and checks the overlay on its decor
 * view. The checks cover the overlay's drawing, its launch sound, and how it leaves on hide(),
 * timeout, pause or destroy. Time moves only when the main looper is idled, so drawAt pairs a
 * clock advance with a full draw of the decor view. The static helpers are package-private because
 * LaunchSplashExample drives the splash through them as well.
 */
package com.renrano.rpcity.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One test per job of the splash, started as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSplashTest {
    /**
     * Must equal the authority the manifest gives the provider, or createProvider fails with its
     * message.
     */
    private static final String AUTHORITY = "com.renrano.rpcity.splash.launchsplash";
    /**
     * The opaque color expected both for the overlay background and for every pixel of the first
     * frame.
     */
    private static final int BACKGROUND = 0xFF231F20;

    /** Resolves the manifest's authority, so the host creates LaunchSplashProvider. */
    static void createProvider() {
        // Acquiring a client is what makes Robolectric create the declared provider. The client is
        // closed at once, because only that creation matters.
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(AUTHORITY);
        assertNotNull("the manifest declares no provider for " + AUTHORITY, client);
        client.close();
    }

    /** A plain activity stands for the app's first one. */
    static ActivityController<Activity> createFirstActivity() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** The overlay on the activity's decor view, or null. */
    static FrameLayout overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int index = 0; index < decor.getChildCount(); index++) {
            View child = decor.getChildAt(index);
            // Matches only a FrameLayout whose single child is a LaunchLogoView, so other decor
            // children are skipped and the first match is returned.
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() == 1
                    && ((FrameLayout) child).getChildAt(0) instanceof LaunchLogoView) {
                return (FrameLayout) child;
            }
        }
        return null;
    }

    /** Advances the clock to the given uptime, then draws the decor view as a frame would. */
    static Bitmap drawAt(Activity activity, long uptimeMillis) {
        // The advance is clamped at zero, so a time already past draws at the current clock
        // instead of failing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, uptimeMillis - SystemClock.uptimeMillis())));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; a zero width or height makes createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        // Runs whatever the draw posted to the main looper before the frame is returned.
        shadowOf(getMainLooper()).idle();
        return frame;
    }

    @Test
    public void providerStartsOverlayOnFirstActivityOnly() {
        createProvider();
        // The provider answers any query with null.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY), null, null, null, null));
        Activity first = createFirstActivity().get();
        FrameLayout overlay = overlay(first);
        assertNotNull(overlay);
        assertEquals(BACKGROUND, ((ColorDrawable) overlay.getBackground()).getColor());
        // Being clickable, the overlay takes touches, so the activity beneath does not receive
        // them while the splash shows.
        assertTrue(overlay.isClickable());
        View decor = first.getWindow().getDecorView();
        assertEquals(decor.getWidth(), overlay.getWidth());
        assertEquals(decor.getHeight(), overlay.getHeight());
        // A second activity gets no overlay, which shows the splash attaches to the first activity
        // only.
        assertNull(overlay(createFirstActivity().get()));
    }

    @Test
    public void logoAnimatesFromTheAtlas() {
        createProvider();
        Activity activity = createFirstActivity().get();
        long start = SystemClock.uptimeMillis();
        Bitmap first = drawAt(activity, start);
        int[] pixels = new int[first.getWidth() * first.getHeight()];
        first.getPixels(pixels, 0, first.getWidth(), 0, 0, first.getWidth(), first.getHeight());
        // At time 0 every pixel is the background color, so no logo piece is visible yet.
        for (int pixel : pixels) {
            assertEquals(BACKGROUND, pixel);
        }
        Bitmap later = drawAt(activity, start + 2000);
        // The middle of the logo is the tallest building, PIECES row 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With scaling off, atlas pixels line up with the PIECES columns, which are read here as
        // x, y, width and height.
        options.inScaled = false;
        Bitmap atlas = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rpcity_logo_atlas, options);
        // Row 1 starts at index STRIDE, and its center is x + width/2, y + height/2. For instance,
        // a piece at 40, 10 sized 20 by 60 gives the pixel 50, 40.
        int base = LaunchLogoAtlas.STRIDE;
        int building = atlas.getPixel(LaunchLogoAtlas.PIECES[base] + LaunchLogoAtlas.PIECES[base + 2] / 2,
                LaunchLogoAtlas.PIECES[base + 1] + LaunchLogoAtlas.PIECES[base + 3] / 2);
        // At 2000 ms the screen center must carry exactly the atlas color at that spot.
        assertEquals(building, later.getPixel(later.getWidth() / 2, later.getHeight() / 2));
    }

    @Test
    public void launchSoundPlaysAndIsReleased() {
        // Every source reports a 500 ms length with no preparation delay. The create listener
        // gathers the shadow of each player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        createProvider();
        Activity activity = createFirstActivity().get();
        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(R.raw.rpcity_launch_sound, player.getSourceResId());
        assertTrue(activity.getResources().openRawResourceFd(R.raw.rpcity_launch_sound).getLength() > 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms, which is past the 500 ms length, the player has reached END, the state
        // that follows release().
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** No media info is known here, so no player can be created: the overlay runs on silently. */
    @Test
    public void hideAfterAnimationFadesOverlayOut() {
        createProvider();
        Activity activity = createFirstActivity().get();
        FrameLayout overlay = overlay(activity);
        long start = SystemClock.uptimeMillis();
        drawAt(activity, start);
        drawAt(activity, start + 2600);
        // The overlay is still the same one at 2600 ms, so the end of the animation alone does not
        // remove it.
        assertSame(overlay, overlay(activity));
        LaunchSplash.hide();
        shadowOf(getMainLooper()).idle();
        assertNull(overlay(activity));
        // The overlay leaves with alpha 0, meaning it faded out, unlike after pause or destroy.
        assertEquals(0f, overlay.getAlpha(), 0f);
    }

    @Test
    public void hideBeforeAnimationWaitsForItsEnd() {
        createProvider();
        // A hide() made before any activity exists does not stop the overlay from appearing later.
        LaunchSplash.hide();
        shadowOf(getMainLooper()).idle();
        Activity activity = createFirstActivity().get();
        long start = SystemClock.uptimeMillis();
        drawAt(activity, start);
        LaunchSplash.hide();
        // With hide() already called, the overlay stays through 2590 ms and is gone by 2600 ms, so
        // removal waits for the animation's end.
        drawAt(activity, start + 2590);
        assertNotNull(overlay(activity));
        drawAt(activity, start + 2600);
        assertNull(overlay(activity));
    }

    @Test
    public void timeoutFadesOverlayWithoutHide() {
        createProvider();
        Activity activity = createFirstActivity().get();
        // No hide() and no drawing: the overlay is still present at 14 s and is gone by 15.5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNotNull(overlay(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(overlay(activity));
    }

    @Test
    public void pauseRemovesOverlayAtOnce() {
        createProvider();
        ActivityController<Activity> controller = createFirstActivity();
        FrameLayout overlay = overlay(controller.get());
        controller.pause();
        assertNull(overlay(controller.get()));
        // Alpha is still 1, so pause removed the overlay with no fade.
        assertEquals(1f, overlay.getAlpha(), 0f);
    }

    @Test
    public void destroyRemovesOverlayAtOnce() {
        createProvider();
        // Only create() runs, with no start or resume, so the overlay must already be attached
        // after onCreate.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout overlay = overlay(controller.get());
        assertNotNull(overlay);
        controller.destroy();
        assertNull(overlay(controller.get()));
        assertEquals(1f, overlay.getAlpha(), 0f);
    }
}
