/*
 * Holds WaiverListener, the empty marker type that acceptWaiver takes as its listener.
 */
package app.crypto;

public interface WaiverCallbacks {

    interface WaiverListener { }
}
