/*
 * Common contract for auth screens: expose the root view, reset state and prefill credentials.
 */
package app.auth.ui;

import android.view.View;

public interface AuthView {
	View getView();
	void reset();
	void setUsername(String username);
	void setPassword(String password);
}
