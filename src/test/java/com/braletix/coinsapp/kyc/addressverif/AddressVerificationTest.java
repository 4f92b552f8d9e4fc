/*
 * Walks one user through address verification. Identity and selfie checks are posted straight to
 * the API with the sign-in token, the home screen's profile load marks the session verified, and
 * Limits & Verifications opens the address screen. A proof is photographed by answering the camera
 * intent with a PNG written to the URI the app supplied. The current and permanent addresses are
 * then typed into two fragment steps. Finally the address record is read from the user's kyc map
 * in the store. Helpers find a step's visible fragment by tag, choose a city in the picker, and
 * test whether text is on screen.
 */
package com.braletix.coinsapp.kyc.addressverif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import address.picker.dialog.AddressPickerDialog;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Address verification from Limits & Verifications: a proof photographed, the address typed, the record on the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddressVerificationTest extends StandInBackend {

    /** Picks the city whose name starts with query in the address picker's city list. */
    private static void pickCity(Fragment step, String query) throws InterruptedException {
        // The city spinner opens an AddressPickerDialog as a child fragment of the step, and the
        // first child fragment is taken as that dialog once any exists.
        step.getView().findViewById(R.id.citySpinner).performClick();
        AddressPickerDialog<?> cities = await(() -> step.getChildFragmentManager().getFragments().isEmpty() ? null
                : (AddressPickerDialog<?>) step.getChildFragmentManager().getFragments().get(0));
        // Typing filters the list and the first remaining row is clicked, so the query must put
        // the wanted city first.
        cities.filterInput.setText(query);
        await(() -> cities.recyclerView.getChildCount() > 0 ? true : null).booleanValue();
        cities.recyclerView.getChildAt(0).performClick();
    }

    /** The step's form once it shows. */
    private static Fragment step(AddressVerificationActivity screen, String tag) throws InterruptedException {
        // Returns null while the fragment is missing or hidden, so the wait ends only once the
        // step is on screen, not merely added.
        return await(() -> {
            Fragment form = screen.getSupportFragmentManager().findFragmentByTag(tag);
            return form != null && form.isVisible() ? form : null;
        });
    }

    private static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string, ignoring case,
        // hidden views included. The isShown filter keeps only what the user can see.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    @Test
    public void typedAddressAndPhotographedProofReachTheServer() throws Exception {
        Store.User user = backend.store.findUser("demo@wallet.example");
        // The returned token authorises the direct API posts that follow.
        String token = signIn(user);
        // the address level comes after the ID and the selfie: posted to the server as the app posts them, approved by its own review
        HttpClient.postJson("https://api.exchange.example/v3/identity-verifications/", new JSONObject()
                .put("first_name", "Dana").put("last_name", "Demo").put("document_type", "passport").put("document_value", "P1234567A"), token);
        HttpClient.postJson("https://api.exchange.example/v3/selfie-verifications/", new JSONObject().put("selfies",
                new JSONArray().put(new JSONObject().put("document_image_url", "https://uploads.wallet.example/bucket/selfie.jpg"))), token);
        // The selfie is approved asynchronously, so its status is awaited before the home screen
        // opens and loads the profile.
        await(() -> "approved".equals(backend.store.kycStatus(user, "selfie")) ? true : null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen's profile load marks the session verified; before it, Limits offers the upgrade prompt instead
        await(() -> AppSession.getInstance().isVerified(home) && AppSession.getInstance().isSelfieVerified(home) ? true : null);
        home.findViewById(R.id.limitsText).performClick();
        VerificationActivity limits = open(home, VerificationActivity.class);
        // Storage and camera are granted before any upload is tried.
        shadowOf(limits.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Button identity = limits.findViewById(R.id.identityVerificationButton);
        String completed = limits.getString(R.string.verification_status_completed);
        // contentEquals compares the CharSequence from getText with the completed label string;
        // the label changes once the identity status loads.
        assertNotNull("the approved ID is not shown: " + identity.getText(), await(() -> completed.contentEquals(identity.getText()) ? true : null));
        View verifyAddress = limits.findViewById(R.id.addressVerificationButton);
        // The address button can be shown before its listener is set, so both conditions are
        // awaited.
        await(() -> verifyAddress.isShown() && verifyAddress.hasOnClickListeners() ? true : null);
        verifyAddress.performClick();
        AddressVerificationActivity screen = open(limits, AddressVerificationActivity.class);

        RecyclerView documents = screen.findViewById(R.id.documentsRecyclerView);
        await(() -> documents.getChildCount() > 0 ? true : null);
        documents.getChildAt(0).findViewById(R.id.itemlabel).performClick(); // bank statement
        // The upload view is looked up again on each poll, since it may not exist until a document
        // type is chosen.
        View upload = await(() -> screen.findViewById(R.id.upload) != null && screen.findViewById(R.id.upload).isShown() ? screen.findViewById(R.id.upload) : null);
        upload.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Take Photo

        // the camera app writes its picture where the app asked and answers OK
        ShadowActivity.IntentForResult camera = await(() -> {
            // Each poll consumes one started activity. Any that is not an image capture is dropped
            // and polling goes on, and a null also keeps waiting.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            return next == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) ? next : null;
        });
        Bitmap picture = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(0xFF3366AA);
        // EXTRA_OUTPUT holds the content URI the app chose. The PNG written there, followed by
        // RESULT_OK with no data intent, is how a camera reports a picture saved to a given
        // output.
        try (OutputStream out = screen.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The proof's upload appears as a row in the store's uploads table, whose key is matched
        // against the document URL at the end.
        await(() -> backend.store.table("uploads").isEmpty() ? null : true);
        await(() -> shows(screen, "Upload successful") ? true : null);
        screen.findViewById(R.id.submitButton).performClick();

        Fragment current = step(screen, "CURRENT_ADDRESS_TAG");
        pickCity(current, "Makati");
        EditText street = current.getView().findViewById(R.id.street);
        EditText postalCode = current.getView().findViewById(R.id.zipCode);
        assertTrue("no street field to type in", street.isShown());
        // Only the postal code is filled first, so submitting must show the required-street
        // message before the street is typed.
        postalCode.setText("1226");
        screen.findViewById(R.id.submitButton).performClick();
        assertNotNull(await(() -> shows(screen, screen.getString(R.string.kyc_required_street)) ? true : null));
        street.setText("12 Paseo de Roxas");
        screen.findViewById(R.id.submitButton).performClick();

        // The permanent address step opens only after the current address passes validation.
        Fragment permanent = step(screen, "PERMANENT_ADDRESS_TAG");
        pickCity(permanent, "Quezon");
        ((EditText) permanent.getView().findViewById(R.id.street)).setText("5 Aurora Blvd");
        ((EditText) permanent.getView().findViewById(R.id.zipCode)).setText("1109");
        screen.findViewById(R.id.submitButton).performClick();
        // After the permanent address, a yes button appears and must be answered before the last
        // submit, which acts as Done.
        await(() -> screen.findViewById(R.id.yes).isShown() ? true : null);
        screen.findViewById(R.id.yes).performClick();
        screen.findViewById(R.id.submitButton).performClick(); // Done

        // The screen finishing marks the end of the flow, and only then is the kyc record read.
        await(() -> screen.isFinishing() ? true : null);
        Map<String, Object> sent = user.kyc.get("address");
        assertEquals("12 Paseo de Roxas", sent.get("address"));
        assertEquals("1226", sent.get("postal_code"));
        assertEquals("Makati", sent.get("city"));
        assertEquals("5 Aurora Blvd", ((Map<?, ?>) sent.get("permanent_address")).get("address"));
        // A newly sent address record starts as pending.
        assertEquals("pending", sent.get("status"));
        String proof = String.valueOf(((Map<?, ?>) ((List<?>) sent.get("documents")).get(0)).get("document_image_url"));
        // The document URL ends with the uploads table's first key, which ties the sent proof to
        // the photographed file.
        assertTrue(proof, proof.endsWith(backend.store.table("uploads").keySet().iterator().next()));
    }
}
