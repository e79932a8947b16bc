package net.dralavel.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dralavel.compiler.pivotfix.ModelCompiler;

public class Main {

    public static boolean flipY = false;
    public static boolean writeUVScale = false;

    /**
     * Main expects two arguments,
     * an optional 3rd argument will be parsed to boolean and stored in writeUVScale.
     * @param args - 1st argument input .bbmodel file, 2nd output file.
     */
    public static void main(String[] args) throws IOException {
        long startMs = System.currentTimeMillis();
        // Checked before any prompt, so nothing is read or written with fewer than two arguments.
        if(args.length<2) throw new IllegalArgumentException("Not enough");

        List<String> warnings = new ArrayList<>();

        File in = new File(args[0]);
        if(!in.exists()) throw new IllegalArgumentException("Input file does not exist! "+in);
        if(!args[0].endsWith(".bbmodel")) warnings.add("Input file does not have a .bbmodel extension.");

        File out = new File(args[1]);
        if(out.exists()) warnings.add("File "+out+" already exists. It will be overwritten if you proceed");

        if(!warnings.isEmpty()) {
            System.out.println("Warnings: ");
            warnings.forEach(s->System.out.println(" - "+s));
            System.out.println("Proceed anyway? (y/n)");
            // Time spent waiting for the answer is left out of the measured time.
            startMs=System.currentTimeMillis()-startMs;
            // Any answer other than exactly "y" exits without writing, and so does a run without an
            // interactive console to answer on.
            if(System.console() == null || !"y".equals(System.console().readLine()))return;
            startMs=System.currentTimeMillis()-startMs;
        }

        if(args.length>=3) writeUVScale = Boolean.parseBoolean(args[2]);

        new ModelCompiler(true).compile(in, out);

        System.out.println("Done! ("+(System.currentTimeMillis()-startMs)+"ms.)");
    }
}
