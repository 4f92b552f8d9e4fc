/*
 * Contract for the ID upload screen: a registered Listener receives retry, chosen file and cancel
 * events. The view shows the image path, busy and uploading states, messages and the upload
 * result.
 */
package app.kyc.upload2;

import android.app.Activity;

import app.ui.card.ListenerRegistry;

public interface IdUploadView extends ListenerRegistry<IdUploadView.Listener> {

  interface Listener {
    void onRetry();

    void onFileChosen(String filePath);

    void onCancel();
  }

  void showImagePath(String filePath);

  void openFile(Activity activity, String filePath);

  void setBusy(boolean busy);

  void showMessage(String message);

  void showUploadResult(Activity activity, String url);

  void setUploading(boolean isUploading);

}
