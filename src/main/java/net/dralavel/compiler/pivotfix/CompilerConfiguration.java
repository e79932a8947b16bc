/*
 * Settings passed to every node: an entity flag and a String-keyed node map.
 */
package net.dralavel.compiler.pivotfix;

import java.util.HashMap;

public record CompilerConfiguration(boolean entity, HashMap<String, OutlinerNode> nodeMap) {
}
