/*
 * Builds the tree of model groups from the outliner JSON and writes it as Java source calls. The
 * first constructor reads a group's origin, its offset from the parent, its rotation in radians,
 * an optional renderId and its children. Child uuids are resolved through the configuration's node
 * map, which must already be filled, and visible nested objects become child groups. Nodes that
 * carry their own rotation or pivot are then moved into new child groups made by the second
 * constructor. writeGroup emits this group and then recurses into its nested groups, which name
 * this group as their parent.
 */
package net.dralavel.compiler.pivotfix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.dralavel.compiler.Main;
import net.dralavel.compiler.math.Vector3f;
import net.dralavel.compiler.util.Object2FloatPair;
import net.dralavel.compiler.util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Group {

    public final CompilerConfiguration configuration;

    public final String name;
    public final String parent;
    public final Vector3f origin;
    public final Vector3f offset;
    public final Vector3f rotation;
    public final int renderId;

    final List<OutlinerNode> nestedNodes = new ArrayList<>();
    final List<Group> nestedGroups = new ArrayList<>();

    public Group(CompilerConfiguration cfg, @NotNull JsonObject group, @Nullable Group parent){
        this.configuration = cfg;

        // Util.uniqueName is used so that two groups with the same JSON name still get distinct
        // variable names in the output.
        name = Util.uniqueName(group.get("name").getAsString());

        JsonArray jsonArr = group.getAsJsonArray("origin");
        origin = new Vector3f(jsonArr.get(0).getAsFloat(), jsonArr.get(1).getAsFloat(), jsonArr.get(2).getAsFloat());
        offset = origin.cpy();
        if(parent != null) {
            this.parent = parent.name;
            // Offset is origin minus the parent's origin, e.g. origin (2,5,0) under parent (0,0,0)
            // gives (2,5,0), which flipY turns into (-2,-5,0).
            offset.sub(parent.origin);
        } else this.parent = "groupDefinition";
        if(Main.flipY) {
            offset.x *= -1;
            offset.y *= -1;

            // A root at origin 0 ends with offset y 24 after the flip.
            if(name.equals("root")) offset.y += 24;
        }

        if(group.has("rotation")){
            jsonArr = group.getAsJsonArray("rotation");
            //degrees to radians
            rotation = (Main.flipY ? new Vector3f(-jsonArr.get(0).getAsFloat(), -jsonArr.get(1).getAsFloat(), jsonArr.get(2).getAsFloat())
                    : new Vector3f(jsonArr.get(0).getAsFloat(), jsonArr.get(1).getAsFloat(), jsonArr.get(2).getAsFloat())).mul((float) Util.DEG_TO_RAD);
        } else rotation = new Vector3f();

        if(group.has("renderId")) renderId = group.get("renderId").getAsInt();
        else renderId = Integer.MIN_VALUE;

        // The "children" array must be present; strings are node uuids, objects are nested groups.
        for(JsonElement element : group.getAsJsonArray("children")) {
            if(element.isJsonPrimitive()) {
                OutlinerNode oNode = configuration.nodeMap().get(element.getAsString());
                if(oNode != null) nestedNodes.add(oNode);
                continue;
            }

            JsonObject obj = element.getAsJsonObject();
            // Nested group objects must carry "visibility"; a hidden group is skipped together
            // with its whole subtree.
            if(!obj.get("visibility").getAsBoolean()) continue;
            nestedGroups.add(new Group(cfg, obj, this));
        }

        List<OutlinerNode> exclude = new ArrayList<>();
        Vector3f relativeOrigin = new Vector3f();
        Vector3f relativeOrigin1 = new Vector3f();

        for (OutlinerNode node : nestedNodes) {
            if (exclude.contains(node)) continue;

            // relativeOrigin receives the difference between this group's origin and the node's
            // origin; a non-zero result means the node pivots elsewhere.
            origin.sub(node.origin, relativeOrigin);
            fixBlockbenchBS(relativeOrigin);
            if(node instanceof Mesh mesh && mesh.animated) {
                if(!mesh.rotation.isZero() || !relativeOrigin.isZero())
                    System.out.println("Animated mesh "+mesh.name+" must not have any transformations! (ignoring transformations)" +
                                " Transform parent group or apply transformation to geometry.");
                continue;
            }

            // A node with no rotation and the group's own pivot stays directly in this group.
            if(node.rotation.isZero() && relativeOrigin.isZero()) continue;

            exclude.add(node);
            // Each node with its own transform gets a child group with that node's name, origin
            // and rotation. The inner loop pulls in every later node with an equal rotation and
            // pivot. For example, two cubes both turned 45 degrees about the same point share one
            // child group.
            Group childGroup = new Group(configuration, node, this);
            childGroup.nestedNodes.add(node);
            for (OutlinerNode node1 : nestedNodes) {
                // The node that opened the group is already in exclude, so it is not added twice.
                if (exclude.contains(node1) || (node1 instanceof Mesh mesh && mesh.animated)) continue;

                origin.sub(node1.origin, relativeOrigin1);
                fixBlockbenchBS(relativeOrigin1);

                if (Objects.equals(node.rotation, node1.rotation) && relativeOrigin.equals(relativeOrigin1)) {
                    exclude.add(node1);
                    childGroup.nestedNodes.add(node1);
                }
            }

            nestedGroups.add(childGroup);
        }
        // Removal waits until the loop ends, because removing from nestedNodes while iterating it
        // would throw ConcurrentModificationException.
        nestedNodes.removeAll(exclude);

        if(!group.has("animated_vertices")) return;
        JsonArray animatedVertices = group.getAsJsonArray("animated_vertices");
        if(animatedVertices.isEmpty()) return;

        for(JsonElement element : animatedVertices) {
            JsonObject obj = element.getAsJsonObject();
            if(!obj.has("mesh") || !obj.has("vertices")) continue;
            OutlinerNode oNode = configuration.nodeMap().get(obj.get("mesh").getAsString());
            // Only animated meshes hold animated vertices.
            if(!(oNode instanceof Mesh mesh) || !mesh.animated) continue;
            jsonArr = obj.getAsJsonArray("vertices");
            if(jsonArr.isEmpty()) continue;
            Object2FloatPair<String>[] animVerts = new Object2FloatPair[jsonArr.size()];
            for(int i = 0; i < animVerts.length; i++) {
                JsonObject obj1 = jsonArr.get(i).getAsJsonObject();
                animVerts[i] = Object2FloatPair.of(obj1.get("vertex").getAsString(), obj1.get("factor").getAsFloat());
            }
            // Entries are keyed by this group's name; Mesh.writeNode later writes those names
            // alongside the vertex factors.
            mesh.animatedVertices.put(name, animVerts);
        }
    }

    /**
     * Components strictly between -1e-15 and 1e-15, apart from exact zero, are set to 0, so tiny
     * float differences do not count as a transform in isZero or equals.
     */
    private static void fixBlockbenchBS(@NotNull Vector3f vec) {
        if(vec.x > 0f && vec.x < 0.000000000000001 || vec.x < 0f && vec.x > -0.000000000000001) vec.x = 0f;
        if(vec.y > 0f && vec.y < 0.000000000000001 || vec.y < 0f && vec.y > -0.000000000000001) vec.y = 0f;
        if(vec.z > 0f && vec.z < 0.000000000000001 || vec.z < 0f && vec.z > -0.000000000000001) vec.z = 0f;
    }

    /**
     * Builds a pivot group for a single node, with the node's origin and rotation and an offset
     * from the parent. It has no renderId and starts with no nodes; the caller adds them.
     */
    public Group(CompilerConfiguration cfg, @NotNull OutlinerNode node, @NotNull Group parent){
        configuration = cfg;
        name = Util.uniqueName(node.name);
        this.parent = parent.name;
        origin = node.origin.cpy();
        offset = origin.cpy();
        offset.sub(parent.origin);
        if(Main.flipY) {
            offset.x *= -1;
            offset.y *= -1;

            if(name.equals("root")) offset.y += 24;
        }

        renderId = Integer.MIN_VALUE;

        rotation = node.rotation.cpy();
    }

    public void writeGroup(@NotNull FileWriter writer) throws IOException {
        StringBuilder builder = new StringBuilder("\n\t");
        builder.append(parent).append(".addOrReplaceChild(\"").append(name).append("\", GroupBuilder.create(");
        // The builder argument is left empty when renderId holds the sentinel.
        if(renderId != Integer.MIN_VALUE) builder.append(renderId);
        builder.append(")");

        nestedNodes.forEach(node -> node.writeNode(builder, this));

        boolean hasRot = !rotation.isZero();
        boolean hasOffset = !offset.isZero();
        // The PartPose form is chosen by what is non-zero. For example, offset (0,24,0) with zero
        // rotation writes ", PartPose.offset(...)", and if both are zero no pose is written at
        // all.
        if(hasOffset || hasRot){
            builder.append(", PartPose.");
            if(hasRot && hasOffset){
                builder.append("offsetAndRotation(");
                Util.writeFloatArray(builder, offset.toArray());
                builder.append(", ");
                Util.writeFloatArray(builder, rotation.toArray());
            }else if(hasRot){
                builder.append("rotation(");
                Util.writeFloatArray(builder, rotation.toArray());
            }else{
                builder.append("offset(");
                Util.writeFloatArray(builder, offset.toArray());
            }
            builder.append(")");
        }

        builder.append(");");

        if(nestedGroups.isEmpty()) {
            writer.write(builder.toString());
            return;
        }

        // Only groups with children are bound to a variable. The declaration goes at index 2,
        // right after "\n\t", so that nested groups can use this name as their parent.
        builder.insert(2, "GroupDefinition "+name+" = ");
        writer.write(builder.toString());
        nestedGroups.forEach(nestedGroup -> {
            try {
                nestedGroup.writeGroup(writer);
            } catch (IOException e) {
                // forEach's lambda cannot throw the checked IOException, so it is wrapped in a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        });
    }
}
