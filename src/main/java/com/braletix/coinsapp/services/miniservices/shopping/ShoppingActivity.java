/*
 * Shows one of two shopping pages, chosen by the type extra and filled from an AsideViewModel, and
 * opens the target link of whatever entry the user selects. initViews picks the view by type, and
 * initListeners builds the view model, wires its three LiveData streams into the view and applies
 * a filter by type. onCreate then sets the title and starts loading. Loading states toggle the
 * progress bar, and a failure shows a dialog whose retry reloads and whose cancel closes the
 * screen.
 */
package com.braletix.coinsapp.services.miniservices.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;
import app.core.main.base.viewui.ViewUiArgs;
import app.auth.model.AuthSession;
import app.entertainment.aside.AsideView;
import app.entertainment.aside.AsideViewModel;
import app.entertainment.aside.AsideViewModelFactory;
import app.config.AppUtils;

import com.braletix.coinsapp.services.miniservices.shopping.booky.BookyViewUiImpl;
import com.braletix.coinsapp.services.miniservices.shopping.shopee.ShopeeViewUiImpl;

import java.util.List;

@SuppressWarnings("all")
public class ShoppingActivity extends MessageActivity implements AsideView.OnAsideSelectedListener {

    /**
     * Created in initListeners; onCreate calls loadAsides on it after super.onCreate, so
     * initListeners must have run by then.
     */
    public AsideViewModel viewModel;
    /**
     * Set in initViews to the view that matches the type extra; every observer writes into it.
     */
    public AsideView viewUi;

    @Override
    public void initListeners() {
        // ViewModelProviders scopes the instance to this activity, so the same view model and its
        // data survive configuration changes.
        viewModel = ViewModelProviders.of(this, new AsideViewModelFactory(getApplication())).get(AsideViewModel.class);
        // Observers are tied to this activity's lifecycle, so they get updates only while it is
        // started and are removed when it is destroyed.
        viewModel.getMatchedAside().observe(this, new Observer<AuthSession>() {
            @Override
            public void onChanged(AuthSession aside) {
                viewUi.showMatchedAside(aside);
            }
        });
        viewModel.getAsides().observe(this, new Observer<List<AuthSession>>() {
            @Override
            public void onChanged(List<AuthSession> asides) {
                viewUi.showAsides(asides);
            }
        });
        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(AuthState authState) {
                // The status is compared by identity with the AsideEvent constants; any other
                // status leaves the view unchanged.
                Enum status = authState.status;
                if (status == AsideViewModel.AsideEvent.ASIDES_LOADING) {
                    viewUi.showLoading();
                } else if (status == AsideViewModel.AsideEvent.ASIDES_SUCCESS) {
                    viewUi.hideLoading();
                } else if (status == AsideViewModel.AsideEvent.ASIDES_LOADING_FAILED) {
                    viewUi.hideLoading();
                    // A retry from this dialog calls loadAsides again, which sends new states back
                    // through this observer.
                    showErrorDialog(authState.message);
                }
            }
        });

        // Each known type filters by its own name plus that name with _vouchers appended; any
        // other type applies no filter.
        String type = getIntent().getStringExtra("type");
        // filter asides
        if (type.equals("booky")) {
            viewModel.filterAsides("booky", "booky_vouchers");
        } else if (type.equals("shopee")) {
            viewModel.filterAsides("shopee", "shopee_vouchers");
        }
    }

    @Override
    public void initViews() {

        if (!getIntent().hasExtra("type")) {
            Toast.makeText(this, "Invalid type", Toast.LENGTH_SHORT).show();
            finish();
        }

        String type = getIntent().getStringExtra("type");

        // Both known types build their view from the same presenter-supplied lifecycle owner and
        // inflater, with no parent container.
        if (type.equals("booky")) {
            ViewUiArgs viewUiArgs = getPresenter().getViewUiArgs();
            viewUi = new BookyViewUiImpl(viewUiArgs.lifecycleOwner, viewUiArgs.inflater, null);
        } else if (type.equals("shopee")) {
            ViewUiArgs viewUiArgs = getPresenter().getViewUiArgs();
            viewUi = new ShopeeViewUiImpl(viewUiArgs.lifecycleOwner, viewUiArgs.inflater, null);
        } else {
            // An unknown type ends the screen before setContentView, so no view is set.
            Toast.makeText(this, "Invalid type", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(viewUi.getRootView());
    }

    @Override
    public void onAsideSelected(AuthSession authSession) {
        // The target URL is opened as a link, so a null or empty one makes a tap do nothing.
        if (authSession.targetUrl != null && !TextUtils.isEmpty(authSession.targetUrl)) {
            AppUtils.openLink(this, authSession.targetUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar title is fixed per known type; any other type leaves it unset.
        String type = getIntent().getStringExtra("type");
        if (type.equals("booky")) {
            setToolbarTitle("Booky");
        } else if (type.equals("shopee")) {
            setToolbarTitle("Shopee");
        }

        // load asides
        viewModel.loadAsides();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a two-button dialog in the CoinsAlertDialog style: retry reloads the asides without
     * closing, and cancel ends the screen.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // retry loading asides
                viewModel.loadAsides();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the whole screen, not only the dialog.
                finish();
            }
        });
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Starts this screen for a result with the session pin and the type extra that initViews,
     * initListeners and onCreate all read.
     */
    public static void launch(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(activity, ShoppingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("type", type);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }
}
