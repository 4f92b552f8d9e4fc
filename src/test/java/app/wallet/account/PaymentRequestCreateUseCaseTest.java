package app.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.base.task.BaseRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.wallet.mapper.PaymentRequestMapper;

import asia.coins.mobile.R;

import backend.StandInBackend;
import backend.Store;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;
import com.braletix.coinsapp.views.RequestListActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Request money: demo asks friend for money as P2PActivity does, demo's sent requests and friend's notifications
 * list show the request, and friend pays it from the request's screen, which closes it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaymentRequestCreateUseCaseTest extends StandInBackend {
    /** Saves the user's token as the app does after log-in. */
    private static MainApplication logIn(String email) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        signIn(email);
        return app;
    }

    /** Runs the request on the schedulers the screens use and returns what reached the callback. */
    private static Object run(BaseRequest<?> request) throws InterruptedException {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        request.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback() {
            @Override
            public void onSuccess(Result.SuccessResult result) {
                outcome.set(result.value);
            }

            @Override
            public void onError(Result.ErrorResult result) {
                outcome.set(result.getMessage());
            }
        });
        return await(outcome::get);
    }

    @Test
    public void requestReachesTheFriendWhoPaysIt() throws InterruptedException {
        MainApplication app = logIn("demo@wallet.example");
        Store.User demo = backend.store.findUser("demo@wallet.example");
        PaymentRequest request = new PaymentRequest();
        request.receivingAccount = backend.store.account(demo, "PBTC").id;
        request.amount = new BigDecimal("120.50");
        request.message = "dinner";
        request.messageScope = "private";
        request.payerContactInfo = "friend@wallet.example";
        PaymentRequestCreateUseCase create = new PaymentRequestCreateUseCase(app.getClientFactory().getWalletService(), new PaymentRequestMapper());
        create.paymentRequest = request;

        Object created = run(create);
        assertTrue("request refused: " + created, created instanceof PaymentRequest);
        String id = ((PaymentRequest) created).id;
        assertNotNull(id);
        assertEquals("pending", ((PaymentRequest) created).status);

        // demo's list of sent requests names the payer in bold, not in raw markup
        RequestListActivity sent = Robolectric.buildActivity(RequestListActivity.class).setup().get();
        await(() -> sent.adapter.getCount() > 0 ? sent.adapter : null);
        TextView action = sent.adapter.getView(0, null, sent.listView).findViewById(R.id.actionText);
        assertEquals("Request to friend@wallet.example", action.getText().toString());

        logIn("friend@wallet.example");
        PaymentRequestListUseCase list = new PaymentRequestListUseCase(app.getClientFactory().getWalletService(), new PaymentRequestMapper());
        list.isPayer = true;
        list.status = "pending";
        Object seen = run(list);
        assertTrue("friend's list failed: " + seen, seen instanceof List);
        PaymentRequest found = null;
        for (Object o : (List<?>) seen) {
            if (id.equals(((PaymentRequest) o).id)) {
                found = (PaymentRequest) o;
            }
        }
        assertNotNull("friend does not see the request", found);
        assertEquals(0, new BigDecimal("120.50").compareTo(found.amount));
        assertEquals("dinner", found.message);
        assertEquals("PHP", found.currency);

        // friend (with PHP 500 in the peso wallet) opens the request, taps Pay and slides to pay
        Store.User friend = backend.store.findUser("friend@wallet.example");
        backend.store.post(backend.store.account(friend, "PBTC"), new BigDecimal("500"), BigDecimal.ZERO, "incoming", null);
        Intent intent = new Intent(app, PaymentRequestDetailsActivity.class).putExtra("paymentRequest", found);
        PaymentRequestDetailsActivity screen = Robolectric.buildActivity(PaymentRequestDetailsActivity.class, intent).setup().get();
        await(() -> screen.wallet.getBalance(screen).signum() > 0 ? true : null);
        screen.findViewById(R.id.payRequestButton).performClick();
        slide(screen.slideToPay);
        assertEquals("paid", await(() -> "paid".equals(backend.store.get("payment-requests", id, null).get("status")) ? "paid" : null));
        assertEquals(0, new BigDecimal("379.50").compareTo(backend.store.account(friend, "PBTC").balance));
    }
}
