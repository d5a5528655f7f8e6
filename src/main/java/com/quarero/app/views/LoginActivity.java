/*
 * Runs the login screen. On start, it either forwards straight to the home screen when the stored
 * credentials are complete, or, when nothing is stored, asks the server whether this app version
 * is obsolete and shows an update button if so. Pressing login checks connectivity and non-empty
 * fields, shows the loading screen and creates a login task, whose result comes back through
 * onLoginFinished or onLoginError; each of these hides the loading screen first. A successful
 * login stores the credentials and opens the home screen. Ten quick taps on the background switch
 * to the next server configuration.
 */
package com.quarero.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.LoginAPICallback;
import com.quarero.app.webservices.LoginAPITask;
import com.quarero.app.webservices.VersionCheckAPICallback;
import com.quarero.app.webservices.VersionCheckAPITask;
import com.quarero.app.webservices.response.LoginResponse;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

public class LoginActivity extends Activity implements LoginAPICallback, VersionCheckAPICallback {

    Button loginBtn;
    Button logoutBtn;
    Button updateVersionBtn;
    EditText username;
    EditText password;
    /**
     * Set in onCreate and cleared on the first onResume, so onResume can tell the initial resume
     * from a later return to the screen.
     */
    private boolean onFirstRun;

    GestureDetector gestureDetector;

    LoginAPITask loginTask;

    EnterpriseMobile appState;

    /**
     * Count of taps seen by the gesture listener; it starts at 0 in onCreate and is reset once it
     * reaches 10 without an unlock, or on the tap after an unlock.
     */
    Integer tapCount;
    /**
     * Time of the first tap in the current run, in milliseconds since the epoch; it is set
     * whenever the count becomes 1.
     */
    Long timeTappingStarted;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Each touch that reaches the activity goes to the gesture detector, which counts down
        // events as taps.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        onFirstRun = true;

        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        tapCount = 0;

        overridePendingTransition(R.layout.pull_in_right, R.layout.push_out_left);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        updateVersionBtn = (Button) findViewById(R.id.updateVersionBtn);

        logoutBtn.setVisibility(View.INVISIBLE);

        appState = (EnterpriseMobile)getApplicationContext();

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The emulator check lets a login go ahead on an emulator even when no active
                // network is reported.
                if (!isNetworkAvailable() && !LoginActivity.isEmulator()) {

                    AlertDialogOptions.showInfoDialog(LoginActivity.this, "Network state", "No network connection?");
                }

                else if (username.getText().toString().equals("") || password.getText().toString().equals(""))
                {
                    AlertDialogOptions.showInfoDialog(LoginActivity.this, "Validation error", "Username and/or password are mandatory!");
                }

