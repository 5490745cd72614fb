/*
 * Lets a float animator drive a point property. The path is measured once when the property is
 * built, and each set turns the fraction into a point along it.
 */
package com.music.hero;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

/**
 * A fraction from 0 to 1 along a path, set on the target as the point at that fraction of the
 * path's length through the wrapped PointF property.
 */
class PathProperty<T> extends Property<T, Float> {
    private final Property<T, PointF> property;
    private final PathMeasure pathMeasure;
    private final float pathLength;
    private final float[] position = new float[2];
    private final PointF point = new PointF();
    private float fraction;

    PathProperty(Property<T, PointF> property, Path path) {
        super(Float.class, property.getName());
        this.property = property;
        this.pathMeasure = new PathMeasure(path, false);
        this.pathLength = pathMeasure.getLength();
    }

    @Override
    public Float get(T target) {
        return fraction;
    }

    @Override
    public void set(T target, Float fraction) {
        this.fraction = fraction;
        // With a path 200 long, fraction 0.25 asks for the point 50 along it; the tangent is not
        // needed, so null is passed.
        pathMeasure.getPosTan(pathLength * fraction, position, null);
        point.x = position[0];
        point.y = position[1];
        // The same PointF is reused on every call, so the target must copy its values rather than
        // keep the object.
        property.set(target, point);
    }
}
