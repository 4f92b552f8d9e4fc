package app.coins.core.kyc.refresher.supportingdocument;

import android.app.Activity;

import app.ui.card.ListenerRegistry;

/**
 * The supporting-document upload step of the KYC refresher: one image to upload, its preview, and
 * a next button that is enabled once a document is in place.
 */
public interface UploadSupportingDocumentViewUi extends ListenerRegistry<UploadSupportingDocumentViewUi.Listener> {

    void showUploadFailed(Activity activity, String message);

    void showUploadSuccess(Activity activity, String message);

    void showProgress(boolean show);

    void setUploadButtonText(String text);

    void setNextButtonEnabled(boolean enabled);

    /**
     * Shows the image at imagePath; tapping the preview passes that path to onPreviewClicked.
     */
    void showImage(String imagePath);

    interface Listener {
        void onUploadClicked();

        void onNextClicked();

        void onPreviewClicked(String filePath);
    }
}
