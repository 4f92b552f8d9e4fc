/*
 * Groups outlets for listing screens. Each group holds a key, display fields copied from its first
 * outlet, a highest priority and its outlets. groupByDefault keys on the details code or outlet
 * id, and groupByKey keys on categoryId. Both walk the list once and build a candidate group per
 * outlet. The outlet is appended to an existing group with an equal key, or the candidate is added
 * at the end, so groups keep first-seen order. Equality uses only the key. Being Serializable lets
 * a group travel as an intent extra.
 */
package app.cashout.outlets;

import android.text.TextUtils;

import app.model.outlet.Outlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OutletGroup implements Serializable {

    // bill payment category keys; the list is built but not kept
    static {
        Arrays.asList(new String[]{"bills_payment_utilities_electric", "bills_payment_utilities_water",
                "bills_payment_utilities", "bills_payment_telecom", "bills_payment_home_credit",
                "bills_payment_credit_card", "bills_payment_broadband", "bills_payment_cable_provider",
                "bills_payment_exchange", "bills_payment_government_poea", "bills_payment_government_sss",
                "bills_payment_bayad_government_sss_pesofund", "bills_payment_insurance", "bills_payment_merchant",
                "bills_payment_donation", "bills_payment_philhealth"});
    }

    public String key;
    /**
     * Holds a logo URL rather than a name: the details logoUrl when details exist, otherwise the
     * outlet's own.
     */
    public String displayName;
    public String name;
    public int position;
    /**
     * Highest outlet priority seen while grouping; addItem overwrites it with the added outlet's
     * priority.
     */
    public int maxSortOrder;
    public List<Outlet> items;

    /**
     * Key is the details code when details exist, otherwise the outlet id. A null details code
     * gives a null key, which equals no group.
     */
    public OutletGroup(Outlet outlet) {
        Outlet.OutletDetails details = outlet.details;
        this.key = details != null ? details.code : outlet.id;
        addItem(outlet);
    }

    public OutletGroup(Outlet outlet, String key) {
        this.key = key;
        addItem(outlet);
    }

    public OutletGroup(String key, String name) {
        this.key = key;
        this.name = name;
        this.items = new ArrayList<>();
    }

    /**
     * Overwrites displayName, name and maxSortOrder from this outlet and appends it, creating the
     * list on first use. The grouping methods reach it only through constructors and add later
     * outlets to items directly.
     */
    public final void addItem(Outlet outlet) {

        Outlet.OutletDetails details = outlet.details;
        this.displayName = details != null ? details.logoUrl : outlet.logoUrl;

        if (details != null && details.name != null) {
            this.name = details.name;
        } else {
            this.name = outlet.name;
        }
        this.maxSortOrder = outlet.priority;
        Outlet[] items = {outlet};
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(Arrays.asList(items));
    }

    /**
     * Returns null when items is null or empty.
     */
    public Outlet getFirstItem() {
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }

        return null;
    }

    /**
     * True only when both key and name are null or empty.
     */
    public boolean isUnnamed() {
        return TextUtils.isEmpty(key) && TextUtils.isEmpty(name);
    }

    /**
     * Sorts items in place, oldest lastUpdated first and undated outlets last; items must be
     * non-null.
     */
    public void sortItems() {
        Collections.sort(items, new ItemDateComparator(this));
    }

    @Override
    public boolean equals(Object object) {
        // A null key on either side makes groups unequal, even to themselves, so the grouping
        // methods put each null-key outlet in its own group.
        if (key != null && object != null && object instanceof OutletGroup) {
            OutletGroup groupObject = (OutletGroup) object;
            String groupObjectKey = groupObject.key;
            if (groupObjectKey != null) {
                return key.equals(groupObjectKey);
            }
        }
        return false;
    }

    public static LinkedList<OutletGroup> groupByKey(List<Outlet> outletList) {
        LinkedList<OutletGroup> groups = new LinkedList<>();

        if (outletList != null && !outletList.isEmpty()) {
            for (Outlet outlet : outletList) {
                // Example: outlets A (category c1, priority 2), B (c2) and C (c1, priority 5) give
                // two groups. The first is c1 holding A and C, with maxSortOrder 5 and A's name.
                // The second is c2 holding B.
                OutletGroup target = new OutletGroup(outlet, outlet.categoryId);
                if (groups.contains(target)) {
                    target = groups.get(groups.indexOf(target));
                    if (outlet.priority > target.maxSortOrder) {
                        target.maxSortOrder = outlet.priority;
                    }
                    target.items.add(outlet);
                } else {
                    groups.add(target);
                }
            }
        }

        return groups;
    }

    public static LinkedList<OutletGroup> groupByDefault(List<Outlet> outletList) {
        LinkedList<OutletGroup> groups = new LinkedList<>();

        if (outletList != null && !outletList.isEmpty()) {
            for (Outlet outlet : outletList) {
                // The candidate is dropped when an equal group already exists; only the outlet is
                // carried over.
                OutletGroup target = new OutletGroup(outlet);

                if (groups.contains(target)) {
                    target = groups.get(groups.indexOf(target));
                    if (outlet.priority > target.maxSortOrder) {
                        target.maxSortOrder = outlet.priority;
                    }
                    target.items.add(outlet);
                } else {
                    groups.add(target);
                }
            }
        }

        return groups;
    }
}
