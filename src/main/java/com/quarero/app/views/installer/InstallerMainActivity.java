/*
 * Runs the installer flow in a single container, one step fragment at a time. Each step calls back
 * through its Callbacks interface, and the activity swaps the container through showFragment,
 * putting every later step on the back stack. Sending works in stages: the send step asks for a
 * version check, its result chooses a report send or a maintenance-only send, and network results
 * are passed on only while the send step is still shown. The activity also opens or downloads a
 * PDF report and builds a Google API client to read the last known location.
 */
package com.quarero.app.views.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.quarero.app.fragments.installer.InstallerCustomerApprovalFragment;
import com.quarero.app.fragments.installer.InstallerInstallationStatusFragment;
import com.quarero.app.fragments.installer.InstallerMaintenanceFragment;
import com.quarero.app.fragments.installer.InstallerMaintenanceItemFragment;
import com.quarero.app.fragments.installer.InstallerPhotoCategoryFragment;
import com.quarero.app.fragments.installer.InstallerPhotosFragment;
import com.quarero.app.fragments.installer.InstallerQuestionFragment;
import com.quarero.app.fragments.installer.InstallerSendFragment;
import com.quarero.app.fragments.installer.InstallerSignatureFragment;
import com.quarero.app.fragments.installer.InstallerSummaryFragment;
import com.quarero.app.views.DrawerListAdapter;
import com.quarero.app.views.HomeActivity;
import com.quarero.app.views.components.DocumentDownloadDialogFragment;
import com.quarero.app.views.installer.components.InstallerAddPhotoCallback;
import com.quarero.app.views.installer.components.InstallerCameraFragment;
import com.quarero.app.webservices.DocumentDownloadAPICallback;
import com.quarero.app.webservices.DocumentDownloadTask;
import com.quarero.app.webservices.InstallerMaintenanceOnlyAPICallback;
import com.quarero.app.webservices.InstallerMaintenanceOnlyAPITask;
import com.quarero.app.webservices.InstallerPhotosAPICallback;
import com.quarero.app.webservices.InstallerPhotosAPITask;
import com.quarero.app.webservices.InstallerReportAPITask;
import com.quarero.app.webservices.VersionCheckAPICallback;
import com.quarero.app.webservices.VersionCheckAPITask;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Hosts the installation report (questions, maintenance items, photos, summary, approval and
 * send) and the maintenance-only mode, one step at a time with each step on the back stack.
 */
