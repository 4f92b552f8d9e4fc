/*
 * Shows a four-digit PIN keypad that either unlocks the app against the stored PIN or, when the
 * intent's MODE extra is 1, has the user choose a new PIN and then confirm it. Digits build up in
 * enteredPin. After the fourth digit, a delayed task compares it with storedPin or firstEnteredPin
 * and reports each unlock try to AppSession.pinTry. On Android M and later, checkFingerprintAuth
 * may offer fingerprint unlock or start it through FingerprintAuthenticator, and a successful scan
 * ends the screen the same way a correct PIN does. An unauthorize broadcast closes the screen; its
 * receiver is unregistered in onDestroy.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.ui.handlers.PinCancelListener;
import app.ui.handlers.PinLogoutListener;
import app.ui.handlers.PinFingerprintOkListener;
import app.ui.handlers.PinFingerprintSplashListener;
import app.auth2.fingerprint.FingerprintAuthenticator;
import app.auth.biometric.BiometricCallback;
import app.config.AppUtils;
import app.config.LocaleUtils;

import com.segment.analytics.Analytics;

public class PinActivity extends Activity
{
	public TextView promptText;
	public TextView promptSubText;
	public ImageView biometricAuthButton;
	public TextView emailText;
	public TextView logoutText;
	public TextView[] pinBoxes;
	public Button[] numberButtons;
	public Button clearButton;

	public AlertDialog confirmDialog;
	public FingerprintAuthenticator fingerprintAuthenticator;

	/**
	 * Digits typed so far. Its length never goes above pinBoxes.length, because the digit handler
	 * returns once that length is reached.
	 */
	public String enteredPin;
	public String storedPin;
	/**
	 * In mode 1 this is empty until the first four digits are accepted. It then holds them so the
	 * confirmation entry can be compared against them.
	 */
	public String firstEnteredPin;

	// 1 means a new PIN is being chosen and confirmed
	public int mode;
	public BroadcastReceiver unauthorizeReceiver;

	/**
	 * Read from the SHOULD_LAUNCH_SPLASH extra. When true, the paths that finish mode 1 start
	 * SplashActivity before calling finish.
	 */
	public boolean shouldLaunchSplash;

	public final MainApplication getMainApplication() {
		return (MainApplication) getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LocaleUtils.wrapContext(this, ((MainApplication)getApplication()).getLocale());
		super.onCreate(savedInstanceState);
		
		Analytics.with(this).screen(null, "PinActivity", null, null);
		
		// Any MODE other than 1, including the default 0, means unlocking against the stored PIN.
		mode = getIntent().getIntExtra("MODE", 0);

		if (getIntent() != null)
			shouldLaunchSplash = getIntent().getBooleanExtra("SHOULD_LAUNCH_SPLASH", false);

		setContentView(R.layout.activity_pin);
		
		enteredPin = "";
		// Read once here. A PIN saved later through setPin does not update this field.
		storedPin = AppSession.getInstance().getPin(this);
		
		Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		promptText = (TextView)findViewById(R.id.promptText);
        promptSubText = (TextView)findViewById(R.id.promptText2);
		pinBoxes = new TextView[4];
		pinBoxes[0] = (TextView)findViewById(R.id.pinBox0);
		pinBoxes[1] = (TextView)findViewById(R.id.pinBox1);
		pinBoxes[2] = (TextView)findViewById(R.id.pinBox2);
		pinBoxes[3] = (TextView)findViewById(R.id.pinBox3);
		numberButtons = new Button[10];
		numberButtons[0] = (Button)findViewById(R.id.button0);
		numberButtons[1] = (Button)findViewById(R.id.button1);
		numberButtons[2] = (Button)findViewById(R.id.button2);
		numberButtons[3] = (Button)findViewById(R.id.button3);
		numberButtons[4] = (Button)findViewById(R.id.button4);
		numberButtons[5] = (Button)findViewById(R.id.button5);
		numberButtons[6] = (Button)findViewById(R.id.button6);
		numberButtons[7] = (Button)findViewById(R.id.button7);
		numberButtons[8] = (Button)findViewById(R.id.button8);
		numberButtons[9] = (Button)findViewById(R.id.button9);

		// Each digit button appends its own label text to enteredPin, so the button labels must be
		// the digit characters.
		for (Button button : numberButtons)
		{
			button.setTypeface(regularFont);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Append our pin
					if (enteredPin.length() >= pinBoxes.length)
						return;
					enteredPin += ((Button)view).getText();
					if (enteredPin.length() <= pinBoxes.length)
					{
						// Stars the box at index length-1. For example, the second digit stars
						// pinBoxes[1].
						pinBoxes[enteredPin.length()-1].setText("*");
					}

					// Check if we are done entering our pin
					if (enteredPin.length() == pinBoxes.length)
					{
						// The check is posted 100 ms later on this thread's looper, so the fourth
						// star is drawn before the result replaces the screen or clears the boxes.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// First entry while choosing a PIN. It is kept in firstEnteredPin,
								// and the prompt switches to ask for confirmation.
								if (mode == 1 && firstEnteredPin.equals(""))
								{
									if (enteredPin.length() >= 4) {
										Analytics.with(PinActivity.this).track("Sign up: Entered pin", null, null);
										firstEnteredPin = enteredPin;
										enteredPin = "";
										AppUtils.setStyledText(promptText, R.string.please_confirm_your_pin, null, R.color.greyish_brown, true);
										promptSubText.setVisibility(View.GONE);
										clearPinBoxes();
									} else {
										Toast.makeText(PinActivity.this, "PIN must be at least " + 4 + " digits", Toast.LENGTH_LONG).show();
									}
								}
								else if (mode == 1)
								{
									// A mismatch clears both values, so the user starts over by
									// choosing the PIN again rather than only re-entering the
									// confirmation.
									if (enteredPin.equals(firstEnteredPin))
									{
										Analytics.with(PinActivity.this).track("Sign up: Confirmed pin", null, null);

										// Save pin and close activity
										AppSession.getInstance().setPin(enteredPin, PinActivity.this);
										Toast.makeText(PinActivity.this, "PIN Saved", Toast.LENGTH_SHORT).show();
										// On Android M and above when hasFingerprintHardware passes, the fingerprint
										// flow decides when to close. Otherwise the screen closes
										// now, starting the splash screen first if asked.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WalletUtils.hasFingerprintHardware((Context) PinActivity.this)) {
											checkFingerprintAuth();
										} else {
											getMainApplication().setTosAccepted(false);
											if (shouldLaunchSplash)
												startActivity(new Intent(PinActivity.this, SplashActivity.class));
											finish();
										}
									}
									else
									{
										// Reset everything
										firstEnteredPin = "";
										enteredPin = "";
										promptText.setText("Codes did not match, Try Again!");
										promptSubText.setVisibility(View.GONE);
										clearPinBoxes();
									}
								}
								else
								{
									// Check if our pin matches the stored one
									if (enteredPin.equals(storedPin))
									{
										// Pin matches! Record as such and close activity
										enteredPin = "";

										// Stamps BaseActivity.lastPausedMillis with the unlock
										// time, the same step the fingerprint success path takes.
										BaseActivity.lastPausedMillis = System.currentTimeMillis();

										getMainApplication().setTosAccepted(false);
										AppSession.getInstance().pinTry(PinActivity.this, true);
										finish();
									}
									else
									{
										// pinTry with false returns the attempts remaining. 0 and
										// -1 both close the screen with different messages, and
										// any other value resets the keypad. For example, 2 shows
										// "2 tries left" and 1 shows "1 try left".
										int attemptsLeft = AppSession.getInstance().pinTry(PinActivity.this, false);
										if (attemptsLeft == 0)
										{
											// Close activity
											Toast.makeText(PinActivity.this, "No tries left. Account has been logged out.", Toast.LENGTH_SHORT).show();
											finish();
										}
										else if (attemptsLeft == -1)
										{
											// Close activity
											Toast.makeText(PinActivity.this, "We've made updates to our authentication process. Please login again.", Toast.LENGTH_SHORT).show();
											finish();
										}
										else
										{
											// Reset everything
											clearPinBoxes();
											enteredPin = "";
											promptText.setText("Invalid Pin!");
											promptSubText.setVisibility(View.GONE);
											Toast.makeText(PinActivity.this, attemptsLeft + (attemptsLeft == 1 ? " try left" : " tries left"), Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
						, 100);
					}
				}
			});
		}

        // Clear discards the whole entry, not just the last digit.
        clearButton = (Button)findViewById(R.id.buttonClear);
        clearButton.setTypeface(regularFont);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				enteredPin = "";

				clearPinBoxes();
            }
        });

        biometricAuthButton = (ImageView)findViewById(R.id.buttonBiometricAuth);
        emailText = (TextView) findViewById(R.id.emailText);
        logoutText = (TextView) findViewById(R.id.logoutText);

		// In mode 1 no fingerprint handling is set up here; fingerprint only comes into play after
		// the PIN is confirmed.
		if (mode == 1)
		{
			AppUtils.setStyledText(promptText, R.string.please_choose_your_pin, null, R.color.greyish_brown, true);
			promptSubText.setVisibility(View.VISIBLE);
			firstEnteredPin = "";
		}
		else
		{
            // Before Android M the fingerprint button is hidden. From M on, tapping it re-runs the
            // same setup that runs right away here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                biometricAuthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchFingerprintCheck(PinActivity.this);
                    }
                });
                checkFingerprintAuth();
            } else {
                biometricAuthButton.setVisibility(View.INVISIBLE);
            }
		}

		// If no stored email or phone is found, the cached profile is loaded and read again.
		// startFingerprintScan repeats this lookup.
		AppSession session = AppSession.getInstance();
		String emailOrPhone = session.getEmailOrPhone(this);
		if (emailOrPhone.equals("") && session.loadCachedProfile(this)) {
			emailOrPhone = session.getEmailOrPhone();
		}

		// With an identity, the email is shown and a logout confirmation is offered. Without one,
		// the session is logged out and the screen closes.
		if (!emailOrPhone.equals("")) {
            emailText.setText(emailOrPhone);
            logoutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any earlier dialog is dismissed first. confirmDialog is shared with the
                    // fingerprint opt-in dialog, so only one is showing at a time.
                    if (confirmDialog != null && confirmDialog.isShowing())
                        confirmDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(PinActivity.this);
                    builder.setPositiveButton("Logout", new PinLogoutListener(PinActivity.this));
                    builder.setNegativeButton("Cancel", new PinCancelListener(PinActivity.this));
                    builder.setMessage("Are you sure you want to log out?");
                    confirmDialog = builder.create();
                    confirmDialog.show();
                }
            });
        } else {
            emailText.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            session.logout(this);
            getMainApplication().setTosAccepted(false);
            finish();
        }

        // This is registered even when the branch above has already called finish; onDestroy
        // unregisters it in either case.
        unauthorizeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(unauthorizeReceiver, new IntentFilter("asia.coins.mobile.unauthorize"));
	}

    /**
     * Back sends the user to the home screen instead of finishing, so Back cannot dismiss the PIN
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any fingerprint scan still running when the screen is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintAuthenticator != null)
                fingerprintAuthenticator.cancel();
        }

        if (unauthorizeReceiver != null)
            unregisterReceiver(unauthorizeReceiver);
    }

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the authenticator's request code is routed to its handler. Other codes go to the
        // default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == FingerprintAuthenticator.PERMISSION_REQUEST_CODE) {
            fingerprintAuthenticator.handler.onPermissionResult();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static wrapper used by the fingerprint button's click listener.
     */
    public static void launchFingerprintCheck(PinActivity activity) {
        activity.checkFingerprintAuth();
    }

	/**
	 * Sets up fingerprint unlock. If it is enabled, a scan starts; if it is off and the opt-in was
	 * never seen, an opt-in dialog is shown. When the isDeviceSecure/hasEnrolledFingerprint checks fail, a toast is shown, and
	 * in mode 1 the screen closes.
	 */
	public final void checkFingerprintAuth() {
		boolean isFingerPrintAuthEnabled, hasSeenFingerPrintAuthOptin;
        AppSession appSession = AppSession.getInstance();
        if (appSession == null)
			return;
		// Points the shared session's preferences at the user preference file before reading the
		// opt-in flag from it.
		appSession.preferences = getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", MODE_PRIVATE);
		hasSeenFingerPrintAuthOptin = appSession.preferences.getBoolean("HAS_SEEN_FINGERPRINT_AUTH_OPTIN", false);
		isFingerPrintAuthEnabled = appSession.isFingerprintAuthEnabled(this);

		// Everything below needs Android M or later and fingerprint hardware; otherwise the button
		// is just hidden.
		if (WalletUtils.isMarshmallowOrLater() && WalletUtils.hasFingerprintHardware(this)) {
			if (WalletUtils.isDeviceSecure(this) && WalletUtils.hasEnrolledFingerprint(this)) {
                // When fingerprint unlock is enabled, an authenticator tied to promptSubText is
                // created, the button is shown and a scan starts at once.
                if (isFingerPrintAuthEnabled) {
                    fingerprintAuthenticator = FingerprintAuthenticator.create(this, promptSubText);
                    biometricAuthButton.setVisibility(View.VISIBLE);
                    startFingerprintScan();
                } else if (!hasSeenFingerPrintAuthOptin) {
                    biometricAuthButton.setVisibility(View.INVISIBLE);
			
					final AppSession optinSession = AppSession.getInstance();

					if (confirmDialog != null && confirmDialog.isShowing())
						confirmDialog.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
					builder.setPositiveButton("Enable", new PinFingerprintOkListener(this, optinSession));
					builder.setNegativeButton("Later", new PinFingerprintSplashListener(this, optinSession));
					builder.setMessage("Would you like to enable fingerprint authentication?");
					confirmDialog = builder.create();
					confirmDialog.show();
				} else if (mode == 1) {
					getMainApplication().setTosAccepted(false);
					if (shouldLaunchSplash)
						startActivity(new Intent(this, SplashActivity.class));
					finish();
				}
            } else {
                // The no_device_pin message is used when hasEnrolledFingerprint passes, otherwise the
                // no_added_fingerprint message.
                String message = getString(WalletUtils.hasEnrolledFingerprint(this) ? R.string.fingerprint_message_no_device_pin : R.string.fingerprint_message_no_added_fingerprint);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                biometricAuthButton.setVisibility(View.INVISIBLE);
                if (mode == 1) {
                    getMainApplication().setTosAccepted(false);
					if (shouldLaunchSplash)
						startActivity(new Intent(this, SplashActivity.class));
                    finish();
                }
            }
		} else {
            biometricAuthButton.setVisibility(View.INVISIBLE);
		}
	}

	public final void startFingerprintScan() {
        // Does nothing unless checkFingerprintAuth created an authenticator, which happens only
        // when fingerprint unlock is enabled and the device checks pass.
        if (fingerprintAuthenticator != null) {
			AppSession session = AppSession.getInstance();
            String emailOrPhone = session.getEmailOrPhone(this);
			if (emailOrPhone.equals("") && session.loadCachedProfile(this)) {
				emailOrPhone = session.getEmailOrPhone();
			}
			fingerprintAuthenticator.authenticate(this, getString(R.string.scan_your_fingerprint_pin), emailOrPhone, "", new BiometricCallback() {

                @Override
                public void onSuccess() {
                    // A successful scan turns the fingerprint setting on if it is off.
                    if (!AppSession.getInstance().isFingerprintAuthEnabled(PinActivity.this))
                        AppSession.getInstance().setFingerprintAuthEnabled(PinActivity.this, true);
                    // In mode 1 a successful scan completes setup. In unlock mode it repeats the
                    // correct-PIN steps: timestamp, pinTry with true, then finish.
                    if (mode == 1) {
                        getMainApplication().setTosAccepted(false);
						if (shouldLaunchSplash)
							startActivity(new Intent(PinActivity.this, SplashActivity.class));
                        finish();
                    } else {
						BaseActivity.lastPausedMillis = System.currentTimeMillis();
						getMainApplication().setTosAccepted(false);
                        AppSession.getInstance().pinTry(PinActivity.this, true);
                        finish();
                    }
                }

                @Override
                public void onHelp(int helpCode, CharSequence helpString) {
                    Toast.makeText(PinActivity.this, helpString, Toast.LENGTH_SHORT).show();
                }

                // A failed match does nothing, so the user can scan again or type the PIN.
                @Override
                public void onFailure() {
                }

                @Override
                public void onError(int errorCode, CharSequence errString) {
                    Toast.makeText(PinActivity.this, errString, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

	/**
	 * Only the displayed stars are cleared; callers reset enteredPin themselves.
	 */
	public final void clearPinBoxes()
	{
		pinBoxes[0].setText("");
		pinBoxes[1].setText("");
		pinBoxes[2].setText("");
		pinBoxes[3].setText("");
	}
}
