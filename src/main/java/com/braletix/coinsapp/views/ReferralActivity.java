/*
 * Shows an invite screen that loads the user's referral code, a banner and a referral list in the
 * background and lets the user copy the code or share an invite link through Facebook, Messenger,
 * SMS or any app. onCreate wires the views, starts the banner and list loaders, then calls
 * loadReferralCode, whose success path reveals the share buttons. Every share handler and the copy
 * action read the code from the shared referralData object, so sharing only makes sense after that
 * load has succeeded. The enter transition is postponed in onCreate and resumed by notifyOnPreDraw
 * once the featured image has loaded or failed. Load failures open a retry dialog through
 * showErrorDialog, and onDestroy disposes the loaders.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import asia.coins.mobile.R;

import app.account.ReferralCodeLoader;
import app.mapper.AsideMapper;
import app.auth.tasks.AsideListLoader;
import app.auth.tasks.RewardMissionTask;
import app.auth.tasks.SessionCheckTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.image.glide.GlideRequestBuilder;
import app.mapper.RewardMissionMapper;
import app.mission.api.AsidesApi;
import app.network.api.reward.RewardMissionApi;
import app.ui.base.MessageActivity;
import app.ui.handlers.FontSpan;
import app.ui.handlers.ReferralCallback;
import app.ui.handlers.ReferralDialogClickListener;
import app.ui.handlers.ReferralDismissListener;
import app.ui.handlers.ReferralListCallback;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import wallet.util.WalletUtils;

public class ReferralActivity extends MessageActivity {
    public ImageView featuredImage;
    public ImageView shareFacebookButton;
    public ImageView shareMessengerButton;
    public ImageView shareSmsButton;
    public ImageView shareAnyButton;
    /**
     * Holds the dialog most recently built by showErrorDialog, so other code can reach or dismiss
     * it.
     */
    public AlertDialog errorDialog;
    public LinearLayout shareButtonsContainer;
    public TextView referralLinkText;
    public String referralCode;
    public WebView webView;
    public ProgressBar progressBar;
    public SessionCheckTask codeRepository;
    /**
     * Shared holder of the loaded code; the success callback in loadReferralCode and every share
     * handler read referralCode from this same instance.
     */
    public ReferralCodeLoader referralData;
    public RewardMissionTask bannerRepository;
    public AsideListLoader referralRepository;

    /**
     * Static entry points such as this one take the activity as an explicit argument, so helper
     * classes outside the activity can drive it.
     */
    public static void loadPromoImage(ReferralActivity activity, String url) {
        activity.displayPromoImage(url);
    }

    public static void refreshReferrals(ReferralActivity activity) {
        // Runs the list loader again with a fresh ReferralListCallback, the same call onCreate
        // makes on first display.
        activity.referralRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ReferralListCallback(activity));
    }

    public static ImageView getFeaturedImage(ReferralActivity activity) {
        return activity.featuredImage;
    }

    @Override
    public void initViews() {
    }


    @Override
    public void initListeners() {
        // Builds the loaders that onCreate, refreshReferrals and refreshBanner call without null
        // checks, so this must run before any of them.
        AsidesApi asidesApi = getAppInstance().getAppComponent().getSupportService();
        RewardMissionApi rewardApi = getAppInstance().getAppComponent().getPaymentService();
        AsideMapper mapper = new AsideMapper(getResources());

        referralRepository = new AsideListLoader(asidesApi, new app.aside.AsideMapper(mapper), "referrals");
        referralData = new ReferralCodeLoader();
        // The session check task is given the same referralData object that the success callback
        // later reads the code from.
        codeRepository = new SessionCheckTask(referralData);
        bannerRepository = new RewardMissionTask(rewardApi, new RewardMissionMapper());
    }

    /**
     * Hides the share buttons and the code text and shows the progress bar, so nothing can be
     * shared while the code is loading.
     */
    public final void loadReferralCode() {
        shareButtonsContainer.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        referralLinkText.setVisibility(View.GONE);
        codeRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Boolean> result) {
                        progressBar.setVisibility(View.GONE);
                        // A false result is handled like an error; only true reveals the buttons
                        // and the code.
                        if (result.value) {
                            shareButtonsContainer.setVisibility(View.VISIBLE);
                            // The code is shown upper-cased, for example "ab12x" becomes "AB12X",
                            // while the share links append referralData.referralCode unchanged.
                            referralLinkText.setText(referralData.referralCode.toUpperCase());
                            referralLinkText.setVisibility(View.VISIBLE);
                            referralLinkText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Analytics analyticsTracker = Analytics.with(ReferralActivity.this);
                                    Properties analyticsParams = new Properties();
                                    analyticsParams.put("action", "User Copies Code");
                                    analyticsTracker.track("Referral",analyticsParams,null);
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies the displayed text, which is the upper-cased form
                                    // rather than the raw stored code.
                                    ClipData clip = ClipData.newPlainText("Referral Code", referralLinkText.getText().toString());
                                    clipboard.setPrimaryClip(clip);
                                    // A positive duration is read as milliseconds, so the
                                    // confirmation stays up for two seconds.
                                    Snackbar.make(findViewById(android.R.id.content), "Copied to clipboard", 2000)
                                            .show();
                                }
                            });
                        } else {
                            // Error code 2 is passed on to the retry button's listener, which
                            // receives it in showErrorDialog.
                            showErrorDialog(ReferralActivity.this, 2);
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        showErrorDialog(ReferralActivity.this, 2);
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).screen(null, "ReferralActivity", null, null);
        // Holds back the enter transition until notifyOnPreDraw releases it after the featured
        // image has loaded or failed.
        ActivityCompat.postponeEnterTransition(this);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Invite Friends");
        // The font span covers the whole title, from index 0 up to its length of 14 characters.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);


        Bundle eventParams = new Bundle();
        eventParams.putString("usecase", "refer");
        AppEventsLogger.newLogger(this).logEvent("Refer_VC", eventParams);

        // The layout is set before any findViewById call below, because the lookups need the
        // inflated views.
        setContentView(R.layout.activity_referral2);

        this.featuredImage = findViewById(R.id.featuredImage);
        this.referralLinkText = findViewById(R.id.referralLinkText);
        this.shareButtonsContainer = findViewById(R.id.shareButtonsContainer);
        this.shareFacebookButton = findViewById(R.id.shareFacebook);
        this.shareMessengerButton = findViewById(R.id.shareMessenger);
        this.shareSmsButton = findViewById(R.id.shareSms);
        this.shareAnyButton = findViewById(R.id.shareAny);
        this.webView = findViewById(com.appsflyer.R.id.content);
        this.progressBar = findViewById(R.id.referralProgress);

        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Starts the banner load as soon as the views exist; refreshBanner repeats this same call.
        this.bannerRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ReferralCallback(this));
        // A promo image URL passed in the launching intent is shown at once, without waiting for
        // the banner result.
        if (getIntent().hasExtra("promo_image")) {
            displayPromoImage(getIntent().getStringExtra("promo_image"));
        }

        this.referralRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ReferralListCallback(this));

        this.shareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analyticsTracker = Analytics.with(ReferralActivity.this);
                Properties analyticsParams = new Properties();
                analyticsParams.put("action", "User Shares to Facebook");
                analyticsTracker.track("Referral",analyticsParams,null);
                // The invite link is a fixed base URL with referralData.referralCode appended as
                // it is, with no encoding.
                com.facebook.share.model.ShareLinkContent.Builder contentBuilder = new com.facebook.share.model.ShareLinkContent.Builder();
                contentBuilder.setContentUrl(Uri
                        .parse(new StringBuilder("https://wallet.example/invite/").append(referralData.referralCode).toString()));
                com.facebook.share.model.ShareLinkContent content = contentBuilder.build();
                FacebookDialogBase<ShareContent, com.facebook.share.Sharer.Result> shareDialog = new ShareDialog(ReferralActivity.this);
                // canShow(content) is checked before show(content) is called. When it returns false, a
                // toast is shown instead.
                if (shareDialog.canShow(content)) {
                    shareDialog.show(content);
                } else {
                    Toast.makeText(ReferralActivity.this, "Unable to share", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.shareMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analyticsTracker = Analytics.with(ReferralActivity.this);
                Properties analyticsParams = new Properties();
                analyticsParams.put("action", "User Shares to Messenger");
                analyticsTracker.track("Referral",analyticsParams,null);
                com.facebook.share.model.ShareLinkContent.Builder contentBuilder = new com.facebook.share.model.ShareLinkContent.Builder();
                contentBuilder.setContentUrl(Uri
                        .parse(new StringBuilder("https://wallet.example/invite/").append(referralData.referralCode).toString()));
                com.facebook.share.model.ShareLinkContent content = contentBuilder.build();
                // Same flow as the Facebook button, but the link goes through the Messenger dialog
                // instead of the feed share dialog.
                FacebookDialogBase<ShareContent, com.facebook.share.Sharer.Result> shareDialog = new com.facebook.share.widget.MessageDialog(ReferralActivity.this);
                if (shareDialog.canShow(content)) {
                    shareDialog.show(content);
                } else {
                    Toast.makeText(ReferralActivity.this, "Unable to share", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.shareSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analyticsTracker = Analytics.with(ReferralActivity.this);
                Properties analyticsParams = new Properties();
                analyticsParams.put("action", "User Shares to SMS");
                analyticsTracker.track("Referral",analyticsParams,null);
                // Three arguments are passed in order: the loaded code, the referralCode field,
                // then the invite link; the string resource decides which of them appear in the
                // text.
                String message = String.format(
                        getString(R.string.referral_message), referralData.referralCode, referralCode,
                        new StringBuilder("https://wallet.example/invite/").append(referralData.referralCode).toString());

                // An ACTION_VIEW intent with a bare sms: URI opens an SMS composer with no
                // recipient, and the body is prefilled from the sms_body extra.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", message);
                // Wrapping the intent in a chooser lets the user pick among messaging apps each
                // time instead of using a default.
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

        this.shareAnyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analyticsTracker = Analytics.with(ReferralActivity.this);
                Properties analyticsParams = new Properties();
                analyticsParams.put("action", "User Shares Code");

                analyticsTracker.track("Referral",analyticsParams,null);
                // Builds the same message as the SMS button, then hands it to any app that accepts
                // plain text.
                String message = String.format(getString(R.string.referral_message), referralData.referralCode,
                        referralCode, new StringBuilder("https://wallet.example/invite/").append(referralData.referralCode).toString());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        });

        loadReferralCode();
    }

    @Override
    public void onDestroy() {
        // Each loader is disposed only if it was created, since the fields stay null when
        // initListeners has not run.
        super.onDestroy();
        if (this.referralRepository != null) {
            this.referralRepository.dispose();
        }
        if (this.codeRepository != null) {
            this.codeRepository.dispose();
        }
        if (null != this.bannerRepository) {
            this.bannerRepository.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate, and pressing it closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void displayPromoImage(String url) {
        // Nothing is loaded when isActivityAlive returns false, so the view is not touched and the
        // transition is not resumed here.
        if (isActivityAlive()) {
            GlideRequestBuilder<Drawable> builder = (GlideRequestBuilder<Drawable>) WalletUtils.getComponentFromFragment(this).asDrawable().load(url);
            // Both paths resume the postponed enter transition, so a failed image still lets the
            // screen animate in.
            RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    notifyOnPreDraw(featuredImage);
                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageViewReady(ReferralActivity.this, featuredImage);
                    // Returning false lets Glide still set the drawable on featuredImage itself.
                    return false;
                }
            };
            // The listener has to be attached before into(), because into() starts the request.
            builder.listener(imageListener);
            builder.into(featuredImage);
        }
    }

    /**
     * Static twin of notifyOnPreDraw, called from the image listener's success path.
     */
    public static void onImageViewReady(ReferralActivity activity, ImageView view) {
        activity.notifyOnPreDraw(view);
    }

    public static void refreshBanner(ReferralActivity activity) {
        activity.bannerRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ReferralCallback(activity));
    }

    /**
     * Starts the postponed enter transition right before the given view next draws, so it animates
     * with the image already laid out.
     */
    public final void notifyOnPreDraw(final ImageView view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {


            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the transition is started only once, even
                // though pre-draw fires before every frame.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ActivityCompat.startPostponedEnterTransition(ReferralActivity.this);
                // Returning true lets the frame draw; false would cancel this draw pass.
                return true;
            }
        });
    }

    public static void showErrorDialog(final ReferralActivity activity, final int errorCode) {
        // No dialog is built once the activity is finishing, because its window is on its way out.
        if (!activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // The retry listener gets the activity and the error code, and the cancel listener
            // gets only the activity.
            alertDialogBuilder.setPositiveButton("Try Again", new ReferralDialogClickListener(activity, errorCode));
            alertDialogBuilder.setNegativeButton("Cancel", new ReferralDismissListener(activity));
            alertDialogBuilder.setMessage("An Error occurred while trying to load. Please check your internet connection");
            activity.errorDialog = alertDialogBuilder.create();
            activity.errorDialog.show();
        }
    }
}
