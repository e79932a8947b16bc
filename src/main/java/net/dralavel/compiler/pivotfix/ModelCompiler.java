/*
 * Compiles a model JSON file into Java source text for a bodyLayer() method. compile first indexes
 * the model, which resets unique names and refills the shared node map with cubes and meshes keyed
 * by uuid. Only then does it build the Group tree, because group construction looks nodes up in
 * that map. The opening boilerplate, the group calls and the closing return statement are written
 * in that order to one writer.
 */
package net.dralavel.compiler.pivotfix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import net.dralavel.compiler.Main;
import net.dralavel.compiler.util.Util;

import org.jetbrains.annotations.NotNull;

public class ModelCompiler implements net.dralavel.compiler.Compiler {

    private final CompilerConfiguration configuration;

    public ModelCompiler(boolean isEntity) {
        // One configuration and node map is reused across compile calls on this instance and
        // cleared at the start of each.
        configuration = new CompilerConfiguration(isEntity, new HashMap<>());
    }

    @Override
    public void compile(File in, File out) throws IOException {
        JsonObject root = indexModel(in, configuration);

        try(FileWriter writer = new FileWriter(out)) {
            startBoilerplate(writer);
            new Group(configuration, rootGroup(root), null).writeGroup(writer);
            endBoilerplate(writer, root);
        }
    }

    private @NotNull JsonObject indexModel(File in, CompilerConfiguration cfg) throws IOException {
        // Clears naming and node state left from an earlier compile on the same instance.
        Util.resetUniqueNames();
        cfg.nodeMap().clear();
        JsonObject root;
        try(FileReader reader = new FileReader(in)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }

        JsonArray elements = root.getAsJsonArray("elements");

        //create outliner nodes and index them by uuid
        elements.forEach(element -> {
            JsonObject node = element.getAsJsonObject();

            if(!node.has("type")) return;
            // Hidden elements never enter the map, so groups that list their uuids simply drop
            // them.
            if(node.has("visibility") && !node.get("visibility").getAsBoolean()) return;

            String type = node.get("type").getAsString();
            // Only "cube" and "mesh" types become nodes; other element types are ignored.
            OutlinerNode oNode = type.equals("cube") ? new Cube(configuration, node) : type.equals("mesh") ? new Mesh(configuration, node) : null;
            if(oNode == null) return;
            cfg.nodeMap().put(node.get("uuid").getAsString(), oNode);
        });

        // The check is on the raw array, so a file whose elements are all hidden or unsupported
        // still gets past it.
        if(elements.isEmpty()) throw new IllegalStateException("no elements found!");

        return root;
    }

    void startBoilerplate(@NotNull FileWriter writer) throws IOException {
        writer.write("\npublic static ModelDefinition bodyLayer() {");
        writer.write("\n\tModelDefinition.Builder modelBuilder = new ModelDefinition.Builder();");
        writer.write("\n\tGroupDefinition groupDefinition = modelBuilder.getRoot();\n");
    }

    JsonObject rootGroup(@NotNull JsonObject root){
        JsonArray jsonArray = root.get("outliner").getAsJsonArray();
        if(jsonArray.isEmpty()) throw new IllegalStateException("model is empty!");

        JsonObject rootGroup = null;

        // Bare uuid strings at the top level are skipped; only the first object named "root" is
        // taken.
        for(JsonElement element : jsonArray){
            if(element.isJsonPrimitive()) continue;
            if(element.getAsJsonObject().get("name").getAsString().equals("root")){
                rootGroup = element.getAsJsonObject();
                break;
            }
        }

        // With no root group, a root at origin (0,0,0) is made whose children are the whole
        // outliner array, uuid strings included.
        if(rootGroup == null){
            rootGroup = new JsonObject();
            rootGroup.addProperty("name", "root");
            JsonArray origin = new JsonArray(3);
            origin.add(0);
            origin.add(0);
            origin.add(0);
            rootGroup.add("origin", origin);
            rootGroup.add("children", jsonArray);
        }

        return rootGroup;
    }

    void endBoilerplate(@NotNull FileWriter writer, @NotNull JsonObject root) throws IOException {
        if(root.getAsJsonArray("textures").isEmpty()){
            // Without textures, a marker line is written in place of the return statement.
            writer.write("\n\ttexture not found");
            return;
        }

        if(!Main.writeUVScale){
            writer.write("\n\n\treturn ModelDefinition.create(modelBuilder, 1, 1);");
            writer.write("\n}");
            return;
        }

        JsonObject textureSize = root.getAsJsonArray("textures").get(0).getAsJsonObject();
        JsonObject resolution = root.getAsJsonObject("resolution");

        int textureWidth = textureSize.get("width").getAsInt();
        int textureHeight = textureSize.get("height").getAsInt();

        int resolutionWidth = resolution.get("width").getAsInt();
        int resolutionHeight = resolution.get("height").getAsInt();

        // Integer division gives whole scale factors. A 64×64 texture at 32×32 resolution gives
        // scale 2, written as ", 2". A 64×32 texture at 32×32 gives 2 and 1, so the message is
        // printed and scale stays 1, which is then omitted.
        int scale0 = textureWidth/resolutionWidth;
        int scale1 = textureHeight/resolutionHeight;
        int scale = 1;
        if(scale0 == scale1){
            scale = scale0;
        }else System.out.println("Width scale != height scale!");

        writer.write("\n\n\treturn ModelDefinition.create(modelBuilder, "+textureWidth+", "+textureHeight+
                (scale>1 ? ", "+scale : "") +");");
        writer.write("\n}");
    }
}
