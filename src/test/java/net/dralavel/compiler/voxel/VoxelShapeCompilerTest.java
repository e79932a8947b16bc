/*
 * Runs VoxelShapeCompiler on block JSON whose elements hold only from and to corners, and compares
 * the VoxelShape field it writes.
 */
package net.dralavel.compiler.voxel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class VoxelShapeCompilerTest {

    private static final String SLAB = "{\"from\": [0, 0, 0], \"to\": [16, 8, 16]}";

    @TempDir
    Path dir;

    private File compile(String elements) throws Exception {
        File in = dir.resolve("block.json").toFile();
        File out = dir.resolve("shape.txt").toFile();
        Files.writeString(in.toPath(), "{\"elements\": [" + elements + "]}");
        new VoxelShapeCompiler().compile(in, out);
        return out;
    }

    @Test
    void writesShapesInBlockUnits() throws Exception {
        // Coordinates are divided by 16, so 8 becomes 0.5f and 4 becomes 0.25f. Two boxes are
        // joined with Shapes.or, while a single box is written without it.
        String two = Files.readString(compile(SLAB + ", {\"from\": [4, 8, 4], \"to\": [12, 16, 12]}").toPath());
        assertEquals("\tprivate static final VoxelShape SHAPE = Shapes.or(\n\t\tShapes.box(0, 0, 0, 1, 0.5f, 1), "
                + "\n\t\tShapes.box(0.25f, 0.5f, 0.25f, 0.75f, 1, 0.75f));", two);

        String one = Files.readString(compile(SLAB).toPath());
        assertEquals("\tprivate static final VoxelShape SHAPE = \n\t\tShapes.box(0, 0, 0, 1, 0.5f, 1);", one);
    }

    @Test
    void writesNothingWithoutElements() throws Exception {
        // With no elements, no output file is created at all.
        assertFalse(compile("").exists());
    }
}
