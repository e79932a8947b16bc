/*
 * Reads the fields shared by every outliner entry from its JSON object: a name, an origin triple,
 * an optional rotation and an optional render id. The rotation is converted from degrees to
 * radians, with its X and Y negated first when Main.flipY is set. Subclasses add writeNode, which
 * appends their output to a builder given the parent Group.
 */
package net.dralavel.compiler.pivotfix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.dralavel.compiler.Main;
import net.dralavel.compiler.math.Vector3f;
import net.dralavel.compiler.util.Util;

import org.jetbrains.annotations.NotNull;

public abstract class OutlinerNode {

    CompilerConfiguration configuration;
    public final String name;
    public final Vector3f origin;
    public final Vector3f rotation;
    /**
     * True when the JSON has a "rotation" key; when false, rotation is still assigned, from the
     * no-argument Vector3f constructor.
     */
    public final boolean hasRot;
    /**
     * Integer.MIN_VALUE if not defined.
     */
    public final int renderId;

    public OutlinerNode(CompilerConfiguration cfg, @NotNull JsonObject node) {
        this.configuration = cfg;
        // Gson returns null from get for a missing key, so an entry without "name" or "origin"
        // fails here with an exception instead of getting a default.
        name = node.get("name").getAsString();
        hasRot = node.has("rotation");
        JsonArray jsonArr = node.getAsJsonArray("origin");
        origin = new Vector3f(
                jsonArr.get(0).getAsFloat(),
                jsonArr.get(1).getAsFloat(),
                jsonArr.get(2).getAsFloat()
        );
        if(hasRot) {
            jsonArr = node.getAsJsonArray("rotation");
            // degrees to radians
            rotation = (Main.flipY ? new Vector3f(
                    -jsonArr.get(0).getAsFloat(),
                    -jsonArr.get(1).getAsFloat(),
                    jsonArr.get(2).getAsFloat()
            ) : new Vector3f(
                    jsonArr.get(0).getAsFloat(),
                    jsonArr.get(1).getAsFloat(),
                    jsonArr.get(2).getAsFloat()
            )).mul((float) Util.DEG_TO_RAD);
        } else rotation = new Vector3f();

        if(node.has("renderId")) renderId = node.get("renderId").getAsInt();
        else renderId = Integer.MIN_VALUE;
    }

    public abstract void writeNode(@NotNull StringBuilder builder, @NotNull Group parent);

}
