/*
 * Callback that receives a failure as an Exception.
 */
package app.torbetia;

public interface ErrorListener {
    void onError(Exception exc);
}
