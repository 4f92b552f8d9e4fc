/*
 * Decides whether one AddressItem passes the filter text held in the pair's first element.
 */
package address.picker.dialog;

import address.picker.AddressItem;

import androidx.core.util.Pair;

import app.config.AppUtils;

public class AddressFilterPredicate implements io.reactivex.functions.Predicate {

    public final Pair pair;

    public AddressFilterPredicate(FilterFunction filterFunction, Pair pair) {
        this.pair = pair;
    }

    @Override
    public boolean test(Object o) {
        AddressItem item = (AddressItem) o;
        // A null filter lets every item through.
        if (this.pair.first != null) {
            // Both texts are lowercased around AppUtils.normalize and checked as a substring, so
            // case never matters: filter "MAK" keeps "Makati".
            String itemText = AppUtils.normalize(item.text.toLowerCase());
            String filter = AppUtils.normalize(((String) this.pair.first).toLowerCase());
            if (!itemText.toLowerCase().contains(filter.toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
