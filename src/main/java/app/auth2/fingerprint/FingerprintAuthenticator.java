/*
 * Each scan goes through AuthHandler: authenticate stores it as pending, and start takes it out
 * and runs it, so a held request starts at most once. The handler keeps a single cancellation
 * signal, and its cancel clears both the held request and the running scan, which is why
 * authenticate, cancel and stopListening all go through it. On the FingerprintManager path, status
 * texts come from the title and from help and error strings, while on the BiometricPrompt path the
 * system dialog shows them.
 */
package app.auth2.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import app.auth.biometric.BiometricCallback;
import app.auth.biometric.BiometricCallbackAdapter;

/**
 * Runs one fingerprint scan: the system BiometricPrompt on API 28 and up, FingerprintManager on
 * API 23 to 27. Results go to a BiometricCallback. Without the fingerprint permission the scan is
 * held and the permission asked with request code 101; the screen hands the answer to
 * handler.onPermissionResult(). statusView (a TextView) shows the help texts on the older path.
 */
public class FingerprintAuthenticator {

    public static final int PERMISSION_REQUEST_CODE = 101;

    public final Context context;
    public final View statusView;
    /**
     * One handler per authenticator; its pending and cancellationSignal fields are the only state
     * that changes between calls.
     */
    public final AuthHandler handler = new AuthHandler();

    public FingerprintAuthenticator(Context context, View statusView) {
        this.context = context;
        this.statusView = statusView;
    }

    public static FingerprintAuthenticator create(Context context, View statusView) {
        return new FingerprintAuthenticator(context, statusView);
    }

    /**
     * Starts a scan with the prompt's title, subtitle (e.g. the user's e-mail or phone) and
     * description. A scan still running is cancelled first.
     */
    public void authenticate(Context context, String title, String subtitle, String description, BiometricCallback callback) {
        // Cancelling first drops any earlier held request and stops a running scan, so the new
        // request takes the handler's place.
        handler.cancel();
        handler.pending = new Request(context, title, subtitle, description, callback);
        if (!hasPermission(context)) {
            // Only an Activity can show the permission dialog, so for any other context the held
            // request is dropped and -1 is reported. Below API 23 hasPermission is already true,
            // so this branch is not reached there.
            if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{permissionName()}, PERMISSION_REQUEST_CODE);
            } else {
                handler.pending = null;
                callback.onError(-1, "Fingerprint permission was not granted");
            }
            // Once the dialog is shown, the request stays pending until onPermissionResult runs.
            return;
        }
        handler.start();
    }

    /** Cancels the running scan, if any. */
    public void cancel() {
        handler.cancel();
    }

    /** Stops listening for fingers (the screen went to the background). */
    public void stopListening() {
        // Works like cancel, so a scan still waiting on the permission answer will not start
        // afterwards either.
        handler.cancel();
    }

    static String permissionName() {
        // API 28 and up checks USE_BIOMETRIC and older versions check USE_FINGERPRINT, matching
        // the path start takes on each.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
    }

    static boolean hasPermission(Context context) {
        // Below API 23 permissions are granted at install time, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permissionName()) == PackageManager.PERMISSION_GRANTED;
    }

    void showStatus(CharSequence text) {
        // A null or non-TextView statusView fails the instanceof test, so the call does nothing,
        // and null texts are ignored as well.
        if (statusView instanceof TextView && text != null) {
            ((TextView) statusView).setText(text);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the arguments of one authenticate call while it waits for the permission answer or for
     * start.
     */
    static final class Request {
        final Context context;
        final String title;
        final String subtitle;
        final String description;
        final BiometricCallback callback;

        Request(Context context, String title, String subtitle, String description, BiometricCallback callback) {
            this.context = context;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.callback = callback;
        }
    }

    /**
     * Holds the scan waiting for the permission and the signal that cancels the running one.
     */
    public final class AuthHandler {
        Request pending;
        CancellationSignal cancellationSignal;

        /** The permission answer came back: start the held scan if it was granted, else drop it. */
        public void onPermissionResult() {
            // Read once, so the request that is checked is the same one that gets started or
            // failed.
            Request request = pending;
            if (request == null) {
                return;
            }
            // Permission is checked again here, because this method is not given the grant
            // results.
            if (hasPermission(request.context)) {
                start();
            } else {
                pending = null;
                request.callback.onError(-1, "Fingerprint permission was not granted");
            }
        }

        public void cancel() {
            // With pending cleared, a later permission answer finds nothing to start.
            pending = null;
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                // Nulled so that a second cancel does nothing instead of cancelling the used
                // signal again.
                cancellationSignal = null;
            }
        }

        void start() {
            final Request request = pending;
            // Taken out before running, so a repeated onPermissionResult cannot start the same
            // request twice.
            pending = null;
            // Below API 23 the request is dropped without any callback.
            if (request == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // A fresh signal for each scan; this is the one that cancel() later triggers.
            cancellationSignal = new CancellationSignal();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                BiometricPrompt.Builder builder = new BiometricPrompt.Builder(request.context)
                        .setTitle(request.title)
                        .setNegativeButton("Cancel", request.context.getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing the negative button is reported as a failure, not as an
                                // error.
                                request.callback.onFailure();
                            }
                        });
                if (request.subtitle != null && !request.subtitle.isEmpty()) {
                    builder.setSubtitle(request.subtitle);
                }
                if (request.description != null && !request.description.isEmpty()) {
                    builder.setDescription(request.description);
                }
                // Both the dialog and the adapter's callbacks use the main executor, so the
                // BiometricCallback runs on the main thread.
                builder.build().authenticate(cancellationSignal, request.context.getMainExecutor(),
                        new BiometricCallbackAdapter(request.callback));
            } else {
                FingerprintManager manager = request.context.getSystemService(FingerprintManager.class);
                // Without a FingerprintManager service no scan can run, so -1 is reported and
                // nothing listens.
                if (manager == null) {
                    request.callback.onError(-1, "Fingerprint hardware not available");
                    return;
                }
                // With no system dialog on this path, the title serves as the first status text.
                showStatus(request.title);
                // No crypto object, flags 0 and a null handler, so callbacks arrive on the main
                // thread.
                manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // A cancelled scan, such as one stopped by cancel(), counts as a failure
                        // and leaves the status text unchanged.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            request.callback.onFailure();
                        } else {
                            showStatus(errString);
                            request.callback.onError(errorCode, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        showStatus(helpString);
                        request.callback.onHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        request.callback.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that did not match; the scan keeps listening, so this can be
                        // called more than once.
                        request.callback.onFailure();
                    }
                }, null);
            }
        }
    }
}
