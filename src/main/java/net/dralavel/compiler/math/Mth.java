package net.dralavel.compiler.math;

public class Mth {

    /**
     * Returns min when value is below min, max when it is above max, and value otherwise.
     */
    public static float clamp(float value, float min, float max) {
        if(value < min) return min;
        return Math.min(value, max);
    }
}
