package app.wallet.config2;

import java.util.Comparator;

/**
 * Orders CurrencyItem objects by ascending index; any other element type throws
 * ClassCastException.
 */
public class ValueComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        CurrencyItem item1 = (CurrencyItem) o;
        CurrencyItem item2 = (CurrencyItem) t1;
        return Integer.valueOf(item1.getIndex()).compareTo(Integer.valueOf(item2.getIndex()));
    }
}
