/*
 * Base fragment for the claim screens. It inflates the subclass's layout under the subclass's
 * theme, checks that the deposit outlet is available, and turns the user's mtcn and amount into a
 * BuyOrderRequest for the host. On creation it reads the claim type and starts the outlet check;
 * success shows any notice and recomputes the fee, while failure offers retry or closes the
 * activity. Subclasses supply the form reads, error displays and amount update. submitInput goes
 * ahead only after bindListener has set a listener, cleans the input and calls fetchClaimDetails,
 * whose result goes to a field error, a toast or onClaimReady.
 */
package app.torbetia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asia.coins.mobile.R;

import app.account.BuyOrderRequest;
import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.auth.tasks.DepositOutletLoader;
import app.auth.tasks.ProviderValueTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.kyc.flow.ProfileRepository;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;
import app.wallet.card.prompt.VerificationPromptController;

import com.braletix.coinsapp.torbetia.TorbeTiaCountriesActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaHelpActivity;

import java.math.BigDecimal;
import com.devspark.appmsg.AppMsg;

public abstract class TorbeTiaClaimFragment extends Fragment {
    /**
     * The outlet check in flight; its outlet field is read on success to get the notice.
     */
    DepositOutletLoader validationRequest;
    /**
     * Read from the "extra_type" argument; it stays 0 when there are no arguments, and 0 means
     * receive type.
     */
    private int claimType;

    /**
     * Set only by bindListener; while it is null, submitInput does nothing.
     */
    private ClaimValidationListener listener;
    TextView headerText;
    LinearLayout notificationsContainer;

    TextView disabledNoticeText;
    View disabledNoticeWrapper;
    TextView disclaimerText;
    /**
     * Holds the fee from the last updateConvertedAmount that had a usable amount.
     */
    private BigDecimal convertedAmount;

    ProgressDialog progressDialog;
    /**
     * Shown by fetchClaimDetails and dismissed when its request ends or the flow reports an error.
     */
    ProgressDialog loadingDialog;

    VerificationPromptController promptController;
    TorbeTiaFlow flow;

    ProviderValueTask claimRequest;
    FeeSchedule feeSchedule;

