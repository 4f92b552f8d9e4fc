/*
 * Shows the saved favorites of the type given in its arguments; the code handles "mobile-load" and
 * "bills". onCreateView builds the list and adapter, sends item taps to a host activity that
 * implements FavoriteItemListener, reloads after a successful delete, and then starts the first
 * load. loadFavorites shows a progress dialog and runs FavoritesLoaderTask; a true result points
 * the adapter at the matching shared WalletUtils list, or shows an empty state whose button leads
 * to buying load or paying a bill. False results and errors offer a retry dialog, and
 * onDestroyView disposes the pending requests and closes the dialog.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.auth.tasks.FavoritesLoaderTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.feed.FavoriteAdapter;
import app.model.favorite.Transaction;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.FavoriteListActivity;

import com.segment.analytics.Analytics;
import com.devspark.appmsg.AppMsg;

public class FavoriteListFragment extends Fragment {

    public ListView listView;
    /**
     * Loading dialog owned by loadFavorites; each new load dismisses the previous one before
     * showing another, and onDestroyView closes it.
     */
    public ProgressDialog progressDialog;
    public FavoriteAdapter adapter;
    public String favoriteType;
    /**
     * Created in onCreateView and reused for every load; its outletType is set from favoriteType
     * before each subscribe.
     */
    public FavoritesLoaderTask favoriteService;
    private static final String ARG_FAVORITE = "ARG_FAVORITE";
    private static final String ARG_MODE = "ARG_MODE";
    /**
     * Starts hidden and is shown only when a load returns an empty list.
     */
    public View emptyView;
    public TextView headerText;
    public TextView infoText;
    public TextView addButton;
    public ImageView emptyIcon;

    /**
     * Packs the type and mode into the arguments bundle, which Android keeps when it re-creates
     * the fragment; onCreate reads them back.
     */
    public static FavoriteListFragment newInstance(String favoriteType, int mode) {
        Bundle args = new Bundle();
        args.putString(ARG_FAVORITE, favoriteType);
        args.putInt(ARG_MODE, mode);
        FavoriteListFragment fragment = new FavoriteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by a host activity that wants tap callbacks; taps on "bills" rows call
     * onBillSelected and taps on "mobile-load" rows call onLoadSelected.
     */
    public interface FavoriteItemListener {
        void onLoadSelected(Transaction transaction);
        void onBillSelected(Transaction transaction);
    }

    /**
     * Switches the adapter's remove mode and redraws the rows; does nothing before onCreateView
     * has created the adapter.
     */
    public void setEditMode(boolean editable) {
        if (adapter != null) {
            adapter.removeMode = editable;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // getArguments must not be null here, so the fragment has to be built through newInstance.
        favoriteType = extras.getString(ARG_FAVORITE);
        extras.getInt(ARG_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        listView = (ListView) view.findViewById(R.id.favoriteList);
        emptyView = view.findViewById(R.id.noFavoritesView);
        emptyIcon = (ImageView) view.findViewById(R.id.emptyFavoriteIcon);
        headerText = (TextView) view.findViewById(R.id.header);
        infoText = (TextView) view.findViewById(R.id.additionalInfo);
        addButton = (Button) view.findViewById(R.id.addToFavorite);
        // A fresh loader and adapter are made each time the view is created, both bound to the
        // current activity.
        favoriteService = new FavoritesLoaderTask(getActivity());
        adapter = new FavoriteAdapter(getActivity(), favoriteType);
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        // The tapped row is looked up by position in the adapter's current favorites list; if the
        // host does not implement FavoriteItemListener, the tap does nothing.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            Transaction item = adapter.favorites.get(position);
            if (favoriteType.equals("bills")) {
                if (getActivity() != null && getActivity() instanceof FavoriteItemListener) {
                    ((FavoriteItemListener) getActivity()).onBillSelected(item);
                }
            } else if (favoriteType.equals("mobile-load")) {
                if (getActivity() != null && getActivity() instanceof FavoriteItemListener) {
                    ((FavoriteItemListener) getActivity()).onLoadSelected(item);
                }
            }
        });
        // Runs after a delete attempt. The delete is logged by type whether or not it succeeded.
        // Success reloads the list; failure shows WalletUtils.lastTag as the message.
        adapter.listener = success -> {
            if (favoriteType.equals("mobile-load")) {
                Analytics.with(getActivity()).track("Load Favorites_User Deletes Favorite", null, null);
            } else if (favoriteType.equals("bills")) {
                Analytics.with(getActivity()).track("Bill Favorites_User Deletes Favorite", null, null);
            }
            if (success) {
                loadFavorites();
            } else {
                AppMsg.makeText(getActivity(), WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
            }
        };
        // The first load starts as soon as the view is built, so the progress dialog appears over
        // the new screen.
        loadFavorites();
        return view;
    }

    /**
     * Disposes the adapter's remove and reminder-off requests and the loader before the view goes
     * away, then closes the loading dialog if it is still up.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.removeRequest.dispose();
            adapter.reminderOffRequest.dispose();
        }
        if (favoriteService != null) {
            favoriteService.dispose();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown after a false or failed load. Retry calls loadFavorites again, which puts up a new
     * progress dialog; Cancel only closes the dialog and leaves the list as it is.
     */
    public final void showRetryDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setPositiveButton("Retry", (dialog, which) -> {
            loadFavorites();
            dialog.dismiss();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        alertDialog.setMessage("An error occurred while trying to load favorites. Please check your internet connection.");
        alertDialog.show();
    }

    /**
     * Static helper that fills the empty-state header, hint text, icon and button for the
     * fragment's type; for any other type only the empty view is made visible.
     */
    public static void showEmptyState(FavoriteListFragment fragment) {
        fragment.emptyView.setVisibility(View.VISIBLE);
        if (fragment.favoriteType.equals("mobile-load")) {
            fragment.headerText.setText("Buy load, add the number to Favorites!");
            fragment.infoText.setText("You can add a name too, so you won’t forget who the number belongs to");
            fragment.emptyIcon.setImageResource(R.drawable.ic_favorites_load);
            fragment.addButton.setText("Buy Load");
            fragment.addButton.setOnClickListener(new FavoriteJaldeTiaClickListener(fragment));
        } else if (fragment.favoriteType.equals("bills")) {
            fragment.headerText.setText("Pay a bill, add it to Favorites!");
            fragment.infoText.setText("You can even set reminders. Never forget to pay a bill again!");
            fragment.emptyIcon.setImageResource(R.drawable.ic_favorites_bills);
            fragment.addButton.setText("Pay a bill");
            // For bills the button goes through PayBillClickListener, which opens the bill payment
            // screen.
            fragment.addButton.setOnClickListener(new PayBillClickListener(fragment));
        }
    }

    public final void loadFavorites() {
        // A dialog from an earlier load is closed first, so progressDialog always refers to the
        // one now on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...");
        // The loader takes its type from outletType, so this must be set before subscribe.
        favoriteService.outletType = favoriteType;
        // Loads on the io scheduler and delivers the result on the main thread, where the views
        // can be changed.
        favoriteService.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A false value is handled like an error and offers a retry.
                if (result.value) {
                    // Each branch tells FavoriteListActivity the page (0 for load, 1 for bills)
                    // and the item count, so the host must be that activity for the cast to
                    // succeed.
                    if (favoriteType.equals("mobile-load")) {
                        // The adapter is pointed directly at the shared WalletUtils list
                        // (pendingReminders for mobile-load, reminders for bills), not at a copy.
                        if (WalletUtils.pendingReminders.size() > 0) {
                            adapter.favorites = WalletUtils.pendingReminders;
                            adapter.notifyDataSetChanged();
                            ((FavoriteListActivity)getActivity()).setPageType(0, adapter.getCount());
                        } else {
                            // An empty list hides the list view, shows the empty state and reports
                            // a count of 0 for the page.
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            showEmptyState(FavoriteListFragment.this);
                            ((FavoriteListActivity)getActivity()).setPageType(0, 0);
                        }
                    } else if (favoriteType.equals("bills")) {
                        if (WalletUtils.reminders.size() > 0) {
                            adapter.favorites = WalletUtils.reminders;
                            adapter.notifyDataSetChanged();
                            ((FavoriteListActivity)getActivity()).setPageType(1, adapter.getCount());
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            showEmptyState(FavoriteListFragment.this);
                            ((FavoriteListActivity)getActivity()).setPageType(1, 0);
                        }
                    }
                } else {
                    showRetryDialog();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Errors follow the same path as a false result: the dialog closes and a retry is
                // offered.
                showRetryDialog();
            }
        });
    }
}
