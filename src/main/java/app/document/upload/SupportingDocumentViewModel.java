/*
 * Specialises the shared upload view model for supporting documents, adding nothing beyond passing
 * the application and upload task through.
 */
package app.document.upload;

import android.app.Application;

import app.auth.tasks.upload.DocumentUploadTask;
import app.kyc.upload.UploadDocumentViewModel;

public class SupportingDocumentViewModel extends UploadDocumentViewModel {

    public SupportingDocumentViewModel(Application application, DocumentUploadTask uploadTask) {
        super(application, uploadTask);
    }
}
