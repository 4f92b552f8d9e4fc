/*
 * Orders CurrencyItem objects by ascending index; an argument that is not a CurrencyItem fails
 * with ClassCastException.
 */
package app.wallet.config2;

import java.util.Comparator;

public class ValueComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        CurrencyItem item1 = (CurrencyItem) first;
        CurrencyItem item2 = (CurrencyItem) second;
        return Integer.valueOf(item1.getIndex()).compareTo(Integer.valueOf(item2.getIndex()));
    }
}
