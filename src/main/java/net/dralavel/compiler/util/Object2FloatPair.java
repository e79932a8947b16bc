package net.dralavel.compiler.util;

/**
 * An immutable pair
 * @param <K> type of the key.
 */
public record Object2FloatPair<K>(K key, float value) {

    /**
     * Lets the key type be inferred at the call site.
     */
    public static <K> Object2FloatPair<K> of(K key, float value) {
        return new Object2FloatPair<>(key, value);
    }
}
