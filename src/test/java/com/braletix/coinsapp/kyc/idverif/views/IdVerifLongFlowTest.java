/*
 * Runs the long identity verification for a fresh user, screen by screen: general information,
 * employment status, employed income, address, then the ID type, numbers, dates, country and front
 * and back pictures. Each screen is built from the intent the previous one started, found through
 * started, which skips splash intents. After each submit the test reads the identity map in
 * user.kyc to see which fields arrived. The front picture goes through the framed ID camera,
 * driven by accelerometer events, and its preview; the back is a gallery image returned as an
 * activity result. A second test checks the chosen nationality survives a language switch.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import address.picker.dialog.AddressPickerDialog;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.VerificationActivity;
import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Identity, long flow: the general information, the employment status, the employed-income and the address answers
 * reach the server in their own fields; then the ID, its details and its photographed front and back, pending review.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IdVerifLongFlowTest extends StandInBackend {
    @Test
    public void generalInfoIncomeAddressAndIdReachTheServer() throws Exception {
        Store.User user = backend.store.createUser("long-kyc@wallet.example", "secret123", "PH");
        signIn(user);
        // Both permissions are granted on the application before the flow starts, ahead of the
        // camera and gallery choices later on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // identityVerification loads asynchronously, and the button is clicked only once it exists
        // and the button is visible.
        assertNotNull(await(() -> verification.identityButton.getVisibility() == View.VISIBLE && verification.identityVerification != null ? true : null));
        verification.identityButton.performClick();
        // The start triggered by the click may follow queued work, so each poll first idles the
        // main looper 100 ms.
        Intent next = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(verification).getNextStartedActivity();
        });
        assertEquals(IdVerifInfoLongActivity.class.getName(), next.getComponent().getClassName());

        IdVerifInfoLongActivity info = Robolectric.buildActivity(IdVerifInfoLongActivity.class, next).setup().get();
        info.firstNameText.setText("Juan");
        info.middleNameText.setText("Santos");
        info.lastNameText.setText("Cruz");
        info.maleRadio.performClick();
        info.birthdayView.performClick();
        // DatePickerDialog months count from zero, so the month argument 2 shows up as 03 in the
        // sent birth_date.
        info.birthDatePicker.updateDate(1990, 2, 15);
        info.birthDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing Philippines in both pickers is sent to the server as the code PH.
        pick(info, info.countrySpinner, "country-spinner", "Philippines");
        pick(info, info.nationalitySpinner, "nationality-spinner", "Philippines");
        info.nationalIdText.setText("1234-5678-9012");
        info.nextButton.performClick();

        // The identity map is absent until the general-info post lands. Later checks reuse this
        // same map object, so later steps' fields must be written into it in place.
        Map<String, Object> identity = await(() -> user.kyc.get("identity"));
        assertEquals("Juan", identity.get("first_name"));
        assertEquals("Santos", identity.get("middle_name"));
        assertEquals("Cruz", identity.get("last_name"));
        assertEquals("male", identity.get("gender"));
        assertEquals("1990-03-15", identity.get("birth_date"));
        assertEquals("PH", identity.get("birth_country"));
        assertEquals("PH", identity.get("nationality"));
        assertEquals("1234-5678-9012", identity.get("national_id_number"));

        Intent statusIntent = await(() -> started(info));
        assertEquals(IdVerifIncomeStatusActivity.class.getName(), statusIntent.getComponent().getClassName());
        // Back from the next step, the form shows what was sent.
        IdVerifIncomeStatusActivity back = Robolectric.buildActivity(IdVerifIncomeStatusActivity.class, statusIntent).setup().get();
        // Going back makes the status step start the info screen again, and the rebuilt screen
        // must be prefilled from what was sent.
        back.onBackPressed();
        IdVerifInfoLongActivity again = Robolectric.buildActivity(IdVerifInfoLongActivity.class, started(back)).setup().get();
        assertEquals("Juan", again.firstNameView.getFieldValue());
        assertEquals("Cruz", again.lastNameView.getFieldValue());
        assertEquals(true, again.maleRadio.isChecked());
        assertEquals("1234-5678-9012", again.nationalIdText.getText().toString());

        // A fresh status activity is built from the same intent, since the earlier instance was
        // used up by the back test.
        IdVerifIncomeStatusActivity status = Robolectric.buildActivity(IdVerifIncomeStatusActivity.class, statusIntent).setup().get();
        status.findViewById(R.id.radio_employed).performClick();
        status.nextButton.performClick();
        Intent employedIntent = await(() -> started(status));
        assertEquals(IdVerifIncomeEmployedActivity.class.getName(), employedIntent.getComponent().getClassName());

        IdVerifIncomeEmployedActivity employed = Robolectric.buildActivity(IdVerifIncomeEmployedActivity.class, employedIntent).setup().get();
        // fundSourceAdapter stays null until the fund sources load, and nothing is selected before
        // then.
        assertNotNull(await(() -> employed.fundSourceAdapter));
        employed.industrySpinner.setSelection(1);
        employed.employerName.setText("Acme Trading Inc.");
        employed.employeeTitle.setText("Accountant");
        employed.nextButton.performClick();
        // company_name may be missing or empty until the employment post lands, so the lambda
        // returns it only once it is a non-empty String.
        assertEquals("Acme Trading Inc.", await(() -> identity.get("company_name") instanceof String && !((String) identity.get("company_name")).isEmpty() ? identity.get("company_name") : null));
        assertEquals("Accountant", identity.get("occupation"));
        assertEquals("employed", identity.get("employment_status"));
        assertEquals("salary", identity.get("fund_source"));

        IdVerifAddressActivity address = Robolectric.buildActivity(IdVerifAddressActivity.class, await(() -> started(employed))).setup().get();
        AddressPicker picker = address.currentAddressPicker;
        assertNotNull(await(() -> picker.fieldsContainer.getVisibility() == View.VISIBLE ? true : null));
        // The city dialog's tag includes the picker's view id, which keeps the current and
        // permanent pickers' dialogs apart.
        pick(address, picker.citySpinner, "city" + picker.getId(), "Makati");
        picker.street.setText("1 Ayala Ave");
        picker.zipCode.setText("1200");
        // The permanent address is asked for until the user says it is the same.
        address.nextButton.performClick();
        // With the permanent address blank and not marked the same, Next puts the required-street
        // error on the permanent street field.
        assertEquals(address.getString(R.string.kyc_required_street), String.valueOf(address.permanentAddressPicker.street.getError()));
        address.sameAsCurrentCheckBox.performClick();
        address.nextButton.performClick();
        assertEquals("1 Ayala Ave", await(() -> identity.get("current_address_street")));
        assertEquals("Makati", identity.get("current_address_city"));
        // The province is never typed, so Metro Manila is derived from the picked city.
        assertEquals("Metro Manila", identity.get("current_address_province"));
        assertEquals("1200", identity.get("current_address_postal_code"));
        assertEquals("PH", identity.get("current_address_country"));
        // The flag arrives as the string "true", not a boolean.
        assertEquals("true", identity.get("is_current_address_permanent"));
        assertEquals("Makati", identity.get("permanent_address_city"));
        // The national id from the first step is still present, so the address post adds to
        // identity rather than replacing it.
        assertEquals("1234-5678-9012", identity.get("national_id_number"));
        Intent upload = await(() -> started(address));
        assertEquals(IdVerifUploadActivity.class.getName(), upload.getComponent().getClassName());
        // the ID step opens on its list of ID types; the user taps one and fills in the ID
        IdVerifUploadActivity idStep = Robolectric.buildActivity(IdVerifUploadActivity.class, upload).setup().get();
        assertEquals(View.VISIBLE, idStep.idPicker.getVisibility());
        // Choosing this ID type is what produces document_type "alien" in the final record.
        tap(idStep, "Alien Certificate of Registration");
        idStep.idNumberInput.setText("ACR-E123456");
        idStep.issuanceTextView.performClick();
        // Zero-based months again: 5 becomes month 06 in both sent document dates.
        idStep.issuanceDatePicker.updateDate(2021, 5, 30);
        idStep.issuanceDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idStep.expirationTextView.performClick();
        idStep.expirationDatePicker.updateDate(2031, 5, 30);
        idStep.expirationDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(idStep, idStep.issuanceCountryView, "country-spinner", "Philippines");
        idStep.nextButton.performClick();
        // Next with the details filled switches this same activity to its upload container, and no
        // new screen opens.
        assertEquals(View.VISIBLE, idStep.idUploadContainer.getVisibility());

        // the front through the ID camera, held sideways as its frame asks
        SensorManager sensors = (SensorManager) idStep.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the camera screen opens, so its sensor listener
        // finds one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        idStep.uploadFrontIdView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Take Photo
        Intent shoot = await(() -> shadowOf(idStep).getNextStartedActivity());
        FramedCameraForIdUploadActivity camera = Robolectric.buildActivity(FramedCameraForIdUploadActivity.class, shoot).setup().get();
        // tilted a little past sideways (about 100 degrees), as the other side allows, capture is still offered
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.66f, -1.70f, 0}).build());
        assertEquals(true, camera.captureButton.isEnabled());
        // An x reading of 9.81 with y and z at zero puts gravity along the x axis, with the phone
        // fully on its side, and capture is clicked in that pose.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.81f, 0, 0}).build());
        camera.captureButton.performClick();
        Intent check = await(() -> shadowOf(camera).getNextStartedActivity());
        IdUploadPreviewActivity preview = Robolectric.buildActivity(IdUploadPreviewActivity.class, check).setup().get();
        preview.findViewById(R.id.uploadButton).performClick();
        // Robolectric does not pass results between activities, so they are handed back by hand
        // from the inside out: the preview's result code to the camera, then the camera's to the
        // ID step.
        shadowOf(camera).receiveResult(check, shadowOf(preview).getResultCode(), null);
        shadowOf(idStep).receiveResult(shoot, shadowOf(camera).getResultCode(), null);
        // The front URL is set only once its upload finishes.
        assertNotNull(await(() -> idStep.uploadViewModel.getFrontImageUrl()));

        // the back is a picture already in the phone's gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates a gallery entry and writes a 640x400 JPEG into it, so the URI handed back by the
        // gallery pick can be read.
        Uri chosen = idStep.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = idStep.getContentResolver().openOutputStream(chosen)) {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        idStep.uploadBackIdView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Gallery
        Intent gallery = await(() -> shadowOf(idStep).getNextStartedActivity());
        // The gallery's answer carries the chosen URI as its data.
        shadowOf(idStep).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        assertNotNull(await(() -> idStep.uploadViewModel.getBackImageUrl()));

        idStep.nextButton.performClick();
        // status turns pending only after this last submit, and the document fields are checked
        // after that.
        assertNotNull(await(() -> "pending".equals(identity.get("status")) ? true : null));
        assertEquals("alien", identity.get("document_type"));
        assertEquals("ACR-E123456", identity.get("document_value"));
        assertEquals("2021-06-30", identity.get("document_issue_date"));
        assertEquals("2031-06-30", identity.get("document_expiration_date"));
        assertEquals("PH", identity.get("document_issue_country"));
        List<Object> uploads = new ArrayList<>();
        // The expected URLs are built from the uploads table's keys in iteration order. The
        // equality below holds only if those keys come out front first, then back.
        for (String key : backend.store.table("uploads").keySet()) {
            uploads.add("https://uploads.wallet.example/bucket/" + key);
        }
        List<Object> pictures = new ArrayList<>();
        for (Object document : (List<?>) identity.get("documents")) {
            pictures.add(((Map<?, ?>) document).get("document_image_url"));
        }
        assertEquals(uploads, pictures); // front, then back
        // the flow ends on the home screen, which asks for the selfie still missing
        MainActivity home = open(idStep, MainActivity.class);
        // The home screen must show the fragment with this tag.
        assertNotNull(await(() -> home.getSupportFragmentManager().findFragmentByTag("short-idverif-success-noselfie")));
    }

    /** The next screen a step opened; a finished step that was its task's root also opens the start screen. */
    private static Intent started(android.app.Activity activity) {
        // Drops every queued intent whose class name ends in SplashActivity and returns the first
        // other one, or null when none is queued.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent().getClassName().endsWith("SplashActivity")) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Opens a country or city picker, types the name into its filter and taps the first match. */
    private static void pick(FragmentActivity activity, View spinner, String tag, String name) {
        spinner.performClick();
        // The paused main looper is advanced in steps: 100 ms for the dialog to attach, 500 ms
        // after typing for the filtered list to fill, and 100 ms after the click for the choice to
        // apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The dialog is found by the caller's tag, such as "country-spinner" or "city" followed by
        // the picker id.
        AddressPickerDialog<?> dialog = (AddressPickerDialog<?>) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.filterInput.setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.recyclerView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void nationalityStaysChosenAfterTheLanguageChange() throws Exception {
        // Fills the same general information as the long flow, then switches language through the
        // menu before submitting.
        Store.User user = backend.store.createUser("lang-kyc@wallet.example", "secret123", "PH");
        signIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        assertNotNull(await(() -> verification.identityButton.getVisibility() == View.VISIBLE && verification.identityVerification != null ? true : null));
        verification.identityButton.performClick();
        Intent next = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(verification).getNextStartedActivity();
        });
        IdVerifInfoLongActivity info = Robolectric.buildActivity(IdVerifInfoLongActivity.class, next).setup().get();
        info.firstNameText.setText("Ana");
        info.lastNameText.setText("Reyes");
        info.femaleRadio.performClick();
        info.birthdayView.performClick();
        info.birthDatePicker.updateDate(1988, 6, 4);
        info.birthDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(info, info.countrySpinner, "country-spinner", "Philippines");
        pick(info, info.nationalitySpinner, "nationality-spinner", "Philippines");
        info.nationalIdText.setText("2345-6789-0123");
        try {
            // the user switches the screen to Tagalog before going on
            shadowOf(info).clickMenuItem(R.id.action_tagalog);
            // Choosing the language starts the info screen again, and the restarted instance must
            // keep the typed fields and the nationality through to the submit.
            IdVerifInfoLongActivity tagalog = Robolectric.buildActivity(IdVerifInfoLongActivity.class, started(info)).setup().get();
            tagalog.nextButton.performClick();
            Map<String, Object> identity = await(() -> user.kyc.get("identity"));
            assertNotNull("the general information was not sent", identity);
            assertEquals("PH", identity.get("nationality"));
            assertEquals("Reyes", identity.get("last_name"));
        } finally {
            // The language is reset in finally, so it happens whether or not the assertions pass.
            app.config.LocaleUtils.setLanguage(RuntimeEnvironment.getApplication(), "english");
        }
    }
}
