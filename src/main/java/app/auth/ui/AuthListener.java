/*
 * Callbacks auth screens use to report login, needed verification, going back or login requests.
 */
package app.auth.ui;

import app.auth.AuthSession;

public interface AuthListener {
	void onLoginSuccess(AuthSession session);
	void onVerificationNeeded(AuthSession session);
	void onBack();
	void login(String username, String countryCode);
}
