/*
 * Lists the cash-in outlets of the type named by the "outletType" extra, and opens the amount
 * screen for a tapped outlet only after two checks pass. Outlets that require an email are blocked
 * until a stored email exists. Outlets that need a higher verification level than the session's
 * are blocked with a level-specific prompt. If the amount screen returns RESULT_OK under request
 * code 1, this screen passes RESULT_OK back to its caller and closes. Analytics events are sent
 * when the listing is viewed and when an outlet is chosen.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.outlets.OutletRepository;
import com.braletix.asia.coinslibrary.utils.RegionHelper;
import com.braletix.coinsapp.adapters.OutletAdapter;
import com.segment.analytics.Analytics;

public class CashInOutletsActivity extends AppCompatActivity {
  /**
   * Held in a field so the item click listener can map a tapped position back to its Outlet.
   */
  private OutletAdapter outletAdapter;
  /**
   * Shared by the email prompt and the verification prompt. Each blocked tap replaces it with a
   * new dialog, which its own buttons cancel.
   */
  AlertDialog verificationDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cash_in_outlets);
    Analytics.with(this).track("CashInOutletsActivity");
    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);
    SpannableString s = new SpannableString("Outlet");
    s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    supportActionBar.setTitle(s);

    ListView outletList = (ListView)findViewById(R.id.outletList);
    String outletType = getIntent().getStringExtra("outletType");
    outletAdapter = new OutletAdapter(this);
    // The list comes from the repository's outletsByType, keyed by the type string passed in by
    // the caller.
    outletAdapter.outlets = OutletRepository.outletsByType.get(outletType);
    outletList.setAdapter(outletAdapter);
    outletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checks run in order: email first, then verification level. An outlet reaches the
        // amount screen only when neither blocks it.
        Outlet outlet = outletAdapter.getItem(position);
        // The email counts as missing when it is null, equals "null" ignoring case, or is blank
        // after trimming. The null test comes first so the two method calls after it are never
        // made on null.
        if (outlet.isEmailRequired && (AppSession.getInstance().getStoredEmail(CashInOutletsActivity.this) == null ||
                                          AppSession.getInstance().getStoredEmail(CashInOutletsActivity.this).equalsIgnoreCase("null") ||
                                          AppSession.getInstance().getStoredEmail(CashInOutletsActivity.this).trim().isEmpty())) {
          AlertDialog.Builder alert = new AlertDialog.Builder(
              CashInOutletsActivity.this);

          alert.setPositiveButton("Verify",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                  verificationDialog.cancel();

                  Intent i = new Intent(CashInOutletsActivity.this,
                      VerifyEmailActivity.class);
                  i.putExtra("pin", AppSession.getInstance().pin);
                  startActivityForResult(i, 0);
                }
              });

          alert.setNegativeButton("Cancel",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                  verificationDialog.cancel();
                }
              });
          alert.setMessage(getResources()
              .getString(
                  R.string.email_verification_requred));
          verificationDialog = alert.create();

          verificationDialog.show();
        } else if (outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(CashInOutletsActivity.this)) {
          String message;
          // Only levels 2, 3 and 4 have their own string resources. Any other required level, such
          // as 5, gets the generic text.
          switch (outlet.verificationLevel) {
            case 2:
              message = getString(R.string.id_verification_required);
              break;
            case 3:
              message = getString(R.string.address_verification_required);
              break;
            case 4:
              message = getString(R.string.business_verification_required);
              break;
            default:
              message = "This option requires additional verification";
              break;
          }
          AlertDialog.Builder alert = new AlertDialog.Builder(CashInOutletsActivity.this);

          alert.setPositiveButton("Verify",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                  verificationDialog.cancel();

                  Intent i = new Intent(CashInOutletsActivity.this,
                      VerificationActivity.class);
                  i.putExtra("pin", AppSession.getInstance().pin);
                  startActivityForResult(i, 0);
                }
              });

          alert.setNegativeButton("Cancel",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                  verificationDialog.cancel();
                }
              });
          alert.setMessage(message);
          verificationDialog = alert.create();

          verificationDialog.show();
        } else {
          // Records step 1 of the cash deposit checkout with Value "2". The "Outlet Type" property
          // carries the outlet's iconUrl.
          Analytics.with(CashInOutletsActivity.this)
              .track(
                  "Completed Checkout Step",
                  new com.segment.analytics.Properties()
                      .putValue(
                          "User ID",
                          AppSession.getInstance().getUserId(
                              CashInOutletsActivity.this))
                      .putValue("Category", "Cash Deposit")
                      .putValue("Label", "Selected Outlet")
                      .putValue(
                          "Region",
                          RegionHelper.getInstance().getRegion(
                              CashInOutletsActivity.this))
                      .putValue("Outlet Type", outlet.iconUrl)
                      .putValue("Outlet ID", outlet.id)
                      .putValue(
                          "Value",
                          String.valueOf(
                              2))
                      .putValue(
                          "Step",
                          String.valueOf(
                              1)));

          Intent intentAmount = new Intent(CashInOutletsActivity.this, CashInAmountActivity.class);
          intentAmount.putExtra("pin", AppSession.getInstance().pin);
          // The extra is taken from OutletManager.models, looked up by the outlet's id, not from
          // the adapter's Outlet object.
          intentAmount.putExtra("outlet", OutletManager.models.get(outlet.id));
          // Forwards the caller's preselectBTCCurrency flag, which defaults to false when the
          // extra is absent.
          intentAmount.putExtra("preselectBTCCurrency", getIntent().getBooleanExtra("preselectBTCCurrency", false));
          // Request code 1 is the only code onActivityResult acts on.
          startActivityForResult(intentAmount, 1);
          overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
      }
    });

    // Both view events are sent on every creation, including recreation after a configuration
    // change, and carry the same user, region and value properties as the selection event.
    Analytics.with(CashInOutletsActivity.this).track(
            "Viewed Checkout Step",
            new com.segment.analytics.Properties()
                    .putValue("User ID", AppSession.getInstance().getUserId(CashInOutletsActivity.this))
                    .putValue("Category", "Cash Deposit")
                    .putValue("Label", "Viewed Outlet Listing")
                    .putValue("Region", RegionHelper.getInstance().getRegion(CashInOutletsActivity.this))
                    .putValue("Value", String.valueOf(2))
                    .putValue("Step", String.valueOf(1)));

    Analytics.with(CashInOutletsActivity.this).track(
            "Viewed Product Category",
            new com.segment.analytics.Properties()
                    .putValue("User ID", AppSession.getInstance().getUserId(CashInOutletsActivity.this))
                    .putValue("Category", "Cash Deposit")
                    .putValue("Region", RegionHelper.getInstance().getRegion(CashInOutletsActivity.this))
                    .putValue("Value", String.valueOf(2)));
  }

  @Override
  public void onBackPressed() {
    // The slide-left/right pair is overridden after finishing, so going back animates opposite to
    // the forward slide used for the amount screen.
    super.onBackPressed();
    finish();
    overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
        // The Up button closes the screen with the same reverse slide as Back.
        case android.R.id.home:
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
    }
    return handled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A RESULT_OK from the amount screen closes this screen and returns RESULT_OK with no data to
    // the caller. Any other result keeps the list open so another outlet can be chosen.
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK) {
          setResult(RESULT_OK, null);
          finish();
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
