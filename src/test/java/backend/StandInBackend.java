package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import app.base.task.TokenStorage;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' shared setup: the stand-in backend for each test class (its url in {@code coins.backend}),
 * the host's install, signing a user in, and waiting on the main looper.
 */
public abstract class StandInBackend {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("coins.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs the user in as the app does after log-in: a server-issued token saved through the app's TokenStorage. */
    public static String signIn(Store.User user) {
        String token = backend.store.issueToken(user);
        new TokenStorage(RuntimeEnvironment.getApplication()).saveToken(token);
        return token;
    }

    public static String signIn(String email) {
        return signIn(backend.store.findUser(email));
    }

    /**
     * The host's part of the start, which Android does at install and Robolectric does not: the install-time
     * permissions that the manifest declares are granted, and the device has an ANDROID_ID.
     */
    @Before
    public void installOnDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d0c2a9b7e4d31");
    }

    /** Permissions that Android grants only when the user answers the app's request, not at install. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /** Idles the main looper until probe gives a value, for at most 30 s; null if it gave none. */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 30000; value == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            value = probe.get();
            if (value == null) {
                Thread.sleep(20);
            }
        }
        return value;
    }
}
