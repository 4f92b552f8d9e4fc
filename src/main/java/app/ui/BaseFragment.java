package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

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
     * The cast requires any Activity context to be a FragmentActivity; anything else falls back to
     * getActivity().
     */
    public FragmentActivity getHostActivity() {
        Context maybeContext = context;
        try {
            maybeContext = requireContext();
        } catch (IllegalStateException e) {
            // maybeContext fallback
        }

        return maybeContext instanceof Activity ? (FragmentActivity) maybeContext : getActivity();
    }

    public FragmentActivity getBaseActivity() {
        return getHostActivity();
    }
}
