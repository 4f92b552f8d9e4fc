/*
 * Walks a user through the ID document screens of KYC. The current screen is held in step and
 * shown through view.showMessage. submit validates the form map and the KycVerification for the
 * current step, then either moves step forward or reports an error. On the final checks it calls
 * populateRequest and then documentFlow.submit with a FlowStepCallback. showDocument works the
 * other way, filling the view from a stored request and restoring expiryEnabled and needsReceipts,
 * which later submits read. Stored data sits in KycVerification fields named otherwise: roles
 * holds the image URLs, submittedDate the expiry date, expiryDate the issuance date, rejectReason
 * the ID number and documentNumber the issuance country.
 */
package app.kyc.flow;

import android.text.TextUtils;

import asia.coins.mobile.R;

import app.auth.DocumentTypes;
import app.kyc.userinfo.StringResolver;
import app.network.callback.RequestCallbacks;
import app.verification.Identity;
import app.verification.KycVerification;

import com.braletix.coinsapp.kyc.idverif.IdentityVerificationPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class IdDocumentPresenter implements PresenterContract {
    /**
     * Read only by goBack. At step 801, any value other than null or "PH" makes back leave the
     * flow.
     */
    public final String countryCode;
    /**
     * Whether the ID has an expiry date. It starts false, is set by showDocument and
     * setExpiryEnabled, and is read by populateRequest and step 801.
     */
    public boolean expiryEnabled;
    public final boolean hasBackId;
    public final StringResolver resources;
    /**
     * Receives the populated KycVerification when step 803 or the image step passes.
     */
    public RequestCallbacks documentFlow;

    /**
     * Takes effect only for a drivers_license type that also needs receipts; in that case
     * receipt_student_permit_url becomes required.
     */
    public boolean needsStudentPermit;
    /**
     * This class sets it only to true, in showDocument, from the stored image count. When true, a
     * drivers_license type requires both receipt URLs.
     */
    public boolean needsReceipts;
    /**
     * Step 801 refuses a drivers_license type while this is false.
     */
    public boolean licenseStatusAccepted;
    /**
     * Current screen number. submit moves it from 800 to 801 to 802, and goBack lowers it by one.
     */
    public int step;

    public IdVerifView view;

    public IdDocumentPresenter(IdVerifView view, RequestCallbacks documentFlow, StringResolver resources, boolean hasBackId, String countryCode, boolean flag) {
        this.view = view;
        this.documentFlow = documentFlow;
        this.expiryEnabled = false;
        this.hasBackId = hasBackId;
        this.countryCode = countryCode;
        this.resources = resources;
    }

    /**
     * Jumps to any step without validation, and tells the view the new number at once.
     */
    public void setStep(int step) {
        this.step = step;
        this.view.showMessage(this.step);
    }

    /**
     * Both submit paths call this right before documentFlow.submit, so the request always carries
     * the latest form values.
     */
    public final void populateRequest(Map<String, String> data, KycVerification state) {
        String id = data.get("document_type");
        // ".png" is removed wherever it appears, so a document_type of "id.png" is stored as "id"
        // and looked up under that value.
        if (id != null && id.contains(".png")) {
            id = id.replace(".png", "");
        }
        state.documentType = id;
        // When the document_value key is absent, the earlier ID number in state is kept.
        if (data.containsKey("document_value")) {
            state.rejectReason = data.get("document_value");
        }
        state.setEnabled(this.expiryEnabled);
        // With expiry on, the picked expiry date is also sent as a yyyy-MM-dd string in tier. With
        // expiry off, both are cleared, so a date picked before the switch was turned off is not
        // sent.
        if (this.expiryEnabled) {
            state.tier = IdentityVerificationPresenter.formatDate(state.submittedDate, "yyyy-MM-dd");
        } else {
            state.submittedDate = null;
            state.tier = null;
        }
        // showDocument reads this back through setIssuanceCountry.
        state.documentNumber = data.get("document_issue_country");
        // issueDate is filled from the picked issuance date only for types whose isExpired flag is
        // set and only when a date was picked; otherwise it is cleared.
        if (DocumentTypes.getDocumentType(id).isExpired && state.expiryDate != null) {
            state.issueDate = IdentityVerificationPresenter.formatDate(state.expiryDate, "yyyy-MM-dd");
        } else {
            state.issueDate = null;
        }
        // The uploaded image list is rebuilt unless an existing one is kept
        LinkedList<String> docList = new LinkedList<>();
        // The list is rebuilt when state has no images yet or postalCode is non-empty. Otherwise
        // the stored URLs stay as they are. The order matters because showDocument reads images by
        // index. front_id_url always comes first, even when empty, followed by each non-empty
        // back, supporting, signature, receipt1, receipt2 and student permit URL. For example, a
        // front plus two receipts gives [front, receipt1, receipt2].
        if (state.roles == null || state.roles.isEmpty() || !TextUtils.isEmpty(state.postalCode)) {
            docList.add(data.get("front_id_url"));
            if (!TextUtils.isEmpty(data.get("back_id_url"))) {
                docList.add(data.get("back_id_url"));
            }
            if (!TextUtils.isEmpty(data.get("supporting_doc_url"))) {
                docList.add(data.get("supporting_doc_url"));
            }
            if (!TextUtils.isEmpty(data.get("signature_doc_url"))) {
                docList.add(data.get("signature_doc_url"));
            }
            if (!TextUtils.isEmpty(data.get("receipt1_url"))) {
                docList.add(data.get("receipt1_url"));
            }
            if (!TextUtils.isEmpty(data.get("receipt2_url"))) {
                docList.add(data.get("receipt2_url"));
            }
            if (!TextUtils.isEmpty(data.get("receipt_student_permit_url"))) {
                docList.add(data.get("receipt_student_permit_url"));
            }
            // state.notes is appended last, and only when state.deleted is set and notes is
            // non-empty.
            if (state.deleted) {
                if (!TextUtils.isEmpty(state.notes)) {
                    docList.add(state.notes);
                }
            }
            state.roles = docList;
        }
    }

    @Override
    public void submit(Map<String, String> data, KycVerification state) {
        // Errors from the previous attempt are cleared before any step is checked.
        this.view.clearErrors();
        // Step 800 selects the document type, 801 checks its details, 803 checks the issuance data,
        // any other step checks the uploaded images
        if (this.step == 800) {
            // Step 800 needs only a document type. roles is emptied, so the image step again
            // requires front and back images and populateRequest rebuilds the list for the new
            // type.
            if (TextUtils.isEmpty(data.get("document_type"))) {
                this.view.showError(this.resources.getString(R.string.kyc_required_id_type));
                return;
            }
            this.step = 801;
            if (state.roles != null) {
                state.roles.clear();
            }
            this.view.showMessage(this.step);
            return;
        }
        boolean hasError = false;
        // The type is looked up from the form on each call. isPrcId and isNbiId pick out the types
        // that need a supporting document and a signature document.
        Identity identity = DocumentTypes.getDocumentType(data.get("document_type"));
        boolean isPrcId = identity != null && identity.type.equals("prc_2019");
        boolean isNbiId = identity != null && identity.type.equals("nbi");
        // Step 801 stops at the first failure, so at most one error shows. The order is ID number,
        // license status, issuance date, expiry date, then issuance country.
        if (this.step == 801) {
            hasError = TextUtils.isEmpty(data.get("document_value"));
            if (hasError) {
                this.view.setIdNumberError(this.resources.getString(R.string.kyc_required_id_number));
            } else if (identity.type.equals("drivers_license") && !this.licenseStatusAccepted) {
                hasError = true;
                this.view.showError(this.resources.getString(R.string.kyc_required_license_status));
            }
            if (!hasError) {
                // The issuance date is required only for types with isExpired set, the expiry date
                // only while expiryEnabled is true, and the country only for types with isVerified
                // set.
                if (identity.isExpired && state.expiryDate == null) {
                    hasError = true;
                    this.view.setIssuanceDateError(this.resources.getString(R.string.kyc_required_issuance_date));
                }
                if (!hasError && this.expiryEnabled && state.submittedDate == null) {
                    hasError = true;
                    this.view.setExpiryError(this.resources.getString(R.string.kyc_required_id_expiration));
                }
                if (!hasError && identity.isVerified && TextUtils.isEmpty(data.get("document_issue_country"))) {
                    hasError = true;
                    this.view.setIssuanceCountryError(this.resources.getString(R.string.kyc_required_issuance_country));
                }
                if (hasError) {
                    return;
                }
                // Passing moves on to 802. documentType is replaced with identity.type from the
                // lookup rather than the raw form value.
                this.step = 802;
                state.documentType = identity.type;
                this.view.showMessage(this.step);
                return;
            }
            // Reached when the ID number or license status check failed, so the step stays at 801.
            return;
        }
        // Step 803 checks only the issuance date and country, then submits without checking images
        // or the expiry date.
        if (this.step == 803) {
            if (identity.isExpired && state.expiryDate == null) {
                hasError = true;
                this.view.setIssuanceDateError(this.resources.getString(R.string.kyc_required_issuance_date));
            }
            if (!hasError && identity.isVerified && TextUtils.isEmpty(data.get("document_issue_country"))) {
                hasError = true;
                this.view.setIssuanceCountryError(this.resources.getString(R.string.kyc_required_issuance_country));
            }
            if (hasError) {
                return;
            }
            populateRequest(data, state);
            this.documentFlow.submit(state, new FlowStepCallback(this));
            return;
        }
        // Unlike step 801, the image step flags every missing image at once and submits only when
        // valid is still true.
        boolean valid = true;
        // Front and back images are required only when no images are stored or
        // state.isSameDocument returns false for the chosen type, so a resubmission of the same
        // type can keep its stored images.
        if (state.roles == null || state.roles.isEmpty() || !state.isSameDocument(data.get("document_type"))) {
            if (TextUtils.isEmpty(data.get("front_id_url"))) {
                valid = false;
                this.view.setFrontIdError(true);
            }
            // The back image is required only for types whose hasExpiry flag is set, matching
            // setBackIdVisible in showDocument.
            if (identity.hasExpiry && TextUtils.isEmpty(data.get("back_id_url"))) {
                valid = false;
                this.view.setBackIdError(true);
            }
        }
        if (isPrcId && TextUtils.isEmpty(data.get("supporting_doc_url"))) {
            valid = false;
            this.view.setSupportingDocError(true);
        }
        if (isNbiId && TextUtils.isEmpty(data.get("signature_doc_url"))) {
            valid = false;
            this.view.setSignatureDocError(true);
        }
        if (identity.type.equals("drivers_license") && this.needsReceipts) {
            if (TextUtils.isEmpty(data.get("receipt1_url"))) {
                valid = false;
                this.view.setReceipt1Error(true);
            }
        }
        // A drivers_license type with needsReceipts set requires both receipt1_url and
        // receipt2_url.
        if (identity.type.equals("drivers_license") && this.needsReceipts) {
            if (TextUtils.isEmpty(data.get("receipt1_url"))) {
                valid = false;
                this.view.setReceipt1Error(true);
            }
            if (TextUtils.isEmpty(data.get("receipt2_url"))) {
                valid = false;
                this.view.setReceipt2Error(true);
            }
        }
        if (identity.type.equals("drivers_license") && this.needsReceipts && this.needsStudentPermit && TextUtils.isEmpty(data.get("receipt_student_permit_url"))) {
            valid = false;
            this.view.setStudentPermitError(true);
        }
        if (valid) {
            populateRequest(data, state);
            this.documentFlow.submit(state, new FlowStepCallback(this));
        }
    }

    /**
     * Fills every screen of this step from a stored request and restores expiryEnabled and
     * needsReceipts. Nothing happens when documentType is null.
     */
    public void showDocument(KycVerification request) {
        if (request.documentType != null) {
            Identity document;
            this.view.setIdType(request.documentType);
            document = DocumentTypes.getDocumentType(request.documentType);
            boolean isPrcId = document != null && document.type.equals("prc_2019");
            if (document.type.equals("drivers_license")) {
                // needsReceipts comes from the stored image count. A license without hasExpiry
                // needs receipts at exactly 3 images (front, receipt1, receipt2). A license with
                // hasExpiry needs them at exactly 4 (front, back, receipt1, receipt2). Other
                // counts leave the field unchanged.
                if (!(document.hasExpiry || request.roles == null || request.roles.size() != 3)) {
                    this.needsReceipts = true;
                } else if (document.hasExpiry && request.roles != null && request.roles.size() == 4) {
                    this.needsReceipts = true;
                }
                this.view.setLicenseStatusVisible(true);
                // The license status choice follows the image count: 0 or 1 images select 1, 2
                // images select 3, and 3 or more select 2.
                if (request.roles != null) {
                    if (request.roles.size() <= 1) {
                        this.view.selectLicenseStatus(1);
                    } else if (request.roles.size() == 2) {
                        this.view.selectLicenseStatus(3);
                    } else if (request.roles.size() > 2) {
                        this.view.selectLicenseStatus(2);
                    }
                }
            } else {
                this.view.setLicenseStatusVisible(false);
            }
            this.view.setBackIdVisible(document.hasExpiry);
            this.view.setSupportingDocVisible(isPrcId);
            this.view.setNeedsReceipts(this.needsReceipts);
            this.view.setHasExpiry(request.getEnabled());
            // The expiry switch follows the stored request. The ID type line gets only the year of
            // the expiry date, or "" when expiry is off.
            if (request.getEnabled()) {
                this.expiryEnabled = true;
                this.view.setExpiryText(formatDate(request.submittedDate, "MMM d, yyyy"));
                this.view.setExpiryDateVisible(true);
                this.view.setIdTypeAndExpiration(request.documentType, formatDate(request.submittedDate, "yyyy"));
            } else {
                this.expiryEnabled = false;
                this.view.setExpiryDateVisible(false);
                this.view.setIdTypeAndExpiration(request.documentType, "");
            }
            // The issuance date row is shown only for types with isExpired set, and its text is
            // formatted from request.expiryDate.
            if (!document.isExpired) {
                this.view.setIssuanceDateVisible(false);
            } else {
                this.view.setIssuanceDateVisible(true);
                this.view.setIssuanceDateText(formatDate(request.expiryDate, "MMM d, yyyy"));
            }
            this.view.setIssuanceCountry(request.documentNumber);
            this.view.setIdNumberText(request.rejectReason);
            // Stored images are shown only when postalCode is null and at least one URL is stored.
            // Each index is read in the order populateRequest wrote it.
            if (!(request.postalCode != null || request.roles == null || request.roles.size() <= 0)) {
                if (!TextUtils.isEmpty(request.roles.get(0))) {
                    this.view.setFrontIdImage(request.roles.get(0));
                }
                // Index 1 depends on the type. Without hasExpiry it is the student permit when
                // exactly 2 images are stored, otherwise receipt1, and the license status is also
                // set to 3 or 2. With hasExpiry it is the back image.
                if (request.roles.size() > 1 && !TextUtils.isEmpty(request.roles.get(1))) {
                    if (request.documentType == null || !document.hasExpiry) {
                        if (request.roles.size() == 2) {
                            this.view.selectLicenseStatus(3);
                            this.view.setStudentPermitImage(request.roles.get(1));
                        } else {
                            this.view.selectLicenseStatus(2);
                            this.view.setReceipt1Image(request.roles.get(1));
                        }
                    } else {
                        this.view.setBackIdImage(request.roles.get(1));
                    }
                }
                // Index 2 is receipt2 for types without hasExpiry and receipt1 for types with it;
                // for example, in [front, back, r1, r2] index 2 is r1.
                if (request.roles.size() > 2 && !TextUtils.isEmpty(request.roles.get(2))) {
                    if (request.documentType == null || !document.hasExpiry) {
                        this.view.setReceipt2Image(request.roles.get(2));
                    } else {
                        this.view.setReceipt1Image(request.roles.get(2));
                    }
                }
                // Index 3 is the supporting document for prc_2019, and otherwise receipt2 for
                // types with hasExpiry.
                if (request.roles.size() > 3 && !TextUtils.isEmpty(request.roles.get(3))) {
                    if (request.documentType != null && isPrcId) {
                        this.view.setSupportingDocImage(request.roles.get(3));
                    } else if (request.documentType != null && document.hasExpiry) {
                        this.view.setReceipt2Image(request.roles.get(3));
                    }
                }
            }
            // The per-image error flags come from request booleans: pending marks the front,
            // approved the back, verified the supporting document, locked the student permit,
            // expired receipt1 and archived receipt2.
            this.view.setFrontIdError(request.pending);
            this.view.setBackIdError(request.approved);
            this.view.setSupportingDocError(request.verified);
            this.view.setStudentPermitError(request.locked);
            this.view.setReceipt1Error(request.expired);
            this.view.setReceipt2Error(request.archived);
        }
    }

    /**
     * Returns "" for a null date. Each call builds a new SimpleDateFormat with the default locale,
     * so month names in "MMM d, yyyy" follow the device language.
     */
    public final String formatDate(Date date, String formatString) {
        return date != null ? new SimpleDateFormat(formatString).format(date) : "";
    }

    /**
     * Only the flag and the date's visibility change. A date already picked stays in state until
     * populateRequest clears it while expiry is off.
     */
    public void setExpiryEnabled(boolean expiryEnabled) {
        this.expiryEnabled = expiryEnabled;
        this.view.setExpiryDateVisible(expiryEnabled);
    }

    public void goBack() {
        // From step 803, or from step 801 outside PH, the flow is left instead of going one step back
        if (this.step != 803) {
            if (this.step != 801) {
                // Any other step goes back one; for example, 802 shows 801.
                this.view.showMessage(--this.step);
                return;
            }
            // At 801, a null countryCode or "PH" returns to type selection at 800.
            if (this.countryCode == null || this.countryCode.equals("PH")) {
                this.view.showMessage(--this.step);
                return;
            }
        }
        this.view.showMessage(-1);
    }

    /**
     * The expiry date is stored in submittedDate, which populateRequest formats into tier. Passing
     * null to setExpiryError clears the expiry error set in step 801.
     */
    public void setExpiryDate(Date date, KycVerification state) {
        state.submittedDate = date;
        this.view.setExpiryDateVisible(true);
        // A null date leaves the field visible with empty text.
        this.view.setExpiryText(date == null ? "" : formatDate(date, "MMM d, yyyy"));
        this.view.setExpiryError(null);
    }

    public void setIssueDate(int year, int monthOfYear, int dayOfMonth, KycVerification state) {
        // monthOfYear is passed straight to Calendar.set, which counts months from 0, so 0 is
        // January. The time of day stays at the current time because only year, month and day are
        // set.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        // The issuance date is kept in expiryDate, which steps 801 and 803 check and
        // populateRequest formats into issueDate.
        state.expiryDate = c.getTime();
        this.view.setIssuanceDateText(formatDate(state.expiryDate, "MMM d, yyyy"));
        // Clears the issuance-date error that steps 801 and 803 report through setIssuanceDateError.
        this.view.setIssuanceDateError(null);
    }
}
