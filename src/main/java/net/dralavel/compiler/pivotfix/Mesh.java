/*
 * Turns a mesh element into a flat vertex array and a quad array, then writes them as an addMesh
 * or addAnimatedMesh call. The constructor stores the xyz coordinates in order and maps each
 * vertex key to its index. Each face is padded to four vertices, reordered by getSortedVertices,
 * and stored as (vertex index, u, v) triples. For animated meshes, Group fills animatedVertices,
 * and writeNode writes those entries as group names with index/factor arrays.
 */
package net.dralavel.compiler.pivotfix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.dralavel.compiler.math.Plane;
import net.dralavel.compiler.math.Ray;
import net.dralavel.compiler.math.Vector3f;
import net.dralavel.compiler.math.Vertex;
import net.dralavel.compiler.util.Object2FloatPair;
import net.dralavel.compiler.util.Util;

import org.jetbrains.annotations.NotNull;

public class Mesh extends OutlinerNode{

    private final float[] vertices;
    private final float[] quads;

    private final boolean smooth;
    public final boolean animated;

    protected final Map<String, Integer> vertexMap = new HashMap<>();
    //group name -> pairs of vertex key and factor
    protected final Map<String, Object2FloatPair<String>[]> animatedVertices;

    public Mesh(CompilerConfiguration cfg, @NotNull JsonObject node){
        super(cfg, node);

        Map<String, JsonElement> rawData = node.getAsJsonObject("vertices").asMap();
        // Each vertex is assumed to have exactly three coordinates.
        vertices = new float[rawData.size() * 3];
        int i = 0;
        for (Map.Entry<String, JsonElement> entry : rawData.entrySet()) {
            for (JsonElement num : entry.getValue().getAsJsonArray()) {
                vertices[i++] = num.getAsFloat();
            }
            // After a vertex's three numbers, i is a multiple of 3, so the first vertex gets 3/3-1
            // = 0 and the second gets 6/3-1 = 1.
            vertexMap.put(entry.getKey(), i/3-1);
        }

        rawData = node.getAsJsonObject("faces").asMap();

        // Each face uses 12 floats: four vertices times (vertex index, u, v).
        quads = new float[rawData.size() * 12];

        i = 0;
        // One scratch array is reused for every face, which is why the padding below overwrites
        // the unused slots.
        Vertex[] quadVertices = new Vertex[4];
        for(JsonElement element : rawData.values()){
            JsonObject face = element.getAsJsonObject();
            JsonObject uv = face.getAsJsonObject("uv");
            int limit = 0;
            for(JsonElement vertex : face.getAsJsonArray("vertices")) {
                if (limit == 4) {
                    System.out.println("Too many vertices in one quad! Ignoring.");
                    break;
                }
                // The face's uv object is looked up by the same vertex key as the position.
                JsonArray uvValues = uv.getAsJsonArray(vertex.getAsString());
                quadVertices[limit++] = new Vertex(vertexMap.get(vertex.getAsString()), vertices, uvValues.get(0).getAsFloat(), uvValues.get(1).getAsFloat());
            }
            // A triangle repeats its last vertex, so no slot keeps a vertex of an earlier face.
            for(; limit < 4; limit++) quadVertices[limit] = quadVertices[limit-1];

            for (Vertex vertex : getSortedVertices(quadVertices)) {
                quads[i++] = vertex.posPointer;
                quads[i++] = vertex.u;
                quads[i++] = vertex.v;
            }
        }

        smooth = node.has("smooth") && node.get("smooth").getAsBoolean();
        animated = node.has("animated") && node.get("animated").getAsBoolean();
        animatedVertices = animated ? new HashMap<>() : null;
    }

    /**
     * Two edge tests against vertex 3 choose the order. If vertex 3 passes the edge v1–v2 test
     * with v0 as reference, the order becomes 2,0,1,3. Otherwise, if it passes the edge v0–v1 test
     * with v2 as reference, the order becomes 0,2,1,3. If neither passes, the input order is kept.
     */
    public Vertex[] getSortedVertices(Vertex @NotNull [] vertices) {
        if (test(vertices[1].pos, vertices[2].pos, vertices[0].pos, vertices[3].pos))
            return new Vertex[]{vertices[2], vertices[0], vertices[1], vertices[3]};
        else if (test(vertices[0].pos, vertices[1].pos, vertices[2].pos, vertices[3].pos))
            return new Vertex[]{vertices[0], vertices[2], vertices[1], vertices[3]};
        else return vertices;
    }

    /**
     * The closest point on the line through pos1 and pos2 to top, minus top, gives a direction
     * pointing from top toward that line. The plane with this normal through pos2 then reports
     * whether check has a positive signed distance, meaning it lies on the normal's side of the
     * plane.
     */
    public boolean test(Vector3f pos1, Vector3f pos2, Vector3f top, Vector3f check){
        Ray ray = new Ray(pos1, pos2);
        Vector3f normal = ray.closestPointToPoint(top, false);
        normal.sub(top);
        Plane p = new Plane(normal, pos2);

        float distance = p.distance(check);

        return distance > 0f;
    }

    @Override
    public void writeNode(@NotNull StringBuilder builder, @NotNull Group group) {
        // The short circuit matters: animatedVertices is null for non-animated meshes.
        boolean hasAnim = animated && !animatedVertices.isEmpty();

        builder.append("\n\t\t\t");
        if(hasAnim) builder.append(".addAnimatedMesh(new float[]{");
        else builder.append(".addMesh(new float[]{");
        Util.writeFloatArray(builder, vertices);
        builder.append("}, new float[]{");
        Util.writeFloatArray(builder, quads);
        builder.append("}");

        if(hasAnim){
            builder.append(", new String[]{");

            // Names and index/factor arrays are filled in the same pass, so position k in the name
            // list matches data[k].
            float[][] data = new float[animatedVertices.size()][];
            int i = 0;
            for(Map.Entry<String, Object2FloatPair<String>[]> entry : animatedVertices.entrySet()) {
                builder.append("\"").append(entry.getKey()).append("\"");
                Object2FloatPair<String>[] pairs = entry.getValue();
                float[] array = data[i] = new float[pairs.length * 2];
                for(int ii = 0; ii<pairs.length; ii++) {
                    var pair = pairs[ii];
                    // Each pair becomes two floats. For example, pairs (a, 0.5) and (b, 1.0)
                    // become [index of a, 0.5, index of b, 1.0].
                    array[ii*2] = vertexMap.get(pair.key());
                    array[ii*2+1] = pair.value();
                }
                if(i < animatedVertices.size()-1) builder.append(", ");
                ++i;
            }

            builder.append("}, new float[][]{");

            for(i = 0; i<data.length; i++){
                builder.append("new float[]{");
                Util.writeFloatArray(builder, data[i]);
                builder.append("}");
                if(i < data.length-1) builder.append(", ");
            }

            builder.append("}");
        }

        // renderId is written only when it is not the Integer.MIN_VALUE sentinel.
        if(renderId != Integer.MIN_VALUE) builder.append(", ").append(renderId);
        if(smooth) builder.append(", true");
        builder.append(")");
    }
}
