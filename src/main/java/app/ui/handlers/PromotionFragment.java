/*
 * Shows one promotion banner image and handles taps on it. newInstance packs an OptionSet, its
 * position and a layout type into the arguments, and onCreateView reads them back to choose a
 * layout, load the image with Glide and set a click handler. A tap logs an analytics event, then
 * opens ReferralActivity, PromotionDetailsActivity or an outside URI, depending on the promotion's
 * fields. Without a promotion, the banner shows an onboarding video image that opens a page in a
 * custom tab and records that the video was clicked and watched.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.PromotionDetailsActivity;
import com.braletix.coinsapp.views.ReferralActivity;

import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.image.glide.GlideRequestManager;
import app.model.options.OptionSet;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Creates and shows a single promotion banner in the wallet tab.
 */
public class PromotionFragment
    extends Fragment
{
    /**
     * Read from the arguments in onCreateView; null selects the onboarding video banner.
     */
    public OptionSet promotion;
    public int position;
    public int type;

    /**
     * Creates the fragment with no arguments, so onCreateView takes the onboarding video path with
     * type 0.
     */
    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, PromotionFragment.class.getName());
    }

    /**
     * Arguments survive fragment recreation, so the promotion, position and type are read back
     * from this Bundle rather than kept only in fields.
     */
    public static Fragment newInstance(Context context, OptionSet promotion, int position, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", promotion);
        bundle.putInt("position", position);
        bundle.putInt("type", type);
        return Fragment.instantiate(context, PromotionFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, so a call without arguments does not reuse an earlier
        // promotion.
        promotion = null;
        if (getArguments() != null) {
            promotion = (OptionSet)getArguments().getSerializable("promotion");
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
        }

        // types 0 and 2 use the full-size layout, every other type the strip layout
        int layoutId = (type == 0 || type == 2) ? R.layout.promotion_item : R.layout.promotion_item_strip;

        ViewGroup promoLayout = (ViewGroup)inflater.inflate(layoutId, container, false);
        ImageView imageView = (ImageView)promoLayout.findViewById(R.id.featuredImage);
        // Type 2 uses the full layout but fits the whole image inside the view, replacing the
        // layout's scale type.
        if (type == 2) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (promotion != null) {
            ((GlideRequestManager) com.bumptech.glide.Glide.with(this)).loadDrawableUrl(promotion.key)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics analytics = Analytics.with(getContext());
                    Properties properties = new Properties();
                    properties.put("campaign", promotion.hint);
                    properties.put("location", "wallet screen");
                    Integer index = position;
                    properties.put("index", index);
                    analytics.track("Rewards Promo", properties, null);
                    // A promotion containing "referrals" opens ReferralActivity with the banner as
                    // a shared-element transition named "photo". Other promotions open
                    // PromotionDetailsActivity with defaultValue when name is empty, or treat name
                    // as a URI to view.
                    if (promotion.containsValue("referrals")) {
                        Intent intent = new Intent(getContext(), ReferralActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("promo_image", promotion.key);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, "photo");
                        ContextCompat.startActivity(getContext(), intent, options.toBundle());
                    } else {
                        if (TextUtils.isEmpty(promotion.name)) {
                            Intent intent = new Intent(getContext(), PromotionDetailsActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("content", promotion.defaultValue);
                            startActivity(intent);
                        } else {
                            // ACTION_VIEW lets the system choose the app for the URI in name;
                            // startActivity throws ActivityNotFoundException if no app can handle
                            // it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(promotion.name));
                            startActivity(intent);
                        }
                    }
                }
            });
        } else { // onboarding video
            imageView.setImageResource(R.drawable.watch_onboarding_video);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics analytics = Analytics.with(getActivity());
                    Properties properties = new Properties();
                    Boolean fromSlider = true;
                    properties.put("is-from-slider", fromSlider);
                    analytics.track("Onboarding_User Clicks Watch", properties, null);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    int color = getResources().getColor(R.color.navbar_bg_dark);
                    builder.setToolbarColor(color);
                    builder.build().launchUrl(getActivity(), Uri.parse("https://wallet.example/blog/what-you-can-do/#header"));

                    // Both flags are set only after launchUrl returns, so an exception while
                    // launching leaves them unset.
                    AppUtils.setWatchVideoClicked(true, getContext());
                    AppUtils.setOnboardingVideoWatched(true, getContext());
                }
            });
        }

        return promoLayout;
    }
}
