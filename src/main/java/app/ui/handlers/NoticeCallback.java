/*
 * Refreshes the wallets screen after the customer load succeeds. It shows or hides the update
 * prompt, sets or clears the notification card from the static notice, and opens an announcement
 * dialog when the result holds a customer with an id. onError leaves the screen unchanged.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppConfigLoader;
import app.customer.Customer;

public class NoticeCallback implements ResultCallback<Customer> {

    public final WalletsFragment host;

    public NoticeCallback(WalletsFragment host) {this.host = host;}

    @Override public void onSuccess(Result.SuccessResult<Customer> result) {

        // Visibility comes from the static config flag, not from the loaded customer.
        host.updatePromptCard.view.setVisibility(AppConfigLoader.updateAvailable ? View.VISIBLE : View.GONE);

        AppConfigLoader.Notice notice = AppConfigLoader.notice;
        if (notice != null) {
            host.notificationCard.message = notice.title;
            // The lambda captures the notice read just above, so a tap opens that notice's title
            // and message even if the config changes later.
            host.notificationCard.cardView.setOnClickListener(v -> {

                Fragment newFragment = new NoticeDialogFragment();
                // Supply input as an argument.
                Bundle args = new Bundle();
                args.putString("title", notice.title);
                args.putString("message", notice.message);
                newFragment.setArguments(args);

                FragmentTransaction transaction = host.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(newFragment, "notice");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the cost of losing it if that state is restored.
                transaction.commitAllowingStateLoss();
                host.fragmentShown = true;
            });
            host.notificationCard.refresh();
        } else {
            host.notificationCard.message = null;
            // Clearing the click handler stops a tap from reopening a previous notice once none is
            // configured.
            host.notificationCard.cardView.setOnClickListener(null);
            host.notificationCard.refresh();
        }

        // Set on every success, whether or not an announcement follows.
        host.announcementsLoading = true;

        Customer customer = result.value;
        if (customer != null && customer.id != null) {
            Fragment newFragment = new AnnouncementDialogFragment();
            // Supply input as an argument.
            Bundle args = new Bundle();
            // The whole Customer is stored as a Serializable argument for the dialog.
            args.putSerializable("announcement", customer);

            newFragment.setArguments(args);
            // The announcement goes through the host's own fragment manager, while the notice
            // dialog above uses the activity's support manager.
            FragmentTransaction transaction = host.getFragmentManager().beginTransaction();
            transaction.add(newFragment, "announcement");
            transaction.commitAllowingStateLoss();
            host.fragmentShown = true;
        }
    }

    @Override public void onError(Result.ErrorResult error) {
        error.getMessage();
    }
}
