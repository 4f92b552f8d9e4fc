package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import d.m.d.d_2;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (context != null) {
            context = null;
        }
    }

    /**
     * Prefers requireContext(), which throws when detached, and falls back to the stored context.
     * The cast requires any Activity context to be a d_2; anything else falls back to
     * getActivity().
     */
    public d_2 getHostActivity() {
        Context maybeContext = context;
        try {
            maybeContext = requireContext();
        } catch (IllegalStateException e) {
            // maybeContext fallback
        }

        return maybeContext instanceof Activity ? (d_2) maybeContext : getActivity();
    }
}
