/*
 * Drives the home screen against the backend store and checks the in-app message dialog it raises.
 * homeMessage saves a login for the friend account, builds MainActivity and waits for the fragment
 * tagged "inapp". Each test first arranges the friend's inbox and then calls homeMessage. The
 * first test closes the welcome message, then has the demo account create a payment request that
 * names friend as payer, using the real use case. It then reopens home to check the request's
 * message and its Open link. The second test puts a message first whose link no activity resolves,
 * and checks that tapping it closes the dialog.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.mobile.core.account.AppSession;
import app.wallet.account.PaymentRequestCreateUseCase;
import app.wallet.mapper.PaymentRequestMapper;

import backend.StandInBackend;
import backend.Store;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.coinsapp.MainApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import messaging.inapp.InAppMessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * In-app notifications: the home screen shows the user's first unread inbox message and marks it read; a payment
 * request's message opens the request.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InAppMessageTest extends StandInBackend {
    /** Opens friend's home screen and returns the in-app message it shows. */
    private static InAppMessageDialog homeMessage() throws InterruptedException {
        // saveLogin stores what signIn returns for friend, so the MainActivity built next starts
        // as friend even after the test has signed in as demo.
        AppSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), signIn("friend@wallet.example"), "friend@wallet.example");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lambda yields null until the home screen has added the fragment under this tag, so
        // await waits for it.
        InAppMessageDialog message = await(() -> (InAppMessageDialog) home.getSupportFragmentManager().findFragmentByTag("inapp"));
        assertNotNull("no in-app message", message);
        // Being attached is not enough; the dialog must also be on screen.
        assertTrue(message.getDialog().isShowing());
        return message;
    }

    @Test
    public void homeShowsTheUnreadMessageAndARequestsMessageOpensTheRequest() throws InterruptedException {
        // Fetched up front so this user's inbox rows can be read back from the store after the
        // message is closed.
        Store.User friend = backend.store.findUser("friend@wallet.example");
        InAppMessageDialog welcome = homeMessage();
        // trim drops whitespace around the rendered body; the welcome message has no link, so its
        // call-to-action button is gone.
        assertEquals("Your wallet is ready.", welcome.contentView.getText().toString().trim());
        assertEquals(View.GONE, welcome.ctaButton.getVisibility());
        // Closing the dialog is what marks the message read; the store row is polled below because
        // the write does not land at once.
        welcome.closeButton.performClick();
        Map<String, Object> read = backend.store.list("inbox", friend).get(0);
        // read is the stored row itself, so polling its _read entry sees the update when it
        // arrives.
        assertEquals(true, await(() -> read.get("_read")));

        // demo asks friend for ₱250
        signIn("demo@wallet.example");
        // The request is built while demo is signed in: the receiving account is demo's PBTC
        // account in the store, and the payer is given by email.
        PaymentRequest ask = new PaymentRequest();
        ask.receivingAccount = backend.store.account(backend.store.findUser("demo@wallet.example"), "PBTC").id;
        ask.amount = new BigDecimal("250");
        ask.message = "Lunch";
        ask.messageScope = "private";
        ask.payerContactInfo = "friend@wallet.example";
        // The use case runs on the app's own wallet service, so the request travels the same
        // client path the screens use.
        PaymentRequestCreateUseCase create = new PaymentRequestCreateUseCase(
                ((MainApplication) RuntimeEnvironment.getApplication()).getClientFactory().getWalletService(), new PaymentRequestMapper());
        create.paymentRequest = ask;
        AtomicReference<PaymentRequest> made = new AtomicReference<>();
        // Work runs on the io scheduler and results come back on the main thread; onSuccess keeps
        // the created request, and onError does nothing, so a failure leaves made null.
        create.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<PaymentRequest>() {
            @Override
            public void onSuccess(Result.SuccessResult<PaymentRequest> result) {
                made.set(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
            }
        });
        // The server-assigned id is needed for the link checked at the end.
        String id = await(made::get).id;

        // friend's home now shows the request, whose Open opens it
        InAppMessageDialog request = homeMessage();
        // With the welcome message marked read, the request is now friend's first unread message.
        assertEquals("Dana Demo requests 250.00 PHP.", request.contentView.getText().toString().trim());
        assertEquals("Open", request.ctaButton.getText().toString());
        // Open starts an ACTION_VIEW intent; Robolectric records the start instead of launching,
        // so it is read back from the dialog's activity.
        request.ctaButton.performClick();
        Intent link = shadowOf(request.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Android hands the request's link to the app's link handling (AppLinkTest follows it to the request)
        assertEquals("coins://payment/request/" + id, link.getDataString());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);
    }

    @Test
    public void aLinkThatNoAppOpensClosesTheMessage() throws InterruptedException {
        Store.User friend = backend.store.findUser("friend@wallet.example");
        // Marks the welcome message read so the Fees message added next is the first unread one.
        backend.store.list("inbox", friend).get(0).put("_read", true);
        // The link is a bare path with no scheme; Map.of is immutable, so it is copied into a
        // HashMap the store can later write _read into.
        backend.store.add("inbox", friend, new HashMap<>(Map.of("title", "Fees", "body", "Our fees changed.", "link", "/fees")));
        // as on a device, a link that no installed app takes cannot be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        InAppMessageDialog fees = homeMessage();
        assertEquals("Our fees changed.", fees.contentView.getText().toString().trim());
        fees.ctaButton.performClick();
        // The lambda yields true once the dialog is gone or hidden, and null while it still shows,
        // so the failure message names a dialog left open.
        assertNotNull("the message stays open", await(() -> fees.getDialog() == null || !fees.getDialog().isShowing() ? true : null));
    }
}
