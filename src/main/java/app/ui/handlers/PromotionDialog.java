/*
 * Shows promotional HTML from the fragment arguments in a web view inside a cancelable dialog, and
 * reports screen, close and link-click events to analytics tagged with the campaign id from the
 * same arguments.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import asia.coins.mobile.R;

import androidx.fragment.app.DialogFragment;

import app.config.AppUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class PromotionDialog extends DialogFragment {
    public WebView webView;

    public String promotionId;
    public ImageView closeButton;
    public View contentView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // getString returns null for a missing key, and the isEmpty check further down treats null
        // and empty alike, so either way nothing is loaded into the web view.
        String contentStr = "";
        Bundle args = getArguments();
        if (args != null) {
            contentStr = args.getString("PROMOTION_CONTENT");
            promotionId = args.getString("PROMOTION_ID");
        }

        Properties screenParams = new Properties();
        // promotionId is still null here when the fragment was created without arguments, and the
        // event is sent with that value.
        screenParams.put("campaign", promotionId);
        Analytics.with(getContext()).screen(null, PromotionDialog.class.getSimpleName(), screenParams, null);

        // Pass null as the parent view because its going in the dialog layout
        contentView = inflater.inflate(R.layout.fragment_promotion_details, null);

        webView = (WebView) contentView.findViewById(R.id.webview);
        closeButton = (ImageView) contentView.findViewById(R.id.close);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (!TextUtils.isEmpty(contentStr)) {
            AppUtils.loadContent(webView, contentStr);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties closeParams = new Properties();
                // The close event always reports the promo as shown, whatever the page's loading
                // state.
                closeParams.put("promo shown", true);
                Analytics.with(getContext()).track("User Views Wallet - After Promo Popup", closeParams, null);
                dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is revealed only when loading completes, which replaces the
                // transparent, undimmed window set before the dialog was returned with a white
                // background and half dim.
                if (newProgress == 100) {
                    Dialog dialog = getDialog();
                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setDimAmount(0.5f);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
                    }
                }
            }
        });

        // Need this to track hits
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
                // Runs for every MotionEvent of a gesture, so only the up event is counted. Extra
                // is null when the touched element carries no URL.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && hr != null && hr.getExtra() != null && isTrackedHitType(hr.getType())) {
                    Properties clickParams = new Properties();
                    clickParams.put("campaign", promotionId);
                    Analytics.with(getActivity()).track("User Clicks Promo Popup", clickParams, null);
                }

                // Returning false leaves the event to the web view, so scrolling and link
                // navigation keep working after the click is counted.
                return false;
            }
        });

        builder.setView(contentView);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // The content stays hidden until onProgressChanged reports 100, so a partly loaded page is
        // never shown.
        contentView.setVisibility(View.GONE);

        // Transparent and undimmed while loading, so nothing shows over the activity until the
        // page is ready.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.0f);
        }

        return dialog;
    }

    // Only link and image-link hits count as promo clicks
    public final boolean isTrackedHitType(int hitType) {
        return hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE;
    }
}
