/*
 * Turns a block model JSON file into a Java VoxelShape field declaration. Each entry of "elements"
 * becomes a Shapes.box call over its from and to corners divided by 16, and several boxes are
 * wrapped in one Shapes.or. The text overwrites out; an empty element list returns before out is
 * opened, so nothing is written.
 */
package net.dralavel.compiler.voxel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.dralavel.compiler.util.Util;

public class VoxelShapeCompiler implements net.dralavel.compiler.Compiler {

    @Override
    public void compile(File in, File out) throws IOException {
        JsonObject root;
        try(FileReader reader = new FileReader(in)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }

        JsonArray objects = root.getAsJsonArray("elements");

        if(objects.isEmpty()) return;

        StringBuilder builder = new StringBuilder("\tprivate static final VoxelShape SHAPE = ");
        if(objects.size() != 1) builder.append("Shapes.or(");

        for(JsonElement element : objects) {
            Util.maybeAddComma(builder);
            builder.append("\n\t\tShapes.box(");
            JsonObject obj = element.getAsJsonObject();
            JsonArray coordinates = obj.getAsJsonArray("from");
            // Appends "to" onto the parsed "from" array in place, ordering the six values fromX,
            // fromY, fromZ, toX, toY, toZ.
            coordinates.addAll(obj.getAsJsonArray("to"));
            // model coordinates are in sixteenths of a block
            float[] scaled = new float[6];
            // For example, from [0,0,0] to [16,8,16] writes "Shapes.box(0, 0, 0, 1, 0.5f, 1)".
            for(int i=0;i<6;i++) scaled[i]=coordinates.get(i).getAsFloat()/16f;
            Util.writeFloatArray(builder, scaled);
            builder.append(")");
        }
        if(objects.size() != 1) builder.append(")");
        builder.append(";");
        try(FileWriter writer = new FileWriter(out)) {
            writer.write(builder.toString());
        }
    }
}
