/*
 * Builds the wallet home screen: a currency pager with styled tabs, a grid of service shortcuts,
 * promotion and KYC cards, a friends card and a paged stories feed. onCreateView inflates the
 * layout, creates the background tasks and wires the listeners. onActivityCreated then reads the
 * launch arguments, shows any verification result dialog and starts the announcement and promotion
 * loads, so it depends on the views and tasks onCreateView created. Each task does its work on the
 * io scheduler and calls back on the main thread, where the callbacks write into this fragment's
 * public fields. Local broadcasts reload the feed or re-check teller orders, onDestroyView
 * disposes each task and onDestroy unregisters the receivers.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.messaging.data.network.response.Message;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.JaldeTiaActivity;
import com.braletix.coinsapp.views.FavoriteListActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.VerificationActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.facebook.FacebookException;
import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.ChangeRequest;
import app.account.CoinRegistry;
import app.account.Receipt;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.model.options.OptionSet;
import app.story.InviteStory;
import app.story.Story;
import app.auth.DevicePrefs;
import app.auth.SocialErrorMessages;
import wallet.util.WalletUtils;
import app.ui.BaseFragment;
import app.feed.FeedAdapter;
import app.feed.PromotionPagerAdapter;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.wallet.card.BalanceChangeListener;
import app.wallet.card.InviteFriendsCard;
import app.wallet.card.KycPromptCard;
import app.wallet.card.NotificationCard;
import app.wallet.card.UpdatePromptCard;
import app.wallet.card.WalletAccountCard;
import app.wallet.card.PesoWalletCard;
import kyc.notification.KycActionCard;
import app.ui.cards.kyc.KycApprovedCard;
import kyc.notification.KycCard;
import kyc.notification.KycCardManager;
import app.ui.cards.kyc.KycCardPermissionCallback;
import kyc.notification.KycInfoCard;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.di.AppModule;
import app.auth4.LoginPermissions;
import app.mission.api.AsidesApi;
import app.network.api.reward.RewardMissionApi;
import app.mapper.AsideMapper;
import app.mapper.RewardMissionMapper;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.FacebookPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.auth.tasks.AnnouncementLoader;
import app.auth.tasks.AsideListLoader;
import app.auth.tasks.LocalSessionTask;
import app.auth.tasks.RewardMissionTask;
import app.auth.tasks.SocialConnectTask;
import app.auth.tasks.StoriesLoadTask;
import app.wallet.config2.WalletConfigFactory;
import app.crypto.api.CryptoApi;
import messaging.inapp.InAppMessageDialog;
import messaging.inapp.InboxViewModel;
import messaging.inapp.InboxViewModelFactory;
import app.messaging.listener.MessageListener;
import app.messaging.inbox.InboxMessageHandler;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.config.AppUtils;
import app.config.FriendsManager;
import app.config.NetworkUtils;
import app.verification.dialogs.SelfieViewModelFactory;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import app.verification.dialogs.SelfieRequiredDialog;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.domain.KycStatus;
import app.wallet.network.WalletApi;
import app.wallet.mapper.AccountMapper;
import app.wallet.account.CryptoAccountsUseCase;
import app.wallet.account.DeviceCapabilityUseCase;
import app.wallet.account.MarketQuoteLoader;
import app.wallet.account.WalletUpdater;

import com.segment.analytics.Options;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import com.devspark.appmsg.AppMsg;

/**
 * Registered as a MessageListener, so onMessage receives in-app inbox messages and shows them as a
 * dialog. Most state is kept in public fields because the separate callback classes
 * (NoticeCallback, PromoCallback, CurrenciesCallback, WalletListCallback, PendingOrderCallback and
 * others) read and write them directly.
 */
