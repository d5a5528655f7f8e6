/*
 * Drives HomeActivity as a signed-in user against the shared service stub. It covers drawer
 * navigation, the app version check, the brand chosen in Settings, logging out, checking,
 * downloading, opening and deleting documents, downloading the app update, job search and previous
 * report photos. The private helpers tap views, let the main looper run and read list rows as text
 * the way a user sees them. Tests that change the stub's appVersion put the old value back in
 * finally, because STUB is static and every test class built on ServiceTestBase shares it.
 */
package com.quarero.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarero.ServiceTestBase;
import com.quarero.app.views.installer.NavItem;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.PhotoModel;
import com.quarero.stubs.ServiceStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HomeActivityTest extends ServiceTestBase {

    /** Opens the drawer with the shown screen's menu image and taps the item with this title. */
    private static void chooseFromDrawer(HomeActivity home, String title) {
        // The drawer opens from the menu image on whichever screen is shown, so this must run
        // before the list is searched.
        home.findViewById(R.id.imageMenu).performClick();
        ListView drawer = home.findViewById(R.id.drawerList);
        // Each row is built fresh through the adapter with no view to reuse, so rows outside the
        // visible area can be matched too; the first title that matches wins.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // The row that was built and its position go to the list's item-click listener,
                // and idling lets the screen change the click posts take effect.
                drawer.performItemClick(row, i, 0);
                idle();
                return;
            }
        }
        // Reached only when no row carries the title, which usually means the drawer entries or
        // their titles have changed.
        throw new AssertionError("No drawer item " + title);
    }

    /** Opens Documents and lets the silent check that the first opening after login starts end. */
    private static void openDocuments(HomeActivity home) {
        chooseFromDrawer(home, "Documents");
        // The check stores its time on the application object, and zero means it has not finished.
        // Waiting for it keeps later clicks from racing the background request.
        waitFor(() -> ((EnterpriseMobile) home.getApplication()).getDocumentVersionLastChecked() != 0);
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /** The rows of the documents list as the user reads them: "name: details". */
    private static List<String> documentRows(HomeActivity home) {
        ListView list = home.findViewById(R.id.documentList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ": " + ((TextView) row.findViewById(R.id.subtext)).getText());
        }
        return rows;
    }

    private static Intent waitForStartedActivity(HomeActivity home) {
        Intent[] started = new Intent[1];
        // The array cell carries the intent out of the lambda. Each poll takes one intent off the
        // shadow's queue, so the first intent started after this call is returned, or the wait
        // fails after its 20 second limit.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void search(HomeActivity home, String number, String surname, boolean previousPhotos) {
        chooseFromDrawer(home, "Search Jobs");
        ((EditText) home.findViewById(R.id.referenceNumberVerifyJob)).setText(number);
        ((EditText) home.findViewById(R.id.surnameVerifyJob)).setText(surname);
        ((CheckBox) home.findViewById(R.id.downloadPrevPhotosCheckbox)).setChecked(previousPhotos);
        click(home, R.id.verifyJobBtn);
    }

    @Test
    public void versionCheckShowsTheUpdateButtonOnlyWhenTheServiceHasANewerVersion() {
        // Saved so the finally block can restore the stub's default version even if sign-in or the
        // wait fails.
        String current = STUB.appVersion;
        HomeActivity home;
        // Set before signing in, because the check runs while Home starts and must already see the
        // newer version.
        STUB.appVersion = "4.2.16.0";
        try {
            home = signIn("installer", "installer1", HomeActivity.class);
            // The answer arrives on a Volley thread, so the test polls until the button turns
            // visible instead of checking once.
            waitFor(() -> home.findViewById(R.id.updateVersionBtn).getVisibility() == View.VISIBLE);
        } finally {
            STUB.appVersion = current;
        }

        // The button opens the portal with this version.
        click(home, R.id.updateVersionBtn);
        assertEquals("4.2.15.0", shadowOf(home).getNextStartedActivity().getData().getQueryParameter("myver"));

        // Home again runs a new check, now against the same version.
        assertEquals(View.GONE, updateButtonAfterHomeCheck(home, current));
        // A lower major version is older, whatever its later parts.
        assertEquals(View.GONE, updateButtonAfterHomeCheck(home, "3.9.20.0"));
    }

    /** Opens Home, whose start checks the version against this one, and gives the update button's visibility after. */
    private static int updateButtonAfterHomeCheck(HomeActivity home, String serviceVersion) {
        String current = STUB.appVersion;
        STUB.appVersion = serviceVersion;
        try {
            chooseFromDrawer(home, "Home");
            // No visible change marks the end of a check that leaves the button GONE, so this
            // waits a fixed 1.5 seconds while waitFor keeps running the main looper to deliver any
            // response.
            long settled = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > settled);
            return home.findViewById(R.id.updateVersionBtn).getVisibility();
        } finally {
            STUB.appVersion = current;
        }
    }

    @Test
    public void brandChosenInSettingsChangesTheDocumentsListed() {
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);
        openDocuments(home);
        click(home, R.id.buttonCheckForUpdates);
        // Confirming the check dialog is what makes the rows below show each document's available
        // version.
        press(waitForDialog("Check for updates"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Care and maintenance: 0.00 MB, AVAILABLE: Version 1",
                "Installation guide: 0.00 MB, AVAILABLE: Version 3"), documentRows(home));

        chooseFromDrawer(home, "Settings");
        Spinner brands = home.findViewById(R.id.spinnerBrand);
        // Freedom is the brand selected right after sign-in, before any choice is made.
        assertEquals("Freedom", brands.getSelectedItem());
        // The brand is chosen by its index in the application's brand array, so the spinner
        // position always matches the array even if the array's order changes.
        brands.setSelection(Arrays.asList(((EnterpriseMobile) home.getApplication()).getBrandsArray()).indexOf("Kinsman Kitchens"));
        // The spinner's selection listener runs only once the looper idles, and only then is the
        // brand saved to preferences.
        idle();
        // The chosen brand is stored as its id, "7", in the saved credentials that Helper reads.
        assertEquals("7", Helper.readPreferences(home).brandId);

        openDocuments(home);
        // With no new check pressed, the list now shows the other brand's documents and versions.
        assertEquals(List.of("Hardware catalogue: 0.00 MB, AVAILABLE: Version 5",
                "Installation guide: 0.00 MB, AVAILABLE: Version 2"), documentRows(home));
    }

    @Test
    public void logOutClearsTheStoredUserAndShowsTheLoginForm() {
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);

        chooseFromDrawer(home, "Log out");

        // Logging out finishes Home rather than keeping it under the login screen.
        assertTrue(home.isFinishing());
        // An empty stored username is what makes LoginActivity show its form instead of forwarding
        // to Home.
        assertEquals("", Helper.readPreferences(home).username);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Built from the intent Home started, the login activity stays open because no user is
        // stored any more.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void documentsAreCheckedDownloadedOpenedAndDeleted() {
        // Snapshot of the Volley threads already running, so the final wait only watches the
        // queues this test starts.
        Set<Thread> before = volleyThreads();
        // Granted up front so the download goes straight to storage and no permission request gets
        // in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);
        openDocuments(home);

        click(home, R.id.buttonCheckForUpdates);
        AlertDialog checked = waitForDialog("Check for updates");
        // Both documents listed for the brand have a newer version at the stub.
        assertEquals("2 document(s) have a newer version.", dialogMessage(checked));
        press(checked, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Installation guide: 0.00 MB, AVAILABLE: Version 3", documentRows(home).get(1));

        // Not on the device: downloaded, then opened.
        ListView list = home.findViewById(R.id.documentList);
        // No row view is passed, and position 1 selects the installation guide row.
        list.performItemClick(null, 1, 0);
        File guide = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "installation-guide-2.pdf");
        // The file appears in the app's external Documents folder once the download thread has
        // written it.
        waitFor(guide::exists);
        Intent opened = waitForStartedActivity(home);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The viewer gets a content URI from the app's FileProvider authority under its documents
        // path, not a file path, and the read-grant flag lets it open that URI.
        assertEquals("content://com.quarero.enterprisemobile.provider/documents/installation-guide-2.pdf", opened.getData().toString());
        assertEquals("application/pdf", opened.getType());
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once the file is on the device, the row puts the version first and drops the AVAILABLE
        // text.
        assertEquals("Installation guide: Version 3, 0.00 MB", documentRows(home).get(1));

        // On the device and current: opened at once.
        list.performItemClick(null, 1, 0);
        // A current file on the device needs no request, so idling the looper is enough before the
        // view intent appears.
        idle();
        assertEquals(opened.getData(), shadowOf(home).getNextStartedActivity().getData());

        // The long-click listener is called directly with position 1, as a long press on that row
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        press(waitForDialog("Delete from device"), AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog removes the file at once and puts the row back to its available
        // state.
        assertFalse(guide.exists());
        assertEquals("Installation guide: 0.00 MB, AVAILABLE: Version 3", documentRows(home).get(1));

        // A download that cannot be written (a folder stands in its place) is an error, not a document.
        assertTrue(new File(guide, "in-the-way").mkdirs());
        list.performItemClick(null, 1, 0);
        press(waitForDialog("Download error"), AlertDialog.BUTTON_POSITIVE);
        // Drains every intent started since, and none of them may be a view intent for a document
        // that failed to download.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
        // After the failed download, the row still reads as available, not as on the device.
        assertEquals("Installation guide: 0.00 MB, AVAILABLE: Version 3", documentRows(home).get(1));

        // Each request's queue has stopped its threads.
        waitForVolleyThreadsToStop(before);
    }

    @Test
    public void aboutTabDownloadsTheUpdateAndOpensTheInstaller() {
        // Snapshot of the running Volley threads, so the final wait covers only the queues this
        // test starts.
        Set<Thread> before = volleyThreads();
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);
        chooseFromDrawer(home, "Settings");
        click(home, R.id.tabAbout);
        click(home, R.id.buttonUpdateApp);

        Intent install = waitForStartedActivity(home);
        // Other activities can be started before the installer, so intents are skipped until the
        // install action comes; each wait still fails after 20 seconds if none arrives.
        while (!Intent.ACTION_INSTALL_PACKAGE.equals(install.getAction())) {
            install = waitForStartedActivity(home);
        }
        // The downloaded package is handed over through the FileProvider's downloads path.
        assertEquals("content://com.quarero.enterprisemobile.provider/downloads/update.apk", install.getData().toString());
        waitForVolleyThreadsToStop(before);
    }

    @Test
    public void jobSearchByNumberAndSurnameShowsTheJobsDetails() {
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);

        // The last argument leaves the previous-photos checkbox unticked, so only the job details
        // load.
        search(home, "10234", "Smith", false);
        // The stub has a previous installation report for job 10234, so a prompt comes before the
        // job details are shown.
        AlertDialog previous = waitForDialog("Previous installation report");
        press(previous, AlertDialog.BUTTON_POSITIVE);

        assertEquals("QR-10234", text(home, R.id.textJobReference));
        assertEquals("Alex Smith", text(home, R.id.textName));
        assertEquals("12 Example Street, Gosford NSW 2250", text(home, R.id.textAddress));
        // The loading animation is hidden once the details have been filled in.
        assertEquals(View.GONE, home.findViewById(R.id.loadingGif).getVisibility());
    }

    @Test
    public void jobSearchNeedsTextAndTellsWhenTheSurnameIsNotFound() {
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);

        // Empty fields are caught on the device, before any request, with their own dialog.
        search(home, "", "", false);
        press(waitForDialog("Text Required"), AlertDialog.BUTTON_POSITIVE);

        ((EditText) home.findViewById(R.id.referenceNumberVerifyJob)).setText("10311");
        ((EditText) home.findViewById(R.id.surnameVerifyJob)).setText("Smith");
        click(home, R.id.verifyJobBtn);
        AlertDialog notFound = waitForDialog("Surname not found");
        assertEquals("Surname not found for job 10311", dialogMessage(notFound));
        // The negative button leaves the search screen, and the job details layout, with its
        // reference view, is never inflated.
        press(notFound, AlertDialog.BUTTON_NEGATIVE);
        assertNull(home.findViewById(R.id.textJobReference));

        ((EditText) home.findViewById(R.id.referenceNumberVerifyJob)).setText("99999");
        ((EditText) home.findViewById(R.id.surnameVerifyJob)).setText("Nobody");
        click(home, R.id.verifyJobBtn);
        // An unknown job number and surname come back as a connection error, not as a missing
        // surname.
        assertEquals("Error verifying job. Please try again.", dialogMessage(waitForDialog("Error Connecting")));
        assertNull(home.findViewById(R.id.textJobReference));
        ListView drawer = home.findViewById(R.id.drawerList);
        // Item 2 is Job Details, and it stays disabled because no job was verified.
        assertFalse(((NavItem) drawer.getAdapter().getItem(2)).IsEnabled()); // Job Details
    }

    @Test
    public void previousReportPhotosAreStoredAsFiles() {
        HomeActivity home = signIn("installer", "installer1", HomeActivity.class);
        EnterpriseMobile appState = (EnterpriseMobile) home.getApplication();

        search(home, "10234", "Smith", true);
        press(waitForDialog("Previous installation report"), AlertDialog.BUTTON_POSITIVE);

        // The stub keeps photos under the previous report's id as a string. An empty default makes
        // a missing entry fail the size check below instead of throwing.
        List<ServiceStub.Photo> previous = STUB.photos.getOrDefault(appState.getPreviousReportId().toString(), List.of());
        assertTrue(previous.size() > 0);
        // Photos are downloaded in the background, so the test waits until the app holds as many
        // as the stub served.
        waitFor(() -> appState.countPhotos() == previous.size());
        // Photos are compared by index, so the app must keep them in the order the stub sent them.
        for (int i = 0; i < previous.size(); i++) {
            PhotoModel photo = appState.getPhoto(i);
            assertTrue(new File(photo.Filename).isFile());
            assertEquals(previous.get(i).categoryId, photo.CategoryID.toString());
        }
        // The toast counts the downloaded photos, here the same number the stub holds.
        assertEquals(previous.size() + " previous report photo(s) downloaded", ShadowToast.getTextOfLatestToast());
    }
}
