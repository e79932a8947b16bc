/*
 * Runs ModelCompiler directly on a JSON file that has no resolution, and checks the builder text
 * it writes. The static Main.flipY flag is switched on for one test and switched off again in a
 * finally block, so the other tests never see flipped axes.
 */
package net.dralavel.compiler.pivotfix;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.dralavel.compiler.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ModelCompilerTest {

    /**
     * A cube from (1, 2, 3) to (3, 6, 4), with different uvs on east and west, so that a swap of
     * those faces shows in the output.
     */
    private static final String CUBE = """
            {"name": "body", "type": "cube", "uuid": "c1", "from": [1, 2, 3], "to": [3, 6, 4], "origin": [0, 0, 0],
             "faces": {"east": {"uv": [0, 0, 2, 4]}, "west": {"uv": [4, 4, 6, 8]}}}""";
    private static final String ROOT = "{\"name\": \"root\", \"origin\": [0, 0, 0], \"children\": [\"c1\"]}";
    private static final String TEXTURE = "{\"width\": 16, \"height\": 16}";

    @TempDir
    Path dir;

    private String compile(String elements, String outliner, String textures) throws Exception {
        File in = dir.resolve("model.bbmodel").toFile();
        File out = dir.resolve("out.txt").toFile();
        Files.writeString(in.toPath(), "{\"elements\": [" + elements + "], \"outliner\": [" + outliner
                + "], \"textures\": [" + textures + "]}");
        new ModelCompiler(true).compile(in, out);
        return Files.readString(out.toPath());
    }

    @Test
    void flipYMirrorsAxes() throws Exception {
        String out;
        Main.flipY = true;
        try {
            out = compile(CUBE, ROOT, TEXTURE);
        } finally {
            // This reset runs even when compile throws, so no other test in the run inherits
            // flipped axes.
            Main.flipY = false;
        }
        // With the flip on, the cube's x range 1..3 becomes -3..-1 and its y range 2..6 becomes
        // -6..-2, while z stays 3. The east and west uvs trade places, and the group offset
        // becomes (0, 24, 0).
        assertTrue(out.contains(".addBox(-3f, -6f, 3f, 2, 4, 1, new CubeUV()"), out);
        assertTrue(out.contains(".west(0, 0, 2, 4)"), out);
        assertTrue(out.contains(".east(4, 4, 6, 8)"), out);
        assertTrue(out.contains(", PartPose.offset(0, 24, 0));"), out);
    }

    @Test
    void rejectsEmptyModels() {
        // Empty elements and an empty outliner each throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> compile("", ROOT, TEXTURE));
        assertThrows(IllegalStateException.class, () -> compile(CUBE, "", TEXTURE));
    }

    @Test
    void marksMissingTexture() throws Exception {
        // With no texture, the output ends with a "texture not found" line.
        assertTrue(compile(CUBE, ROOT, "").endsWith("\n\ttexture not found"));
    }

    @Test
    void wrapsOutlinerWithoutRoot() throws Exception {
        // The only top-level group is named "body", not "root", so the output adds a root group
        // and places body under it.
        String out = compile(CUBE, "{\"name\": \"body\", \"origin\": [0, 0, 0], \"visibility\": true, \"children\": [\"c1\"]}",
                TEXTURE);
        assertTrue(out.contains("\n\tGroupDefinition root = groupDefinition.addOrReplaceChild(\"root\", GroupBuilder.create());"
                + "\n\troot.addOrReplaceChild(\"body\", GroupBuilder.create()\n\t\t\t.addBox(1f, 2f, 3f, 2, 4, 1"), out);
    }
}
