/*
 * Shows a cash-in passed in the ARGS_CASH_IN argument and lets the user claim it. The amount rows
 * come from the order, and the fee breakdown appears only when a non-zero service fee is present.
 * Once the terms checkbox is ticked, sliding the control shows a progress dialog and posts a claim
 * on an IO thread. The result goes to CashInResponseCallback on the main thread, which closes the
 * dialog and calls the listener. The terms sentence is built from a string resource whose colored
 * runs become links.
 */
package app.torbetia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import app.auth.tasks.ProviderValueTask;
import app.account.BuyOrderRequest;
import app.mobile.core.account.AppSession;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import wallet.util.WalletUtils;
import com.devspark.appmsg.AppMsg;

public class CashInReceiveFragment extends Fragment {

    /**
     * Must be set by the host before a claim finishes, because CashInResponseCallback calls it on
     * success or when the server answers cdd_required.
     */
    public CashInReceiveListener listener;
    /**
     * Read from the arguments in onCreateView, then used by the slide handler and the response
     * callback for the id, amount and currency.
     */
    public BuyOrderRequest cashIn;

    /**
     * Created on each unlock; dismissProgressDialog closes it once the claim completes or fails.
     */
    public ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wu_receive_step2, container, false);
        TextView mtcn = v.findViewById(R.id.mtcn);
        TextView amountTransferred = v.findViewById(R.id.amountTransferred);
        TextView amountServiceFee = v.findViewById(R.id.amountServiceFee);
        TextView amountToBeReceived = v.findViewById(R.id.amountToBeReceived);
        TextView receiverName = v.findViewById(R.id.receiverName);
        TextView senderCountry = v.findViewById(R.id.senderCountry);
        TextView senderName = v.findViewById(R.id.senderName);

        View amountTransferredContainer = v.findViewById(R.id.amountTransferredContainer);
        View serviceFeeContainer = v.findViewById(R.id.serviceFeeContainer);
        View amountToBeReceivedContainer = v.findViewById(R.id.amountToBeReceivedContainer);

        final CheckBox tocCb = v.findViewById(R.id.tocCb);
        TextView tocLink = v.findViewById(R.id.tocLink);
        final SlideToUnlock slideToUnlock = v.findViewById(R.id.slideToReceive);

        // getArguments() must be non-null. A missing key leaves cashIn null, and then no amount or
        // name field is filled.
        cashIn = (BuyOrderRequest) getArguments().getSerializable("ARGS_CASH_IN");

        if (cashIn != null) {
            mtcn.setText(cashIn.mtcn);
            // service fee is present and non-zero
            if (cashIn.serviceFee != null && cashIn.serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                serviceFeeContainer.setVisibility(View.VISIBLE);
                amountTransferredContainer.setVisibility(View.VISIBLE);
                amountToBeReceived.setVisibility(View.VISIBLE);

                // amount is a decimal string; new BigDecimal throws NumberFormatException if it is
                // not numeric.
                BigDecimal amountTransferredValue = new BigDecimal(cashIn.amount);
                // Example: amount 1000.50 with a fee of 25 gives 975.50 at scale 2, which is shown
                // as 975.5 once trailing zeros are stripped.
                BigDecimal amountToBeReceivedValue = amountTransferredValue.
                        subtract(cashIn.serviceFee).setScale(2, RoundingMode.HALF_UP);

                // stripTrailingZeros followed by toPlainString shows 1000.50 as 1000.5 and keeps
                // 1000 as 1000 rather than exponent form.
                amountTransferred.setText(amountTransferredValue.stripTrailingZeros()
                        .toPlainString() + " " + cashIn.currency);

                amountServiceFee.setText(cashIn.serviceFee.stripTrailingZeros().toPlainString() + " " + cashIn.currency);

                amountToBeReceived.setText(amountToBeReceivedValue.stripTrailingZeros().toPlainString() + " " + cashIn.currency);
            }
            // else if service fee is not available
            else {
                amountTransferredContainer.setVisibility(View.VISIBLE);
                serviceFeeContainer.setVisibility(View.GONE);
                amountToBeReceivedContainer.setVisibility(View.GONE);

                BigDecimal amountTransferredValue = new BigDecimal(cashIn.amount);
                amountTransferredValue.stripTrailingZeros().toPlainString();

                amountTransferred.setText(amountTransferredValue.stripTrailingZeros().toPlainString() + " " + cashIn.currency);
            }
            receiverName.setText(cashIn.receiverName);
            senderCountry.setText(cashIn.senderCountry);
            senderName.setText(cashIn.senderName);
        }

        slideToUnlock.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The slider is reset first so it can be used again after the terms alert or a
                // failed claim.
                slideToUnlock.reset();

                // No request is sent unless the checkbox is ticked; the alert stays for three
                // seconds at the top.
                if (!tocCb.isChecked()) {
                    AppMsg alert = AppMsg.makeText(getActivity(), R.string.acknowledge_terms_and_conditions, AppMsg.STYLE_ALERT);
                    alert.setDuration(3000);
                    alert.setLayoutGravity(Gravity.TOP);
                    alert.show();
                    return;
                }

                // do cash in processing here
                CashInClaimRequest request = new CashInClaimRequest(cashIn.id, AppSession.getInstance().getToken(getActivity()));
                // The claim built above uses the id-only constructor, so the body carries only the
                // order id, authorized with the session token.
                progressDialog = ProgressDialog.show(getActivity(), null, "Loading");

                // The network call runs on the IO scheduler and the callback on the main thread,
                // because the callback touches dialogs and views.
                new ProviderValueTask(request).subscribe(
                        io.reactivex.schedulers.Schedulers.io(),
                        AndroidSchedulers.mainThread(),
                        new CashInResponseCallback(CashInReceiveFragment.this));

                // Logged as soon as the request starts, before its outcome is known.
                WalletUtils.logCashIn(CashInReceiveFragment.this.getActivity(), cashIn.amount, cashIn.currency, "wu_deposit", "Western Union");
            }
        });

        // Each of the three spans opens a fixed page in the browser; updateDrawState keeps the
        // link color but removes the underline.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.torbetia.com/PH/en/terms-conditions.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanFraud = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.torbetia.com/PH/en/fraud-awareness.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.torbetia.com/PH/en/privacy-statement.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // The checkbox shows no text of its own; the terms sentence appears in tocLink next to it.
        tocCb.setText("");

        String toc = getString(R.string.western_union_toc);
        // Html.fromHtml turns the resource markup into spans, and the loop below finds the colored
        // runs among them.
        SpannableString spans = new SpannableString(Html.fromHtml(toc));

        ForegroundColorSpan[] colorSpans = spans.getSpans(0, spans.length(), ForegroundColorSpan.class);

        int spanIndex = 0;

        // Colored runs are matched by position: the first becomes the terms link, the second fraud
        // awareness and the third privacy. A fourth or later run is only recolored and bolded.
        for (ForegroundColorSpan colorSpan : colorSpans) {

            // New span objects are made on each pass, because attaching the same span instance
            // again would move it rather than add a second range.
            ForegroundColorSpan orangeFcs = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.deep_orange));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            int start = spans.getSpanStart(colorSpan);
            int end = spans.getSpanEnd(colorSpan);

            if (spanIndex == 0) {
                spans.setSpan(clickableSpanTerms, start, end, 0);
            } else if (spanIndex == 1) {
                spans.setSpan(clickableSpanFraud, start, end, 0);
            } else if (spanIndex == 2) {
                spans.setSpan(clickableSpanPrivacy, start, end, 0);
            }

            spans.setSpan(orangeFcs, start, end, 0);
            spans.setSpan(boldSpan, start, end, 0);

            spanIndex++;
        }

        // LinkMovementMethod is what sends taps to the ClickableSpans; without it the links do not
        // respond.
        tocLink.setClickable(true);
        tocLink.setMovementMethod(LinkMovementMethod.getInstance());
        tocLink.setText(spans);

        return v;
    }

    /**
     * Closes the dialog only while it is showing and the activity is not finishing; getActivity()
     * must be non-null, so the fragment must still be attached.
     */
    public static void dismissProgressDialog(CashInReceiveFragment fragment) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing() && !fragment.getActivity().isFinishing()) {
            fragment.progressDialog.dismiss();
        }
    }

    /**
     * Implemented by the host: onCddRequired receives the order id, and onCashInSuccess receives
     * the claimed order.
     */
    public interface CashInReceiveListener {
        void onCddRequired(String claimId);

        void onCashInSuccess(BuyOrderRequest cashIn);
    }
}
