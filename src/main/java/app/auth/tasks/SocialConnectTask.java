/*
 * Links a social account to the signed-in user by posting a provider name and the OAuth access
 * token held in accessToken. Emits true when the post completes without throwing. Failures are not
 * sent as errors: the task emits false and leaves user-facing text in
 * SocialErrorMessages.socialErrorMessage. That text is the API's first error message when the
 * error body parses, and a fixed text otherwise.
 */
package app.auth.tasks;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.auth.HttpClient;
import app.auth.SocialErrorMessages;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SocialConnectTask extends BaseRequest<Boolean> {
  public String accessToken;

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        String accessToken = SocialConnectTask.this.accessToken;

        try {
          LinkedList<NameValuePair> dataList = new LinkedList<NameValuePair>();
          dataList.add(new BasicNameValuePair("provider", "facebook"));
          dataList.add(new BasicNameValuePair("oauth_access_token", accessToken));

          // Authorised with AppSession's token field read directly, not through getToken with a
          // context.
          HttpClient.postForm("https://api.wallet.example/v5/social/connections", dataList, AppSession.getInstance().token);

          return true;
        } catch (ErrorResponseException e) {
          e.printStackTrace();
          try {
            // The exception message is treated as the API error body. If parsing it or reading its
            // first message throws, the fixed text below is used instead.
            ApiErrorResponse apiErrorResponse = ApiErrorResponse.parse(e.getMessage());
            SocialErrorMessages.socialErrorMessage = apiErrorResponse.getFirstMessage();
          } catch (Exception e1) {
            SocialErrorMessages.socialErrorMessage = "An error occurred while trying to connect your social  media account";
            e1.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
          // Unexpected failures, unlike API error responses, are also passed to WalletUtils.reportException.
          WalletUtils.reportException(e);

          SocialErrorMessages.socialErrorMessage = "An error occurred while trying to connect your social  media account";
        }

        // Reached after either catch, so every failure path emits false.
        return false;
      }
    });
  }
}
