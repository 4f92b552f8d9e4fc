/*
 * Contract for anything a spinner row can label by name.
 */
package app.requests.spinner;

public interface NamedItem {
    String getName();
}
