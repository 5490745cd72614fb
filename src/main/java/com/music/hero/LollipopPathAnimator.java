/*
 * Builds an ObjectAnimator that runs a float from 0 to 1 on a PathProperty made from the given
 * PointF property and path.
 */
package com.music.hero;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

final class LollipopPathAnimator implements PathAnimatorFactory {

    @Override
    public <T> ObjectAnimator createAnimator(T target, Property<T, PointF> property, Path path) {
        return ObjectAnimator.ofFloat(target, new PathProperty<T>(property, path), 0.0f, 1.0f);
    }
}
