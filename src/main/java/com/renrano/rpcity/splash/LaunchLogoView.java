package com.renrano.rpcity.splash;

import static com.renrano.rpcity.splash.LaunchLogoAtlas.PIECES;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Animates the logo atlas piece by piece: the ground grows in, buildings
 * rise and pop, the wheel spins and the car drives in, then the letters pop
 * in. Clouds and birds fade in behind the logo, a spark burst and a small
 * bounce punctuate it at {@link #PUNCH_S}, and a shine then sweeps across
 * the letters.
 */
final class LaunchLogoView extends View {
    private static final int SPARKS = 14;

    /** Fraction of view width/height the logo is fitted into. */
    private static final float LOGO_WIDTH_FRACTION = 0.31f;
    private static final float LOGO_HEIGHT_FRACTION = 0.275f;

    private static final float GROUND_S = 0.05f;
    private static final float GROUND_GROW_S = 0.4f;
    private static final float RISE_S = 0.2f;
    private static final float RISE_STAGGER_S = 0.05f;
    private static final float POP_S = 0.75f;
    private static final float POP_STAGGER_S = 0.08f;
    private static final float WHEEL_S = 0.7f;
    private static final float CAR_S = 0.85f;
    /** Time the car takes to drive in. */
    private static final float CAR_DRIVE_S = 0.8f;
    /** Approach distance in car widths. */
    private static final float CAR_DRIVE_WIDTHS = 1.2f;
    private static final float LETTER_S = 1.05f;
    private static final float LETTER_STAGGER_S = 0.1f;
    /**
     * 1.75 s falls after the last letter begins at 1.05 + 5 * 0.1 = 1.55 s.
     */
    private static final float PUNCH_S = 1.75f;
    private static final float BURST_FLATTEN = 0.5f;
    private static final float SPARK_S = 0.6f;
    /** Time after which the finished callback runs. */
    private static final float DONE_S = 2.6f;
    private static final float BIRDS_S = 1.3f;
    private static final float BIRD_SPAN = 0.026f;
    private static final float BIRD_FLAP = 14f;
    /**
     * The flock crosses for 5 s of every 7 s and is absent for the rest.
     */
    private static final float BIRDS_PERIOD_S = 7f;
    private static final float BIRDS_CROSS_S = 5f;
    private static final float BIRDS_FROM_Y = 0.1f;
    private static final float BIRDS_TO_Y = -0.02f;
    private static final float SKY_FADE_IN_S = 0.8f;
    private static final float SKY_FADE_IN_LEN_S = 0.8f;
    private static final float CLOUD_SPEED = 0.025f;
    /** Sky drift wraps over this span. */
    private static final float SKY_LEFT = -0.25f;
    private static final float SKY_RIGHT = 1.25f;
    /** Distance from the centre beyond which sky elements fade out. */
    private static final float SKY_EDGE = 0.45f;
    private static final float SHINE_S = 1.95f;
    private static final float SHINE_STAGGER_S = 0.07f;
    private static final float SHINE_WIDTH_S = 0.09f;
    /** Initial flash of the glow pieces. */
    private static final float GLOW_FLASH = 0.9f;

    /** Width of the fade band beyond {@link #SKY_EDGE}. */
    private static final float SKY_EDGE_FADE = 0.25f;
    private static final float CAR_BRAKE_DEG = 7f;
    /** Letter pop-in spring. */
    private static final float LETTER_FREQ = 15f;
    private static final float LETTER_DAMP = 7f;
    private static final float LETTER_TILT_DEG = 14f;
    /** Spring that zooms the whole logo in from {@link #ROOT_FROM} of its size. */
    private static final float ROOT_FREQ = 10f;
    private static final float ROOT_DAMP = 5f;
    private static final float ROOT_FROM = 0.35f;
    private static final float CLOUD_ALPHA = 0.13f;
    /** Steady wheel spin on top of the initial kick. */
    private static final float WHEEL_DEG_PER_S = 30f;
    private static final float WHEEL_KICK_DEG = 240f;
    private static final float WHEEL_FREQ = 12f;
    private static final float WHEEL_DAMP = 6f;
    private static final float RISE_FREQ = 14f;
    private static final float RISE_DAMP = 7f;
    private static final float POP_FREQ = 18f;
    private static final float POP_DAMP = 7f;

    /** Per cloud: x, y, size (as fractions of the logo). */
    private static final float[] CLOUDS = {0.12f, 0.16f, 0.22f, 0.78f, 0.05f, 0.16f};
    /** Per bird: x and y offset from the lead bird. */
    private static final float[] FLOCK = {0f, 0f, -0.035f, 0.025f, -0.06f, -0.012f};

    private final Bitmap atlas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint spark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path diamond = new Path();
    private final Path cloud = new Path();
    private final Path bird = new Path();
    private final Paint sky = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wings = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect[] src;
    private final RectF[] dst;
    private long startTime = -1;
    private Runnable onFinished;

    LaunchLogoView(Context context) {
        super(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the bitmap's own pixel size. Density scaling would move it away from the atlas
        // coordinates in PIECES.
        options.inScaled = false;
        atlas = BitmapFactory.decodeResource(context.getResources(), R.drawable.rpcity_logo_atlas, options);
        src = new Rect[PIECES.length / LaunchLogoAtlas.STRIDE];
        dst = new RectF[src.length];
        for (int index = 0; index < src.length; index++) {
            int base = index * LaunchLogoAtlas.STRIDE;
            // Rect takes right and bottom edges, so width and height are added to the atlas
            // origin.
            src[index] = new Rect(PIECES[base], PIECES[base + 1], PIECES[base] + PIECES[base + 2], PIECES[base + 1] + PIECES[base + 3]);
            // The destination has the same size as the source, so a piece is drawn unscaled before
            // any animation transform.
            dst[index] = new RectF(PIECES[base + 4], PIECES[base + 5], PIECES[base + 4] + PIECES[base + 2], PIECES[base + 5] + PIECES[base + 3]);
        }
        spark.setColor(Color.WHITE);
        diamond.moveTo(0, -1);
        diamond.lineTo(1, 0);
        diamond.lineTo(0, 1);
        diamond.lineTo(-1, 0);
        diamond.close();
        // The cloud and diamond paths are in unit coordinates; the draw methods scale them.
        cloud.addCircle(-0.55f, 0.05f, 0.35f, Path.Direction.CW);
        cloud.addCircle(0f, -0.15f, 0.5f, Path.Direction.CW);
        cloud.addCircle(0.55f, 0.0f, 0.4f, Path.Direction.CW);
        cloud.addCircle(0.95f, 0.1f, 0.25f, Path.Direction.CW);
        cloud.addRoundRect(new RectF(-0.9f, 0f, 1.2f, 0.35f), 0.17f, 0.17f, Path.Direction.CW);
        sky.setColor(Color.WHITE);
        wings.setColor(Color.WHITE);
        wings.setStyle(Paint.Style.STROKE);
        wings.setStrokeCap(Paint.Cap.ROUND);
        wings.setStrokeJoin(Paint.Join.ROUND);
    }

    void start(Runnable onAnimated) {
        onFinished = onAnimated;
        startTime = -1;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If the atlas fails to decode, no frame is drawn or scheduled, so onFinished never runs
        // here. LaunchSplash's timeout is then what removes the overlay.
        if (atlas == null) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The clock starts at the first drawn frame, not at start(). Resetting startTime to -1
        // replays the animation.
        if (startTime < 0) {
            startTime = now;
        }
        float t = (now - startTime) / 1000f;
        // The logo fits the tighter axis. For example, on a 1080x1920 view: 1080*0.31/816 = 0.41
        // and 1920*0.275/390 = 1.35, so the scale is 0.41.
        float scale = Math.min(
                (getWidth() * LOGO_WIDTH_FRACTION) / LaunchLogoAtlas.LOGO_WIDTH,
                (getHeight() * LOGO_HEIGHT_FRACTION) / LaunchLogoAtlas.LOGO_HEIGHT);
        // The whole logo springs in from 35% of its size.
        float settle = ROOT_FROM + 0.65f * spring(t, ROOT_FREQ, ROOT_DAMP);
        float since = t - PUNCH_S;
        // A decaying wobble of at most about 5% that settles back to 1.
        float punch = since > 0f
                ? (float) (Math.exp(-6.0 * since) * Math.sin(since * 16.0)) * 0.05f + 1f
                : 1f;

        canvas.save();
        canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f);
        canvas.scale(scale, scale);
        // The burst is drawn before the zoom so it doesn't scale with the logo.
        drawBurst(canvas, since, LaunchLogoAtlas.LOGO_WIDTH);
        // Only the canvas from here on is scaled by settle and punch.
        canvas.scale(settle * punch, settle * punch);
        canvas.translate(-LaunchLogoAtlas.LOGO_WIDTH * 0.5f, -LaunchLogoAtlas.LOGO_HEIGHT * 0.5f);
        drawClouds(canvas, t, LaunchLogoAtlas.LOGO_WIDTH, LaunchLogoAtlas.LOGO_HEIGHT);
        for (int index = 0; index < src.length; index++) {
            int base = index * LaunchLogoAtlas.STRIDE;
            int group = PIECES[base + 6];
            int arg = PIECES[base + 7];
            float pivotX = PIECES[base + 8];
            float pivotY = PIECES[base + 9];
            // Each piece's transform is undone after drawing, so transforms never accumulate
            // across pieces.
            canvas.save();
            float alpha = place(canvas, group, arg, pivotX, pivotY, t, dst[index]);
            if (alpha > 0f) {
                // place() can return ramps and sums above 1, so alpha is capped at 255.
                paint.setAlpha((int) (255f * Math.min(1f, alpha)));
                canvas.drawBitmap(atlas, src[index], dst[index], paint);
            }
            canvas.restore();
        }
        drawBirds(canvas, t, LaunchLogoAtlas.LOGO_WIDTH, LaunchLogoAtlas.LOGO_HEIGHT);
        canvas.restore();
        // Frames keep being scheduled after the animation ends, for as long as the view is drawn.
        postInvalidateOnAnimation();

        // The callback is cleared before it runs, so it fires at most once per start().
        if (t >= DONE_S && onFinished != null) {
            Runnable callback = onFinished;
            onFinished = null;
            callback.run();
        }
    }

    /** Applies the piece's entrance transform; returns its alpha (>0 = draw). */
    private static float place(Canvas canvas, int group, int arg, float pivotX, float pivotY, float t, RectF dstRect) {
        switch (group) {
            case LaunchLogoAtlas.GROUND: {
                float local = t - GROUND_S;
                if (local <= 0f) {
                    return 0f;
                }
                float grow = easeOutCubic(Math.min(1f, local / GROUND_GROW_S));
                canvas.scale(grow, 1f, pivotX, pivotY);
                // Fades in over the first 0.1 s.
                return local * 10f;
            }
            case LaunchLogoAtlas.RISE: {
                // Squash and stretch while the spring settles.
                float local = t - RISE_S - arg * RISE_STAGGER_S;
                if (local <= 0f) {
                    return 0f;
                }
                float settle = Math.max(0f, spring(local, RISE_FREQ, RISE_DAMP));
                // Below 1, the piece widens by up to 25% (1.25 at settle 0). Above 1, it narrows
                // by half the overshoot.
                float overshootScale = settle < 1f
                        ? 1f + (1f - settle) * 0.25f
                        : 1f - (settle - 1f) * 0.5f;
                // Height follows the spring about the pivot, so buildings grow up from their base.
                canvas.scale(overshootScale, settle, pivotX, pivotY);
                // Fades in over 0.05 s.
                return local * 20f;
            }
            case LaunchLogoAtlas.POP: {
                float local = t - POP_S - arg * POP_STAGGER_S;
                if (local <= 0f) {
                    return 0f;
                }
                float overshoot = Math.max(0f, spring(local, POP_FREQ, POP_DAMP));
                canvas.scale(overshoot, overshoot, pivotX, pivotY);
                return 1f;
            }
            case LaunchLogoAtlas.WHEEL: {
                float local = t - WHEEL_S;
                if (local <= 0f) {
                    return 0f;
                }
                float overshoot = Math.max(0f, spring(local, WHEEL_FREQ, WHEEL_DAMP));
                float spin = WHEEL_DEG_PER_S * local
                        + (1f - (float) Math.exp(-3f * local)) * WHEEL_KICK_DEG;
                canvas.rotate(spin, pivotX, pivotY);
                canvas.scale(overshoot, overshoot, pivotX, pivotY);
                return 1f;
            }
            case LaunchLogoAtlas.CAR: {
                float local = t - CAR_S;
                if (local <= 0f) {
                    return 0f;
                }
                // Drives in from the right with a bounce that dies out, then
                // tips briefly as it brakes.
                float drive = Math.min(1f, local / CAR_DRIVE_S);
                float approach = easeOutCubic(drive);
                // A 1.5 px jiggle that shrinks to zero as the drive ends.
                float bounce = (1f - drive) * (float) Math.sin(45f * local) * 1.5f;
                // Braking begins 0.44 s after the car appears.
                float brake = local - 0.44f;
                float tilt = brake > 0f
                        ? CAR_BRAKE_DEG * (float) (Math.exp(-6.0 * brake) * Math.sin(brake * 12.0))
                        : 0f;
                // Starts 1.2 car widths to the right. For example, a 50 px car starts 60 px off.
                canvas.translate(dstRect.width() * CAR_DRIVE_WIDTHS * (1f - approach), bounce);
                // Tips about its right edge at pivot height.
                canvas.rotate(-tilt, dstRect.right, pivotY);
                return local * 8f;
            }
            case LaunchLogoAtlas.LETTER: {
                float local = t - LETTER_S - arg * LETTER_STAGGER_S;
                if (local <= 0f) {
                    return 0f;
                }
                placeLetter(canvas, arg, pivotX, pivotY, local);
                return local * 12f;
            }
            case LaunchLogoAtlas.GLOW: {
                // Uses the letter timing, so each glow pops in with the letter in its slot.
                float local = t - LETTER_S - arg * LETTER_STAGGER_S;
                if (local <= 0f) {
                    return 0f;
                }
                placeLetter(canvas, arg, pivotX, pivotY, local);
                // A fading flash after the pop, plus a shine passing each
                // letter in turn.
                float shineLocal = (t - SHINE_S - arg * SHINE_STAGGER_S) / SHINE_WIDTH_S;
                float sheen = (float) Math.exp(-shineLocal * shineLocal);
                // This can exceed 1 during the flash; onDraw caps it.
                return GLOW_FLASH * (float) Math.exp(local * -4.0) + 0.8f * sheen;
            }
            default:
                return 1f;
        }
    }

    /** Spring pop-in with a tilt that alternates direction per letter. */
    private static void placeLetter(
            Canvas canvas, int arg, float pivotX, float pivotY, float local) {
        float pop = spring(local, LETTER_FREQ, LETTER_DAMP);
        // Tilt starts at 14 degrees, negative for odd slots, and fades as pop nears 1.
        canvas.rotate(LETTER_TILT_DEG * (1f - pop) * ((arg % 2 != 0) ? -1f : 1f), pivotX, pivotY);
        // Negative scale would mirror the piece, so it is clamped at zero.
        canvas.scale(Math.max(0f, pop), Math.max(0f, pop), pivotX, pivotY);
    }

    /**
     * Clouds drifting slowly behind the logo; each wraps over
     * {@link #SKY_LEFT}..{@link #SKY_RIGHT} and fades near the edges.
     */
    private void drawClouds(Canvas canvas, float t, float width, float height) {
        float appear = skyAppear(t);
        if (appear <= 0f) {
            return;
        }
        for (int index = 0; index < CLOUDS.length; index += 3) {
            float drift = CLOUDS[index] + CLOUD_SPEED * t - SKY_LEFT;
            // Wraps drift modulo the span. Floor also keeps negative values inside
            // SKY_LEFT..SKY_RIGHT.
            float x = SKY_LEFT + (drift - (SKY_RIGHT - SKY_LEFT) * (float) Math.floor(drift / (SKY_RIGHT - SKY_LEFT)));
            float alpha = CLOUD_ALPHA * appear * edgeFade(x);
            if (alpha <= 0f) {
                continue;
            }
            // Path units to pixels. For example, size 0.16 gives 816 * 0.5 * 0.16 = 65 px per
            // unit.
            float cloudScale = width * 0.5f * CLOUDS[index + 2];
            sky.setAlpha((int) (255f * alpha));
            canvas.save();
            canvas.translate(x * width, CLOUDS[index + 1] * height);
            canvas.scale(cloudScale, cloudScale);
            canvas.drawPath(cloud, sky);
            canvas.restore();
        }
    }

    /** A small flock crossing the sky, flapping as it goes. */
    private void drawBirds(Canvas canvas, float t, float width, float height) {
        float local = t - BIRDS_S;
        if (local <= 0f) {
            return;
        }
        float cycle = local % BIRDS_PERIOD_S;
        if (cycle >= BIRDS_CROSS_S) {
            return; // gap before the flock crosses again
        }
        float across = cycle / BIRDS_CROSS_S;
        float leadX = SKY_LEFT + (SKY_RIGHT - SKY_LEFT) * across;
        float leadY = BIRDS_FROM_Y + (BIRDS_TO_Y - BIRDS_FROM_Y) * across;
        float scale = width * BIRD_SPAN;
        // Stroke width in bird units (a bird spans -1..1).
        wings.setStrokeWidth(0.26f);
        for (int index = 0; index < FLOCK.length; index += 2) {
            float originX = leadX + FLOCK[index];
            float alpha = skyAppear(t) * edgeFade(originX);
            if (alpha <= 0f) {
                continue;
            }
            // A per-bird phase offset, so the wings don't flap in unison.
            float phase = cycle * BIRD_FLAP + (index / 2) * 1.3f;
            float flap = (float) Math.sin(phase);
            // Small vertical bob while flying.
            float glide = (float) Math.sin(cycle * 3f + (index / 2)) * 0.006f;
            float tipY = -0.35f * flap;
            float dipY = flap * -0.55f - 0.15f;
            bird.rewind();
            bird.moveTo(-1f, tipY);
            bird.quadTo(-0.5f, dipY, 0f, 0.1f);
            bird.quadTo(0.5f, dipY, 1f, tipY);
            wings.setAlpha((int) (230f * alpha));
            canvas.save();
            canvas.translate(originX * width,
                    leadY * height + (FLOCK[index + 1] + glide) * width);
            canvas.scale(scale, scale);
            canvas.drawPath(bird, wings);
            canvas.restore();
        }
    }

    /** Fade-in factor for clouds and birds. */
    private static float skyAppear(float t) {
        return Math.max(0f, Math.min(1f, (t - SKY_FADE_IN_S) / SKY_FADE_IN_LEN_S));
    }

    /** Fades sky elements out beyond {@link #SKY_EDGE} from the centre. */
    private static float edgeFade(float x) {
        // Full at up to 0.45 from the centre, falling to zero at 0.7.
        return Math.max(0f, Math.min(1f, 1f - (Math.abs(x - 0.5f) - SKY_EDGE) / SKY_EDGE_FADE));
    }

    private void drawBurst(Canvas canvas, float local, float width) {
        if (local <= 0f) {
            return;
        }
        float progress = Math.min(1f, local / SPARK_S);
        if (progress >= 1f) {
            return;
        }
        float spread = easeOutCubic(progress);
        spark.setAlpha((int) (255f * (1f - progress)));
        for (int index = 0; index < SPARKS; index++) {
            // The per-index angle jitter makes the ring irregular.
            double angle = 2.0 * Math.PI * index / SPARKS + (index % 3) * 0.3;
            // Sparks start half a logo width out and spread to between 0.65 and 0.8 widths.
            float distance = width * (0.5f + spread * (0.15f + (index % 4) * 0.05f));
            float size = width * 0.016f * (1f - progress * progress) * ((index % 2 == 0) ? 1.3f : 0.8f);
            canvas.save();
            canvas.translate(
                    (float) Math.cos(angle) * distance,
                    (float) Math.sin(angle) * distance * BURST_FLATTEN);
            canvas.scale(size, size);
            canvas.drawPath(diamond, spark);
            canvas.restore();
        }
    }

    /** Damped spring moving from 0 toward 1. */
    private static float spring(float t, float freq, float damp) {
        // Starts at 0 and overshoots to at most 2, because exp(-damp*t) is at most 1 for t >= 0.
        return 1f - (float) (Math.exp(-damp * t) * Math.cos(freq * t));
    }

    /**
     * Maps 0 to 0 and 1 to 1. Callers clamp the input to that range first.
     */
    private static float easeOutCubic(float x) {
        float inv = 1f - x;
        return 1f - inv * inv * inv;
    }
}
