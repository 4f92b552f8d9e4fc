/*
 * Declares an empty interface with no methods in the outlet view package.
 */
package outlet.view;

public interface OutletListMarker {
}
