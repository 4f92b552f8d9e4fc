/*
 * Changes the wallet's public visibility for the signed-in user: it updates the session flag and
 * the stored preference, then sends the new value in a PUT to the user's resource.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetWalletPublicTask extends BaseRequest<Boolean> {
    /**
     * Read once when the callable runs, so changes made after that do not affect the running
     * request.
     */
    public boolean isPublic;

    public final Context context;

    public SetWalletPublicTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            AppSession session = AppSession.getInstance();
            Context context = this.context;
            boolean isPublic = this.isPublic;
            // Local state changes before the network call; when the PUT throws it is set back and
            // an error is emitted.
            session.walletPublic = isPublic;
            SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("IS_WALLET_PUBLIC", session.walletPublic);
            prefsEditor.apply();

            List<NameValuePair> profile = new LinkedList<NameValuePair>();

            // String.valueOf renders the flag as true or false for the form field.
            profile.add(new BasicNameValuePair("is_wallet_public", String.valueOf(session.walletPublic)));
            try {
                // The user id from the session forms the resource path.
                HttpClient.putForm("https://api.wallet.example/v3/users/" + session.userId + "/", profile, AppSession.getInstance().getToken(context));
            } catch (Exception e) {
                e.printStackTrace();
                // Rollback writes the opposite of the requested value to both the session and
                // preferences, then rethrows so the subscriber receives the original exception.
                session.walletPublic = !isPublic;
                prefsEditor.putBoolean("IS_WALLET_PUBLIC", session.walletPublic);
                prefsEditor.apply();
                throw e;
            }
            return true;
        });
    }
}
