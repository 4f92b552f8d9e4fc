/*
 * Keeps the signed-in user's session as one shared object: auth token, PIN, profile fields,
 * verification flags, KYC notices and wallets, mirrored into the private USER_PREFS preferences
 * file. Most getters answer from the in-memory field and fall back to that file when the field is
 * empty, null or false, so a fresh process can answer without a network call. refreshProfile and
 * loadUserInfo fetch JSON with the in-memory token, fill the fields and write them back to
 * storage. saveLogin and restoreSession store and recover the token through encryptValue and
 * decryptValue, which use the Conceal library with an Android-ID or email entity and record which
 * key size each value used. pinTry counts failed PIN entries and calls logout at five, which
 * clears USER_PREFS, the wallet files and the fields; the KYC prompt helpers keep per-user
 * counters in DEVICE_PREFS, which logout does not clear.
 */
package app.mobile.core.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.cipher.IntegrityException;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;

import wallet.util.WalletUtils;

import app.auth.AppConfig;
import app.auth.DevicePrefs;
import app.auth.HttpClient;

import app.util.StringUtil;
import app.services.report.core.AppServices;
import app.services.report.core.state.store.SessionStore;
import app.account.ChangeRequest;
import app.account.Wallet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is in public fields that callers read and write directly; the Context-taking getters
 * only add the lazy fallback to stored preferences.
 */
public class AppSession {

	/**
	 * Created on the first getInstance call; logout resets the fields but keeps this same object.
	 */
	public static AppSession instance = null;

	/**
	 * Plain token in memory, stored encrypted under TOKEN; an empty string means no session, and
	 * getToken(ctx) and refreshProfile treat it as the signal to run restoreSession.
	 */
	public String token = "";
	public String email = "";
	/**
	 * Decrypted PIN cached by getPin; empty until the first read and again after logout.
	 */
	public String pin = "";
	public String userId = "";
	public String phone = "";
	public String facebookId = "";
	public String createdInRegion = "";
	public String pendingEmail = "";
	public String firstName = "";
	public String lastName = "";
	public String currentLocation;
	public String nationality = "";
	public String taiwanId;

	/**
	 * These flags act only as caches: their getters re-read storage while a flag is false, so once
	 * true it stays true in memory until loadUserInfo or logout resets it.
	 */
	public boolean identityVerified = false;
	public boolean identityPending = false;
	public boolean selfieVerified = false;
	public boolean selfiePending = false;
	public boolean selfieRejected = false;
	public boolean addressVerified = false;
	public boolean addressPending = false;

	public boolean businessVerified;
	public boolean businessPending;
	/** Set while the session waits for the PIN; cleared once a sign-in is confirmed. */
	public boolean locked;
	/** True while a sign-in attempt (authenticator) is being authorized; screens save it with their state. */
	public boolean authorizing;
	public com.braletix.asia.coinslibrary.utils.UserAuthenticator authenticator;
	/** The account's first virtual card, filled by loadVirtualCard; creationState 0 until loaded. */
	public com.braletix.asia.coinslibrary.virtualcards.VirtualCard virtualCard = new com.braletix.asia.coinslibrary.virtualcards.VirtualCard();
	/** Whether the last loadVirtualCard reached the server. */
	public boolean connected;
	public boolean basicInfoSubmitted;

	/**
	 * Set true only at the end of a successful loadUserInfo.
	 */
	public boolean loaded = false;
	/**
	 * 0 after a successful profile or user load, 401 for a missing token or a
	 * ClientProtocolException, the server status for ErrorResponseException; any other exception
	 * leaves it unchanged.
	 */
	public int lastErrorCode;
	/**
	 * A value of 0 tells pinTry the count has not been read yet in this process, so it loads the
	 * stored count first.
	 */
	public int pinFails = 0;
	public String tfAuthType;
    public String timeRange;

	/**
	 * Values below 1 count as not loaded, so getVerificationLevel re-reads storage for them.
	 */
	public int verificationLevel;

	public boolean kycRequired;
	public Date kycDeadline;
	public boolean fullKycRefresh;
	public boolean regularKycRefresh;
	public boolean kycReminder;
	public boolean kycRefreshFailed;
	public boolean kycRefreshOverdue;
	/**
	 * Starts true and is overwritten from can_send_funds on each loadUserInfo; isUnderageOrClosed
	 * treats false as a closed account.
	 */
	public boolean canSendFunds = true;

	public boolean longKyc;
	public boolean teller;
	public boolean staff;
	public boolean proWhitelisted;
	public boolean qrcodeAgent = false;
	public boolean mobileOnly = false;

	public String verifiedAs;
	public String verifiedAtText;
	public Date verifiedAt;
	public String birthDateText;
	public Date birthDate;
	public boolean walletPublic;
	public boolean cryptoWaiverAccepted;
	public String businessName;
	public String facebookName;
	public String paymentPrivacy;

	/**
	 * Reassigned to the USER_PREFS handle by nearly every method; it carries no state of its own
	 * beyond the last handle fetched.
	 */
	public SharedPreferences preferences;
	/**
	 * The cached* fields are dropped together by clearCaches after every successful
	 * refreshProfile.
	 */
	public String cachedHistory;
	public String cachedTransactions;
	public String cachedBalances;
	public String cachedRates;
	public String cachedLimits;
	public String cachedMeta;
	public String[] cachedTags;
	public String[] cachedIds;
	public String[] cachedNames;

	public String utmData;

	public Wallet btcWallet;
	public Wallet clpWallet;
	public Wallet pbtcWallet;

    public Wallet[] wallets;
    public List<ChangeRequest> trustedDevices;
	/**
	 * Maps a key-usage preference name such as ENCRYPTED_TOKEN_KEY to 0 for values written with
	 * the 128-bit key or 1 for the 256-bit key, mirroring ints stored under the same names.
	 */
	public HashMap<String, Integer> encryptionKeyUsage;
	/**
	 * 0 means not yet read; 1 makes the Android ID the crypto entity, any other value the email.
	 */
	public int encryptionType;

	/**
	 * Only the key-usage map is built here; every other field keeps its declared default.
	 */
	public AppSession() {
		new ArrayList<>();
		encryptionKeyUsage = new HashMap<String, Integer>();
	}