    /**
     * The outlet from the availability check; null until the check succeeds, and showNotice reads
     * it.
     */
    Outlet notice;

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        // Inflates through a cloned inflater wrapped in getThemeId(), so the layout takes the
        // subclass theme without changing the activity's theme.
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getThemeId()))
                .inflate(getLayoutId(), container, false);

        disabledNoticeText = view.findViewById(R.id.disabledNoticeText);
        disabledNoticeWrapper = view.findViewById(R.id.disabledNoticeWrapper);
        disclaimerText = view.findViewById(R.id.disclaimerText);
        headerText = view.findViewById(R.id.header);

        notificationsContainer = (LinearLayout) view.findViewById(R.id.notificationsContainer);
        // The container starts hidden and is handed to promptController below.
        notificationsContainer.setVisibility(View.GONE);

        // A new flow is built on each view creation; onResume and onNextClicked use it, so they
        // need onCreateView to have run.
        flow = new TorbeTiaFlow(getActivity());

        // Overrides onError so flow errors close the loading dialog and show the message as a
        // toast; an empty message shows nothing.
        flow.listener = new ClaimListener(this) {
            @Override
            public void onError(String message) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // Dismisses only while the fragment is attached and the activity is not
                    // finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }

                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        };

        if (getArguments() != null) {
            claimType = getArguments().getInt("extra_type");
        }


        // updateConvertedAmount uses this schedule to compute the fee shown on the form.
        feeSchedule = new FeeSchedule("wu_deposit", 2);

        // The check starts here, but its result is delivered later on the main thread.
        validateClaim();

        promptController = new VerificationPromptController(getActivity(), notificationsContainer);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        TorbeTiaFlow.ProfileListener profileListener = new TorbeTiaFlow.ProfileListener() {};
        // Each resume starts observing verification status again, with a callback that carries
        // this fragment so its promptController can show the prompts.
        flow.verifier.observeStatus(new WesternPromptCallback(flow, new ClaimCallback(this)));
    }

    /**
     * Does nothing when the dialog is null or hidden, or when the activity is gone or finishing.
     */
    public void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Starts the outlet check, doing the work on the IO scheduler and delivering results on the
     * main thread. A false result and an error both lead to the connection-error dialog, whose
     * Retry calls this method again.
     */
    public void validateClaim() {
        dismissProgress();

        validationRequest = new DepositOutletLoader(getActivity(), feeSchedule);

        validationRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                dismissProgress();

                if (result.value) { //check if wu/deposit outlet is available
                    // The notice has to be set before showNotice, which reads its fields.
                    notice = validationRequest.outlet;

                    showNotice();
                    // Recomputes the fee for whatever amount is already typed.
                    updateConvertedAmount();

                } else {
                    showConnectionError();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {

                dismissProgress();
                showConnectionError();
            }
        });
    }

    /**
     * Logs the action, then checks in order: an underage user gets a restriction dialog and stops;
     * otherwise the identity and selfie checks may show an upgrade prompt and stop; then a
     * business account gets another restriction dialog. Only when none of these apply does it
     * start observing verification status with VerificationCallback.
     */
    public void onNextClicked() {
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(getActivity());

        com.segment.analytics.Properties analyticsParams = new com.segment.analytics.Properties();
        analyticsParams.put("action", "Next");
        tracker.track("Western Union", analyticsParams, null);

        //validate
        boolean underage = TorbeTiaFlow.isUnderage(flow.activity);
        if (underage) {
            RestrictionDialogFragment underageDialog = RestrictionDialogFragment.newInstance(0);
            FragmentTransaction transaction = flow.activity.getSupportFragmentManager().beginTransaction();
            transaction.add(underageDialog, "block-underage");
            transaction.commitAllowingStateLoss();
        }

        if (!underage) {
            boolean pending = TorbeTiaFlow.isIdentityPending(flow.activity);
            // Prompt type picked from the requirements the user is still missing
            int promptType = 14;
            boolean blocked;
            // Traced cases: pending with a selfie gives 14; no selfie gives 13 if pending, else
            // 11; a selfie, not pending and not verified gives 12; verified with a selfie and not
            // pending goes on.
            if (!pending || !TorbeTiaFlow.isSelfieVerified(flow.activity)) {
                if (TorbeTiaFlow.isVerified(flow.activity)
                        && TorbeTiaFlow.isSelfieVerified(flow.activity)) {
                    blocked = false;
                } else {
                    if (TorbeTiaFlow.isSelfieVerified(flow.activity)) {
                        if (!TorbeTiaFlow.isIdentityPending(flow.activity)) {
                            promptType = 12;
                        }
                    } else {
                        promptType = TorbeTiaFlow.isIdentityPending(flow.activity) ? 13 : 11;
                    }
                    flow.showRestrictUpgradeDialog(promptType);
                    blocked = true;
                }
            } else {
                flow.showRestrictUpgradeDialog(promptType);
                blocked = true;
            }

            if (!blocked) {
                boolean business = TorbeTiaFlow.isBusinessAccount(flow.activity);
                if (business) {
                    RestrictionDialogFragment businessDialog = RestrictionDialogFragment.newInstance(1);
                    FragmentTransaction transaction = flow.activity.getSupportFragmentManager().beginTransaction();
                    transaction.add(businessDialog, "block-business");
                    transaction.commitAllowingStateLoss();
                }

                // Reached only by a user who is not underage, not blocked and not a business
                // account.
                if (!business) {
                    flow.verifier.observeStatus(new VerificationCallback(flow));
                }
            }
        }
    }

    abstract public void disableForm();

    /**
     * Skips an empty amount and a lone "."; otherwise "100.5", for example, becomes BigDecimal
     * 100.5, the schedule gives its fee, and both go to updateAmountFields.
     */
    public void updateConvertedAmount() {
        String amount = getAmountText();

        if (!amount.equals("") && !amount.equals(".")) {
            BigDecimal amountBigDecimal = new BigDecimal(amount);
            // The service fee that the form shows; the order carries the amount sent in the
            // request (fetchClaimDetails).
            convertedAmount = feeSchedule.calculateFee(amountBigDecimal);

            updateAmountFields(convertedAmount, amountBigDecimal);
        }
    }

    abstract public void updateAmountFields(BigDecimal amountTotal, BigDecimal amount);

    /**
     * Shown only while the activity is live; Retry runs validateClaim again and Cancel finishes
     * the activity.
     */
    public void showConnectionError() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    validateClaim();

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            builder.setMessage("Connection Error.");

            builder.show();
        }
    }

    /**
     * Shows the message as an alert-style in-app message over the activity.
     */
    public void showToast(String message) {
        AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT).show();
    }

    /**
     * A non-blank disabled notice comes first: it is shown as HTML with clickable links and the
     * form is disabled. Only when it is null or blank does a non-blank disclaimer show, as plain
     * text. The notice field must be set.
     */
    public void showNotice() {
        if (notice.disabledNotice != null && !notice.disabledNotice.trim().isEmpty()) {
            disabledNoticeText.setText(Html.fromHtml(notice.disabledNotice));
            disabledNoticeText.setMovementMethod(LinkMovementMethod.getInstance());

            disabledNoticeWrapper.setVisibility(View.VISIBLE);
            disableForm();

        } else if (notice.disclaimerNotice != null && !notice.disclaimerNotice.trim().isEmpty()) {
            disclaimerText.setText(notice.disclaimerNotice);
            disclaimerText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Type 0 is receive; any other value gets the cash-in texts in ReceiveClaimFragment.
     */
    public boolean isReceiveType() {
        return claimType == 0;
    }

    /**
     * Adds the help dialog with the claim type under "extra_type"; commitAllowingStateLoss lets
     * the commit run even after the fragment state has been saved.
     */
    public void showTooltip() {
        int type = claimType;

        Fragment fragment = new TorbeTiaHelpDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(fragment, "tooltip");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Logs the click, then opens the country list with type 0.
     */
    public void onFindBranchClicked() {
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(getActivity());

        com.segment.analytics.Properties analyticsParams = new com.segment.analytics.Properties();
        analyticsParams.put("action", "User Clicks Find Branch");
        tracker.track("Western Union", analyticsParams, null);

        openCountries(0, claimType);
    }

    /**
     * Passes the claim type and the session pin to the help activity.
     */
    public void onHowItWorksClicked() {
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(getActivity());

        com.segment.analytics.Properties analyticsParams = new com.segment.analytics.Properties();
        analyticsParams.put("action", "User Clicks How It Works");
        tracker.track("Western Union", analyticsParams, null);

        Intent intent = new Intent(getActivity(), TorbeTiaHelpActivity.class);
        intent.putExtra("extra_type", claimType);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    /**
     * Like the find-branch click, but opens the country list with type 1.
     */
    public void onOnlineTransferClicked() {
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(getActivity());

        com.segment.analytics.Properties analyticsParams = new com.segment.analytics.Properties();
        analyticsParams.put("action", "User Clicks Online Transfer");
        tracker.track("Western Union", analyticsParams, null);

        openCountries(1, claimType);
    }

    /**
     * Defaults for subclasses that do not override; ReceiveClaimFragment overrides both.
     */
    public int getLayoutId() {
        return R.layout.fragment_wu_claim_details_form_c;
    }

    public int getThemeId() {
        return R.style.TorbeTiaTheme;
    }

    /**
     * Two keys that differ only in case: "EXTRA_TYPE" carries the list type (0 or 1 from the
     * callers here) and "extra_type" carries the claim type.
     */
    public void openCountries(int type, int claimType) {
        Intent intent = new Intent(getActivity(), TorbeTiaCountriesActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("extra_type", claimType);
        startActivity(intent);
    }

    abstract public String getMtcnText();
    abstract public String getAmountText();
    abstract public void showMtcnError(String message);
    abstract public void showAmountError(String message);

    /**
     * Hides the keyboard, removes dashes and spaces from the mtcn, and drops any decimal part of
     * the amount; for example "12-34 56" and "250.75" become "123456" and "250". Does nothing
     * until bindListener has run.
     */
    public void submitInput(String mtcn, String amount) {
        if (listener != null) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Uses headerText's window token, so the view must already exist.
                    imm.hideSoftInputFromWindow(headerText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            if (!TextUtils.isEmpty(mtcn) && mtcn.contains("-")) {
                mtcn = mtcn.replace("-", "");
            }
            if (!TextUtils.isEmpty(mtcn) && mtcn.contains(" ")) {
                mtcn = mtcn.replace(" ", "");
            }
            if (!TextUtils.isEmpty(amount)) {
                if (amount.contains(".")) {
                    // Truncates instead of rounding: "9.99" becomes "9", and ".5" becomes an empty
                    // string.
                    amount = amount.substring(0, amount.indexOf("."));
                }
            }

            fetchClaimDetails(mtcn, amount);
        }
    }

    /**
     * Builds the request from the mtcn, the amount, the fixed string "PHP" and the session token,
     * shows one loading dialog, and runs the request on the IO scheduler with results on the main
     * thread.
     */
    public void fetchClaimDetails(String mtcn, String amount) {
        CashInRequest cashInRequest = new CashInRequest(mtcn, amount, "PHP", AppSession.getInstance().getToken(getActivity()));
        claimRequest = new ProviderValueTask(cashInRequest);

        // Keeps a dialog that is already showing, so repeated submits do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(getActivity(), null, "Loading");
        }

        claimRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<CashInResult>() {
            @Override
            public void onSuccess(final Result.SuccessResult<CashInResult> result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }

                // A success can still carry an API error. Its fieldName sends the first message to
                // the mtcn field, the amount field or a toast, and no order is produced.
                if (result.value.error != null) {
                    ApiErrorResponse error = result.value.error;

                    if (error.fieldName.equals("mtcn")) {
                        showMtcnError(error.getFirstMessage());
                    } else if (error.fieldName.equals("amount")) {
                        showAmountError(error.getFirstMessage());
                    } else {
                        showToast(error.getFirstMessage());
                    }

                    return;
                }

                // amount is the amount sent in the request; the confirm step subtracts the
                // service fee from it.
                BuyOrderRequest buyOrderRequest = result.value.cashIn;
                buyOrderRequest.amount = amount;

                // Hands the order to the listener set by bindListener.
                listener.onClaimReady(buyOrderRequest);
            }

            @Override
            public void onError(final Result.ErrorResult error) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }

                // A failure without an API response only closes the dialog and shows nothing else.
                ApiErrorResponse resp = error.response;

                if (resp != null) {
                    if (resp.fieldName.equals("mtcn")) {
                        showMtcnError(resp.getFirstMessage());
                    } else if (resp.fieldName.equals("amount")) {
                        showAmountError(resp.getFirstMessage());
                    } else {
                        showToast(resp.getFirstMessage());
                    }
                }
            }
        });
    }

    /**
     * Takes a Context that must implement ClaimValidationListener; any other context throws a
     * RuntimeException naming it. Until this is called, submitInput does nothing.
     */
    public void bindListener(Context context) {
        if (context instanceof ClaimValidationListener) {
            listener = (ClaimValidationListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement ClaimValidationListener");
        }
    }

    /**
     * Receives the finished order after a successful claim lookup.
     */
    public interface ClaimValidationListener {
        void onClaimReady(BuyOrderRequest buyOrderRequest);
    }

    /**
     * The flow's listener on this screen: it carries the fragment (for the loading dialog) and
     * shows flow errors through onError, which the fragment overrides.
     */
    public static class ClaimListener implements TorbeTiaFlow.Listener {
        public final TorbeTiaClaimFragment fragment;

        public ClaimListener(TorbeTiaClaimFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Empty by default; the fragment's anonymous subclass supplies the dialog-dismiss and
         * toast behavior.
         */
        public void onError(String message) {
        }

        /**
         * Sends showError through onError, so overriding onError alone covers both.
         */
        public void showError(String message) {
            onError(message);
        }
    }

    /**
     * The flow's callback for the verification prompts: it carries the fragment, whose
     * promptController shows them.
     */
    public static class ClaimCallback implements TorbeTiaFlow.Callback {
        public final TorbeTiaClaimFragment fragment;

        public ClaimCallback(TorbeTiaClaimFragment fragment) {
            this.fragment = fragment;
        }
    }
}
