/*
 * Builds a cash-out screen that first shows an outlet's input fields and then a confirmation
 * summary of the entered values and the money involved. showCashoutOrder is the entry point: it
 * fills the header, turns each outlet field into a label plus a FormFieldHolder kept in
 * requiredFields or optionalFields, and prefills values from products, the field model or the
 * session profile. showExpiration then reads those same maps and the amount, fee and total stored
 * by showCashoutOrder to draw the summary table and switch to the slide-to-confirm mode, while
 * hideLoading switches back to the form. User actions on the button, the edit link, the
 * send-to-myself link and the slider are passed on to every registered CashoutScreenListener.
 */
package com.braletix.coinsapp.services.cashout.enter.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import app.mobile.core.account.AppSession;
import app.account.Order;
import app.cashout.fields.BarcodeFieldView;
import app.cashout.fields.FormFieldHolder;
import app.cashout.presentation.CashoutScreen;
import app.cashout.sources.CategoryIconMapper;
import app.config.AppUtils;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.model.outlet.Transaction;

import wallet.util.WalletUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen implementation whose state lives in public fields set up by showCashoutOrder;
 * showExpiration and the click handlers depend on that call having run first.
 */
public class CashOutEnterEnterDetailsViewUiImpl extends BaseLifecycleAwareObservableViewUi<CashoutScreen.CashoutScreenListener> implements CashoutScreen {

    public LinearLayout fieldContainer;
    public TextView outletNameView;
    public TextView outletCategoryView;
    public FrameLayout errorContainer;
    public Button nextButton;
    public TableLayout summaryTable;
    public View summary;
    public SlideToUnlock slideToConfirm;
    public TextView editFields;
    public ImageView outletLogo;
    public TextView processingTimeNotice;
    /**
     * Groups thousands and keeps at most two decimals, e.g. 1234.567 formats as "1,234.57" and
     * 1500 as "1,500" under a locale that groups with commas.
     */
    public DecimalFormat amountFormat = new DecimalFormat("#,###,###.##");

    /**
     * Required field holders keyed by field name; filled by showCashoutOrder and read by the next
     * button check, updateNextButton, showTfaChallenge, the summary and the slider callback.
     */
    public HashMap<String, FormFieldHolder> requiredFields = new HashMap<>();
    public HashMap<String, FormFieldHolder> optionalFields = new HashMap<>();
    /**
     * Values supplied by the outlet's products for fields that get no input view; passed unchanged
     * to showPaymentDetails when the slider unlocks.
     */
    public Map<String, String> fieldValues = new HashMap<>();
    /**
     * Names of every shown field that reports isPersonalData, collected while the form is built.
     */
    public List<String> personalDataFieldNames = new ArrayList<>();
    public boolean specialOutlet;
    /**
     * Chooses the processing notice shown in the summary when the expiry text is not used.
     */
    public boolean bayadProcessing = false;
    /**
     * Set together in showCashoutOrder: amount takes order.fee, fee takes order.balance and total
     * is their sum, e.g. 100 and 15 give amount 100, fee 15, total 115.
     */
    public BigDecimal amount, fee, total;
    /**
     * Copied from the seen flag: disables prefilled inputs, hides the send-to-myself link, masks
     * sensitive summary values and sends the screen straight to the summary.
     */
    public boolean readOnly;
    public String walletName;
    public BarcodeFieldView barcodeField;

    public CategoryIconMapper categoryIcons = new CategoryIconMapper();

    public String currencySymbol;
    /**
     * A value of 3 relabels the fee as a partner fee and can switch on bayadProcessing.
     */
    public int cashOutType;

    /**
     * 4dp in pixels; instance initializers run after the super constructor, so getContext is
     * usable here. On a 2.0 density screen spacing is 8px, padding 16px and margin 32px.
     */
    public final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
    public final int padding = spacing * 2;
    public final int margin = padding * 2;
    public TextView sendToMyselfView;

    public CashOutEnterEnterDetailsViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup container) {
        super(viewHost, inflater, container);

        // Looks up views from the layout returned by getLayoutResId, which the base class is
        // expected to inflate during super.
        fieldContainer = (LinearLayout) findViewById(R.id.fieldContainer);
        outletNameView = (TextView) findViewById(R.id.outletName);
        outletCategoryView = (TextView) findViewById(R.id.outletCategory);
        errorContainer = (FrameLayout) findViewById(R.id.errorContainer);
        nextButton = (Button) findViewById(R.id.nextButton);
        summaryTable = (TableLayout) findViewById(R.id.summaryTable);
        summary = findViewById(R.id.summary);
        slideToConfirm = (SlideToUnlock) findViewById(R.id.slideToConfirm);
        editFields = (TextView) findViewById(R.id.editFields);
        outletLogo = (ImageView) findViewById(R.id.outletLogo);
        processingTimeNotice = (TextView) findViewById(R.id.processingTimeNotice);

        // Starts in form mode: fields and next button shown, summary and slider hidden.
        hideLoading();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // continue only when every required field has a value, otherwise ask the user to fill them in
                boolean requiredFieldsFilledUp = true;
                // Re-checks here because hideError can enable the button before all required
                // fields are filled.
                for (String fieldName : requiredFields.keySet()) {
                    if (TextUtils.isEmpty(requiredFields.get(fieldName).getValue())) {
                        requiredFieldsFilledUp = false;
                        break;
                    }
                }
                if(requiredFieldsFilledUp) {
                    for(CashoutScreenListener listener: getListeners()) {
                        // All required fields hold a value, so listeners are told through onCopy.
                        listener.onCopy();
                    }
                }else {
                    //show a dialog with msg Please fill out the recipient details
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
                    builder.setMessage("Please fill out the recipient details");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });


        // Sliding to the end hands both field maps and the product values to each listener, and
        // the slider is reset so it can be used again.
        slideToConfirm.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                for(CashoutScreenListener listener: getListeners()) {
                    listener.showPaymentDetails(requiredFields, optionalFields, fieldValues);
                    slideToConfirm.reset();
                }
            }
        });


        // The edit link asks listeners to continue, through onContinue.
        editFields.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(CashoutScreenListener listener: getListeners()) {
                    listener.onContinue();
                }
            }
        });

    }

    /**
     * Makes a two-column row: left view in column 0, right view in column 1.
     */
    public final TableRow createRow(View leftsView, View rightView) {
        TableRow row = new TableRow(getContext());
        row.addView(leftsView);
        row.addView(rightView);
        return row;
    }

    /**
     * Summary label cell padded by 8dp on every side and styled as an order summary label.
     */
    public final TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(padding, padding, padding, padding);
        label.setTextAppearance(label.getContext(), R.style.OrderSummaryLabel);
        return label;
    }

    /**
     * Summary value cell, right aligned so amounts line up against the table's right edge.
     */
    public final TextView createValue(String detail) {
        TextView value = new TextView(getContext());
        value.setText(detail);
        value.setGravity(Gravity.RIGHT);
        value.setPadding(padding, padding, padding, padding);
        value.setTextAppearance(value.getContext(), R.style.OrderSummaryValue);
        return value;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashout_details;
    }

    /**
     * Writes the URL into the barcode field when one has been set; otherwise the call has no
     * effect.
     */
    @Override
    public void showRedirect(String url) {
        if (barcodeField != null) {
            barcodeField.setValue(url);
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTfaChallenge(String firstName, String lastName, String phoneNumber, String emailAddress) {
        for (String fieldName : requiredFields.keySet()) {
            FormFieldHolder fieldHolder = requiredFields.get(fieldName);
            fillField(fieldHolder, firstName, lastName, phoneNumber, emailAddress);
        }
        for (String fieldName : optionalFields.keySet()) {
            FormFieldHolder fieldHolder = optionalFields.get(fieldName);
            fillField(fieldHolder, firstName, lastName, phoneNumber, emailAddress);
        }
    }

    /**
     * Checks run in a fixed order, so a field matching several kinds gets the first match: full
     * name, phone, any name containing "email", first name, then last name. With first "Ana" and
     * last "Cruz" a full-name field gets "Ana Cruz"; middle-name and other fields keep their
     * value.
     */
    public final void fillField(FormFieldHolder fieldHolder, String firstName, String lastName, String phoneNumber, String emailAddress) {
        if (fieldHolder.model.isFullName()) {
            fieldHolder.setValue(firstName + " " + lastName);
        } else if (fieldHolder.model.isPhoneNumber()) {
            fieldHolder.setValue(phoneNumber);
        } else if (fieldHolder.model.name.contains("email")) {
            fieldHolder.setValue(emailAddress);
        } else if (fieldHolder.model.isFirstName()) {
            fieldHolder.setValue(firstName);
        } else if (fieldHolder.model.isLastName()) {
            fieldHolder.setValue(lastName);
        } else if (fieldHolder.model.isMiddleName()) {
            // middle names are not prefilled
        }
    }


    @Override
    public void showCashoutOrder(Order order, int cashOutType, String walletName, String name, String logo, boolean seen) {
        // The header shows the passed name rather than the outlet's own name, with the outlet's
        // category below it.
        outletNameView.setText(name);
        outletCategoryView.setText(order.outlet.categoryName);
        // Defaults to the peso sign; a non-empty outlet currency replaces it, with "PHP" kept as
        // the sign and any other code used as is, e.g. "USD".
        currencySymbol = "₱";
        this.readOnly = seen;
        this.cashOutType = cashOutType;
        if (!TextUtils.isEmpty(order.outlet.defaultCurrency)) {
            currencySymbol = order.outlet.defaultCurrency.equals("PHP") ? "₱" : order.outlet.defaultCurrency;
        }

        this.walletName = walletName;

        total = order.fee.add(order.balance);
        amount = order.fee;
        fee = order.balance;

        // A null logo becomes an empty string, so the image loader shows the category icon
        // placeholder instead.
        logo = TextUtils.isEmpty(logo) ? "" : logo;
        WalletUtils.getSessionComponent(getContext())
                .load(logo)
                .placeholder(categoryIcons.iconFor(order.outlet.categoryId))
                .into(outletLogo);

        Outlet outlet = order.outlet;
        // A disclaimer wins over a disabled notice; both are rendered from HTML, and with neither
        // the error area is hidden.
        if (outlet.hasDisclaimer()) {
            showWarning(Html.fromHtml(outlet.disclaimerNotice), errorContainer);
        } else if (outlet.hasDisabledNotice()) {
            showError(Html.fromHtml(outlet.disabledNotice), errorContainer);
        } else {
            hideError(errorContainer);
        }

        // Every field gets 16dp side margins; wide adds a 12dp bottom gap, while wideInputField
        // has none so a following link can sit right under the input.
        LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12dp gap under each field and a 4dp gap under each label.
        int fieldGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        int labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
        wide.setMargins(margin, 0, margin, fieldGap);
        LinearLayout.LayoutParams wideInputField = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wideInputField.setMargins(margin, 0, margin, 0);

        // Fields are built in the outlet's sorted order.
        List<OutletField> outletFields = order.outlet.getSortedFields();
        int index = 0;
        for (OutletField field : outletFields) {
            boolean product = false;

            // fields provided by one of the outlet's products are taken from it instead of being shown
            if (order.outlet.products != null && order.outlet.products.size() > 0) {
                for (Transaction prod : order.outlet.products) {
                    if (prod.getAttributeNames().contains(field.name)) {
                        fieldValues.put(field.name, prod.getAttribute(field.name));
                        product = true;
                        break;
                    }
                }
            }
            if (!product) {
                TextView fieldLabel = new TextView(getContext());
                fieldLabel.setTextAppearance(fieldLabel.getContext(), R.style.OutletFieldLabel);
                fieldLabel.setText(field.label);

                // Creates the input view matching the field model; the holder's view is added to
                // the layout further down.
                FormFieldHolder fieldHolder = new FormFieldHolder(field, getContext());
                TextView fieldMessage = null;
                // Help text is shown only when it is not blank after trimming.
                if (field.helpText != null && !TextUtils.isEmpty(field.helpText.trim())) {
                    fieldMessage = new TextView(getContext());
                    fieldMessage.setTextAppearance(fieldMessage.getContext(), R.style.OutletFieldInstructions);
                    fieldMessage.setText(field.helpText);
                }

                // Required fields refresh the next button on each change so it tracks whether all
                // of them are filled.
                if (field.required) {
                    fieldHolder.listener = new FormFieldHolder.ChangeListener() {
                        @Override
                        public void onChange(String fieldName, String value) {
                            if (requiredFields.keySet().contains(fieldName)) {
                                updateNextButton();
                            }
                        }
                    };
                    requiredFields.put(field.name, fieldHolder);
                } else {
                    optionalFields.put(field.name, fieldHolder);
                }

                // A preset value from the field model is shown first.
                if (field.value != null) {
                    fieldHolder.setValue(field.value);
                }

                // Any field whose name contains bill_amount_due is overwritten with amount as a
                // plain string, e.g. 1500.00.
                if (field.name.contains("bill_amount_due")) {
                    fieldHolder.setValue(amount.toPlainString());
                }

                View view = fieldHolder.view;

                // Barcode inputs get their own listener that keeps a reference to this screen and
                // the view.
                if (view instanceof BarcodeFieldView) {
                    ((BarcodeFieldView) view).setListener(new BarcodeClickListener((BarcodeFieldView) view));
                }

                // In read-only mode only fields that came with a value are locked; empty ones stay
                // editable.
                if (readOnly && field.value != null) {
                    view.setEnabled(false);
                }

                fieldLabel.setPadding(margin, 0, margin, labelGap);
                fieldContainer.addView(fieldLabel);

                if (fieldMessage != null) {
                    fieldMessage.setPadding(margin, 0, margin, padding);
                    fieldContainer.addView(fieldMessage);
                }

                if (field.isPersonalData()) {
                    personalDataFieldNames.add(field.name);
                }

                // The send-to-myself link is added once, right after the first personal-data
                // field, and never when read-only; that input uses wideInputField so the link's
                // 12dp gap comes after the link instead.
                boolean needToShowSendToMyself = sendToMyselfView == null && field.isPersonalData() && !readOnly;
                if (needToShowSendToMyself) {
                    fieldContainer.addView(view, wideInputField);
                    sendToMyselfView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.viewui_cashout_details_send_to_myself, null);
                    fieldContainer.addView(sendToMyselfView, wide);
                    sendToMyselfView.setPadding(0, spacing, 0, 0);
                    sendToMyselfView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (CashoutScreenListener listener : getListeners()) {
                                // Tapping the link asks listeners to go back, through onBack.
                                listener.onBack();
                            }
                        }
                    });
                } else {
                    fieldContainer.addView(view, wide);
                }

                // A separator is drawn where a required field with index 0 is followed by an
                // optional field with index 0; the size check keeps the look-ahead inside the
                // list.
                if (field.index == 0 && field.required) {
                    if ((index + 1) < outletFields.size() && outletFields.get(index + 1).index == 0 && !outletFields.get(index + 1).required) {
                        //add a section line delimeter
                        View delimeter = new View(getContext());
                        delimeter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_20));
                        // The separator is 8dp tall with 16dp above and below it.
                        LinearLayout.LayoutParams delimeterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
                        delimeterParams.setMargins(0, margin, 0, margin);
                        fieldContainer.addView(delimeter, delimeterParams);
                    }
                }
                index++;
            }
        }

        specialOutlet = order.outlet.isSpecialOutlet();
        // Outlet ids containing bills_payment_bayad or meralco show the settlement partner views
        // and the partner processing notice.
        if (order.outlet.id.contains("bills_payment_bayad") || order.outlet.id.contains("meralco")) {
            findViewById(R.id.settlementPartnerContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.bayadText).setVisibility(View.VISIBLE);
            processingTimeNotice.setText(R.string.bayad_processing);
            bayadProcessing = true;
        } else if (cashOutType == 3) {
            if (!(order.outlet.categoryId != null &&
                    (order.outlet.categoryId.equals("bills_payment_donation") ||
                            order.outlet.categoryId.equals("bills_payment_exchange")))) {
                processingTimeNotice.setText(R.string.not_bayad_note);
                bayadProcessing = true;
            }
        }

        // With no fields to fill, or in read-only mode, the form is skipped and the summary is
        // shown at once, without an edit link.
        if (outletFields.size() == 0 || readOnly) {
            showExpiration(order.outlet.lastUpdated);
            editFields.setVisibility(View.GONE);
        }

        // For the egivecash outlet the recipient fields are filled from the signed-in profile and
        // locked, then the summary is shown directly.
        if (order.outlet.id.equals("egivecash")) {
            //recipient_full_name
            //recipient_mobile
            AppSession profile = AppSession.getInstance();

            // Missing names become empty strings, so a profile with only a last name "Cruz" yields
            // " Cruz".
            String full_name = (profile.getFirstName(getContext()) != null ? profile.getFirstName(getContext()) : "") + " " + (profile.getLastName(getContext()) != null ? profile.getLastName(getContext()) : "");
            // Spaces are removed from the phone, e.g. "0917 123 4567" becomes "09171234567"; a
            // missing phone gives an empty string.
            String mobile = TextUtils.isEmpty(profile.getPhone(getContext())) ? "" : profile.getPhone(getContext()).replaceAll(" ","");

            String[] fieldNames = {"recipient_mobile", "recipient_full_name"};

            for (String fieldName : fieldNames) {
                // The field may be required or optional; the required map is checked first.
                if (requiredFields.containsKey(fieldName)) {
                    if (fieldName.equals("recipient_mobile")) {
                        requiredFields.get(fieldName).setValue(mobile);
                        requiredFields.get(fieldName).view.setEnabled(false);
                    } else if (fieldName.equals("recipient_full_name")) {
                        requiredFields.get(fieldName).setValue(full_name);
                        requiredFields.get(fieldName).view.setEnabled(false);
                    }
                } else if (optionalFields.containsKey(fieldName)) {
                    if (fieldName.equals("recipient_mobile")) {
                        optionalFields.get(fieldName).setValue(mobile);
                        optionalFields.get(fieldName).view.setEnabled(false);
                    } else if (fieldName.equals("recipient_full_name")) {
                        optionalFields.get(fieldName).setValue(full_name);
                        optionalFields.get(fieldName).view.setEnabled(false);
                    }
                }
            }

            showExpiration(order.outlet.lastUpdated);
            editFields.setVisibility(View.GONE);
        }
        // Runs after every prefill so the button reflects the final values.
        updateNextButton();
    }

    /**
     * Enables the button only when each required field has a non-empty value; with no required
     * fields it is enabled.
     */
    public final void updateNextButton() {
        boolean requiredFieldsFilledUp = true;
        for (String fieldName : requiredFields.keySet()) {
            if (TextUtils.isEmpty(requiredFields.get(fieldName).getValue())) {
                requiredFieldsFilledUp = false;
                break;
            }
        }
        nextButton.setEnabled(requiredFieldsFilledUp);
    }

    @Override
    public void showExpiration(Date expiresAt) {
        // Cleared first so repeated calls do not stack duplicate rows.
        summaryTable.removeAllViews();

        int rowIndex = 0;

        // Required rows come first, then optional ones, with the row count carried across so only
        // the very first row overall gets rounded top corners.
        rowIndex = addSummaryRows(requiredFields, rowIndex);
        rowIndex = addSummaryRows(optionalFields, rowIndex);


        TextView fromLabelView = createLabel("Pay From");
        // Needs walletName from showCashoutOrder; "PBTC" is shown as "Peso Wallet", any other name
        // as given, e.g. "BTC Wallet".
        TextView fromValueView = createValue((walletName.equals("PBTC") ? "Peso" : walletName) + " Wallet");
        TableRow walletRow = createRow(fromLabelView, fromValueView);

        walletRow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
        summaryTable.addView(walletRow);


        // Peso amounts are grouped and rounded to two decimals, other currencies are shown in full
        String _amount = currencySymbol.equals("₱") ? amountFormat.format(amount) : amount.toPlainString();
        String _total = currencySymbol.equals("₱") ? amountFormat.format(total) : total.toPlainString();
        String _fee = currencySymbol.equals("₱") ? amountFormat.format(fee) : fee.toPlainString();

        TextView feeLabel = createLabel(cashOutType == 3 ? "Partner Fee Amount" : "Fee Amount");
        // compareTo treats 0 and 0.00 alike, so any zero fee reads "Free"; otherwise the sign and
        // the formatted fee, e.g. "₱ 15".
        TextView feeValue = createValue(fee.compareTo(BigDecimal.ZERO) == 0 ? "Free" : currencySymbol + " " + _fee);
        TableRow feeRow = createRow(feeLabel, feeValue);
        feeRow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
        summaryTable.addView(feeRow);

        TextView amountLabel = createLabel("Cash Out Amount");
        TextView amountValue = createValue(currencySymbol + " " + _amount);
        TableRow amountRow = createRow(amountLabel, amountValue);
        amountRow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
        summaryTable.addView(amountRow);

        TextView totalLabel = createLabel("You will be charged");
        TextView totalValue = createValue(currencySymbol + " " + _total);
        TableRow totalRow = createRow(totalLabel, totalValue);
        // The radii array holds x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the bottom corners of the total row are rounded, with a 4dp
        // radius.
        totalRow.setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0, spacing, spacing, spacing, spacing}, null, null)) {{
            // The instance block in the anonymous ShapeDrawable subclass sets the paint colour as
            // the drawable is created.
            getPaint().setColor(ContextCompat.getColor(getContext(), R.color.neutral_20));
        }});
        summaryTable.addView(totalRow);

        // Lets the label column shrink so long labels wrap instead of pushing values off screen.
        summaryTable.setColumnShrinkable(0, true);
        // Switches to summary mode, the reverse of hideLoading.
        fieldContainer.setVisibility(View.GONE);
        summary.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        slideToConfirm.setVisibility(View.VISIBLE);
        processingTimeNotice.setVisibility(View.VISIBLE);

        // Special outlets with a date show a notice with date and time, e.g. a time of "3:05PM";
        // the text from the date to the end is bold and dark.
        if (specialOutlet && expiresAt != null) {
            String date = AppUtils.formatDate(getContext(), expiresAt);
            String time = new SimpleDateFormat("h:mma").format(expiresAt);
            String dateAndTime = getContext().getString(R.string.remit_processing, date, time);
            int start = dateAndTime.indexOf(date);
            int end = dateAndTime.length();
            SpannableString dateFormat = new SpannableString(dateAndTime);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.neutral_90));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            dateFormat.setSpan(colorSpan, start, end, 0);
            dateFormat.setSpan(boldSpan, start, end, 0);
            processingTimeNotice.setText(dateFormat);
        } else {
            // Otherwise the partner notice is shown when bayadProcessing was set by
            // showCashoutOrder, and the transfer notice when not.
            processingTimeNotice.setText(bayadProcessing ? R.string.bayad_processing : R.string.transfer_processing);
        }

        for (CashoutScreenListener listener : getListeners()) {
            // Listeners are told through onRefresh once the summary is shown.
            listener.onRefresh();
        }
    }

    /**
     * Adds one summary row per field with a non-empty display value and returns the next row
     * index. Rows follow the HashMap's iteration order, not the outlet's sort order.
     */
    public final int addSummaryRows(HashMap<String, FormFieldHolder> fields, int rowIndex) {

        if (fields != null && !fields.isEmpty()) {
            for (String fieldName : fields.keySet()) {
                String fieldValue = fields.get(fieldName).getValue();

                OutletField outletField = fields.get(fieldName).model;
                try {
                    // Select fields show the label of the matching option instead of the stored
                    // value; a field whose errorMessage is "url" keeps the raw value.
                    if (outletField.type.equals("select") && !outletField.errorMessage.equals("url")) {
                        for (HashMap<String, String> option : outletField.options) {
                            if (option.get("value").equals(fieldValue)) {
                                fieldValue = option.get("label");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a null type or options list, is reported and the
                    // raw value is kept.
                    WalletUtils.reportMessage("CashOutEnterEnterDetailsViewUiImpl: CashOutEnterEnterDetailsViewUiImpl.outletField: " +
                            outletField.id + "; " + outletField.type);
                    WalletUtils.reportException(e);
                }

                if (outletField.isSensitive()) {
                    // A sensitive field counts as a phone when its name is in the sensitive name
                    // list and its label mentions "mobile number"; such values are formatted as
                    // phone numbers, with the Philippines region on API 21 and up.
                    boolean isPhone = Arrays.asList(OutletField.SENSITIVE_FIELD_NAMES).contains(outletField.name) && outletField.label != null && outletField.label.toLowerCase().contains("mobile number");
                    if (isPhone) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            fieldValue = PhoneNumberUtils.formatNumber(fieldValue, "PH");
                        else
                            fieldValue = PhoneNumberUtils.formatNumber(fieldValue);
                    } else {
                        if (readOnly)
                            fieldValue = fieldValue.replaceAll("\\d(?=\\d{4})", "x");
                        // A dash follows each 4-character group except the last, so "xxxx5678"
                        // becomes "xxxx-5678" and "123456789" becomes "1234-5678-9".
                        fieldValue = fieldValue.replaceAll("(.{4})(?!$)", "$1-");
                    }
                }

                // Empty values are skipped and do not advance rowIndex, so the first row actually
                // shown gets the rounded top.
                if (fieldValue == null || TextUtils.isEmpty(fieldValue)) {
                    continue;
                }

                TextView labelView = createLabel(fields.get(fieldName).model.label);
                TextView valueView = createValue(fieldValue);
                TableRow row = createRow(labelView, valueView);
                summaryTable.addView(row);

                if (rowIndex == 0) {
                    // The radii array rounds only the top-left and top-right corners, so the first
                    // row opens the card's rounded top.
                    row.setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(new float[]{spacing, spacing, spacing, spacing, 0, 0, 0, 0}, null, null)) {{
                        getPaint().setColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
                    }});
                } else {
                    row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
                }

                rowIndex++;
            }
        }
        return rowIndex;
    }

    @Override
    public void hideLoading() {
        // Form mode: fields and next button visible, summary, slider and processing notice hidden,
        // then each listener gets onClose.
        fieldContainer.setVisibility(View.VISIBLE);
        summary.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        slideToConfirm.setVisibility(View.GONE);
        processingTimeNotice.setVisibility(View.GONE);
        for (CashoutScreenListener listener : getListeners()) {
            listener.onClose();
        }
    }


    /**
     * Removes any card already shown, then inflates the error card into the given group and makes
     * its HTML links clickable.
     */
    public void showError(CharSequence message, ViewGroup rootViewGroup) {
        errorContainer.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.popupContainer);
        // Removing the earlier card first keeps only one card in the group.
        if (view != null) rootViewGroup.removeView(view);

        // With a parent given, inflate attaches the card and returns that parent, so the message
        // view is looked up inside it.
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.card_error_anywhere, rootViewGroup);

        TextView v = (TextView) root.findViewById(com.appsflyer.R.id.message);
        v.setText(message);
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Removes the card, hides the error area and enables the next button; showCashoutOrder later
     * re-checks the button through updateNextButton.
     */
    public void hideError(ViewGroup rootViewGroup) {
        View view = findViewById(R.id.popupContainer);
        if (view != null) rootViewGroup.removeView(view);

        errorContainer.setVisibility(View.GONE);

        nextButton.setEnabled(true);
    }


    /**
     * Same steps as showError, but with the warning card layout.
     */
    public void showWarning(CharSequence message, ViewGroup rootViewGroup) {
        errorContainer.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.popupContainer);
        if (view != null) rootViewGroup.removeView(view);

        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.card_warning_anywhere, rootViewGroup);
        TextView v = (TextView) root.findViewById(com.appsflyer.R.id.message);
        v.setText(message);
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Listener of one barcode field; the icon handler reads this screen and the field from it.
     */
    public class BarcodeClickListener implements BarcodeFieldView.BarcodeListener {
        /**
         * The enclosing screen this listener was created for.
         */
        public final CashOutEnterEnterDetailsViewUiImpl screen = CashOutEnterEnterDetailsViewUiImpl.this;
        public final BarcodeFieldView barcodeView;

        /**
         * One listener is made per barcode field view as the form is built, and it keeps that
         * view.
         */
        public BarcodeClickListener(BarcodeFieldView barcodeView) {
            this.barcodeView = barcodeView;
        }
    }
}