	/**
	 * Lazy creation on first call; later calls return the same object.
	 */
	public static AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}

		return instance;
	}

	public boolean isSignup(Context ctx) {
		// Read straight from storage each call, with no in-memory copy.
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_SIGNUP", false);
	}

	public void setSignupCompleted(boolean isSignup, Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_SIGNUP", isSignup);
		editor.apply();
	}

	public boolean isStaff(Context ctx) {
		// Only a false field triggers a read, so a true value is not checked against storage
		// again.
		if (!staff) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			staff = preferences.getBoolean("IS_STAFF", false);
		}
		return staff;
	}

	public boolean isWalletPublic(Context ctx) {
		if (!walletPublic) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			walletPublic = preferences.getBoolean("IS_WALLET_PUBLIC", false);
		}
		return walletPublic;
	}

	public boolean isFbSignup(Context ctx) {
		// A null context returns false instead of reading storage.
		if (ctx == null) {
			return false;
		}
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_FB_SIGNUP", false);
	}

	public void setFbSignup(boolean value, Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_FB_SIGNUP", value);
		editor.apply();
	}

	public boolean isSignupSession(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_SIGNUP_SESSION", false);
	}

	public void setSignupSession(boolean isSession, Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_SIGNUP_SESSION", isSession);
		editor.apply();
	}

	public void setUntrackedSignupSession(boolean isSession, Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_UNTRACKED_SIGNUP_SESSION", isSession);
		editor.apply();
	}

	public boolean isVerified(Context ctx) {
		// IS_VERIFIED is written by loadUserInfo from is_identity_verified.
		if (!identityVerified) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			identityVerified = preferences.getBoolean("IS_VERIFIED", false);
		}
		return identityVerified;
	}

	public boolean isIdentityRejected(Context ctx) {
		// Unlike the cached flags above, the rejected and expired states are read from storage on
		// every call.
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_IDENTITY_REJECTED", false);
	}

	public void setIdentityRejected(Context ctx, boolean isIdentityRejected) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_IDENTITY_REJECTED", isIdentityRejected);
		editor.apply();
	}

	public boolean isAddressRejected(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_ADDRESS_REJECTED", false);
	}

	public void setAddressRejected(Context ctx, boolean isAddressRejected) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_ADDRESS_REJECTED", isAddressRejected);
		editor.apply();
	}

	public boolean isMobileOnly(Context ctx) {
		if (!mobileOnly) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			mobileOnly = preferences.getBoolean("IS_MOBILE_ONLY", false);
		}
		return mobileOnly;
	}

	public boolean isIdentityExpired(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("IS_IDENTITY_EXPIRED", false);
	}

	public void setIdentityExpired(Context ctx, boolean isExpired) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_IDENTITY_EXPIRED", isExpired);
		editor.apply();
	}

	public boolean isIdentityPending(Context ctx) {
		if (!identityPending) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			identityPending = preferences.getBoolean("IS_IDENTITY_PENDING", false);
		}
		return identityPending;
	}


	public boolean isSelfieVerified(Context ctx) {
		if (!selfieVerified) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			selfieVerified = preferences.getBoolean("IS_SELFIE_VERIFIED", false);
		}
		return selfieVerified;
	}

    public boolean isSelfieRejected(Context ctx) {
        // Selfie rejection follows the same lazy pattern, refilled by loadUserInfo from
        // is_selfie_rejected.
        if (!selfieRejected) {
            preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            selfieRejected = preferences.getBoolean("IS_SELFIE_REJECTED", false);
        }
        return selfieRejected;
    }

    public boolean isSelfiePending(Context ctx) {
		if (!selfiePending) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			selfiePending = preferences.getBoolean("IS_SELFIE_PENDING", false);
		}
		return selfiePending;
	}

	public boolean isAddressVerified(Context ctx) {
		if (!addressVerified) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			addressVerified = preferences.getBoolean("IS_ADDRESS_VERIFIED", false);
		}
		return addressVerified;
	}

	public boolean isAddressPending(Context ctx) {
		if (!addressPending) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			addressPending = preferences.getBoolean("IS_ADDRESS_PENDING", false);
		}
		return addressPending;
	}


	public boolean isBusinessVerified(Context ctx) {
		if (!businessVerified) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			businessVerified = preferences.getBoolean("IS_BUSINESS_VERIFIED", false);
		}
		return businessVerified;
	}

	/** The two-factor method ("TF"), read from storage while not yet loaded; null or "null" when none is set. */
	public String getTwoFactorType(Context ctx) {
		// Reads only while the field is null; refreshProfile stores optString, which yields "" for
		// a missing key, so after a refresh the field is not null.
		if (tfAuthType == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			tfAuthType = preferences.getString("TF", null);
		}
		return tfAuthType;
	}

	public boolean isBusinessPending(Context ctx) {
		// Returns the in-memory value from the last loadUserInfo; the context is not used and
		// nothing is stored for this flag.
		return businessPending;
	}

	public boolean isFingerprintAuthEnabled(Context ctx) {
		// Fingerprint state lives only in storage and is read on each call.
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		return preferences.getBoolean("FINGERPRINT_AUTH_ENABLED", false);
	}

	public void setFingerprintAuthEnabled(Context ctx, boolean isFingerprintAuthEnabled) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("FINGERPRINT_AUTH_ENABLED",  isFingerprintAuthEnabled);
		editor.apply();

	}

	public void setFingerprintOptinSeen(Context ctx, boolean seen) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("HAS_SEEN_FINGERPRINT_AUTH_OPTIN",  seen);
		editor.apply();

	}

	public String getEmailOrPhone() {
        // Blank emails and the literal "null", which optString gives for a JSON null, fall through
        // to phone, which may itself be empty.
        if (email != null && !email.trim().isEmpty() && !email.equals("null")) {
            return email;
        }
        return phone;
    }

	// Returns the stored email or null if there is none. Does not return phone.
	public String getStoredEmail(Context ctx) {

        // Storage is read only for a blank field; the check below also turns a stored literal
        // "null" into a null result.
        if(email == null || email.trim().isEmpty()) {
            preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            email = preferences.getString("EMAIL", null);
        }

        if(email == null || email.equalsIgnoreCase("null")) return null;

		return email;
	}

    public String getEmail() {
        // Same "null" screening as getStoredEmail but without any storage fallback.
        if(email == null || email.equalsIgnoreCase("null")) return null;

        return email;
    }

	// Either returns the email or the phone, depending on which one is set
	// Prioritizes stored email vs. stored phone
	public String getEmailOrPhone(Context ctx) {
		// The result is "" rather than null when neither is stored, because getPhone falls back to
		// an empty default.
		String user = getStoredEmail(ctx);
		if(user == null)
			user = getPhone(ctx);

		return user;
	}

    public String getToken() {
        return token;
    }

	/**
	 * Logged in means a session token is stored (it may still have expired on the server).
	 */
	public boolean isLoggedIn(Context ctx) {
		// getToken(ctx) first restores the token from storage when memory is empty, so this also
		// works in a fresh process.
		return !TextUtils.isEmpty(getToken(ctx));
	}

    public String getToken(Context ctx) {
        // A blank in-memory token triggers restoreSession, which may also migrate plain-text
        // storage to encrypted form.
        if(token == null || token.trim().equals("")) {
            restoreSession(ctx);
        }
        return token;
    }

    /**
     * The Authorization header for the legacy ApiClient calls, from getToken(ctx).
     */
    public List<org.apache.http.NameValuePair> getHeaders(Context ctx) {
        List<org.apache.http.NameValuePair> headers = new ArrayList<>();
        // With no token the header value is "Bearer " followed by an empty string.
        headers.add(new org.apache.http.message.BasicNameValuePair("Authorization", "Bearer " + getToken(ctx)));
        return headers;
    }

	public int getVerificationLevel(Context ctx) {
		// 0 is both the unset marker and the stored default, so an account at level 0 re-reads
		// storage on every call.
		if (verificationLevel < 1) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			verificationLevel = preferences.getInt("VERIFICATION_LEVEL", 0);
		}
		return verificationLevel;
	}

	public String getVerifiedAs(Context ctx) {
		// Falls back to "unverified" when VERIFIED_AS was never stored.
		if (TextUtils.isEmpty(verifiedAs)) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			verifiedAs = preferences.getString("VERIFIED_AS", "unverified");
		}
		return verifiedAs;
	}

	public Date getVerifiedAt(Context ctx) {
		// A parse failure is reported and leaves verifiedAt null, so the next call tries again.
		if (verifiedAt == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			verifiedAtText = preferences.getString("VERIFIED_AT", "");
			if(!TextUtils.isEmpty(verifiedAtText))
				try {
					 verifiedAt = WalletUtils.parseIsoDate(verifiedAtText);
				} catch (Exception e) {
					WalletUtils.reportException(e);
					e.printStackTrace();
				}

		}
		return verifiedAt;
	}

	public Date getBirthDate(Context ctx) {
		if (birthDate == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			birthDateText = preferences.getString("BIRTHDATE", "");
			if(!TextUtils.isEmpty(birthDateText))
				try {
					// Expects year-month-day; for "1990-07-15" the call is cal.set(1990, 6, 15)
					// because Calendar months start at 0, and the time of day stays the current
					// time from getInstance.
					String[] parts = birthDateText.split("-");
					Calendar cal = Calendar.getInstance();
					cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
					birthDate = cal.getTime();
				} catch (Exception e) {
					WalletUtils.reportException(e);
					e.printStackTrace();
				}

		}
		return birthDate;
	}

    public String getTimeRange(Context ctx) {
        if(timeRange == null) {
            // The catch also covers a ClassCastException from getString when LAST_TIME_RANGE holds
            // an int, giving "1d".
            try {
                preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                timeRange = preferences.getString("LAST_TIME_RANGE", "1d");
            } catch (Exception ex) {
                timeRange = "1d";
            }
        }
        return timeRange;
    }

    /**
     * The BTC price card's range index (0 day, 1 week, 2 month), which BitcoinPriceActivity and
     * PriceHistoryCard keep as an int under "LAST_TIME_RANGE". Defaults to 0, also when the
     * saved value is not an int (the crypto screens save a String under the same key).
     */
    public Integer priceRange;

    public int getPriceRange(Context ctx) {
        if (priceRange == null) {
            try {
                // The cached Integer is loaded once; a String under the same key makes getInt
                // throw, which the catch turns into 0.
                priceRange = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).getInt("LAST_TIME_RANGE", 0);
            } catch (Exception ex) {
                priceRange = 0;
            }
        }
        return priceRange;
    }

    public void setTimeRange(Context ctx, String time) {
        // Overwrites the shared LAST_TIME_RANGE key with a String, so getPriceRange in a later
        // process falls back to 0.
        timeRange = time;
        SharedPreferences.Editor prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).edit();
        prefs.putString("LAST_TIME_RANGE", timeRange);
        prefs.apply();
    }

	public String getPaymentPrivacy(Context ctx) {
		if(paymentPrivacy == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			// Defaults to "friends" when nothing is stored.
			paymentPrivacy = preferences.getString("LAST_PAYMENT_PRIVACY", "friends");
		}
		return paymentPrivacy;
	}

	public void setPaymentPrivacy(Context ctx, String privacy) {
		paymentPrivacy = privacy;
		SharedPreferences.Editor prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).edit();
		prefs.putString("LAST_PAYMENT_PRIVACY", paymentPrivacy);
		prefs.apply();
	}


	public String getFacebookId(Context ctx) {
		// Re-reads FB_ID while the field is ""; logout resets it to "" so the next call reads
		// storage again.
		if (facebookId.equals("")) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			facebookId = preferences.getString("FB_ID", "");
		}
		return facebookId;
	}

	public boolean hasFacebookId(Context ctx) {
		boolean result = false;
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		// Tests only that the key exists, so any stored FB_ID string counts, an empty one
		// included.
		if (preferences.contains("FB_ID")) {
			result = true;
		}

		return result;
	}

	public String getUserId(Context ctx) {
		if (userId.trim().equals("") || userId == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			userId = preferences.getString("ID", "");
		}
		return userId;
	}

	public String getFirstName(Context ctx) {
		// The trim assumes a non-null field; refreshProfile maps a JSON null first_name to "".
		if (firstName.trim().equals("")) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			firstName = preferences.getString("FIRSTNAME", "");
		}
		return firstName;
	}

	public String getLastName(Context ctx) {
		if (lastName.trim().equals("")) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			lastName = preferences.getString("LASTNAME", "");
		}
		return lastName;
	}

	public boolean hasPhone(Context context) {
		// Calls getPhone twice through the singleton; the first call already fills the cache, so
		// the second is served from memory.
		return (getInstance().getPhone(context) != null && !getInstance().getPhone(context).equals("")) ? true : false;
	}

	public String getPhone(Context ctx) {
		if (phone == null || phone.equals("")) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			phone = preferences.getString("PHONE", "");
		}
		return phone;

	}

	public void setPhone(String phone, Context ctx) {
		// Writes storage only; the in-memory phone keeps its old value, so getPhone keeps
		// returning it unless it is empty.
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("PHONE", phone);
		editor.apply();
	}

	public String getCountryCode() {
		// Fixed region, matching the region query in refreshProfile and the region check in
		// loadUserInfo.
		return "PH";
	}

	public String getPin(Context activity) {
		// Only an empty in-memory PIN reads storage, so a PIN set in this process is never
		// re-decrypted.
		if (pin.equals("")) {
			try {
				preferences = activity.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);

				String encrPin = preferences.getString("PIN", "");
				boolean encrypted = preferences.getBoolean("ENCRYPTED", false);

				// With ENCRYPTED set and a stored value the PIN is decrypted under the
				// ENCRYPTED_PIN_KEY usage; otherwise the stored text is taken as it is, "" when
				// none.
				if (!encrPin.equals("") && encrypted) {
					pin = decryptValue(encrPin, activity, "ENCRYPTED_PIN_KEY");
				} else if (!pin.equals("")) {
					pin = encrPin;
					// Save the pin again, encrypted.
					setPin(pin, activity);
				} else {
					pin = encrPin;
				}
			} catch (Exception e) {
				e.printStackTrace();

				WalletUtils.reportException(e);
			}
		}
		return pin;

	}

	public void setPin(String newPin, Context context) {
		pin = newPin;
        // The field is set before encrypting; encryptValue returns its input when encryption
        // throws, and whatever it returns is what gets stored.
        String encpin = encryptValue(pin, context, "ENCRYPTED_PIN_KEY");

		preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PIN", encpin);
        editor.apply();
	}

	// Counts a pin attempt and returns the attempts left; five failures log the user out.
	public int pinTry(Context ctx, boolean reset) {
		// Every attempt loads the preferences editor up front; the same editor is used for the
		// final write.
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Tags error reports with the user's email or phone before any counting.
		AppServices.getInstance().setUserIdentifier(getInstance().getEmailOrPhone(ctx));

		// reset zeroes the count and falls through to store an encrypted 0, returning 5.
		if (reset) {
			pinFails = 0;
		} else {
			String encFails;
			try {
				encFails = preferences.getString("PIN_FAILS", "");
			} catch (Exception e) {
				e.printStackTrace();
				WalletUtils.reportException(e);
				encFails = "";
			}

			// A non-zero in-memory count is trusted as is, so storage is read at most once per
			// process until the count returns to 0.
			if (pinFails == 0) {
				// ENCRYPTED set means PIN_FAILS is an encrypted string; a decrypted value that is
				// not a number logs out and returns -1.
				if (preferences.getBoolean("ENCRYPTED", false)) {
					if (!encFails.equals("")) {
						try {
							pinFails = Integer.parseInt(decryptValue(encFails, ctx, "ENCRYPTED_PIN_FAILS_KEY"));
						} catch (NumberFormatException e) {
							logout(ctx);
							pinFails = 0;
							editor.putInt("PIN_FAILS", pinFails);
							editor.apply();
							e.printStackTrace();
							WalletUtils.reportMessage("NumberFormatException");
							WalletUtils.reportException(e);
							return -1;
						} catch (Exception e) {
							e.printStackTrace();
							WalletUtils.reportMessage("pinTry()-Exception");
							WalletUtils.reportException(e);
							Toast.makeText(ctx, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Without encryption PIN_FAILS is read as an int; if it is stored as a String
					// the ClassCastException counts as 0.
					try {
						pinFails = preferences.getInt("PIN_FAILS", 0);
					} catch (ClassCastException e) {
						pinFails = 0;
					}
				}
			}

			// Example: a stored count of 3 becomes 4, is stored encrypted and 1 is returned; a
			// stored 4 becomes 5 and triggers the logout below.
			pinFails++;

			// At exactly five failures logout clears storage, then an int 0 is recorded and 0 is
			// returned so callers know the session ended.
			if (pinFails == 5) {
				logout(ctx);
				pinFails = 0;
				editor.putInt("PIN_FAILS", pinFails);
				editor.apply();
				return 0;
			}
		}

		// The count is written as an encrypted string under the ENCRYPTED_PIN_FAILS_KEY usage.
		editor.putString("PIN_FAILS", encryptValue(String.valueOf(pinFails), ctx, "ENCRYPTED_PIN_FAILS_KEY"));
		editor.apply();

		// Attempts left: 5 minus the failures counted so far.
		return 5 - pinFails;
	}

	public boolean isCryptoWaiverAccepted(Context ctx) {
		if (!cryptoWaiverAccepted) {
			// DID_ACCEPT_CRYPTO_WAIVER_KEY is refreshed by each successful loadUserInfo.
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			cryptoWaiverAccepted = preferences.getBoolean("DID_ACCEPT_CRYPTO_WAIVER_KEY", false);
		}
		return cryptoWaiverAccepted;
	}

	public String getBusinessName(Context ctx) {
		// Null and blank both re-read BUSINESSNAME, which loadUserInfo stores from business_name.
		if (businessName == null || businessName.trim().equals("")) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			businessName = preferences.getString("BUSINESSNAME", "");
		}
		return businessName;
	}

	public boolean needsIdRefresh(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		// Read from storage each call; setNeedsIdRefresh is its only writer here.
		return preferences.getBoolean("NEEDS_ID_REFRESH", false);
	}

	public void setNeedsIdRefresh(Context context, boolean refresh) {
		preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NEEDS_ID_REFRESH", refresh);
		editor.apply();
	}

	public void setLongKyc(Context context, boolean value) {
		// Sets the field and storage together.
		longKyc = value;
		preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("GONE_THROUGH_LONG_KYC", value);
		editor.apply();
	}

	public boolean isFullyUnverified(Context ctx) {
		// Decided by the selfie step alone: true while the selfie is neither verified nor pending.
		return !isSelfieVerified(ctx) && !isSelfiePending(ctx);
	}

	/**
	 * Counts the verifications still to do (identity, selfie, address), each while neither
	 * approved nor pending.
	 */
	public int getNextStepsCount(Context ctx) {
		int count = 0;
		// Example: identity verified, selfie pending, address neither verified nor pending gives a
		// count of 1.
		if (!isVerified(ctx) && !isIdentityPending(ctx)) count++;
		if (!isSelfieVerified(ctx) && !isSelfiePending(ctx)) count++;
		if (!isAddressVerified(ctx) && !isAddressPending(ctx)) count++;
		return count;
	}

	public boolean hasNextSteps(Context ctx) {
		return getNextStepsCount(ctx) > 0;
	}

	/** Loads the account's first virtual card into virtualCard (blocking); false when the server could not be reached. */
	public boolean loadVirtualCard(Context ctx) {
		// The result is also kept in connected so screens can check the last outcome without
		// reloading.
		connected = virtualCard.loadFirstCard(ctx);
		return connected;
	}

	/** Identity verified: the virtual card needs it. */
	public boolean isAccountVerified(Context ctx) {
		// Delegates to isVerified, so it inherits that method's lazy storage read.
		return isVerified(ctx);
	}

	/** The basic user info (name, birth date, nationality) is submitted, as the last user load said. */
	public boolean isProfileComplete(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		// basicInfoSubmitted is set by loadUserInfo (true when the key is absent) and by logout
		// (true); the stored flag answers in a fresh process.
		return basicInfoSubmitted || preferences.getBoolean("IS_SIGNUP_COMPLETED_KEY", false);
	}

	/** The name printed on a virtual card: first and last name. */
	public String getCardholderName(Context ctx) {
		// The trim drops the joining space when one part is empty: "Ana" and "" give "Ana".
		return (getFirstName(ctx) + " " + getLastName(ctx)).trim();
	}

	/** The card's billing address: the user's "address" from the last user load ("" when none). */
	public String getCardholderAddress(Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		// CARDHOLDER_ADDRESS is written only by loadUserInfo; it has no in-memory field.
		return preferences.getString("CARDHOLDER_ADDRESS", "");
	}

	/**
	 * Underage: the stored birth date gives an age under 18. Closed: the account may no longer
	 * send funds (can_send_funds false).
	 */
	public boolean isUnderageOrClosed(Context ctx) {
		Date birth = getBirthDate(ctx);
		boolean underage = false;
		if (birth != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(birth);
			// Passes year, zero-based month and day of the stored birth date to calculateAge and
			// compares the age with 18.
			underage = WalletUtils.calculateAge(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)) < 18;
		}
		// A missing birth date counts as of age, so only canSendFunds can make the result true
		// then.
		return underage || !canSendFunds;
	}

	public void setAnnouncementsShown(boolean shown, Context ctx) {
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ANNOUNCEMENTS_SHOWN", shown);
		editor.apply();
	}

	public String getUtmData(Context ctx) {
		// Stays null when nothing is stored and is re-read on each call while null.
		if (utmData == null) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			utmData = preferences.getString("UTM_DATA", null);
		}
		return utmData;
	}

	public String getSignupReward(Context ctx) {
		// Read from storage each call; null when no reward id was stored.
		return ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).getString("SIGNUP_REWARD", null);
	}
    public void setSignupReward(String rewardId, Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("SIGNUP_REWARD", rewardId);
        editor.apply();
    }
    public void setPendingReward(boolean hasPendingReward, Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("HAS_PENDING_REWARD", hasPendingReward);
        editor.apply();
    }

	public boolean isProWhitelisted(Context ctx) {
		if (!proWhitelisted) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			// Filled by loadUserInfo from the "cx_service" permission.
			proWhitelisted = preferences.getBoolean("IS_COINSPRO_WHITELISTED_KEY", false);
		}
		return proWhitelisted;
	}

	public boolean isQrcodeAgent(Context ctx) {
		if (!qrcodeAgent) {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			// Filled by loadUserInfo from the "qr_agent" permission.
			qrcodeAgent = preferences.getBoolean("IS_QRCODE_AGENT_KEY", false);
		}
		return qrcodeAgent;
	}

	public boolean hasQrcodeAgentKey(Context ctx) {
		boolean result = false;
		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		// Key presence only; loadUserInfo writes the key on each successful load, so true means at
		// least one load since the last logout.
		if (preferences.contains("IS_QRCODE_AGENT_KEY")) {
			result = true;
		}

		return result;
	}

	// Loads the currently logged-in user's info from preferences.
	public boolean loadCachedProfile(Context ctx) {
		try {
			// A token is required first, restored from storage when memory is empty; any exception
			// makes the method return false.
			if(token.equals("")) {
				if(!restoreSession(ctx)) return false;
			}

			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);

			// Overwrites these fields from storage even when memory already holds newer values.
			email = preferences.getString("EMAIL", "");
			phone = preferences.getString("PHONE", "");
			firstName = preferences.getString("FIRSTNAME", "");
			lastName = preferences.getString("LASTNAME", "");
			verificationLevel = preferences.getInt("VERIFICATION_LEVEL", 0);

			// Succeeds only when an email or a phone is stored.
			if(email.equals("") && phone.equals(""))
				return false;

			return true;

		} catch (Exception ex) {
			return false;
		}

	}

	// Saves required info to preferences to maintain currently user's logged-in info.
	public void saveLogin(Context ctx, String authToken, String emailAddress) {
		token = authToken;
		email = emailAddress;

        // Forces encryption type 1 before encrypting, so the token uses the Android ID entity.
        setEncryptionType(ctx, 1);

		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("EMAIL", emailAddress);
		String encrToken = encryptValue(authToken, ctx, "ENCRYPTED_TOKEN_KEY");
		editor.putString("TOKEN", encrToken);
		// ENCRYPTED records whether encryption worked: encryptValue returns the input unchanged on
		// failure, so equal strings mean the token was stored plain, and restoreSession reads it
		// that way.
		editor.putBoolean("ENCRYPTED", !authToken.equals(encrToken));

		editor.apply();
	}

	// Saves required info to preferences to maintain currently user's logged-in info.
	public void saveLoginWithPhone(Context ctx, String authToken, String phoneNumber) {
		// Same as saveLogin but keyed by phone; the stored EMAIL is left as it was.
		token = authToken;
		phone = phoneNumber;

        setEncryptionType(ctx, 1);

		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("PHONE", phoneNumber);
		String encrToken = encryptValue(authToken, ctx, "ENCRYPTED_TOKEN_KEY");
		editor.putString("TOKEN", encrToken);
		editor.putBoolean("ENCRYPTED", !authToken.equals(encrToken));

		editor.apply();
	}

	public boolean restoreSession(Context ctx) {
		try {
			preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
			// Three cases follow: encrypted token, plain token needing migration, and no token at
			// all.
			String encToken = preferences.getString("TOKEN", "");
			boolean encrypted = preferences.getBoolean("ENCRYPTED", false);

			// decryptValue returns the stored text unchanged if decryption throws, so a failure
			// here yields a non-empty but unusable token.
			if (!encToken.equals("") && encrypted) {
				token = decryptValue(encToken, ctx, "ENCRYPTED_TOKEN_KEY");
			} else if (!encToken.equals("")) { // stored unencrypted
				// Plain-text migration; the order matters because saveLogin switches the
				// encryption type to 1 before the PIN and failure count are re-encrypted.
				token = encToken;
                email = preferences.getString("EMAIL", "");
                saveLogin(ctx, token, email); // it was stored unencrypted before, encrypt it now

                // getPin reads the stored PIN, and setPin writes it back encrypted under the
                // now-current type.
                setPin(getPin(ctx), ctx); // encrypt pin to latest logic as needed

                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    // getInt throws if PIN_FAILS is already a String; the catch reports it and
                    // lets the restore continue.
                    pinFails = preferences.getInt("PIN_FAILS", 0);
                    String encPin = encryptValue(String.valueOf(pinFails), ctx, "ENCRYPTED_PIN_FAILS_KEY");
                    editor.putString("PIN_FAILS", encPin);
                    editor.apply();

                }catch (Exception ex) {
                    WalletUtils.reportException(ex);
                    ex.printStackTrace();
                }

            } else {
				// No stored token: the token becomes "" and the method returns false.
				token = encToken;
			}

			return !token.equals("");
		} catch (Exception e) {
			e.printStackTrace();

			WalletUtils.reportException(e);

			return false;
		}
	}

	public final String encryptValue(String value, Context ctx, String prefKey) {
		try {
			// Type 1 uses the device's Android ID as the entity
			if (getEncryptionType(ctx) == 1) {
                // The Android ID from Settings.Secure is the Conceal entity, so the ciphertext
                // decrypts only where the same ID is reported.
                try {
                    value = encryptWithKey(value, ctx, prefKey, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));

                } catch (Exception cex) {
                    cex.printStackTrace();

                    WalletUtils.reportException(cex);
                }
                // Type 1 returns here even on failure, giving back the plain input.
                return value;
			}

			// Otherwise the email is the entity
			if(email.equals("")) {
				preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
				email = preferences.getString("EMAIL", "");
			}
			// Any other type uses the email as entity, refilled from EMAIL when the field is
			// empty; the whole method returns the input unchanged on any exception.
			return encryptWithKey(value, ctx, prefKey, email);

		} catch (Exception e) {
			e.printStackTrace();

            WalletUtils.reportException(e);

			return value;
        }
	}

	public final String decryptValue(String value, Context ctx, String prefKey) {
		try {
			// Type 1 picks the key by the stored usage for prefKey: 0 uses the 128-bit legacy
			// path, 1 the 256-bit path; any other value or an exception returns the input as it
			// is.
			if (getEncryptionType(ctx) == 1) {
				try {
					String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
					byte[] cipherText = Base64.decode(value, Base64.DEFAULT);
					int usageType = getStoredKeyUsage(ctx, prefKey);
					if (usageType == 0) {
						value = decryptLegacy128(ctx, androidId, cipherText);
					} else if (usageType == 1) {
						value = decryptWithKey(cipherText, ctx, androidId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					WalletUtils.reportException(e);
				}
				return value;
			}

			if(email.equals("")) {
				preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
				email = preferences.getString("EMAIL", "");
			}

			byte[] cipherText = Base64.decode(value, Base64.DEFAULT);
            int usageType = getStoredKeyUsage(ctx, prefKey);

            if(usageType == 0) {
                return decryptLegacy128(ctx, email, cipherText);
            }
			// Same usage choice with the email entity; an unknown usage returns the input
			// undecoded.
			return usageType == 1 ? decryptWithKey(cipherText, ctx, email) : value;

		} catch (Exception e) {
			e.printStackTrace();

            WalletUtils.reportException(e);

			return value;
		}
	}

    public final String encryptWithKey(String value, Context context, String keyName, String uid) throws CryptoInitializationException {
        // The key chain keeps its key in shared preferences, so the same key is found on later
        // calls in this app.
        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256);
        Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
        Entity entity = Entity.create(uid);
        // getBytes uses the platform default charset, matching the new String in decryptWithKey
        // and decryptLegacy128.
        byte[] encryptedVal = crypto.encrypt(value.getBytes(), entity);

        value = Base64.encodeToString(encryptedVal, Base64.DEFAULT);

        // Each write marks keyName as usage 1 in memory and storage, so later reads of that value
        // take the 256-bit path.
        encryptionKeyUsage.put(keyName, 1);
        preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(keyName, 1);
        editor.apply();

        return value;
    }

    /**
     * Throws IntegrityException when the entity or key differs from those used to encrypt.
     */
    public final String decryptWithKey(byte[] cipherText, Context ctx, String uid) throws IntegrityException, CryptoInitializationException {

        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(ctx, CryptoConfig.KEY_256);
        byte[] plainText = AndroidConceal.get().createDefaultCrypto(keyChain).decrypt(cipherText, Entity.create(uid));

        return new String(plainText);
    }

    // Decrypts values stored with the 128-bit key
    public final String decryptLegacy128(Context ctx, String uid, byte[] cipherText) throws IntegrityException, CryptoInitializationException {

        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(ctx, CryptoConfig.KEY_128);
        // The entity is built with Entity.utf16 here and Entity.create in the 256-bit path; it
        // must be built the same way the value was written.
        byte[] plainText = AndroidConceal.get().createCrypto128Bits(keyChain).decrypt(cipherText, Entity.utf16(uid));

        return new String(plainText);
    }

    public void setEncryptionType(Context ctx, int type) {
        // Memory and storage are updated together, so getEncryptionType does not re-read after
        // this.
        encryptionType = type;
        preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ENCRYPTION_TYPE", type);
        editor.apply();
    }

    public final int getEncryptionType(Context ctx) {
        // 0 re-reads ENCRYPTION_TYPE on every call; if it was never stored the type stays 0 and
        // the email entity is used.
        if(encryptionType == 0) { // check shared preferences
            preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            encryptionType = preferences.getInt("ENCRYPTION_TYPE", 0);
        }
        return encryptionType;
    }

    public final int getStoredKeyUsage(Context ctx, String key) {
        // The first read per key is cached, a missing key as 0, meaning the legacy 128-bit usage.
        if(!encryptionKeyUsage.containsKey(key)) { // check shared preferences
            preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            int type = preferences.getInt(key, 0);
            encryptionKeyUsage.put(key, type);
        }
        return encryptionKeyUsage.get(key);
    }

	/**
	 * Logs out user by clearing the preferences with the current user's info.
	 */
	public void logout(Context ctx) {
		// The unauthorize broadcast goes first, restricted to receivers holding the
		// LOGOUT_PERMISSION permission.
		Intent intent = new Intent();
		intent.setAction("asia.coins.mobile.unauthorize");
		ctx.sendBroadcast(intent, "asia.coins.mobile.permission.LOGOUT_PERMISSION");

        try {
            // Records the logout time in the session store metadata; a failure is printed and does
            // not stop the logout.
            AppServices services = AppServices.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            SessionStore store = services.sessionStore;
            String timestamp = Long.toString(currentTimeMillis);
            store.metadata.setValue("user_logout_timestamp", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes every USER_PREFS key, including TOKEN, PIN, PIN_FAILS, ENCRYPTION_TYPE and the
		// key-usage ints; the in-memory encryptionType and encryptionKeyUsage keep their values.
		editor.clear();
		editor.apply();

		// Resetting the fields is needed because the lazy getters trust non-empty or true fields
		// and would otherwise keep returning the old user's data.
		token = "";
		email = "";
		pin = "";
		userId = "";
		phone = "";
		pendingEmail = "";
		firstName = "";
		lastName = "";
		createdInRegion = "";
		businessName = "";
		identityVerified = false;
		identityPending = false;
		selfieVerified = false;
		selfiePending = false;
		selfieRejected = false;
		addressVerified = false;
		addressPending = false;
		businessVerified = false;
		// Set to true, the same value loadUserInfo uses when the server omits the key.
		basicInfoSubmitted = true;
		longKyc = false;
        mobileOnly = false;
		teller = false;
        qrcodeAgent = false;
		proWhitelisted = false;
		staff = false;
		walletPublic = false;
		cryptoWaiverAccepted = false;
		tfAuthType = null;
		verificationLevel = 0;

		facebookId = "";
		pinFails = 0;
		verifiedAt = null;
		verifiedAs = "";
		verifiedAtText = "";
		birthDateText = "";
		birthDate = null;

		// Each typed wallet clears its own preferences and is replaced with an empty Wallet of the
		// same currency.
		if(btcWallet != null) {
			btcWallet.clearPreferences(ctx);
			btcWallet = new Wallet("BTC");
		}
		if(clpWallet != null) {
			clpWallet.clearPreferences(ctx);
			clpWallet = new Wallet("CLP");
		}

		if(pbtcWallet != null) {
			pbtcWallet.clearPreferences(ctx);
			pbtcWallet = new Wallet("PBTC");
		}

        // Null entries in the array are skipped; the array is then dropped so getWallet finds
        // nothing.
        if(wallets != null && wallets.length > 0) {
            for(int i = 0; i < wallets.length; i++) {
                if(wallets[i] != null) {
                    wallets[i].clearPreferences(ctx);
                }
            }
        }

        wallets = null;

        // WALLET_LIST names wallets separated by ":::"; for "BTC:::PBTC" the files WALLET_PREFSBTC
        // and WALLET_PREFSPBTC are cleared, while the list file itself is kept.
        String walletList = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_MANAGER_PREFS", Context.MODE_PRIVATE).getString("WALLET_LIST", "");
        if(!TextUtils.isEmpty(walletList)) {
            // Clear each wallet's preferences one by one.
            String[] splitWallets = walletList.split(":::");

            for(int i = 0; i < splitWallets.length; i++) {
                SharedPreferences walletPrefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + splitWallets[i], Context.MODE_PRIVATE);
                editor = walletPrefs.edit();
                editor.clear();
                editor.apply();
            }
        }

        new ArrayList<>();
        // The splash's session-checked flag goes back to how a fresh start has it.
        app.config.FlagStore.getInstance().changed = false;
    }

	public Wallet getBtcWallet() {
		// Looks the wallet up on each call; when absent an empty Wallet is kept in btcWallet but
		// not added to wallets.
		btcWallet = getWallet("BTC");
		if (btcWallet == null) {
			btcWallet = new Wallet("BTC");
		}
		return btcWallet;
	}

	public Wallet getPbtcWallet() {
		// Same lookup as getBtcWallet for PBTC; getWallet also maps "PHP" to this wallet.
		pbtcWallet = getWallet("PBTC");
		if (pbtcWallet == null) {
			pbtcWallet = new Wallet("PBTC");
		}
		return pbtcWallet;
	}

	public Wallet getWallet(String currency) {
        // Only "PHP" is remapped, to "PBTC"; the trim applies to that check alone, so other codes
        // must match the wallet's currency exactly.
        if(currency.trim().equals("PHP")) {
            currency = "PBTC";
        }

        if(wallets != null) {
            for(int i = 0; i < wallets.length; i++) {
                if(currency.equals(wallets[i].currency)) {
                    return wallets[i];
                }
            }
        }


		return null;
	}

	/**
	 * Refreshes user profile info.
	 * @return whether the profile was refreshed
	 */
	public boolean refreshProfile(Context ctx) {
		// A missing token is restored from storage once; if still empty, 401 is recorded and no
		// request is sent.
		if (token.equals("") || token.equals(null)) {
			restoreSession(ctx);
			if (token.equals("") || token.equals(null)) {
				lastErrorCode = 401;
				return false;
			}
		}

		try {

            // The region query is fixed to "PH", the value getCountryCode returns.
            String url = "https://api.wallet-service.example/v3/profile?expand=volume&region=" + "PH";

            String responseBody = HttpClient.getText(url, token);

            JSONObject json = new JSONObject(responseBody);

            // getBoolean throws when success is absent; that reaches the generic catch and leaves
            // lastErrorCode as it was.
            boolean success = json.getBoolean("success");

            if(success) {
                JSONObject userProfile = json.getJSONObject("profile");

                // optString gives "" for a missing key and "null" for a JSON null, which getEmail
                // and getEmailOrPhone screen out.
                email = userProfile.optString("email");
                pendingEmail = userProfile.optString("pending_email");
                // The isNull check turns a JSON null into "" instead of the string "null".
                firstName = userProfile.isNull("first_name") ? "" : userProfile.optString("first_name");
                userId = userProfile.optString("user_id");
                tfAuthType = userProfile.optString("tf_authentication_type");
                verificationLevel = userProfile.optInt("verification_level");

                preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);

                currentLocation = userProfile.optString("current_location");

                createdInRegion = userProfile.optString("created_in_region");

				taiwanId = userProfile.optString("taiwan_identity_number");

				mobileOnly = userProfile.optBoolean("is_mobile_only", false);

	            // When a region object is present it reconfigures AppConfig before the fields are
	            // saved.
	            JSONObject config = userProfile.optJSONObject("region");
	            if(config != null) {
                	AppConfig.getInstance().loadFromJson(config, ctx);
	            }

                // Only these fields are stored; pendingEmail, currentLocation, createdInRegion and
                // taiwanId live in memory only.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("EMAIL", email);
                editor.putString("ID", userId);
                editor.putString("TF", tfAuthType);
                editor.putInt("VERIFICATION_LEVEL", verificationLevel);
				editor.putBoolean("IS_MOBILE_ONLY", mobileOnly);

                editor.putString("FIRSTNAME", firstName);

                editor.apply();

				lastErrorCode = 0;
                // Caches are dropped only after a successful refresh, so a failed one keeps the
                // previous cached data.
                clearCaches();
                return true;
            }
            return false;
		} catch (ClientProtocolException cpex) {
			// A ClientProtocolException is recorded as 401, the same code as a missing token.
			lastErrorCode = 401;

            cpex.printStackTrace();
            WalletUtils.reportException(cpex);
            return false;
		}catch (ErrorResponseException erex) {
            lastErrorCode = erex.getStatusCode();

            erex.printStackTrace();
            WalletUtils.reportException(erex);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            return false;
        }
	}

    /**
     * Retrieves detailed information of the logged in user.
     * @return success
     */
    public boolean loadUserInfo(Context ctx) {
        // Only the in-memory token is checked, with no restoreSession, so a fresh process must
        // restore the session before calling this.
        if (!token.equals("") && !token.equals(null)) {
            try {
                final String responseBody = HttpClient.getText("https://api.wallet-service.example/v3/users/", getToken());
                final JSONObject response = new JSONObject(responseBody);
                // Only the first entry of users is read; an empty array throws and the method
                // returns false.
                final JSONObject userDate = response.getJSONArray("users").getJSONObject(0);

                // getString throws when phone, facebook_id, verified_as, facebook_name or
                // business_name is missing, ending the load before anything is stored.
                phone = userDate.getString("phone");
                lastName = userDate.isNull("last_name") ? "" : userDate.optString("last_name");
                facebookId = userDate.getString("facebook_id");
                verifiedAs = userDate.getString("verified_as");
                facebookName = userDate.getString("facebook_name");
                businessName = userDate.getString("business_name");

                identityVerified = userDate.optBoolean("is_identity_verified", false);
                identityPending = userDate.optBoolean("is_identity_pending", false);
                selfieVerified = userDate.optBoolean("is_selfie_verified", false);
                selfiePending = userDate.optBoolean("is_selfie_pending", false);
                selfieRejected = userDate.optBoolean("is_selfie_rejected", false);
                addressVerified = userDate.optBoolean("is_address_verified", false);
                // Defaults to true when the server omits the key.
                basicInfoSubmitted = userDate.optBoolean("is_basic_user_info_submitted", true);

                walletPublic = userDate.optBoolean("is_wallet_public", false);
                cryptoWaiverAccepted = userDate.optBoolean("did_accept_crypto_waiver", false);

                String verified_as = userDate.optString("verified_as");
                // businessVerified is set from each load's verified_as.
                businessVerified = false;
                // Example: verified_as "business" sets businessVerified; "individual" or a missing
                // value leaves it false.
                if (verified_as != null && verified_as.equals("business")) {
                    businessVerified = true;
                }
                addressPending = userDate.optBoolean("is_address_pending", false);
                businessPending = userDate.optBoolean("is_business_pending", false);
                teller = userDate.optBoolean("is_teller", false);
                staff = userDate.optBoolean("is_staff", false);
                canSendFunds = userDate.optBoolean("can_send_funds", true);
                String region = userDate.optString("region");

				// A non-empty region other than PH logs the user out, and the load stops there.
				if (!TextUtils.isEmpty(region) && !region.equalsIgnoreCase("PH")) {
					// The region check comes before any KYC or storage work, so a logout here
					// stores nothing from this response.
					logout(ctx);
					return false;
				}

                // KYC flags are reset before the scan, so after each load they reflect only the
                // notices in this response.
                kycRequired = false;
                kycDeadline = null;
                fullKycRefresh = false;
                regularKycRefresh = false;
                kycReminder = false;
                kycRefreshFailed = false;
                kycRefreshOverdue = false;

                JSONArray notices = userDate.optJSONArray("notices");
	            if(notices != null) {
                    for(int i = 0; i < notices.length(); i++) {
                        JSONObject notice = notices.getJSONObject(i);

                        // kyc_requirement takes its is_required value; the other known ids set
                        // their flag, only regular_kyc_refresh stores deadline_at, and unknown ids
                        // are ignored.
                        if(notice.getString("id").equals("kyc_requirement")) {
                            kycRequired = notice.getBoolean("is_required");
                        } else if(notice.getString("id").equals("full_kyc_refresh")) {
                            fullKycRefresh = true;
                        } else if(notice.getString("id").equals("regular_kyc_refresh")) {
                            regularKycRefresh = true;
                            if(notice.has("deadline_at")) {
                                kycDeadline = WalletUtils.parseIsoDate(notice.getString("deadline_at"));
                            }
                        } else if(notice.getString("id").equals("kyc_reminder")) {
                            kycReminder = true;
                            notice.has("deadline_at");
                        } else if(notice.getString("id").equals("regular_kyc_refresh_failed")) {
                            kycRefreshFailed = true;
                        } else if(notice.getString("id").equals("regular_kyc_refresh_overdue")) {
                            kycRefreshOverdue = true;
                        }
                    }

                }

				// qrcodeAgent and proWhitelisted follow the permissions array. An absent permissions
				// array keeps the earlier values.
				JSONArray permissions = userDate.optJSONArray("permissions");
				if(permissions != null) {
					qrcodeAgent = false;
					proWhitelisted = false;
					for(int i = 0; i < permissions.length(); i++) {
						// Example: a permissions array of ["qr_agent"] gives qrcodeAgent true and
						// proWhitelisted false.
						if(permissions.getString(i).equals("qr_agent")) {
							qrcodeAgent = true;
						} else if(permissions.getString(i).equals("cx_service")) {
							proWhitelisted = true;
						}
					}

				}

                // A JSON null verified_at reads as "null" and is skipped, keeping the previous
                // verifiedAt.
                if(userDate.optString("verified_at") != null && !userDate.optString("verified_at").equals("null")) {
                    verifiedAt = WalletUtils.parseIsoDate(userDate.optString("verified_at"));
                    verifiedAtText = userDate.optString("verified_at");
                }

				// Same year-month-day parse as getBirthDate; a malformed value throws and fails
				// the load.
				if(!TextUtils.isEmpty(userDate.optString("birth_date")) && !userDate.optString("birth_date").equals("null")) {
					birthDateText = userDate.optString("birth_date");
					String[] parts = birthDateText.split("-");
					Calendar cal = Calendar.getInstance();
					cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
					birthDate = cal.getTime();
				}
	            nationality = userDate.optString("nationality");

                if(userDate.optString("created_at") != null && !userDate.optString("created_at").equals("null")) {
                    String dateStr = userDate.optString("created_at");

                    // A 26-character value gets "Z" appended before parsing; the result is not
                    // kept, but an unparseable value still throws and fails the load.
                    WalletUtils.parseIsoDate(dateStr.length() == 26 ? dateStr + "Z" : dateStr);
                }

                preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

				// Writes happen only after every parse above succeeded, so a failed load leaves
				// storage untouched.
				editor.putString("PHONE", phone);
                editor.putString("FB_ID", facebookId);

                editor.putString("LASTNAME", lastName);
                editor.putString("VERIFIED_AS", verified_as);
				editor.putString("VERIFIED_AT", verifiedAtText);
				editor.putString("BIRTHDATE", birthDateText);
				editor.putString("FACEBOOKNAME", facebookName);
				editor.putString("BUSINESSNAME", businessName);
				editor.putString("KEY_NATIONALITY", nationality);

				editor.putBoolean("IS_VERIFIED", identityVerified);
                editor.putBoolean("IS_IDENTITY_PENDING", identityPending);
				editor.putBoolean("IS_SELFIE_VERIFIED", selfieVerified);
                editor.putBoolean("IS_SELFIE_PENDING", selfiePending);
                editor.putBoolean("IS_SELFIE_REJECTED", selfieRejected);
                editor.putBoolean("IS_ADDRESS_VERIFIED", addressVerified);
                editor.putBoolean("IS_ADDRESS_PENDING", addressPending);
                editor.putBoolean("IS_BUSINESS_VERIFIED", businessVerified);
                editor.putBoolean("IS_SIGNUP_COMPLETED_KEY", basicInfoSubmitted);
                // The address is kept only in storage, for getCardholderAddress.
                editor.putString("CARDHOLDER_ADDRESS", userDate.optString("address", ""));
                editor.putBoolean("IS_TELLER", teller);
                editor.putBoolean("IS_STAFF", staff);
                editor.putBoolean("IS_WALLET_PUBLIC", walletPublic);

                editor.putBoolean("DID_ACCEPT_CRYPTO_WAIVER_KEY", cryptoWaiverAccepted);
                editor.putBoolean("IS_QRCODE_AGENT_KEY", qrcodeAgent);
                editor.putBoolean("IS_COINSPRO_WHITELISTED_KEY", proWhitelisted);
                editor.apply();

                // loaded and the cleared error code mark a complete load.
                loaded = true;
                lastErrorCode = 0;
                return true;
            } catch (ClientProtocolException cpex) {
                lastErrorCode = 401;

                cpex.printStackTrace();
                WalletUtils.reportException(cpex);
                return false;
			}catch (ErrorResponseException erex) {
                lastErrorCode = erex.getStatusCode();

                erex.printStackTrace();
                WalletUtils.reportException(erex);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                return false;
            }
        }

		// Reached only when the in-memory token is empty.
		lastErrorCode = 401;
		return false;
		}

	/**
	 * Returns whether the wallet for the currency exists and is cached.
	 */
	public boolean hasWallet(String currency) {
		// Requires both a matching wallet and its cached flag; getWallet runs twice.
		return getWallet(currency) != null && getWallet(currency).cached;
	}

	public void clearCaches() {
		// Dropped as a group so no screen mixes data from before and after a profile refresh.
		cachedHistory = null;
		cachedTransactions = null;
		cachedBalances = null;
		cachedRates = null;
		cachedLimits = null;
		cachedMeta = null;
		cachedTags = null;
		cachedIds = null;
		cachedNames = null;
	}

	public void clearTrustedDevices() {
		// Empties the list in place, so anyone holding the same list sees it empty too.
		if(trustedDevices != null) {
			trustedDevices.clear();
		}
	}

	public boolean shouldShowKycPrompt(Context ctx) {
		// No change requests means no prompt.
		if(trustedDevices == null || trustedDevices.isEmpty()) {
			return false;
		}

		// The last-shown id and the shared count decide whether a pending request is shown again.
		String id = getKycPromptId(ctx);
		String dismissed = DevicePrefs.getKycPromptDismissedId(ctx, userId);

        int count = getKycPromptCount(ctx);

        for(ChangeRequest request : trustedDevices) {
			// Scans pending, undismissed requests in list order: one other than the last-shown id
			// shows at once; the last-shown one shows while the count is under 3. Example: last id
			// "r1", count 2, r1 pending gives true; at count 3 the scan moves on.
			if(request.isPending() && !isDismissed(dismissed, request.requestId)) {
				// not yet marked dismissed, always show if first time
				if(!request.requestId.equals(id)) {
 					return true;
				}

				// We've shown this request before. Show it three times before stopping
				if(count < 3) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean isDismissed(String dismissed, String requestId) {
		// Needs an exact match in the comma-separated list; a "" list splits to [""] and matches
		// no non-empty id.
		return Arrays.asList(dismissed.split(",")).contains(requestId);
	}

	public int getKycPromptCount(Context ctx) {
		String uid = userId;
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		// DEVICE_PREFS keys are prefixed with the SHA-256 hex of userId, so the count is kept per
		// user and survives logout.
		return prefs.getInt(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_COUNT", 0);
	}

	public int getKycUpgradeDialogCount(Context ctx) {

		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);

		// Kept in USER_PREFS, so logout resets it, unlike the prompt count.
		return preferences.getInt("KYC_UPGRADE_DIALOG_COUNT", 0);

	}


	public void setKycPromptCount(Context ctx, int count) {
		String uid = userId;
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Written under the same hashed-userId prefix that getKycPromptCount reads.
		editor.putInt(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_COUNT", count);
		editor.apply();
	}

	public void setKycPromptType(Context ctx, int type) {
		String uid = userId;
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored under the same per-user prefix; no getter for this key appears here.
		editor.putInt(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_TYPE", type);
		editor.apply();
	}

	/**
	 * The id of the user's pending teller order as last loaded by TellerExchangeLoader (the wallet
	 * screen's pending-order check), or "" when none is pending.
	 */
	public String getTellerOrderId(Context ctx) {
		f.e.a.a.teller.TellerExchangeLoader loader = f.e.a.a.teller.TellerExchangeLoader.instance;
		// Returns "" when the loader, its teller or the id is null; the context is not used.
		return loader != null && loader.teller != null && loader.teller.id != null ? loader.teller.id : "";
	}

	public String getKycPromptId(Context ctx) {
		String uid = userId;
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		// Returns "" when no prompt has been recorded for this user, which differs from any real
		// request id.
		return prefs.getString(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_ID", "");
	}

	public void setKycPromptId(Context ctx, String id) {
		String uid = userId;
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_ID", id);
		editor.apply();
	}

    public void incrementKycUpgradeDialogCount(Context ctx) {

		preferences = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);

        // Starts from 0 when absent, so the first call stores 1.
        int count = preferences.getInt("KYC_UPGRADE_DIALOG_COUNT", 0);
        count++;

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("KYC_UPGRADE_DIALOG_COUNT", count);

        editor.apply();

	}

	public void addDismissedKycPromptId(Context ctx, String requestId) {
		String uid = userId;
		String params = DevicePrefs.getKycPromptDismissedId(ctx, uid);
		// An empty list starts with the id alone; otherwise the id is joined onto the existing
		// list with ",". Ids already present are not filtered out.
		if (!params.equals("")) {
			params = StringUtil.join(params, ",", requestId);
		} else {
			params = requestId;
		}
		SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WalletUtils.sha256Hex(uid) + ":KYC_PROMPT_DISMISSED_ID", params);
		editor.apply();
	}

	public ChangeRequest getNextKycPrompt(Context ctx) {
        // Repeats shouldShowKycPrompt's scan, so it returns the same request that made that check
        // true, or null.
        if(shouldShowKycPrompt(ctx)) {
            String id = getKycPromptId(ctx);
            String dismissed = DevicePrefs.getKycPromptDismissedId(ctx, userId);

            int count = getKycPromptCount(ctx);
            for(ChangeRequest request : trustedDevices) {
                if(request.isPending() && !isDismissed(dismissed, request.requestId)) {
                    // not yet marked dismissed, always show if first time
                    if(!request.requestId.equals(id)) {
                        return request;
                    }

                    // We've shown this request before. Show it three times before stopping
                    if(count < 3) {
                        return request;
                    }
                }
            }
        }

        return null;
    }

	/**
	 * The first pending change request (a phone or e-mail update), or null; read from a copy like
	 * hasTrustedDevice.
	 */
	public ChangeRequest getPendingChangeRequest(Context ctx) {
		// Iterates a copy, so the list can be replaced or cleared without disturbing the loop; the
		// context is not used.
		List<ChangeRequest> requests = trustedDevices == null ? null : new ArrayList<ChangeRequest>(trustedDevices);
		if (requests != null) {
			for (ChangeRequest request : requests) {
				if (request.isPending()) {
					return request;
				}
			}
		}
		return null;
	}

	public boolean hasTrustedDevice(String type) {
		List<ChangeRequest> requests = getInstance().trustedDevices == null ? null : new ArrayList<ChangeRequest>(getInstance().trustedDevices);
		// Reads the singleton's list, the same one as this object's when called through
		// getInstance; it matches pending requests whose type equals the argument exactly.
		if(requests == null || requests.isEmpty()) return false;

		for(ChangeRequest request : requests) {
				if (request.isPending() && request.type.equals(type)) {
						return true;
				}
			}

		return false;
	}
}
