package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.LongIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * ID upload step of the short verification: the ID type and number, the expiry date (unless the
 * ID has none), the front image, the back image for the types that have one, and for an expired
 * driver's licence the two renewal receipts. The chosen expiry date is kept in the verification's
 * birthDate, which the screen saves and restores.
 */
public class IdentityVerificationPresenter {

    public final ShortIdVerifContract.View view;
    /** An IdentityVerificationHelper, which saves like VerificationClient. */
    public final VerificationClient verificationHelper;
    public boolean licenseExpired;
    public boolean expirationDateAvailable = true;

    public IdentityVerificationPresenter(ShortIdVerifContract.View view, VerificationClient verificationHelper) {
        this.view = view;
        this.verificationHelper = verificationHelper;
    }

    /** Types whose back side is uploaded too (LongIdentityVerification.documentTypes). */
    public static boolean hasBackImage(String documentType) {
        return Arrays.asList(LongIdentityVerification.documentTypes).contains(documentType);
    }

    /** An empty text for no date. */
    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** monthOfYear is zero-based, as DatePicker passes it. */
    public void setExpirationDate(int year, int monthOfYear, int dayOfMonth, ShortIdentityVerification verification) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        verification.birthDate = calendar.getTime();
        verification.documentExpirationDate = formatDate(verification.birthDate, "yyyy-MM-dd");
        view.setExpirationText(formatDate(verification.birthDate, "MMM d, yyyy"));
        view.showExpirationError(null);
    }

    public void onLicenseExpiredChanged(boolean expired) {
        licenseExpired = expired;
        view.setLicenseReceiptsVisible(expired);
    }

    /**
     * Checks the form (keys document_type, document_value, front_id_url, back_id_url, receipt1_url,
     * receipt2_url), puts the image URLs into the verification in slot order and saves it; then
     * the check list opens.
     */
    public void submit(Map<String, String> data, final ShortIdentityVerification verification) {
        view.clearErrors();
        String documentType = data.get("document_type");
        boolean hasBack = hasBackImage(documentType);
        boolean needsReceipts = "drivers_license".equals(documentType) && licenseExpired;

        if (TextUtils.isEmpty(data.get("document_value"))) {
            view.setIdNumberError("Please enter your ID number");
            return;
        }
        if (expirationDateAvailable && verification.birthDate == null) {
            view.showExpirationError("Please select the expiration date");
            return;
        }
        if (TextUtils.isEmpty(data.get("front_id_url"))) {
            view.showDialogMessage("Please upload the front of your ID.");
            return;
        }
        if (hasBack && TextUtils.isEmpty(data.get("back_id_url"))) {
            view.showDialogMessage("Please upload the back of your ID.");
            return;
        }
        if (needsReceipts && (TextUtils.isEmpty(data.get("receipt1_url")) || TextUtils.isEmpty(data.get("receipt2_url")))) {
            view.showDialogMessage("Please upload both renewal receipts of your license.");
            return;
        }

        LinkedList<String> imageUrls = new LinkedList<>();
        imageUrls.add(data.get("front_id_url"));
        if (hasBack) {
            imageUrls.add(data.get("back_id_url"));
        }
        if (needsReceipts) {
            imageUrls.add(data.get("receipt1_url"));
            imageUrls.add(data.get("receipt2_url"));
        }
        verification.imageUrls = imageUrls;
        verification.setDocumentExpirationDateAvailable(expirationDateAvailable);

        Map<String, String> fields = new HashMap<>();
        fields.put("document_type", documentType);
        fields.put("document_value", data.get("document_value"));
        if (expirationDateAvailable) {
            fields.put("document_expiration_date", formatDate(verification.birthDate, "yyyy-MM-dd"));
        } else {
            verification.documentExpirationDate = null;
        }

        verificationHelper.update(fields, verification, new VerificationClient.UpdateCallback() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(ShortIdentityVerification saved) {
                view.setLoading(false);
                view.navigateToCheckList(saved);
            }

            @Override
            public void onError(ApiError error) {
                view.setLoading(false);
                view.showToast(ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels()));
            }
        });
    }
}
