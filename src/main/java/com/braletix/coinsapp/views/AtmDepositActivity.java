/*
 * Shows the user's Bitcoin wallet address as a QR code for cash-in at an ATM. onCreate reads the
 * address from the shared AppSession; when it is empty, WalletAddressTask refreshes the account in
 * the background behind a progress dialog and then reads the address again. showQrCode turns the
 * address into an 800x800 bitmap on a worker thread and places it in qrImage on the UI thread. If
 * the refresh fails, errorDialog offers a retry, which starts a new task, or closes the screen.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.loopj.android.image.SmartImageView;

public class AtmDepositActivity extends BaseActivity {
    /**
     * Target of the rendered QR bitmap; it is assigned in onCreate before any task is started, so
     * onPostExecute always finds it set.
     */
    private SmartImageView qrImage;
    /**
     * Kept as a field so the button listeners, which are created before the dialog exists, can
     * cancel it; it is replaced on each failed refresh.
     */
    AlertDialog errorDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_deposit);
        com.segment.analytics.Analytics.with(this).track("AtmDepositActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Bitcoin ATM Cash-in");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        qrImage = (SmartImageView)findViewById(R.id.qrImage);

        AppSession session = AppSession.getInstance();
        String kk = session.getBtcWallet().getAddress(this);
        // No cached address yet: fetch it from the server first
        if(kk.equals(""))
            new WalletAddressTask().execute();
        else
            showQrCode(kk);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showQrCode(String value) {
        // Encoding and pixel filling run off the UI thread; only onPostExecute touches the view.
        AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {
            @Override protected final Bitmap doInBackground(String... values) {
                try {
                    String bitcoinAddress = values[0];

                    // The "bitcoin:" URI prefix lets scanning wallet apps read the code as a
                    // payment address rather than plain text.
                    String contents = "bitcoin:" + bitcoinAddress;
                    BitMatrix result;
                    // The writer scales the QR modules to fill the whole 800x800 matrix, so each
                    // matrix cell maps to one bitmap pixel.
                    result = new com.google.zxing.MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, 800, 800);

                    Bitmap bmp = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);

                    // Copies every cell one by one, 800 * 800 = 640,000 setPixel calls, with set
                    // cells black and clear cells white.
                    for (int x = 0; x < 800; x++) {
                        for (int y = 0; y < 800; y++) {
                            bmp.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    return bmp;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override protected final void onPostExecute(Bitmap bmp) {
                if(bmp != null)
                    qrImage.setImageBitmap(bmp);

            }
        };

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial thread, so the
        // thread pool is chosen to avoid waiting behind other tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
        }
        else {
            task.execute(value);
        }
    }

    final class WalletAddressTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;

        /**
         * Refreshes a new BTC Wallet against the server; the parameters are ignored and the
         * boolean outcome decides which branch onPostExecute takes.
         */
        @Override protected final Boolean doInBackground(String... param) {
            Boolean result;
            AppSession session = AppSession.getInstance();
            result = new com.braletix.asia.coinslibrary.Wallet("BTC").refreshAccount(AtmDepositActivity.this);
            return result;
        }

        @Override protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(AtmDepositActivity.this,null, "Fetching Wallet Address");
        }

        @Override protected final void onPostExecute(Boolean result) {
            // The progress dialog is closed before either outcome is shown.
            if(progressDialog != null)
                progressDialog.cancel();
            if(result) {
                AppSession session = AppSession.getInstance();
                // The address is read again from the session after the refresh; if it is still
                // empty, neither a QR code nor an error dialog appears.
                String kk = session.getBtcWallet().getAddress(AtmDepositActivity.this);
                if(!kk.equals(""))
                    showQrCode(kk);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AtmDepositActivity.this);
                // An AsyncTask instance runs only once, so a retry needs a fresh
                // WalletAddressTask.
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        errorDialog.cancel();
                        new WalletAddressTask().execute();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        errorDialog.cancel();
                        finish();
                    }
                });
                builder.setMessage("An error occurred while trying to fetch your wallet address. Please check your internet connection");
                errorDialog = builder.create();
                errorDialog.show();
            }
        }
    };

    /**
     * The Up arrow simply finishes this activity, returning to whatever screen is below it.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override protected void onStop() {
        super.onStop();
    }
}
