/*
 * Lets the user pick how to send a chosen currency (scan a QR code, choose a contact, type an
 * address, print a QR code or, for PBTC only, pay out to banks, e-wallets, red envelopes and
 * remittance centers) and routes each choice to the screen that completes it. onCreate reads the
 * currency, labels and shows or hides the option cards, and wires clicks through a 100 ms delayed
 * selfie prompt. onStart builds the two permission controllers those clicks rely on, and onStop
 * detaches them and disposes the background tasks. Scanned codes come back through
 * onActivityResult, which parses them per currency and checks the checksum on other payloads
 * before looking them up or printing them.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import fingerprint.cookie.ErrorLogger;
import app.auth.tasks.AppStateTask;
import app.auth.tasks.UserInfoLoadTask;
import app.mapper.OutletMapper;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.ContactPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.wallet.account.DecodeEmvUseCase;
import app.pelbetec.mapper.ProductDtoMapper;
import app.ui.handlers.FontSpan;
import app.ui.handlers.WalletScanCallback;
import app.ui.handlers.WalletSendCallback;
import app.ui.handlers.WalletSendResultListener;
import app.ui.handlers.WalletSendVisibilityCallback;
import app.config.AppUtils;
import app.config.WalletSettings;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import app.mobile.core.account.AppSession;
import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;
import java.util.Map;
import wallet.util.WalletUtils;
import com.devspark.appmsg.AppMsg;

public class WalletSendActivity extends BaseActivity {
  /**
   * True only while a scan started from the print card; startQrScan and the EMV branch of
   * onActivityResult read it to choose printing over sending.
   */
  public boolean printRequested;
  /**
   * Currency code from the launching intent, or "BTC" when absent or blank; it drives labels, card
   * visibility and QR parsing.
   */
  public String currency;
  public DecodeEmvUseCase addressResolver;
  public UserInfoLoadTask sendPresenter;
  public AppStateTask qrLookup;
  /**
   * Shared by the red envelope request and the wallet-id lookup; each dismisses any dialog still
   * showing before replacing it.
   */
  public ProgressDialog progressDialog;
  public OutletDetailsUseCase redEnvelopeRequest;
  /**
   * Both controllers are rebuilt in every onStart and detached in onStop, so click handlers assume
   * onStart has already run.
   */
  public PermissionController friendsSendHelper;
  public PermissionController qrScanHelper;
  public View scanQrCard;
  public View sendToFriendsCard;
  public View printQrCard;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the soft keyboard hidden, since this screen only offers choice cards.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_wallet_send2);

    Analytics.with(this).screen(null, "WalletSendActivity2", null, null);

    addressResolver = new DecodeEmvUseCase(getAppInstance().getComponent().getWalletService());
    sendPresenter = new UserInfoLoadTask(this);
    qrLookup = new AppStateTask(this);
    OutletApi apiService = getAppInstance().getComponent().getNotificationService();
    redEnvelopeRequest = new OutletDetailsUseCase(apiService, new OutletMapper(new ProductDtoMapper()));
    // getExtras() returns null when the intent has no extras, so the NullPointerException caught
    // below falls back to "BTC" just as a null or blank value does.
    try {
      currency = getIntent().getExtras().getString("currency");

      if (currency == null || currency.trim().equals("")) {
        currency = "BTC";
      }
    } catch (NullPointerException ex) {
      currency = "BTC";
    }

    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);

    SpannableString title;

    // PBTC is shown as PHP, so the title reads "Send PHP"; any other code appears as is, for
    // example "Send ETH".
    if (currency.equals("PBTC")) {
      title = new SpannableString("Send PHP");
    } else {
      title = new SpannableString("Send " + currency);
    }

    // The span runs from 0 to the title length, so the font applies to the whole title.
    title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ab.setTitle(title);

    printRequested = false;

    scanQrCard = findViewById(R.id.scanQrCard);
    View chooseContactCard = findViewById(R.id.chooseContactCard);
    View enterAddressCard = findViewById(R.id.enterAddressCard);
    sendToFriendsCard = findViewById(R.id.sendToFriendsCard);
    View sendCashCard = findViewById(R.id.sendCashCard);
    View sendEwalletCard = findViewById(R.id.sendEwalletCard);
    View remittanceCard = findViewById(R.id.remittanceCard);
    View redEnvelopeCard = findViewById(R.id.redEnvelopeCard);
    ImageView typeIcon = (ImageView) findViewById(R.id.typeIcon);
    TextView sendCardLabel = (TextView) findViewById(R.id.sendCardLabel);
    TextView scanQrText = (TextView) findViewById(R.id.scanQrText);
    TextView enterWalletAddressText = (TextView) findViewById(R.id.enterWalletAddressText);
    ImageView enterWalletAddressIcon = (ImageView) findViewById(R.id.enterWalletAddressIcon);
    ImageView scanQrCardIcon = (ImageView) findViewById(R.id.scanQrCardIcon);
    printQrCard = findViewById(R.id.printQrCard);

    // These four currencies get generic scan text and no address entry card; every other currency
    // gets its own code in the labels and, for BCH, ETH, XRP and USDC, its own icons.
    if (currency.equals("PBTC") || currency.equals("THB")
        || currency.equals("IDR")
        || currency.equals("USD")) {
      scanQrText.setText("Scan QR Code");
      enterWalletAddressText.setText("Enter BTC Wallet Address");
      enterAddressCard.setVisibility(View.GONE);
    } else {
      scanQrText.setText("Scan " + currency + " QR Code");
      enterWalletAddressText.setText("Enter " + currency + " Wallet Address");

      if (currency.equals("BCH")) {
        scanQrCardIcon.setImageResource(R.drawable.ic_wallet_scan_bch);
        enterWalletAddressIcon.setImageResource(R.drawable.ic_wallet_bch);
      } else if (currency.equals("ETH")) {
        scanQrCardIcon.setImageResource(R.drawable.ic_wallet_scan_eth);
        enterWalletAddressIcon.setImageResource(R.drawable.ic_wallet_eth);
      } else if (currency.equals("XRP")) {
        scanQrCardIcon.setImageResource(R.drawable.ic_wallet_scan_xrp);
        enterWalletAddressIcon.setImageResource(R.drawable.ic_wallet_xrp);
      } else if (currency.equals("USDC")) {
        scanQrCardIcon.setImageResource(R.drawable.ic_wallet_scan_xrp);
        enterWalletAddressIcon.setImageResource(R.drawable.ic_crypto_usdc);
      }
    }

    // When the session already has a cached agent key, the print card is visible only for QR
    // agents; otherwise the user info task runs on the io scheduler with results on the main
    // thread through WalletSendVisibilityCallback, and visibility is not set here.
    if (AppSession.getInstance().hasQrcodeAgentKey(this)) {
      printQrCard.setVisibility(AppSession.getInstance().isQrcodeAgent(this) ? View.VISIBLE : View.GONE);
    } else {
      sendPresenter.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletSendVisibilityCallback(this));
    }

    getResources().getColor(R.color.ripple);
    AppUtils.addRipple(sendToFriendsCard);
    // Logs the currency, then after 100 ms asks for the selfie prompt; only a confirm goes on to
    // the contacts permission check, and a dismiss drops the action.
    sendToFriendsCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics tracker = Analytics.with(WalletSendActivity.this);

        Properties params = new Properties();
        params.put("currency", currency);
        tracker.track("Send Click External-Send", params, null);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
              @Override
              public void onConfirm() {
                friendsSendHelper.checkPermission();
              }

              @Override
              public void onDismiss() {
              }
            });
          }
        }, 100);
      }
    });

    getResources().getColor(R.color.ripple);
    AppUtils.addRipple(scanQrCard);
    scanQrCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.with(WalletSendActivity.this).track("Send Click QRScan", null,
            null);
        // Cleared so that a valid code from this scan is sent, not printed, even if the print card
        // was used earlier.
        printRequested = false;
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
              @Override
              public void onConfirm() {
                qrScanHelper.checkPermission();
              }

              @Override
              public void onDismiss() {
              }
            });
          }
        }, 100);
      }
    });

    getResources().getColor(R.color.ripple);
    AppUtils.addRipple(printQrCard);
    printQrCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Shares the camera permission and scan flow with the scan card; this flag is the only
        // difference, read later in startQrScan and onActivityResult.
        printRequested = true;
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
              @Override
              public void onConfirm() {
                qrScanHelper.checkPermission();
              }

              @Override
              public void onDismiss() {
              }
            });
          }
        }, 100);
      }
    });

    getResources().getColor(R.color.ripple);
    AppUtils.addRipple(chooseContactCard);
    // Unlike the friends card, this goes straight to the contacts permission check with no selfie
    // prompt and no analytics event.
    chooseContactCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            friendsSendHelper.checkPermission();
          }
        }, 100);
      }
    });

    getResources().getColor(R.color.ripple);
    AppUtils.addRipple(enterAddressCard);
    // Only shown for currencies outside PBTC, THB, IDR and USD; after the selfie prompt it opens
    // address entry for the current currency without a request code.
    enterAddressCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.with(WalletSendActivity.this).track("Send Click Enter Wallet",
            null, null);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
              @Override
              public void onConfirm() {
                // Open EnterCryptoAddressActivity
                SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this);
                navigator.animate = false;
                Intent intent = new Intent(navigator.activity, EnterCryptoAddressActivity.class);
                intent.putExtra("currency", currency);
                navigator.startIfLoggedIn(intent);
              }

              @Override
              public void onDismiss() {
              }
            });
          }
        }, 100);
      }
    });

    // The four payout cards are wired only for PBTC and hidden for every other currency.
    if (currency.equals("PBTC")) {
      typeIcon.setImageResource(R.drawable.ic_wallet_send_to_bank);
      sendCardLabel.setText(R.string.send_bank_account);

      getResources().getColor(R.color.ripple);
      AppUtils.addRipple(sendCashCard);
      sendCashCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.with(WalletSendActivity.this).track("Send Click Cash-Send",
              null, null);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                @Override
                public void onConfirm() {
                  // The first argument is the outlet type filter and the second the list title;
                  // both go to OutletListActivity through openOutletList.
                  openOutletList("bank", "Banks");
                }

                @Override
                public void onDismiss() {
                }
              });
            }
          }, 100);
        }
      });

      getResources().getColor(R.color.ripple);
      AppUtils.addRipple(sendEwalletCard);
      sendEwalletCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.with(WalletSendActivity.this).track(" Send Click E-Wallet",
              null, null);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                @Override
                public void onConfirm() {
                  openOutletList("ewallet", "E-Wallets");
                }

                @Override
                public void onDismiss() {
                }
              });
            }
          }, 100);
        }
      });

      getResources().getColor(R.color.ripple);
      AppUtils.addRipple(redEnvelopeCard);
      redEnvelopeCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.with(WalletSendActivity.this).track("Send Click FendaTia",
              null, null);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                @Override
                public void onConfirm() {
                  // isFinishing guards against dismissing a dialog attached to a closing activity.
                  if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                  }

                  progressDialog = ProgressDialog.show(WalletSendActivity.this, null,
                      getString(R.string.loading));

                  // The use case reads outletId when executed, so it must be set before execute;
                  // the result goes to WalletSendResultListener on the main thread.
                  redEnvelopeRequest.outletId = "red_envelope";
                  redEnvelopeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                      new WalletSendResultListener(WalletSendActivity.this));
                }

                @Override
                public void onDismiss() {
                }
              });
            }
          }, 100);
        }
      });

      getResources().getColor(R.color.ripple);
      AppUtils.addRipple(remittanceCard);
      remittanceCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.with(WalletSendActivity.this).track("Send Click Pera Padala", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              SelfiePromptDialog.showSelfiePrompt(WalletSendActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                @Override
                public void onConfirm() {
                  openOutletList("moneygram_pickup_express", "Remittance Centers");
                }

                @Override
                public void onDismiss() {
                }
              });
            }
          }, 100);
        }
      });
    } else {
      sendCashCard.setVisibility(View.GONE);
      sendEwalletCard.setVisibility(View.GONE);
      redEnvelopeCard.setVisibility(View.GONE);
      remittanceCard.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar up arrow, enabled in onCreate, simply closes this screen.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are ignored. Code 2 comes from startQrScan, and code 3 from
    // every send flow started with that code and from openOutletList.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // QR Scan result
        case 2: {
          Analytics.with(WalletSendActivity.this).track("Valid QR Scan", null,
              null);
          String qrResult = data.getStringExtra("address");
          boolean isValid = false;
          // ETH and USDC share the same address format: after removing the 9-character "ethereum:"
          // prefix the code must be exactly 42 characters, "0x" plus 40 hex digits.
          if (currency.equals("ETH") || currency.equals("USDC")) {
            boolean isHex;
            if (qrResult.startsWith("ethereum:")) {
              qrResult = qrResult.substring(9);
            }

            if (qrResult.length() == 42 && qrResult.startsWith("0x") && qrResult.substring(2).matches("[0-9a-fA-F]+")) {
              isHex = true;
            } else {
              isHex = false;
            }
            isValid = isHex;

            if (isValid) {
              startBitcoinSend(qrResult);
            } else {
              showToast("Oops, that's not a valid ETH QR code!");
            }
          } else if (currency.equals("BCH")) {
            // Strips "bitcoincash:" (12 characters) or "bchtest:" (8 characters); the remainder is
            // passed on without further checks.
            if (qrResult.startsWith("bitcoincash:")) {
              qrResult = qrResult.substring(12);
            } else if (qrResult.startsWith("bchtest:")) {
              qrResult = qrResult.substring(8);
            }
            startBitcoinSend(qrResult);
          } else if (currency.equals("XRP")) {
            if (qrResult.startsWith("ripple:")) {
              qrResult = qrResult.substring(7);
            } else if (qrResult.startsWith("xrp:")) {
              qrResult = qrResult.substring(4);
            }

            // After the "ripple:" or "xrp:" prefix is removed, a code carrying a "?dt=" tag goes
            // straight to sending; a bare address opens address entry prefilled with it so the
            // user can complete it.
            if (qrResult.contains("?dt=")) {
              startBitcoinSend(qrResult);
            } else {
              SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this);
              navigator.animate = false;
              Intent intent = new Intent(navigator.activity, EnterCryptoAddressActivity.class);
              intent.putExtra("currency", currency);
              if (qrResult != null) {
                intent.putExtra("address", qrResult);
              }
              navigator.startIfLoggedIn(intent);
            }
          } else if (currency.equals("BTC") && qrResult.startsWith("bitcoin:")) {
            try {
              String address;
              if (qrResult.contains("?")) {
                final String[] qrr = qrResult.split("\\?");
                address = qrr[0];
              } else {
                address = qrResult;
              }

              address = address.split(":")[1];
              address = address.replace("/", "");

              final Map<String, List<String>> queries = AppUtils.parseQuery(qrResult);
              SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this, 3);
              String btcAmount = null;
              String phpAmount = null;

              if (queries.get("amount") != null) {
                btcAmount = queries.get("amount").get(0);
              }

              if (queries.get("amount_php") != null) {
                phpAmount = queries.get("amount_php").get(0);
              }

              Intent intent = new Intent(navigator.activity, SendBitcoinActivity.class);
              intent.putExtra("currency", currency);
              intent.putExtra("pin", AppSession.getInstance().pin);
              intent.putExtra("isJwt", false);
              intent.putExtra("isEmv", false);
              if (address != null) {
                intent.putExtra("address", address);
              }
              if (phpAmount != null) {
                intent.putExtra("phpAmount", phpAmount);
              }
              if (btcAmount != null) {
                intent.putExtra("btcAmount", btcAmount);
              }
              navigator.startIfLoggedIn(intent);
            } catch (Exception e) {
              e.printStackTrace();
              ErrorLogger.log(e);
            }
          } else if (qrResult.startsWith("coins:")) {
            openSendBitcoin(qrResult, true, false, null);
          } else if (currency.equals("BTC") && qrResult.length() >= 25 && qrResult.length() <= 34) {
            openSendBitcoin(qrResult, false, false, null);
          } else {
            isValid = false;
            // Only non-empty payloads up to 512 characters that start with "000201" are checked;
            // anything else stays invalid and ends in the invalid-scan message.
            if (qrResult.length() != 0 && qrResult.length() <= 512) {
              if (qrResult.startsWith("000201")) {
                // The last four characters are the checksum value and the four before them its tag
                // and length. For a 100-character code, lChecksum is 96 and spos is 92: characters
                // 92-93 must be "63", 94-95 give clength, and the CRC covers the first 100 -
                // clength characters.
                int lChecksum = qrResult.length() - 4;
                int spos = lChecksum - 4;

                try {
                  if (qrResult.substring(spos, spos + 2).equals("63")) {
                    int clength = Integer.parseInt(qrResult.substring(spos + 2, spos + 4));
                    byte[] bytes = qrResult.substring(0, qrResult.length() - clength).getBytes();

                    // CRC-16/CCITT over the payload, compared with the trailing checksum field
                    int crc = 0xFFFF;
                    int polynomial = 0x1021;

                    // Each byte is fed most significant bit first; when the bit shifted out of the
                    // CRC differs from the input bit, the polynomial is XORed in.
                    for (byte b : bytes) {
                      for (int i = 0; i < 8; i++) {
                        boolean bit = ((b >> (7 - i) & 1) == 1);
                        boolean c15 = ((crc >> 15 & 1) == 1);
                        crc <<= 1;

                        if (c15 ^ bit) crc ^= polynomial;
                      }
                    }

                    // The left shifts let the int grow past 16 bits, so it is masked before being
                    // formatted as four uppercase hex digits; the scanned value is uppercased too,
                    // so case does not matter.
                    crc &= 0xffff;
                    String computedChecksum = String.format("%04x", crc).toUpperCase();
                    String scannedChecksum = qrResult.substring(lChecksum);
                    isValid = scannedChecksum.toUpperCase().equals(computedChecksum);
                  }
                } catch (Exception ex) {
                  ErrorLogger.log(ex);
                }
              }
            }

            if (isValid) {
              // printRequested is set by the print card and cleared by the scan card, so a valid
              // EMV scan goes to printing only when the scan began from the print card.
              if (printRequested) {
                Intent intent = new Intent(this, WalletPrintActivity.class);
                intent.putExtra("qrc", qrResult);
                startActivity(intent);
              } else {
                boolean needsWalletId = false;

                // A lookup needs a wallet id: with no payment systems configured one is always
                // fetched, and otherwise a missing id is first filled from saved preferences
                // before deciding.
                if (WalletSettings.getInstance().getPaymentSystems(WalletSendActivity.this) == null
                    || WalletSettings.getInstance().getPaymentSystems(WalletSendActivity.this).length == 0) {
                  needsWalletId = true;
                } else {
                  WalletSettings settings = WalletSettings.getInstance();

                  if (TextUtils.isEmpty(settings.walletId)) {
                    settings.walletId = getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE)
                        .getString("WALLET_ID_KEY", "");
                  }

                  if (TextUtils.isEmpty(settings.walletId)) {
                    needsWalletId = true;
                  }
                }

                if (needsWalletId) {
                  if (progressDialog != null && !WalletSendActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                  }

                  // Runs the app state task, whose WalletScanCallback receives the scanned code;
                  // otherwise the code goes straight to lookupQrAddress.
                  progressDialog = ProgressDialog.show(this, null, "Scanning QR Code..");
                  qrLookup.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletScanCallback(WalletSendActivity.this, qrResult));
                } else {
                  lookupQrAddress(qrResult);
                }
              }
            } else {
              // The rejected payload and currency go into the analytics event; the message names
              // PHP for PBTC and the currency code otherwise.
              Analytics tracker = Analytics.with(this);
              Properties params = new Properties();
              params.put("qrc", qrResult);
              params.put("currency", currency);
              tracker.track("Invalid QR Scan", params, null);
              showToast((currency.equals("PBTC") ? "Oops, that's not a valid QR code for PHP"
                  : String.format("Oops, that's not a valid %s QR code", currency)));
            }
          }
        }
        break;
        // Sending done
        case 3: {
          // A send flow started with request code 3 finished successfully, so this screen closes
          // as well.
          finish();
        }
        break;
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Contacts access leads to the P2P transfer screen; request code 4 must match the case in
    // onRequestPermissionsResult.
    friendsSendHelper = new PermissionController(new ContactPermissionRationale(sendToFriendsCard),
        new PermissionHandler() {
          @Override
          public PermissionState getPermissionState() {
            return WalletUtils.checkContactsPermission(WalletSendActivity.this);
          }

          @Override
          public void onGranted() {
            startP2PTransfer();
          }

          @Override
          public void requestPermission() {
            WalletUtils.requestContactsPermission(WalletSendActivity.this, 4);
          }
        });

    // Camera access leads to the scanner; request code 5 must match the case in
    // onRequestPermissionsResult.
    qrScanHelper = new PermissionController(new CameraPermissionRationale(scanQrCard),
        new PermissionHandler() {
          @Override
          public PermissionState getPermissionState() {
            return WalletUtils.checkCameraPermission((Activity) WalletSendActivity.this);
          }

          @Override
          public void onGranted() {
            startQrScan();
          }

          @Override
          public void requestPermission() {
            WalletUtils.requestCameraPermission(WalletSendActivity.this, 5);
          }
        });
  }

  @Override
  public void onStop() {
    super.onStop();
    // Detaches the controllers created in onStart so no listener outlives the visible activity;
    // disposing the tasks ends any work still running.
    friendsSendHelper.permissions.removeListener(friendsSendHelper);
    qrScanHelper.permissions.removeListener(qrScanHelper);

    if (addressResolver != null) {
      addressResolver.dispose();
    }

    if (sendPresenter != null) {
      sendPresenter.dispose();
    }

    if (qrLookup != null) {
      qrLookup.dispose();
    }

    if (redEnvelopeRequest != null) {
      redEnvelopeRequest.dispose();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Hands the result back to the matching controller, which reads the permission state again
    // through its handler; other codes are ignored.
    switch (requestCode) {
      case 4: {
        friendsSendHelper.onPermissionResult();
      }
      break;
      case 5: {
        qrScanHelper.onPermissionResult();
      }
      break;

      default: {
      }
      break;
    }
  }

  public final void startQrScan() {
    // Request code 2 routes the scanned result to the QR case of onActivityResult; "should-print"
    // is added only when the print card started the scan.
    SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this, 2);
    boolean shouldPrint = printRequested;
    navigator.animate = false;
    Intent intent = new Intent(navigator.activity, ScanQrActivity.class);
    if (shouldPrint) {
      intent.putExtra("should-print", shouldPrint);
    }
    navigator.startIfLoggedIn(intent);
  }

  public final void startP2PTransfer() {
    // Request code 3 makes a successful transfer close this screen; mode 0 is passed as is.
    SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this, 3);
    Intent intent = new Intent(navigator.activity, P2PActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("currency", currency);
    intent.putExtra("mode", 0);
    navigator.startIfLoggedIn(intent);
  }

  public final void openOutletList(String outletType, String outletName) {
    Intent intent = new Intent(this, OutletListActivity.class);
    intent.putExtra("outlet_list_type", 1);
    intent.putExtra("outlet_name", outletName);
    intent.putExtra("preselectBTCCurrency", false);
    intent.putExtra("pin", AppSession.getInstance().pin);

    // An empty type is left out of the intent.
    if (!TextUtils.isEmpty(outletType)) {
      intent.putExtra("outletType", outletType);
    }

    intent.putExtra("mode", 1);

    // Started for result with code 3, so a successful payout also finishes this screen.
    startActivityForResult(intent, 3);
  }

  public final boolean isWalletIdMissing() {
    // Despite the name, this reports whether the session has no phone number, treating null and
    // empty alike.
    return (AppSession.getInstance().getPhone(WalletSendActivity.this) == null
        || AppSession.getInstance().getPhone(WalletSendActivity.this).equals(""));
  }

  public final void showToast(String message) {
    AppMsg msgBar = AppMsg.makeText(WalletSendActivity.this, message, AppMsg.STYLE_ALERT);
    // Shown in alert style for 3000 ms.
    msgBar.setDuration(3000);
    msgBar.show();
  }

  public final void lookupQrAddress(String qrResult) {
    // Uses its own local dialog rather than the field, handing it to WalletSendCallback along with
    // the result; the use case reads emvString, so it is set before execute.
    ProgressDialog progressDialog = ProgressDialog.show(WalletSendActivity.this, null, "Scanning QR Code..");
    addressResolver.emvString = qrResult;
    addressResolver.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletSendCallback(WalletSendActivity.this, progressDialog));
  }

  public final void startBitcoinSend(String address) {
    // Sends a plain address with isJwt and isEmv false; request code 3 closes this screen after
    // success.
    SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this, 3);
    Intent intent = new Intent(navigator.activity, SendBitcoinActivity.class);
    intent.putExtra("currency", currency);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("isJwt", false);
    intent.putExtra("isEmv", false);
    if (address != null) {
      intent.putExtra("address", address);
    }
    navigator.startIfLoggedIn(intent);
  }

  public final void openSendBitcoin(String hashed, boolean isJwt, boolean isEmv, String phpAmount) {
    // Drops everything up to and including the first "coins:", the 6 characters added to the
    // index, so "coins:abc" becomes "abc"; input without the marker is passed unchanged.
    int index = hashed.indexOf("coins:");

    if (index != -1) {
      hashed = hashed.substring(index + 6);
    }

    SessionAwareNavigator navigator = new SessionAwareNavigator(WalletSendActivity.this, 3);
    Intent intent = new Intent(navigator.activity, SendBitcoinActivity.class);
    intent.putExtra("currency", currency);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("isJwt", isJwt);
    intent.putExtra("isEmv", isEmv);
    if (hashed != null) {
      intent.putExtra("hashed", hashed);
    }
    if (phpAmount != null) {
      intent.putExtra("phpAmount", phpAmount);
    }
    navigator.startIfLoggedIn(intent);
  }
}
