/*
 * Platform (android.app) fragment with no logic of its own that inflates the fragment_blank layout
 * without attaching it to the container, leaving that to the fragment manager.
 */
package app.ui.handlers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import asia.coins.mobile.R;

public class BlankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
