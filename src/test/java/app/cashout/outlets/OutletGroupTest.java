/*
 * Builds outlets by hand and checks OutletGroup and Outlet's field handling. groupByKey groups by
 * category in first-seen order and tracks the highest priority, groupByDefault keys by the details
 * code or else the id, and getSortedFields orders by index with required fields first among ties.
 */
package app.cashout.outlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.model.outlet.Outlet;
import app.model.outlet.OutletField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Cash-in and cash-out listings group outlets by category and show fields in index order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutletGroupTest {

    /**
     * Name repeats the id; category and priority are the values the grouping reads.
     */
    private static Outlet outlet(String id, String category, int priority) {
        Outlet outlet = new Outlet();
        outlet.id = id;
        outlet.name = id;
        outlet.categoryId = category;
        outlet.priority = priority;
        return outlet;
    }

    @Test
    public void groupsByCategoryInFirstSeenOrderKeepingHighestPriority() {
        // bank is seen first, so it is group 0; its maxSortOrder is the highest of 3, 7 and 5,
        // which is 7, while getFirstItem stays bpi, the first listed rather than the highest.
        Outlet first = outlet("bpi", "bank", 3);
        List<OutletGroup> groups = OutletGroup.groupByKey(Arrays.asList(
                first, outlet("gcash", "ewallet", 1), outlet("bdo", "bank", 7), outlet("rcbc", "bank", 5)));

        assertEquals(2, groups.size());
        assertEquals("bank", groups.get(0).key);
        assertEquals(3, groups.get(0).items.size());
        assertEquals(7, groups.get(0).maxSortOrder);
        assertSame(first, groups.get(0).getFirstItem());
        assertEquals("ewallet", groups.get(1).key);
    }

    @Test
    public void outletsWithoutKeyStaySeparate() {
        // Two outlets with a null category are not merged: they make two groups.
        List<OutletGroup> groups = OutletGroup.groupByKey(Arrays.asList(outlet("a", null, 1), outlet("b", null, 1)));

        assertEquals(2, groups.size());
        assertNotEquals(groups.get(0), groups.get(0));
    }

    @Test
    public void defaultGroupingUsesDetailsCodeElseId() {
        Outlet withDetails = outlet("711", "c", 1);
        withDetails.details = new Outlet.OutletDetails();
        withDetails.details.code = "convenience";

        // Both outlets share id 711; the one with details.code groups under convenience and the
        // other falls back to its id.
        List<OutletGroup> groups = OutletGroup.groupByDefault(Arrays.asList(withDetails, outlet("711", "c", 2)));

        assertEquals(Arrays.asList("convenience", "711"), Arrays.asList(groups.get(0).key, groups.get(1).key));
    }

    @Test
    public void fieldsSortByIndexWithRequiredFirst() {
        Outlet outlet = outlet("bpi", "bank", 1);
        OutletField account = field("account", 1, false);
        OutletField name = field("name", 0, false);
        OutletField amount = field("amount", 1, true);
        outlet.fields.put(account.name, account);
        outlet.fields.put(name.name, name);
        outlet.fields.put(amount.name, amount);

        // name has index 0; account and amount tie at 1 and the required amount goes first, giving
        // name, amount, account.
        assertEquals(Arrays.asList(name, amount, account), outlet.getSortedFields());
        // Reading back a name that has no field gives the empty string, not null.
        outlet.setFieldValue("unknown", "x");
        assertEquals("", outlet.getFieldValue("unknown"));
    }

    private static OutletField field(String name, int index, boolean required) {
        OutletField field = new OutletField(name);
        field.name = name;
        field.index = index;
        field.required = required;
        return field;
    }
}
