/*
 * Dialog fragment shown during onboarding that offers two actions. A cash-in button opens
 * CashInListingActivity with the session pin, and a learn-more link opens a help article in a
 * custom tab. Building the dialog clears the onboarding state, and each action records an
 * analytics event.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;

import androidx.fragment.app.DialogFragment;
import androidx.browser.customtabs.CustomTabsIntent;

import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import com.segment.analytics.Analytics;

public class CashInInstructionsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Onboarding state is set to false as soon as the dialog is built, so it stays cleared
        // even if the user closes the dialog without choosing an action.
        AppUtils.setOnboardingState(false, getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with a null parent because the AlertDialog builder supplies the
        // container once setView is called.
        View dialogView = inflater.inflate(R.layout.fragment_cash_in_instructions, null);

        Button button = dialogView.findViewById(R.id.cashInButton);
        getActivity().getResources().getColor(R.color.white);
        AppUtils.applyRipple(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // short delay before navigating
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        Analytics.with(getActivity()).track("Onboarding_User Clicks Cash In", null, null);
                        dismiss();
                        Intent intent = new Intent(getActivity(), CashInListingActivity.class);
                        // The pin from AppSession is passed as the "pin" extra, and the screen is
                        // started with request code 0.
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent, 0);
                    }
                }, 100);
            }
        });

        TextView learnMoreText = dialogView.findViewById(R.id.learnMoreText);
        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(getActivity()).track("Onboarding_User Clicks Learn More", null, null);
                // The article is opened through CustomTabsIntent, with navbar_bg_dark as the colour set
                // on its builder.
                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                int colorInt = getResources().getColor(R.color.navbar_bg_dark);
                intentBuilder.setToolbarColor(colorInt);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse("https://support.example/hc/en-us/articles/getting-started"));
            }
        });

        builder.setView(dialogView);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
