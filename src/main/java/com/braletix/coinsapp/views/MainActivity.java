/*
 * Home screen: on a fresh start it puts a WalletsFragment, given a copy of the intent extras as
 * arguments, into the main container under TAG_WALLETS; after recreation it finds the restored one
 * by that tag. It builds the sidebar presenter, adds its view to the drawer, wires the menu, funds
 * and support buttons, then starts a maintenance check on an IO thread with the result delivered
 * on the main thread. Later startup steps and the badge and tab updates come back through the
 * static and public methods below, which act on the activity passed to them.
 */
package com.braletix.coinsapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;
import com.facebook.CallbackManager;

import asia.coins.mobile.R;

import app.auth.tasks.AppStateTask;
import app.auth.tasks.ComponentStatusTask;
import app.di.AppModule;
import app.mapper.ComponentStatusMapper;
import app.ui.BaseActivity;
import app.ui.handlers.FeatureFlagCallback;
import app.ui.handlers.MaintenanceCheckCallback;
import app.ui.handlers.SidebarPresenter;
import app.ui.handlers.WalletsFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen after log-in: the wallets page (WalletsFragment, which gets this intent's
 * extras as its arguments) with the slide-out sidebar and the support tab. On create it checks
 * for maintenance, then loads the app config, which may ask for an update.
 */
public class MainActivity extends BaseActivity {

    public static final String TAG_WALLETS = "wallets";

    /**
     * Receives the activity results forwarded in onActivityResult, for the Facebook SDK.
     */
    public CallbackManager callbackManager;
    public DrawerLayout drawerLayout;
    public SidebarPresenter sidebar;
    public WalletsFragment walletsFragment;
    public View defaultAvatar;
    public View fundsAction;
    public View supportTab;
    public View supportBadge;
    /**
     * Kept apart from the badge view so that refreshTabs can redraw the badge at any time.
     */
    public boolean supportUnread;

    public ComponentStatusTask maintenanceLoader;
    /**
     * Null until continueStartup runs, which is why onDestroy checks it.
     */
    public AppStateTask configLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        callbackManager = CallbackManager.Factory.create();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        defaultAvatar = findViewById(R.id.default_avatar);
        fundsAction = findViewById(R.id.funds_action);
        supportTab = findViewById(R.id.support_tab);
        supportBadge = findViewById(R.id.support_badge);

        // The fragment manager restores fragments itself after recreation, so a new one is added
        // only on a first start; adding one again would stack a second copy.
        if (savedInstanceState == null) {
            walletsFragment = new WalletsFragment();
            // Extras are copied into a new Bundle; with no extras the fragment gets an empty one.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            walletsFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, walletsFragment, TAG_WALLETS)
                    .commit();
        } else {
            walletsFragment = (WalletsFragment) getSupportFragmentManager().findFragmentByTag(TAG_WALLETS);
        }

        AppModule appModule = getAppInstance().getClientFactory();
        // The sidebar gets the client factory's file cache, and its root view is placed in the
        // drawer's container.
        sidebar = new SidebarPresenter(this, appModule.fileCache);
        ((ViewGroup) findViewById(R.id.sidebar_container)).addView(sidebar.rootView);

        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        fundsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebar.openIdVerification();
            }
        });
        supportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is cleared before the help center opens.
                setSupportBadge(false);
                startActivity(new Intent(MainActivity.this, HelpCenterActivity.class));
            }
        });

        maintenanceLoader = new ComponentStatusTask(appModule.getCdnService(), new ComponentStatusMapper());
        // Runs on the IO scheduler and delivers its result to MaintenanceCheckCallback on the main
        // thread.
        maintenanceLoader.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new MaintenanceCheckCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume, so the sidebar reflects changes made on other
        // screens.
        sidebar.loadUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // maintenanceLoader always exists after onCreate; configLoader exists only after
        // continueStartup, hence the null check.
        maintenanceLoader.dispose();
        if (configLoader != null) {
            configLoader.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so that Facebook SDK flows started from here can finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs once the maintenance check has passed (or failed to answer): loads the app config,
     * whose callback asks for an update when this version is below the minimum.
     */
    public static void continueStartup(MainActivity activity) {
        // The callback can arrive after the activity is gone, in which case nothing is started.
        if (activity.isActivityAlive()) {
            activity.configLoader = new AppStateTask(activity);
            activity.configLoader.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new FeatureFlagCallback(activity));
        }
    }

    /**
     * The update is required: the dialog cannot be dismissed, and either button leaves the app.
     */
    public static void showUpdatePrompt(final MainActivity activity) {
        if (!activity.isActivityAlive()) {
            return;
        }
        // setCancelable(false) blocks back presses and outside taps, so one of the two buttons
        // must be chosen.
        new AlertDialog.Builder(activity)
                .setMessage("A new version of the app is required to continue. Please update it from the Play Store.")
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this app's own package name, then closes the
                        // screen.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        activity.finish();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void setDefaultAvatarVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden avatar takes no space.
        defaultAvatar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFundsActionVisibility(int visibility) {
        fundsAction.setVisibility(visibility);
    }

    /**
     * Shows the tabs' current state again: the unread dot on the support tab, and the wallets page's
     * KYC card from the verification statuses that the sidebar has just loaded.
     */
    public void refreshTabs() {
        supportBadge.setVisibility(supportUnread ? View.VISIBLE : View.GONE);
        walletsFragment.updateNotifications(sidebar.host);
    }

    public void setSupportBadge(boolean hasUnread) {
        // Stored before redrawing, so later refreshTabs calls keep the same badge state.
        supportUnread = hasUnread;
        refreshTabs();
    }

    /**
     * Without Zendesk there is nothing unread to show.
     */
    public void onZendeskLoadFailed() {
        setSupportBadge(false);
    }
}
