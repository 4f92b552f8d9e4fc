package com.braletix.coinsapp.kyc.refresher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;
import com.braletix.coinsapp.kyc.userinfo.SelfiePromptActivity;
import com.braletix.coinsapp.views.AccountCheckTest;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.SelfiePreviewActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The regular KYC refresh from the home card: an account verified over a year ago is asked to update its information
 * by a deadline; in the refresher it picks a language and sends its ID, a selfie and its address again, each with the
 * refresh flag, and is back home with its update under review until the server's review approves it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KycRefreshTest extends StandInBackend {

    /** The shown text view that reads exactly text, or null. */
    private static View shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(view -> view.isShown() && ((TextView) view).getText().toString().equals(text)).findFirst().orElse(null);
    }

    /** The refresher that the screen brings back once its row is sent, with the row's update button gone. */
    private static KycRefresherHomeActivity backToRefresher(Activity from, int done) throws InterruptedException {
        KycRefresherHomeActivity refresher = open(from, KycRefresherHomeActivity.class);
        assertNotNull("the row is not marked submitted", await(() -> refresher.findViewById(done).isShown() ? true : null));
        return refresher;
    }

    @Test
    public void homeCardRefreshSendsIdSelfieAndAddressForReview() throws Exception {
        Store.User user = backend.store.findUser("renew@wallet.example");
        backend.store.settleMillis = 3_600_000; // the review takes its time
        signIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String deadline = new SimpleDateFormat("MMM d, yyyy").format(new Date(backend.store.refreshDeadline(user)));
        String asked = home.getString(R.string.kyc_notif_l2_update_info_with_deadline_message, deadline);
        assertNotNull("the home card does not ask for the update by " + deadline, await(() -> shown(home, asked)));
        shown(home, "Update").performClick();

        // the language first: the picker does not go away without a choice
        KycRefresherHomeActivity picking = open(home, KycRefresherHomeActivity.class);
        DialogFragment picker = await(() -> (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag("language-picker"));
        picker.getDialog().onBackPressed();
        assertTrue(picker.getDialog().isShowing());
        picker.getDialog().findViewById(R.id.englishButton).performClick();
        KycRefresherHomeActivity refresher = open(picking, KycRefresherHomeActivity.class);
        for (int row : new int[]{R.id.selfieUpdate, R.id.idUploadUpdate, R.id.addressUploadUpdate}) {
            assertNotNull(await(() -> refresher.findViewById(row).isShown() ? true : null));
        }

        // the ID row: a new passport, through the account check (AccountCheckTest); the flow brings the refresher back
        AccountCheckTest.sendRefreshedId(refresher, LocalDate.now().plusYears(10).toString());
        KycRefresherHomeActivity afterId = Robolectric.buildActivity(KycRefresherHomeActivity.class,
                KycRefresherHomeActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        assertNotNull("the ID row is not marked submitted", await(() -> afterId.findViewById(R.id.idUploadOk).isShown() ? true : null));

        // the selfie row: the camera's pictures pass the face check and go up (SelfieVerificationTest)
        afterId.findViewById(R.id.selfieUpdate).performClick();
        SelfiePromptActivity prompt = open(afterId, SelfiePromptActivity.class);
        prompt.findViewById(R.id.takeSelfieButton).performClick();
        SelfieVerificationActivity camera = open(prompt, SelfieVerificationActivity.class);
        camera.captureButton.performClick();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        SelfiePreviewActivity check = open(camera, SelfiePreviewActivity.class);
        await(() -> check.actionContainer.getVisibility() == View.VISIBLE ? true : null);
        check.primaryButton.performClick();
        await(() -> check.isFinishing() ? true : null);
        shadowOf(camera).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        shadowOf(prompt).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), null);
        KycRefresherHomeActivity afterSelfie = backToRefresher(prompt, R.id.selfieOk);

        // the address row: the addresses on file are kept, a bill photographed as the proof
        afterSelfie.findViewById(R.id.addressUploadUpdate).performClick();
        AddressVerificationActivity address = open(afterSelfie, AddressVerificationActivity.class);
        assertNotNull(await(() -> shown(address, "12 Rizal St")));
        address.findViewById(R.id.submitButton).performClick();
        assertNotNull(await(() -> shown(address, "45 Osmena Blvd")));
        address.findViewById(R.id.submitButton).performClick();
        RecyclerView documents = await(() -> {
            RecyclerView list = address.findViewById(R.id.documentsRecyclerView);
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        documents.getChildAt(0).findViewById(R.id.itemlabel).performClick();
        View upload = await(() -> address.findViewById(R.id.upload) != null && address.findViewById(R.id.upload).isShown() ? address.findViewById(R.id.upload) : null);
        upload.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Take Photo
        Intent photo = await(() -> {
            Intent next = shadowOf(address).getNextStartedActivity();
            return next == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) ? next : null;
        });
        assertNotNull("Take Photo opened no camera", photo);
        Bitmap bill = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bill).drawColor(0xFF3366AA);
        try (OutputStream out = address.getContentResolver().openOutputStream((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bill.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(address).receiveResult(photo, Activity.RESULT_OK, null);
        await(() -> shown(address, "Upload successful"));
        address.findViewById(R.id.submitButton).performClick();
        await(() -> address.findViewById(R.id.yes).isShown() ? true : null);
        address.findViewById(R.id.yes).performClick();
        address.findViewById(R.id.submitButton).performClick();
        KycRefresherHomeActivity done = open(address, KycRefresherHomeActivity.class);

        // all three under review: home, where the card says so
        MainActivity back = open(done, MainActivity.class);
        assertNotNull(await(() -> shown(back, back.getString(R.string.kyc_notif_l2_update_review_title))));
        for (String kind : new String[]{"identity", "selfie", "address"}) {
            Map<String, Object> sent = user.kyc.get(kind);
            assertEquals(kind, "pending", sent.get("status"));
            assertEquals(kind, "regular_kyc_refresh", sent.get("flag"));
        }
        assertEquals("45 Osmena Blvd", ((Map<?, ?>) user.kyc.get("address").get("permanent_address")).get("address"));

        // the review approves what was sent: the card says the information is updated
        backend.store.settleMillis = 0;
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(await(() -> shown(later, later.getString(R.string.kyc_notif_l3_address_updated_title))));
    }
}
