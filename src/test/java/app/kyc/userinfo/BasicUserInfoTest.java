/*
 * Exercises the basic user info presenter against the backend's store: profiles are saved,
 * completed and read back, and then the verification status view model is read. A Screen records
 * whatever the presenter or the address step reports. Each of its fields stays null until its
 * callback fires, so await can wait on it. The presenter helper signs the user in before building
 * the presenter, and one presenter serves every call in a test. The second test also drives the
 * form activity's first page and follows the intent that reopens the form at a page.
 */
package app.kyc.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.auth.ApiErrorResponse;
import app.kyc.status.KycStatusViewModel;
import app.network.callback.Callbacks;
import app.verification.Profile;
import app.verification.dialogs.SelfieViewModelFactory;

import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.kyc.userinfo.BasicUserInfoActivity;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Verify one's identity: basic user info is saved page by page and completed, then the verification status is read back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BasicUserInfoTest extends StandInBackend {
    /** What a Callbacks.Listener and the address step's view were told. */
    static class Screen implements Callbacks.Listener, AddressView {
        /**
         * Null until onSuccess, so await(() -> saved.profile) waits for a reply; a failure leaves
         * it null and fills error instead.
         */
        Profile profile;
        ApiErrorResponse error;
        /**
         * A boxed Boolean so that a callback never made stays null, which the second test asserts.
         */
        Boolean submitEnabled;
        /**
         * Both showFieldError and showStep write the page here, so a test sees whichever came
         * last.
         */
        Integer step;
        public void onStart() { }
        public void onSuccess(Profile response) { profile = response; }
        public void onError(ApiErrorResponse e) { error = e; }
        public void setSubmitEnabled(boolean enabled) { submitEnabled = enabled; }
        public void showContinuePrompt(boolean kycRequired, String message, int s, Profile p, String nextLevel) { }
        public void setFormEnabled(boolean enabled) { }
        public void showFieldError(int i, Profile p, String message) { step = i; }
        public void showStep(int s) { step = s; }
        public void showProgress(boolean value) { }
    }

    /** The presenter SplashActivity and BasicUserInfoActivity use, with the user signed in as the app saves a token. */
    private static BasicUserInfoPresenter presenter(Store.User user) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Signing in comes before the view model is created, so the presenter's requests go out as
        // this user.
        signIn(user);
        return new BasicUserInfoPresenter(new SelfieViewModelFactory(app).create(BasicUserInfoViewModel.class));
    }

    @Test
    public void savedAndCompletedInfoIsReadBackWithVerificationStatus() throws Exception {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        BasicUserInfoPresenter presenter = presenter(friend);
        Profile profile = new Profile();
        profile.firstName = "Juan";
        profile.lastName = "Cruz";
        profile.birthdate = "1990-03-15";
        profile.nationality = "PH";
        // By the assertion below, the value set in occupation is what the server stores as
        // current_address_city.
        profile.fundSource = "1 Ayala Ave";
        profile.occupation = "Makati";
        profile.active = true;
        profile.fundSources = new String[]{"salary"};

        Screen saved = new Screen();
        presenter.saveBasicUserInfo(profile, saved);
        // Any error is put in the failure message, so a failed save shows the server's reason.
        assertNotNull("not saved: " + saved.error, await(() -> saved.profile));
        assertEquals("Juan", friend.kyc.get("basic").get("first_name"));
        assertEquals("Makati", friend.kyc.get("basic").get("current_address_city"));

        Screen address = new Screen();
        presenter.completeBasicUserInfo(new AddressSubmitCallback(new AddressPresenter(address, presenter), profile));
        // Completing after the profile was saved enables submit on the address step and moves the
        // basic level to pending.
        assertEquals(Boolean.TRUE, await(() -> address.submitEnabled));
        assertEquals("pending", backend.store.kycStatus(friend, "basic"));

        Screen read = new Screen();
        presenter.getBasicUserInfo(read);
        assertEquals("1990-03-15", await(() -> read.profile).birthdate);

        KycStatusViewModel status = new SelfieViewModelFactory(RuntimeEnvironment.getApplication()).create(KycStatusViewModel.class);
        status.fetchVerificationStatus();
        // Waits until the live data holds a list; its first entry is the identity level, not yet
        // submitted but with a requirement due.
        List<VerificationStatus> statuses = await(() -> status.getVerificationStatusLiveData().getValue());
        assertEquals("identity", statuses.get(0).getType());
        assertEquals("not_submitted", statuses.get(0).getStatus());
        assertTrue(statuses.get(0).hasPendingRequirementDue());
    }

    @Test
    public void namePageSavesAndEarlyCompletionIsRoutedToTheMissingPage() throws Exception {
        // A fresh user with no basic info saved, so the early completion below cannot succeed.
        Store.User user = backend.store.createUser("kyc-new@wallet.example", "secret123", "PH");
        BasicUserInfoPresenter presenter = presenter(user);

        Screen address = new Screen();
        presenter.completeBasicUserInfo(new AddressSubmitCallback(new AddressPresenter(address, presenter), new Profile()));
        // Completing an empty profile routes to page 5 through the step callbacks and never
        // enables submit.
        assertEquals(Integer.valueOf(5), await(() -> address.step));
        assertNull(address.submitEnabled);

        // the form's first page: the names typed, Next tapped; the page saves and the form goes on
        Profile profile = new Profile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicUserInfoActivity.class).putExtra("SIGNUP_VERIFICATION", profile);
        BasicUserInfoActivity form = Robolectric.buildActivity(BasicUserInfoActivity.class, intent).setup().get();
        // The form shows its current page as the fragment tagged "current-fragment"; on a fresh
        // form that is the name page.
        NameFragment names = (NameFragment) form.getSupportFragmentManager().findFragmentByTag("current-fragment");
        names.firstNameField.setText("Juan");
        names.lastNameField.setText("Cruz");
        form.nextButton.performClick();
        // currentPage moves to 1 only after the name page is saved, and that save also sets the
        // user's last name.
        assertEquals(Integer.valueOf(1), await(() -> form.currentPage == 1 ? 1 : null));
        assertEquals("Juan", user.kyc.get("basic").get("first_name"));
        assertEquals("Cruz", user.lastName);

        // completing with the later pages still empty: the server names the birth date, the form reopens at its page
        presenter.completeBasicUserInfo(new AddressSubmitCallback(form.submitController, profile));
        Intent reopened = await(() -> {
            // Drains every intent the form started, skipping those without a page number;
            // returning null when none matches lets await try again.
            for (Intent next; (next = shadowOf(form).getNextStartedActivity()) != null; ) {
                if (next.hasExtra("EXTRA_PAGE_NUMBER")) {
                    return next;
                }
            }
            return null;
        });
        // The server's first error names birth_date, which sends the form back to page 1, with the
        // server's message passed on as the error extra.
        assertEquals(1, reopened.getIntExtra("EXTRA_PAGE_NUMBER", -1));
        assertEquals("birth_date - This field is required.", reopened.getStringExtra("EXTRA_ERROR_MESSAGE"));
        // A failed completion leaves the basic record with no status.
        assertNull(user.kyc.get("basic").get("status"));
    }
}
