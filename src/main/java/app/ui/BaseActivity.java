/*
 * Shared base for the app's screens: it runs subclass setup hooks during creation, applies the
 * locale, and enforces the PIN lock across the lifecycle. The application's tos-accepted flag is
 * the lock signal: onStop sets it, while onActivityResult and a pin extra matching the session PIN
 * clear it. onResume sends the user to PinActivity when the flag is set, a PIN exists and more
 * than two minutes have passed since lastPausedMillis. The title helpers all end in setStyledTitle
 * or setColoredTitle, which put a light Roboto font span on the action bar title.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.auth.controllers.AuthActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PinActivity;
import com.braletix.coinsapp.views.SplashActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.ui.handlers.FontSpan;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every screen shares it; onResume subtracts it from the current time. While it
     * holds its initial 0, any resume with the flag set and a PIN passes the two-minute test.
     */
    public static long lastPausedMillis = 0;
    /**
     * Must be set before onCreate reaches the locale step, that is before super.onCreate or inside
     * one of the setup hooks; when false, the context is wrapped with the application's locale.
     */
    public boolean pinRequired;
    /**
     * Read once in onCreate right after setUpViewUi, so changing it later has no effect unless
     * setHomeUpVisible is called.
     */
    public boolean showBackButton;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Screens built from a view UI create their tasks and their view UI here, before their
        // own onCreate body runs.
        injectDependencies();
        setUpViewUi();
        // Checked after setUpViewUi so a hook can still set the flag; setHomeUpVisible does
        // nothing if there is no action bar yet.
        if (showBackButton) {
            setHomeUpVisible(true);
        }

        if (!pinRequired) {
            LocaleUtils.wrapContext(this, getAppInstance().getLocale());
        }

        // A pin extra equal to the stored session PIN clears the tos-accepted flag, so the
        // following onResume does not prompt again. An absent extra or an empty stored PIN leaves
        // the flag as it is.
        String pinParam = getIntent().getStringExtra("pin");
        String pin = AppSession.getInstance().pin;
        if (pinParam != null && !TextUtils.isEmpty(pin) && pinParam.equals(pin)) {
            getAppInstance().setTosAccepted(false);
        }
    }

    public void onResume() {
        super.onResume();

        // Relock only when the flag is set and a PIN exists; getPin(this) must not return null
        // because equals is called on it. Example: with the flag set, 121000 ms away is more than
        // 120000, so PinActivity starts; exactly 120000 ms does not.
        if (getAppInstance().getTosAccepted()
                && !AppSession.getInstance().getPin(this).equals("")) {
            // ask for the PIN again after two minutes away
            if (System.currentTimeMillis() - lastPausedMillis
                    > 120000L) {
                // The flag is cleared before starting PinActivity, so further resumes skip the
                // check until an onStop sets it again.
                getAppInstance().setTosAccepted(false);
                startActivity(new Intent(this, PinActivity.class));
            }
        }
    }

    protected void onStop() {
        super.onStop();
        // Any screen leaving the foreground sets the flag, arming the check for the next onResume
        // of any screen.
        getAppInstance().setTosAccepted(true);
    }

    public void finish() {
        super.finish();
        // When the last screen of the task finishes and it is neither MainActivity nor
        // AuthActivity, SplashActivity is started in a new task with CLEAR_TOP, so the app is
        // reopened there rather than closing.
        if (isTaskRoot()
                && !(this instanceof MainActivity)
                && !(this instanceof AuthActivity)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public boolean isActivityAlive() {
        boolean isAlive;

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older versions can check only
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = !(isFinishing() || isDestroyed());
        } else {
            isAlive = !isFinishing();
        }

        return isAlive;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag here keeps the following
        // onResume from prompting for the PIN when a result comes back.
        getAppInstance().setTosAccepted(false);
    }

    /** Hook: creates the screen's tasks and repositories. Does nothing unless overridden. */
    public void injectDependencies() {
    }

    /** Hook: creates the screen's view UI. Does nothing unless overridden. */
    public void setUpViewUi() {
    }

    /** Set before super.onCreate: the back arrow is shown once the view UI is set up. */
    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    /** Hook: observes the screen's view model once the view UI exists; screens call it after onCreate. */
    public void observeViewModel() {
    }

    /**
     * Also blanks the title, so callers that want one must set it afterwards.
     */
    public void setHomeUpVisible(boolean visibility) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visibility);
            actionBar.setTitle("");
        }
    }

    /**
     * Relaunches this screen with its own intent, with both transitions set to 0 so no animation
     * plays. finish() runs first, so on a task root other than MainActivity or AuthActivity it
     * also starts SplashActivity.
     */
    public void restartActivity() {
        finish();
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    /**
     * Does nothing when the action bar is missing or title is null. The font span covers the whole
     * text.
     */
    public void setStyledTitle(String title, boolean capitalize) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && title != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String displayTitle = capitalize ? AppUtils.formatTitle(title) : title;
            SpannableString styledTitle = new SpannableString(displayTitle);
            styledTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, styledTitle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(styledTitle);
        }
    }

    public void showTitleRes(int resId) {
        String titleString = getString(resId);
        showTitle(titleString);
    }

    /**
     * showTitle and setToolbarTitle(String) pass the title through AppUtils.formatTitle;
     * showPlainTitle and setToolbarTitle(title, false) keep it as given.
     */
    public void showTitle(String title) {
        setStyledTitle(title, true);
    }

    public void showPlainTitle(String title) {
        setStyledTitle(title, false);
    }

    public void setToolbarTitle(String title) {
        showTitle(title);
    }

    public void setToolbarTitle(int resId) {
        showTitleRes(resId);
    }

    public void setToolbarTitle(String title, boolean capitalize) {
        setStyledTitle(title, capitalize);
    }

    /**
     * Casts the Application, so it throws ClassCastException when the application is not a
     * MainApplication.
     */
    public MainApplication getAppInstance() {
        return (MainApplication) getApplication();
    }

    /**
     * Unlike setStyledTitle, title is not null-checked here, so title must be non-null.
     */
    public void setColoredTitle(String title, int colorResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            SpannableString styledTitle = new SpannableString(title);
            styledTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, styledTitle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The color span is added on top of the font span over the same range, so both apply;
            // ContextCompat resolves the color resource on every API level.
            styledTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, colorResId)), 0, styledTitle.length(), 0);
            actionBar.setTitle(styledTitle);
        }
    }
}
