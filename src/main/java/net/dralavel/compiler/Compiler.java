/*
 * Contract for compiling an input file into an output file, failing with IOException.
 */
package net.dralavel.compiler;

import java.io.File;
import java.io.IOException;

public interface Compiler {
    void compile(File in, File out) throws IOException;
}
