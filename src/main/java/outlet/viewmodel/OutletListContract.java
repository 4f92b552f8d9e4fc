package outlet.viewmodel;

import app.cashout.outlets.OutletGroup;

import d.q.r_2;

import java.util.List;

/**
 * This is the view-facing surface of OutletListViewModel.
 */
public interface OutletListContract {

    r_2<List<OutletGroup>> getOutlets();

    /**
     * Takes a comma-joined ids string and publishes its result through getOutlets.
     */
    void loadOutlets(String categoryIds);

}
