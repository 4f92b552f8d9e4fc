/*
 * Exposes grouped outlets as LiveData, together with a call that loads them for a string of
 * category ids.
 */
package outlet.viewmodel;

import app.cashout.outlets.OutletGroup;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public interface OutletListContract {

    MutableLiveData<List<OutletGroup>> getOutlets();

    void loadOutlets(String categoryIds);

}
