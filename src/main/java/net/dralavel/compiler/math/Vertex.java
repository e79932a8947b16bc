/*
 * Holds a position index with texture coordinates u and v; one constructor reads the position from
 * a flat xyz array, the other takes a given vector with zero UVs.
 */
package net.dralavel.compiler.math;

import org.jetbrains.annotations.NotNull;

public class Vertex {
    public final int posPointer;
    public final Vector3f pos;
    public final float u;
    public final float v;

    public Vertex(int posPointer, float @NotNull [] vertices, float u, float v) {
        this.posPointer = posPointer;
        // Each position takes three floats, so index 2 reads elements 6, 7 and 8.
        int pos = posPointer * 3;
        this.pos = new Vector3f(vertices[pos++], vertices[pos++], vertices[pos]);
        this.u = u;
        this.v = v;
    }

    public Vertex(int posPointer, Vector3f pos) {
        this.posPointer = posPointer;
        this.pos = pos;
        this.u = 0f;
        this.v = 0f;
    }

    @Override
    public String toString() {
        return "Vertex pointer "+posPointer+" posSize "+pos;
    }
}
