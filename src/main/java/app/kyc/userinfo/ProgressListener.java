/*
 * Host callbacks for steps; the step fragments call only setLoading and onFinished.
 */
package app.kyc.userinfo;

public interface ProgressListener {

    void setLoading(boolean isLoading);

    void onBackFromFirstPage();

    void showPage(int page);

    void submitVerification();

    void onFinished();
}