public class InstallerMainActivity extends FragmentActivity implements
        InstallerQuestionFragment.Callbacks, InstallerMaintenanceFragment.Callbacks,
        InstallerMaintenanceItemFragment.Callbacks, InstallerPhotosFragment.Callbacks,
        InstallerPhotoCategoryFragment.Callbacks, InstallerSummaryFragment.Callbacks,
        InstallerInstallationStatusFragment.Callbacks, InstallerCustomerApprovalFragment.Callbacks,
        InstallerSignatureFragment.Callbacks, InstallerSendFragment.Callbacks,
        VersionCheckAPICallback, InstallerMaintenanceOnlyAPICallback, InstallerPhotosAPICallback,
        DocumentDownloadAPICallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * These values must match the order in which onCreate adds the drawer items, because
     * selectNavItem receives the list position.
     */
    private static final int NAV_QUESTIONS = 0;
    private static final int NAV_MAINTENANCE = 1;
    private static final int NAV_PHOTOS = 2;
    private static final int NAV_SUMMARY = 3;

    EnterpriseMobile appState;
    DrawerLayout drawerLayout;
    ListView drawerList;
    View loadingGif;

    /**
     * Set only while a document download is running; dismissDownloadDialog clears it.
     */
    private DocumentDownloadDialogFragment dialogDocDownloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installer_main);

        appState = (EnterpriseMobile) getApplicationContext();
        appState.setActivity(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (ListView) findViewById(R.id.drawerList);
        loadingGif = findViewById(R.id.loadingGif);

        // Questions, Photos and Summary are built with the report-mode flag, while Maintenance is
        // built without it; clicks are filtered through IsEnabled below.
        ArrayList<NavItem> navItems = new ArrayList<NavItem>();
        boolean report = appState.isModeInstallReport();
        navItems.add(new NavItem("Questions", report));
        navItems.add(new NavItem("Maintenance"));
        navItems.add(new NavItem("Photos", report));
        navItems.add(new NavItem("Summary", report));
        drawerList.setAdapter(new DrawerListAdapter(this, navItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavItem item = (NavItem) parent.getItemAtPosition(position);
                // Clicks on a disabled item are ignored and the drawer stays open.
                if (!item.IsEnabled()) {
                    return;
                }
                drawerLayout.closeDrawer(drawerList);
                selectNavItem(position);
            }
        });

        // Only on first creation. After a re-creation the fragment manager restores the shown step
        // and back stack, and replacing it here would reset the user to the first step.
        if (savedInstanceState == null) {
            if (appState.isModeMaintenanceOnly()) {
                // The first step is not put on the back stack, so pressing back from it with an
                // empty stack finishes the activity (unless that step handles back itself).
                showFragment(new InstallerMaintenanceFragment(), false);
            } else {
                showFragment(new InstallerQuestionFragment(), false);
            }
        }
    }

    /**
     * Every jump adds a new step on top of the back stack. Questions opens with no arguments, and
     * any position outside the four constants does nothing.
     */
    private void selectNavItem(int position) {
        switch (position) {
            case NAV_QUESTIONS:
                goToQuestionFragment(null);
                break;
            case NAV_MAINTENANCE:
                goToMaintenanceFragment();
                break;
            case NAV_PHOTOS:
                goToPhotosFragment();
                break;
            case NAV_SUMMARY:
                goToSummaryFragment();
                break;
        }
    }

    /**
     * replace removes whatever step is in the container. The commit runs asynchronously, so
     * getShownFragment called right after it can still return the previous step.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.installerContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Returns the current step. Back handling uses it, and so does the forwarding of network
     * results to the send step.
     */
    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.installerContainer);
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getShownFragment();

        // These four step types receive the back press instead of the activity. They decide
        // themselves whether to leave, and super is not called for them.
        if (shown instanceof InstallerQuestionFragment) {
            ((InstallerQuestionFragment) shown).onBackPressed();
        } else if (shown instanceof InstallerPhotoCategoryFragment) {
            ((InstallerPhotoCategoryFragment) shown).onBackPressed();
        } else if (shown instanceof InstallerSignatureFragment) {
            ((InstallerSignatureFragment) shown).onBackPressed();
        } else if (shown instanceof InstallerSendFragment) {
            ((InstallerSendFragment) shown).onBackPressed();
        } else {
            // Pops the previous step, or finishes the activity when the back stack is empty.
            super.onBackPressed();
        }
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(drawerList);
    }

    @Override
    public void showLoadingGif() {
        loadingGif.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingGif() {
        loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Brings an existing HomeActivity to the front and clears the activities above it; finish
        // also removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // The steps

    @Override
    public void goToQuestionFragment(Bundle args) {
        InstallerQuestionFragment fragment = new InstallerQuestionFragment();
        // args is null when the step is opened from the drawer.
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    @Override
    public void goToMaintenanceFragment() {
        showFragment(new InstallerMaintenanceFragment(), true);
    }

    @Override
    public void goToMaintenanceItemFragment(int position) {
        InstallerMaintenanceItemFragment fragment = new InstallerMaintenanceItemFragment();
        Bundle args = new Bundle();
        // Tells the item step which maintenance entry to edit.
        args.putInt(InstallerMaintenanceItemFragment.ARG_POSITION, position);
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    @Override
    public void goToPhotosFragment() {
        showFragment(new InstallerPhotosFragment(), true);
    }

    @Override
    public void goToCameraFragment(InstallerAddPhotoCallback delegate) {
        InstallerCameraFragment fragment = new InstallerCameraFragment();
        fragment.delegate = delegate;
        showFragment(fragment, true);
    }

    @Override
    public void goToPhotoCategoryFragment(int pictureMethod, Uri uri) {
        InstallerPhotoCategoryFragment fragment = new InstallerPhotoCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(InstallerPhotoCategoryFragment.ARG_METHOD, pictureMethod);
        // The URI is optional and travels as a string; the category step finds no ARG_URI when it
        // was null.
        if (uri != null) {
            args.putString(InstallerPhotoCategoryFragment.ARG_URI, uri.toString());
        }
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    @Override
    public void goToSummaryFragment() {
        showFragment(new InstallerSummaryFragment(), true);
    }

    @Override
    public void goToInstallationStatusFragment() {
        showFragment(new InstallerInstallationStatusFragment(), true);
    }

    @Override
    public void goToCustomerApprovalFragment() {
        showFragment(new InstallerCustomerApprovalFragment(), true);
    }

    @Override
    public void goToSignatureFragment() {
        showFragment(new InstallerSignatureFragment(), true);
    }

    @Override
    public void goToSendFragment() {
        showFragment(new InstallerSendFragment(), true);
    }

    /**
     * sendNow is true where the user has just finished the approval (signed or refused), which
     * already was the confirmation; otherwise the user is asked first.
     */
    @Override
    public void confirmSend(Boolean sendNow) {
        // sendNow is unboxed here, so a null value throws instead of asking the user.
        if (sendNow) {
            goToSendFragment();
            return;
        }

        AlertDialog.Builder confirmSendDialog = new AlertDialog.Builder(this);
        confirmSendDialog.setTitle("Send");
        // The wording depends on the mode, because the same send step handles both kinds of
        // submission.
        confirmSendDialog.setMessage(appState.isModeMaintenanceOnly()
                ? "Are you sure you want to send the maintenance item(s)?"
                : "Are you sure you want to send the installation report?");
        // Only Yes moves on to the send step; No leaves the user on the current step.
        confirmSendDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToSendFragment();
            }
        });
        confirmSendDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmSendDialog.show();
    }

    // Sending

    private InstallerSendFragment getSendFragment() {
        // Returns null when another step has replaced the send step. The forwarding methods below
        // then drop the result.
        Fragment shown = getShownFragment();
        return shown instanceof InstallerSendFragment ? (InstallerSendFragment) shown : null;
    }


    @Override
    public VersionCheckAPITask callVersionCheckAPITask() {
        // The activity is passed twice, so the result comes back to onVersionCheckFinished or
        // onVersionCheckError.
        return new VersionCheckAPITask(this, this);
    }

    @Override
    public void onVersionCheckFinished(VersionCheckResponse response) {
        InstallerSendFragment sendFragment = getSendFragment();
        // The user left the send step before the check answered, so nothing is sent.
        if (sendFragment == null) {
            return;
        }

        // An obsolete app version blocks both kinds of send; the user only sees the update dialog.
        if (appState.checkIfVersionIsObsolete(response)) {
            AlertDialogOptions.showInfoDialog(this, "Update required",
                    "A newer version of the app is available. Please update the app before sending.");
        } else if (appState.isModeMaintenanceOnly()) {
            sendFragment.sendMaintenanceOnly();
        } else {
            sendFragment.sendReport();
        }
    }

    @Override
    public void onVersionCheckError(VolleyError err) {
        // A failed check sends nothing; the user can start the send again.
        AlertDialogOptions.showInfoDialog(this, "Error Connecting",
                "Unable to check the app version. Please check the connection and try again.");
    }

    @Override
    public InstallerReportAPITask callReportAPITask() {
        // This task gets the send step itself as its second argument, not the activity, so it is
        // null when the send step is not shown.
        return new InstallerReportAPITask(this, getSendFragment(), appState.getVerifyJobResponseWithoutPhotos(), Helper.getPersonOrBusinessId(this));
    }

    @Override
    public InstallerMaintenanceOnlyAPITask callMaintenanceOnlyAPITask() {
        // Here the activity is the second argument, and results return through
        // onMaintItemsSubmitted and onMaintItemsSendError, which pass them on to the send step.
        return new InstallerMaintenanceOnlyAPITask(this, this, appState.getVerifyJobResponseMaintenanceOnly(), Helper.getPersonOrBusinessId(this));
    }

    @Override
    public void onMaintItemsSubmitted(Object response) {
        InstallerSendFragment sendFragment = getSendFragment();
        if (sendFragment != null) {
            sendFragment.onMaintItemsSubmitted(response);
        }
    }

    @Override
    public void onMaintItemsSendError(VolleyError error) {
        InstallerSendFragment sendFragment = getSendFragment();
        if (sendFragment != null) {
            sendFragment.onMaintItemsSendError(error);
        }
    }

    @Override
    public InstallerPhotosAPITask callPhotosAPITask(UUID reportId, int position) {
        // Each call builds a new task for the given report id and position, with the application
        // state instead of the send step.
        return new InstallerPhotosAPITask(this, appState, reportId, position);
    }

    /**
     * Progress is shown only while the send step is on screen; otherwise it is dropped.
     */
    public void updateProgressPhotos(int progress) {
        InstallerSendFragment sendFragment = getSendFragment();
        if (sendFragment != null) {
            sendFragment.updateProgressPhotos(progress);
        }
    }

    @Override
    public void onPhotosSubmitted(Object response) {
        InstallerSendFragment sendFragment = getSendFragment();
        if (sendFragment != null) {
            sendFragment.onPhotosSubmitted(response);
        }
    }

    /**
     * Like the other forwarders, an error that arrives after the user left the send step is not
     * reported.
     */
    public void onPhotosSendError(VolleyError error) {
        InstallerSendFragment sendFragment = getSendFragment();
        if (sendFragment != null) {
            sendFragment.onPhotosSendError(error);
        }
    }

    // V Barcode report

    @Override
    public void checkToDownloadReport(String reportFileName, String documentName) {
        // A report already saved in document storage opens straight away, without a dialog or a
        // network call.
        File report = new File(appState.getDocumentStoragePath(this), reportFileName);
        if (report.exists()) {
            Helper.openFile(this, report, "application/pdf");
            return;
        }

        // The dialog is shown before the task starts, so it covers the whole download; the task is
        // not kept and reports back through the callbacks below.
        dialogDocDownloadProgress = new DocumentDownloadDialogFragment();
        dialogDocDownloadProgress.show(getSupportFragmentManager(), "documentDownload");

        new DocumentDownloadTask(this, this, appState.getJobId(), Helper.getPersonOrBusinessId(this), reportFileName, documentName);
    }

    private void dismissDownloadDialog() {
        if (dialogDocDownloadProgress != null) {
            // Unlike dismiss, this does not throw if the activity state has already been saved.
            // Clearing the field makes a second call do nothing.
            dialogDocDownloadProgress.dismissAllowingStateLoss();
            dialogDocDownloadProgress = null;
        }
    }

    @Override
    public void onFileDownloadFinished(String fileName) {
        dismissDownloadDialog();
        // Opens the file from the same storage folder that checkToDownloadReport looks in, so a
        // later request for the same name is served from storage.
        Helper.openFile(this, new File(appState.getDocumentStoragePath(this), fileName), "application/pdf");
    }

    @Override
    public void onFileDownloadError(String error) {
        dismissDownloadDialog();
        // A null error leaves only the base message.
        AlertDialogOptions.showInfoDialog(this, "Download error", "Unable to download the report. " + (error == null ? "" : error));
    }

    // Location, as ScanView has it

    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any code other than SUCCESS counts as unavailable, including cases where Play services
        // only need an update.
        return resultCode == ConnectionResult.SUCCESS;
    }

    public void buildGoogleApiClient() {
        // The client is stored in the application state rather than here, and its callbacks come
        // back to this activity; connecting right away leads to onConnected.
        appState.setGoogleApiClient(new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build());
        appState.connectToGoogleApi();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged; nothing retries it here.
        Log.i("InstallerMainActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks for a new connection whenever the current one is suspended.
        appState.connectToGoogleApi();
    }

    public Location displayLocation() {
        if (appState.getGoogleApiClient() != null) {
            // getLastLocation itself can return null when no location is known yet, so callers
            // must handle null from either branch.
            return LocationServices.FusedLocationApi.getLastLocation(appState.getGoogleApiClient());
        }
        return null;
    }
}
