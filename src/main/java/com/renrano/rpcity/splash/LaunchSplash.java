package com.renrano.rpcity.splash;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Native launch overlay: a solid background with the animated logo (see
 * {@link LaunchLogoView}) and a launch sound.
 *
 * <ol>
 *   <li>{@link LaunchSplashProvider} registers this as the activity
 *       lifecycle listener when the process starts, before any activity.</li>
 *   <li>{@link #onActivityCreated} adds the overlay on top of the first
 *       activity's decor view; later activities get none.</li>
 *   <li>Once {@link #hide()} was called and the logo animation has finished,
 *       the overlay fades out; after {@link #MAX_HOLD_MS} it fades out
 *       regardless.</li>
 * </ol>
 */
public final class LaunchSplash implements Application.ActivityLifecycleCallbacks {
    private static final int BACKGROUND = Color.rgb(0x23, 0x1F, 0x20);
    /** Duration of the fade-out. */
    private static final long FADE_MS = 400;
    private static final long MAX_HOLD_MS = 15000;

    /** The most recently created instance, used by {@link #hide()}. */
    private static LaunchSplash current;

    private Activity activity;
    private FrameLayout overlay;
    private LaunchLogoView logo;
    private MediaPlayer player;
    private boolean ready;
    private boolean animated;
    private boolean shown;
    private boolean fading;
    /**
     * The timeout and the ready path both call fadeOut; the fading flag makes the second call
     * return.
     */
    private final Runnable timeout = this::fadeOut;

    LaunchSplash() {
        current = this;
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        // shown stays true after finish, so no later activity gets an overlay.
        if (shown) {
            return;
        }
        shown = true;
        activity = created;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(BACKGROUND);
        // Consume touches so nothing reaches the views below.
        overlay.setClickable(true);
        logo = new LaunchLogoView(activity);
        overlay.addView(logo, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Start once the overlay has been attached and laid out.
        overlay.post(this::play);
    }

    /** Marks the app as ready; the overlay fades once the logo animation has finished too. */
    public static void hide() {
        // Posted to the main thread so the flags are touched only there. A call before the overlay
        // exists still sets ready.
        new Handler(Looper.getMainLooper()).post(() -> {
            LaunchSplash instance = current;
            if (instance != null) {
                instance.onReady();
            }
        });
    }

    private void onReady() {
        ready = true;
        if (animated) {
            fadeOut();
        }
    }

    private void play() {
        if (overlay == null) {
            return;
        }
        playSound();
        logo.start(this::onAnimated);
        overlay.postDelayed(timeout, MAX_HOLD_MS);
    }

    /** The logo animation has finished; fades out if the app is already ready. */
    private void onAnimated() {
        animated = true;
        if (ready) {
            fadeOut();
        }
    }

    private void fadeOut() {
        // Both the timeout and the ready-and-animated path reach here; only the first call starts
        // the fade.
        if (overlay == null || fading) {
            return;
        }
        fading = true;
        overlay.animate()
                .alpha(0f)
                .setDuration(FADE_MS)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(this::finish);
    }

    private void playSound() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        player = MediaPlayer.create(
                activity, R.raw.rpcity_launch_sound, attributes, AudioManager.AUDIO_SESSION_ID_GENERATE);
        // MediaPlayer.create returns null on failure; the animation goes on silently.
        if (player == null) {
            return;
        }
        // Clearing player on completion keeps finish from releasing it a second time.
        player.setOnCompletionListener((finished) -> {
            finished.release();
            player = null;
        });
        player.start();
    }

    private void finish() {
        if (overlay == null) {
            return;
        }
        // Cancelling the fade stops its end action from running finish again after an early
        // removal.
        overlay.animate().cancel();
        overlay.removeCallbacks(timeout);
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        if (player != null) {
            player.release();
        }
        player = null;
        overlay = null;
        logo = null;
        activity = null;
    }

    /** Removes the overlay at once if its activity goes away first. */
    @Override
    public void onActivityPaused(Activity paused) {
        // Pausing removes the overlay at once, without a fade.
        if (paused == activity) {
            finish();
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            finish();
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
