/*
 * Click handler for the first-account button in AccountCheckActivity: it marks the stored button
 * as selected, then shows a new IdRequirementsDialog tagged "required_ids_fragment", with a
 * RequiredIdsCallback that wraps this listener so the callback can reach the activity.
 */
package com.braletix.coinsapp.views;

import android.view.View;

import app.kyc.idverif.listeners.IdRequirementsDialog;

public class RequiredIdsClickListener implements View.OnClickListener {
  public final AccountCheckActivity activity;
  public final View button;

  public RequiredIdsClickListener(AccountCheckActivity activity, View button) {
    this.activity = activity;
    this.button = button;
  }

  @Override public void onClick(View view) {
    this.button.setSelected(true);
    final IdRequirementsDialog fragment = new IdRequirementsDialog();
    final IdRequirementsDialog.Listener listener = new RequiredIdsCallback(RequiredIdsClickListener.this);
    fragment.setListener(listener);
    fragment.show(this.activity.getSupportFragmentManager(), "required_ids_fragment");
  }
}
