/*
 * Callback for a loaded list of selectable items, or an error message.
 */
package app.network.callback;

import app.account.SelectItem;

import java.util.List;

public interface LoadCallbacks {

    interface StringListListener {
        void onError(String errMsg);

        void onLoaded(List<SelectItem> items);
    }
}
