package com.music.hero;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

/**
 * Makes animators that move a PointF property of target along a path.
 */
interface PathAnimatorFactory {
    <T> ObjectAnimator createAnimator(T target, Property<T, PointF> property, Path path);
}
