/*
 * Mutable three-float vector: most operations overwrite this instance through set(x, y, z) and
 * return it for chaining, while cpy and the new-prefixed methods allocate fresh vectors and the
 * two-argument add and sub write into a caller-given result.
 */
package net.dralavel.compiler.math;

import org.jetbrains.annotations.NotNull;

public class Vector3f {
    public float x;
    public float y;
    public float z;

    public Vector3f() {}

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f set(@NotNull Vector3f vector) {
        return set(vector.x, vector.y, vector.z);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f cpy() {
        return new Vector3f(x, y, z);
    }

    /**
     * Changes this vector in place; call cpy() first to keep the original.
     */
    public Vector3f add(@NotNull Vector3f vector) {
        return set(x + vector.x, y + vector.y, z + vector.z);
    }

    public void add(@NotNull Vector3f vector, @NotNull Vector3f result) {
        result.set(x + vector.x, y + vector.y, z + vector.z);
    }

    public Vector3f newAdd(@NotNull Vector3f vector) {
        return new Vector3f(x + vector.x, y + vector.y, z + vector.z);
    }

    public Vector3f sub(@NotNull Vector3f vector) {
        return set(x - vector.x, y - vector.y, z - vector.z);
    }

    public void sub(@NotNull Vector3f vector, @NotNull Vector3f result) {
        result.set(x - vector.x, y - vector.y, z - vector.z);
    }

    public Vector3f newSub(@NotNull Vector3f vector) {
        return new Vector3f(x - vector.x, y - vector.y, z - vector.z);
    }

    public float len2() {
        return x * x + y * y + z * z;
    }

    public Vector3f mul(float scalar) {
        return set(x * scalar, y * scalar, z * scalar);
    }

    public float dot(@NotNull Vector3f vector) {
        return x * vector.x + y * vector.y + z * vector.z;
    }

    /**
     * Scales by 1/sqrt(len2) to unit length; a zero vector is returned unchanged, and len2 of
     * exactly 1 skips the division. Example: (3,0,4) has len2 25 and becomes (0.6,0,0.8).
     */
    public Vector3f nor() {
        float len2 = len2();
        if (len2 == 0f || len2 == 1f) return this;
        return mul(1F/ (float)Math.sqrt(len2));
    }

    public boolean isZero() {
        return x==0 && y==0 && z==0;
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;

        // Float.compare treats NaN as equal to NaN but 0.0 as unequal to -0.0, matching
        // Float.hashCode below.
        if (!(o instanceof Vector3f vector)) return false;
        return Float.compare(x, vector.x) == 0 && Float.compare(y, vector.y) == 0 && Float.compare(z, vector.z) == 0;
    }

    /**
     * The fields are mutable, so a vector changed after being stored in a hash set or map no
     * longer matches its stored hash.
     */
    @Override
    public int hashCode() {
        int result;
        result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        result = 31 * result + Float.hashCode(z);
        return result;
    }

    @Override
    public String toString() {
        return "x "+x+" y "+y+" z "+z;
    }
}
