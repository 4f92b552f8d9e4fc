/*
 * Shows a bottom sheet where the user adds, edits or removes an amount. Callers set hint,
 * initialAmount and focusOnOpen before the view is created, because onCreateView reads them once
 * to fill the input, pick the header and show or hide the remove button. Clicks go to separate
 * listener classes that read this fragment's public fields; save and remove also update the host
 * screen before dismissing. On dismissal the entered text is copied to the listener's outer screen
 * and the keyboard is hidden.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.AmountCallback;

public class AmountDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public EditText amountInput;
    public ImageButton clearButton;
    public String hint;
    public TextView headerText;
    public String initialAmount;
    public boolean focusOnOpen = false;
    public Button saveButton;
    public Button removeButton;

    /**
     * Declares no methods; a non-null listener that is not an AmountCallback makes dismissal and
     * the save and remove clicks throw ClassCastException.
     */
    public interface AmountListener {

    }

    public void setListener(AmountDialogFragment.AmountListener listener) {
        this.listener = listener;
    }

    public AmountListener listener;

    public AmountDialogFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so window setup is skipped
        // then; otherwise the window resizes for the keyboard and the sheet expands once shown.
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnShowListener(new AmountSheetShowListener(this));
        }
        View view = inflater.inflate(R.layout.dialog_fragment_amount, container, false);
        headerText = (TextView) view.findViewById(R.id.header);
        amountInput = (EditText) view.findViewById(R.id.filter);
        clearButton = (ImageButton) view.findViewById(R.id.clear);

        saveButton = (Button) view.findViewById(R.id.saveAmount);
        removeButton = (Button) view.findViewById(R.id.removeAmount);
        clearButton.setOnClickListener(new DismissClickListener(this));

        if (hint != null) {
            amountInput.setHint(hint);
        }

        // TextUtils.isEmpty treats null and "" alike, so both open the sheet in add mode with the
        // remove button gone.
        if (!TextUtils.isEmpty(initialAmount)) {
            amountInput.setText(initialAmount);
            headerText.setText("Edit amount");
            removeButton.setVisibility(View.VISIBLE);
        } else {
            headerText.setText("Add amount");
            removeButton.setVisibility(View.GONE);
        }
        // Focuses the input and asks the window to show the keyboard on open while still resizing
        // for it.
        if (focusOnOpen) {
            amountInput.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        saveButton.setOnClickListener(new SaveAmountClickListener(this));
        removeButton.setOnClickListener(new RemoveAmountClickListener(this));

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Copies whatever is in the input, so after a remove click this stores an empty string.
        if (listener != null) {
            Editable enteredText = amountInput.getText();
            ((AmountCallback) listener).outer.enteredAmount = enteredText.toString();
        }
        amountInput.requestFocus();
        hideKeyboard(amountInput);
    }

    public void setInitialAmount(String initialAmount) {
        this.initialAmount = initialAmount;
    }

    /**
     * Uses the given view's window token; HIDE_NOT_ALWAYS leaves a keyboard that was shown with
     * SHOW_FORCED.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
