package net.dralavel.compiler.math;

import org.jetbrains.annotations.NotNull;

public class Ray {
    public final Vector3f start = new Vector3f();
    public final Vector3f end = new Vector3f();

    public Ray() {}

    public Ray(Vector3f start, Vector3f end) {
        set(start, end);
    }

    public Ray set(Vector3f start, Vector3f end) {
        this.start.set(start);
        this.end.set(end);
        return this;
    }

    /**
     * Returns a new vector each call; start and end are unchanged.
     */
    public Vector3f delta() {
        return end.cpy().sub(start);
    }

    /**
     * @param point Point, can't be null.
     * @return Returns a value indicating where the point lies on the line. This can be multiplied by the delta of the ray to
     * get the vector relative to start.
     */
    public float pointToPointParam(@NotNull Vector3f point, boolean clampToLine) {
        Vector3f pointToStart = point.cpy().sub(start);
        Vector3f startToEnd = delta();

        float startEnd2 = startToEnd.dot(startToEnd);
        float startEnd_startP = startToEnd.dot(pointToStart);

        // 0 at start, 1 at end. Example: start (0,0,0), end (2,0,0), point (1,5,0) gives 2 / 4 =
        // 0.5. If start equals end, this is 0 / 0 and yields NaN.
        float div = startEnd_startP / startEnd2;

        if(clampToLine) return Mth.clamp(div, 0f, 1f);
        return div;
    }

    /**
     * @param point Point, can't be null.
     * @return Returns a vector on this ray closest to given point.
     */
    public Vector3f closestPointToPoint(@NotNull Vector3f point, boolean clampToLine) {
        float div = pointToPointParam(point, clampToLine);
        // delta() is a fresh vector, so mul and add leave start and end untouched.
        return delta().mul(div).add(start);
    }
}
