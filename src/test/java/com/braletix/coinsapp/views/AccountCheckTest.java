package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import app.config.LocaleUtils;
import app.verification.KycVerification;
import asia.coins.mobile.R;

import backend.StandInBackend;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Account check, the first step of the short ID flow (the intent IdVerifNavigator builds): in the language the user
 * picks, a user with another account gives the reason, which the help desk report takes as its description.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountCheckTest extends StandInBackend {
    @After
    public void backToEnglish() {
        LocaleUtils.setLanguage(RuntimeEnvironment.getApplication(), "english");
    }

    @Test
    public void reasonForAnotherAccountGoesIntoTheReport() throws InterruptedException {
        signIn("demo@wallet.example");
        Intent shortFlow = new Intent(RuntimeEnvironment.getApplication(), AccountCheckActivity.class);
        shortFlow.putExtra("EXTRA_IDENTITY_VERIFICATION", new KycVerification());
        shortFlow.putExtra("EXTRA_IS_SHORT_FLOW", true);
        AccountCheckActivity languages = Robolectric.buildActivity(AccountCheckActivity.class, shortFlow).setup().get();
        languages.findViewById(R.id.filipinoButton).performClick();
        assertTrue(languages.isFinishing());

        AccountCheckActivity check = Robolectric.buildActivity(AccountCheckActivity.class, shadowOf(languages).getNextStartedActivity()).setup().get();
        assertEquals("May account na ako", ((TextView) check.findViewById(R.id.duplicateAccountButton)).getText().toString());
        check.findViewById(R.id.duplicateAccountButton).performClick();
        check.findViewById(R.id.nextButton).performClick();
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());
        RadioButton reason = check.findViewById(R.id.card3option1);
        assertTrue(reason.isShown());
        assertEquals("Gusto ko ng hiwalay na account para sa aking negosyo", reason.getText().toString());
        reason.performClick();
        check.findViewById(R.id.nextButton).performClick();

        Intent report = await(() -> started(check, ReportIssueActivity.class));
        assertNotNull("no report opened", report);
        assertEquals("Gusto ko ng hiwalay na account para sa aking negosyo", report.getStringExtra("DESCRIPTION"));
        ReportIssueActivity form = Robolectric.buildActivity(ReportIssueActivity.class, report).setup().get();
        assertEquals("Gusto ko ng hiwalay na account para sa aking negosyo", form.description.getText().toString());
    }
}
