/*
 * Drives the installer screens end to end under Robolectric against a service stub. Each test
 * signs in, finds a job from the home screen's drawer, opens the report activity and clicks
 * through the question, maintenance, photo, summary and signature steps. Small helpers wrap view
 * lookups, clicks and looper time, so each click is followed by idling the main thread; the step
 * helpers assert which fragment is shown after each move. Results are checked in the stub's
 * recorded reports, photos and maintenance items, and in dialogs, texts and started intents. Two
 * tests also touch the stub's state directly: one holds its lock to stall a reply, and one
 * rewrites a job id through reflection and restores it in a finally block.
 */
package com.quarero.app.views.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarero.ServiceTestBase;
import com.quarero.app.fragments.installer.InstallerMaintenanceFragment;
import com.quarero.app.fragments.installer.InstallerPhotosFragment;
import com.quarero.app.fragments.installer.InstallerQuestionFragment;
import com.quarero.app.views.HomeActivity;
import com.quarero.app.views.installer.components.InstallerCameraFragment;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.stubs.ServiceStub;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Uses the stub instance STUB and helpers such as signIn, waitFor, waitForDialog and press from
 * its base class. Every test goes through openJob, so each starts at the home screen after signing
 * in.
 */
public class InstallerMainActivityTest extends ServiceTestBase {

    /**
     * Category ids the stub records for uploaded photos. The first test expects the photos filed
     * under Kitchen and Damage to carry exactly these two ids.
     */
    private static final String KITCHEN = "30000000-0000-0000-0000-000000000002";
    private static final String DAMAGE = "30000000-0000-0000-0000-000000000003";

    // ---- Reaching the report as a user: login, search, job details

    private static InstallerMainActivity openJob(String user, String password, String job, String surname, int button) {
        // Signs in, opens the home drawer and picks its second row to reach the job search, then
        // verifies the job by reference and surname. Clicking the given button only records an
        // intent, so the report activity is built from that intent and taken through setup by
        // hand.
        HomeActivity home = signIn(user, password, HomeActivity.class);
        home.findViewById(R.id.imageMenu).performClick();
        // Row 1 of the home drawer leads to the job search fields filled below.
        clickRow(home.findViewById(R.id.drawerList), 1);
        ((EditText) home.findViewById(R.id.referenceNumberVerifyJob)).setText(job);
        ((EditText) home.findViewById(R.id.surnameVerifyJob)).setText(surname);
        home.findViewById(R.id.verifyJobBtn).performClick();
        // The wait ends when either the wanted button appears or a dialog about a previous
        // installation report shows. In the second case the dialog's positive button is pressed
        // first, and then the button can be clicked.
        waitFor(() -> home.findViewById(button) != null || showing("Previous installation report"));
        if (home.findViewById(button) == null) {
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        }
        home.findViewById(button).performClick();
        // Robolectric does not launch the started activity. The recorded intent is checked for the
        // target class, then built into a live activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InstallerMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InstallerMainActivity.class, intent).setup().get();
    }

