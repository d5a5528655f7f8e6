/*
 * Walks a barcode batch from HomeActivity's location, sub-location and action grids into ScanView,
 * then types or scans parcels, removes one, closes the batch through MissingItemsView, or cancels
 * it. Each step is checked both on screen and in the stub's openGroups and closedGroups records.
 * ScanList and ConfigurationSelection hold the batch in static fields, so every test starts by
 * clearing them. The helpers find grid buttons and list rows by their text and pick new activities
 * off the application's queue of started intents.
 */
package com.quarero.app.views.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quarero.ServiceTestBase;
import com.quarero.app.views.HomeActivity;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.ScanList;
import com.quarero.enterprisemobile.WorkstationConfigurationProvider;
import com.quarero.enterprisemobile.Workstations;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A batch set up from HomeActivity, scanned, edited, closed or cancelled in ScanView. */
public class BarcodeBatchTest extends ServiceTestBase {

    /**
     * Package name the scanner integration looks for, used both to install a fake package and to
     * register its capture activity.
     */
    private static final String SCANNER = "com.google.zxing.client.android";

    @Before
    public void forgetTheLastBatch() {
        // The batch items and the chosen location live in static fields that outlive each test, so
        // they are reset here, or a batch from one test would leak into the next.
        ScanList.ScanItems = new ArrayList<>();
        ConfigurationSelection.setLocation(null);
        ConfigurationSelection.setSubLocation(null);
        ConfigurationSelection.setAction(null);
        ConfigurationSelection.setGroupId(null);
    }

