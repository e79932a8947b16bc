/*
 * Static helpers for writing Java source text from model JSON: an identifier registry, float
 * formatting, writers for comma-separated number lists and resource-location character checks. The
 * registry is static state, so names handed out persist across every caller until resetUniqueNames
 * clears it.
 */
package net.dralavel.compiler.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class Util {

    public static final double DEG_TO_RAD = Math.PI / 180d;

    /**
     * Keeps at most four decimals and no trailing zeros, so 2.0 prints "2" and 1.5 prints "1.5",
     * with a decimal point whatever the default locale.
     */
    public static final DecimalFormat FORMAT = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Every name returned by uniqueName so far; each lookup scans the list linearly.
     */
    private static final List<String> names = new ArrayList<>();

    /**
     * Returns name unchanged on its first request; otherwise appends "_i" plus the lowest counter
     * not yet taken and registers that. Asking for "arm" three times yields "arm", "arm_i0", then
     * "arm_i1".
     */
    public static String uniqueName(String name) {
        if(!names.contains(name)) {
            names.add(name);
            return name;
        }
        String newName;
        int i=0;
        do newName = name+"_i"+i++;
        while (names.contains(newName));
        names.add(newName);
        return newName;
    }

    public static void resetUniqueNames() {
        if(!names.isEmpty()) names.clear();
    }

    public static String format(float f) {
        // turns -0 into 0
        if(f == 0) f = Math.abs(f);
        return FORMAT.format(f);
    }

    public static void maybeAddComma(@NotNull StringBuilder builder) {
        // Adds a separator when the builder ends with ')', so a call expression that follows a
        // closed one is separated, while one right after "(" or "= " is not.
        if(builder.lastIndexOf(")") == builder.length()-1) builder.append(", ");
    }

    /**
     * Elements are joined by ", " with no brackets; an empty array appends nothing.
     */
    public static void writeIntArray(@NotNull StringBuilder builder, @NotNull JsonArray array) {
        boolean notFirst=false;

        for(JsonElement element : array) {
            if(notFirst) builder.append(", ");
            else notFirst=true;
            builder.append(element.getAsInt());
        }
    }

    public static void writeIntArray(@NotNull StringBuilder builder, @NotNull int[] array) {
        boolean notFirst=false;

        for(int i : array) {
            if(notFirst) builder.append(", ");
            else notFirst=true;
            builder.append(i);
        }
    }

    /**
     * Each value gets an "f" suffix only when it has a fractional part, so the output reads as
     * Java literals: 0.5 writes "0.5f" but 2.0 writes "2". The fraction test uses the unrounded
     * value, so 0.0625 writes "0.0625f".
     */
    public static void writeFloatArray(@NotNull StringBuilder builder, @NotNull JsonArray array) {
        boolean notFirst=false;

        for(JsonElement element : array) {
            if(notFirst) builder.append(", ");
            else notFirst = true;
            builder.append(format(element.getAsFloat()));
            if(element.getAsFloat() % 1 != 0) builder.append("f");
        }
    }

    public static void writeFloatArray(@NotNull StringBuilder builder, @NotNull float[] array) {
        boolean notFirst=false;

        for(float f : array) {
            if(notFirst) builder.append(", ");
            else notFirst = true;
            builder.append(format(f));
            if(f % 1 != 0) builder.append("f");
        }
    }

    /**
     * Requires exactly one ':'. String.split drops trailing empty parts, so both "stone" and "a:"
     * give one part and throw, while ":stone" checks its empty namespace as "minecraft".
     */
    public static boolean isValidResourceLocation(@NotNull String location) {
        String[] parts = location.split(":");
        if(parts.length != 2) throw new IllegalArgumentException("More than 1 ':' in resourceLocation!");
        return isValidNamespace(parts[0].isEmpty() ? "minecraft" : parts[0]) && isValidPath(parts[1]);
    }

    public static boolean isValidNamespace(@NotNull String namespace) {
        for(int i=0;i<namespace.length();i++) if(!validNamespaceChar(namespace.charAt(i))) return false;
        return true;
    }

    public static boolean isValidPath(@NotNull String path) {
        for(int i=0;i<path.length();i++) if(!validPathChar(path.charAt(i))) return false;
        return true;
    }

    /**
     * Accepts only lowercase a-z, digits, '_', '-' and '.'; uppercase letters fail. An empty
     * namespace or path passes, since the loop never runs.
     */
    public static boolean validNamespaceChar(char namespaceChar) {
        return namespaceChar == '_' || namespaceChar == '-' ||
                namespaceChar >= 'a' && namespaceChar <= 'z' ||
                namespaceChar >= '0' && namespaceChar <= '9' ||
                namespaceChar == '.';
    }

    public static boolean validPathChar(char pathChar) {
        return validNamespaceChar(pathChar) || pathChar == '/';
    }
}
