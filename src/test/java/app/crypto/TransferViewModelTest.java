package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.Transfer;
import app.auth.viewmodel.AuthState;

import backend.StandInBackend;
import backend.Store;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.views.EnterCryptoAddressActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.SendBitcoinActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Send money: the view model P2PActivity uses sends a transfer from demo to friend through the stand-in server;
 * a bitcoin send over the balance shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransferViewModelTest extends StandInBackend {
    /** Logs demo in (token saved as the app saves it), sends as P2PActivity does and waits for the outcome. */
    private static TransferViewModel send(BigDecimal amount) throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        TransferViewModel viewModel = new ViewModelFactory(app).create(TransferViewModel.class);

        Transfer transfer = new Transfer("friend@wallet.example", backend.store.account(demo, "PBTC").id, amount, "PHP");
        transfer.message = "lunch";
        viewModel.setAccount(transfer);
        viewModel.completeAuth(null, null);

        await(() -> {
            Enum<?> status = viewModel.getState().getValue().status;
            return status == TransferViewModel.TransferEvent.TRANSFER_SUCCESS || status == TransferViewModel.TransferEvent.TRANSFER_FAILED ? status : null;
        });
        return viewModel;
    }

    private static BigDecimal peso(String email) {
        return backend.store.account(backend.store.findUser(email), "PBTC").balance;
    }

    @Test
    public void sendMovesMoneyToFriendAndAppGetsTransfer() throws InterruptedException {
        BigDecimal demoBefore = peso("demo@wallet.example");
        BigDecimal friendBefore = peso("friend@wallet.example");

        TransferViewModel viewModel = send(new BigDecimal("250"));

        assertEquals(TransferViewModel.TransferEvent.TRANSFER_SUCCESS, viewModel.getState().getValue().status);
        Transfer sent = viewModel.getAccountLiveData().getValue();
        assertNotNull("the app got no transfer", sent);
        assertNotNull(sent.transferId);
        assertEquals(0, new BigDecimal("250").compareTo(sent.amount));
        assertEquals(0, demoBefore.subtract(new BigDecimal("250")).compareTo(peso("demo@wallet.example")));
        assertEquals(0, friendBefore.add(new BigDecimal("250")).compareTo(peso("friend@wallet.example")));
    }

    @Test
    public void sendingMoreThanTheBalanceIsRefusedAndReported() throws InterruptedException {
        BigDecimal demoBefore = peso("demo@wallet.example");
        BigDecimal friendBefore = peso("friend@wallet.example");

        TransferViewModel viewModel = send(demoBefore.add(BigDecimal.ONE));

        AuthState<TransferViewModel.TransferEvent> state = viewModel.getState().getValue();
        assertEquals(TransferViewModel.TransferEvent.TRANSFER_FAILED, state.status);
        assertEquals("insufficient_funds", state.detail);
        assertTrue(state.message, state.message.contains("Insufficient balance"));
        assertNull(viewModel.getAccountLiveData().getValue());
        assertEquals(0, demoBefore.compareTo(peso("demo@wallet.example")));
        assertEquals(0, friendBefore.compareTo(peso("friend@wallet.example")));
    }

    @Test
    public void cryptoSendOverTheBalanceShowsTheServersMessage() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        signIn(demo);
        // The home screen loads the wallets; the BTC card's Send -> Enter wallet address opens the address screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(await(() -> AppSession.getInstance().getWallet("BTC")));
        Intent addressIntent = new Intent(RuntimeEnvironment.getApplication(), EnterCryptoAddressActivity.class).putExtra("currency", "BTC");
        EnterCryptoAddressActivity address = Robolectric.buildActivity(EnterCryptoAddressActivity.class, addressIntent).setup().get();
        address.destinationAddressInput.setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        address.sendButton.performClick();

        SendBitcoinActivity send = Robolectric.buildActivity(SendBitcoinActivity.class, shadowOf(address).getNextStartedActivity()).setup().get();
        send.amountInput.setText("5");
        send.sendButton.performClick();
        send.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewGroup content = send.findViewById(android.R.id.content);
        String bar = await(() -> {
            View last = content.getChildAt(content.getChildCount() - 1);
            return last instanceof TextView ? ((TextView) last).getText().toString() : null;
        });
        assertEquals("Insufficient balance in your BTC wallet.", bar);
        assertEquals(0, new BigDecimal("0.01").compareTo(backend.store.account(demo, "BTC").balance));
    }
}
