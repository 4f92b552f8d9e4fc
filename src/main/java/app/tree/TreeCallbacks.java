/*
 * Contract for loading a tree: loadTree reports through a listener that receives the title and the
 * list of child items.
 */
package app.tree;

import java.util.List;

public interface TreeCallbacks {
    void loadTree(TreeEventListener listener);

    interface TreeEventListener {
        void onTitleChanged(String title);
        void onChildrenChanged(List<TreeItem> list);
    }
}
