/*
 * Runs the command-line entry point end to end. Each test writes a JSON model into a temporary
 * folder and calls Main.main with the input path, the output path and any extra arguments. It then
 * checks the generated Java builder text. Main keeps a static writeUVScale flag that an extra
 * argument can change, so it is reset after every test to keep the tests independent.
 */
package net.dralavel.compiler;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class MainTest {

    /**
     * A cube from (-4, 0, -2) to (4, 12, 2), which gives the box size 8, 12, 4. Its south face has
     * an all-zero uv, and the output must leave that face out.
     */
    private static final String CUBE = """
            {"name": "body", "type": "cube", "uuid": "c1", "from": [-4, 0, -2], "to": [4, 12, 2], "origin": [0, 0, 0],
             "faces": {"north": {"uv": [0, 0, 8, 12]}, "up": {"uv": [8, 8, 0, 0]}, "south": {"uv": [0, 0, 0, 0]}}}""";

    @TempDir
    Path dir;

    @AfterEach
    void resetStatics() {
        // Without this reset, a test that passes "true" would leave the flag set for the tests
        // that run after it.
        Main.writeUVScale = false;
    }

    private String run(String model, String... extra) throws Exception {
        Path in = dir.resolve("in.bbmodel");
        Path out = dir.resolve("out.txt");
        // The output is deleted before each run because Main does not overwrite an existing file
        // when no console can answer its prompt (see keepsExistingOutputWithoutConsole). Without
        // this, the second run in writeUVScaleArgument would read the first run's output.
        Files.deleteIfExists(out);
        Files.writeString(in, model);
        // The argument order is input path, output path, then the extra arguments.
        String[] args = new String[2 + extra.length];
        args[0] = in.toString();
        args[1] = out.toString();
        System.arraycopy(extra, 0, args, 2, extra.length);
        Main.main(args);
        return Files.readString(out);
    }

    /**
     * The resolution is inserted as raw JSON text, so callers can pass "{}". The single texture is
     * always 128 by 128.
     */
    private static String model(String elements, String outliner, String resolution) {
        return "{\"resolution\": " + resolution + ", \"elements\": [" + elements + "], \"outliner\": [" + outliner
                + "], \"textures\": [{\"width\": 128, \"height\": 128}]}";
    }

    @Test
    void compilesGroupsCubesAndPivotFix() throws Exception {
        // "horn" and "spike" share the origin (0, 12, 0) and the rotation [0, 0, 45], so both
        // boxes end up in one group named horn. "ghost" has visibility false and is dropped.
        String elements = CUBE + """
                , {"name": "horn", "type": "cube", "uuid": "c2", "from": [-1, 12, -1], "to": [1, 16, 1], "origin": [0, 12, 0],
                   "rotation": [0, 0, 45], "inflate": 0.5, "faces": {"east": {"uv": [0, 0, 2, 4]}}},
                  {"name": "spike", "type": "cube", "uuid": "c3", "from": [2, 12, 2], "to": [3, 13, 3], "origin": [0, 12, 0],
                   "rotation": [0, 0, 45], "faces": {}},
                  {"name": "ghost", "type": "cube", "uuid": "c4", "visibility": false, "from": [0, 0, 0], "to": [1, 1, 1],
                   "origin": [5, 5, 5], "rotation": [0, 10, 0], "faces": {}}""";
        String outliner = """
                {"name": "root", "origin": [0, 0, 0], "visibility": true, "children": ["c1", "c2", "c3", "c4",
                  {"name": "bone", "origin": [0, 0, 0], "visibility": true, "renderId": 2, "children": []},
                  {"name": "bone", "origin": [0, 0, 0], "visibility": true, "children": []},
                  {"name": "hidden", "origin": [0, 0, 0], "visibility": false, "children": []}]}""";
        String out = run(model(elements, outliner, "{\"width\": 64, \"height\": 64}"));

        assertTrue(out.startsWith("\npublic static ModelDefinition bodyLayer() {"
                + "\n\tModelDefinition.Builder modelBuilder = new ModelDefinition.Builder();"
                + "\n\tGroupDefinition groupDefinition = modelBuilder.getRoot();\n"), out);
        assertTrue(out.contains("GroupDefinition root = groupDefinition.addOrReplaceChild(\"root\", GroupBuilder.create()"
                + "\n\t\t\t.addBox(-4f, 0f, -2f, 8, 12, 4, new CubeUV()"), out);
        // A face uv is written as width, height, u, v. For example, north [0, 0, 8, 12] becomes 8,
        // 12, 0, 0.
        assertTrue(out.contains(".north(8, 12, 0, 0)"), out);
        assertTrue(out.contains(".up(8, 8, 0, 0)"), out);
        assertFalse(out.contains(".south("), out);

        // Takes the line that names horn plus the next two and joins them without newlines, so the
        // asserts below can check a group that spans several lines.
        String horn = out.lines().dropWhile(l -> !l.contains("\"horn\"")).limit(3).reduce("", String::concat);
        assertTrue(horn.startsWith("\troot.addOrReplaceChild(\"horn\", GroupBuilder.create()"), out);
        assertTrue(horn.contains(".addBox(-1f, 0f, -1f, 2, 4, 2, new Vector3f(0.5f), new CubeUV().east(2, 4, 0, 0))"), out);
        // The boxes are placed relative to the group origin, so the horn's y of 12 becomes 0. The
        // 45 degrees about z becomes 0.7854 radians in the pose.
        assertTrue(horn.endsWith(".addBox(2f, 0f, 2f, 1, 1, 1, new CubeUV()), PartPose.offsetAndRotation(0, 12, 0, 0, 0, 0.7854f));"), out);
        assertFalse(out.contains("spike"), out);
        assertFalse(out.contains("ghost"), out);
        assertFalse(out.contains("hidden"), out);

        // renderId 2 becomes create(2). The second group named "bone" is renamed "bone_i0".
        assertTrue(out.contains("root.addOrReplaceChild(\"bone\", GroupBuilder.create(2));"), out);
        assertTrue(out.contains("root.addOrReplaceChild(\"bone_i0\", GroupBuilder.create());"), out);
        assertTrue(out.endsWith("\n\n\treturn ModelDefinition.create(modelBuilder, 1, 1);\n}"), out);
    }

    @Test
    void writeUVScaleArgument() throws Exception {
        String outliner = "{\"name\": \"root\", \"origin\": [0, 0, 0], \"children\": [\"c1\"]}";
        // The texture is 128 and the resolution is 64 on both axes, so the scale 2 is appended.
        // With a 64 by 32 resolution the ratios are 2 and 4, and no scale is written.
        assertTrue(run(model(CUBE, outliner, "{\"width\": 64, \"height\": 64}"), "true")
                .endsWith("ModelDefinition.create(modelBuilder, 128, 128, 2);\n}"));
        assertTrue(run(model(CUBE, outliner, "{\"width\": 64, \"height\": 32}"), "true")
                .endsWith("ModelDefinition.create(modelBuilder, 128, 128);\n}"));
    }

    @Test
    void compilesMeshes() throws Exception {
        String elements = """
                {"name": "fin", "type": "mesh", "uuid": "m1", "origin": [0, 0, 0],
                 "vertices": {"a": [0, 0, 0], "b": [2, 2, 0], "c": [2, 0, 0], "d": [0, 2, 0]},
                 "faces": {"f": {"vertices": ["a", "b", "c", "d"], "uv": {"a": [0, 0], "b": [2, 2], "c": [2, 0], "d": [0, 2]}},
                           "t": {"vertices": ["a", "b", "c"], "uv": {"a": [0, 0], "b": [2, 2], "c": [2, 0]}}}},
                {"name": "tail", "type": "mesh", "uuid": "m2", "origin": [0, 0, 0], "animated": true, "smooth": true,
                 "vertices": {"a": [0, 0, 0], "b": [0, 3, 0], "c": [2, 2, 0], "d": [2, 0, 0]},
                 "faces": {"f": {"vertices": ["c", "a", "b", "d"], "uv": {"a": [0, 0], "b": [0, 3], "c": [2, 2], "d": [2, 0]}}}}""";
        String outliner = """
                {"name": "root", "origin": [0, 0, 0], "children": ["m1", "m2",
                  {"name": "wag", "origin": [0, 0, 0], "visibility": true, "children": [],
                   "animated_vertices": [{"mesh": "m1", "vertices": [{"vertex": "a", "factor": 1}]},
                     {"mesh": "m2", "vertices": [{"vertex": "b", "factor": 0.5}, {"vertex": "d", "factor": 1}]}]}]}""";
        String out = run(model(elements, outliner, "{\"width\": 64, \"height\": 64}"));

        // the crosswise face a, b, c, d is written a, c, b, d, and the triangle repeats its last vertex;
        // the tail's c, a, b, d is written c, b, a, d
        assertTrue(out.contains(".addMesh(new float[]{0, 0, 0, 2, 2, 0, 2, 0, 0, 0, 2, 0}, "
                + "new float[]{0, 0, 0, 2, 2, 0, 1, 2, 2, 3, 0, 2, 0, 0, 0, 1, 2, 2, 2, 2, 0, 2, 2, 0})"), out);
        // The weight row holds pairs of vertex index and factor for the tail: b (index 1) at 0.5
        // and d (index 3) at 1. The m1 entry does not appear here because the fin is written with
        // addMesh.
        assertTrue(out.contains(".addAnimatedMesh(new float[]{0, 0, 0, 0, 3, 0, 2, 2, 0, 2, 0, 0}, "
                + "new float[]{2, 2, 2, 1, 0, 3, 0, 0, 0, 3, 2, 0}, new String[]{\"wag\"}, "
                + "new float[][]{new float[]{1, 0.5f, 3, 1}}, true)"), out);
    }

    @Test
    void keepsExistingOutputWithoutConsole() throws Exception {
        Path in = dir.resolve("in.bbmodel");
        Path out = dir.resolve("out.txt");
        // An empty resolution object is enough here, because the run must stop before it writes
        // anything.
        Files.writeString(in, model(CUBE, "{\"name\": \"root\", \"origin\": [0, 0, 0], \"children\": [\"c1\"]}", "{}"));
        Files.writeString(out, "kept");
        // the test runs without a console, so nothing can answer the prompt
        Main.main(new String[]{in.toString(), out.toString()});
        assertEquals("kept", Files.readString(out));
    }

    @Test
    void rejectsMissingArguments() throws Exception {
        Path out = dir.resolve("out.txt");
        // One argument throws, and so does an input file that does not exist. In both cases no
        // output file is created.
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[]{dir.resolve("a.bbmodel").toString()}));
        assertThrows(IllegalArgumentException.class,
                () -> Main.main(new String[]{dir.resolve("missing.bbmodel").toString(), out.toString()}));
        assertFalse(Files.exists(out));
    }
}
