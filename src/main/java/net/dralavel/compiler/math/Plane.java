package net.dralavel.compiler.math;

public class Plane {
    public final Vector3f normal = new Vector3f();
    /** The distance from the origin (0, 0, 0) to the plane in opposite direction of the normal. */
    public float d = 0f;

    public Plane() {}

    /**
     * Sets the d component of the plane by specifying a normal and a point on the plane.
     * @param normal the plane normal, will be normalized
     * @param point a point on the plane
     */
    public Plane (Vector3f normal, Vector3f point) {
        // Normalized first so that d and distance() are in real length units.
        this.normal.set(normal).nor();
        // Chosen so that distance(point) is 0. Example: normal (0,1,0) through (0,5,0) gives d =
        // -5.
        d = -point.dot(this.normal);
    }

    /**
     * @return The distance of the given point to the plane. A positive distance means the point is in front of the plane,
     * a negative distance means the point is behind the plane. A value of 0 means the point is on the plane.
     */
    public float distance (Vector3f point) {
        return normal.dot(point) + d;
    }
}
