/*
 * Drives a multi-step screen for sending a cash gift split among several people, and reports user
 * choices to registered CashOutViewListener instances. The constructor binds the views, wires
 * input, button and slider callbacks, and preselects defaults. showErrorCode(int) is the state
 * machine: 10 shows a loading animation, 11 shows the input form or reopens the card, 12 fills a
 * summary and closes the card, and 13 shows the sending animation. The slider's unlock sends the
 * collected amount, method, count and message to onSubmit. currentStep records the last applied
 * step and is read by isConfirmed and by the step 11 and 12 branches.
 */
package com.braletix.coinsapp.services.cashout.view.details.fendatia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import asia.coins.mobile.R;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;
import com.braletix.coinsapp.views.viewtools.stepper.StepperView;

import app.account.Wallet;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.cashout.details.callbacks.CashOutView;
import app.coins.pelbetec.featured.FeaturedGame;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every listener notification below first checks isActive(), so callbacks fired while the view is
 * inactive are dropped rather than forwarded.
 */
public class CashOutFendaTiaViewUiImpl extends BaseLifecycleAwareObservableViewUi<CashOutView.CashOutViewListener> implements CashOutView {

    /** views */
    public ScrollView scrollView;
    public FendaTiaView fendaTiaView;
    public LinearLayout summaryContainer;
    public TextView summaryAmount;
    public TextView summaryPeople;
    public TextView summaryTotal;

    public CardView disclaimerNotice;
    public TextView disclaimerMessage;
    public LinearLayout preparingContainer;
    public RadioGroup denominationsGroup;
    public RelativeLayout customAmountContainer;
    public EditText customAmountInput;
    public TextView denominationError;
    public EditText dummyEditText;
    public EditText messageInput;
    public TextView messageError;
    public StepperView peopleStepper;
    public RadioGroup distributionMethodGroup;
    public Button nextButton;
    public Button editButton;
    public SlideToUnlock slideToPay;
    public LottieAnimationView loadingAnimation;
    public LottieAnimationView sendingAnimation;
    /**
     * Last step value applied by showErrorCode, one of 10 to 13. It starts at 0, so a first call
     * to showErrorCode(11) takes the branch that opens the card, not the branch that reveals the
     * scroll view.
     */
    public int currentStep;

