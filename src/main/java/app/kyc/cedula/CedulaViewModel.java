/*
 * Upload view model for the identity card step; it uses UploadDocumentViewModel's behaviour
 * unchanged with the given upload task.
 */
package app.kyc.cedula;

import android.app.Application;

import app.auth.tasks.upload.DocumentUploadTask;
import app.kyc.upload.UploadDocumentViewModel;

public class CedulaViewModel extends UploadDocumentViewModel {

    public CedulaViewModel(Application application, DocumentUploadTask uploadTask) {
        super(application, uploadTask);
    }
}
