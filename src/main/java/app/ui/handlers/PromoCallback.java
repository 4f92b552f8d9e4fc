/*
 * Fills the wallets screen's promotion pager with the loaded promotions in shuffled order, then
 * decides whether to pop up one promotion in full. The popup is tried at most once per calendar
 * day, tracked in the PROMO_POPUP_PREFS preferences by the last display date and a set of promo
 * hints already shown; the first unseen promo in the order received is shown and recorded. Once
 * every promo has been seen, those preferences are cleared so the cycle starts over. When no popup
 * is shown, an analytics event records that the wallet was viewed without one.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppUtils;
import app.model.options.OptionSet;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PromoCallback implements ResultCallback<List<OptionSet>> {
    public final WalletsFragment fragment;

    public PromoCallback(WalletsFragment fragment) {
        this.fragment = fragment;
    }

    public void onSuccess(Result.SuccessResult<List<OptionSet>> result) {
        List<OptionSet> promotions = result.value;

        // Returns when the fragment is no longer attached, because everything below needs its host
        // activity and views.
        if (!fragment.isAdded()) return;

        // The pager gets a shuffled copy, while the popup logic below walks an unshuffled copy, so
        // the popup follows the order received.
        LinkedList<OptionSet> promotionsList = new LinkedList<>();
        promotionsList.addAll(promotions);
        Collections.shuffle(promotionsList);

        fragment.promotionsAdapter.items = promotionsList;
        // Without onboarding the pager is always shown, with the loading state on when the user is
        // not eligible; with onboarding it is shown only for eligible users, otherwise its
        // visibility is left as it was.
        if (!fragment.showOnboarding) {
            fragment.promotionsAdapter.showLoading = !AppUtils
                    .isEligible(fragment.getHostActivity());
            fragment.promotionsPager.setVisibility(View.VISIBLE);
        } else if (AppUtils.isEligible(fragment.getHostActivity())) {
            fragment.promotionsPager.setVisibility(View.VISIBLE);
        }
        fragment.promotionsPager.setAdapter(fragment.promotionsAdapter);
        fragment.promotionsAdapter.notifyDataSetChanged();

        // Set only for a list of exactly one; a later load with more items does not remove this
        // listener here.
        if (promotionsList.size() == 1) {
            fragment.promotionsPager.setOnTouchListener(TouchBlocker.INSTANCE);
        }

        LinkedList<OptionSet> promoListForPopup = new LinkedList<>();
        promoListForPopup.addAll(promotions);
        boolean displayPromoNow = false;
        // A popup is considered only on a new session, with at least one promo, and while
        // fragmentShown is false.
        if (fragment.newSession && promoListForPopup.size() > 0 && !fragment.fragmentShown) {
            String lastPromoPopupDisplayDate = fragment.getHostActivity()
                    .getSharedPreferences("com.braletix.asia.coinslibrary.PROMO_POPUP_PREFS",
                            Context.MODE_PRIVATE)
                    .getString("KEY_LAST_PROMO_POPUP_DISPLAY_DATE", null);
            // Dates compare as yyyy/MM/dd strings in the device's default time zone, so a stored
            // date blocks further popups until the local calendar day changes.
            String currentTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            boolean shownAlreadyForTheCurrentDate =
                    (lastPromoPopupDisplayDate != null && currentTime != null
                            && lastPromoPopupDisplayDate.equals(currentTime));
            if (!shownAlreadyForTheCurrentDate) {
                for (int i = 0; i < promoListForPopup.size(); i++) {
                    OptionSet promo = promoListForPopup.get(i);
                    String promoIdForPopup = promo.hint;
                    SharedPreferences prefs = fragment.getHostActivity()
                            .getSharedPreferences("com.braletix.asia.coinslibrary.PROMO_POPUP_PREFS",
                                    Context.MODE_PRIVATE);
                    boolean shownAlready = true;
                    // A promo counts as unseen when the history set is absent or lacks its hint;
                    // the null default is never returned here because contains is checked first.
                    if (!prefs.contains("KEY_SEEN_PROMO_AS_POPUP_HISTORY")
                            || !prefs.getStringSet("KEY_SEEN_PROMO_AS_POPUP_HISTORY", null)
                            .contains(promoIdForPopup)) {
                        shownAlready = false;
                    }
                    if (!shownAlready) {
                        // After showing the promo, today's date string is saved so no other popup
                        // appears that day.
                        fragment.showDetailedPromo(promo);
                        //Update promo popup last display date
                        SharedPreferences promoPreferences = fragment.getHostActivity()
                                .getSharedPreferences("com.braletix.asia.coinslibrary.PROMO_POPUP_PREFS",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor promoPreferencesEditor = promoPreferences.edit();
                        promoPreferencesEditor.putString("KEY_LAST_PROMO_POPUP_DISPLAY_DATE",
                                new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
                        promoPreferencesEditor.apply();
                        //Update Seen promo list
                        SharedPreferences.Editor seenPromoEditor = promoPreferences.edit();
                        // The stored set is copied into a new HashSet before adding, because the
                        // set returned by getStringSet must not be modified in place.
                        Set<String> seenPromos = new HashSet<>(promoPreferences.getStringSet(
                                "KEY_SEEN_PROMO_AS_POPUP_HISTORY", new HashSet<>()));
                        seenPromos.add(promo.hint);
                        seenPromoEditor.putStringSet("KEY_SEEN_PROMO_AS_POPUP_HISTORY", seenPromos);
                        seenPromoEditor.apply();
                        // break limits each load to at most one popup.
                        displayPromoNow = true;
                        break;
                    }
                    // Reached only when the last promo is also seen, meaning every hint is in the
                    // history. Clearing removes both keys, including the display date, so a later
                    // load on the same day can pop up the first promo again. Example: hints A and
                    // B with history {A, B} clears the prefs and shows nothing.
                    if (i == promoListForPopup.size() - 1) {
                        //Reset the popup prefs once every promo has been shown as a popup
                        SharedPreferences promoPreferences = fragment.getHostActivity()
                                .getSharedPreferences("com.braletix.asia.coinslibrary.PROMO_POPUP_PREFS",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor promoPreferencesEditor = promoPreferences.edit();
                        promoPreferencesEditor.clear();
                        promoPreferencesEditor.apply();
                    }
                }
            }
        }
        // Sent whenever no popup was shown, including when the session is not new, the list is
        // empty or today's popup already appeared.
        if (!displayPromoNow){
            Analytics analytics = Analytics.with(fragment.getContext());
            Properties params = new Properties();
            params.put("promo shown", false);
            analytics.track("User Views Wallet - After Promo Popup", params, null);
        }
    }

    public void onError(Result.ErrorResult errorResult) { }
}
