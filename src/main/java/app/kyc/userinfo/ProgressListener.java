package app.kyc.userinfo;

/**
 * Host callbacks that fragments use to toggle loading and mark a step finished.
 */
public interface ProgressListener {

    void setLoading(boolean isLoading);

    void onBackFromFirstPage();

    void showErrorRes(int messageRes);

    void onStop2();

    void onFinished();
}
