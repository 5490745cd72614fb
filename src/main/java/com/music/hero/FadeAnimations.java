/*
 * One static slot shared by every caller, holding at most one animator set.
 */
package com.music.hero;

import android.animation.AnimatorSet;

/**
 * Holds the running fade of the spectrum arrows, so a new touch can cancel it.
 */
public final class FadeAnimations {
    public static AnimatorSet animatorSet;
}
