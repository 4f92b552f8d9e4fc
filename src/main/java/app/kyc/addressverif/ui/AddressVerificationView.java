package app.kyc.addressverif.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import app.ui.card.ListenerRegistry;
import app.cities.model.City;
import app.kyc.currentaddress.CurrentAddressFragment;
import app.kyc.permanentaddress.PermanentAddressFragment;
import app.document.list.DocumentAdapter;
import app.kyc.upload.UploadDocumentFragment;
import app.kyc.cedula.CedulaFragment;
import app.kyc.namedocument.NameDocumentFragment;
import app.document.upload.SupportingDocumentFragment;

import java.util.Date;
import java.util.List;

/**
 * Contract between the address verification screen and its controller. Callbacks are registered
 * through ListenerRegistry.
 */
public interface AddressVerificationView extends ListenerRegistry<AddressVerificationView.ViewCallbacks> {

    /**
     * Callbacks of the address verification view.
     */
    interface ViewCallbacks extends CurrentAddressFragment.OnCurrentAddressUpdateListener,
            PermanentAddressFragment.OnPermanentAddressUpdateListener, DocumentAdapter.OnDocumentSelectListener,
            UploadDocumentFragment.OnDocumentUploadListener, CedulaFragment.OnCedulaUploadListener,
            NameDocumentFragment.OnNameDocumentUpdateListener, SupportingDocumentFragment.OnSupportingDocumentUploadListener {

        void onContinue();

        void onRetry();
    }

    /**
     * Shows the permanent address form for the user to fill up.
     */
    void showPermanentForm();

    /**
     * Shows the step that asks whether the user's name is on the document.
     */
    void showNameDocument();

    /**
     * Shows the progress view.
     */
    void showProgress();

    /**
     * Hides the progress view.
     */
    void hideProgress();

    /**
     * Shows the error view.
     */
    void showError(String error);

    /**
     * Shows/Hides the progress visibility.
     *
     * @param visible True to show progress. False to hide
     */
    void setProgressVisible(boolean visible);

    void setDocumentEnabled(boolean enabled);

    void setZipEnabled(boolean enabled);

    void setStreetEnabled(boolean enabled);

    void setCityEnabled(boolean enabled);

    void setProvinceEnabled(boolean enabled);

    void setButtonEnabled(boolean enabled);

    void showCities(List<City> cities);

    void showCityPicker();

    void setErrorVisible(boolean visible);

    void setCountryText(String country);

    void setDocumentName(String document);

    void clearFields();

    void clearErrors();

    void setRefreshEnabled(boolean enabled);

    void setLoadingVisible(boolean visible);

    void showCityName(String cityName);

    void setCedulaVisible(boolean visible);

    void setSupportingVisible(boolean visible);

    void setDrySealChecked(boolean checked);

    void showDatePicker();

    void setExpirationDate(Date date);

    void setSaveEnabled(boolean enabled);

    void setNameOnDocument(String name);

    void setNameVisible(boolean visible);

    void setSupportingDocumentTypeText(String type);

    /**
     * Along with isCurrentAddressValid, isPermanentAddressValid and isPermanentAddressSet, this is
     * read by the dialog listeners in this package to decide whether to advance a step.
     */
    boolean isCurrentAddressSet();

    /**
     * Shows the dialog with the specified parameters.
     *
     * @param listener    a listener which will execute a specific task when the positive button is clicked
     */
    void showPositiveDialog(DialogInterface.OnClickListener listener);

    void fillCurrentAddress(String country, String province, String city, String street, String zip);

    ViewGroup getDocumentContainer();

    void dismissDialog();

    void fillPermanentAddress(String country, String province, String city, String street, String zip);

    void setCheckboxChecked(boolean checked);

    void setCheckboxVisible(boolean visible);

    boolean isCurrentAddressValid();

    boolean isPermanentAddressValid();

    boolean isPermanentAddressSet();

    /** True while the current address form holds edits that were not saved. */
    boolean hasCurrentAddressChanged();

    void submitCurrentAddress();

    /** True while the permanent address form holds edits that were not saved. */
    boolean hasPermanentAddressChanged();

    void submitPermanentAddress();

    /**
     * The listeners in this package dismiss the dialog themselves before acting, so
     * implementations need not dismiss it on click.
     */
    void showDialog(String message, DialogInterface.OnClickListener listener);

    Bundle buildState(Bundle outState);

    /**
     * Takes the incoming bundle and returns a Bundle, as buildState does for outState.
     */
    Bundle buildArguments(Bundle inState);
    void saveState(Bundle bundle);

    void restoreState(Bundle bundle);
}
