/*
 * Shows the outcome of a completed send or cash-out and, for a sent transfer that has an id, keeps
 * asking the server for its status. onCreate fills the amount, address, reference and status views
 * from the transfer extra, or from the order extra when no transfer is given, and starts a
 * StatusPoller only in the transfer case. The poller requests the status off the main thread every
 * five seconds and hands each answer to TransactionCompleteCallback, and onDestroy stops it. The
 * system back action and the back-to-wallet button both return to MainActivity.
 */
package com.braletix.coinsapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.Order;
import app.base.task.BaseRequest;
import app.config.AppUtils;
import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.ui.handlers.TransactionCompleteCallback;

import com.braletix.asia.coinslibrary.Transfer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Shown after a crypto send or cash-out succeeds. It takes the sent transfer under "transfer" or
 * the cash-out order under "sellorder", and polls a transfer's status until it leaves "pending".
 */
public class TransactionCompleteActivity extends BaseActivity {

    /**
     * Delay in milliseconds from the start of one status request to the next, so 5000 means one
     * request every five seconds while polling runs.
     */
    public static final long POLL_INTERVAL_MS = 5000L;

    public Transfer transfer;
    public Order order;
    public TextView transferStatusView;
    public TextView amountView;
    public TextView addressView;
    public TextView referenceView;
    public StatusPoller statusPoller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_complete);
        showTitle("Transaction Complete");

        transferStatusView = (TextView) findViewById(R.id.transferStatus);
        amountView = (TextView) findViewById(R.id.amount);
        addressView = (TextView) findViewById(R.id.address);
        referenceView = (TextView) findViewById(R.id.reference);
        findViewById(R.id.backToWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        transfer = toTransfer(getIntent().getSerializableExtra("transfer"));
        order = (Order) getIntent().getSerializableExtra("sellorder");
        // The poller is created even when nothing will be polled, because onDestroy calls
        // statusPoller.stop() unconditionally and would otherwise hit a null field.
        statusPoller = new StatusPoller(this);
        // A transfer takes precedence when both extras are present. With neither, the views keep
        // whatever the layout gives them.
        if (transfer != null) {
            amountView.setText(transfer.currency + " " + (transfer.amount == null ? "" : transfer.amount.toPlainString()));
            addressView.setText(transfer.destinationAddress);
            referenceView.setText(transfer.transferId);
            // A transfer that arrives without a status is shown as pending, the state the poller
            // waits for it to leave.
            transferStatusView.setText(AppUtils.formatStatus(transfer.status == null ? "pending" : transfer.status));
            // Polling needs the id, since each run reads activity.transfer.transferId for its
            // request.
            if (transfer.transferId != null) {
                statusPoller.start();
            }
        } else if (order != null) {
            amountView.setText(order.getDisplayAmount(this));
            addressView.setText(order.outlet == null ? null : order.outlet.name);
            referenceView.setText(order.orderId);
            transferStatusView.setText(order.status == null ? null : order.getDisplayStatus());
        }
    }

    /**
     * The new send screens pass an app.account.Transfer; its values move into the status-aware
     * legacy Transfer that the poll callback updates.
     */
    public static Transfer toTransfer(Serializable extra) {
        // Only the listed fields are copied, so status starts null and displays as pending. Any
        // other non-null type fails the final cast with a ClassCastException, while null passes
        // through as null.
        if (extra instanceof app.account.Transfer) {
            app.account.Transfer sent = (app.account.Transfer) extra;
            Transfer transfer = new Transfer(sent.targetAddress, sent.account, sent.amount, sent.currency);
            transfer.transferId = sent.transferId;
            transfer.message = sent.message;
            transfer.createdAt = sent.createdAt;
            return transfer;
        }
        return (Transfer) extra;
    }

    @Override
    public void onBackPressed() {
        // Back leads to the wallets, not to the send screens this one replaced.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
        // stacking a new copy over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping first removes the queued runnable, so the handler no longer triggers requests
        // for a destroyed screen.
        statusPoller.stop();
        super.onDestroy();
    }

    /**
     * Reads the transfer's status every POLL_INTERVAL_MS on the main thread's handler, each answer
     * going to TransactionCompleteCallback, which stops the poller once the status is final.
     */
    public static class StatusPoller implements Runnable {
        public final TransactionCompleteActivity activity;
        /**
         * Created without a Looper argument, the handler binds to the thread that builds the
         * poller, which is the main thread when it is made in onCreate.
         */
        public final Handler handler = new Handler();
        public int attemptCount;
        public boolean stopped;

        public StatusPoller(TransactionCompleteActivity activity) {
            this.activity = activity;
        }

        public void start() {
            // Posting instead of calling run directly makes the first request happen on the next
            // turn of the main loop, with no initial delay.
            stopped = false;
            handler.post(this);
        }

        public void stop() {
            stopped = true;
            // removeCallbacks drops the next scheduled run. The flag covers a run that still
            // executes and makes it return before requesting or rescheduling.
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // Counts the runs that got past the stopped check, starting from zero.
            attemptCount++;
            // The id is read on the main thread and captured, and the background callable uses
            // this value.
            final String transferId = activity.transfer.transferId;
            new BaseRequest<String>() {
                @Override
                public Observable<String> createObservable() {
                    return Observable.fromCallable(new Callable<String>() {
                        @Override
                        public String call() {
                            return Transfer.getTransferStatus(activity.getApplicationContext(), transferId);
                        }
                    });
                }
            }.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new TransactionCompleteCallback(activity));
            // The next run is scheduled at once without waiting for this request's answer, so
            // polling ends only through stop.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    }
}
