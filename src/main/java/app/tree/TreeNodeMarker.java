/*
 * Empty marker interface with no methods; TreeItem implements it.
 */
package app.tree;

public interface TreeNodeMarker {
}
