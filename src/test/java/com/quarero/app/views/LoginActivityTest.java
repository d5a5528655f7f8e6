/*
 * Drives LoginActivity against the shared service stub: sign-in for a maintenance user and the
 * roles it stores, forwarding to Home when credentials are already stored, wrong or empty fields,
 * an unreachable service and the exit prompt on Back. tapLogin fills the form and taps the button
 * without waiting, so each test then waits for the dialog or activity it expects. The
 * unreachable-service test points the service setting at a closed port and puts the stub's address
 * back in finally.
 */
package com.quarero.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.quarero.ServiceTestBase;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

public class LoginActivityTest extends ServiceTestBase {

    /**
     * Returns right after the click; any service answer arrives later on another thread.
     */
    private LoginActivity tapLogin(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Button) activity.findViewById(R.id.loginBtn)).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsOpenHomeWithTheRolesStored() {
        HomeActivity home = signIn("maintenance", "maintenance1", HomeActivity.class);

        Credentials credentials = Helper.readPreferences(home);
        assertEquals("maintenance", credentials.username);
        // The roles the service returned are saved with the credentials, and Helper derives the
        // allowed screens from them.
        assertTrue(credentials.authorizedFunctions.contains(Constants.ROLE_MAINTENANCE));
        assertTrue(Helper.canAccessBarcodeScanner(home));
        assertFalse(Helper.canAccessInstallerFunctions(home));
    }

    @Test
    public void storedCredentialsOpenHomeAtOnce() {
        signIn("installer", "installer1", HomeActivity.class);

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // The credentials saved by the earlier sign-in make a new LoginActivity forward to Home
        // and finish at once, without showing its form.
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginFailure() {
        LoginActivity activity = tapLogin("installer", "wrong");

        assertEquals("Wrong username and/or password supplied", dialogMessage(waitForDialog("Login failure")));
        assertFalse(activity.isFinishing());
        // A failed login stores no user, so the next launch still shows the form.
        assertEquals("", Helper.readPreferences(activity).username);
    }

    @Test
    public void emptyFieldsShowValidationErrorAndCallNoService() {
        LoginActivity activity = tapLogin("", "secret");

        waitForDialog("Validation error");
        // Nothing is started after the validation dialog, since the empty username stops the login
        // before any request.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noServerShowsUnableToConnect() throws Exception {
        // Loads Constants first, so the addresses it fixes when it loads stay on the stub.
        Constants.getURL();
        // Kept so the finally block can restore the stub's address for later tests, which share
        // this system property.
        String service = System.getProperty(Constants.SERVICE_SETTING);
        int closedPort;
        // Binding port 0 takes a free port from the system; once the socket closes, nothing
        // listens there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(Constants.SERVICE_SETTING, "127.0.0.1:" + closedPort);
        try {
            tapLogin("installer", "installer1");
            assertEquals("Unable to connect", dialogMessage(waitForDialog("Login failure")));
        } finally {
            // Restored even if the assertion fails, or later sign-ins in other tests would go to
            // the closed port.
            System.setProperty(Constants.SERVICE_SETTING, service);
        }
    }

    @Test
    public void backAsksToExit() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.onBackPressed();
        // Back on the login screen shows an Exit dialog instead of closing the activity at once.
        waitForDialog("Exit");
    }
}
