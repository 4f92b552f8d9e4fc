/*
 * Inflates the MTCN claim form into this LinearLayout and offers setters for its labels, errors
 * and fee summary, plus getters for the raw field text. The constructor must look up the views
 * before wiring listeners, because each handler is attached to a looked-up view. Help taps, the
 * next button, amount edits and the how-it-works button are forwarded to
 * MtcnFormForwarder.receiveFragment, which does any validation and conversion; this view checks no
 * input itself.
 */
package app.torbetia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppUtils;
import asia.coins.mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TorbeTiaFormView extends LinearLayout {
    /**
     * Read when each event fires rather than captured at wiring time, so setListener may run after
     * construction and a later call retargets every handler.
     */
    public FormListener listener;
    public TextView titleView;
    public Button ctaButton;
    public View mtcnHelpButton;
    public View amountHelpIcon;
    public TextView mtcnLabel;
    public EditText mtcnField;
    public TextView amountLabel;
    public EditText amountField;
    public TextView feeView, amountDueView;
    public View feeContainer;
    public TextView amountHelpText;
    public View formHelpButton;

    public TorbeTiaFormView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.western_union_form_mtcn, this);
        findViews();
        setListeners();
    }

    void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        ctaButton = (Button) findViewById(R.id.ctaBtn);
        mtcnHelpButton = findViewById(R.id.mtcnHelp);
        amountHelpIcon = findViewById(R.id.amountHelpIcon);
        mtcnLabel = (TextView) findViewById(R.id.mtcnLabel);
        mtcnField = (EditText) findViewById(R.id.mtcnField);
        amountLabel = (TextView) findViewById(R.id.amountLabel);
        amountField = (EditText) findViewById(R.id.amountField);
        TextView amountHint = (TextView) findViewById(R.id.amountFieldHint);
        feeView = (TextView) findViewById(R.id.fee);
        amountDueView = (TextView) findViewById(R.id.amountDue);
        feeContainer = findViewById(R.id.withFeeContainer);
        amountHelpText = findViewById(R.id.amountHelp);
        formHelpButton = findViewById(R.id.formHelpButton);
    }

    /**
     * Every handler casts the listener to MtcnFormForwarder. Any other FormListener throws
     * ClassCastException on the first click or edit, while a null listener turns each action into
     * a no-op.
     */
    void setListeners() {
        mtcnHelpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    ((MtcnFormForwarder) listener).receiveFragment.showTooltip();
                }
            }
        });
        ctaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    ((MtcnFormForwarder) listener).receiveFragment.onNextClicked();
                }
            }
        });
        amountHelpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    AppUtils.openUrl(((MtcnFormForwarder) listener).receiveFragment.getActivity(),
                            "https://support.wallet.example/hc/en-us/articles/360000210501-Why-is-my-actual-amount-received-different-from-my-estimated-amount-");
                }
            }
        });
        // afterTextChanged fires on each change, including text set from code, so the fragment
        // recomputes the converted amount after every keystroke.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    ((MtcnFormForwarder) listener).receiveFragment.updateConvertedAmount();
                }
            }
        });
        formHelpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    ((MtcnFormForwarder) listener).receiveFragment.onHowItWorksClicked();
                }
            }
        });
    }

    public void setListener(FormListener listener) {
        this.listener = listener;
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setCta(int id) {
        ctaButton.setText(id);
    }

    /**
     * helpText is a string resource. The icon is hidden because the help text itself becomes a
     * link that opens the same support article the icon opened.
     */
    public void setAmountHelpFullWidth(int helpText) {
        amountHelpIcon.setVisibility(View.GONE);

        ClickableSpan learnMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    AppUtils.openUrl(((MtcnFormForwarder) listener).receiveFragment.getActivity(),
                            "https://support.wallet.example/hc/en-us/articles/360000210501-Why-is-my-actual-amount-received-different-from-my-estimated-amount-");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the span in the paint's link colour and without an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        AppUtils.setLinkSpan(amountHelpText, helpText, learnMoreSpan, R.color.deep_orange, true);
    }

    public void setMtcnText(int mtcnText) {
        mtcnLabel.setText(mtcnText);
    }

    public void setEstimatedAmountText(int text) {
        amountLabel.setText(text);
    }

    public void setFormHelpVisible(boolean visible) {

        formHelpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMtcnFieldError(String error) {
        mtcnField.setError(error);
    }

    /**
     * Returned exactly as typed, with no trimming or parsing.
     */
    public String getRawMtcn() {
        return mtcnField.getText().toString();
    }


    public void setAmountFieldError(String error) {
        amountField.setError(error);
    }

    public String getRawAmount() {
        return amountField.getText().toString();
    }

    /**
     * compareTo is used rather than equals, so a fee of 0.00 still counts as zero and hides the
     * fee row. Otherwise the amount without the fee is shown. Example: total 1005.50 and fee 5.50
     * give 1000.00, which stripTrailingZeros and toPlainString print as "1000", while the fee
     * prints as "5.5". Both arguments must be non-null.
     */
    public void setFeeAndTotal(BigDecimal fee, BigDecimal total) {
        if (fee.compareTo(BigDecimal.ZERO) == 0) {
            feeContainer.setVisibility(View.GONE);
        } else {
            feeContainer.setVisibility(View.VISIBLE);
            BigDecimal amount = total.subtract(fee).setScale(2, RoundingMode.HALF_UP);
            feeView.setText(getContext().getString(R.string.western_union_service_fee,
                    fee.stripTrailingZeros().toPlainString()));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            String leader = getContext().getString(R.string.western_union_amount_with_fee);
            sb.append(leader);
            sb.append(" " + amount.stripTrailingZeros().toPlainString() + " PHP");
            // The bold style covers everything after the leader: the space, the number and the PHP
            // suffix.
            sb.setSpan(new StyleSpan(Typeface.BOLD), leader.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountDueView.setText(sb);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the call-to-action button changes. super is not called, so the layout's own enabled
        // state and the input fields stay as they were.
        ctaButton.setEnabled(enabled);
    }

    public interface FormListener {
    }
}
