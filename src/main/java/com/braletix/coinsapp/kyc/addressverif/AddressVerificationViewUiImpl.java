/*
 * Drives the KYC address-verification screen: a presenter calls the AddressVerificationView
 * methods, and this class routes each call to one of seven step fragments that share one
 * container. Data goes into the fragments through the fill and set methods, and validity checks
 * and submit results come back as booleans. The fragment fields are shared state filled lazily, so
 * every method that touches a fragment calls its ensure method first. The step methods switch the
 * visible step, and the two dialog fields let a new dialog replace the previous one.
 */
package com.braletix.coinsapp.kyc.addressverif;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.appsflyer.R;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.kyc.addressverif.ui.AddressVerificationView;
import app.kyc.currentaddress.CurrentAddressFragment;
import app.kyc.permanentaddress.PermanentAddressFragment;
import app.document.list.SelectDocumentFragment;
import app.kyc.upload.UploadDocumentFragment;
import app.kyc.cedula.CedulaFragment;
import app.kyc.namedocument.NameDocumentFragment;
import app.document.upload.SupportingDocumentFragment;
import app.cities.model.City;

import java.util.Date;
import java.util.List;

/**
 * Shows the address-verification steps as fragments sharing the R.id.content container. Each step
 * method places one fragment there, adding it under its tag only if it is not already added. It
 * passes the rest to the hide helpers on the same FragmentTransaction, then relabels or hides the submit button.
 * Submit and retry clicks go to every listener.
 */
