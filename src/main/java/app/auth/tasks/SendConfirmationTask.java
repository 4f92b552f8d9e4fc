/*
 * Posts a request to send a confirmation using the session token and emits true if the call
 * returns, false on any exception. No exception reaches the subscriber.
 */
package app.auth.tasks;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SendConfirmationTask extends BaseRequest<Boolean> {

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            List<NameValuePair> params;
            params = null;
            try {
                HttpClient.postForm("https://web.wallet.example/user/api/sendconfirmation", params, AppSession.getInstance().token);
                return true;
            } catch (ErrorResponseException e) {
                try {
                    JSONObject messages = new JSONObject(e.getMessage());
                    JSONObject errors = messages.getJSONObject("errors");
                    Iterator<?> keys = errors.keys();
                    if (keys.hasNext()) {
                        String key = (String) keys.next();
                        errors.getJSONArray(key);
                    } else
                        throw new Exception();

                } catch (Exception e2) {

                }

            } catch (Exception e) {
                // Only exceptions other than ErrorResponseException are printed and reported.
                e.printStackTrace();
                WalletUtils.reportException(e);
            }
            return false;
        });
    }

}