    /** Lets the screens' short delays (loading indicator, fades) run out. */
    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time, running the tasks that fall due
        // within it. For example, idleFor(200) covers delays of up to 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws frames while time passes, so the drawer's slide (driven from drawing) completes. */
    private static void settle(Activity activity) {
        // Renders the decor view 50 times, 20 ms apart, which is about one second of looper time
        // in all. Without the draw calls, time would pass but the drawer would stay mid-slide.
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size and only serves as a drawing target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            idleFor(20);
            decor.draw(canvas);
        }
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the view's resource name when the control is hidden or disabled, so a test
        // cannot click something a user could not reach. Idling afterwards lets the click's posted
        // work run before the next step.
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view from the adapter and passes it with its position, as a tap would.
        // The row id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private static Fragment shown(InstallerMainActivity activity) {
        // The current report step is whichever fragment sits in the installer container.
        // Assertions compare its class to tell which step is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.installerContainer);
    }

    /**
     * Sets the text directly, with no key events and no idling.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static EnterpriseMobile app() {
        // Casts the Robolectric application to the app class, so tests can read the report's
        // stored photos and maintenance items.
        return (EnterpriseMobile) RuntimeEnvironment.getApplication();
    }

    // ---- Steps of the report

    private static void answerAllYes(InstallerMainActivity activity) {
        // Four yes clicks move through every question of this job's four-question report. The
        // assertion confirms that the last click leads to the maintenance step.
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.yesBtn);
        }
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);
    }

    private static byte[] jpeg() throws Exception {
        // Encodes a blank 40 by 30 RGB image as JPEG in memory, which gives real image bytes
        // wherever a photo is needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void choose(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Selects the entry whose label matches, ignoring case; the last match wins if several do.
        // With no match the selection stays as it was, so the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(name)) {
                spinner.setSelection(i);
            }
        }
        assertEquals(name.toLowerCase(), spinner.getSelectedItem().toString().toLowerCase());
    }

    /** On the photo category screen: picks the category by name and confirms. */
    private static void chooseCategory(InstallerMainActivity activity, String name) {
        choose(activity, R.id.spinnerCategorySource, name);
        click(activity, R.id.okayBtnPhotoSource);
        // Allows 200 ms of looper time for the switch back to the photo list after the category is
        // confirmed.
        idleFor(200);
        assertTrue(shown(activity) instanceof InstallerPhotosFragment);
    }

    private static void addCameraPhoto(InstallerMainActivity activity, String category) throws Exception {
        click(activity, R.id.cameraBtnPhotos);
        // The camera step replaces the photo list in the container, so the shown fragment is the
        // camera screen.
        InstallerCameraFragment camera = (InstallerCameraFragment) shown(activity);
        // What the camera's picture callback hands on.
        camera.delegate.addPhotoItem(jpeg());
        // The category screen is expected to be up once the main thread has idled after the photo
        // is handed over.
        idle();
        chooseCategory(activity, category);
    }

    private static void addGalleryPhoto(InstallerMainActivity activity, String category) throws Exception {
        // The picked file is written to the app cache, so the URI returned below points at real
        // JPEG bytes.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        click(activity, R.id.galleryBtnPhotos);
        // The gallery button starts a chooser for a result. The actual GET_CONTENT request for
        // images sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Delivers RESULT_OK to the activity against the chooser intent, as if the user had picked
        // the file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        chooseCategory(activity, category);
    }

    private static void sign(InstallerMainActivity activity) {
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        // A zero width would mean the pad was never laid out, and the strokes below would not land
        // on it.
        assertTrue(pad.getWidth() > 0);
        // Draws one stroke across the pad's middle. It starts with a down at x 10, then five moves
        // 20 ms apart at x 40, 70, 100, 130 and 160 that alternate between 20 px below the middle
        // and the middle itself. It ends with an up at x 190 after 140 ms.
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 30, y + (i % 2) * 20, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 190, y, 0));
        idle();
    }

    private static String newReportId(Set<String> before) {
        // Waits until the stub holds more reports than the snapshot, then returns an id that is
        // not in the snapshot. If two new reports arrived, which one is returned depends on set
        // order.
        waitFor(() -> STUB.reports.size() > before.size());
        Set<String> ids = new HashSet<>(STUB.reports.keySet());
        ids.removeAll(before);
        return ids.iterator().next();
    }

    // ---- The installation report, with photos from camera and gallery

    @Test
    public void fullInstallationReportReachesTheServiceWithAnswersItemAndBothPhotos() throws Exception {
        // Takes a snapshot of the request-queue threads before the test, for comparison at the
        // end.
        Set<Thread> volleyBefore = volleyThreads();
        // The permission is granted before the job is opened, because the photo steps that follow
        // write image files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstallerMainActivity activity = openJob("installer", "installer1", "10234", "Smith", R.id.buttonInstallationProgressReport);
        assertTrue(shown(activity) instanceof InstallerQuestionFragment);

        // Questions: yes, no with a note, n/a, yes.
        click(activity, R.id.yesBtn);
        // No reveals the details box, and its note needs an explicit Next. Yes and n/a advance at
        // once.
        click(activity, R.id.noBtn);
        assertTrue(activity.findViewById(R.id.detailsTxt).isShown());
        type(activity, R.id.detailsTxt, "Gap at the end panel");
        click(activity, R.id.nextBtnQuestion);
        click(activity, R.id.naBtn);
        click(activity, R.id.yesBtn);

        // A maintenance item.
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);
        // Add opens an item editor, and Save returns to the item list, which is checked by the
        // fragment class.
        click(activity, R.id.buttonAdd);
        type(activity, R.id.textDetails, "Pantry door rubs");
        type(activity, R.id.textReason, "Hinge out of line");
        click(activity, R.id.buttonSave);
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);
        click(activity, R.id.nextBtnMaintenance);

        // Photos: one from the camera, one from the gallery.
        assertTrue(shown(activity) instanceof InstallerPhotosFragment);
        addCameraPhoto(activity, "Kitchen");
        addGalleryPhoto(activity, "Damage");
        // Both photos must be in the app's store before the test leaves the photo step.
        assertEquals(2, app().countPhotos());
        // Two sections, each a header and one row.
        assertEquals(4, ((ListView) activity.findViewById(R.id.photosList)).getAdapter().getCount());
        click(activity, R.id.nextBtnPhotos);

        // Summary.
        assertEquals("All questions answered", text(activity, R.id.textSummaryQuestions));
        assertEquals("2 photos", text(activity, R.id.textSummaryPhotos));
        // The count is read from the app rather than fixed, because the job can bring maintenance
        // items of its own besides the one added here.
        int items = app().getTotalNumberMaintenanceItems();
        assertEquals(items + " Maintenance items", text(activity, R.id.textSummaryMaintenanceItems));
        // The choice made in the status dialog must be shown back in the summary before
        // submitting.
        click(activity, R.id.buttonUpdateStatus);
        choose(activity, R.id.spinnerInstallationStatusSource, "Installed");
        click(activity, R.id.okayBtnStatusSource);
        assertEquals("Installation Status: Installed", text(activity, R.id.textCurrentStatus));
        type(activity, R.id.notesTxt, "All done bar the pantry door");
        click(activity, R.id.checkboxCompleteYes);
        click(activity, R.id.submitBtnSummary);
        // Answering yes to the customer-on-site question leads to the approval step, with its
        // agreement box, name and signature.
        press(waitForDialog("Customer on site"), AlertDialog.BUTTON_POSITIVE);

        // Approval with name and signature.
        click(activity, R.id.checkboxAgreeYes);
        type(activity, R.id.signatureName, "Alex Smith");
        click(activity, R.id.buttonSignature);
        sign(activity);
        // A signature that cannot be saved (the photo folder is briefly a plain file) is not sent.
        File pictures = app().getPhotoStoragePath(activity);
        File moved = new File(pictures.getPath() + ".moved");
        assertTrue(pictures.renameTo(moved) && pictures.createNewFile());
        click(activity, R.id.doneBtnSignature);
        idleFor(200);
        press(waitForDialog("Signature error"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(pictures.delete() && moved.renameTo(pictures));
        click(activity, R.id.doneBtnSignature);
        // newReportId compares against this snapshot to find the report created by this send.
        Set<String> before = new HashSet<>(STUB.reports.keySet());
        idleFor(200);

        // Send.
        String reportId = newReportId(before);
        AlertDialog success = waitForDialog("Installation Report successfully sent");
        // Checks the recorded report JSON field by field: job id, the chosen status as a number,
        // answers, maintenance items, notes, flags, name and signature.
        JsonObject report = STUB.reports.get(reportId);
        assertEquals(10234, report.get("JobId").getAsInt());
        assertEquals(2, report.get("InstallationStatus").getAsInt());
        // Answer ids are compared upper-cased in the order the questions were answered. The first
        // and last ids match because both answers were yes, and the note belongs to the second
        // answer, the no.
        JsonArray questions = report.getAsJsonArray("ReportQuestions");
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            answers.add(questions.get(i).getAsJsonObject().getAsJsonObject("ReportAnswer").get("Answer").getAsString().toUpperCase());
        }
        assertEquals(List.of("53521CBC-827D-E511-80CF-005056A9259C", "54521CBC-827D-E511-80CF-005056A9259C",
                "55521CBC-827D-E511-80CF-005056A9259C", "53521CBC-827D-E511-80CF-005056A9259C"), answers);
        assertEquals("Gap at the end panel", questions.get(1).getAsJsonObject().getAsJsonObject("ReportAnswer").get("Note").getAsString());
        assertTrue(report.getAsJsonArray("MaintenanceItems").toString().contains("Pantry door rubs"));
        assertEquals("All done bar the pantry door", report.get("Notes").getAsString());
        assertTrue(report.get("InstallComplete").getAsBoolean());
        assertTrue(report.get("CustomerPresent").getAsBoolean());
        assertEquals("Alex Smith", report.get("CustomerAcceptedName").getAsString());
        // The signature travels inside the report as a non-empty string. The photos are not part
        // of the report (there is no photos key) and arrive through separate uploads, checked
        // next.
        assertFalse(report.get("CustomerAcceptedSignature").getAsString().isEmpty());
        assertFalse(report.has("photos"));

        // Uploads are matched to the report by its id. With two photos, the set of categories must
        // be exactly Kitchen and Damage, one each.
        waitFor(() -> STUB.photos.getOrDefault(reportId, List.of()).size() == 2);
        Set<String> categories = new HashSet<>();
        for (ServiceStub.Photo photo : STUB.photos.get(reportId)) {
            assertTrue(photo.bytes.length > 0);
            categories.add(photo.categoryId);
        }
        assertEquals(Set.of(KITCHEN, DAMAGE), categories);

        // Confirming the success dialog finishes the report activity and starts the home screen.
        press(success, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each request's queue, the photo uploads' too, has stopped its threads.
        waitForVolleyThreadsToStop(volleyBefore);
    }

    @Test
    public void anItemBeingEditedKeepsTheEditsWhenTheAppReturns() {
        InstallerMainActivity activity = openJob("installer", "installer1", "10234", "Smith", R.id.buttonInstallationProgressReport);
        answerAllYes(activity);
        // Opens the first of the job's existing maintenance items for editing, so the job must
        // already hold at least one.
        clickRow(activity.findViewById(R.id.maintenanceList), 0);
        type(activity, R.id.textDetails, "Door 3 hinge loose");

        // The user leaves the app briefly and comes back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Runs pause, stop, start and resume in order without recreating the activity. The typed
        // text must survive in the field and, after Save, in the app's first item.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();

        assertEquals("Door 3 hinge loose", text(activity, R.id.textDetails));
        click(activity, R.id.buttonSave);
        assertEquals("Door 3 hinge loose", app().getMaintenanceItem(0).ItemDetail);
    }

    @Test
    public void deletingAPhotoRemovesItsFileAndItsRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstallerMainActivity activity = openJob("installer", "installer1", "10234", "Smith", R.id.buttonInstallationProgressReport);
        answerAllYes(activity);
        click(activity, R.id.nextBtnMaintenance);
        addGalleryPhoto(activity, "Kitchen");
        // Records the only photo's stored file path, checked to exist before the delete.
        File stored = new File(app().getPhotos().get(0).Filename);
        assertTrue(stored.exists());

        ListView list = activity.findViewById(R.id.photosList);
        // Position 1 is the photo row under the category header at position 0. The long press goes
        // to the row's first child cell.
        View row = list.getAdapter().getView(1, null, list);
        View cell = ((ViewGroup) row).getChildAt(0);
        cell.performLongClick();
        idle();
        press(waitForDialog("Delete"), AlertDialog.BUTTON_POSITIVE);

        // Deleting removes the file, the stored photo and the whole section, header included,
        // which leaves the empty-list text showing.
        assertFalse(stored.exists());
        assertEquals(0, app().countPhotos());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.empty_list_text).isShown());
    }

    @Test
    public void reportTheServiceRefusesShowsTheReportError() throws Exception {
        InstallerMainActivity activity = openJob("installer", "installer1", "10234", "Smith", R.id.buttonInstallationProgressReport);
        answerAllYes(activity);
        click(activity, R.id.nextBtnMaintenance);
        click(activity, R.id.nextBtnPhotos);
        // The job's previous report makes photos optional.
        assertEquals("0 photos (none required)", text(activity, R.id.textSummaryPhotos));
        // The install is marked not complete.
        click(activity, R.id.checkboxCompleteNo);
        click(activity, R.id.submitBtnSummary);
        // Answering no to the customer-on-site question skips the approval step.
        press(waitForDialog("Customer on site"), AlertDialog.BUTTON_NEGATIVE);

        // With no signature the user is asked before sending.
        AlertDialog confirm = waitForDialog("Send");
        // Counts the stored reports before sending, to prove afterwards that nothing new was
        // stored.
        int reports = STUB.reports.size();
        // Meanwhile the service has lost the job.
        renumberStubJob(10234, 99999);
        // The finally block restores the job id even if the error dialog never appears, so the
        // other tests still find job 10234.
        try {
            press(confirm, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Report not sent. Please try again or contact KG IT Support.", dialogMessage(waitForDialog("Error Connecting")));
        } finally {
            renumberStubJob(99999, 10234);
        }
        // The send status line must end in the error mark, and the stub must hold no new report.
        assertEquals("Sending installation report... Error!", text(activity, R.id.textSendReport));
        assertEquals(reports, STUB.reports.size());
    }

    /** Changes a job's id in the stub's data, so the service no longer knows the old one. */
    private static void renumberStubJob(int jobId, int newId) throws Exception {
        // Reads the stub's private data field by reflection and edits, in place, the first job
        // with the given id. The stub's lock is held during the change because the service calls
        // run under it.
        Field data = ServiceStub.class.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (STUB) {
            for (JsonElement e : ((JsonObject) data.get(STUB)).getAsJsonArray("jobs")) {
                if (e.getAsJsonObject().get("JobId").getAsInt() == jobId) {
                    e.getAsJsonObject().addProperty("JobId", newId);
                    return;
                }
            }
        }
        // Reached only when no job had the id, so a wrong id fails the test instead of passing
        // silently.
        throw new AssertionError("no job " + jobId);
    }

    // ---- Maintenance only

    @Test
    public void maintenanceOnlySendsTheItemsAndNeedsOne() {
        // Uses another user and job and opens the maintenance-only flow from a different button.
        // Its first step is the item list.
        InstallerMainActivity activity = openJob("special", "special1", "10311", "Nguyen", R.id.buttonMaintenance);
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);

        // Delete whatever the job holds, then Next has nothing to send.
        ListView list = activity.findViewById(R.id.maintenanceList);
        // Each call to the long-click listener at position 0 asks to delete the first item, and
        // confirming shrinks the list until it is empty.
        while (list.getAdapter().getCount() > 0) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            press(waitForDialog("Delete"), AlertDialog.BUTTON_POSITIVE);
        }
        // With no items, Next shows a warning instead of sending.
        click(activity, R.id.nextBtnMaintenance);
        assertEquals("Please add at least one Maintenance Item before sending", dialogMessage(waitForDialog("Nothing to send")));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        click(activity, R.id.buttonAdd);
        type(activity, R.id.textDetails, "Kickboard missing");
        type(activity, R.id.textReason, "Short shipped");
        click(activity, R.id.buttonSave);
        assertEquals(1, list.getAdapter().getCount());
        click(activity, R.id.nextBtnMaintenance);
        press(waitForDialog("Send"), AlertDialog.BUTTON_POSITIVE);

        AlertDialog success = waitForDialog("Maintenance Item(s) successfully sent");
        // The stub keeps items per job id. The sent item comes back with a positive maintenance
        // id.
        JsonArray stored = STUB.maintenanceItems.get(10311);
        assertEquals(1, stored.size());
        assertEquals("Kickboard missing", stored.get(0).getAsJsonObject().get("ItemDetail").getAsString());
        assertTrue(stored.get(0).getAsJsonObject().get("MaintenanceId").getAsInt() > 0);
        press(success, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileTheItemsAreSendingAsksBeforeLeaving() throws Exception {
        // Job 10234 already holds items, so Next here asks to send at once.
        InstallerMainActivity activity = openJob("special", "special1", "10234", "Smith", R.id.buttonMaintenance);
        click(activity, R.id.nextBtnMaintenance);
        AlertDialog send = waitForDialog("Send");

        // The service answers while the test waits (its calls take the stub's lock), until the
        // items are being sent: their answer is then held back.
        synchronized (STUB) {
            press(send, AlertDialog.BUTTON_POSITIVE);
            // Allows up to 20 seconds of wall time. STUB.wait releases the lock 20 ms at a time so
            // that earlier service calls can answer, and idle delivers their results, until the
            // status line shows the items are being sent.
            long end = System.currentTimeMillis() + 20000;
            while (!"Sending Maintenance Item(s)...".equals(text(activity, R.id.textSendReport))) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                STUB.wait(20);
                idle();
            }
            // Back is pressed while the items' reply is held, which asks to cancel. Confirming
            // returns to the item list before the lock is released.
            activity.onBackPressed();
            press(waitForDialog("Cancel"), AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);
    }

    // ---- V Barcode report

    @Test
    public void vBarcodeReportIsSavedAndOpened() throws Exception {
        // Takes a snapshot of the request-queue threads, compared once the downloads are done.
        Set<Thread> volleyBefore = volleyThreads();
        InstallerMainActivity activity = openJob("special", "special1", "10234", "Smith", R.id.buttonMaintenance);

        // A report that cannot be written (the documents folder is a plain file) is an error, and nothing opens.
        File documents = app().getDocumentStoragePath(activity);
        assertTrue(documents.delete() && documents.createNewFile());
        click(activity, R.id.buttonDownload);
        press(waitForDialog("Download error"), AlertDialog.BUTTON_POSITIVE);
        // Drains every intent started so far and checks that none was a view request.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
        assertTrue(documents.delete() && documents.mkdir());

        click(activity, R.id.buttonDownload);
        // The download shows a progress dialog titled Downloading. The same dialog object is used
        // later to tell that no new download started.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading", String.valueOf(shadowOf(progress).getTitle()));

        // The file is named from the job reference. The wait ends when the file exists and the
        // progress dialog has closed.
        File saved = new File(app().getDocumentStoragePath(activity), "QR-10234_VBarcodeReport");
        waitFor(() -> saved.exists() && !progress.isShowing());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("V Barcode Report for job QR-10234"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer receives a content URI from the app's file provider, not a file path,
        // together with the PDF type.
        assertEquals("content://com.quarero.enterprisemobile.provider/documents/QR-10234_VBarcodeReport", view.getData().toString());

        // Already on the device: opened without a download.
        click(activity, R.id.buttonDownload);
        // No new dialog appears, since the latest is still the earlier progress one, and the same
        // URI is opened again.
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
        waitForVolleyThreadsToStop(volleyBefore);
    }

    // ---- Drawer and Back

    @Test
    public void drawerAndBackMoveBetweenSteps() {
        InstallerMainActivity activity = openJob("installer", "installer1", "10234", "Smith", R.id.buttonInstallationProgressReport);
        click(activity, R.id.yesBtn);
        idleFor(300);
        // The title ends with the question's position, here the second of four after one yes.
        assertTrue(text(activity, R.id.title).endsWith("(2 of 4)"));
        // Back on a question goes to the one before.
        activity.onBackPressed();
        idleFor(300);
        assertTrue(text(activity, R.id.title).endsWith("(1 of 4)"));

        // The drawer opens from the menu image; Photos opens that step, Back returns.
        click(activity, R.id.imageQuestionMenu);
        // settle lets the opening slide finish before isDrawerOpen is read.
        settle(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ListView items = activity.findViewById(R.id.drawerList);
        assertTrue(drawer.isDrawerOpen(items));
        // The drawer has four entries, and position 2 opens the photos step.
        assertEquals(4, items.getAdapter().getCount());
        clickRow(items, 2);
        settle(activity);
        assertFalse(drawer.isDrawerOpen(items));
        assertTrue(shown(activity) instanceof InstallerPhotosFragment);
        // Back from the photos step, reached through the drawer, returns to the question screen
        // rather than the maintenance step in between.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof InstallerQuestionFragment);
    }

    @Test
    public void maintenanceOnlyDrawerOffersOnlyMaintenanceAndBackGoesHome() {
        // In this flow the drawer's row at position 2 leaves the maintenance screen shown and adds
        // nothing to the back stack. The back button then finishes the activity and starts the
        // home screen.
        InstallerMainActivity activity = openJob("special", "special1", "10311", "Nguyen", R.id.buttonMaintenance);
        click(activity, R.id.imageMaintenanceMenu);
        ListView items = activity.findViewById(R.id.drawerList);
        clickRow(items, 2);
        assertTrue(shown(activity) instanceof InstallerMaintenanceFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        click(activity, R.id.backBtnMaintenance);
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
