/*
 * Starts activities from the given Activity, optionally for a result, with an options bundle and a
 * slide transition. It can refuse to start when the stored session token is unusable. launch is
 * the entry point: with checkSession set it goes through startIfLoggedIn, which shows a
 * session-expired toast and logs out instead of navigating when the token fails its checks.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

public class SessionAwareNavigator {

	public final Activity activity;

	public int requestCode;

	public Bundle extras;

	public boolean animate;

	/** Whether launch checks the session token first (startIfLoggedIn) or starts directly. */
	public boolean checkSession = true;

	public SessionAwareNavigator(Activity activity) {
		this.activity = activity;
		// -1 means no result is expected, so startActivity uses a plain start instead of
		// startActivityForResult.
		this.requestCode = -1;
		this.animate = true;
	}

	public SessionAwareNavigator(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.animate = true;
	}

	public final void startActivity(Intent intent) {
		if (requestCode == -1) {
			// extras is passed as the options bundle, not as intent extras. It stays null unless
			// assigned.
			ContextCompat.startActivity(activity, intent, extras);
		} else {
			ActivityCompat.startActivityForResult(activity, intent, requestCode, extras);
		}
		if (animate) {
			// Called right after the start call so that the slide applies to this launch.
			activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}

	public void startIfLoggedIn(Intent intent) {
		String token = AppSession.getInstance().getToken(activity);
		boolean isTokenInvalid;

		// If the token is blank
		//noinspection ConstantConditions
		if (TextUtils.isEmpty(token) || token.trim().equals("")) {
			isTokenInvalid = true;
		} else {
			isTokenInvalid = false;
		}

		// A JWT consists of exactly three dot-separated sections
		if (!isTokenInvalid && token.split("\\.").length != 3) {
			isTokenInvalid = true;
		}

		if (isTokenInvalid) {
			//noinspection ResourceType
			Toast.makeText(activity, activity.getString(R.string.session_expired_error), Toast.LENGTH_LONG).show();
			// On this path the requested activity is never started.
			AppSession.getInstance().logout(activity);
		} else {
			startActivity(intent);
		}
	}

	public void launch(Intent intent) {
		if (checkSession) {
			startIfLoggedIn(intent);
		} else {
			startActivity(intent);
		}
	}

}
