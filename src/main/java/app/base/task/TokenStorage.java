/*
 * Persists the session token to the shared user preferences, encrypting it through AppSession, and
 * reads it back through AppSession.getToken.
 */
package app.base.task;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.mobile.core.account.AppSession;

public class TokenStorage {

    public Context mContext;

    public TokenStorage(Application ctx) {
        this.mContext = ctx;
    }

    public void saveToken(String token) {
        AppSession session = AppSession.getInstance();
        Context context = this.mContext;
        session.token = token;
        session.setEncryptionType(context, 1);
        // falls back to the plain token when it could not be encrypted
        String storedToken = session.encryptValue(session.token, context, "ENCRYPTED_TOKEN_KEY");
        session.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = session.preferences.edit();
        editor.putString("TOKEN", storedToken);
        // ENCRYPTED records whether encryption changed the value, so a token stored as plain text
        // is flagged false.
        editor.putBoolean("ENCRYPTED", !session.token.equals(storedToken));
        // apply writes to disk asynchronously; the in-memory session.token has already been set
        // above.
        editor.apply();
    }

    public String getToken() {
        return AppSession.getInstance().getToken(this.mContext);
    }

}
