/*
 * Forwards spinner choices to the upload activity: the selected position goes to
 * onLicenseStatusSelected, and an emptied selection triggers nothing.
 */
package app.kyc.idverif.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.braletix.coinsapp.kyc.idverif.views.IdVerifUploadActivity;

public class IdUploadSpinnerListener implements AdapterView.OnItemSelectedListener {

  public final IdVerifUploadActivity activity;

  public IdUploadSpinnerListener(IdVerifUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    activity.onLicenseStatusSelected(i);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

}
