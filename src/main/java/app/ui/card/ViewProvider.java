/*
 * Supplies a view; getRootView defaults to that same view.
 */
package app.ui.card;

import android.view.View;

public interface ViewProvider {
    View getView();

    default View getRootView() {
        return getView();
    }
}
