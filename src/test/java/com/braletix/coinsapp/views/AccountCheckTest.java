package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.base.task.TokenStorage;
import app.config.LocaleUtils;
import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeEmployedActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeStatusActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifInfoLongActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifInfoShortActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifUploadActivity;
import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;
import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeViewUiImpl;

import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account check, the first step of the short ID flow: the refresher's "update ID information" row leads there for a
 * user whose record is complete. A first account goes on to the new ID, which the server holds pending with the
 * refresh flag; in the language the user picks, a user with another account gives the reason, which the help desk
 * report takes as its description.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one server for both: the report leaves the ID due, the refresh then sends it
public class AccountCheckTest extends StandInBackend {
    @After
    public void backToEnglish() {
        LocaleUtils.setLanguage(RuntimeEnvironment.getApplication(), "english");
    }

    @Test
    public void refreshedIdGoesFromTheIdRowToTheServer() throws Exception {
        Store.User user = backend.store.findUser("renew@wallet.example");
        signIn(user);
        KycRefresherHomeActivity refresher = Robolectric.buildActivity(KycRefresherHomeActivity.class,
                KycRefresherHomeActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        String expiry = LocalDate.now().plusYears(10).toString();
        Map<String, Object> identity = sendRefreshedId(refresher, expiry);

        assertEquals("pending", identity.get("status"));
        assertEquals("P7654321C", identity.get("document_value"));
        assertEquals(LocalDate.now().minusDays(20).toString(), identity.get("document_issue_date"));
        assertEquals(expiry, identity.get("document_expiration_date"));
        assertEquals("regular_kyc_refresh", identity.get("flag"));
        assertEquals("employed", identity.get("employment_status"));
        assertEquals("male", identity.get("gender")); // tapped on the general information
        // what the record held went on as it was: the country of issue, the name, the national ID typed once
        assertEquals("PH", identity.get("document_issue_country"));
        assertEquals("Renew", identity.get("last_name"));
        assertEquals("1234-5678-9012", identity.get("national_id_number"));
        List<Object> pictures = new ArrayList<>();
        for (Object document : (List<?>) identity.get("documents")) {
            pictures.add(((Map<?, ?>) document).get("document_image_url"));
        }
        assertEquals(1, pictures.size()); // a passport's photo page
        assertTrue(backend.store.table("uploads").containsKey(String.valueOf(pictures.get(0)).replace("https://uploads.wallet.example/bucket/", "")));
    }

    @Test
    public void anotherAccountsReasonGoesIntoTheReport() throws InterruptedException {
        signIn("renew@wallet.example");
        KycRefresherHomeActivity refresher = Robolectric.buildActivity(KycRefresherHomeActivity.class,
                KycRefresherHomeActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        AccountCheckActivity languages = openAccountCheck(refresher);
        languages.findViewById(R.id.filipinoButton).performClick();
        assertTrue(languages.isFinishing());

        AccountCheckActivity check = open(languages, AccountCheckActivity.class);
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

    /**
     * From the refresher's "update ID information" row (the user allows reading pictures) through the general
     * information, where the national ID number 1234-5678-9012 is typed only if the record holds none, to the
     * account check's language card, which is returned.
     */
    public static AccountCheckActivity openAccountCheck(KycRefresherHomeActivity refresher) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TextView idRow = ((KycRefresherHomeViewUiImpl) refresher.viewUi).idUploadUpdate;
        assertNotNull("the ID row shows no update", await(() -> idRow.isShown() ? true : null));
        idRow.performClick();
        IdVerifInfoLongActivity info = open(refresher, IdVerifInfoLongActivity.class);
        if (info.nationalIdText.isShown()) {
            info.nationalIdText.setText("1234-5678-9012");
        }
        info.nextButton.performClick();
        return open(info, AccountCheckActivity.class);
    }

    /**
     * The exact path from the refresher's ID row to a submitted ID, as the user goes: the general information's Next
     * (a national ID number typed if asked), the account check in English ("This is my first account", "I have a
     * valid ID"), the ID: Passport (the record's type, tapped to open the list, then the list's), P7654321C, issued 20
     * days ago, expiring on expiry ("yyyy-MM-dd"; the picker takes nothing before about a month ahead), the country of
     * issue as the record has it, the photo page from the gallery; then the general information with Male tapped (the
     * record says female), the employment status as it shows, Employed, and the employer. Returns the server's identity
     * record once it is submitted (pending until the review, Store.settleMillis).
     */
    public static Map<String, Object> sendRefreshedId(KycRefresherHomeActivity refresher, String expiry) throws Exception {
        Store.User user = backend.store.userForToken(new TokenStorage(RuntimeEnvironment.getApplication()).getToken());
        long start = System.currentTimeMillis();
        Map<String, Object> onFile = new HashMap<>(user.kyc.get("identity"));
        AccountCheckActivity languages = openAccountCheck(refresher);
        languages.englishButton.performClick();
        AccountCheckActivity check = open(languages, AccountCheckActivity.class);
        check.findViewById(R.id.firstAccountButton).performClick();
        DialogFragment validId = await(() -> (DialogFragment) check.getSupportFragmentManager().findFragmentByTag("required_ids_fragment"));
        validId.getView().findViewById(R.id.nextButton).performClick(); // I have a valid ID

        IdVerifUploadActivity idStep = open(check, IdVerifUploadActivity.class);
        if (idStep.idPicker.selectedText.isShown()) {
            idStep.idPicker.selectedText.performClick(); // the record's type: tapped, the list opens again
        }
        tapIn(idStep.idPicker, "Passport");
        assertEquals(onFile.get("document_value"), idStep.idNumberInput.getText().toString());
        idStep.idNumberInput.setText("P7654321C");
        LocalDate issued = LocalDate.now().minusDays(20);
        LocalDate expires = LocalDate.parse(expiry);
        idStep.issuanceTextView.performClick();
        idStep.issuanceDatePicker.updateDate(issued.getYear(), issued.getMonthValue() - 1, issued.getDayOfMonth());
        idStep.issuanceDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idStep.expirationTextView.performClick();
        idStep.expirationDatePicker.updateDate(expires.getYear(), expires.getMonthValue() - 1, expires.getDayOfMonth());
        idStep.expirationDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idStep.nextButton.performClick(); // the country of issue shows the record's
        pickPhoto(idStep, idStep.uploadFrontIdView);
        idStep.nextButton.performClick();

        IdVerifInfoShortActivity general = open(idStep, IdVerifInfoShortActivity.class);
        for (int unread : new int[]{R.id.ccp, R.id.male, R.id.female}) { // ShortIdVerifInfoActivity's, in the shared layout
            assertFalse(general.findViewById(unread).isShown());
        }
        assertTrue(general.femaleRadio.isChecked()); // the record's
        tap(general, "Male");
        general.nextButton.performClick();
        IdVerifIncomeStatusActivity status = open(general, IdVerifIncomeStatusActivity.class);
        status.findViewById(R.id.radio_employed).performClick();
        status.nextButton.performClick();
        IdVerifIncomeEmployedActivity employed = open(status, IdVerifIncomeEmployedActivity.class);
        await(() -> employed.fundSourceAdapter);
        employed.industrySpinner.setSelection(1);
        assertEquals(onFile.get("company_name"), employed.employerName.getText().toString());
        assertEquals(onFile.get("occupation"), employed.employeeTitle.getText().toString());
        employed.employerName.setText("Acme Trading Inc.");
        employed.employeeTitle.setText("Accountant");
        employed.nextButton.performClick();
        Map<String, Object> identity = await(() -> user.kyc.get("identity").get("_submitted") instanceof Long
                && (Long) user.kyc.get("identity").get("_submitted") >= start ? user.kyc.get("identity") : null);
        assertNotNull("the ID was not submitted", identity);
        assertNotNull("the flow did not go back to the refresher", await(() -> started(employed, KycRefresherHomeActivity.class)));
        return identity;
    }

    /** Taps the shown view in root that shows text, or the nearest view around it that takes taps. */
    private static void tapIn(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        await(() -> {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : true;
        });
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Answers the upload button's "Choose from Gallery" with a picture in the phone's gallery, once it reads "Change image". */
    private static void pickPhoto(IdVerifUploadActivity idStep, TextView upload) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri chosen = idStep.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = idStep.getContentResolver().openOutputStream(chosen)) {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        upload.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Gallery
        Intent gallery = await(() -> {
            for (Intent next; (next = shadowOf(idStep).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_PICK.equals(next.getAction())) {
                    return next;
                }
            }
            return null;
        });
        shadowOf(idStep).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        assertNotNull("the picture was not uploaded", await(() -> "Change image".equals(upload.getText().toString()) ? true : null));
    }
}