public class AddressVerificationViewUiImpl extends BaseLifecycleAwareObservableViewUi<AddressVerificationView.ViewCallbacks>
        implements AddressVerificationView {
    /**
     * Step fragments, each null until its ensure method runs; the hide helpers and the checks in
     * dismissDialog skip a null one.
     */
    public PermanentAddressFragment permanentAddressFragment;
    public CurrentAddressFragment currentAddressFragment;
    public CedulaFragment cedulaFragment;
    public SelectDocumentFragment selectDocumentFragment;
    public UploadDocumentFragment uploadDocumentFragment;
    public SupportingDocumentFragment supportingDocumentFragment;
    public NameDocumentFragment nameDocumentFragment;
    /**
     * Every transaction and every tag lookup goes through this manager, so a fragment added under
     * a tag is found again by the matching ensure method.
     */
    public final FragmentManager fragmentHost;
    public Button submitButton;
    public NestedScrollView scrollView;
    public FrameLayout notificationsLayout;
    /**
     * Copied into the arguments of new address and select-document fragments, and picks save() or
     * submitAddress() in isCurrentAddressValid.
     */
    public boolean kycRefresher;
    /**
     * Holds the last dialog built by showError, showPositiveDialog or showDialog; each dismisses
     * it before building a new one, and the button lambdas read this field at click time.
     */
    public AlertDialog alertDialog;
    /**
     * Created and dismissed only by setCheckboxChecked.
     */
    public ProgressDialog progressDialog;


    public AddressVerificationViewUiImpl(Lifecycle viewHost, LayoutInflater layoutInflater, ViewGroup root,
                                         FragmentManager fragmentHost, boolean kycRefresher) {
        super(viewHost, layoutInflater, root);
        this.fragmentHost = fragmentHost;
        this.kycRefresher = kycRefresher;
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        notificationsLayout = (FrameLayout) findViewById(asia.coins.mobile.R.id.notifications);

        FrameLayout actualView = (FrameLayout) findViewById(R.id.content);
        submitButton = (Button) findViewById(asia.coins.mobile.R.id.submitButton);

        // A submit click calls onContinue on each listener that getListeners returns; this class
        // takes no other action.
        submitButton.setOnClickListener((v) -> {
            for (AddressVerificationView.ViewCallbacks callbacks : getListeners()) {
                callbacks.onContinue();
            }
        });
    }

    //bundle

    @Override
    public void saveState(Bundle outState) {
        // The ensure call lets state be handed over before the permanent step has ever been shown;
        // the bundle goes to that fragment's restoreState.
        ensurePermanentAddressFragment();
        permanentAddressFragment.restoreState(outState);
    }

    @Override
    public Bundle buildState(Bundle savedInstanceState) {
        // Returns whatever the permanent fragment's saveState builds from the given bundle.
        ensurePermanentAddressFragment();
        return permanentAddressFragment.saveState(savedInstanceState);
    }

    @Override
    public void restoreState(Bundle outState) {
        // Same pattern as saveState and buildState, but against the current-address fragment.
        ensureCurrentAddressFragment();
        currentAddressFragment.restoreState(outState);
    }

    @Override
    public Bundle buildArguments(Bundle savedInstanceState) {
        ensureCurrentAddressFragment();
        return currentAddressFragment.saveState(savedInstanceState);
    }

    //fills

    @Override
    public void fillCurrentAddress(String provLine, String addressLine1, String
            addressLine2, String city, String country) {
        ensureCurrentAddressFragment();
        // The five values go to the fragment as given, in the same order.
        currentAddressFragment.setAddress(provLine, addressLine1, addressLine2, city, country);
    }

    @Override
    public void fillPermanentAddress(String provLine, String addressLine1, String
            addressLine2, String city, String country) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.setAddress(provLine, addressLine1, addressLine2, city, country);
    }

    //uploads

    @Override
    public void setNameOnDocument(String name) {
        ensureUploadDocumentFragment();
        uploadDocumentFragment.setImageUrl(name);
    }

    @Override
    public void showCityName(String name) {
        ensureCedulaFragment();
        cedulaFragment.setImageUrl(name);
    }

    @Override
    public void setDocumentName(String documentName) {
        ensureNameDocumentFragment();
        nameDocumentFragment.setAnswer(documentName);
    }

    @Override
    public ViewGroup getDocumentContainer() {
        return notificationsLayout;
    }

    @Override
    public boolean isCurrentAddressValid() {
        ensureCurrentAddressFragment();
        // With kycRefresher true the result comes from save(); otherwise from submitAddress(), so
        // in that mode this check also submits the address.
        return kycRefresher?currentAddressFragment.save():currentAddressFragment.submitAddress();
    }

    @Override
    public boolean isCurrentAddressSet() {
        ensurePermanentAddressFragment();
        // The answer comes from the permanent-address fragment's save().
        return permanentAddressFragment.save();
    }

    @Override
    public boolean isPermanentAddressValid() {
        ensurePermanentAddressFragment();
        return permanentAddressFragment.isValid();
    }

    @Override
    public void setCountryText(String text) {
        ensureCedulaFragment();
        cedulaFragment.setHasDrySeal(text);
    }

    /**
     * Clears the values of the document steps: the uploaded images, the name answer and the
     * cedula's expiration date.
     */
    @Override
    public void clearFields() {
        setNameOnDocument(null);
        showCityName(null);
        setDocumentName(null);
        setExpirationDate(null);
        // The null also reaches the supporting fragment's setFilePath through
        // setSupportingDocumentTypeText.
        setSupportingDocumentTypeText(null);
    }

    @Override
    public void setExpirationDate(Date date) {
        ensureCedulaFragment();
        cedulaFragment.setExpirationDate(date);
    }

    @Override
    public boolean isPermanentAddressSet() {
        ensureCurrentAddressFragment();
        // The answer comes from the current-address fragment's isValid().
        return currentAddressFragment.isValid();
    }

    @Override
    public boolean hasCurrentAddressChanged() {
        ensureCurrentAddressFragment();
        // Reads the picker's address group straight off the fragment rather than through a method
        // of the fragment.
        return currentAddressFragment.addressPicker.addressGroup.hasPendingChanges();
    }

    @Override
    public void submitCurrentAddress() {
        ensureCurrentAddressFragment();
        currentAddressFragment.submitAddress();
    }

    @Override
    public boolean hasPermanentAddressChanged() {
        ensurePermanentAddressFragment();
        return permanentAddressFragment.addressPicker.addressGroup.hasPendingChanges();
    }

    @Override
    public void submitPermanentAddress() {
        ensurePermanentAddressFragment();
        permanentAddressFragment.submitAddress();
    }


    @Override
    public void dismissDialog() {
        // Makes the upload-document step the only visible one, then labels the button "next" and
        // scrolls to the top.
        FragmentTransaction transaction = fragmentHost.beginTransaction();
        ensureUploadDocumentFragment();

        // The tag in the add branch must stay identical to the one the matching ensure method
        // passes to fragmentHost.findFragmentByTag.
        if (uploadDocumentFragment.isAdded()) {
            transaction.show(uploadDocumentFragment);
        } else {
            transaction.add(R.id.content, uploadDocumentFragment,"UPLOAD_DOCUMENT_TAG");
        }

        // These inline checks match the hide helpers: a fragment never ensured or not yet added is
        // left out of the transaction.
        if(currentAddressFragment!=null&&currentAddressFragment.isAdded()) transaction.hide(currentAddressFragment);
        if(permanentAddressFragment!=null&&permanentAddressFragment.isAdded()) transaction.hide(permanentAddressFragment);
        if(selectDocumentFragment!=null&& selectDocumentFragment.isAdded()) transaction.hide(selectDocumentFragment);
        if(cedulaFragment!=null&& cedulaFragment.isAdded()) transaction.hide(cedulaFragment);
        if(nameDocumentFragment!=null&&nameDocumentFragment.isAdded()) transaction.hide(nameDocumentFragment);
        if(supportingDocumentFragment!=null&& supportingDocumentFragment.isAdded()) transaction.hide(supportingDocumentFragment);

        transaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.next));
        // Scrolls back to the top so the new step is seen from its start, not at the old scroll
        // offset.
        scrollView.fullScroll(View.FOCUS_UP);
    }


    @Override
    public void showProgress() {
        // Shows the select-document step; it is the only step method that hides the submit button
        // instead of relabeling it.
        FragmentTransaction transaction = fragmentHost.beginTransaction();
        ensureSelectDocumentFragment();

        if (selectDocumentFragment.isAdded()) {
            transaction.show(selectDocumentFragment);
        } else {
            transaction.add(R.id.content, selectDocumentFragment,"SELECT_DOCUMENT_TAG");
        }
        hideCurrentAddress(transaction);
        hidePermanentAddress(transaction);
        hideUploadDocument(transaction);
        hideCedula(transaction);
        hideNameDocument(transaction);
        hideSupportingDocument(transaction);

        transaction.commit();
        // No step method sets the button back to VISIBLE, so after this call it stays gone until
        // setLoadingVisible(true).
        submitButton.setVisibility(View.GONE);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void hideProgress() {
        // Shows the permanent-address step and labels the button "next".
        FragmentTransaction transaction = fragmentHost.beginTransaction();
        ensurePermanentAddressFragment();

        if (permanentAddressFragment.isAdded()) {
            transaction.show(permanentAddressFragment);
        } else {
            transaction.add(R.id.content, permanentAddressFragment,"PERMANENT_ADDRESS_TAG");
        }
        hideCurrentAddress(transaction);
        hideSelectDocument(transaction);
        hideUploadDocument(transaction);
        hideCedula(transaction);
        hideNameDocument(transaction);
        hideSupportingDocument(transaction);

        transaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.next));
        scrollView.fullScroll(View.FOCUS_UP);
    }


    @Override
    public void showCityPicker() {
        // Shows the supporting-document step and labels the button "done".
        FragmentTransaction transaction = fragmentHost.beginTransaction();
        ensureSupportingDocumentFragment();

        if (supportingDocumentFragment.isAdded()) {
            transaction.show(supportingDocumentFragment);
        } else {
            transaction.add(R.id.content, supportingDocumentFragment,"SUPPORTING_DOCUMENT_TAG");
        }
        hideCurrentAddress(transaction);
        hidePermanentAddress(transaction);
        hideSelectDocument(transaction);
        hideUploadDocument(transaction);
        hideCedula(transaction);
        hideNameDocument(transaction);

        transaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.done));
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void clearErrors() {
        // Shows the current-address step and labels the button "next".
        FragmentTransaction transaction = fragmentHost.beginTransaction();
        ensureCurrentAddressFragment();

        if (currentAddressFragment.isAdded()) {
            transaction.show(currentAddressFragment);
        } else {
            transaction.add(R.id.content, currentAddressFragment,"CURRENT_ADDRESS_TAG");
        }
        hidePermanentAddress(transaction);
        hideSelectDocument(transaction);
        hideUploadDocument(transaction);
        hideCedula(transaction);
        hideNameDocument(transaction);
        hideSupportingDocument(transaction);

        transaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.next));
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void showPermanentForm() {
        // Only resolves all seven fragments and adds none to the container, so the hide helpers
        // still skip them until a step method adds them.
        ensureCurrentAddressFragment();
        ensurePermanentAddressFragment();
        ensureSelectDocumentFragment();
        ensureUploadDocumentFragment();
        ensureCedulaFragment();
        ensureNameDocumentFragment();
        ensureSupportingDocumentFragment();
    }

    @Override
    public void showNameDocument() {
        // Shows the name-document step and labels the button "done".
        FragmentTransaction fragmentTransaction = fragmentHost.beginTransaction();
        ensureNameDocumentFragment();
        if (nameDocumentFragment.isAdded()) {
            fragmentTransaction.show(nameDocumentFragment);
        } else {
            fragmentTransaction.add(R.id.content, nameDocumentFragment,
                    "NAME_DOCUMENT_TAG");
        }
        hideCurrentAddress(fragmentTransaction);
        hidePermanentAddress(fragmentTransaction);
        hideSelectDocument(fragmentTransaction);
        hideUploadDocument(fragmentTransaction);
        hideCedula(fragmentTransaction);
        hideSupportingDocument(fragmentTransaction);
        fragmentTransaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.done));
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void showDatePicker() {
        // Shows the cedula step and labels the button "next".
        FragmentTransaction fragmentTransaction = fragmentHost.beginTransaction();
        ensureCedulaFragment();
        if (cedulaFragment.isAdded()) {
            fragmentTransaction.show(cedulaFragment);
        } else {
            fragmentTransaction.add(R.id.content, cedulaFragment,
                    "CEDULA_TAG");
        }
        hideCurrentAddress(fragmentTransaction);
        hidePermanentAddress(fragmentTransaction);
        hideSelectDocument(fragmentTransaction);
        hideUploadDocument(fragmentTransaction);
        hideNameDocument(fragmentTransaction);
        hideSupportingDocument(fragmentTransaction);
        fragmentTransaction.commit();
        submitButton.setText(getContext().getString(asia.coins.mobile.R.string.next));
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void showError(String description) {
        // Dismissing first keeps at most one of these dialogs on screen.
        if(alertDialog!=null) alertDialog.dismiss();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                getContext(),asia.coins.mobile.R.style.CoinsAlertDialog);
        // Try-again cancels the dialog and then calls onRetry on each listener.
        alertBuilder.setPositiveButton(getContext().getString(asia.coins.mobile.R.string.try_again),(dialogInterface, i) -> {
            alertDialog.cancel();
            for(AddressVerificationView.ViewCallbacks callbacks:getListeners()){
                callbacks.onRetry();
            }
        });
        alertBuilder.setNegativeButton(getContext().getString(asia.coins.mobile.R.string.cancel), (dialogInterface, i) -> alertDialog.dismiss());
        // A null description falls back to the cash_out_error_default string.
        if(description!=null) alertBuilder.setMessage(description);
        else alertBuilder.setMessage(getContext().getString(asia.coins.mobile.R.string.cash_out_error_default));
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void showPositiveDialog(DialogInterface.OnClickListener callback) {
        if(alertDialog!=null) alertDialog.dismiss();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                getContext(),asia.coins.mobile.R.style.CoinsAlertDialog);
        // The caller's callback handles the proceed button; the message is always the
        // proceed_and_save text.
        alertBuilder.setPositiveButton(getContext().getString(asia.coins.mobile.R.string.proceed),callback);
        alertBuilder.setNegativeButton(getContext().getString(asia.coins.mobile.R.string.cancel), (dialogInterface, i) -> alertDialog.dismiss());
        alertBuilder.setMessage(getContext().getString(asia.coins.mobile.R.string.proceed_and_save));
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void showDialog(String message, DialogInterface.OnClickListener callback) {
        if(alertDialog!=null) alertDialog.dismiss();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                getContext(),asia.coins.mobile.R.style.CoinsAlertDialog);
        // This dialog has only an OK button wired to the caller's callback, and null message falls
        // back to the same default text as showError.
        alertBuilder.setPositiveButton(getContext().getString(asia.coins.mobile.R.string.ok),callback);
        if(message!=null) alertBuilder.setMessage(message);
        else alertBuilder.setMessage(getContext().getString(asia.coins.mobile.R.string.cash_out_error_default));
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    //visibles

    @Override
    public void setCheckboxChecked(boolean isChecked) {
        // True shows a loading dialog unless one is already showing; false dismisses it. Example:
        // true, true, false creates one dialog, skips the second because it is showing, then
        // dismisses it; a later true sees it is not showing and creates a new one.
        if(!isChecked&&progressDialog !=null) progressDialog.dismiss();
        if(isChecked&&(progressDialog ==null|| !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(getContext(),null,
                    getContext().getString(asia.coins.mobile.R.string.loading));
        }
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        // The only method that makes the submit button visible again after showProgress hid it.
        submitButton.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setDrySealChecked(boolean isVisible) {
        // These setters each ensure one fragment and pass the flag to it; which fragment and which
        // method receive it is fixed only by each body, so read the body before changing a caller.
        ensureSupportingDocumentFragment();
        supportingDocumentFragment.setUploadRequired(isVisible);
    }

    @Override
    public void setStreetEnabled(boolean isEnabled) {
        ensureCurrentAddressFragment();
        currentAddressFragment.notifyZipRequired(isEnabled);
    }

    @Override
    public void setSupportingVisible(boolean isEnabled) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.notifyStreetRequired(isEnabled);
    }

    @Override
    public void setNameVisible(boolean isEnabled) {
        ensureCurrentAddressFragment();
        currentAddressFragment.notifyCityRequired(isEnabled);
    }

    @Override
    public void setProvinceEnabled(boolean isEnabled) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.notifyStateRequired(isEnabled);
    }

    @Override
    public void setRefreshEnabled(boolean isEnabled) {
        ensureCurrentAddressFragment();
        currentAddressFragment.notifyCountryRequired(isEnabled);
    }

    @Override
    public void setCedulaVisible(boolean isEnabled) {
        ensureUploadDocumentFragment();
        uploadDocumentFragment.showUploadError(isEnabled);
    }

    @Override
    public void setDocumentEnabled(boolean isEnabled) {
        ensureCedulaFragment();
        cedulaFragment.setDrySealErrorVisible(isEnabled);
    }

    @Override
    public void setZipEnabled(boolean isRequired) {
        ensureCedulaFragment();
        cedulaFragment.setImageError(isRequired);
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        ensureCedulaFragment();
        cedulaFragment.setExpirationErrorVisible(isVisible);
    }

    @Override
    public void setErrorVisible(boolean isVisible) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.notifyZipRequired(isVisible);
    }

    @Override
    public void setCheckboxVisible(boolean isVisible) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.notifyCityRequired(isVisible);
    }

    @Override
    public void setSaveEnabled(boolean isEnabled) {
        ensureCurrentAddressFragment();
        currentAddressFragment.notifyStateRequired(isEnabled);
    }

    @Override
    public void setCityEnabled(boolean isEnabled) {
        ensureCurrentAddressFragment();
        currentAddressFragment.notifyStreetRequired(isEnabled);
    }

    @Override
    public void setButtonEnabled(boolean isEnabled) {
        ensurePermanentAddressFragment();
        permanentAddressFragment.notifyCountryRequired(isEnabled);
    }


    //hide

    public final void hidePermanentAddress(FragmentTransaction transaction) {
        // Only records a hide on the caller's transaction when the fragment exists and is added;
        // the caller commits.
        if(permanentAddressFragment!=null&& permanentAddressFragment.isAdded()){
            transaction.hide(permanentAddressFragment);
        }
    }

    public final void hideCurrentAddress(FragmentTransaction transaction) {
        if(currentAddressFragment!=null&& currentAddressFragment.isAdded()){
            transaction.hide(currentAddressFragment);
        }
    }

    public final void hideCedula(FragmentTransaction transaction) {
        if(cedulaFragment!=null&& cedulaFragment.isAdded()){
            transaction.hide(cedulaFragment);
        }
    }

    public final void hideSelectDocument(FragmentTransaction transaction) {
        if(selectDocumentFragment!=null&& selectDocumentFragment.isAdded()){
            transaction.hide(selectDocumentFragment);
        }
    }

    public final void hideSupportingDocument(FragmentTransaction transaction) {
        if(supportingDocumentFragment!=null&& supportingDocumentFragment.isAdded()){
            transaction.hide(supportingDocumentFragment);
        }
    }

    public final void hideUploadDocument(FragmentTransaction transaction) {
        if(uploadDocumentFragment!=null&&uploadDocumentFragment.isAdded()){
            transaction.hide(uploadDocumentFragment);
        }
    }

    public final void hideNameDocument(FragmentTransaction transaction) {
        if(nameDocumentFragment!=null&&nameDocumentFragment.isAdded()){
            transaction.hide(nameDocumentFragment);
        }
    }

    //cities

    @Override
    public void showCities(List<City> cities) {
        // Both address fragments get the same list.
        ensureCurrentAddressFragment();
        currentAddressFragment.setCities(cities);
        ensurePermanentAddressFragment();
        permanentAddressFragment.setCities(cities);
    }


    @Override
    public int getLayoutResId() {
        // Layout used by this view, from which the constructor looks up the scroll view,
        // container, notifications frame and submit button.
        return asia.coins.mobile.R.layout.activity_address_verification2;
    }


    //fragments

    public final void ensurePermanentAddressFragment() {
        // Resolution order is the cached field, then fragmentHost.findFragmentByTag with the tag, then a new
        // instance. Only a new instance gets the "kyc_refresher" argument; one found by tag keeps
        // its own. No ensure method places the fragment in the container; the step methods do
        // that.
        if (permanentAddressFragment == null) {
            permanentAddressFragment = (PermanentAddressFragment) fragmentHost.findFragmentByTag("PERMANENT_ADDRESS_TAG");
            if (permanentAddressFragment == null) {
                PermanentAddressFragment addressFragment = new PermanentAddressFragment();
                Bundle bundle = new Bundle();
                // The boolean is boxed and stored as a Serializable under "kyc_refresher".
                bundle.putSerializable("kyc_refresher",kycRefresher);
                addressFragment.setArguments(bundle);
                permanentAddressFragment = addressFragment;
            }
        }
    }

    public final void ensureCurrentAddressFragment() {
        if (currentAddressFragment == null) {
            currentAddressFragment = (CurrentAddressFragment) fragmentHost.findFragmentByTag("CURRENT_ADDRESS_TAG");
            if (currentAddressFragment == null) {
                CurrentAddressFragment addressFragment = new CurrentAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("kyc_refresher",kycRefresher);
                addressFragment.setArguments(bundle);
                currentAddressFragment = addressFragment;
            }
        }
    }

    public final void ensureCedulaFragment() {
        if (cedulaFragment == null) {
            cedulaFragment = (CedulaFragment) fragmentHost.findFragmentByTag("CEDULA_TAG");
            if (cedulaFragment == null) {
                // The title is a fixed literal, while the other document fragments read theirs
                // from string resources.
                String title = "Barangay Clearance Receipt / Cedula";
                // The two labels are the button text before and after an image is chosen, under
                // the same keys as the upload and supporting fragments use.
                String buttonText = getContext().getString(asia.coins.mobile.R.string.upload_image);
                String buttonTextUploaded = getContext().getString(asia.coins.mobile.R.string.change_image);
                CedulaFragment fragment = new CedulaFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title",title);
                bundle.putString("button_text",buttonText);
                bundle.putString("button_text_uploaded",buttonTextUploaded);
                fragment.setArguments(bundle);
                cedulaFragment = fragment;
            }
        }
    }

    public final void ensureUploadDocumentFragment() {
        if (uploadDocumentFragment == null) {
            uploadDocumentFragment = (UploadDocumentFragment) fragmentHost.findFragmentByTag("UPLOAD_DOCUMENT_TAG");
            if (uploadDocumentFragment == null) {
                String title = getContext().getString(asia.coins.mobile.R.string.kyc_address_document);
                String buttonText = getContext().getString(asia.coins.mobile.R.string.upload_image);
                String buttonTextUploaded = getContext().getString(asia.coins.mobile.R.string.change_image);
                UploadDocumentFragment fragment = new UploadDocumentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title",title);
                bundle.putString("button_text",buttonText);
                bundle.putString("button_text_uploaded",buttonTextUploaded);
                fragment.setArguments(bundle);
                uploadDocumentFragment = fragment;
            }
        }
    }

    public final void ensureSupportingDocumentFragment() {
        if (supportingDocumentFragment == null) {
            supportingDocumentFragment = (SupportingDocumentFragment) fragmentHost
                    .findFragmentByTag("SUPPORTING_DOCUMENT_TAG");
            if (supportingDocumentFragment == null) {
                String title = getContext().getString(asia.coins.mobile.R.string.supporting_document);
                String buttonText = getContext().getString(asia.coins.mobile.R.string.upload_image);
                String buttonTextUploaded = getContext().getString(asia.coins.mobile.R.string.change_image);
                SupportingDocumentFragment fragment = new SupportingDocumentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title",title);
                bundle.putString("button_text",buttonText);
                bundle.putString("button_text_uploaded",buttonTextUploaded);
                fragment.setArguments(bundle);
                supportingDocumentFragment = fragment;
            }
        }
    }

    public final void ensureNameDocumentFragment() {
        if (nameDocumentFragment == null) {
            nameDocumentFragment = (NameDocumentFragment) fragmentHost.findFragmentByTag("NAME_DOCUMENT_TAG");
            if (nameDocumentFragment == null) {
                // A new instance gets no arguments, unlike the other fragments.
                nameDocumentFragment = new NameDocumentFragment();
            }
        }
    }

    public final void ensureSelectDocumentFragment() {
        if (selectDocumentFragment == null) {
            selectDocumentFragment = (SelectDocumentFragment) fragmentHost.findFragmentByTag("SELECT_DOCUMENT_TAG");
            if (selectDocumentFragment == null) {
                SelectDocumentFragment fragment = new SelectDocumentFragment();
                Bundle bundle = new Bundle();
                // Here the flag is stored with putBoolean, under the same "kyc_refresher" key the
                // address fragments use.
                bundle.putBoolean("kyc_refresher",kycRefresher);
                fragment.setArguments(bundle);
                selectDocumentFragment = fragment;
            }
        }
    }

    //texts

    @Override
    public void setSupportingDocumentTypeText(String text) {
        ensureSupportingDocumentFragment();
        // The text goes to the supporting fragment's setFilePath.
        supportingDocumentFragment.setFilePath(text);
    }

}
