/*
 * Declares an empty abstract type with no members, state or behaviour.
 */
package app.outlet.network;

public abstract class OutletCache {
}
