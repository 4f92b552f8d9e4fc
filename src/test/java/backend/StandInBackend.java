package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import app.base.task.TokenStorage;

import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' shared setup: the stand-in backend for each test class (its url in {@code coins.backend}),
 * signing a user in, an offline Segment client, and waiting on the main looper.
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
     * Robolectric grants no install-time permission by itself, and the build has no Segment write key:
     * the screens' Analytics.with() gets a client whose connections never leave the machine.
     */
    public static void offlineAnalytics() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        try {
            Analytics.setSingletonInstance(new Analytics.Builder(RuntimeEnvironment.getApplication(), "test")
                    .connectionFactory(new ConnectionFactory() {
                        @Override
                        protected HttpURLConnection openConnection(String url) throws IOException {
                            throw new IOException("offline: " + url);
                        }
                    }).build());
        } catch (IllegalStateException alreadySet) {
            // one client per process, set by an earlier test
        }
    }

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
