/*
 * Hosts every home-area screen in one container, replacing the shown fragment on each navigation,
 * and answers the callbacks from those fragments and from the service tasks. Each time the drawer
 * opens, it is rebuilt from the user's roles and from whether a job has been loaded, and the
 * drawer position is used directly as a NAV_ constant. A service task is started by constructing
 * it with this activity as its callback. Its reply comes back here, hides the loading indicator,
 * updates stored state such as the document list or the workstation configuration, and then
 * refreshes or replaces the shown fragment. Fields carry the state needed between a request and
 * its reply.
 */
package com.quarero.app.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quarero.app.entities.WorkstationConfiguration;
import com.quarero.app.fragments.barcode.BarcodeActionFragment;
import com.quarero.app.fragments.barcode.BarcodeBeginBatchFragment;
import com.quarero.app.fragments.barcode.BarcodeConfigurationFragment;
import com.quarero.app.fragments.barcode.BarcodeSublocationFragment;
import com.quarero.app.fragments.home.BlacklistedDaysFragment;
import com.quarero.app.fragments.home.DocumentsFragment;
import com.quarero.app.fragments.home.HomeFragment;
import com.quarero.app.fragments.home.JobDetailsFragment;
import com.quarero.app.fragments.home.MyScheduleFragment;
import com.quarero.app.fragments.home.SearchJobsFragment;
import com.quarero.app.fragments.home.SettingsFragment;
import com.quarero.app.views.barcodescanner.ScanView;
import com.quarero.app.views.installer.NavItem;
import com.quarero.app.views.installer.components.InstallerPhotosCallback;
import com.quarero.app.webservices.DocumentVersionCheckAPICallback;
import com.quarero.app.webservices.DocumentVersionCheckAPITask;
import com.quarero.app.webservices.FileDownloadCallback;
import com.quarero.app.webservices.FileDownloadTask;
import com.quarero.app.webservices.GetConfigurationAPICallback;
import com.quarero.app.webservices.GetConfigurationAPITask;
import com.quarero.app.webservices.InstallerDownloadPhotosAPICallback;
import com.quarero.app.webservices.InstallerDownloadPhotosAPITask;
import com.quarero.app.webservices.InstallerVerifyJobAPICallback;
import com.quarero.app.webservices.InstallerVerifyJobAPITask;
import com.quarero.app.webservices.VersionCheckAPICallback;
import com.quarero.app.webservices.VersionCheckAPITask;
import com.quarero.app.webservices.response.ConfigurationResponse;
import com.quarero.app.webservices.response.DocumentVersionsCheckResponse;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.DocumentVersion;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.WorkstationConfigurationProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The hub after login: one fragment at a time in a container, a navigation drawer whose items the
 * stored roles enable, and the service calls the home, documents, search, job details and barcode
 * screens lead to.
 */
