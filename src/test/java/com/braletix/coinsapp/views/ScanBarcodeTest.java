/*
 * Loads the electric billers through OutletSelectViewModel, builds a bill order for one of them
 * and opens CashOutDetailsActivity on it. It then searches the whole view tree for the
 * BarcodeFieldView. Tapping the field's icon starts ScanBarcodeActivity, and
 * StandInCamera.BACK_SUBJECT, a system property, sets what its back camera sees. The scanner
 * finishes with the decoded value, and feeding its result intent back to the details screen fills
 * the field. The property is cleared after each test so it cannot reach later ones.
 */
package com.braletix.coinsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.account.Order;
import app.bills.ui.BillsViewModelFactory;
import app.cashout.fields.BarcodeFieldView;
import app.model.outlet.Outlet;
import app.outlets.select.OutletSelectViewModel;

import backend.StandInBackend;

import asia.coins.mobile.R;

import io.fotoapparat.hardware.StandInCamera;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Scan barcodes: a bill's account number is scanned from the printed bill into its field. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScanBarcodeTest extends StandInBackend {
    @After
    public void putCameraDown() {
        // Runs even when the test fails, so a later scanner never sees this subject.
        System.clearProperty(StandInCamera.BACK_SUBJECT);
    }

    /**
     * Depth-first search returning the view itself if it is a BarcodeFieldView, else the first one
     * found among its descendants, or null; the loop stops at once for a view that is not a
     * ViewGroup.
     */
    private static BarcodeFieldView barcodeField(View view) {
        if (view instanceof BarcodeFieldView) {
            return (BarcodeFieldView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BarcodeFieldView found = barcodeField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void billAccountNumberIsScannedIntoItsField() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        signIn("demo@wallet.example");
        OutletSelectViewModel billers = new BillsViewModelFactory(app).create(OutletSelectViewModel.class);
        billers.setSearchQuery("bills_payment_utilities_electric");
        // Outlets arrive asynchronously, so the LiveData value is polled until set.
        billers.loadOutlets();
        Order bill = new Order();
        // Keeps the outlet with the wanted id; if none matches, bill.outlet stays null.
        for (Outlet outlet : await(() -> billers.getOutlets().getValue())) {
            bill.outlet = "bills_payment_meralco".equals(outlet.id) ? outlet : bill.outlet;
        }
        bill.currency = "PHP";
        bill.currencyAmount = "1500";
        // as the amount screen hands it on: the amount in fee, the outlet's fee in balance
        bill.fee = new BigDecimal("1500");
        bill.balance = BigDecimal.ZERO;
        Intent open = new Intent(app, CashOutDetailsActivity.class);
        open.putExtra("sellOrder", bill);
        // The bill is paid from the PBTC wallet.
        open.putExtra("payFromWallet", "PBTC");
        CashOutDetailsActivity details = Robolectric.buildActivity(CashOutDetailsActivity.class, open).setup().get();
        // The field is found by type from the window's root view, not by an id.
        BarcodeFieldView accountNumber = barcodeField(details.getWindow().getDecorView());
        assertNotNull("the bill has no field to scan into", accountNumber);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the host's media player: it plays the app's scan sound (a 150 ms clip)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.scan), new ShadowMediaPlayer.MediaInfo(150, 0));
        // The icon starts the scanner for a result.
        accountNumber.icon.performClick();
        Intent scan = shadowOf(details).getNextStartedActivity();
        assertEquals(ScanBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // Set before the scanner is built, so the camera sees a CODE_128 barcode holding
        // 0312345678 from its first frame.
        System.setProperty(StandInCamera.BACK_SUBJECT, "CODE_128:0312345678");
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan).setup().get();
        // The scanner finishes itself once it has read a code.
        await(() -> scanner.isFinishing() ? true : null);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not pass results between separately built activities, so the scanner's
        // result intent is handed to the details screen by hand.
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The field holds the digits as scanned, leading zero kept.
        assertEquals("0312345678", accountNumber.getValue());
    }
}
