/*
 * Holds one choice in a selection list, shown by its label. createPlaceholder gives id -1, an
 * empty value and the label "(select)", marking that nothing is chosen yet.
 */
package app.account;

public class SelectItem {

    public int id;
    public String label;
    public String value;

    public static SelectItem createPlaceholder() {
        SelectItem selectItem = new SelectItem();
        selectItem.id = -1;
        selectItem.value = "";
        selectItem.label = "(select)";
        return selectItem;
    }

    @Override
    public String toString() {
        return label;
    }

}
