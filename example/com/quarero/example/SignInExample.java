/*
 * Drives a sign-in under Robolectric and prints the screen it ends on. LoginActivity is built and
 * resumed, the user and password system properties are typed into its two fields, and the login
 * button is clicked. signIn then runs the main looper until the activity finishes, an alert dialog
 * appears, or 1000 rounds pass. It builds whichever activity was started next, then prints that
 * activity's class name, every visible non-empty text, and any showing dialog's title and message;
 * printTexts walks the view tree depth-first for the texts.
 */
package com.quarero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.app.views.LoginActivity;
import com.quarero.enterprisemobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in its host (Robolectric): opens LoginActivity, signs in with -Duser and
 * -Dpassword against the service that -Dquarero.service names, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

    @Test
    public void signIn() throws Exception {
        Activity screen = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("user", ""));
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.loginBtn).performClick();

        // Each round runs the tasks queued on the main looper, so callbacks posted by the sign-in
        // reach the screen. The sleep gives other threads time to answer, which caps the wait at
        // roughly 1000 × 20 ms, about 20 seconds plus idle time.
        for (int i = 0; i < 1000 && !screen.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The screen is replaced only when the login screen is finishing and has started another
        // activity; otherwise the login screen itself is printed, for example with an error dialog
        // over it.
        if (screen.isFinishing() && next != null) {
            // The next activity is built from the class named in the intent and is passed that
            // same intent, so it can read any extras the login screen put there.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * A view that isn't VISIBLE is skipped together with its whole subtree, so texts inside hidden
     * or gone containers are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
