/*
 * Reads one cube element from JSON, keeping its from-corner, per-axis size, optional inflate and
 * the UV arrays of faces with any nonzero entry, then writes it as Java source text: an addBox
 * call offset from the group origin, a CubeUV chain of face calls and an optional renderId.
 * Main.flipY switches both position and UV output to a mirrored layout.
 */
package net.dralavel.compiler.pivotfix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import net.dralavel.compiler.Direction;
import net.dralavel.compiler.Main;
import net.dralavel.compiler.math.Vector3f;
import net.dralavel.compiler.util.Util;

import org.jetbrains.annotations.NotNull;

public class Cube extends OutlinerNode {
    private final Vector3f from;
    private final Vector3f size;
    private final float inflate;
    private final HashMap<Direction, JsonArray> uvMap = new HashMap<>();

    public Cube(CompilerConfiguration cfg, @NotNull JsonObject cube) {
        super(cfg, cube);
        JsonArray jsonArr = cube.getAsJsonArray("from");
        from = new Vector3f(jsonArr.get(0).getAsFloat(), jsonArr.get(1).getAsFloat(), jsonArr.get(2).getAsFloat());
        jsonArr = cube.getAsJsonArray("to");
        // Size is the absolute per-axis distance between from and to; from (0,2,0) and to (4,0,1)
        // give (4,2,1).
        size = new Vector3f(Math.abs(from.x - jsonArr.get(0).getAsFloat()), Math.abs(from.y - jsonArr.get(1).getAsFloat()), Math.abs(from.z - jsonArr.get(2).getAsFloat()));
        if(cube.has("inflate")) inflate = cube.get("inflate").getAsFloat();
        else inflate = 0f;

        JsonObject faces = cube.getAsJsonObject("faces");
        for(Direction direction : Direction.values()) {
            boolean transparent = true;//default blockbench uv is zeroes

            String dir = direction.toString().toLowerCase();
            if(faces.has(dir)) {
                JsonObject face = faces.getAsJsonObject(dir);
                JsonArray uv = face.getAsJsonArray("uv");

                // getAsInt truncates, so a UV entry such as 0.5 still counts as zero and leaves
                // the face transparent.
                for(JsonElement element : uv) {
                    if(element.getAsInt() != 0) {
                        transparent = false;
                        break;
                    }
                }

                if(!transparent) uvMap.put(direction, uv);//no point saving transparent faces
            }
        }
    }

    /**
     * Writes one tab-indented line; renderId is appended only when it differs from
     * Integer.MIN_VALUE.
     */
    @Override
    public void writeNode(@NotNull StringBuilder builder, @NotNull Group group) {
        builder.append("\n\t\t\t");
        writePos(builder, group);//addBox
        writeUV(builder);//CubeUV
        if(renderId!=Integer.MIN_VALUE) builder.append(", ").append(renderId);
        builder.append(")");
    }

    /**
     * Leaves the addBox call open after the size and optional inflate so writeUV can append the
     * next argument.
     */
    protected void writePos(@NotNull StringBuilder builder, @NotNull Group group) {
        builder.append(".addBox(");

        // Example with origin (8,24,8), from (2,0,2), size (4,6,4): x = 8-(2+4) = 2, y = (-0-6)+24
        // = 18, z = 2-8 = -6.
        if(Main.flipY) {
            //mirror x and y axes relative to the group origin
            builder.append(Util.format(group.origin.x - (from.x + size.x))).append("f, ")
                    .append(Util.format((-from.y - size.y) + group.origin.y)).append("f, ")
                    .append(Util.format(from.z - group.origin.z)).append("f, ");
        }else {
            builder.append(Util.format(from.x - group.origin.x)).append("f, ")
                    .append(Util.format(from.y - group.origin.y)).append("f, ")
                    .append(Util.format(from.z - group.origin.z)).append("f, ");
        }

        Util.writeFloatArray(builder, size.toArray());

        if(inflate!=0f) builder.append(", new Vector3f(").append(Util.format(inflate)).append("f), ");
        else builder.append(", ");
    }

    /**
     * With flipY, east/west and up/down are written under their opposite names and up/down get
     * their two UV corner pairs swapped, as ints; otherwise names stay and every face except up
     * and down gets its pairs swapped, as floats, so [0,0,4,4] becomes [4,4,0,0].
     */
    protected void writeUV(@NotNull StringBuilder builder) {//block bench and minecraft have y axis flipped
        builder.append("new CubeUV()");
        uvMap.forEach((direction, array)-> {
            if(Main.flipY) {
                if(direction != Direction.NORTH && direction != Direction.SOUTH) direction = direction.opposite();
                builder.append(".").append(direction.toString().toLowerCase()).append("(");
                //up and down faces get their uv corner pairs swapped
                if(direction == Direction.UP || direction == Direction.DOWN) Util.writeIntArray(builder, new int[]{array.get(2).getAsInt(), array.get(3).getAsInt(), array.get(0).getAsInt(), array.get(1).getAsInt()});
                else Util.writeIntArray(builder, array);
                builder.append(")");
                // Returning only ends this face's lambda call, skipping the unflipped branch.
                return;
            }

            builder.append(".").append(direction.toString().toLowerCase()).append("(");
            if(direction == Direction.UP || direction == Direction.DOWN) Util.writeFloatArray(builder, array);
            else Util.writeFloatArray(builder, new float[]{array.get(2).getAsFloat(), array.get(3).getAsFloat(), array.get(0).getAsFloat(), array.get(1).getAsFloat()});
            builder.append(")");
        });
    }

    /**
     * Offsets match the unflipped writePos and go through the same Util.format before parsing, so
     * they equal the written numbers; size follows unformatted.
     */
    protected float[] posSize(@NotNull Group group) {
        return new float[]{
                Float.parseFloat(Util.format(from.x - group.origin.x)),
                Float.parseFloat(Util.format(from.y - group.origin.y)),
                Float.parseFloat(Util.format(from.z - group.origin.z)),
                size.x, size.y, size.z
        };
    }
}
