/*
 * Shows a per-currency receive disclaimer and routes its two buttons to a
 * WalletReceiveViewUiAdapter, which must be set as the listener. onCreateDialog builds a
 * WalletConfigFactory and looks up the CurrencyItem for the currency named in the "ARGS_CURRENCY"
 * argument. It fills the header, body, action label and icon from that item. The action button
 * calls the adapter's onStart and closes the dialog. The back button asks every view registered on
 * the adapter's view to refresh and then closes it. Neither button does anything while no listener
 * is set.
 */
package app.verification.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.crypto.ui.WalletReceiveContract;
import app.crypto.ui.WalletReceiveViewUiAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;

public class DisclaimerDialog extends DialogFragment {

    public interface DisclaimerListener {
        void onStart();
    }

    /**
     * Typed as the interface, but both click handlers cast it to WalletReceiveViewUiAdapter, so
     * any other implementation throws ClassCastException on the first click.
     */
    public DisclaimerListener listener;

    public void setListener(DisclaimerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null, DisclaimerDialog.class.getSimpleName(), null, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.disclaimer_prompt, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView header = (TextView) v.findViewById(R.id.header);
        TextView body = (TextView) v.findViewById(R.id.body);
        Button actionButton = (Button) v.findViewById(R.id.button);
        Button backButton = (Button) v.findViewById(R.id.backToWallet);
        CryptoDisclaimerFactory disclaimer = new CryptoDisclaimerFactory(getResources());
        WalletConfigFactory factory = new WalletConfigFactory(new CryptoInfoRepository(getActivity()), disclaimer);

        // If the argument is missing or empty, no config is created and the layout keeps the texts
        // and icon it was inflated with.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("ARGS_CURRENCY"))) {
            String currency = getArguments().getString("ARGS_CURRENCY");
            if (TextUtils.isEmpty(currency)) {
                currency = "BTC";
            }
            CurrencyItem currencyConfig = factory.createConfig(currency);
            header.setText(currencyConfig.receiveTitle);
            body.setText(currencyConfig.receiveWarning);
            actionButton.setText(currencyConfig.receiveAction);
            icon.setImageResource(currencyConfig.iconResId);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    WalletReceiveViewUiAdapter adapter = (WalletReceiveViewUiAdapter) listener;
                    adapter.onStart();
                    dismiss();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    WalletReceiveViewUiAdapter adapter = (WalletReceiveViewUiAdapter) listener;
                    // The back path never calls onStart; it only refreshes each result view
                    // registered on the adapter's view before closing.
                    for (WalletReceiveContract.View2 resultView : adapter.view.getListeners()) {
                        resultView.refresh();
                    }
                    dismiss();
                }
            }
        });
        builder.setView(v);

        Dialog dialog = builder.create();
        // Taps outside the dialog are ignored, so it closes only through a button or a cancel such
        // as the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
