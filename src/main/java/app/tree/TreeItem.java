/*
 * Serializable tree node holding a key, a value, an optional title and a list of child nodes, so
 * items nest to any depth; children stays null until assigned.
 */
package app.tree;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeItem implements TreeNodeMarker, Serializable {
    public String key;
    public String value;
    public ArrayList<TreeItem> children;
    public String title;

    public TreeItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public TreeItem() {
        // default
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
