/*
 * Pairs a picker value with its display text and a query string that the highlighting adapter
 * reads.
 */
package address.picker;

public class AddressItem<X> {
    public String query;
    public X value;
    public String text;

    public AddressItem(X value, String text) {
        this.value = value;
        this.text = text;
    }
}