public class WalletsFragment extends BaseFragment implements MessageListener {
    /**
     * Checked in onActivityCreated before the announcement load starts; onCreateView resets it to
     * false.
     */
    public boolean announcementsLoading;
    /**
     * The single progress dialog for a Facebook connect; connectFacebook dismisses any earlier one
     * before it replaces this reference.
     */
    public ProgressDialog connectProgressDialog;
    public InviteFriendsCard inviteFriendsCard;
    /**
     * Set the first time updatePromotionsVisibility shows the cash-in instructions, so that dialog
     * is added at most once per fragment instance.
     */
    public CashInInstructionsDialog dialogFragment;
    public FeedAdapter feedAdapter;
    /**
     * Loader that loadFeed runs with force refresh on; its result goes to WalletListCallback.
     */
    public MarketQuoteLoader feedUseCase;
    public RecyclerView feedRecyclerView;
    /**
     * Friends card view, filled and made visible by showFriendsCard; its visibility is the test
     * used to avoid filling it twice.
     */
    public View friendsCard;
    public boolean fromKycRefresher;
    public boolean fromLongKyc;
    public boolean fromShortIdVerif;
    public boolean fromShortIdVerifUnderage;
    /**
     * Holds the dialog most recently opened by onMessage.
     */
    public InAppMessageDialog inAppMessageFragment;
    public boolean newSession;
    public NotificationCard notificationCard;
    public InboxMessageHandler messagePresenter;
    public ViewGroup newNotificationsContainer;
    public Button loadMoreButton;
    public View loadingStoriesView;
    public KycPromptCard kycPromptCard;
    /**
     * Permission controller for the invite-friends card, built at the end of onActivityCreated;
     * onStart registers it on its own permissions and onStop removes it.
     */
    public PermissionController lifecycleObserver;
    /**
     * Wraps the VerificationViewModel taken from this fragment's ViewModelStore; onActivityCreated
     * observes its status only for users who finished long KYC but are still unverified.
     */
    public VerificationRepositoryAdapter storyCardsController;
    public View lockOutView;
    public String openWalletAction;
    public String openWalletCurrency;
    public View onboardingStoryItem;
    /**
     * Card whose message updateTellerOrderStatus sets or clears; a null message is the "no pending
     * order" state.
     */
    public NotificationCard pendingOrderCard;
    public ViewGroup cardContainer;
    public DeviceCapabilityUseCase walletListUseCase;
    /**
     * Backs the pager adapter: getCount, getPageTitle and getItem all index into it, so it must be
     * replaced before the adapter is notified, as updateWalletTabs does.
     */
    public List<Wallet> walletList;
    public ScreenSlidePagerAdapter walletPagerAdapter;
    public ViewPager walletSlider;
    public RewardMissionTask promptUseCase;
    public UpdatePromptCard updatePromptCard;
    /**
     * Feed prompt requests are made only while this is null, both after a good stories load and on
     * a failed one.
     */
    public String feedNextPage;
    public TabLayout walletTabs;
    /**
     * When true, loadFeedPage asks the recycler's parent to bring the feed into view before
     * loading.
     */
    public boolean scrollToStories;
    /**
     * Guards against overlapping feed loads: loadFeed, refreshFeed and the auto load-more on
     * scroll all check it.
     */
    public boolean feedLoading;
    /**
     * Set true when a Facebook connect starts and back to false when that connect fails; while it
     * is true setPromoVisible does nothing.
     */
    public boolean feedError;
    /**
     * Set true before each user-triggered reload and false after a successful stories load.
     */
    public boolean shouldRefresh;
    public LocalSessionTask localSessionTask;
    public AlertDialog errorDialog;
    public SocialConnectTask facebookConnectUseCase;
    public KycCardManager kycCardManager;
    public StoriesLoadTask storiesLoadTask;
    public boolean feedLoaded;
    public View rootView;
    /**
     * Set true whenever this fragment adds a dialog fragment of its own (verification results, KYC
     * upgrade, cash-in instructions).
     */
    public boolean fragmentShown;
    public AnnouncementLoader announcementLoader;
    public SwipeRefreshLayout swipeContainer;
    public PromotionDialog detailedPromoFragment;
    public AsideListLoader asideLoader;
    public ViewPager promotionsPager;
    public PromotionPagerAdapter promotionsAdapter;
    /**
     * Counts the delayed reloads of stories page 1 after an empty result; reloads stop once it
     * reaches 3.
     */
    public int promoRetryCount;
    /**
     * Controls whether the onboarding story item and promotions pager swap places in
     * updatePromotionsVisibility.
     */
    public boolean showOnboarding;
    /**
     * Listens for the "customer_order_update" local broadcast registered in onCreateView and hands
     * its "status" extra to handleOrderUpdate.
     */
    public final BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            WalletsFragment.this.handleOrderUpdate(status);
        }
    };
    /**
     * Listens for the "wallet" local broadcast and reloads the feed through refreshFeed, which
     * skips the load while one is running or the fragment is detached.
     */
    public final BroadcastReceiver walletUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WalletsFragment.refreshFeed(WalletsFragment.this);
        }
    };

    /**
     * Shortcut for the JaldeTia grid item: after the 100 ms delay it logs the click, shows the
     * selfie prompt and opens JaldeTiaActivity only when the user confirms.
     */
    class JaldeTiaClick implements View.OnClickListener {
        JaldeTiaClick() {
        }

        @Override
        public void onClick(View v) {
            // A Handler made with no looper argument binds to the current thread's looper; clicks
            // arrive on the main thread, so the delayed runnable runs there too.
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Buy Load", params, callback);
                    SelfiePromptDialog.showSelfiePrompt(WalletsFragment.this.getBaseActivity(), AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(WalletsFragment.this.getContext(), JaldeTiaActivity.class);
                            // The session pin travels as an intent extra to each screen opened
                            // from this fragment.
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            // Started from the fragment with request code 0, so the result comes
                            // back through this fragment's onActivityResult.
                            WalletsFragment.this.startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }

    /**
     * Wired to the cash-out grid item in onCreateView; after the 100 ms delay it logs the click
     * and opens the cash-out listing with request code 0.
     */
    class BuyNowClick implements View.OnClickListener {
        BuyNowClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Cash-Out", params, callback);
                    Intent intent = new Intent(WalletsFragment.this.getContext(), CashOutListingActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    WalletsFragment.this.startActivityForResult(intent, 0);
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }


    /**
     * Wired to the cash-in grid item; it logs the click and opens the cash-in listing after 100
     * ms.
     */
    class CashInClick implements View.OnClickListener {
        CashInClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Cash-In", params, callback);
                    Intent intent = new Intent(WalletsFragment.this.getContext(), CashInListingActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    WalletsFragment.this.startActivityForResult(intent, 0);
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }


    /**
     * Wired to the crypto grid item; unlike the other shortcuts it starts the listing through
     * SessionAwareNavigator, with its animate flag turned off, and not for a result.
     */
    class CryptoOnClick implements View.OnClickListener {
        CryptoOnClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Crypto", params, callback);
                    SessionAwareNavigator cryptoRouting = new SessionAwareNavigator(WalletsFragment.this.getBaseActivity());
                    cryptoRouting.animate = false;
                    // The navigator's own activity is the context for the intent, so the listing
                    // starts from the activity the navigator wraps.
                    Activity context = cryptoRouting.activity;
                    Intent intent = new Intent(context, DigitalCurrencyListingActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    cryptoRouting.startActivity(intent);
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }

    /**
     * Wired to the PelbeTec grid item; it opens the listing in its custom-category mode with
     * request code 1 and a slide transition.
     */
    class GamePromoClick implements View.OnClickListener {
        GamePromoClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Game Credits", params, callback);
                    Intent intent = new Intent(WalletsFragment.this.getBaseActivity(), PelbeTecListingActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("outletType", "CUSTOM_CATEGORY");
                    WalletsFragment.this.startActivityForResult(intent, 1);
                    // overridePendingTransition must follow the start call for the slide-in and
                    // slide-out animations to apply to that transition.
                    WalletsFragment.this.getBaseActivity().overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }

    /**
     * Handles the KYC prompt card's button. The stage codes come from updateNotifications: 1
     * email, 2 phone, 3 selfie, 4 ID, 0 none.
     */
    class KycPromptClick implements View.OnClickListener {
        KycPromptClick() {
        }

        @Override
        public void onClick(View v) {
            // An event named by titleText is logged only when a stage is set and a title exists.
            // For stage 3 the randomly chosen subtitle is added as "version", so "More features"
            // gives the event "User Clicks Story Verify Selfie" with version "More features".
            if (WalletsFragment.this.kycPromptCard.stage != 0 && !TextUtils.isEmpty(WalletsFragment.this.kycPromptCard.titleText)) {
                Properties params;
                if (WalletsFragment.this.kycPromptCard.stage == 3 && !TextUtils.isEmpty(WalletsFragment.this.kycPromptCard.subtitleText)) {
                    params = new Properties();
                    String version = WalletsFragment.this.kycPromptCard.subtitleText;
                    params.put("version", version);
                } else {
                    params = null;
                }
                com.segment.analytics.Analytics.with(WalletsFragment.this.getBaseActivity()).track(WalletsFragment.this.kycPromptCard.titleText, params, null);
            }
            // These screens start from the host activity, not the fragment, so their results go to
            // the activity; request codes are 0 for email, 4 for phone, 1 for ID and 2 for selfie.
            if (WalletsFragment.this.kycPromptCard.stage == 1) {
                Intent intent = new Intent(WalletsFragment.this.getBaseActivity(), UpdateEmailActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                WalletsFragment.this.getBaseActivity().startActivityForResult(intent, 0);
            } else if (WalletsFragment.this.kycPromptCard.stage == 2) {
                Intent intent = new Intent(WalletsFragment.this.getBaseActivity(), UpdatePhoneActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                WalletsFragment.this.getBaseActivity().startActivityForResult(intent, 4);
            } else if (WalletsFragment.this.kycPromptCard.stage == 4) {
                new Handler();
                Intent intent = new Intent(WalletsFragment.this.getBaseActivity(), VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                // The extra tells VerificationActivity which step to open first; stage 3 below
                // asks for the selfie step instead.
                intent.putExtra("startIdVerificationOnCreate", true);
                WalletsFragment.this.getBaseActivity().startActivityForResult(intent, 1);
            } else if (WalletsFragment.this.kycPromptCard.stage == 3) {
                Intent intent = new Intent(WalletsFragment.this.getBaseActivity(), VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startSelfieOnCreate", true);
                WalletsFragment.this.getBaseActivity().startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Permission handler behind lifecycleObserver for the invite-friends card. When
     * ErrorLogger.hasFriendsPermission is false the state asks for a rationale first; both
     * requesting and being granted start a Facebook login.
     */
    class LifecycleCallback implements PermissionHandler {
        LifecycleCallback() {
        }

        @Override
        public PermissionState getPermissionState() {
            if (ErrorLogger.hasFriendsPermission(WalletsFragment.this.getBaseActivity())) {
                return PermissionState.PERMISSION_GRANTED;
            } else {
                return PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE;
            }
        }

        @Override
        public void requestPermission() {
            WalletsFragment.this.logInWithFacebook();
        }

        @Override
        public void onGranted() {
            WalletsFragment.this.logInWithFacebook();
        }
    }

    /**
     * Click handler for loadMoreButton; ScrollViewScrollListener also triggers it through
     * callOnClick when the scroll view reaches its end.
     */
    class LoadMoreClick implements View.OnClickListener {
        LoadMoreClick() {
        }

        @Override
        public void onClick(View v) {
            // Nothing loads unless WalletUtils.storedIndex is above 1, the same test that makes the
            // button visible.
            int nextPage = WalletUtils.storedIndex;
            if (nextPage > 1) {
                WalletsFragment.this.loadFeedPage(nextPage);
            }
        }
    }

    /**
     * Loads the next stories page when the scroll view reaches its bottom, as long as the
     * load-more button is visible and no feed load is running.
     */
    class ScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {
        ScrollViewScrollListener() {
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The bottom is reached when scrollY equals the content height minus the viewport
            // height; with 3000 px of content in a 1200 px view that is scrollY 1800.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && WalletsFragment.this.loadMoreButton.getVisibility() == View.VISIBLE) {
                if (!WalletsFragment.this.feedLoading) {
                    WalletsFragment.this.loadMoreButton.callOnClick();
                }
            }
        }
    }

    /**
     * Wired to the favorites grid item; after the 100 ms delay and a confirmed selfie prompt it
     * opens the favorites list, started without a request code.
     */
    class StarClick implements View.OnClickListener {
        StarClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click Favorites", params, callback);
                    SelfiePromptDialog.showSelfiePrompt(WalletsFragment.this.getBaseActivity(), AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(WalletsFragment.this.getContext(), FavoriteListActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            WalletsFragment.this.startActivity(intent);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }

    /**
     * Wired to the "all services" grid item; it logs the click and opens the full services screen
     * with request code 0.
     */
    class ViewAllClick implements View.OnClickListener {
        ViewAllClick() {
        }

        @Override
        public void onClick(View v) {
            Handler mHandler = new Handler();
            Runnable walkClick = new Runnable() {
                @Override
                public void run() {
                    com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                    Properties params = null;
                    Options callback = null;
                    tracker.track("Home Click All", params, callback);
                    Intent intent = new Intent(WalletsFragment.this.getContext(), AllServicesActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    WalletsFragment.this.startActivityForResult(intent, 0);
                }
            };
            mHandler.postDelayed(walkClick, 100L);
        }
    }

    /**
     * Shows one promotion in a dialog: the OptionSet's defaultValue becomes the content and its
     * hint the promotion id. The dialog is kept in detailedPromoFragment so onStop can dismiss it,
     * and commitAllowingStateLoss lets the add go through even after the activity has saved its
     * state.
     */
    public final void showDetailedPromo(OptionSet option) {
        String promoContent = option.defaultValue;
        String promoId = option.hint;
        PromotionDialog promotionDialog = new PromotionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("PROMOTION_CONTENT", promoContent);
        bundle.putString("PROMOTION_ID", promoId);
        promotionDialog.setArguments(bundle);
        this.detailedPromoFragment = promotionDialog;
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(this.detailedPromoFragment, "detailed-promo");
        fTrans.commitAllowingStateLoss();
    }

    /**
     * Runs after onCreateView, whose fields it needs: announcementLoader, asideLoader,
     * storyCardsController, cardContainer and newNotificationsContainer. getArguments() must be
     * non-null, because each flag and extra is read from it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.pendingOrderCard = new NotificationCard(getBaseActivity());
        this.inviteFriendsCard = new InviteFriendsCard(getBaseActivity());
        // Only one result dialog is chosen: the KYC refresher flag wins, then long KYC, then short
        // ID verification; with none set the long-KYC status check below runs instead.
        this.fromKycRefresher = getArguments().getBoolean("from-kyc-refresher", false);
        this.fromLongKyc = getArguments().getBoolean("from-long-kyc", false);
        this.fromShortIdVerif = getArguments().getBoolean("from-short-idverif", false);
        this.fromShortIdVerifUnderage = getArguments().getBoolean("from-short-idverif-underage", false);
        this.scrollToStories = getArguments().getBoolean("EXTRA_SCROLL_TO_STORIES", false);
        this.newSession = getArguments().getBoolean("EXTRA_NEW_SESSION", false);
        this.openWalletCurrency = getArguments().getString("EXTRA_OPEN_WALLET");
        this.openWalletAction = getArguments().getString("EXTRA_OPEN_WALLET_ACTION");
        if (this.fromKycRefresher) {
            ResultPromptDialog resultPromptDialog = ResultPromptDialog.newInstance(R.layout.fragment_kyc_refresher_success);
            FragmentTransaction fTrans = getFragmentManager().beginTransaction();
            fTrans.add(resultPromptDialog, "kyc-refresher-success");
            fTrans.commitAllowingStateLoss();
            this.fragmentShown = true;
        } else if (this.fromLongKyc) {
            // The long-KYC success prompt appears only while the selfie is still pending.
            if (AppSession.getInstance().isSelfiePending(getBaseActivity())) {
                showLongKycSuccess();
            }
        } else if (this.fromShortIdVerif) {
            // After a short ID verification, a selfie that is neither verified nor pending brings
            // up the selfie-required dialog; otherwise the underage or the normal success dialog
            // is shown.
            boolean isSelfieOkay = AppSession.getInstance().isSelfieVerified(getBaseActivity()) || AppSession.getInstance().isSelfiePending(getBaseActivity());
            if (!isSelfieOkay) {
                SelfieRequiredDialog selfieRequiredDialog = new SelfieRequiredDialog();
                // WalletSessionListener receives the selfie-required dialog's button events for
                // this fragment.
                selfieRequiredDialog.setListener(new WalletSessionListener(this));
                FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                fTrans.add(selfieRequiredDialog, "short-idverif-success-noselfie");
                fTrans.commitAllowingStateLoss();
                this.fragmentShown = true;
            } else if (this.fromShortIdVerifUnderage) {
                showUnderageSuccessDialog();
            } else {
                ResultPromptDialog resultPromptDialog = ResultPromptDialog.newInstance(R.layout.fragment_short_idverif_success);
                FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                fTrans.add(resultPromptDialog, "short-idverif-success");
                fTrans.commitAllowingStateLoss();
                this.fragmentShown = true;
            }
        } else {
            AppSession session = AppSession.getInstance();
            Context context = getBaseActivity();
            // Load the long KYC flag from the user preferences when it is not set yet
            if (!session.longKyc) {
                session.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                session.preferences.contains("GONE_THROUGH_LONG_KYC");
                session.longKyc = session.preferences.getBoolean("GONE_THROUGH_LONG_KYC", false);
            }
            // Status observation is limited to users who went through long KYC, are not yet
            // verified, have no identity check pending and have fewer than 3 next steps left.
            if (session.longKyc && !AppSession.getInstance().isVerified(getBaseActivity()) && !AppSession.getInstance().isIdentityPending(getBaseActivity())
                    && AppSession.getInstance().hasNextSteps(getBaseActivity()) && AppSession.getInstance().getNextStepsCount(getBaseActivity()) < 3) {
                this.storyCardsController.observeStatus(new SessionEventListener(this));
            }
        }
        // Underage or closed accounts get no announcements; for others the shown flag is reset
        // before NoticeCallback receives the load result.
        boolean isUnderageOrClosed = AppSession.getInstance().isUnderageOrClosed(getBaseActivity());
        if (!this.announcementsLoading && !isUnderageOrClosed) {
            AppSession.getInstance().setAnnouncementsShown(false, getBaseActivity());
            this.announcementLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new NoticeCallback(this));
        }
        // Promotions are fetched 30 at a time, and PromoCallback fills the promotions pager with
        // the result.
        this.asideLoader.pageSize = 30;
        this.asideLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PromoCallback(this));
        // The card manager draws into newNotificationsContainer, which updateNotifications later
        // fills or hides.
        this.kycCardManager = new KycCardManager(getBaseActivity(), this.newNotificationsContainer);
        this.updatePromptCard = new UpdatePromptCard(getBaseActivity());
        // Cards are stacked in cardContainer in this order: update prompt, KYC prompt, invite
        // friends (hidden at first) and the notification card.
        this.cardContainer.addView(this.updatePromptCard.view);
        UpdatePromptCard updatePromptCard = this.updatePromptCard;
        View.OnClickListener updateAppClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler mHandler = new Handler();
                Runnable walkClick = new Runnable() {
                    @Override
                    public void run() {
                        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getBaseActivity());
                        Properties params = null;
                        Options callback = null;
                        tracker.track("User Clicks Story Update App", params, callback);
                        String appPackageName = WalletsFragment.this.getBaseActivity().getPackageName();
                        try {
                            // The store app's market link is tried first; if no activity can
                            // handle it, ActivityNotFoundException falls through to the web page
                            // for the same package.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            WalletsFragment.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            WalletsFragment.this.startActivity(intent);
                        }
                    }
                };
                mHandler.postDelayed(walkClick, 100L);
            }
        };
        updatePromptCard.updateButton.setOnClickListener(updateAppClick);
        this.notificationCard = new NotificationCard(getBaseActivity());
        this.kycPromptCard = new KycPromptCard(getBaseActivity());
        this.cardContainer.addView(this.kycPromptCard.view);
        KycPromptCard kycPromptCard = this.kycPromptCard;
        View.OnClickListener kycPromptClick = new KycPromptClick();
        kycPromptCard.actionButton.setOnClickListener(kycPromptClick);
        InviteFriendsCard inviteFriendsCard = this.inviteFriendsCard;
        View.OnClickListener inviteFriendsMainClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler mHandler = new Handler();
                Runnable walkClick = new Runnable() {
                    @Override
                    public void run() {
                        // checkPermission consults LifecycleCallback, which either shows the
                        // Facebook rationale or starts the login.
                        WalletsFragment.this.lifecycleObserver.checkPermission();
                    }
                };
                mHandler.postDelayed(walkClick, 100L);
            }
        };
        inviteFriendsCard.inviteImage.setOnClickListener(inviteFriendsMainClick);
        this.cardContainer.addView(this.inviteFriendsCard.view);
        this.inviteFriendsCard.view.setVisibility(View.GONE);
        this.cardContainer.addView(this.notificationCard.view);
        // FriendsManager is a singleton, so this listener outlives the view unless onDestroy
        // clears it; only onFinished acts, filling the friends card if it is not already shown.
        FriendsManager.getInstance().listener = new FriendsManager.FriendsListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onFinished() {
                // All friends are in: show the friends card, as onResume does.
                if (friendsCard.getVisibility() != View.VISIBLE) {
                    showFriendsCard();
                }
            }
        };
        // Created last so onStart, which registers this controller, always finds it set; the
        // rationale is drawn over the invite-friends card.
        this.lifecycleObserver = new PermissionController(new FacebookPermissionRationale(this.inviteFriendsCard.view), new LifecycleCallback());
    }

    /**
     * Inflates the layout, registers both local receivers, builds each background task from the
     * application's AppModule services and wires every view listener. Both wallet pager adapter
     * creation and the inbox subscription start here, before onActivityCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallets, container, false);
        // These receivers are unregistered in onDestroy, not in onDestroyView.
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(walletUpdateReceiver, new IntentFilter("wallet"));
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(orderUpdateReceiver, new IntentFilter("customer_order_update"));
        // The application object must be a MainApplication; its AppModule supplies the wallet,
        // crypto, reward mission and asides services used below.
        AppModule dependencies = ((MainApplication) getBaseActivity().getApplication()).getClientFactory();
        WalletApi assets = dependencies.getAssetService();
        CryptoApi crypto = dependencies.getSearchService();
        RewardMissionApi payments = dependencies.getPaymentService();
        AsidesApi aside = dependencies.getSupportService();
        AsideMapper asideMapper = new AsideMapper(getResources());
        this.facebookConnectUseCase = new SocialConnectTask();
        // The crypto accounts use case combines the wallet service, an account mapper and a config
        // factory built from crypto info and disclaimers; the feed loader below reuses it.
        CryptoAccountsUseCase cryptoAccounts = new CryptoAccountsUseCase(assets, new AccountMapper(), new WalletConfigFactory(new CryptoInfoRepository(getActivity()), new CryptoDisclaimerFactory(getResources())));
        cryptoAccounts.updater = new WalletUpdater(getActivity());
        this.feedUseCase = new MarketQuoteLoader(assets, crypto, new AccountMapper(), cryptoAccounts);
        this.promptUseCase = new RewardMissionTask(payments, new RewardMissionMapper());
        this.walletListUseCase = new DeviceCapabilityUseCase(getBaseActivity());
        this.announcementLoader = new AnnouncementLoader(getBaseActivity());
        this.asideLoader = new AsideListLoader(aside, new app.aside.AsideMapper(asideMapper), "main_promos");
        this.storiesLoadTask = new StoriesLoadTask(getBaseActivity());
        this.localSessionTask = new LocalSessionTask();
        // Stays hidden until KycCardManager puts a card in it.
        this.newNotificationsContainer = (ViewGroup) rootView.findViewById(R.id.newNotificationsContainer);
        this.newNotificationsContainer.setVisibility(View.GONE);
        this.cardContainer = (ViewGroup) rootView.findViewById(R.id.cardContainer);
        this.swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Pull-to-refresh marks a refresh as requested and reuses loadFeed, which ignores the
        // gesture while a load is running.
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WalletsFragment.this.shouldRefresh = true;
                WalletsFragment.this.loadFeed();
            }
        });
        // Size 1 is SwipeRefreshLayout.DEFAULT, the normal spinner size.
        this.swipeContainer.setSize(1);
        this.swipeContainer.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_orange_light,
                android.R.color.holo_blue_dark, android.R.color.holo_green_light);
        SelfieViewModelFactory factory = new SelfieViewModelFactory(getBaseActivity().getApplication());
        // Look up the view model in the store and create it with the factory when it is missing
        ViewModelStore viewModelStore = getViewModelStore();
        VerificationViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get(VerificationViewModel.class);
        this.storyCardsController = new VerificationRepositoryAdapter(viewModel);
        // Resets the load and dialog flags each time the view is created.
        this.feedLoading = false;
        this.feedLoaded = false;
        this.announcementsLoading = false;
        this.feedError = false;
        this.shouldRefresh = true;
        this.fragmentShown = false;
        this.loadingStoriesView = rootView.findViewById(R.id.loadingStoriesView);
        this.promotionsPager = (ViewPager) rootView.findViewById(R.id.promotionsPager);
        this.promotionsPager.setVisibility(View.GONE);
        this.promotionsAdapter = new PromotionPagerAdapter(getContext(), getChildFragmentManager());
        // Side padding is 32 dp and the edge shift is 32 dp minus 8 dp; at a density of 2.0 that
        // is 64 px of padding and a 48 px offset.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, getContext().getResources().getDisplayMetrics());
        int offset = pageMargin - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getContext().getResources().getDisplayMetrics()));
        // With clipToPadding off and side padding set, neighbouring promotion pages stay visible
        // inside the padding.
        this.promotionsPager.setClipToPadding(false);
        this.promotionsPager.setPadding(pageMargin, 0, pageMargin, 0);
        this.promotionsPager.setAdapter(this.walletPagerAdapter);
        // Keeps up to 3 promotion pages on each side of the current one alive.
        this.promotionsPager.setOffscreenPageLimit(3);
        // Shifts every page left by offset while the first item is current and right while the
        // last is, and leaves pages in place for items in between.
        this.promotionsPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (WalletsFragment.this.promotionsPager.getCurrentItem() == 0) {
                    page.setTranslationX(-offset);
                } else if (WalletsFragment.this.promotionsPager.getCurrentItem() == WalletsFragment.this.promotionsAdapter.getCount() - 1) {
                    page.setTranslationX(offset);
                } else {
                    page.setTranslationX(0.0f);
                }
            }
        });
        // Puts an 8 dp gap between promotion pages.
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
        this.promotionsPager.setPageMargin(marginPx);
        com.segment.analytics.Analytics.with(getBaseActivity()).track("User Views Wallet", null, null);
        com.facebook.login.LoginManager manager = com.facebook.login.LoginManager.getInstance();
        // The host must be a MainActivity, because its callbackManager delivers the login result.
        // Success hides the invite card and links the account, cancel only hides the card, and
        // errors are printed.
        manager.registerCallback(((MainActivity) getBaseActivity()).callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }

            @Override
            public void onCancel() {
                WalletsFragment.this.inviteFriendsCard.view.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(com.facebook.login.LoginResult result) {
                WalletsFragment.this.inviteFriendsCard.view.setVisibility(View.GONE);
                WalletsFragment.this.connectFacebook();
            }
        });
        this.walletList = new ArrayList<>();
        this.walletSlider = (ViewPager) rootView.findViewById(R.id.walletSlider);
        this.walletTabs = (TabLayout) rootView.findViewById(R.id.walletTabs);
        // Restyles tab titles as the selection moves: the selected tab gets neutral_70 bold text
        // and the one left behind gets neutral_50 normal text. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and StyleSpan 1 and 0 are Typeface.BOLD and NORMAL.
        this.walletTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.walletSlider) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                SpannableString s = new SpannableString(tab.getText().toString());
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WalletsFragment.this.getContext(), R.color.neutral_70)), 0, tab.getText().length(), 33);
                s.setSpan(new StyleSpan(1), 0, tab.getText().length(), 33);
                tab.setText(s);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                SpannableString s = new SpannableString(tab.getText().toString());
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WalletsFragment.this.getContext(), R.color.neutral_50)), 0, tab.getText().length(), 33);
                s.setSpan(new StyleSpan(0), 0, tab.getText().length(), 33);
                tab.setText(s);
            }
        });
        // INVISIBLE rather than GONE keeps the tab row's layout space while it is hidden.
        this.walletTabs.setVisibility(View.INVISIBLE);
        this.walletTabs.setupWithViewPager(this.walletSlider);
        // With coins already in CoinRegistry the pager gets its adapter at once; otherwise
        // CurrenciesCallback receives the loaded list, and walletPagerAdapter stays null until
        // then, which is why onResume checks it.
        if (!CoinRegistry.getInstance().isEmpty()) {
            this.walletPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), CoinRegistry.getInstance().coins);
            this.walletSlider.setAdapter(this.walletPagerAdapter);
        } else {
            this.walletListUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new CurrenciesCallback(this));
        }
        this.walletSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are looked up in the adapter's SparseArray, which instantiateItem fills,
                // and each selected page is given the adapter's current balance visibility.
                WalletSlideFragment page = (WalletSlideFragment) WalletsFragment.this.walletPagerAdapter.fragments.get(position);
                page.setBalanceVisible(WalletsFragment.this.walletPagerAdapter.showBalance);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.walletSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // On ACTION_DOWN the pager asks its parents not to intercept, so the vertical
                // scroll view does not take over a horizontal swipe; false lets the pager handle
                // the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN && (touchedView instanceof ViewGroup)) {
                    ((ViewGroup) touchedView).requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                return false;
            }
        });
        // Up to 10 pages on each side are kept, so for most wallet counts every page stays
        // instantiated and present in the adapter's fragments map.
        this.walletSlider.setOffscreenPageLimit(10);
        this.walletSlider.setCurrentItem(0);
        View cashInItem = rootView.findViewById(R.id.cashInGridItem);
        View cashOutItem = rootView.findViewById(R.id.cashOutGridItem);
        View jaldeTiaItem = rootView.findViewById(R.id.jaldeTiaGridItem);
        View payBillsItem = rootView.findViewById(R.id.payBillsGridItem);
        View pelbeTecItem = rootView.findViewById(R.id.pelbeTecGridItem);
        View cryptoItem = rootView.findViewById(R.id.bitcoinPriceGridItem);
        View favoritesItem = rootView.findViewById(R.id.favoritesGridItem);
        View allItem = rootView.findViewById(R.id.allGridItem);
        getResources().getColor(R.color.ripple);
        // Each shortcut gets a ripple and its own listener; every listener starts its work 100 ms
        // after the click.
        AppUtils.applyRipple(cashInItem);
        cashInItem.setOnClickListener(new CashInClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(cashOutItem);
        cashOutItem.setOnClickListener(new BuyNowClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(jaldeTiaItem);
        jaldeTiaItem.setOnClickListener(new JaldeTiaClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(payBillsItem);
        // Pay bills shortcut: logs the click and opens PayBillsActivity with request code 0 after
        // the delay.
        payBillsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler mHandler = new Handler();
                Runnable walkClick = new Runnable() {
                    @Override
                    public void run() {
                        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getContext());
                        Properties params = null;
                        Options callback = null;
                        tracker.track("Home Click Pay Bills", params, callback);
                        Intent intent = new Intent(WalletsFragment.this.getContext(), PayBillsActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        WalletsFragment.this.startActivityForResult(intent, 0);
                    }
                };
                mHandler.postDelayed(walkClick, 100L);
            }
        });
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(pelbeTecItem);
        pelbeTecItem.setOnClickListener(new GamePromoClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(cryptoItem);
        cryptoItem.setOnClickListener(new CryptoOnClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(favoritesItem);
        favoritesItem.setOnClickListener(new StarClick());
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(allItem);
        allItem.setOnClickListener(new ViewAllClick());
        this.lockOutView = rootView.findViewById(R.id.lockOutView);
        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.lockOutView);
        // The lock-out view opens a support article in a browser; FLAG_ACTIVITY_NEW_TASK starts it
        // as a separate task.
        this.lockOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://support.example/hc/en-us/articles/115000043182\n"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WalletsFragment.this.startActivity(intent);
            }
        });
        this.feedRecyclerView = (RecyclerView) rootView.findViewById(R.id.feedRecyclerView);
        this.feedAdapter = new FeedAdapter(getContext());
        // PrivacyScreenHolder gives the feed adapter a way back to this fragment.
        this.feedAdapter.listener = new PrivacyScreenHolder(this) {
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.feedRecyclerView.setLayoutManager(linearLayoutManager);
        this.feedRecyclerView.setAdapter(this.feedAdapter);
        // With nested scrolling off, the feed scrolls with the outer NestedScrollView, which is
        // what lets ScrollViewScrollListener notice when the end is reached.
        this.feedRecyclerView.setNestedScrollingEnabled(false);
        this.loadMoreButton = (Button) rootView.findViewById(R.id.loadMoreButton);
        this.loadMoreButton.setOnClickListener(new LoadMoreClick());
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(com.appsflyer.R.id.scrollView);
        // this is for automatically loading more stories
        scrollView.setOnScrollChangeListener(new ScrollViewScrollListener());
        this.friendsCard = rootView.findViewById(R.id.friendsOnCoinsCard);
        this.onboardingStoryItem = rootView.findViewById(R.id.onboardingStoryItem);
        TextView title = (TextView) rootView.findViewById(R.id.onboardingStoryTitle);
        ImageView image = (ImageView) rootView.findViewById(R.id.onboardingStoryImage);
        title.setText(getString(R.string.onboarding_what_can_i_do));
        image.setImageResource(R.drawable.watch_onboarding_video_pem);
        // Each view creation before the onboarding video is watched raises the stored story
        // display count by one and saves it to the onboarding preferences.
        if (!AppUtils.hasWatchedOnboarding(getBaseActivity())) {
            Context context = getBaseActivity();
            AppUtils.loadOnboardingPrefs(context);
            AppUtils.storyDisplayCount++;
            SharedPreferences.Editor editor = context.getSharedPreferences("com.braletix.asia.coinslibrary.ONBOARDING_PREFS", Context.MODE_PRIVATE).edit();
            editor.putInt("STORY_DISPLAY_COUNT", AppUtils.storyDisplayCount);
            editor.apply();
        }
        // Logs the click as not coming from the slider, opens the onboarding article in a custom
        // tab with the dark navbar color, then marks onboarding both watched and clicked.
        this.onboardingStoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(WalletsFragment.this.getBaseActivity());
                Properties params = new Properties();
                Boolean isFromSlider = false;
                params.put("is-from-slider", isFromSlider);
                tracker.track("Onboarding_User Clicks Watch", params, null);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                int color = WalletsFragment.this.getResources().getColor(R.color.navbar_bg_dark);
                builder.setToolbarColor(color);
                builder.build().launchUrl(WalletsFragment.this.getBaseActivity(), Uri.parse("https://blog.example/what-you-can-do-with-the-app/#header"));
                AppUtils.setOnboardingWatched(true, WalletsFragment.this.getBaseActivity());
                AppUtils.setOnboardingClicked(true, WalletsFragment.this.getBaseActivity());
            }
        });
        // With showOnboarding false the onboarding item is hidden and updatePromotionsVisibility
        // takes its plain branch, showing the promotions pager.
        this.showOnboarding = false;
        this.onboardingStoryItem.setVisibility(this.showOnboarding ? View.VISIBLE : View.GONE);
        InboxViewModelFactory inboxFactory = new InboxViewModelFactory(getBaseActivity().getApplication());
        ViewModelStore inboxViewModelStore = getViewModelStore();
        InboxViewModel inboxViewModel = new ViewModelProvider(inboxViewModelStore, inboxFactory).get(InboxViewModel.class);
        // The fragment is both the lifecycle owner and the MessageListener that this handler
        // receives.
        this.messagePresenter = new InboxMessageHandler(this, inboxViewModel, this);
        InboxMessageHandler inboxMessageHandler = this.messagePresenter;
        // Messages are loaded before the observer is attached, and the LiveData then delivers the
        // current list to onMessagesLoaded once the owner is active.
        inboxMessageHandler.inboxViewModel.loadMessages();
        // Messages are observed with the handler's lifecycleOwner, so delivery follows
        // that owner's lifecycle.
        inboxMessageHandler.inboxViewModel.getMessages().observe(inboxMessageHandler.lifecycleOwner, messages -> inboxMessageHandler.onMessagesLoaded(messages));
        return rootView;
    }

    /**
     * Unregisters both local receivers and clears the FriendsManager listener so the singleton no
     * longer calls back into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(this.walletUpdateReceiver);
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(this.orderUpdateReceiver);
        FriendsManager.getInstance().listener = null;
    }

    /**
     * Disposes each task created in onCreateView; the null checks allow for a view that was never
     * fully created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.facebookConnectUseCase != null) {
            this.facebookConnectUseCase.dispose();
        }
        if (this.feedUseCase != null) {
            this.feedUseCase.dispose();
        }
        if (this.promptUseCase != null) {
            this.promptUseCase.dispose();
        }
        if (this.walletListUseCase != null) {
            this.walletListUseCase.dispose();
        }
        if (this.announcementLoader != null) {
            this.announcementLoader.dispose();
        }
        if (this.asideLoader != null) {
            this.asideLoader.dispose();
        }
        if (this.storiesLoadTask != null) {
            this.storiesLoadTask.dispose();
        }
        if (this.localSessionTask != null) {
            this.localSessionTask.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes that FacebookSdk.isFacebookRequestCode accepts are not passed on to super.
        if (!com.facebook.FacebookSdk.isFacebookRequestCode(requestCode)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads the feed on each resume, applies the stored balance visibility to the pager adapter
     * and shows the friends card if the friends load has already finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getBaseActivity() != null) {
            loadFeed();
        }
        String userId = AppSession.getInstance().getUserId(getContext());
        boolean hasViewedBalance = DevicePrefs.isWalletBalanceShown(getContext(), userId);
        if (this.walletPagerAdapter != null) {
            this.walletPagerAdapter.showBalance = hasViewedBalance;
        }
        if (FriendsManager.getInstance().finished && this.friendsCard.getVisibility() != View.VISIBLE) {
            showFriendsCard();
        }
        // Redraws the feed so item state changed while paused is shown.
        this.feedAdapter.notifyDataSetChanged();
        // A set crash-reporting flag on the application is cleared here, and failures are reported
        // and printed without stopping the resume.
        try {
            MainApplication application = (MainApplication) getBaseActivity().getApplication();
            boolean isCrash = application.getCrashReportingEnabled();
            if (isCrash) {
                application.setCrashReportingEnabled(false);
            }
        } catch (Exception createError) {
            WalletUtils.reportException(createError);
            createError.printStackTrace();
        }
        try {
            MainApplication application = (MainApplication) getBaseActivity().getApplication();
            boolean isDebugging = application.getDebugMode();
            // A set debug-mode flag is cleared and, when there is more than one wallet page, the
            // pager moves to the second page.
            if (isDebugging) {
                application.setDebugMode(false);
                if (this.walletPagerAdapter.getCount() > 1) {
                    this.walletSlider.setCurrentItem(1);
                }
            }
        } catch (Exception createError) {
            WalletUtils.reportException(createError);
            createError.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the controller listens to its own permission events only while the
        // fragment is started.
        PermissionController permissionController = this.lifecycleObserver;
        permissionController.permissions.addListener(permissionController);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A promotion dialog that is still showing is closed when the fragment stops, with state
        // loss allowed since state may already be saved.
        if (this.detailedPromoFragment != null && this.detailedPromoFragment.isAdded() && this.detailedPromoFragment.getDialog().isShowing()) {
            this.detailedPromoFragment.dismissAllowingStateLoss();
        }
        PermissionController permissionController = this.lifecycleObserver;
        permissionController.permissions.removeListener(permissionController);
    }

    /**
     * Starts a forced feed refresh when no load is running and the network is up, with the swipe
     * spinner on and feedLoading set; WalletListCallback receives the result. Offline, a bottom
     * alert is shown and no load starts.
     */
    public void loadFeed() {
        if (!this.feedLoading) {
            if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                this.swipeContainer.setRefreshing(true);
                this.feedLoading = true;
                this.feedUseCase.setForceRefresh(true);
                this.feedUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletListCallback(this));
                return;
            }
            if (getBaseActivity() != null) {
                AppMsg bar = AppMsg.makeText(getBaseActivity(), "No internet connection", AppMsg.STYLE_ALERT);
                bar.setLayoutGravity(Gravity.BOTTOM);
                bar.show();
            }
            this.feedLoading = false;
        }
    }

    /**
     * Shows the long-KYC success prompt and logs that it was viewed; "Go" logs a click, and
     * dismissing the prompt links a pending Facebook signup.
     */
    public void showLongKycSuccess() {
        ResultPromptDialog resultPromptDialog = ResultPromptDialog.newInstance(R.layout.fragment_long_kyc_success);
        resultPromptDialog.setListener(new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onConfirm() {
                com.segment.analytics.Analytics.with(WalletsFragment.this.getBaseActivity()).track("Success_User Clicks Go", null, null);
            }

            @Override
            public void onDismiss() {
                WalletsFragment.connectFacebookIfPending(WalletsFragment.this);
            }
        });
        com.segment.analytics.Analytics.with(getBaseActivity()).track("Success_User Views Prompt", null, null);
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(resultPromptDialog, "long-kyc-success");
        fTrans.commitAllowingStateLoss();
        this.fragmentShown = true;
    }

    /**
     * The four terminal statuses clear the pending-order card straight away; any other status
     * re-queries through localSessionTask, and PendingOrderCallback sets the card from the result.
     * status is compared with equals, so it must not be null.
     */
    public final void handleOrderUpdate(String status) {
        if (status.equals("customer_canceled") || status.equals("teller_canceled") || status.equals("teller_declined") || status.equals("released")) {
            updateTellerOrderStatus(false);
        } else {
            this.localSessionTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PendingOrderCallback(this));
        }
    }

    public void setLockOutVisibility(int visibility) {
        this.lockOutView.setVisibility(visibility);
    }

    /**
     * Ignored while feedError is true, so the invite card keeps whatever visibility it has until a
     * connect fails or a new one starts.
     */
    public void setPromoVisible(boolean visible) {
        if (this.feedError) {
            return;
        }
        if (visible) {
            this.inviteFriendsCard.view.setVisibility(View.VISIBLE);
        } else {
            this.inviteFriendsCard.view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the card message to a single pending order or clears it, then refresh redraws the card
     * from that message.
     */
    public final void updateTellerOrderStatus(boolean hasOrder) {
        if (hasOrder) {
            this.pendingOrderCard.message = "1 pending teller order";
            this.pendingOrderCard.refresh();
        } else {
            this.pendingOrderCard.message = null;
            this.pendingOrderCard.refresh();
        }
    }

    /**
     * Links the current Facebook access token to the account. feedError goes true first and only
     * the error callback resets it; a null token shows the social error message and stops.
     */
    public final void connectFacebook() {
        this.feedError = true;
        String token = com.facebook.AccessToken.getCurrentAccessToken().getToken();
        if (token == null) {
            AppMsg bar = AppMsg.makeText(getBaseActivity(), SocialErrorMessages.getSocialErrorMessage(), AppMsg.STYLE_ALERT);
            bar.setLayoutGravity(Gravity.BOTTOM);
            bar.show();
            return;
        }
        if (this.connectProgressDialog != null && !getBaseActivity().isFinishing() && this.connectProgressDialog.isShowing()) {
            this.connectProgressDialog.dismiss();
        }
        this.connectProgressDialog = ProgressDialog.show(getContext(), null, "Connecting Facebook account...");
        // The token must be set on the task before execute, since the task reads it when it runs.
        this.facebookConnectUseCase.accessToken = token;
        this.facebookConnectUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                // Dismisses only while the activity is not finishing and the dialog is showing,
                // then reports success and reloads the feed.
                if (WalletsFragment.this.connectProgressDialog != null && !WalletsFragment.this.getBaseActivity().isFinishing() && WalletsFragment.this.connectProgressDialog.isShowing()) {
                    WalletsFragment.this.connectProgressDialog.dismiss();
                }
                WalletsFragment.this.onFacebookConnected();
            }

            @Override
            public void onError(Result.ErrorResult result) {
                if (WalletsFragment.this.connectProgressDialog != null && !WalletsFragment.this.getBaseActivity().isFinishing() && WalletsFragment.this.connectProgressDialog.isShowing()) {
                    WalletsFragment.this.connectProgressDialog.dismiss();
                }
                if (WalletsFragment.this.getBaseActivity() != null) {
                    // The error dialog is shown only while the fragment is still attached to an
                    // activity.
                    WalletsFragment.this.showErrorDialog("Unable to connect Facebook Account: " + SocialErrorMessages.getSocialErrorMessage());
                }
                WalletsFragment.this.feedError = false;
            }
        });
    }


    /**
     * The dialog is stored in errorDialog so its CLOSE button can cancel it; each call replaces
     * the reference.
     */
    public final void showErrorDialog(String errorText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WalletsFragment.this.errorDialog.cancel();
            }
        });
        builder.setMessage(errorText);
        this.errorDialog = builder.create();
        this.errorDialog.show();
    }


    /**
     * Starts a Facebook login with the read permissions in LoginPermissions; the result arrives at
     * the callback registered in onCreateView. The invite card is hidden at once.
     */
    public final void logInWithFacebook() {
        com.facebook.login.LoginManager manager = com.facebook.login.LoginManager.getInstance();
        manager.logInWithReadPermissions(getBaseActivity(), Arrays.asList(LoginPermissions.PERMISSIONS));
        this.inviteFriendsCard.view.setVisibility(View.GONE);
    }

    /**
     * Shows a success message and forces a feed reload.
     */
    public final void onFacebookConnected() {
        AppMsg bar = AppMsg.makeText(getBaseActivity(), "Facebook successfully connected!", AppMsg.STYLE_INFO);
        bar.setLayoutGravity(Gravity.BOTTOM);
        bar.show();
        this.shouldRefresh = true;
        loadFeed();
    }


    /**
     * Loads stories page 1 with scrollToStories set, so loadFeedPage brings the feed into view.
     */
    public void scrollToStories() {
        this.shouldRefresh = true;
        this.scrollToStories = true;
        loadFeedPage(1);
    }

    public void updatePromotionsVisibility() {
        // With onboarding enabled, the promotions pager stays hidden until the video is watched;
        // after that the onboarding item is hidden and the pager shown if there are promotions.
        if (this.showOnboarding) {
            if (!AppUtils.hasWatchedOnboarding(getBaseActivity())) {
                this.promotionsPager.setVisibility(View.GONE);
            } else {
                this.onboardingStoryItem.setVisibility(View.GONE);
                if (this.promotionsAdapter != null && this.promotionsAdapter.getCount() > 0) {
                    this.promotionsPager.setVisibility(View.VISIBLE);
                }
            }
        } else {
            this.promotionsPager.setVisibility(View.VISIBLE);
        }
        // The cash-in instructions dialog is added only when AppUtils asks for it and this
        // fragment has not added one yet.
        if (AppUtils.showCashInInstructions && this.dialogFragment == null) {
            this.dialogFragment = new CashInInstructionsDialog();
            FragmentTransaction fTrans = getFragmentManager().beginTransaction();
            fTrans.add(this.dialogFragment, "");
            fTrans.commitAllowingStateLoss();
            this.fragmentShown = true;
        }
    }

    /**
     * Rebuilds walletList from the session's wallets and refreshes the pager. Tab mode 0 is
     * TabLayout.MODE_SCROLLABLE and 1 is MODE_FIXED, so 6 wallets scroll and 5 share the width;
     * walletPagerAdapter must already exist.
     */
    public final void updateWalletTabs() {
        this.walletList = new ArrayList<>();
        if (AppSession.getInstance().wallets != null) {
            for (Wallet wallet : AppSession.getInstance().wallets) {
                this.walletList.add(wallet);
            }
            this.walletTabs.setTabMode(AppSession.getInstance().wallets.length > 5 ? 0 : 1);
        }
        this.walletPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Raises the stored upgrade dialog count before showing the prompt; confirming opens
     * verification straight at the ID step.
     */
    public final void showKycUpgradeDialog() {
        AppSession.getInstance().incrementKycUpgradeDialogCount(getBaseActivity());
        ResultPromptDialog resultPromptDialog = ResultPromptDialog.newInstance(R.layout.fragment_kyc_upgrade_account);
        resultPromptDialog.setListener(new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onConfirm() {
                Intent verificationIntent = new Intent(WalletsFragment.this.getBaseActivity(), VerificationActivity.class);
                verificationIntent.putExtra("pin", AppSession.getInstance().pin);
                verificationIntent.putExtra("startIdVerificationOnCreate", true);
                WalletsFragment.this.startActivity(verificationIntent);
            }

            @Override
            public void onDismiss() {
            }
        });
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(resultPromptDialog, "long-kyc-upgrade");
        fTrans.commitAllowingStateLoss();
        this.fragmentShown = true;
    }

    /**
     * Shows the underage success prompt; confirming logs the click and opens the parental consent
     * form.
     */
    public final void showUnderageSuccessDialog() {
        ResultPromptDialog resultPromptDialog = ResultPromptDialog.newInstance(R.layout.fragment_short_idverif_success_underage);
        resultPromptDialog.setListener(new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onConfirm() {
                com.segment.analytics.Analytics.with(WalletsFragment.this.getBaseActivity()).track("Underage Success_User Clicks Complete", null, null);
                AppUtils.openUrl(WalletsFragment.this.getBaseActivity(), "https://forms.example/forms/parental_consent_form");
            }

            @Override
            public void onDismiss() {
            }
        });
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(resultPromptDialog, "short-id-verif-success-underage");
        fTrans.commitAllowingStateLoss();
        this.fragmentShown = true;
    }

    /**
     * Same pending-order query as handleOrderUpdate runs for any non-terminal status.
     */
    public final void refreshPendingOrders() {
        this.localSessionTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PendingOrderCallback(this));
    }

    /**
     * Runs once per Facebook signup that has a current token: a stored, non-blank Facebook id
     * counts as already linked and only reloads the feed, otherwise the token is linked. The
     * signup flag is then cleared and the invite card hidden.
     */
    public static void connectFacebookIfPending(WalletsFragment fragment) {
        if (fragment.getBaseActivity() != null && AppSession.getInstance().isFbSignup(fragment.getBaseActivity())
                && com.facebook.AccessToken.getCurrentAccessToken() != null && com.facebook.AccessToken.getCurrentAccessToken().getToken() != null) {
            if (AppSession.getInstance().getFacebookId(fragment.getBaseActivity()) != null
                    && !AppSession.getInstance().getFacebookId(fragment.getBaseActivity()).trim().isEmpty()) {
                fragment.onFacebookConnected();
            } else {
                fragment.connectFacebook();
            }
            AppSession.getInstance().setFbSignup(false, fragment.getBaseActivity());
            fragment.inviteFriendsCard.view.setVisibility(View.GONE);
        }
    }

    /**
     * AddressBookCallback receives the reward mission prompt result for this fragment.
     */
    public static void requestFeedPrompt(WalletsFragment fragment) {
        fragment.promptUseCase.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new AddressBookCallback(fragment));
    }

    /**
     * Reloads only while attached and not already loading, so repeated wallet broadcasts do not
     * stack up loads.
     */
    public static void refreshFeed(WalletsFragment fragment) {
        if (fragment.getBaseActivity() != null && !fragment.feedLoading) {
            fragment.loadFeed();
        }
    }

    /**
     * Selects the wallet page named in the launch arguments by a case-insensitive match, so "btc"
     * matches "BTC". "send" or "receive" opens that page's action and finishes the host activity.
     * After a match both arguments are cleared so later calls do nothing; without a match they
     * stay set.
     */
    public static void selectWalletFromArgs(WalletsFragment fragment) {
        if (fragment.openWalletCurrency != null && fragment.openWalletAction != null && fragment.walletPagerAdapter != null) {
            int j = 0;
            while (j < fragment.walletPagerAdapter.getCount()) {
                Wallet wallet = fragment.walletList.get(j);
                if (wallet != null && wallet.currency.equalsIgnoreCase(fragment.openWalletCurrency)) {
                    fragment.walletSlider.setCurrentItem(j);
                    // getFragmentAt returns the page only while it is instantiated, since
                    // destroyItem drops it from the map.
                    WalletSlideFragment page = (WalletSlideFragment) fragment.walletPagerAdapter.getFragmentAt(j);
                    if (fragment.openWalletAction.equalsIgnoreCase("send")) {
                        page.openSend();
                        fragment.getBaseActivity().finish();
                    } else if (fragment.openWalletAction.equalsIgnoreCase("receive")) {
                        page.openReceive();
                        fragment.getBaseActivity().finish();
                    }
                    fragment.openWalletCurrency = null;
                    fragment.openWalletAction = null;
                    return;
                }
                j++;
            }
        }
    }

    /**
     * Two passes: the first picks the single next upgrade step for the KYC prompt card, the second
     * builds candidate notification cards and lets KycCardManager decide whether to show the first
     * one. card must be a HelpCenterUpdates unless a change request prompt applies.
     */
    public void updateNotifications(HelpCenterCallbacks card) {
        int promptStage;
        String promptText = null;
        String titleText = null;
        // Stage starts at 0 so an account with nothing left to do hides the prompt card.
        this.kycPromptCard.stage = 0;
        String email = AppSession.getInstance().getStoredEmail(this.kycPromptCard.context);
        promptStage = R.drawable.img_upgrade_account;
        // Steps are checked in order: email, phone, selfie, ID. An email that is blank or the
        // literal string "null" counts as missing and gives stage 1.
        if (email != null && !AppSession.getInstance().getEmail().trim().equals("") && !AppSession.getInstance().getEmail().equalsIgnoreCase("null")) {
            if (AppSession.getInstance().getPhone(this.kycPromptCard.context) == null || AppSession.getInstance().getPhone(this.kycPromptCard.context).equals("")) {
                this.kycPromptCard.stage = 2;
                this.kycPromptCard.titleText = "User Clicks Story Verify Mobile";
                promptText = "Verify your mobile with just a few taps";
            } else if (!AppSession.getInstance().isSelfieVerified(this.kycPromptCard.context)) {
                this.kycPromptCard.stage = 3;
                this.kycPromptCard.titleText = "User Clicks Story Verify Selfie";
                String[] titles = {"Take a quick selfie", "Want more great features? Take a quick selfie"};
                String[] subtitles = {"Quick selfie", "More features"};
                // One random index picks both the title and its paired subtitle, so the logged
                // version always matches the text shown.
                int titleIndex = new Random().nextInt(titles.length);
                promptText = titles[titleIndex];
                this.kycPromptCard.subtitleText = subtitles[titleIndex];
            } else if (!AppSession.getInstance().isVerified(this.kycPromptCard.context)) {
                this.kycPromptCard.stage = 4;
                this.kycPromptCard.titleText = "User Clicks Story Verify ID";
                promptText = "Upload your ID and give some basic info";
            } else {
                // promptStage doubles as the icon resource; 0 marks a fully verified account and
                // clears the texts below.
                promptStage = 0;
                promptText = null;
            }
        } else {
            this.kycPromptCard.stage = 1;
            this.kycPromptCard.titleText = "User Clicks Story Verify Email";
            promptText = "Verify your email with just a few taps";
        }

        if (promptStage != 0) {
            titleText = "Upgrade your account!";
        } else {
            promptText = null;
            promptStage = 0;
            titleText = null;
        }

        // The card is shown with the upgrade icon, title and step text only when a stage was
        // chosen.
        if (this.kycPromptCard.stage != 0) {
            this.kycPromptCard.iconView.setImageResource(promptStage);
            this.kycPromptCard.titleView.setText(titleText);
            this.kycPromptCard.descriptionView.setText(promptText);
            this.kycPromptCard.view.setVisibility(View.VISIBLE);
        } else {
            this.kycPromptCard.view.setVisibility(View.GONE);
        }

        KycCardManager cardManager = this.kycCardManager;
        // The previous card is kept as fallbackCard so the later checks can tell whether the card
        // type changed.
        cardManager.fallbackCard = cardManager.card;
        cardManager.requestHandler = card;
        List list = new ArrayList<>();
        // A pending email or phone change request is the only candidate when one applies;
        // otherwise support, selfie, ID, address and extra cards are collected and sorted.
        if (AppSession.getInstance().shouldShowKycPrompt(cardManager.activity)) {
            ChangeRequest changeRequest = AppSession.getInstance().getNextKycPrompt(cardManager.activity);
            KycActionCard changeCard;
            if (changeRequest == null) {
                cardManager.container.setVisibility(View.GONE);
                changeCard = null;
            } else {
                // Type codes are 12 for an email change and 14 for a phone change; the body
                // includes the request's creation date in short form.
                changeCard = new KycActionCard(cardManager.activity, changeRequest.type.equals("email") ? 12 : 14,
                        cardManager.activity.getString(changeRequest.type.equals("email")
                        ? R.string.home_notif_email_change_request_header
                        : R.string.home_notif_phone_change_request_header),
                        cardManager.activity.getString(R.string.home_notif_change_request_body, WalletUtils.formatDateShort(changeRequest.createdAt)),
                        cardManager.dismissListener, "Stop Change", cardManager.stopChangeListener);
                Intent intent = new Intent();
                intent.putExtra("updateRequest", changeRequest);
                changeCard.intent = intent;
            }
            // With no request the null is still added, so the card picked below is null and the
            // container stays hidden.
            list.add(changeCard);
        } else {
            KycActionCard supportCard;
            // The cast assumes the HelpCenterCallbacks passed to updateNotifications is a
            // HelpCenterUpdates. Any other implementation throws ClassCastException here.
            if (((HelpCenterUpdates) cardManager.requestHandler).hasUpdates) {
                supportCard = new KycActionCard(cardManager.activity, 15,
                        cardManager.activity.getString(R.string.home_notif_support_available_header),
                        cardManager.activity.getString(R.string.home_notif_support_available_body), cardManager.dismissNewMessageListener,
                        cardManager.activity.getString(R.string.view_message), cardManager.viewMessageListener);
            } else {
                supportCard = null;
            }
            if (supportCard != null) {
                list.add(supportCard);
            }
            AppSession selfieSession = AppSession.getInstance();
            KycActionCard selfieCard;
            if (selfieSession == null) {
                cardManager.container.setVisibility(View.GONE);
                selfieCard = null;
            } else if (!new KycStatus(selfieSession).hasTag("selfie", "regular_kyc_refresh")) {
                // Code 1 covers a selfie never submitted and code 2 a rejected one; pending or
                // verified selfies add no card.
                if (!selfieSession.isSelfiePending(cardManager.activity) && !selfieSession.isSelfieVerified(cardManager.activity)
                        && !selfieSession.isSelfieRejected(cardManager.activity)) {
                    selfieCard = new KycActionCard(cardManager.activity, 1,
                            cardManager.activity.getString(R.string.home_notif_no_selfie_header),
                            cardManager.activity.getString(R.string.home_notif_no_selfie_body), cardManager.dismissNotSubmittedListener,
                            "Take Selfie", cardManager.verifyNotSubmittedListener);
                } else if (selfieSession.isSelfieRejected(cardManager.activity)) {
                    selfieCard = new KycActionCard(cardManager.activity, 2,
                            cardManager.activity.getString(R.string.home_notif_selfie_rejected_header),
                            cardManager.activity.getString(R.string.home_notif_selfie_rejected_body), cardManager.dismissRejectedListener,
                            "Read More", cardManager.verifyLevel1Listener);
                } else {
                    selfieCard = null;
                }
            } else {
                selfieCard = null;
            }
            if (selfieCard != null) {
                list.add(selfieCard);
            }
            AppSession idSession = AppSession.getInstance();
            KycCard idCard;
            if (idSession == null) {
                cardManager.container.setVisibility(View.GONE);
                idCard = null;
            } else if (!new KycStatus(idSession).hasTag("identity", "regular_kyc_refresh")) {
                // ID card codes: 3 not submitted, 6 or 5 pending for adults or minors, 7 rejected,
                // 4 re-verification needed, 8 approved with no address step started.
                if (!idSession.isIdentityPending(cardManager.activity) && !idSession.isIdentityRejected(cardManager.activity)
                        && !idSession.isVerified(cardManager.activity)) {
                    idCard = new KycActionCard(cardManager.activity, 3,
                            cardManager.activity.getString(R.string.home_notif_no_id_header),
                            cardManager.activity.getString(R.string.home_notif_no_id_body), cardManager.dismissNotSubmittedListener,
                            "Upload ID", cardManager.verifyAccountListener);
                } else if (idSession.isIdentityPending(cardManager.activity)) {
                    Date birthDate = idSession.getBirthDate(cardManager.activity);
                    boolean underage;
                    if (birthDate != null) {
                        Calendar birth = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        birth.setTime(birthDate);
                        // Age is the difference in years, less one if this year's birthday is
                        // still ahead. For example, born on 19 July 2006 and checked on 29 May
                        // 2024 gives 18 - 1 = 17, which is underage.
                        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                        // One year less when this year's birthday has not passed yet
                        underage = (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH) ? age - 1 : age) < 18;
                    } else {
                        underage = false;
                    }
                    // An unknown birth date counts as adult and gets the informational pending
                    // card; minors get the card with the consent form action.
                    if (!underage) {
                        idCard = new KycInfoCard(cardManager.activity, 6,
                                cardManager.activity.getString(R.string.home_notif_id_pending_normalage_header),
                                cardManager.activity.getString(R.string.home_notif_id_pending_normalage_body), cardManager.dismissPendingListener);
                    } else {
                        idCard = new KycActionCard(cardManager.activity, 5,
                                cardManager.activity.getString(R.string.home_notif_id_pending_underage_header),
                                cardManager.activity.getString(R.string.home_notif_id_pending_underage_body), cardManager.dismissPendingListener,
                                "Fill up Form", cardManager.consentFormListener);
                    }
                } else if (idSession.isIdentityRejected(cardManager.activity)) {
                    idCard = new KycActionCard(cardManager.activity, 7,
                            cardManager.activity.getString(R.string.home_notif_id_rejected_header),
                            cardManager.activity.getString(R.string.home_notif_id_rejected_body), cardManager.dismissRejectedListener,
                            "Read More", cardManager.verifyLevel2Listener);
                } else if (idSession.needsIdRefresh(cardManager.activity)) {
                    idCard = new KycActionCard(cardManager.activity, 4,
                            cardManager.activity.getString(R.string.home_notif_id_reverification_header),
                            cardManager.activity.getString(R.string.home_notif_id_reverification_body),
                            cardManager.activity.getString(R.string.learn_more), cardManager.faqListener,
                            cardManager.activity.getString(R.string.update), cardManager.reVerifyListener);
                } else if (idSession.isVerified(cardManager.activity) && !idSession.isAddressPending(cardManager.activity)
                        && !idSession.isAddressRejected(cardManager.activity) && !idSession.isAddressVerified(cardManager.activity)) {
                    idCard = new KycApprovedCard(cardManager.activity, 8,
                            cardManager.activity.getString(R.string.home_notif_id_approved_header),
                            cardManager.activity.getString(R.string.home_notif_id_approved_body), cardManager.dismissSuccessListener);
                } else {
                    idCard = null;
                }
            } else {
                idCard = null;
            }
            if (idCard != null) {
                list.add(idCard);
            }
            AppSession addressSession = AppSession.getInstance();
            KycCard addressCard;
            if (addressSession == null) {
                cardManager.container.setVisibility(View.GONE);
                addressCard = null;
            } else if (!new KycStatus(addressSession).hasTag("address", "regular_kyc_refresh")) {
                // Address card codes: 9 pending, 10 rejected, 11 approved.
                if (addressSession.isAddressPending(cardManager.activity)) {
                    addressCard = new KycInfoCard(cardManager.activity, 9,
                            cardManager.activity.getString(R.string.home_notif_address_pending_header),
                            cardManager.activity.getString(R.string.home_notif_address_pending_body), cardManager.dismissPendingListener);
                } else if (addressSession.isAddressRejected(cardManager.activity)) {
                    addressCard = new KycActionCard(cardManager.activity, 10,
                            cardManager.activity.getString(R.string.home_notif_address_rejected_header),
                            cardManager.activity.getString(R.string.home_notif_address_rejected_body), cardManager.dismissRejectedListener,
                            "Read More", cardManager.verifyLevel3Listener);
                } else if (addressSession.isAddressVerified(cardManager.activity)) {
                    addressCard = new KycApprovedCard(cardManager.activity, 11,
                            cardManager.activity.getString(R.string.home_notif_address_approved_header),
                            cardManager.activity.getString(R.string.home_notif_address_approved_body), cardManager.dismissSuccessListener);
                } else {
                    addressCard = null;
                }
            } else {
                addressCard = null;
            }
            if (addressCard != null) {
                list.add(addressCard);
            }
            // The manager may add one more card of its own.
            KycCard extraCard = cardManager.createCard();
            if (extraCard != null) {
                list.add(extraCard);
            }
            // The raw list relies on the cards' natural ordering, and the first card after sorting
            // is the one considered for display.
            Collections.sort(list);
        }
        if (!list.isEmpty() && list.size() >= 1) {
            cardManager.card = (KycCard) list.get(0);
            AppSession session = AppSession.getInstance();
            String lastRequestId = session.getKycPromptId(cardManager.activity);
            Context prefsContext = cardManager.activity;
            String userId = session.userId;
            // The last shown prompt type is stored in the device preferences under a key prefixed
            // with the hashed user id; 0 means none yet.
            int promptType = prefsContext.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE)
                    .getInt(WalletUtils.sha256Hex(userId) + ":KYC_PROMPT_TYPE", 0);
            int promptCount = session.getKycPromptCount(cardManager.activity);
            if (cardManager.card != null) {
                KycCard previousCard = cardManager.fallbackCard;
                // Moving from a help-center card to a card with a different code shows the new
                // card unless it has been shown more than 3 times.
                boolean typeChanged = previousCard != null && previousCard.isHelpCenter()
                        && cardManager.fallbackCard.getCode() != cardManager.card.getCode();
                Intent cardData = cardManager.card.intent;
                ChangeRequest pendingRequest;
                if (cardData != null && cardData.hasExtra("updateRequest")) {
                    pendingRequest = (ChangeRequest) cardManager.card.intent.getSerializableExtra("updateRequest");
                } else {
                    pendingRequest = null;
                }
                if (typeChanged) {
                    if (promptCount > 3) {
                        cardManager.container.setVisibility(View.GONE);
                    } else {
                        cardManager.container.setVisibility(View.VISIBLE);
                        cardManager.container.removeAllViews();
                        cardManager.container.addView(cardManager.card.getView());
                    }
                } else if (promptType != cardManager.card.getCode()) {
                    ((MainApplication) cardManager.activity.getApplicationContext()).setKycPromptShown(true);
                    if (pendingRequest != null) {
                        session.setKycPromptId(cardManager.activity, pendingRequest.requestId);
                    }
                    if (!cardManager.card.isHelpCenter()) {
                        session.setKycPromptType(cardManager.activity, cardManager.card.getCode());
                        session.setKycPromptCount(cardManager.activity, 1);
                    }
                    cardManager.container.setVisibility(View.VISIBLE);
                    cardManager.container.removeAllViews();
                    cardManager.container.addView(cardManager.card.getView());
                } else if (pendingRequest != null && !pendingRequest.requestId.equals(lastRequestId)) {
                    ((MainApplication) cardManager.activity.getApplicationContext()).setKycPromptShown(true);
                    session.setKycPromptId(cardManager.activity, pendingRequest.requestId);
                    if (!cardManager.card.isHelpCenter()) {
                        session.setKycPromptType(cardManager.activity, cardManager.card.getCode());
                        session.setKycPromptCount(cardManager.activity, 1);
                    }
                    cardManager.container.setVisibility(View.VISIBLE);
                    cardManager.container.removeAllViews();
                    cardManager.container.addView(cardManager.card.getView());
                } else {
                    // An unchanged card appears once per app run while its count is below 3;
                    // informational and approved cards raise the count. With count 2 it goes to 3
                    // and the card is not shown again, while a count of exactly 3 leaves the
                    // container as it is.
                    MainApplication application = (MainApplication) cardManager.activity.getApplicationContext();
                    if (!application.isKycPromptShown() && promptCount < 3) {
                        application.setKycPromptShown(true);
                        KycCard currentCard = cardManager.card;
                        if ((currentCard instanceof KycApprovedCard || currentCard instanceof KycInfoCard) && !cardManager.card.isHelpCenter()) {
                            session.setKycPromptCount(cardManager.activity, promptCount + 1);
                        }
                        // The container is not cleared in this branch, so the view is added only
                        // when there was no previous card in it.
                        if (cardManager.fallbackCard == null) {
                            cardManager.container.setVisibility(View.VISIBLE);
                            cardManager.container.addView(cardManager.card.getView());
                        }
                    } else if (promptCount > 3) {
                        cardManager.container.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            cardManager.container.setVisibility(View.GONE);
        }
        KycCard shownCard = cardManager.card;
        if (shownCard != null) {
            // The shown card gets its own camera permission controller, registered as a listener
            // on its permissions straight away.
            cardManager.presenter = new PermissionController(new CameraPermissionRationale(shownCard.getView()), new KycCardPermissionCallback(cardManager));
            PermissionController permissionController = cardManager.presenter;
            permissionController.permissions.addListener(permissionController);
        }
    }

    /**
     * Needs at least 4 friends; with 7 the header reads "<first name> and 6 other friends use …".
     * The first four photos are loaded at 300 by 300 and the fifth and sixth only when those
     * friends exist, otherwise their views are hidden.
     */
    public final void showFriendsCard() {
        int friendCount = FriendsManager.getInstance().getFriends().size();
        if (friendCount < 4) {
            return;
        }
        TextView headerView = (TextView) this.rootView.findViewById(R.id.headerText);
        String friendName = FriendsManager.getInstance().getFriends().get(0).name;
        headerView.setText(friendName + " and " + (friendCount - 1) + " other friends use Walletly");
        ImageView profileImage1 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage1);
        ImageView profileImage2 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage2);
        ImageView profileImage3 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage3);
        ImageView profileImage4 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage4);
        ImageView profileImage5 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage5);
        ImageView profileImage6 = (RoundedImageView) this.rootView.findViewById(R.id.profileImage6);
        String imageUrl = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(0).socialId, 300, 300);
        WalletUtils.getSessionComponent(profileImage1.getContext()).load(imageUrl).placeholder(R.drawable.profile).into(profileImage1);
        String imageUrl2 = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(1).socialId, 300, 300);
        WalletUtils.getSessionComponent(profileImage2.getContext()).load(imageUrl2).placeholder(R.drawable.profile).into(profileImage2);
        String imageUrl3 = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(2).socialId, 300, 300);
        WalletUtils.getSessionComponent(profileImage3.getContext()).load(imageUrl3).placeholder(R.drawable.profile).into(profileImage3);
        String imageUrl4 = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(3).socialId, 300, 300);
        WalletUtils.getSessionComponent(profileImage4.getContext()).load(imageUrl4).placeholder(R.drawable.profile).into(profileImage4);
        if (friendCount > 4) {
            String imageUrl5 = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(4).socialId, 300, 300);
            WalletUtils.getSessionComponent(profileImage5.getContext()).load(imageUrl5).placeholder(R.drawable.profile).into(profileImage5);
        } else {
            profileImage5.setVisibility(View.GONE);
        }
        if (friendCount > 5) {
            String imageUrl6 = ErrorLogger.getProfileImageUrl(getBaseActivity(), FriendsManager.getInstance().getFriends().get(5).socialId, 300, 300);
            WalletUtils.getSessionComponent(profileImage6.getContext()).load(imageUrl6).placeholder(R.drawable.profile).into(profileImage6);
        } else {
            profileImage6.setVisibility(View.GONE);
        }
        this.friendsCard.setVisibility(View.VISIBLE);
    }


    /**
     * Loads one page of stories into the feed. The page number is set on the task before execute,
     * and the button is disabled until a successful result re-enables it.
     */
    public final void loadFeedPage(int pageNumber) {
        // The loading view appears only for an empty feed, so later pages load under the existing
        // items.
        if (this.feedAdapter.getItemCount() == 0) {
            this.loadingStoriesView.setVisibility(View.VISIBLE);
        }
        this.loadMoreButton.setText("Loading...");
        this.loadMoreButton.setEnabled(false);
        if (this.scrollToStories && this.feedRecyclerView != null && this.feedRecyclerView.getParent() != null) {
            ViewParent parent = this.feedRecyclerView.getParent();
            parent.requestChildFocus(this.feedRecyclerView, this.feedRecyclerView);
        }
        StoriesLoadTask stories = this.storiesLoadTask;
        stories.page = pageNumber;
        this.storiesLoadTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                WalletsFragment.this.loadingStoriesView.setVisibility(View.GONE);
                WalletsFragment.this.loadMoreButton.setText("Load more stories");
                WalletsFragment.this.loadMoreButton.setEnabled(true);
                // WalletUtils.storedIndex is read as the next page number here and in LoadMoreClick.
                // The button is shown only when it is above 1.
                if (WalletUtils.storedIndex > 1) {
                    WalletsFragment.this.loadMoreButton.setVisibility(View.VISIBLE);
                } else {
                    WalletsFragment.this.loadMoreButton.setVisibility(View.GONE);
                }
                if (result.value.booleanValue()) {
                    FeedAdapter feedAdapter = WalletsFragment.this.feedAdapter;
                    if (WalletUtils.recordItems == null) {
                        WalletUtils.recordItems = new LinkedList<>();
                    }
                    // The adapter now holds the same list object as WalletUtils.recordItems, so the
                    // invite story inserted below also ends up in that shared list.
                    feedAdapter.items = WalletUtils.recordItems;
                    // With more than 10 items the invite story goes in at selectedPosition unless
                    // one is already there; for 12 items and position 5 it becomes item 5 of 13.
                    // With fewer than 10, it is appended and selectedPosition moves to it, so 7
                    // items put it at index 7.
                    if (feedAdapter.items.size() > 10 && feedAdapter.selectedPosition != -1 && feedAdapter.inviteItem != null && !(feedAdapter.items.get(feedAdapter.selectedPosition) instanceof InviteStory)) {
                        // adds invite promo card to loaded stories
                        feedAdapter.items.add(feedAdapter.selectedPosition, feedAdapter.inviteItem);
                    } else if (feedAdapter.items.size() < 10 && feedAdapter.selectedPosition != -1 && feedAdapter.inviteItem != null) {
                        feedAdapter.items.add(feedAdapter.inviteItem);
                        feedAdapter.selectedPosition = feedAdapter.items.size() - 1;
                    }
                    feedAdapter.notifyDataSetChanged();
                    WalletsFragment.this.feedAdapter.notifyDataSetChanged();
                    if (WalletUtils.recordItems == null) {
                        WalletUtils.recordItems = new LinkedList<>();
                    }
                    // An empty result schedules another page-1 load after 5 seconds;
                    // promoRetryCount limits these to 3 (counts 0, 1 and 2 retry) and the fragment
                    // must still be attached.
                    if (WalletUtils.recordItems.size() == 0) {
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (WalletsFragment.this.getBaseActivity() != null && WalletsFragment.this.promoRetryCount < 3) {
                                    WalletsFragment.this.loadFeedPage(1);
                                    WalletsFragment.this.promoRetryCount++;
                                }
                            }
                        };
                        handler.postDelayed(runnable, 5000L);
                    }
                    // The feed prompt is requested after a good load only while feedNextPage is
                    // null.
                    if (WalletsFragment.this.feedNextPage == null) {
                        WalletsFragment.requestFeedPrompt(WalletsFragment.this);
                    }
                    WalletsFragment.this.shouldRefresh = false;
                } else {
                    // A failed load (false result) and the error path share the same rule: the
                    // prompt is requested when no Facebook account is linked, or when
                    // WalletUtils.storedCount equals 403, and only while feedNextPage is null.
                    try {
                        boolean userHasNoInstalledWallets = WalletsFragment.this.getBaseActivity() != null && (AppSession.getInstance().getFacebookId(WalletsFragment.this.getBaseActivity()) == null || AppSession.getInstance().getFacebookId(WalletsFragment.this.getBaseActivity()).trim().isEmpty());
                        if ((WalletUtils.storedCount == 403 || userHasNoInstalledWallets) && WalletsFragment.this.feedNextPage == null) {
                            WalletsFragment.requestFeedPrompt(WalletsFragment.this);
                        }
                    } catch (Exception e) {
                        WalletUtils.reportMessage("LoadFeedsTask");
                        WalletUtils.reportException(e);
                    }
                }
            }

            @Override
            public void onError(Result.ErrorResult result) {
                try {
                    boolean userHasNoInstalledWallets = WalletsFragment.this.getBaseActivity() != null && (AppSession.getInstance().getFacebookId(WalletsFragment.this.getBaseActivity()) == null || AppSession.getInstance().getFacebookId(WalletsFragment.this.getBaseActivity()).trim().isEmpty());
                    if ((WalletUtils.storedCount == 403 || userHasNoInstalledWallets) && WalletsFragment.this.feedNextPage == null) {
                        WalletsFragment.requestFeedPrompt(WalletsFragment.this);
                    }
                } catch (Exception e) {
                    WalletUtils.reportMessage("LoadFeedsTask");
                    WalletUtils.reportException(e);
                }
            }
        });
    }

    /**
     * index must be within the current items; the story replaces the item there, and after a load
     * that list is the same object as WalletUtils.recordItems, which changes with it.
     */
    public void replaceFeedItem(int index, Story story) {
        FeedAdapter feedAdapter = this.feedAdapter;
        feedAdapter.items.set(index, story);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Looks the message up by its id as a string, then shows it in a dialog that receives the
     * message as a serializable argument; the dialog reference replaces any earlier one.
     */
    @Override
    public void onMessage(Message message) {
        InboxMessageHandler inboxMessageHandler = this.messagePresenter;
        String mid = String.valueOf(message.getId());
        inboxMessageHandler.inboxViewModel.searchMessages(mid);
        InAppMessageDialog inAppMessageDialog = new InAppMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_MESSAGE", message);
        inAppMessageDialog.setArguments(bundle);
        this.inAppMessageFragment = inAppMessageDialog;
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(this.inAppMessageFragment, "inapp");
        fTrans.commitAllowingStateLoss();
    }

    /**
     * State pager for the wallet pages. instantiateItem and destroyItem keep a
     * position-to-fragment map of live pages, the count and titles come from walletList, and
     * walletInfos maps a currency to the Receipt its card shows.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements BalanceChangeListener {
        public SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Passed to each new page and flipped by toggleWalletBalance; onResume overwrites it from
         * the stored preference.
         */
        public boolean showBalance = true;
        public final HashMap<String, Receipt> walletInfos;

        public ScreenSlidePagerAdapter(FragmentManager fm, HashMap<String, Receipt> walletInfos) {
            super(fm);
            this.walletInfos = walletInfos;
        }

        public Fragment getFragmentAt(int position) {
            return this.fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry keeps getFragmentAt from returning a destroyed page.
            this.fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return WalletsFragment.this.walletList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 always gets a PesoWalletCard whatever walletList.get(0) holds. Only later pages
            // are built from a currency's Receipt.
            if (position == 0) {
                BalanceChangeListener listener = this;
                Fragment fragment = new WalletSlideFragment();
                Bundle args = new Bundle();
                args.putSerializable("walletCard", new PesoWalletCard(WalletsFragment.this.getBaseActivity(), listener));
                args.putBoolean("showBalance", this.showBalance);
                fragment.setArguments(args);
                return fragment;
            }
            // A currency with no Receipt is reported and its page gets no walletCard argument.
            String currency = WalletsFragment.this.walletList.get(position).currency;
            Bundle args = new Bundle();
            if (this.walletInfos.containsKey(currency)) {
                Receipt receipt = this.walletInfos.get(currency);
                args.putSerializable("walletCard", new WalletAccountCard(WalletsFragment.this.getBaseActivity(), currency, receipt, this));
            } else {
                WalletUtils.reportMessage("WalletsFragment.ScreenSlidePagerAdapter. Missing currency: " + currency);
            }
            args.putBoolean("showBalance", this.showBalance);
            Fragment fragment = new WalletSlideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The "PBTC" currency is titled "PHP"; any other currency code is used as it stands.
            return WalletsFragment.this.walletList.get(position).currency.equals("PBTC") ? "PHP" : WalletsFragment.this.walletList.get(position).currency;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Flips balance visibility and saves it in the device preferences under a key prefixed
         * with the hashed user id. Pages already built keep their old value until onPageSelected
         * or a rebuild hands them the new one.
         */
        @Override
        public void toggleWalletBalance() {
            this.showBalance = !this.showBalance;
            String userId = AppSession.getInstance().userId;
            Context context = WalletsFragment.this.getContext();
            boolean showBalance = this.showBalance;
            SharedPreferences.Editor editor = context.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE).edit();
            editor.putBoolean(WalletUtils.sha256Hex(userId) + ":SHOW_WALLET_BALANCE", showBalance);
            editor.apply();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged rebuilds every page
            // from the current walletList.
            return -2;
        }
    }

    /**
     * The feed listener that PrivacyUpdateCallback expects: it reaches this screen to reload the feed.
     */
    public static class PrivacyScreenHolder implements FeedAdapter.FeedListener {
        /**
         * Kept so the feed listener can reach this screen.
         */
        public final WalletsFragment walletsFragment;

        public PrivacyScreenHolder(WalletsFragment walletsFragment) {
            this.walletsFragment = walletsFragment;
        }
    }
}