                else {

                    // The loading screen is shown before the task is created, and both login
                    // callbacks hide it again.
                    Helper.showSplash(LoginActivity.this, LoadingView.class);

                    String user = username.getText().toString();
                    String pass = password.getText().toString();

                    // The activity is passed in as the callback, and the task reference is kept so
                    // that onBackPressed and onResume can cancel its queue.
                    loginTask = new LoginAPITask(LoginActivity.this, LoginActivity.this, user, pass);
                }
            }
        });

        updateVersionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The update page address carries the app name and the current version as query
                // parameters.
                String url = String.format("%s?app=%s&myver=%s", "https://em.vendor.example/em/", Constants.APP_NAME, Constants.getAppVersion());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // There are three outcomes: no stored preferences triggers a version check; a non-empty
        // username and password with at least one authorized function skips login; anything else
        // leaves the form showing without a version check.
        Credentials credentials = Helper.readPreferences(getBaseContext());

        if (credentials == null) {

            new VersionCheckAPITask(this, this);
        }

        // If we have login information stored
        else if (credentials.username.isEmpty() == false && credentials.password.isEmpty() == false && credentials.authorizedFunctions.size() > 0) {

               Intent intent = new Intent(this, HomeActivity.class);
               startActivity(intent);
               finish();
               overridePendingTransition(R.layout.pull_in_left, R.layout.push_out_right);
        }
    }

    @Override
    public void onLoginFinished(LoginResponse response)
    {
        Helper.hideSplash();

        // A response whose business id equals its person id falls to the else branch and is
        // reported as wrong credentials, so only responses with distinct ids reach the status
        // checks.
        if (response != null && !response.getBusinessId().equals(response.getPersonId()))
        {
            if (response.getStatus() == 0) { // User not found

                AlertDialogOptions.showInfoDialog(LoginActivity.this, "Login failure", "Wrong username and/or password supplied");
            }

            else if (response.getStatus() == 1) { // Found user

                // The username and password saved here are read from the input fields when the
                // reply arrives, not when the request was sent.
                Helper.setPreferences(username.getText().toString(),
                        password.getText().toString(), response.getPersonId(), response.getBusinessId(), response.getAuthorizedFunctions(), getBaseContext());

                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.layout.pull_in_left, R.layout.push_out_right);
            }

            else { // Error

                 AlertDialogOptions.showInfoDialog(LoginActivity.this, "Login failure", "Unable to connect");
            }
        }

        else {

            if (response != null) { // User not found

                AlertDialogOptions.showInfoDialog(LoginActivity.this, "Login failure", "Wrong username and/or password supplied");
            }

            else {

                AlertDialogOptions.showInfoDialog(LoginActivity.this, "Login failure", "Unable to connect");
            }
        }
    }

    @Override
    public void onLoginError(VolleyError err)
    {
        Helper.hideSplash();

        AlertDialogOptions.showInfoDialog(LoginActivity.this, "Login failure", "Unable to connect");
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * Check whether the app is running via the android emulator
     * @return Boolean that evaluates true if running in emulator
     */
    public static boolean isEmulator() {
        // Because the underscores are optional, the pattern matches any product name that contains
        // sdk, for example google_sdk or sdk_gphone.
        return Build.PRODUCT.matches(".*_?sdk_?.*");
    }

    @Override
    public void onBackPressed() {

        // The pending login is cancelled before the dialog opens, so it is dropped whichever
        // button the user then picks.
        if (loginTask != null) {

            loginTask.cancelQueue();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Exit");
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setMessage("Are you sure you want to exit?");

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.this.finish();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void onVersionCheckFinished(VersionCheckResponse versionCheckResponse) {

        // Only an obsolete version makes the button visible, and nothing in this class hides it
        // again.
        if (appState.checkIfVersionIsObsolete(versionCheckResponse)) {

            updateVersionBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVersionCheckError(VolleyError err) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume after the first, any login still queued is cancelled.
        if (!onFirstRun) {

            if (loginTask != null)
            {
                loginTask.cancelQueue();
            }
        }
        if (onFirstRun) {

            onFirstRun = false;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e)
        {
            tapCount = tapCount + 1;

            if (tapCount == 1) {

                timeTappingStarted = System.currentTimeMillis();
            }

            // The non-short-circuit & evaluates both sides. If the first tap lands at time t, the
            // tenth tap unlocks only when it comes before t + 5000 ms. A late tenth tap goes to
            // the else branch, which resets the count to 0, so the next tap starts a new timed
            // run. After an unlock the count stays at 10, and the eleventh tap resets it.
            Boolean timedTapping = tapCount == 10 & System.currentTimeMillis() < timeTappingStarted + 5000;

            if (timedTapping)
            {
                String toastText;

                // Each unlock moves one step along the cycle: PRD goes to TST, TST goes to the
                // third named configuration, and any other value goes back to PRD.
                switch (Constants.getConfig())
                {
                    case PRD:
                        Constants.setConfig(Constants.Configs.TST);
                        toastText = "TEST";
                        break;

                    case TST:
                        Constants.setConfig(Constants.Configs.MARTIN);
                        toastText = "MARTIN";
                        break;

                    default:
                        Constants.setConfig(Constants.Configs.PRD);
                        toastText = "PRODUCTION";
                        break;
                }

                // The title bar then shows the new configuration's name in brackets after the app
                // title.
                setTitle(getResources().getString(R.string.app_name_titlebar) + " (" + Constants.getConfig().toString() + ")");
                toastText = toastText + " mode unlocked :-) " + Constants.getConfigInfo();
                Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
            }

            else if (tapCount >= 10)
            {
                tapCount = 0;
            }

            // Consuming every down event makes onTouchEvent report each touch as handled.
            return true;
        }
    }

    /**
     * Returns the activity itself, for use where a Context is needed inside inner listener
     * classes.
     */
    public Context getContext() {
        return LoginActivity.this;
    }
}
