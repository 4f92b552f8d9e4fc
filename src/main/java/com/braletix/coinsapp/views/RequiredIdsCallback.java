/*
 * Listener for the ID requirements dialog opened by RequiredIdsClickListener: cancelling does
 * nothing, and choosing the no-ID route starts ShortIdVerifNoIdActivity from the click listener's
 * AccountCheckActivity, passing the session PIN as the pin extra.
 */
package com.braletix.coinsapp.views;

import android.content.Intent;

import com.braletix.coinsapp.kyc.idverif.views.ShortIdVerifNoIdActivity;

import app.mobile.core.account.AppSession;
import app.kyc.idverif.listeners.IdRequirementsDialog;

public class RequiredIdsCallback implements IdRequirementsDialog.Listener {

  public final RequiredIdsClickListener clickListener;

  public RequiredIdsCallback(RequiredIdsClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onCancelled() {}

  @Override
  public void openNoIdVerification() {
    final Intent idVerification = new Intent(this.clickListener.activity, ShortIdVerifNoIdActivity.class);
    idVerification.putExtra("pin", AppSession.getInstance().pin);
    this.clickListener.activity.startActivity(idVerification);
  }
}
