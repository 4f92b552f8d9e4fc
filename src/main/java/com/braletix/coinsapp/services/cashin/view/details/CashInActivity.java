/*
 * Hosts the cash-in screen for one or two payment outlets passed in the launching intent under
 * "outlets". The outlets are read from the intent, handed to a DeliveryTimeViewModel that is then
 * asked to load delivery times, and each emitted list is pushed into a
 * CashInPesonetInstapayViewUiImpl that this activity builds and sets as its content view. The
 * activity also implements the presenter callbacks that the view invokes on its listeners, so
 * phone-link and change-phone taps come back here.
 */
package com.braletix.coinsapp.services.cashin.view.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.view.details.pesonetinstapay.CashInPesonetInstapayViewUiImpl;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import outlet.viewmodel2.OutletViewModelFactory;
import delivery.viewmodel.DeliveryTimeView;
import delivery.viewmodel.DeliveryTimeViewModel;
import app.config.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Pesonet/Instapay cash in outlets and their delivery times.
 */
public class CashInActivity extends MessageActivity implements DeliveryTimeView.DeliveryTimePresenter {

    /**
     * The View Interface
     */
    public DeliveryTimeView viewUi;

    /**
     * The ViewModel
     */
    public DeliveryTimeViewModel viewModel;

    /**
     * The Outlets
     */
    public ArrayList<Outlet> outlets;

    @Override
    public void initHook() {
        Intent intent = getIntent();
        // Without the outlet list nothing on the screen can be filled, so the activity shows a
        // short toast and closes itself.
        if (intent != null && intent.hasExtra("outlets")) {
            outlets = (ArrayList<Outlet>) intent.getSerializableExtra("outlets");
        } else {
            Toast.makeText(this, "Not enough data", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void initListeners() {
        // The view model comes from OutletViewModelFactory so it is built with the Application and
        // survives configuration changes for this activity.
        viewModel = new ViewModelProvider(this, new OutletViewModelFactory(getApplication())).get(DeliveryTimeViewModel.class);

        viewModel.getDeliveryTimes().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                // The raw Observer hands over an Object, so the value is cast back to the list the
                // view expects; viewUi must already exist when the first value arrives, because it
                // is dereferenced here.
                List list = (List) value;
                viewUi.showDeliveryTimes(list);
            }
        });

        // Payees are set before loading so the load request works on this screen's outlets.
        viewModel.setPayees(outlets);
        viewModel.loadDeliveryTimes();
    }

    @Override
    public void initViews() {
        // The view gets its lifecycle owner and inflater from the presenter's arguments and a null
        // parent, so its root view becomes the whole content view.
        ViewUiArgs params = getPresenter().getViewUiArgs();
        viewUi = new CashInPesonetInstapayViewUiImpl(params.lifecycleOwner, params.inflater, null);
        setContentView(viewUi.getRootView());
        // Outlet ids are recorded in the view here, and showDeliveryTimes later matches delivery
        // times against them.
        viewUi.showPayees(outlets);
    }

    @Override
    public void openUpdatePhone() {
        Intent intent = new Intent(this, UpdatePhoneActivity.class);
        // The session PIN travels to the phone update screen as the "pin" extra.
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void showChangePhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CashInActivity.this);
        // Offers a browser shortcut to the web wallet instead of an in-app flow; both buttons
        // close the dialog themselves.
        builder.setMessage("To change your phone number, log into wallet.example on your browser, and then navigate to Settings");


        builder.setPositiveButton("Open Browser", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openInBrowser(CashInActivity.this, "https://wallet.example/");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only while the view reports no delivery times; this view's
        // hasDeliveryTimes returns false, so back always passes through.
        if (!viewUi.hasDeliveryTimes()) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting up titles
        String[] workArray = getString(R.string.cash_in1).split(" ");
        StringBuilder processedString = new StringBuilder();
        // Title-cases every word, e.g. "cash IN" becomes " Cash In", and the leading space is
        // removed by trim below.
        for (String word : workArray) {
            StringBuilder capitalised = new StringBuilder(word);
            String smallCaps = capitalised.toString().toLowerCase();
            capitalised.replace(0, capitalised.length(), smallCaps);
            capitalised.setCharAt(0, Character.toTitleCase(capitalised.charAt(0)));
            processedString.append(" ").append(capitalised.toString());
        }
        setToolbarTitle(processedString.toString().trim());

        // Getting outlets
        outlets = (ArrayList<Outlet>) getIntent().getSerializableExtra("outlets");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed so it follows the same exit rule as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
