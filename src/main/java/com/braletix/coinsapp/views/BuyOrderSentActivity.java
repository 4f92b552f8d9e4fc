/*
 * Shows one cash-in buy order, read from the "order" intent extra, and handles what the user can
 * do with it: submit it, mark it paid, cancel it, or attach a payment slip photo. onCreate either
 * submits a new order at once through submitAction(0), or picks a layout style for an existing
 * order from its status and calls setupContentView. setupContentView inflates the layout, rebinds
 * every view field, wires the buttons and may start background requests for instructions or
 * status. Mark-as-paid and cancel store their code in actionType, confirm through a dialog, then
 * run submitAction, and the error dialog's Try Again repeats the same code. A photo attachment
 * passes from the permission check to showPhotoSourceDialog, onActivityResult, uploadAttachment
 * and checkOrder, and onDestroy disposes every task and helper that was created.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.google.android.material.snackbar.Snackbar;

import wallet.util.WalletUtils;
import androidx.fragment.app.FragmentTransaction;

import app.account.OrderHolder;
import app.account.BuyOrder;
import app.mobile.core.account.AppSession;
import app.identity.DeviceIdHolder;
import app.ui.handlers.MarkAsPaidDialog;
import app.ui.handlers.BuyOrderSentCallback;
import app.ui.handlers.BuyOrderUploadCallback;
import app.ui.handlers.BuyOrderRequestListener;
import app.ui.handlers.BuyOrderCashInUnpaidCallback;
import app.ui.handlers.BuyOrderPaidCallback;
import app.ui.handlers.BuyOrderFallbackCallback;
import app.ui.handlers.BuyOrderCallback;
import app.ui.base.MessageActivity;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.upload.DocumentUploadTask;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.network.api.reward.PolicyApi;
import app.order.api.OrderApi;
import app.order.task.BuyOrderTask;
import app.order.task.OrderRefreshTask;
import app.order.task.OrderStatusTask;
import app.order.task.OrderNoteTask;
import app.order.task.OrderValidateTask;
import app.order.task.OrderLookupTask;
import app.support.api.ZendeskApi;
import app.support.ticket.ZendeskTokenLoader;
import app.support.ticket.TicketFieldsRepository;
import app.di.AppModule;
import app.helpcenter.model.TicketSummary;
import helpcenter.issues.contextual.ContextualIssuesCallback;
import helpcenter.issues.contextual.ContextualIssuesState;
import helpcenter.issues.contextual.ContextualIssuesView;
import helpcenter.issues.report.ReportIssueHelper;
import app.cashout.mapper.OrderMapper;
import app.cashout.mapper.SettlementMapper;
import app.config.AppUtils;
import app.config.ImageUtils;

import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import com.devspark.appmsg.AppMsg;

public class BuyOrderSentActivity extends MessageActivity {
    /**
     * Deserialized from the "order" extra in onCreate and read without null checks by the binding
     * and action methods, so none of them may run before onCreate sets it.
     */
    public BuyOrder buyOrder;
    /**
     * Background tasks built in initViews. Callers set each task's public inputs, such as orderId,
     * params or filePath, just before subscribe, and results reach the screen through the callback
     * class passed to subscribe. onDestroy disposes every one that is non-null.
     */
    public OrderRefreshTask orderController;
    public OrderNoteTask mlhuillierRequest;
    public OrderLookupTask cashInRequest;
    public BuyOrderTask cancelRequest;
    public OrderStatusTask sevenConnectRequest;
    public ZendeskTokenLoader cashInRepository;
    public DocumentUploadTask attachmentUploader;
    public OrderValidateTask slipUploader;
    //views
    public TextView sentHeader;
    /**
     * Amount rows bound in setupContentView: subTotalText shows the method's fixedFee, feeText its
     * minFee, coinsFeeText its maxFee, and totalText the text from getPaymentDueText. The peso
     * rows use two decimals.
     */
    public TextView btcAmountText;
    public TextView totalText;
    public TextView subTotalText;
    public TextView feeText;
    public TextView coinsFeeText;
    public TextView statusText;

    /**
     * Rebound on every setupContentView call, because each layout style inflates its own copies of
     * these views.
     */
    public View dragonPayView;
    public ViewGroup buttonsPanel;
    public Button markAsPaidButton;
    public Button cancelBuyButton;
    public Button payDragonPayButton;
    /**
     * Holds whichever progress dialog is on screen. Every request dismisses the previous one
     * before showing a new one, and onDestroy dismisses it.
     */
    public ProgressDialog progressDialog;
    public ProgressDialog pendingDialog;
    public WebView instructionsView;
    public View loadingInstructionView;

    public AppSession userSession;
    /**
     * 1 means mark as paid and 2 means cancel; any other value, including the initial 0, makes
     * submitAction submit or refresh the order. showConfirmationDialog and the error dialog's Try
     * Again both pass this field to submitAction, so an error before either button is tapped
     * retries the submission.
     */
    public int actionType;
    /**
     * Shared by every alert dialog here. Each show replaces it, and the button handlers close the
     * dialog through this field rather than through their own argument.
     */
    public AlertDialog dialog;
    /**
     * Created only when the user chooses Contact Us in showContactUsDialog; onDestroy disposes its
     * loaders if it exists.
     */
    public ReportIssueHelper cashInHelper;
    /**
     * Read from the "new_order" extra and true when the extra is absent. It decides whether
     * onCreate submits the order and whether setupContentView may start the lazy validation
     * request.
     */
    public boolean newOrder;
    /**
     * Built at the end of onCreate, so it exists by the time onStart registers it and before any
     * upload button can be tapped.
     */
    public PermissionController permissionHandler;
    /**
     * Absolute path of the camera output file. createImageUri writes it just before the camera
     * starts, and it is read back when the result with request code 2 arrives.
     */
    public String imagePath;
    public View attachmentView;
    public Button checkDragonPayButton;

    // Creates the API clients and the request tasks used by this screen
    @Override
    public void initViews() {

        ZendeskApi configService = getAppInstance().getAppModule().getConfigService();

        // The order and policy endpoints each get their own Retrofit client from the same
        // AppModule and network module. The task fields stay null until this runs, and
        // submitAction and setupContentView use them without null checks.
        AppModule appModule = getAppInstance().getAppModule();
        OrderApi  orderApi = appModule.buildApiRetrofit(
                appModule.networkModule).create(OrderApi.class);

        AppModule policyModule = getAppInstance().getAppModule();
        PolicyApi policyApi = policyModule.buildApiRetrofit(
                policyModule.networkModule).create(PolicyApi.class);


        // One mapper instance, wrapping a SettlementMapper, is shared by the five order tasks; the
        // upload and validate tasks take only an API.
        OrderMapper orderMapper = new OrderMapper(new SettlementMapper());
        orderController = new OrderRefreshTask(orderApi, orderMapper, new DeviceIdHolder());
        mlhuillierRequest = new OrderNoteTask(orderApi, orderMapper);
        cashInRequest = new OrderLookupTask(orderApi, orderMapper);
        cancelRequest = new BuyOrderTask(orderApi, orderMapper);
        sevenConnectRequest = new OrderStatusTask(orderApi, orderMapper);
        attachmentUploader = new DocumentUploadTask(policyApi);
        slipUploader = new OrderValidateTask(orderApi);
        cashInRepository = new ZendeskTokenLoader(configService);
    }

    public String getImagePath() {
        return imagePath;
    }


    /**
     * Returns the due amount, and for a live order also the length of its payment window. The
     * amount is the method's percentFee rounded to two places and grouped by thousands, so 1234.5
     * becomes "1,234.50".
     */
    public final String getPaymentDueText(){
        DecimalFormat formatter = new DecimalFormat( "#,###,###.##" );
        formatter.setMinimumFractionDigits(2);
        // Scaling with HALF_UP before formatting fixes the rounding, so 2.345 shows as 2.35;
        // DecimalFormat on its own would round half-even to 2.34.
        String total = formatter.format(this.buyOrder.paymentMethodInfo.percentFee.setScale(2, RoundingMode.HALF_UP));

        // The window is expiration time minus creation time, not the time left from now. Canceled
        // orders, and orders missing either time, get only the peso amount.
        if(!this.buyOrder.getStatus().equals("canceled") && this.buyOrder.expirationTime != null && this.buyOrder.createdTime != null){
            long diff = this.buyOrder.expirationTime.getTime() - this.buyOrder.createdTime.getTime();
            // Converts milliseconds to whole seconds. Anything under one second, or a negative
            // window, gives "n/a".
            diff = diff / 1000;
            String timeHeader = "hr";
            if(!TextUtils.isEmpty("hour"))
                timeHeader = "hour";
            int seconds = 0;
            int minutes = 0;
            int hours = 0;
            String timeFormat = "n/a";
            if(diff < 1){
                timeFormat = "n/a";
            }
            else {
                seconds = (int)diff;
                // Worked example: 5400 seconds gives hours 1 and minutes 30, shown as "1 hour"
                // because minutes are dropped once a full hour is reached. 7200 gives "2 hours",
                // 90 gives "1 min" (hours 0, minutes 1), and 600 gives "10 mins".
                hours = seconds / 60 / 60;
                minutes = (seconds - hours * 3600) / 60;
                if(hours < 1){
                    if(minutes <= 1)
                        timeFormat = "1 min";
                    else
                        timeFormat = minutes + " mins";
                }
                else if(hours == 1)
                    timeFormat = hours + " " +timeHeader;
                else
                    timeFormat = hours + " " + timeHeader +"s";
            }
            // The amount and the window text fill the two placeholders of the payment-due string
            // resource.
            return this.getString(R.string.cashin_final_steps_payment_due, total, timeFormat);
        }
        else {
            return "₱ " + total;
        }
    }

    /**
     * Names the file "image" plus the current time in milliseconds, with a .png suffix, under the
     * DCIM folder of external storage. It records the file's absolute path in imagePath for
     * onActivityResult and returns a file Uri for the camera intent. Each call replaces the
     * recorded path.
     */
    public final Uri createImageUri(){
        File f = new File(Environment
                .getExternalStorageDirectory() + "/DCIM/",
                "image" + new Date().getTime() + ".png");

        Uri imageUri = Uri.fromFile(f);
        imagePath = f.getAbsolutePath();
        return imageUri;
    }

    /**
     * Asks the user to confirm the action stored in actionType: Yes runs submitAction with it, and
     * No only closes the dialog. Both callers in this class set actionType to 1 or 2 first, so one
     * of the two messages is always set.
     */
    public final void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.cancel();
                BuyOrderSentActivity.this.submitAction(BuyOrderSentActivity.this.actionType);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.dismiss();
            }
        });

        if(this.actionType == 1){
            builder.setMessage("Mark this transaction as paid?");
        }
        else if(this.actionType == 2){
            builder.setMessage("Are you sure you want to cancel this order?");
        }


        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Request code 2 starts the camera, with its output going to a new file from createImageUri,
     * and request code 1 opens the gallery; onActivityResult tells the two apart by these codes.
     * The choice is matched by label text, so the labels and the comparisons must change together.
     */
    public final void showPhotoSourceDialog() {
        final CharSequence[] items = {
                "Take Photo", "Choose from Gallery"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    try{
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
                        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(intent, 2);
                    }
                    catch (Exception e){
                        ErrorLogger.logException(e);
                        AppMsg.makeText(BuyOrderSentActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                    }
                } else if (items[item].equals("Choose from Gallery")) {
                    ImageUtils.pickImage(BuyOrderSentActivity.this, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Fills the amount rows from the order, so the view fields must already be bound by
     * setupContentView. PBTC orders show fixedFee in pesos as the amount; other orders show the
     * raw BTC amount.
     */
    public final void bindOrderAmounts() {
        DecimalFormat formatter = new DecimalFormat( "#,###,###.##" );
        formatter.setMinimumFractionDigits(2);

        if(this.buyOrder.orderType.equals("PBTC"))
            btcAmountText.setText("₱" +
                    formatter.format(this.buyOrder.paymentMethodInfo.fixedFee.setScale(2, RoundingMode.HALF_UP)));
        else
        btcAmountText.setText("BTC " + buyOrder.btcAmount);

        // A failure in any row, such as a null fee, is logged and leaves that row and the rows
        // after it unchanged. The amount row above sits outside this guard.
        try {
            // Underscores become spaces before formatting, so "paid_pending" is passed on as "paid
            // pending".
            statusText.setText(AppUtils.formatStatus(buyOrder.getPaymentStatusText().replace("_", " ")));
            totalText.setText(getPaymentDueText());
            subTotalText.setText("₱ "
                    + formatter.format(buyOrder.paymentMethodInfo.fixedFee.setScale(2, RoundingMode.HALF_UP)));
            feeText.setText("₱ "
                    + formatter.format(buyOrder.paymentMethodInfo.minFee.setScale(2, RoundingMode.HALF_UP)));
            coinsFeeText.setText("₱ "
                    + formatter.format(buyOrder.paymentMethodInfo.maxFee.setScale(2, RoundingMode.HALF_UP)));
        } catch (Exception e) {
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Style 0 inflates the sent layout, 2 the placed layout for pending orders, 3 the paid layout
     * awaiting confirmation, and any other value the sent1 layout. Each call replaces the whole
     * content view and rebinds every view field, so it may safely run again, as the help link
     * does.
     */
    public final void setupContentView(int style) {

        // Read from the intent. The help link writes true into the same intent and reruns style 3,
        // so the second pass hides the link and adds the contextual issues view further down.
        boolean showContactUs = getIntent() != null &&
                getIntent().getBooleanExtra("zd_show_contextual_key", false);

        if(style == 0){
            setContentView(R.layout.activity_buy_order_sent);
            dragonPayView = findViewById(R.id.dragonPayView);
            buttonsPanel = (ViewGroup) findViewById(R.id.buttonsPanel);

            // Payment methods whose id has this prefix show dragonPayView and hide the normal
            // buttons; the status checks further down can still hide dragonPayView.
            if(this.buyOrder.paymentMethodInfo.id.startsWith("dragonpay")){
                dragonPayView.setVisibility(View.VISIBLE);
                buttonsPanel.setVisibility(View.GONE);
            }
        }
        else if(style == 2){
            setContentView(R.layout.activity_buy_order_placed);
            dragonPayView = findViewById(R.id.dragonPayView);
            buttonsPanel = (ViewGroup) findViewById(R.id.buttonsPanel);

            TextView creditText =  (TextView) findViewById(R.id.creditText);

            // PBTC orders credit the fixedFee in pesos; other orders credit the BTC amount.
            if(this.buyOrder.orderType.equals("PBTC"))
                creditText.setText("Once we’ve verified your payment, PHP "
                        + buyOrder.paymentMethodInfo.fixedFee
                        + " will be credited to your account");
            else
                creditText.setText("Once we’ve verified your payment, BTC "
                        + buyOrder.btcAmount
                        + " will be credited to your account");

            if(this.buyOrder.paymentMethodInfo.id.startsWith("dragonpay")){
                dragonPayView.setVisibility(View.VISIBLE);
                buttonsPanel.setVisibility(View.GONE);
            }
        }
        else if(style == 3){
            setContentView(R.layout.activity_buy_order_paid);
            dragonPayView = findViewById(R.id.dragonPayView);
            buttonsPanel = (ViewGroup) findViewById(R.id.buttonsPanel);

            // The estimated delivery time wins when it is set and non-zero; otherwise the
            // mark-paid time plus 24 hours is used, and with neither the next-business-day string.
            // A mark-paid time of 03:30 PM shows as 03:30 PM the following day, in the device time
            // zone, with an asterisk appended.
            String dueDate;
            TextView expectedDateText = (TextView) findViewById(R.id.expectedDateText);
            Calendar cal = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa, MMMM dd yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            dueDate = getResources().getString(R.string.buyorder_next_business_day);
            if(this.buyOrder.estimatedDeliveryTime != null && this.buyOrder.estimatedDeliveryTime.getTime() != 0){
                cal.setTime(this.buyOrder.estimatedDeliveryTime);
                dueDate = sdf.format(cal.getTime());
            }
            else if(this.buyOrder.markedPaidTime != null && this.buyOrder.markedPaidTime.getTime() != 0){
                cal.setTime(this.buyOrder.markedPaidTime);
                cal.add(Calendar.HOUR, 24);
                dueDate = sdf.format(cal.getTime());
            }
            expectedDateText.setText(dueDate+"*");

            TextView helpText = (TextView) findViewById(R.id.helpText);
            if(showContactUs)
                helpText.setVisibility(View.GONE);
            else
                helpText.setVisibility(View.VISIBLE);
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getIntent().putExtra("zd_show_contextual_key", true);
                    setupContentView(3);
                }
            });

            TextView creditText =  (TextView) findViewById(R.id.creditText);
            // Orders for which isNotDeposit returns true get the delivery string; other orders get
            // the transfer string. Either string takes the credited amount as its argument.
            int stringResource=R.string.buyorder_delivery_transfer;
            if(this.buyOrder.isNotDeposit())
                stringResource=R.string.buyorder_delivery;

            if(this.buyOrder.orderType.equals("PBTC"))
                creditText.setText(getResources().getString(stringResource,
                        "PHP " + buyOrder.paymentMethodInfo.fixedFee));
            else
                creditText.setText(getResources().getString(stringResource,
                        "BTC " + buyOrder.btcAmount));

            // The slip upload section appears only when the order allows attachments, and its
            // instructions are HTML supplied by the order. The button goes through the permission
            // check, which opens showPhotoSourceDialog once read-storage access is granted.
            if(buyOrder.attachmentEnabled) {
                attachmentView = findViewById(R.id.attachmentView);
                attachmentView.setVisibility(View.VISIBLE);

                TextView attachmentInstructions = (TextView) findViewById(R.id.attachmentInstructions);
                Spanned result;
                result = Html.fromHtml(this.buyOrder.attachmentInstructions);
                attachmentInstructions.setText(result);

                Button slipUploadButton = (Button) findViewById(R.id.slipUploadButton);
                slipUploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionHandler.checkPermission();
                    }
                });
            }
        }
        else {
            setContentView(R.layout.activity_buy_order_sent1);
            dragonPayView = findViewById(R.id.dragonPayView);
            buttonsPanel = (ViewGroup) findViewById(R.id.buttonsPanel);
            sentHeader = (TextView) findViewById(R.id.sentHeader);
            sentHeader.setText("Add Money Order #" + buyOrder.receiptId);
        }

        // Common to all styles: the header shows "Order #" and the receipt id. Tapping it copies
        // the receipt id to the clipboard under the label "Order Number" and shows a two-second
        // snackbar.
        sentHeader = (TextView) findViewById(R.id.sentHeader);
        sentHeader.setText("Order #" + buyOrder.receiptId);
        sentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Order Number", buyOrder.receiptId);
                clipboard.setPrimaryClip(clip);

                Snackbar.make(BuyOrderSentActivity.this.findViewById(android.R.id.content),
                        "Copied!",
                        2000).show();
            }
        });

        instructionsView = (WebView) findViewById(R.id.instructionsView);
        markAsPaidButton = (Button) findViewById(R.id.markAsPaidButton);
        payDragonPayButton = (Button) findViewById(R.id.payDragonPayButton);
        // These two buttons open, respectively, the order's payment URL and its validation URL
        // through AppUtils.openUrl.
        payDragonPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(BuyOrderSentActivity.this, buyOrder.paymentUrl);
            }
        });
        checkDragonPayButton = (Button) findViewById(R.id.checkDragonPayButton);
        checkDragonPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(BuyOrderSentActivity.this, buyOrder.paymentValidationUrl);
            }
        });
        // Hidden when the order cannot be marked paid; the status checks below may also hide it.
        if(!this.buyOrder.markableAsPaid)
            markAsPaidButton.setVisibility(View.GONE);
        btcAmountText = (TextView) findViewById(R.id.btcAmountText);
        statusText = (TextView) findViewById(R.id.statusText);

        feeText = (TextView) findViewById(R.id.feeText);
        coinsFeeText = (TextView) findViewById(R.id.coinsFeeText);
        totalText = (TextView) findViewById(R.id.totalText);
        subTotalText = (TextView) findViewById(R.id.subTotalText);
        loadingInstructionView = findViewById(R.id.loadingInstructionView);

        // Applies only to the placed layout for this method id. A transaction code that is null,
        // blank or the literal text "null" counts as missing. In that case the instructions are
        // fetched through mlhuillierRequest while a loading view replaces the WebView.
        if(this.buyOrder.paymentMethodInfo.id.equals("mlhuillier_deposit") && style == 2){
            if(buyOrder.transactionCode == null || buyOrder.transactionCode.trim().equals("") ||
                    buyOrder.transactionCode.trim().equals("null")){
                loadingInstructionView.setVisibility(View.VISIBLE);
                instructionsView.setVisibility(View.GONE);
                mlhuillierRequest.orderId = this.buyOrder.orderId;
                mlhuillierRequest.
                        subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new BuyOrderCallback(this));
            }
            else {
                // Escaping the code keeps quotes or angle brackets in it from altering the HTML.
                // This must run before the WebView loads the instructions further down.
                this.buyOrder.instructions = "Please pay at any Mlhuillier branch and show the transaction code \""
                        + TextUtils.htmlEncode(buyOrder.transactionCode) + "\"";
            }
        }

        // On the placed layout only, new orders with this method id, and any order flagged for
        // lazy validation, have their status fetched through sevenConnectRequest. The current
        // instructions are passed as previousStatus, and results go to BuyOrderSentCallback.
        boolean forLazyValidation = newOrder && ((this.buyOrder.paymentMethodInfo.id.equals("seven_connect_deposit")) || this.buyOrder.lazyValidation);
        if(forLazyValidation && style == 2){
            loadingInstructionView.setVisibility(View.VISIBLE);
            instructionsView.setVisibility(View.GONE);
            sevenConnectRequest.orderId = this.buyOrder.orderId;
            sevenConnectRequest.previousStatus = this.buyOrder.instructions;
            sevenConnectRequest.
                    subscribe(
                            io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new BuyOrderSentCallback(this));
        }

        // The instructions are HTML supplied by the order, loaded with JavaScript off and an empty
        // base URL.
        instructionsView.getSettings().setJavaScriptEnabled(false);
        instructionsView.loadDataWithBaseURL("", buyOrder.instructions, "text/html", "UTF-8", "");

        // Matching is by substring on the payment status text. A status containing neither
        // "pending" nor "payment" hides mark-as-paid, the instructions and dragonPayView;
        // "paid_pending_confirmation" contains "pending", so it keeps them. Canceled, expired and
        // released statuses also hide the whole buttons panel.
        if(!(this.buyOrder.getPaymentStatusText().contains("pending")) &&
                !(this.buyOrder.getPaymentStatusText().contains("payment"))){
            markAsPaidButton.setVisibility(View.GONE);
            instructionsView.setVisibility(View.GONE);
            dragonPayView.setVisibility(View.GONE);
        }
        if((this.buyOrder.getPaymentStatusText().contains("canceled") ||
                this.buyOrder.getPaymentStatusText().contains("expired") ||
                this.buyOrder.getPaymentStatusText().contains("released"))){
            buttonsPanel.setVisibility(View.GONE);
            instructionsView.setVisibility(View.GONE);
            dragonPayView.setVisibility(View.GONE);
        }
        // Without usable confirmation instructions (null, blank or "null"), a plain confirmation
        // dialog is shown. Otherwise MarkAsPaidDialog gets the serialized order under "buyOrder",
        // plus a listener that reaches this activity through MarkAsPaidClickListener.
        markAsPaidButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                actionType = 1;
                if(buyOrder.confirmationInstructions == null || buyOrder.confirmationInstructions.trim().equals("") ||
                        buyOrder.confirmationInstructions.trim().equals("null")){
                    showConfirmationDialog();
                }
                else {
                    final MarkAsPaidDialog myCategoryDialog = new MarkAsPaidDialog();
                    myCategoryDialog.setListener(new MarkAsPaidClickListener.PaidListener(new MarkAsPaidClickListener(BuyOrderSentActivity.this)) {});
                    Bundle passIntent = new Bundle();
                    passIntent.putSerializable("buyOrder", buyOrder);
                    myCategoryDialog.setArguments(passIntent);
                    // Show the confirmation dialog
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(myCategoryDialog, "Sent");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved, at the cost that the addition is lost if that state is
                    // later restored.
                    ft.commitAllowingStateLoss();
                }
            }
        });

        cancelBuyButton = (Button) findViewById(R.id.cancelBuyButton);

        // Cancel stores action code 2 and always confirms through the plain dialog.
        cancelBuyButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                actionType = 2;

                showConfirmationDialog();
            }
        });

        // With the contact flag set, a contextual issues view is built from the ticket field
        // repository and the token loader. It is seeded with a summary of this order, loaded under
        // the "Cash In" label and added to the confirmation container. Without the flag, a
        // "CashIn_PUR" app event with the amount, currency and payment method is logged, once per
        // call of this method.
        LinearLayout confirmationContainer = (LinearLayout) findViewById(R.id.confirmationContainer);
        if(showContactUs) {
            ContextualIssuesView itemView = new ContextualIssuesView(this, false);

            ContextualIssuesState itemState = new ContextualIssuesState(itemView,
                    new TicketFieldsRepository(this),
                    cashInRepository);
            itemState.transaction = TicketSummary.fromComment(this.buyOrder);
            ((TicketFieldsRepository) itemState.issueLoader).loadTree(new ContextualIssuesCallback(itemState, "Cash In", this));

            confirmationContainer.addView(itemView);
        }
        else if(this.buyOrder != null && this.buyOrder.paymentMethodInfo !=null){
            AppEventsLogger analyticsClient = AppEventsLogger.newLogger(this);

            Bundle payload = new Bundle();
            payload.putString("usecase", "cashin");
            payload.putString("amount", this.buyOrder.currencyAmount);
            payload.putString("currency", this.buyOrder.currency);
            payload.putString("outletName", this.buyOrder.paymentMethodInfo.name);
            payload.putString("outletId", this.buyOrder.paymentMethodInfo.id);

            analyticsClient.logEvent("CashIn_PUR", payload);
        }
    }

    /**
     * Action 1 marks the order paid through cashInRequest, action 2 cancels it through
     * cancelRequest, and any other value submits or refreshes it through orderController. Each
     * result goes to the callback passed to its subscribe, and a progress dialog is shown
     * meanwhile.
     */
    public final void submitAction(int actionId) {
        if(actionId == 1){

            // The instruction and status requests are disposed before a mark-paid or cancel
            // request starts, so they do not run alongside it.
            if(this.mlhuillierRequest != null)
                this.mlhuillierRequest.dispose();
            if(this.sevenConnectRequest != null)
                this.sevenConnectRequest.dispose();
            // Dismissing the old progress dialog first keeps only one on screen, and keeps
            // progressDialog pointing at it. The isFinishing check skips the dismissal while the
            // activity is closing.
            if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, null, "Loading...");

            cashInRequest.orderId = this.buyOrder.orderId;
            cashInRequest.params = this.buyOrder.buildParams(1);
            cashInRequest.
                    subscribe(
                            io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new BuyOrderPaidCallback(this));

        }
        else if(actionId == 2){
            if(this.mlhuillierRequest != null)
                this.mlhuillierRequest.dispose();
            if(this.sevenConnectRequest != null)
                this.sevenConnectRequest.dispose();
            if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, null, "Loading...");

            cancelRequest.orderId = this.buyOrder.orderId;
            cancelRequest.
                    subscribe(
                            io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new BuyOrderFallbackCallback(this));
        }
        else {
            String orderType = this.buyOrder.orderType;

            // For action 0, BTC orders build their params with code 0. Any other order type first
            // gets the session's PBTC wallet address as its target account and builds with code 5.
            // userSession is assigned in onCreate only on the new-order path. A null order type,
            // or any other action code, passes the code straight to buildParams.
            if(orderType != null && actionId == 0){
                if(orderType.equals("BTC")) {
                    orderController.setParams(this.buyOrder.buildParams(actionId));
                }
                else{
                    //assign pbtc wallet address
                    this.buyOrder.targetAccountId = userSession
                            .getPbtcWallet().getAddress(this);

                    //buy order type is pbtc
                    this.orderController.setParams(
                            this.buyOrder.buildParams(5));
                }
            }
            else
                this.orderController.setParams(this.buyOrder.buildParams(actionId));

            if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, null, "Loading...");

            orderController.subscribe(
                    io.reactivex.schedulers.Schedulers.io(),
                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                    new BuyOrderCashInUnpaidCallback(this));
        }
    }

    /**
     * Request code 1 is the gallery pick: the returned content Uri is resolved to a file path, and
     * a path that cannot be resolved shows an alert and uploads nothing. Request code 2 is the
     * camera, which wrote the photo to the file from createImageUri, so the path stored in
     * imagePath is used and the returned intent is not read. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1 && resultCode == RESULT_OK && data != null){
            //from gallery
            String realPath = ImageUtils.getImagePath(this, data.getData());

            if(realPath == null){
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
                return;
            }

            uploadAttachment(realPath);
        }
        else if(requestCode == 2 && resultCode == RESULT_OK){
            //from camera
            String realPath = getImagePath();

            uploadAttachment(realPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.segment.analytics.Analytics.with(this).screen(null, "BuyOrderSentActivity", null, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry extras holding the order under "order", or this line throws.
        this.buyOrder = (BuyOrder)getIntent().getExtras().getSerializable("order");
        new OrderHolder(this.buyOrder);
        this.newOrder = getIntent().getBooleanExtra("new_order", true);
        showTitle("Cash In");
        // New orders are submitted at once and get their layout later. Existing orders pick a
        // style: a payment status text containing "pending" gives the placed layout, a status of
        // exactly "paid_pending_confirmation" gives the paid layout, and anything else gives the
        // sent layout, with its amounts filled here.
        if(newOrder){
            userSession = AppSession.getInstance();
            submitAction(0);
        }
        else {
            if(this.buyOrder.getPaymentStatusText().contains("pending")){
                setupContentView(2);
                totalText.setText(getPaymentDueText());
            }
            else if(this.buyOrder.getStatus().equals("paid_pending_confirmation")){
                setupContentView(3);
            }
            else {
                setupContentView(0);

                DecimalFormat formatter = new DecimalFormat( "#,###,###.##" );
                formatter.setMinimumFractionDigits(2);

                sentHeader.setText("Add Money Order #" + buyOrder.receiptId);
                totalText.setText(getPaymentDueText());
                subTotalText.setText("₱ "
                        + formatter.format(buyOrder.paymentMethodInfo.fixedFee.setScale(2, RoundingMode.HALF_UP)));
                feeText.setText("₱ "
                        + formatter.format(buyOrder.paymentMethodInfo.minFee.setScale(2, RoundingMode.HALF_UP)));
                coinsFeeText.setText("₱ "
                        + formatter.format(buyOrder.paymentMethodInfo.maxFee.setScale(2, RoundingMode.HALF_UP)));
                statusText.setText(AppUtils.formatStatus(buyOrder.getPaymentStatusText().replace("_", " ")));
                // PBTC orders parse currencyAmount as a BigDecimal here, so a non-numeric amount
                // throws NumberFormatException.
                if(this.buyOrder.orderType.equals("PBTC"))
                    btcAmountText.setText("₱ "
                            + formatter.format(new BigDecimal(buyOrder.currencyAmount).setScale(2, RoundingMode.HALF_UP)));
                else
                    btcAmountText.setText("BTC " + buyOrder.btcAmount);
            }
        }

        // Built last, so it exists before onStart registers it. It checks read-storage permission,
        // asks for it with request code 1 (handled by onRequestPermissionsResult), and opens
        // showPhotoSourceDialog once access is granted. The rationale is anchored on sentHeader.
        permissionHandler = new PermissionController(new ReadStorageRationale(sentHeader), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkReadStoragePermission(BuyOrderSentActivity.this);
            }

            @Override
            public void onGranted() {
                showPhotoSourceDialog();
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestReadStoragePermission(BuyOrderSentActivity.this, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper's loaders are disposed only if Contact Us created the helper. Each task is
        // checked for null because the task fields are set only once initViews has run.
        if (cashInHelper != null) {
            if (cashInHelper.articleLoader != null)
                cashInHelper.articleLoader.ticketFieldLoader.dispose();
            cashInHelper.tokenService.dispose();
        }
        if(this.orderController != null)
            this.orderController.dispose();
        if(this.mlhuillierRequest != null)
            this.mlhuillierRequest.dispose();
        if(this.cashInRequest != null)
            this.cashInRequest.dispose();
        if(this.cancelRequest != null)
            this.cancelRequest.dispose();
        if(this.sevenConnectRequest != null)
            this.sevenConnectRequest.dispose();
        if(this.attachmentUploader != null)
            this.attachmentUploader.dispose();
        if(this.slipUploader != null)
            this.slipUploader.dispose();
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button only finishes this activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the read-storage request made through the permission handler, is
        // handled; the outcome is handed back to the permission controller.
        switch (requestCode) {
            case 1: {
                permissionHandler.ensureGranted();

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the controller listens for permission changes
        // only between start and stop.
        this.permissionHandler.permissions.addListener(this.permissionHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.permissionHandler.permissions.removeListener(this.permissionHandler);
    }

    /**
     * Shows the message with a single Contact Us button. The button builds a ReportIssueHelper
     * with the token loader and loads the "Cash In" issue flow with BuyOrderRequestListener.
     * Closing the dialog by any route, including that button's own dismiss call, finishes the
     * activity.
     */
    public final void showContactUsDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Contact Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.dismiss();
                cashInHelper = new ReportIssueHelper(BuyOrderSentActivity.this, cashInRepository);
                cashInHelper.load("Cash In", "", null, new BuyOrderRequestListener(BuyOrderSentActivity.this, true), null);
            }
        });

        builder.setMessage(errorMessage);

        this.dialog = builder.create();
        this.dialog.show();

        // The dismiss listener is attached after show; dialog here is the field assigned just
        // above.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                BuyOrderSentActivity.this.finish();
            }
        });
    }

    /**
     * Try Again closes the dialog and reruns submitAction with the stored actionType; Cancel
     * closes it and finishes the activity. A null or blank message falls back to a generic
     * connection message; any other message is prefixed with "Error: ".
     */
    public final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.cancel();
                BuyOrderSentActivity.this.submitAction(BuyOrderSentActivity.this.actionType);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.cancel();
                BuyOrderSentActivity.this.finish();
            }
        });

        if (errorMessage != null && !errorMessage.trim().equals(""))
            builder.setMessage("Error: " + errorMessage);
        else
            builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");

        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Verify passes the session PIN to VerificationActivity and finishes this screen. Any other
     * way of closing the dialog also finishes the screen, because the dismiss listener is set
     * before the dialog is shown.
     */
    public final void showVerifyDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BuyOrderSentActivity.this.dialog.dismiss();

                Intent targetSettingsIntent = new Intent(BuyOrderSentActivity.this, VerificationActivity.class);
                targetSettingsIntent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(targetSettingsIntent, 0);
                finish();
            }
        });

        builder.setMessage(errorMessage);

        this.dialog = builder.create();
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                BuyOrderSentActivity.this.finish();
            }
        });
        this.dialog.show();
    }

    /**
     * First step of attaching a slip: the file is uploaded through attachmentUploader under the
     * "order_attachment" policy. On success the returned value goes to checkOrder, which links it
     * to the order. On failure only an alert is shown and nothing is sent about the order.
     */
    public final void uploadAttachment(String filePath) {
        if (this.progressDialog != null && !this.isFinishing() && this.progressDialog.isShowing())
            this.progressDialog.dismiss();

        progressDialog = ProgressDialog.show(this, null, "Uploading photo...");

        this.attachmentUploader.policyName = "order_attachment";
        this.attachmentUploader.filePath = filePath;

        this.attachmentUploader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
            @Override
            public void onSuccess(Result.SuccessResult<String> result) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // attach the uploaded file's URL to the order
                checkOrder(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                AppMsg.makeText(BuyOrderSentActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
            }

        });
    }

    /**
     * Second step: sends the order id, the uploaded URL as source_url and the fixed order type
     * "buy_order" through slipUploader, with results going to BuyOrderUploadCallback. A progress
     * dialog is shown again for this request after the success handler dismissed the upload one.
     */
    private void checkOrder(String slipUrl) {
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
            progressDialog.dismiss();

        Map<String, String> params = new HashMap<String, String>();
        params.put("order", this.buyOrder.orderId);
        params.put("source_url", slipUrl);
        params.put("order_type", "buy_order");
        this.slipUploader.params = params;

        progressDialog = ProgressDialog.show(this, null, "Uploading photo...");

        this.slipUploader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new BuyOrderUploadCallback(this));
    }

    /**
     * Nothing to attach here: click listeners are set in setupContentView on every inflate,
     * because each layout has its own views.
     */
    @Override
    public void initListeners() {}

    /**
     * Ties a mark-as-paid confirmation to this screen: MarkAsPaidCallback reaches the order and the
     * views through the dialog's PaidListener and its owner.
     */
    public static class MarkAsPaidClickListener {
        public final BuyOrderSentActivity activity;

        public MarkAsPaidClickListener(BuyOrderSentActivity activity) {
            this.activity = activity;
        }

        /**
         * Adds no methods of its own, and setupContentView passes an empty anonymous subclass of
         * it, so MarkAsPaidDialog.MarkAsPaidListener must declare no abstract methods for this to
         * compile.
         */
        public static class PaidListener implements MarkAsPaidDialog.MarkAsPaidListener {
            public final MarkAsPaidClickListener owner;

            public PaidListener(MarkAsPaidClickListener owner) {
                this.owner = owner;
            }
        }
    }
}
