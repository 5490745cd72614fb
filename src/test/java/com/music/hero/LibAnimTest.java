/*
 * Tests Fade, which shows or hides a view by animating its alpha, and LollipopPathAnimator, which
 * drives a PointF property along a Path. The fade test pauses the Choreographer and moves the
 * looper clock in 10 ms steps, so alpha can be sampled part way through an animation. The path
 * test sets the animator's fraction directly and compares each point with PathMeasure.
 */
package com.music.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Property;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibAnimTest {
    /** Moves the clock in frame-sized steps, so each step runs the frame that falls due. */
    private static void idle(int millis) {
        // 150 becomes 15 steps of 10 ms; a value that is not a multiple of 10 rounds up, so 155
        // runs 16 steps.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void fadeShowsAndHidesAView() {
        ShadowChoreographer.setPaused(true); // frames follow the clock that idle() moves
        View view = new View(RuntimeEnvironment.getApplication());
        view.setVisibility(View.INVISIBLE);
        Fade fade = new Fade();
        // A non-null animator means a fade runs; the view is already visible at alpha 0 before any
        // frame.
        assertNotNull(fade.play(view, true));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0f, view.getAlpha(), 0.01f);
        idle(150);
        // The wide tolerance accepts anything from 0.1 to 0.9, since the interpolation curve is
        // not pinned down.
        assertEquals(0.5f, view.getAlpha(), 0.4f);
        idle(500);
        assertEquals(1f, view.getAlpha(), 0.01f);

        // a fade out scales the view's own alpha and gives it back once the view is hidden
        view.setAlpha(0.5f);
        assertNotNull(fade.play(view, false));
        idle(150);
        // Mid-fade the alpha is about half of the view's 0.5, so 0.25 within 0.2.
        assertEquals(0.25f, view.getAlpha(), 0.2f);
        idle(500);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0.5f, view.getAlpha(), 0.01f);

        // a fade-in-only transition hides at once
        view.setVisibility(View.VISIBLE);
        // A null return means no animation ran and the view is hidden straight away.
        assertNull(new Fade(Visibility.MODE_IN).play(view, false));
        assertEquals(View.INVISIBLE, view.getVisibility());
        try {
            // Only known modes are accepted; the constructor must reject 4.
            new Fade(4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pathAnimatorMovesAPointAlongThePath() {
        PointF[] at = new PointF[1];
        // set copies each value, so at[0] keeps what was set even if the animator passes the same
        // PointF object again.
        Property<Object, PointF> point = new Property<Object, PointF>(PointF.class, "point") {
            @Override
            public PointF get(Object target) {
                return at[0];
            }

            @Override
            public void set(Object target, PointF value) {
                at[0] = new PointF(value.x, value.y);
            }
        };
        // An L-shaped path 200 long: fraction 0.5 lands on the corner (100, 0) and fraction 1 on
        // (100, 100).
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        path.lineTo(100, 100);
        ObjectAnimator animator = new LollipopPathAnimator().createAnimator(new Object(), point, path);
        // the point at each fraction is the one that far along the path's length
        PathMeasure measure = new PathMeasure(path, false);
        float[] expected = new float[2];
        for (float fraction : new float[] {0.5f, 1f}) {
            animator.setCurrentFraction(fraction);
            measure.getPosTan(measure.getLength() * fraction, expected, null);
            assertEquals(expected[0], at[0].x, 0.01f);
            assertEquals(expected[1], at[0].y, 0.01f);
        }
        // Going back to fraction 0 checks that the start point is reached in reverse as well.
        animator.setCurrentFraction(0f);
        assertEquals(0f, at[0].x, 0.01f);
        assertEquals(0f, at[0].y, 0.01f);
    }
}
