package com.braletix.coinsapp;

import android.app.Application;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Locale;

import app.account.AppInfo;
import app.auth.DevicePrefs;
import app.di.AppModule;

/**
 * The application: sets up what the HTTP clients read at class load (app info, device hash, the
 * default cookie store), holds the one AppModule with the network clients, and keeps the
 * process-wide screen flags.
 */
public class MainApplication extends Application {

    public AppModule appModule;
    /**
     * The locale the process started with. Screens that switch language for themselves (the KYC
     * forms) change the JVM default; BaseActivity puts every other screen back on this one.
     */
    public Locale locale;

    /**
     * Set when a screen stops, cleared once the PIN has been handled; while set, coming back after
     * two minutes asks for the PIN again.
     */
    public boolean pinCheckPending;
    /**
     * Asks the wallet list to reload once (after a KYC prompt is dismissed or a wallet created).
     */
    public boolean walletRefreshPending;
    public boolean kycPromptShown;
    public boolean crashReportingEnabled;
    public boolean debugMode;
    /**
     * Amount the receive QR code asks for, kept for the life of the process.
     */
    public String defaultAmount;

    @Override
    public void onCreate() {
        super.onCreate();
        locale = Locale.getDefault();

        // HttpClient and NetworkFactory read the version into their User-Agent when first loaded.
        AppInfo.instance = new AppInfo(this);
        AppInfo.assetManager = getAssets();

        // HttpClient adds the session cookie to the default store and sends Device-Hash.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager());
        }
        DevicePrefs.getDeviceHash(this);
    }

    /**
     * Built on first use, then the same instance for the life of the process.
     */
    public synchronized AppModule getClientFactory() {
        if (appModule == null) {
            appModule = new AppModule(this);
        }
        return appModule;
    }

    public AppModule getAppModule() {
        return getClientFactory();
    }

    public AppModule getComponent() {
        return getClientFactory();
    }

    public AppModule getAppComponent() {
        return getClientFactory();
    }

    public AppModule getServices() {
        return getClientFactory();
    }

    public AppModule apis() {
        return getClientFactory();
    }

    public AppModule getApiProvider() {
        return getClientFactory();
    }

    public AppModule getConfig() {
        return getClientFactory();
    }

    public AppModule getUserData() {
        return getClientFactory();
    }

    public Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    public boolean getTosAccepted() {
        return pinCheckPending;
    }

    public void setTosAccepted(boolean pending) {
        pinCheckPending = pending;
    }

    /**
     * The PIN screen closing without a PIN check clears the same flag.
     */
    public void setPinScreenActive(boolean active) {
        pinCheckPending = active;
    }

    public boolean getPushEnabled() {
        return walletRefreshPending;
    }

    public void setPushEnabled(boolean pending) {
        walletRefreshPending = pending;
    }

    /**
     * Set when a KYC notification is dismissed; the wallet list reads it through getPushEnabled.
     */
    public void setOnboardingShown(boolean shown) {
        walletRefreshPending = shown;
    }

    public boolean isKycPromptShown() {
        return kycPromptShown;
    }

    public void setKycPromptShown(boolean shown) {
        kycPromptShown = shown;
    }

    public boolean getCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public void setCrashReportingEnabled(boolean enabled) {
        crashReportingEnabled = enabled;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(String amount) {
        defaultAmount = amount;
    }
}