    public CashOutFendaTiaViewUiImpl(LifecycleOwner anchor, LayoutInflater inflater, ViewGroup parent) {
        super(anchor.getLifecycle(), inflater, parent);
        scrollView = findViewById(com.appsflyer.R.id.scrollView);

        fendaTiaView = findViewById(R.id.fendatia);

        summaryContainer = findViewById(R.id.summaryContainer);
        summaryAmount = findViewById(R.id.summaryAmount);
        summaryPeople = findViewById(R.id.summaryPeople);
        summaryTotal = findViewById(R.id.summaryTotal);

        disclaimerNotice = findViewById(R.id.disclaimer_notice);
        disclaimerMessage = disclaimerNotice.findViewById(com.appsflyer.R.id.message);
        preparingContainer = findViewById(R.id.praparingContainer);

        /** input screen details */
        denominationsGroup = findViewById(R.id.denominationsContainer);
        customAmountContainer = findViewById(R.id.customAmountContainer);
        customAmountInput = findViewById(R.id.customAmount);
        denominationError = findViewById(R.id.denominationError);
        dummyEditText = findViewById(R.id.dummyEditText);
        messageInput = findViewById(R.id.message_input);
        messageError = findViewById(R.id.messageError);
        peopleStepper = findViewById(R.id.peopleStepper);
        distributionMethodGroup = findViewById(R.id.distributionMethodContainer);
        nextButton = findViewById(R.id.next);

        editButton = findViewById(R.id.edit);

        slideToPay = findViewById(R.id.slideToPay);

        /** loading animation */
        loadingAnimation = findViewById(R.id.loadingAnimation);

        // Points the animation at the FendaTia asset folder so images referenced by the JSON file
        // are found there.
        loadingAnimation.setImageAssetsFolder("FendaTia");
        loadingAnimation.setAnimation("FendaTia/animation_fendatia_loading.json");

        /** sending animation */
        sendingAnimation = findViewById(R.id.sendingAnimation);

        sendingAnimation.setImageAssetsFolder("FendaTia");
        sendingAnimation.setAnimation("FendaTia/animation_fendatia_loading.json");

        RadioButton randomButton = findViewById(R.id.random);
        RadioButton equalButton = findViewById(R.id.equal);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.neutral_90));

        // The spans cover only the first line of each label. Indices 0 to 6 cover "Random" and 0
        // to 5 cover "Equal", so those titles show bold and dark above a plain second line.
        SpannableString randomFendaTia = new SpannableString("Random\nEveryone gets a unique amount");
        randomFendaTia.setSpan(boldSpan, 0, 6, 0);
        randomFendaTia.setSpan(blackSpan, 0, 6, 0);

        randomButton.setText(randomFendaTia);

        SpannableString equalFendaTia = new SpannableString("Equal\nEveryone gets the same amount");
        equalFendaTia.setSpan(boldSpan, 0, 5, 0);
        equalFendaTia.setSpan(blackSpan, 0, 5, 0);

        equalButton.setText(equalFendaTia);

        /** setup */
        denominationsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup view, int checkedId) {
                // A fixed denomination reports its amount to listeners immediately as unfocused
                // input. The custom choice only reveals the input field, and its value is reported
                // later through the custom field's focus changes.
                boolean isCustomDenominationChecked = checkedId == R.id.denominationCustom;

                if (isCustomDenominationChecked == false && isActive()) {
                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        listener.onConfirm(false, getAmount().toPlainString());
                    }
                }

                customAmountContainer.setVisibility(isCustomDenominationChecked == false ? View.GONE : View.VISIBLE);
            }
        });

        customAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Passes the raw field text, not the parsed getAmount() value, along with whether
                // focus was gained or lost. Losing focus (focused false) is the usual cue for
                // validating a finished entry.
                if (isActive()) {
                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        listener.onConfirm(focused, customAmountInput.getText().toString());
                    }
                }
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (isActive()) {
                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        // Sends the message text to onResult on each focus change. The same
                        // listener interface handles the amount field through onConfirm.
                        listener.onResult(focused, messageInput.getText().toString());
                    }
                }
            }
        });

        fendaTiaView.setAnimationListener(new FendaTiaView.AnimationListener() {
            @Override
            public void onCloseAnimationEnd() {

                // Runs after the card closes, which step 12 starts through closeCard(true). It
                // shows the summary and returns the slider to its start so a new slide begins from
                // zero.
                summaryContainer.setVisibility(View.VISIBLE);

                slideToPay.reset();
                slideToPay.setVisibility(View.VISIBLE);

            }

            @Override
            public void onShown() {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActive()) {
                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        // The next button reports onBack to listeners, and the edit button below
                        // reports onCancel. Listeners decide which step follows.
                        listener.onBack();
                    }
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActive()) {
                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        listener.onCancel();
                    }
                }
            }
        });

        slideToPay.setUnlockProgressListener(new SlideToUnlock.UnlockProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Hides the summary as soon as the slider moves and brings it back when the slider
                // returns to 0. The visibility checks avoid redundant updates on every progress
                // tick.
                if (progress == 0 && summaryContainer.getVisibility() == View.GONE) {
                    summaryContainer.setVisibility(View.VISIBLE);
                } else if (progress > 0 && summaryContainer.getVisibility() == View.VISIBLE) {
                    summaryContainer.setVisibility(View.GONE);
                }

                // Sends every progress value to the card so its animation follows the slider
                // position.
                fendaTiaView.updateAnimationProgress(progress);
            }
        });

        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (isActive()) {

                    DecimalFormat formatter = new DecimalFormat("#,###,###.##");
                    Map<String, String> data = new HashMap<>();
                    // Builds the submission payload. The amount uses toPlainString so a value like
                    // 8000.00 is never written in exponent form, and the method is "random" or
                    // "equal".
                    data.put("amount", getAmount().toPlainString());
                    data.put("distribution_method", getDistributionMethod());
                    data.put("recipient_count", String.valueOf(peopleStepper.getValue()));
                    data.put("message", messageInput.getText().toString());

                    for (CashOutView.CashOutViewListener listener : getListeners()) {
                        listener.onSubmit(data);
                    }
                }
            }
        });

        /** reset to default values */
        ((RadioButton) denominationsGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) distributionMethodGroup.getChildAt(0)).setChecked(true);
        messageInput.setText("Happy Holidays!");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashout_ang_pao;
    }

    @Override
    public boolean isBusy() {
        // Always reports busy, whatever the current step.
        return true;
    }

    @Override
    public boolean isConfirmed() {
        // At step 13 the call is simply consumed. At step 12 it returns to the input step through
        // showErrorCode(11) and is consumed. Any other step returns false, leaving the caller to
        // handle it.
        if (currentStep == 13){
            return true;
        } else if (currentStep == 12){
            showErrorCode(11);
            return true;
        }

        return false;
    }

    @Override
    public int getSelectedIndex() {
        // Reports the card's cover resource id as the selected index.
        return fendaTiaView.getCoverResourceId();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorCode(int type) {
        // When the card is mid-animation the request is ignored entirely and currentStep stays
        // unchanged. A caller must repeat the step once the animation finishes.
        boolean busy = fendaTiaView.isBusy();

        /** avoid changing view state in the middle of animation */
        if (busy) {
            return;
        }

        switch (type) {
            case 10:
                scrollView.setVisibility(View.INVISIBLE);

                loadingAnimation.setVisibility(View.VISIBLE);
                loadingAnimation.playAnimation();
                break;
            case 11:
                loadingAnimation.setVisibility(View.GONE);
                loadingAnimation.cancelAnimation();

                summaryContainer.setVisibility(View.GONE);
                slideToPay.setVisibility(View.GONE);
                // currentStep still holds the previous step here because it is assigned after the
                // switch. Coming from loading (10) reveals the form, while coming from the summary
                // (12) reopens the card.
                if (currentStep == 10) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    fendaTiaView.open();
                }
                break;
            case 12:
                // Moving focus to the hidden field takes it away from the amount and message
                // inputs. Their focus listeners then fire with focused false before the keyboard
                // is hidden.
                dummyEditText.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);

                // This pattern has no fraction digits, and DecimalFormat rounds half-even by
                // default. 8000.00 shows as "8,000", and a custom 1234.5 shows as "1,234".
                DecimalFormat formatter = new DecimalFormat("#,###,###");

                int people = peopleStepper.getValue();

                summaryAmount.setText(new StringBuilder("₱").append(formatter.format(getAmount())).toString());

                // Counts of 0 or 1 use the singular, so 0 people is shown as "0 person".
                summaryPeople.setText(String.format("%d %s", people, people <= 1 ? "person" : "people"));

                summaryTotal.setText(new StringBuilder("₱").append(formatter.format(getAmount())).append(" will be deducted from your Peso Wallet").toString());
                scrollView.scrollTo(0, 0);
                // Returning from the sending step (13) removes the preparing panel and its
                // animation and shows the slider again.
                if (currentStep == 13) {
                    preparingContainer.setVisibility(View.GONE);
                    sendingAnimation.cancelAnimation();
                    sendingAnimation.setVisibility(View.GONE);

                    slideToPay.setVisibility(View.VISIBLE);
                }

                // The card's close animation ends in onCloseAnimationEnd, which shows the summary
                // and resets the slider.
                fendaTiaView.closeCard(true);
                break;
            case 13:
                // Replaces the slider with the preparing panel so no second slide can happen while
                // sending.
                slideToPay.setVisibility(View.GONE);
                preparingContainer.setVisibility(View.VISIBLE);

                sendingAnimation.setVisibility(View.VISIBLE);
                sendingAnimation.playAnimation();
                break;
        }

        currentStep = type;
    }

    @Override
    public String getMessage() {
        return messageInput.getText().toString();
    }

    @Override
    public void setButtonEnabled(boolean enabled) {

    }

    @Override
    public View getActionView(boolean confirmed) {
        return getRootView();
    }

    @Override
    public void setAmount(String amount) {
    }

    @Override
    public void showOrder(Outlet outlet, FeaturedGame featuredGame, Transaction vendor, boolean isNetBuyOrder) {
        // Both notices only switch elements on. Nothing here hides the disclaimer again, and
        // setVisible(true) is the only call in this code that re-enables the next button.
        if (outlet.hasDisclaimer()) {
            disclaimerNotice.setVisibility(View.VISIBLE);
            disclaimerMessage.setText(outlet.disclaimerNotice);
        }

        if (outlet.hasDisabledNotice()) {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setVisible(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public BigDecimal getAmount() {
        // If no button is checked, the id is -1 and the default branch reads the custom field.
        int id = denominationsGroup.getCheckedRadioButtonId();

        switch (id) {
            case R.id.denomination80:
                return new BigDecimal("80.00");
            case R.id.denomination800:
                return new BigDecimal("800.00");
            case R.id.denomination8000:
                return new BigDecimal("8000.00");
            default:
                // The custom text is parsed as is. An empty, non-numeric or otherwise unparseable
                // entry yields zero rather than an exception, and "150.50" gives 150.50.
                try {
                    Editable editable = customAmountInput.getText();
                    String text = editable.toString();

                    return new BigDecimal(text);
                } catch (Exception e) {
                    return BigDecimal.ZERO;
                }
        }
    }

    @Override
    public void showTitle(String error) {
        // A null or empty error hides the denomination error label, and any other text shows it.
        if (error == null || TextUtils.isEmpty(error)) {
            denominationError.setVisibility(View.GONE);
            return;
        }

        denominationError.setVisibility(View.VISIBLE);
        denominationError.setText(error);
    }

    @Override
    public void showPin(String text) {
        // Same show or hide rule as showTitle, applied to the message error label.
        if (text == null || TextUtils.isEmpty(text)) {
            messageError.setVisibility(View.GONE);
            return;
        }

        messageError.setVisibility(View.VISIBLE);
        messageError.setText(text);
    }

    @Override
    public void showWallets(List<Wallet> changes) {

    }

    public String getDistributionMethod() {
        int checkedRadioButtonId = distributionMethodGroup.getCheckedRadioButtonId();
        // Any id other than the random button, including no selection (-1), is reported as
        // "equal".
        return checkedRadioButtonId == R.id.random ? "random" : "equal";
    }
}