public class HomeActivity extends FragmentActivity implements HomeFragment.Callbacks,
        DocumentsFragment.Callbacks, SearchJobsFragment.Callbacks, JobDetailsFragment.Callbacks,
        MyScheduleFragment.Callbacks, BlacklistedDaysFragment.Callbacks, SettingsFragment.Callbacks,
        BarcodeConfigurationFragment.Callbacks, BarcodeBeginBatchFragment.Callbacks,
        BarcodeSublocationFragment.Callbacks, BarcodeActionFragment.Callbacks,
        VersionCheckAPICallback, DocumentVersionCheckAPICallback, FileDownloadCallback,
        InstallerVerifyJobAPICallback, InstallerPhotosCallback, InstallerDownloadPhotosAPICallback,
        GetConfigurationAPICallback {

    /**
     * These are positions in the drawer, so they must match the order in which getNavItems adds
     * its items; selectNavItem switches on the clicked position.
     */
    private static final int NAV_HOME = 0;
    private static final int NAV_SEARCH_JOBS = 1;
    private static final int NAV_JOB_DETAILS = 2;
    private static final int NAV_DOCUMENTS = 3;
    private static final int NAV_MY_SCHEDULE = 4;
    private static final int NAV_BLACKLISTED_DAYS = 5;
    private static final int NAV_BARCODE_SCANNER = 6;
    private static final int NAV_SETTINGS = 7;
    private static final int NAV_LOG_OUT = 8;

    EnterpriseMobile appState;
    DrawerLayout drawerLayout;
    ListView drawerList;
    View loadingGif;

    /**
     * Set only in goToJobDetailsFragment; it enables Job Details in the drawer for the rest of
     * this activity's life.
     */
    private boolean jobLoaded = false;
    /**
     * Holds the search's photo choice across the verify call, so goToJobDetailsFragment can start
     * the download and then clear the flag.
     */
    private boolean downloadPreviousPhotos = false;
    /**
     * Whether the document check in flight is silent; this decides whether its result or its error
     * shows a dialog.
     */
    private boolean silentDocumentCheck = true;
    /**
     * A document whose download waits for the answer to the storage permission request; only one
     * is held, and a newer request replaces it.
     */
    private DocumentVersion documentWaitingForPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        appState = (EnterpriseMobile) getApplicationContext();
        appState.setActivity(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (ListView) findViewById(R.id.drawerList);
        loadingGif = findViewById(R.id.loadingGif);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavItem item = (NavItem) parent.getItemAtPosition(position);
                // Disabled items are still listed, but tapping one does nothing and the drawer
                // stays open.
                if (!item.IsEnabled()) {
                    return;
                }
                drawerLayout.closeDrawer(drawerList);
                selectNavItem(position);
            }
        });

        // Runs only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, which showing one here would replace.
        if (savedInstanceState == null) {
            // A scanner user with a stored workstation comes back to the barcode flow, which goes
            // on to begin batch by itself.
            if (Helper.canAccessBarcodeScanner(this) && WorkstationConfigurationProvider.fileExists(this)) {
                // Neither first screen goes on the back stack, so pressing back from it leaves the
                // activity.
                showFragment(new BarcodeConfigurationFragment(), false);
            } else {
                showFragment(new HomeFragment(), false);
            }
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container holds; when the transaction is on the
        // back stack, back restores that fragment.
        transaction.replace(R.id.homeContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit only schedules the transaction, so getShownFragment can still return the previous
        // fragment until the transaction runs.
        transaction.commit();
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    private ArrayList<NavItem> getNavItems() {
        boolean installer = Helper.canAccessInstallerFunctions(this);

        ArrayList<NavItem> navItems = new ArrayList<NavItem>();
        navItems.add(new NavItem("Home"));
        navItems.add(new NavItem("Search Jobs", installer));
        // Job Details needs both the installer role and a job loaded in this activity.
        navItems.add(new NavItem("Job Details", installer && jobLoaded));
        navItems.add(new NavItem("Documents"));
        navItems.add(new NavItem("My Schedule", installer));
        navItems.add(new NavItem("Blacklisted Days", installer));
        navItems.add(new NavItem("Barcode Scanner", Helper.canAccessBarcodeScanner(this)));
        navItems.add(new NavItem("Settings"));
        navItems.add(new NavItem("Log out"));
        return navItems;
    }

    private void selectNavItem(int position) {
        switch (position) {
            case NAV_HOME:
                showFragment(new HomeFragment(), true);
                break;
            case NAV_SEARCH_JOBS:
                showFragment(new SearchJobsFragment(), true);
                break;
            case NAV_JOB_DETAILS:
                showFragment(new JobDetailsFragment(), true);
                break;
            case NAV_DOCUMENTS:
                showFragment(new DocumentsFragment(), true);
                break;
            case NAV_MY_SCHEDULE:
                showFragment(new MyScheduleFragment(), true);
                break;
            case NAV_BLACKLISTED_DAYS:
                showFragment(new BlacklistedDaysFragment(), true);
                break;
            case NAV_BARCODE_SCANNER:
                showFragment(new BarcodeConfigurationFragment(), true);
                break;
            case NAV_SETTINGS:
                showFragment(new SettingsFragment(), true);
                break;
            case NAV_LOG_OUT:
                logout();
                break;
        }
    }

    private void logout() {
        appState.logout();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so pressing back on the login screen doesn't return to
        // it.
        finish();
    }

    @Override
    public void openDrawer() {
        // Built on every opening, so roles and the loaded job are current.
        drawerList.setAdapter(new DrawerListAdapter(this, getNavItems()));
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
    public void onBackPressed() {
        Fragment shown = getShownFragment();

        // SearchJobsFragment handles back entirely by itself. HomeFragment is only told about the
        // press, and the default back handling still runs afterwards.
        if (shown instanceof SearchJobsFragment) {
            ((SearchJobsFragment) shown).onBackPressed();
            return;
        }

        if (shown instanceof HomeFragment) {
            ((HomeFragment) shown).onBackPressed();
        }

        super.onBackPressed();
    }

    @Override
    public boolean checkIfFragmentIsNotLastFragment() {
        // True when the back stack holds at least one transaction, which means the shown screen
        // isn't the first one.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    // Home and the version check

    @Override
    public VersionCheckAPITask callVersionCheckAPITask() {
        return new VersionCheckAPITask(this, this);
    }

    @Override
    public void onVersionCheckFinished(VersionCheckResponse response) {
        Fragment shown = getShownFragment();
        // A version result that arrives after the user has left Home is dropped.
        if (shown instanceof HomeFragment) {
            ((HomeFragment) shown).afterVersionCheckAPI(response);
        }
    }

    @Override
    public void onVersionCheckError(VolleyError err) {
        // Only the indicator is hidden; a failed version check shows no message.
        hideLoadingGif();
    }

    // Documents

    @Override
    public void checkForDocumentVersions(boolean toSilentlyRetrieveDocuments) {
        // The silent check runs once after each login; the button always asks.
        if (toSilentlyRetrieveDocuments && appState.getDocumentVersionLastChecked() != 0) {
            return;
        }

        // Stored before the request, so the reply, which may come much later, knows whether to
        // stay quiet; a second check started before the first one replies overwrites the flag.
        silentDocumentCheck = toSilentlyRetrieveDocuments;
        if (!toSilentlyRetrieveDocuments) {
            showLoadingGif();
        }

        new DocumentVersionCheckAPITask(this, this);
    }

    @Override
    public void onDocumentVersionsChecked(DocumentVersionsCheckResponse documentVersionResponse) {
        hideLoadingGif();

        // The timestamp is set only on success, so after a failed silent check, the next silent
        // request runs again.
        appState.setDocumentVersionLastChecked(System.currentTimeMillis());
        Helper.saveListOfDocuments(this, documentVersionResponse);
        refreshDocuments();

        if (!silentDocumentCheck) {
            // Counted over the chosen brand's documents, the ones the list shows.
            int newer = 0;
            for (DocumentVersion document : Helper.readListOfDocuments(this, true).DocumentVersions) {
                if (document.RequiresUpdate) {
                    newer++;
                }
            }

            // Example: if three of the chosen brand's documents have RequiresUpdate set, the
            // dialog reads "3 document(s) have a newer version."
            AlertDialogOptions.showInfoDialog(this, "Check for updates",
                    String.format("%d document(s) have a newer version.", newer));
        }
    }

    @Override
    public void onDocumentVersionsError(VolleyError error) {
        hideLoadingGif();

        if (!silentDocumentCheck) {
            AlertDialogOptions.showInfoDialog(this, "Error Connecting", "Unable to check for document updates. Please try again.");
        }
    }

    private void refreshDocuments() {
        Fragment shown = getShownFragment();
        // Refreshed only when the documents screen is shown and its view exists; otherwise the
        // saved list is read the next time that screen is built.
        if (shown instanceof DocumentsFragment && shown.getView() != null) {
            ((DocumentsFragment) shown).refreshDocuments();
        }
    }

    private File getDocumentFile(DocumentVersion doc) {
        return new File(appState.getDocumentStoragePath(this), doc.DeviceFileName);
    }

    @Override
    public void checkToOpenDocument(DocumentVersion doc, int position) {
        // A document counts as current only when its CurrentVersionNumber is present and equals
        // VersionNumber; deleteDocumentFromDevice sets that number back to null.
        boolean current = doc.CurrentVersionNumber != null && doc.CurrentVersionNumber.equals(doc.VersionNumber);

        // The stored copy opens only if the file still exists; a file removed outside the app is
        // downloaded again.
        if (doc.DeviceFileName != null && current && getDocumentFile(doc).exists()) {
            Helper.openFile(this, getDocumentFile(doc), null);
        } else if (appState.checkExternalMediaPermissions(this)) {
            downloadDocument(doc);
        } else {
            // The download goes on once the user grants the permission.
            documentWaitingForPermission = doc;
        }
    }

    private void downloadDocument(DocumentVersion doc) {
        showLoadingGif();
        new FileDownloadTask(this, this, doc);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first, so results the fragments asked for, such as the help tab's phone
        // permission, still reach those fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a storage answer with a document pending is handled here; any other request code is
        // left to the fragments.
        if (requestCode == Constants.MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE && documentWaitingForPermission != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadDocument(documentWaitingForPermission);
            } else {
                appState.showStoragePermissionsAlert(this);
            }
            // Cleared in both cases, so a later, unrelated storage grant doesn't start an old
            // download.
            documentWaitingForPermission = null;
        }
    }

    @Override
    public void onFileDownloadFinished(DocumentVersion document) {
        hideLoadingGif();

        // The stored list records the version now on the device.
        DocumentVersionsCheckResponse documents = Helper.readListOfDocuments(this, false);
        // Entries are matched by FileName, and every stored entry with that name is updated; a
        // download with a null FileName matches none.
        for (DocumentVersion stored : documents.DocumentVersions) {
            if (stored.FileName != null && stored.FileName.equals(document.FileName)) {
                stored.CurrentVersionNumber = document.VersionNumber;
                stored.DeviceFileName = document.DeviceFileName;
                stored.RequiresUpdate = false;
            }
        }
        Helper.saveListOfDocuments(this, documents);
        refreshDocuments();

        // Opened only after the list is saved, so the documents screen already shows the new
        // version when the viewer returns.
        Helper.openFile(this, getDocumentFile(document), null);
    }

    @Override
    public void onFileDownloadProgress(int progress) {
    }

    @Override
    public void onFileDownloadError(String error) {
        hideLoadingGif();
        // A null error adds nothing after the fixed sentence.
        AlertDialogOptions.showInfoDialog(this, "Download error", "Unable to download the document. " + (error == null ? "" : error));
    }

    @Override
    public void deleteDocumentFromDevice(DocumentVersion doc) {
        // The stored entry is cleared whether or not the file was deleted. RequiresUpdate is left
        // as it was.
        if (doc.DeviceFileName != null) {
            getDocumentFile(doc).delete();
        }

        DocumentVersionsCheckResponse documents = Helper.readListOfDocuments(this, false);
        for (DocumentVersion stored : documents.DocumentVersions) {
            if (stored.FileName != null && stored.FileName.equals(doc.FileName)) {
                stored.CurrentVersionNumber = null;
                stored.DeviceFileName = null;
            }
        }
        Helper.saveListOfDocuments(this, documents);
    }

    // Job search and job details


    @Override
    public InstallerVerifyJobAPITask callVerifyJobTask(String jobReferenceNumber, String surname,
                                                       UUID personOrBusinessId, boolean downloadPreviousQualityPhotos) {
        // Kept for goToJobDetailsFragment, which runs after the job has been confirmed.
        downloadPreviousPhotos = downloadPreviousQualityPhotos;
        return new InstallerVerifyJobAPITask(this, this, jobReferenceNumber, surname, personOrBusinessId, downloadPreviousQualityPhotos);
    }

    @Override
    public void onVerifyJobFinished(InstallerVerifyJobResponse verifyJobResponse) {
        hideLoadingGif();
        // Shows the verified job for confirmation; this activity is passed both as the context and
        // as the callback.
        appState.showConfirmDialog(verifyJobResponse, this, this);
    }

    @Override
    public void onVerifyJobError(VolleyError error, String message) {
        hideLoadingGif();

        Fragment shown = getShownFragment();
        if (shown instanceof SearchJobsFragment) {
            ((SearchJobsFragment) shown).onVerifyJobError(error, message);
        }
    }

    public void goToJobDetailsFragment() {
        // Set before the screen is shown, so the next drawer build enables Job Details.
        jobLoaded = true;
        showFragment(new JobDetailsFragment(), true);

        if (downloadPreviousPhotos) {
            // Cleared before the download starts, so opening job details again doesn't repeat the
            // download.
            downloadPreviousPhotos = false;
            prepareToDownloadPhotos();
        }
    }

    @Override
    public void prepareToDownloadPhotos() {
        showLoadingGif();
        new InstallerDownloadPhotosAPITask(this, this, appState.getJobId(), Helper.getPersonOrBusinessId(this));
    }

    @Override
    public void onPhotosDownloaded(InstallerVerifyJobResponse installerVerifyJobResponse) {
        hideLoadingGif();

        // count is the number setPhotos returns; for example, 4 gives "4 previous report photo(s)
        // downloaded".
        int count = appState.setPhotos(this, installerVerifyJobResponse);
        Toast.makeText(this, String.format("%d previous report photo(s) downloaded", count), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPhotosDownloadedError(VolleyError error, String friendlyMessage) {
        hideLoadingGif();
        AlertDialogOptions.showInfoDialog(this, "Error Connecting",
                friendlyMessage != null ? friendlyMessage : "Unable to download the previous report photos.");
    }

    // Barcode batches

    @Override
    public void setLocation(WorkstationConfiguration configuration) {
        // The location and the stored user name go into ConfigurationSelection before the
        // configuration is fetched for the workstation's id.
        ConfigurationSelection.setLocation(configuration);
        ConfigurationSelection.setUserName(Helper.readPreferences(this).username);

        getConfiguration(configuration.getWorkstationId());
    }

    @Override
    public void getConfiguration(String id) {
        showLoadingGif();
        new GetConfigurationAPITask(this, this, id);
    }

    @Override
    public void onGetConfigurationFinished(ConfigurationResponse configurationResponse) throws IOException {
        hideLoadingGif();
        // If save throws IOException, the method exits before begin batch is shown, with the
        // loading indicator already hidden.
        WorkstationConfigurationProvider.save(this, configurationResponse);
        goToBeginBatchFragment();
    }

    @Override
    public void onErrorConfiguration(VolleyError error) {
        hideLoadingGif();
        AlertDialogOptions.showInfoDialog(this, "Connection Error", "Unable to get the workstation configuration. Please try again.");
    }

    @Override
    public void goToBeginBatchFragment() {
        showFragment(new BarcodeBeginBatchFragment(), true);
    }

    @Override
    public void goToSublocationFragment() {
        showFragment(new BarcodeSublocationFragment(), true);
    }

    @Override
    public void goToActionFragment() {
        showFragment(new BarcodeActionFragment(), true);
    }

    @Override
    public void goToScanView() {
        // The scanner opens only when checkToGoToBarcodeScanner returns true; otherwise nothing
        // more happens here.
        if (appState.checkToGoToBarcodeScanner(this)) {
            startActivity(new Intent(this, ScanView.class));
        }
    }
}
