package com.quarero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.quarero.app.views.LoginActivity;
import com.quarero.enterprisemobile.R;
import com.quarero.stubs.ServiceStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the service replacement once, on a free port, and points the app's setting at it before
 * any app class reads it; helpers drive the app as a user would and wait for its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    protected static final ServiceStub STUB;

    static {
        try {
            STUB = ServiceStub.start(0, new File("stubs/data.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("quarero.service", "127.0.0.1:" + STUB.getPort());
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, while each test gets new
     * folders: start every test without it.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (the service answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The threads of Volley's request queues that run now. */
    protected static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Waits until the threads of every request queue started since these ran have stopped. */
    protected static void waitForVolleyThreadsToStop(Set<Thread> before) {
        waitFor(() -> before.containsAll(volleyThreads()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog is showing with this title. */
    protected static boolean showing(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Waits for a dialog other than the one shown before and gives its title. */
    protected static AlertDialog waitForDialog(String title) {
        waitFor(() -> showing(title));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses one of the dialog's buttons and runs what it posts. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Signs in on the login form and answers the activity that the app opens next. */
    protected static <T extends Activity> T signIn(String user, String password, Class<T> next) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((Button) login.findViewById(R.id.loginBtn)).performClick();

        waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(next.getName())) {
            intent = shadowOf(login).getNextStartedActivity();
        }
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
