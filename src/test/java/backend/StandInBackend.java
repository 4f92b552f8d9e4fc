package backend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.base.task.TokenStorage;
import app.config.FlagStore;
import app.mobile.core.account.AppSession;
import asia.coins.mobile.R;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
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
     * permissions that the manifest declares are granted, and the device has an ANDROID_ID; the app starts afresh.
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
        // each test is a fresh start of the app's process
        AppSession.instance = null;
        FlagStore.instance = null;
        // and FileProvider knows no folder of an earlier test's app (its paths are cached per process)
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Before the test's main looper is reset, the analytics client's queued work is let finish: its settings
     * arrive on the main looper before the events that need them, as they do in a process that goes on.
     */
    @After
    public void finishAnalytics() throws Exception {
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Analytics analytics = (Analytics) singleton.get(null);
        if (analytics != null) {
            Field executor = Analytics.class.getDeclaredField("analyticsExecutor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(analytics)).submit(() -> { }).get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // and the events handed to the Segment integration are queued on its own thread before the reset
            Field integrations = Analytics.class.getDeclaredField("integrations");
            integrations.setAccessible(true);
            Map<?, ?> byKey = (Map<?, ?>) integrations.get(analytics);
            for (Object integration : byKey == null ? List.of() : byKey.values()) {
                if (integration.getClass().getSimpleName().equals("SegmentIntegration")) {
                    Field handler = integration.getClass().getDeclaredField("handler");
                    handler.setAccessible(true);
                    CountDownLatch queued = new CountDownLatch(1);
                    ((Handler) handler.get(integration)).post(queued::countDown);
                    queued.await(30, TimeUnit.SECONDS);
                }
            }
        }
    }

    /** Permissions that Android grants only when the user answers the app's request, not at install. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /** The started intent for type among those the screen has started so far, or null. */
    public static Intent started(Activity screen, Class<?> type) {
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Opens the screen of type once from has started it (as the user sees it open), failing if it did not. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = await(() -> started(from, type));
        assertNotNull(from.getClass().getSimpleName() + " opened no " + type.getSimpleName(), intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the keys that show these digits on the screen's keypad, then lets the app's short delays pass. */
    public static void tapKeys(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.removeIf(key -> !(key instanceof Button) || !((Button) key).getText().toString().equals(String.valueOf(digit)));
            keys.get(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Idles the main looper until probe gives a value, for at most 30 s; null if it gave none. The looper's
     * clock moves on as the wait goes on, so the app's delayed steps run as they would on a device.
     */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 30000; value == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            value = probe.get();
            if (value == null) {
                Thread.sleep(20);
            }
        }
        return value;
    }

    /** Drags the slider from its start to its end and lets go, as the user does, once it is laid out. */
    public static void slide(SeekBar slider) throws InterruptedException {
        await(() -> slider.getWidth() > 0 ? true : null);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int x = 1; x < slider.getWidth(); x += slider.getWidth() / 8) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + slider.getWidth(), MotionEvent.ACTION_MOVE, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + slider.getWidth(), MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
    }

    /**
     * Types code into the two-step dialog that the screen opens when the server asks for a code (its
     * "dialog-mfa") and confirms it; the dialog's prompt names where the code was sent, which is returned.
     */
    public static String typeTwoStepCode(FragmentActivity screen, String code) throws InterruptedException {
        return typeTwoStepCode(twoStepDialog(screen), code);
    }

    /** Types the two-step code that the server sent to the signed-in user into the screen's code dialog, as above. */
    public static String typeTwoStepCode(FragmentActivity screen) throws InterruptedException {
        DialogFragment step = twoStepDialog(screen);
        Store.User user = backend.store.userForToken(new TokenStorage(RuntimeEnvironment.getApplication()).getToken());
        return typeTwoStepCode(step, backend.store.codes.get(user.username()));
    }

    private static DialogFragment twoStepDialog(FragmentActivity screen) throws InterruptedException {
        DialogFragment step = await(() -> {
            DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog-mfa");
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing() ? shown : null;
        });
        assertNotNull(screen.getClass().getSimpleName() + " asked for no two-step code", step);
        return step;
    }

    private static String typeTwoStepCode(DialogFragment step, String code) {
        String prompt = ((TextView) step.getDialog().findViewById(R.id.enterCodeText)).getText().toString();
        ((EditText) step.getDialog().findViewById(R.id.codeText)).setText(code);
        step.getDialog().findViewById(R.id.confirmButton).performClick();
        return prompt;
    }

    /** The view on the screen that shows text, or null. */
    public static View text(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps what shows text, as the user does: the nearest view around it that takes taps. */
    public static void tap(Activity screen, String text) throws InterruptedException {
        View view = await(() -> text(screen, text));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
