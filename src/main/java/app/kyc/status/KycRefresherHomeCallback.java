/*
 * Holds the refresher home activity for use as a language selection listener; the class overrides
 * no methods.
 */
package app.kyc.status;

import f.e.b.a0.fb.language.LanguageDialogFragment;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;

public class KycRefresherHomeCallback implements LanguageDialogFragment.LanguageSelectionListener {

  public final KycRefresherHomeActivity activity;

  public KycRefresherHomeCallback(KycRefresherHomeActivity activity) {
    this.activity = activity;
  }

}