    /** The buttons of the grid on screen, by their text. */
    private static List<String> rows(HomeActivity home) {
        List<String> labels = new ArrayList<>();
        ViewGroup grid = home.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((Button) grid.getChildAt(i).findViewById(R.id.buttonItem)).getText().toString());
        }
        return labels;
    }

    private static void tap(HomeActivity home, String label) {
        ViewGroup grid = home.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = grid.getChildAt(i).findViewById(R.id.buttonItem);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                idle();
                return;
            }
        }
        // The failure message lists the labels that were on screen, to show which step of the grid
        // was reached.
        throw new AssertionError("no row " + label + " in " + rows(home));
    }

    /** Signs in, opens Barcode Scanner from the drawer, picks Somersby Dispatch and begins a batch. */
    private static HomeActivity toSublocations() {
        // The maintenance user is needed, since only that role may open the barcode scanner.
        HomeActivity home = signIn("maintenance", "maintenance1", HomeActivity.class);
        home.findViewById(R.id.imageMenu).performClick();
        ListView drawer = home.findViewById(R.id.drawerList);
        drawer.performItemClick(null, 6, 6); // Barcode Scanner
        idle();
        tap(home, "Somersby Dispatch");
        // The sub-location step arrives after a service response, so the test waits for its Begin
        // Batch button to exist.
        waitFor(() -> home.findViewById(R.id.beginBatch) != null);
        home.findViewById(R.id.beginBatch).performClick();
        idle();
        return home;
    }

    private static void installScanner(Activity activity) {
        // Registering a package with this name is enough for the app to treat the scanner as
        // installed, as the install prompt test shows.
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = SCANNER;
        shadowOf(activity.getPackageManager()).installPackage(scanner);
    }

    private static <T extends Activity> T open(Class<T> next) {
        // The application's queue collects intents started by any activity, whether HomeActivity
        // or ScanView, and the loop skips those for other classes.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(next.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Goes through the whole set-up with Bay 1 and the scanner installed, so the tap on the action
     * opens ScanView at once.
     */
    private static ScanView openScanView(String action) {
        HomeActivity home = toSublocations();
        tap(home, "Bay 1");
        installScanner(home);
        tap(home, action);
        return open(ScanView.class);
    }

    /**
     * Some dialogs have no title worth matching, so this waits on the message text instead.
     */
    private static AlertDialog waitForMessage(String message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(dialogMessage(dialog));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the barcode in the "Enter barcode" dialog and presses OK. */
    private static void type(ScanView scan, String barcode) {
        scan.findViewById(R.id.enter_bc_button).performClick();
        AlertDialog dialog = waitForDialog("Enter barcode");
        ((EditText) shadowOf(dialog).getView()).setText(barcode);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> listed(ScanView scan) {
        List<String> texts = new ArrayList<>();
        ListView list = scan.findViewById(android.R.id.list);
        // Only rows the list has laid out as children are read, so the list must have been idled
        // after a change.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.scan_item_textview)).getText().toString());
        }
        return texts;
    }

    private static HomeActivity assertBackOnBeginBatch() {
        HomeActivity home = open(HomeActivity.class);
        idle();
        assertNotNull(home.findViewById(R.id.beginBatch));
        assertTrue(ScanList.ScanItems.isEmpty());
        return home;
    }

    @Test
    public void setUpGoesFromTheLocationChoiceToScanViewWithTheStubsRows() {
        HomeActivity home = toSublocations();

        // The location is now held in the static selection for the ScanView that follows.
        assertEquals(Workstations.Somersby_Dispatch, ConfigurationSelection.getLocation());
        assertEquals("maintenance", ConfigurationSelection.getUserName());
        // The workstation configuration is saved to a file after the location is chosen, which
        // later batches read.
        assertTrue(WorkstationConfigurationProvider.fileExists(home));
        assertEquals(Arrays.asList("Bay 1", "Bay 2", "Yard"), rows(home));
        // A group id exists before any scan, so every scanned parcel can be sent under it.
        assertNotNull(ConfigurationSelection.getGroupId());

        tap(home, "Bay 1");
        assertEquals(Arrays.asList("Dispatch", "Return to stock"), rows(home));

        // Without the scanner app the user is asked to install it and stays here.
        tap(home, "Dispatch");
        // The message is matched, not a title, and nothing is started: the loop below drains every
        // queued intent and none may open ScanView.
        waitForMessage("The Barcode Scanner app needs to be installed. Would you like to install it now?");
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(ScanView.class.getName(), started.getComponent().getClassName());
        }

        installScanner(home);
        tap(home, "Dispatch");
        ScanView scan = open(ScanView.class);
        assertEquals("Somersby Dispatch", text(scan, R.id.scan_location));
        assertEquals("Bay 1", text(scan, R.id.scan_sublocation));
        assertEquals("Dispatch", text(scan, R.id.scan_action));
        // The empty-list text shows while no item has been scanned.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.no_scanned_items).getVisibility());
    }

    @Test
    public void typedBarcodeIsListedAndAgainIsADuplicateAndEmptyIsABadScan() {
        ScanView scan = openScanView("Dispatch");

        type(scan, "1023401");
        // The item is added only after the stub answers on another thread; idling afterwards lets
        // the list redraw before it is read.
        waitFor(() -> ScanList.ScanItems.size() == 1);
        idle();
        assertEquals(Arrays.asList("QR-10234 [1023401]"), listed(scan));
        // The status line shows the barcode with its parcel position and the job's parcel count
        // from the stub.
        assertEquals("1023401 1 of 3", text(scan, R.id.barcode_and_parcel_number_text_view));
        assertEquals("QR-10234 Alex Smith", text(scan, R.id.reference_text_view));
        // The stub keeps the barcodes of the open group, keyed by group id, in the order they were
        // sent.
        assertEquals(Arrays.asList("1023401"), STUB.openGroups.get(ConfigurationSelection.getGroupId()));

        type(scan, "1023401");
        // The same barcode a second time is rejected with a prompt instead of being added.
        press(waitForMessage("Item has already been scanned"), AlertDialog.BUTTON_POSITIVE);

        type(scan, "");
        // An empty barcode counts as a bad scan; the checks below show that neither the list nor
        // the stub gained an item.
        waitForMessage("Bad Scan, try again.");
        assertEquals(1, ScanList.ScanItems.size());
        assertEquals(Arrays.asList("1023401"), STUB.openGroups.get(ConfigurationSelection.getGroupId()));
    }

    @Test
    public void scannerAppResultIsSentAndListed() {
        ScanView scan = openScanView("Dispatch");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = SCANNER;
        app.activityInfo.name = SCANNER + ".CaptureActivity";
        Intent scanIntent = new Intent(SCANNER + ".SCAN");
        scanIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The scanner's capture activity is registered for the SCAN intent, so the integration
        // starts it for a result instead of offering to install it.
        shadowOf(scan.getPackageManager()).addResolveInfoForIntent(scanIntent, app);

        scan.findViewById(R.id.scan_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
        // The request code is the one IntentIntegrator uses, which the activity's result handler
        // picks out.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        assertEquals(SCANNER, started.intent.getPackage());

        Intent result = new Intent().putExtra("SCAN_RESULT", "1023402").putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        // The result carries the scanner's result extras and goes back as if the scanner app had
        // returned it.
        shadowOf(scan).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> ScanList.ScanItems.size() == 1);
        idle();

        assertEquals(Arrays.asList("QR-10234 [1023402]"), listed(scan));
        assertEquals("1023402 2 of 3", text(scan, R.id.barcode_and_parcel_number_text_view));
        assertEquals(Arrays.asList("1023402"), STUB.openGroups.get(ConfigurationSelection.getGroupId()));
    }

    @Test
    public void removingTheSelectedRowRemovesThatParcelAtTheStub() {
        ScanView scan = openScanView("Dispatch");
        type(scan, "1023401");
        waitFor(() -> ScanList.ScanItems.size() == 1);
        type(scan, "1023402");
        waitFor(() -> ScanList.ScanItems.size() == 2);
        idle();

        ListView list = scan.findViewById(android.R.id.list);
        // Selects the first row, 1023401, before the remove button is pressed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        scan.findViewById(R.id.remove_item_batch_button).performClick();
        press(waitForMessage("Do you want to remove the selected item?"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ScanList.ScanItems.size() == 1);
        idle();

        // The stub drops the removed barcode from the open group, and the list shows only the
        // other row.
        assertEquals(Arrays.asList("1023402"), STUB.openGroups.get(ConfigurationSelection.getGroupId()));
        assertEquals(Arrays.asList("QR-10234 [1023402]"), listed(scan));
    }

    /**
     * Return to stock takes dispatched parcels (status 2) and puts them back to packed (1), so the
     * packed parcels 1023401/02 go in through the wrong-state prompt and closing leaves them packed.
     */
    @Test
    public void batchShortOfAGroupOpensMissingItemsWhereRejectKeepsItAndAcceptClosesIt() {
        ScanView scan = openScanView("Return to stock");
        String group = ConfigurationSelection.getGroupId();
        // Each packed parcel goes in only after the wrong-state prompt is accepted, and each
        // acceptance adds exactly one item.
        for (String barcode : Arrays.asList("1023401", "1023402")) {
            int before = ScanList.ScanItems.size();
            type(scan, barcode);
            press(waitForMessage("This item is going to the wrong State.\nAre you sure you want to take it?"), AlertDialog.BUTTON_POSITIVE);
            assertEquals(before + 1, ScanList.ScanItems.size());
        }

        // The same batch is closed twice: first rejected in MissingItemsView, then accepted.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            scan.findViewById(R.id.complete_batch_button).performClick();
            press(waitForMessage("Do you want to close the batch?"), AlertDialog.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
            // The missing-items screen is built from the intent ScanView started for a result,
            // since Robolectric does not run it on its own.
            MissingItemsView missing = Robolectric.buildActivity(MissingItemsView.class, started.intent).setup().get();
            ListView list = missing.findViewById(android.R.id.list);
            // With 1023401 and 1023402 in the batch, job QR-10234 is listed as one item short.
            assertEquals("Job #: QR-10234 is missing 1 items.", ((TextView) list.getChildAt(0)).getText().toString());

            missing.findViewById(answer == Activity.RESULT_OK ? R.id.accept_batch_button : R.id.reject_batch_button).performClick();
            assertTrue(missing.isFinishing());
            assertEquals(answer, shadowOf(missing).getResultCode());
            // The answer is delivered to ScanView as the activity result, with no data.
            shadowOf(scan).receiveResult(started.intent, answer, null);
            idle();

            // After a rejection the group stays open at the stub with both barcodes, and the scan
            // screen stays open.
            if (answer == Activity.RESULT_CANCELED) {
                assertFalse(STUB.closedGroups.containsKey(group));
                assertEquals(Arrays.asList("1023401", "1023402"), STUB.openGroups.get(group));
                assertFalse(scan.isFinishing());
            }
        }

        AlertDialog closed = waitForMessage("The batch was successfully closed.");
        // The stub records a closed group as false and a cancelled one as true, and removes it
        // from the open groups either way.
        assertEquals(Boolean.FALSE, STUB.closedGroups.get(group));
        assertFalse(STUB.openGroups.containsKey(group));
        press(closed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());

        // The next batch starts at the location chosen before, taken from the stored configuration.
        HomeActivity home = assertBackOnBeginBatch();
        home.findViewById(R.id.beginBatch).performClick();
        idle();
        tap(home, "Yard");
        tap(home, "Dispatch");
        ScanView next = open(ScanView.class);
        assertEquals("Somersby Dispatch", text(next, R.id.scan_location));
        // The location, given by its id, comes back from the stored configuration, although this
        // batch went through Yard instead of Bay 1.
        assertEquals("HSM_D_NSW_SOM", ConfigurationSelection.getLocation().getId());
    }

    @Test
    public void cancellingShowsBatchCancelledAndReturnsToBeginBatch() {
        ScanView scan = openScanView("Dispatch");
        String group = ConfigurationSelection.getGroupId();
        type(scan, "1023403");
        waitFor(() -> ScanList.ScanItems.size() == 1);

        // Back with items in the batch asks to close it; Cancel stays.
        scan.onBackPressed();
        // With an item in the batch, Back asks to close it, and the negative button leaves the
        // screen open.
        press(waitForMessage("The batch needs to be closed"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.cancel_batch_button).performClick();
        press(waitForMessage("Do you want to cancel the batch?"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog cancelled = waitForMessage("The batch has been cancelled");
        // Cancelling marks the group true at the stub and removes it from the open groups.
        assertEquals(Boolean.TRUE, STUB.closedGroups.get(group));
        assertFalse(STUB.openGroups.containsKey(group));

        press(cancelled, AlertDialog.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
        assertBackOnBeginBatch();
    }
}
