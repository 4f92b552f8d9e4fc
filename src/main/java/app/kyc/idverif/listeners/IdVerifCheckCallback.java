/*
 * Handles the ID verification submit request for the check list screen, showing loading while it
 * runs and hiding it when it ends either way. On success the screen closes and the main screen
 * opens in a fresh task, carrying the session PIN and flags saying it came from the short ID flow
 * and whether the user is a minor. On failure an alert shows the server's formatted validation
 * message, or a fixed text when there is none.
 */
package app.kyc.idverif.listeners;

import android.content.Intent;
import android.text.TextUtils;

import com.braletix.coinsapp.kyc.idverif.views.IdVerifCheckListActivity;
import com.braletix.coinsapp.views.MainActivity;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import com.devspark.appmsg.AppMsg;

public class IdVerifCheckCallback implements RequestCallbacks.SuccessListener {

  public final IdVerifCheckListActivity activity;

  public IdVerifCheckCallback(IdVerifCheckListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
    activity.setLoading(true);
  }

  @Override
  public void onSuccess() {
    activity.setLoading(false);

    activity.finish();
    Intent intent = new Intent(activity, MainActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("from-short-idverif", true);
    intent.putExtra("from-short-idverif-underage", activity.isMinor);
    // Clearing the task drops the verification screens, so back does not return to them.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
  }

  @Override
  public void onError(ApiErrorResponse errorResponse) {
    activity.setLoading(false);

    if (!TextUtils.isEmpty(errorResponse.getFirstMessage())) {
      String message = WalletUtils.formatValidationMessage(errorResponse, KycVerification.occupationOptions());
      AppMsg.makeText(activity, message, AppMsg.STYLE_ALERT).show();
    } else {
      AppMsg.makeText(activity, "Failed to Submit ID Verification Request", AppMsg.STYLE_ALERT).show();
    }
  }

}
