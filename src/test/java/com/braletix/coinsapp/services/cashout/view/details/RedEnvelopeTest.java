package com.braletix.coinsapp.services.cashout.view.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.account.Order;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.details.callbacks.CashOutViewModel;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import app.redenvelope.usecase.RedEnvelopeByTransactionUseCase;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.MainApplication;

import fendatia.mapper.RedEnvelopeMapper;
import fendatia.mapper.RedemptionMapper;
import fendatia.receive.view.ReceiveViewModel;
import fendatia.receive.viewmodel.ReceiveViewModelFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Red envelopes (Ang Pao): one of random amounts for three people is made from the peso wallet, and a friend opens it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedEnvelopeTest extends StandInBackend {
    @Test
    public void aRandomEnvelopeForThreeIsMadeAndAFriendOpensAShare() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);

        // All services -> Ang Pao opens CashOutActivity (mode fendatia) with the red_envelope order; its slider hands
        // the form's values to onSubmit, which sends the order through CashOutViewModel. (Driven at that view model:
        // the Ang Pao form's layout does not inflate yet, FendaTiaView finding no container.)
        Order order = RedEnvelopeRequest.createRedEnvelope(null);
        order.currencyAmount = "800";
        order.outlet.setFieldValue("distribution_method", "random");
        order.outlet.setFieldValue("recipient_count", "3");
        order.outlet.setFieldValue("message", "Happy Holidays!");
        CashOutViewModel pay = new OutletViewModelFactory(app).create(CashOutViewModel.class);
        pay.setRequestHeaders(order.toRequestParams(null));
        pay.loadCashOut(null, null);
        assertEquals(CashOutViewModel.CashOutEvent.CASHOUT_SUCCESS, await(() -> pay.getState().getValue().status == CashOutViewModel.CashOutEvent.CASHOUT_LOADING ? null : pay.getState().getValue().status));
        Map<String, Object> envelope = backend.store.list("red-envelopes", demo).get(0);
        assertEquals("random", envelope.get("distribution_method"));
        assertEquals(3, envelope.get("recipient_count"));
        assertEquals("800.00", envelope.get("amount"));
        assertEquals(0, new BigDecimal("4200").compareTo(backend.store.account(demo, "PBTC").balance));

        // the screen it opens (RedEnvelopeTransactionActivity) finds the envelope by its order with its claimants loader
        // (driven without the screen, whose layout's drawables recurse while it inflates)
        RedEnvelopeByTransactionUseCase claimants = new RedEnvelopeByTransactionUseCase(((MainApplication) app).getApiProvider().getHelpCenterService(),
                new RedEnvelopeMapper(new RedemptionMapper()));
        claimants.setTransactionId(pay.getSellOrder().code);
        RedEnvelopeRequest[] loaded = new RedEnvelopeRequest[1];
        claimants.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<RedEnvelopeRequest>() {
            public void onSuccess(Result.SuccessResult<RedEnvelopeRequest> result) {
                loaded[0] = result.value;
            }

            public void onError(Result.ErrorResult error) {
                loaded[0] = new RedEnvelopeRequest();
            }
        });
        assertEquals("ready", await(() -> loaded[0]).state);
        assertEquals(0, new BigDecimal("800").compareTo(loaded[0].amount));

        // a friend opens it from its link: the preview, then the redemption with its share
        Store.User friend = backend.store.findUser("friend@wallet.example");
        signIn(friend);
        ReceiveViewModel receive = new ReceiveViewModelFactory(app).create(ReceiveViewModel.class);
        receive.setSource((String) envelope.get("id"));
        receive.loadPreview();
        assertNotNull(await(() -> receive.getPreviewLiveData().getValue()));
        receive.redeemFendaTia();
        RedEnvelopeItem share = await(() -> receive.getRedeemLiveData().getValue());
        assertNotNull("no share", share.value);
        assertTrue(share.value.signum() > 0 && share.value.compareTo(new BigDecimal("799.98")) <= 0);
        assertEquals(0, share.value.compareTo(backend.store.account(friend, "PBTC").balance));
        assertEquals(0, new BigDecimal("800").subtract(share.value).compareTo(new BigDecimal((String) envelope.get("remaining_amount"))));
        List<?> redemptions = (List<?>) envelope.get("redemptions");
        assertEquals(1, redemptions.size());
    }
}
