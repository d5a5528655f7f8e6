/*
 * Holds the job being reported on: the verified job response, lookup maps and spinner arrays for
 * photo categories and installation statuses, photo and signature files on disk, and the current
 * mode. setInstallerVerifyJobResponse loads a server response: it deletes the previous job's photo
 * files, copies the fields, fills missing answers, writes the photos to files and builds the
 * lookups. Screens then edit questions, maintenance items, photos and signature, and two getters
 * build the payload to send. Image helpers downsample, scale to at most 1200 pixels and recompress
 * files over 300KB. The capture file, upload counters and document check time are static.
 */
package com.quarero.enterprisemobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quarero.app.views.HomeActivity;
import com.quarero.app.views.LoadingView;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.installer.reports.InstallationStatusModel;
import com.quarero.installer.reports.MaintenanceItemModel;
import com.quarero.installer.reports.PhotoCategoryModel;
import com.quarero.installer.reports.PhotoModel;
import com.quarero.installer.reports.ReportAnswerModel;
import com.quarero.installer.reports.ReportQuestionModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Android keeps one Application object per process, so these instance fields outlive any single
 * screen. The static fields are shared by all code that reaches them through the class.
 */
public class EnterpriseMobile extends Application {
    /**
     * The current job. It stays null until setInstallerVerifyJobResponse or
     * initialiseInstallerVerifyJobResponse runs, and most accessors below dereference it without a
     * check.
     */
    private InstallerVerifyJobResponse verifyJobResponse;
    /**
     * Maps category Id to category text, for categories whose text is non-null.
     * setupPhotoCategories rebuilds it and getPhotoCategoryUUID reads it back.
     */
    private HashMap<UUID, String> photoCategories;
    /**
     * Maps status id to status text, but only for statuses the installer may set.
     * getAllInstallationStatuses builds a separate map that includes every status.
     */
    private HashMap<Integer, String> installationStatuses;
    /**
     * Null until setSelectedInstallationStatus is called; logout sets it back to null.
     */
    private Integer selectedInstallationStatus = null;
    /**
     * Public and static, so any screen can reach the shared loading view without going through the
     * application instance.
     */
    public static LoadingView loadingView;

    /**
     * Static upload progress counters. The two setters start a send, and incrementCountPhotosSent,
     * being static, can raise the count without the application instance.
     */
    private static int totalPhotosToSend;
    private static int countPhotosSent;

    /**
     * These are the InstallerVerifyJobResponse.Status values that showConfirmDialog branches on;
     * any other status skips the dialog.
     */
    public final int STATUS_JOB_VERIFY_SUCCESS = 1;
    public final int STATUS_JOB_VERIFY_ONLY_JOB_NUMBER_FOUND = 2;
    public final int STATUS_JOB_VERIFY_ONLY_SURNAME_FOUND = 3;

    /**
     * Boxed, so isSupervisor() throws NullPointerException while unboxing if setIsSupervisor has
     * not run yet.
     */
    private Boolean isSupervisor;

    /**
     * Spinner texts built from the two maps. Category names are title-cased and sorted with None
     * first; status names are title-cased and left in map order.
     */
    private String[] spinnerArrayPhotoCategories;
    private String[] spinnerArrayInstallationStatuses;

    private static UUID reportIdAlreadySent = new UUID(0, 0);

    /**
     * Category to preselect for the next photo; setLastCategoryUsedAsDefault points it at the
     * first spinner entry.
     */
    private UUID lastCategoryUsed;

    /**
     * Longest side, in pixels, that resizePhoto and resizeTempPhoto scale photos down to.
     */
    private static final int MAX_IMAGE_RESOLUTION = 1200;

    /**
     * Path of the photo being captured. It is set by setTempFile; resizeTempPhoto then reads,
     * renames and registers the file and sets this back to null.
     */
    private static File tempFile = null;

    /**
     * Stored by setActivity. logout passes it to WorkstationConfigurationProvider.deleteFile, so
     * it must be set before logging out.
     */
    private Activity activity;

    /**
     * Package name that checkToGoToBarcodeScanner looks up to tell whether the scanner app is
     * installed.
     */
    private static final String ZXING_BARCODE_SCANNER_APP_ID = "com.google.zxing.client.android";

    /**
     * Set by setGoogleApiClient. connectToGoogleApi needs it to be non-null; stopGoogleApi does
     * nothing when it is null.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Screen orientation that the caller saves before the signature screen, so it can be restored
     * afterwards.
     */
    private int orientationBeforeSignature;

    /**
     * Builds the report object to send. The job's fields are assigned by reference, so lists such
     * as ReportQuestions and MaintenanceItems are shared with the live job. Photos is set to null,
     * and app name, version and device details are added. ErrorMessages, customer name and
     * address, job reference number and the signature filename are not carried over.
     */
    public InstallerVerifyJobResponse getVerifyJobResponseWithoutPhotos()
    {
        InstallerVerifyJobResponse jobResponseWithoutPhotos = new InstallerVerifyJobResponse();

        jobResponseWithoutPhotos.JobId = this.verifyJobResponse.JobId;
        jobResponseWithoutPhotos.Surname = this.verifyJobResponse.Surname;
        jobResponseWithoutPhotos.Status = this.verifyJobResponse.Status;
        jobResponseWithoutPhotos.Notes = this.verifyJobResponse.Notes;
        jobResponseWithoutPhotos.cabinets = this.verifyJobResponse.cabinets;
        jobResponseWithoutPhotos.DateLastReport = this.verifyJobResponse.DateLastReport;
        jobResponseWithoutPhotos.ReportId = this.verifyJobResponse.ReportId;
        jobResponseWithoutPhotos.ReportQuestions = this.verifyJobResponse.ReportQuestions;
        jobResponseWithoutPhotos.MaintenanceItems = this.verifyJobResponse.MaintenanceItems;
        jobResponseWithoutPhotos.PhotoCategories = this.verifyJobResponse.PhotoCategories;
        jobResponseWithoutPhotos.Photos = null;
        jobResponseWithoutPhotos.AppName = Constants.APP_NAME;
        jobResponseWithoutPhotos.AppVersion = Constants.getAppVersion();
        jobResponseWithoutPhotos.DeviceType = Helper.getDeviceName();
        // Device codename followed by the product name in brackets, both taken from the platform
        // build constants.
        jobResponseWithoutPhotos.DeviceName = Build.DEVICE + " (" + Build.PRODUCT + ")";
        jobResponseWithoutPhotos.PersonId = this.verifyJobResponse.PersonId;
        jobResponseWithoutPhotos.CustomerAcceptedSignature = this.verifyJobResponse.CustomerAcceptedSignature;
        jobResponseWithoutPhotos.CustomerAcceptedDate = this.verifyJobResponse.CustomerAcceptedDate;
        jobResponseWithoutPhotos.InstallComplete = this.verifyJobResponse.InstallComplete;
        jobResponseWithoutPhotos.CustomerPresent = this.verifyJobResponse.CustomerPresent;
        jobResponseWithoutPhotos.CustomerAcceptedName = this.verifyJobResponse.CustomerAcceptedName;
        jobResponseWithoutPhotos.CustomerAcceptedLatitude = this.verifyJobResponse.CustomerAcceptedLatitude;
        jobResponseWithoutPhotos.CustomerAcceptedLongitude = this.verifyJobResponse.CustomerAcceptedLongitude;
        jobResponseWithoutPhotos.InstallationStatuses = this.verifyJobResponse.InstallationStatuses;
        jobResponseWithoutPhotos.InstallationStatusId = this.verifyJobResponse.InstallationStatusId;
        jobResponseWithoutPhotos.ForMicrovellum = this.verifyJobResponse.ForMicrovellum;
        return jobResponseWithoutPhotos;
    }

    /**
     * Builds the smaller payload for maintenance-only mode: job id, surname, maintenance items,
     * person id and the job flag, plus the same app and device details. Every other field keeps
     * the value a new InstallerVerifyJobResponse starts with.
     */
    public InstallerVerifyJobResponse getVerifyJobResponseMaintenanceOnly()
    {
        InstallerVerifyJobResponse jobResponseWithoutPhotos = new InstallerVerifyJobResponse();

        jobResponseWithoutPhotos.JobId = this.verifyJobResponse.JobId;
        jobResponseWithoutPhotos.Surname = this.verifyJobResponse.Surname;
        jobResponseWithoutPhotos.MaintenanceItems = this.verifyJobResponse.MaintenanceItems;
        jobResponseWithoutPhotos.AppName = Constants.APP_NAME;
        jobResponseWithoutPhotos.AppVersion = Constants.getAppVersion();
        jobResponseWithoutPhotos.DeviceType = Helper.getDeviceName();
        jobResponseWithoutPhotos.DeviceName = Build.DEVICE + " (" + Build.PRODUCT + ")";
        jobResponseWithoutPhotos.PersonId = this.verifyJobResponse.PersonId;
        jobResponseWithoutPhotos.ForMicrovellum = this.verifyJobResponse.ForMicrovellum;
        return jobResponseWithoutPhotos;
    }

    /**
     * Starts a clean job. The previous job's photo files are deleted from disk before its
     * reference is dropped, and both lookup maps are replaced with empty ones; the spinner arrays
     * and lastCategoryUsed are left as they were.
     */
    public void initialiseInstallerVerifyJobResponse()
    {
        // When a previous job exists, its Photos list is walked without a null check, so that list
        // must be non-null here.
        if (this.verifyJobResponse != null) {
            for (PhotoModel photo : this.verifyJobResponse.Photos) {
                // Entries without a filename are skipped, since there is no file to delete.
                if (photo.Filename != null) {
                    File file = new File(photo.Filename);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        this.verifyJobResponse = new InstallerVerifyJobResponse();

        photoCategories = new HashMap<UUID, String>();

        installationStatuses = new HashMap<Integer, String>();

    }

    /**
     * Loads a job from a verify response and returns how many photos were written to disk from it.
     * Order matters: initialise first clears the old job and maps. The copied fields then feed
     * getTotalNumberQuestions and the two setup methods, and setPhotos appends to the Photos list
     * of the fresh job.
     */
    public int setInstallerVerifyJobResponse(Context context, InstallerVerifyJobResponse response)
    {
        this.initialiseInstallerVerifyJobResponse();

        // Photos are not copied here; setPhotos turns the response's image bytes into files
        // instead.
        this.verifyJobResponse.Status = response.Status;
        this.verifyJobResponse.ErrorMessages = response.ErrorMessages;

        this.verifyJobResponse.JobId = response.JobId;
        this.verifyJobResponse.Surname = response.Surname;
        this.verifyJobResponse.Notes = response.Notes;
        this.verifyJobResponse.cabinets = response.cabinets;
        this.verifyJobResponse.DateLastReport = response.DateLastReport;
        this.verifyJobResponse.ReportId = response.ReportId;
        this.verifyJobResponse.ReportQuestions = response.ReportQuestions;
        this.verifyJobResponse.MaintenanceItems = response.MaintenanceItems;
        this.verifyJobResponse.PhotoCategories = response.PhotoCategories;
        this.verifyJobResponse.CustomerFullName = response.CustomerFullName;
        this.verifyJobResponse.CustomerAddress = response.CustomerAddress;
        this.verifyJobResponse.JobReferenceNumber = response.JobReferenceNumber;
        this.verifyJobResponse.InstallationStatuses = response.InstallationStatuses;
        this.verifyJobResponse.InstallationStatusId = response.InstallationStatusId;
        this.verifyJobResponse.ForMicrovellum = response.ForMicrovellum;

        int totalCount = getTotalNumberQuestions();

        // Questions from the server can arrive with no answer. Each one gets a new answer holding
        // this value, so code that reads ReportAnswer.Answer, such as getQuestionsAnsweredByUUID,
        // finds a non-null object for them.
        UUID defaultAnswer = new UUID(0L, 0L);
        for (int i = 0; i <totalCount; i++)
        {
            ReportQuestionModel thisReportQuestion = getQuestion(i);
            if (thisReportQuestion.ReportAnswer == null)
            {
                thisReportQuestion.ReportAnswer = new ReportAnswerModel();
                thisReportQuestion.ReportAnswer.Answer = defaultAnswer;
            }
        }

        // Runs after the answer defaults; the count it returns is this method's result.
        int totalPhotos = this.setPhotos(context, response);

        // Set up the photo categories in array and map
        setupPhotoCategories();

        // setup the installation statuses in array and map
        setupInstallationStatuses();

        return totalPhotos;
    }

    /**
     * Rebuilds the category map from the job's list, then the sorted spinner array. The map skips
     * categories with null text, and a repeated Id keeps the last text seen.
     */
    private void setupPhotoCategories()
    {
        for (int i = 0; i < this.verifyJobResponse.PhotoCategories.size(); i++)
        {
            PhotoCategoryModel photoCategory = this.verifyJobResponse.PhotoCategories.get(i);
            if (photoCategory.Category != null)
            {
                photoCategories.put(photoCategory.Id, photoCategory.Category);
            }
        }


        // The array is sized from the map, not the list, so skipped or duplicate categories leave
        // no empty slots.
        spinnerArrayPhotoCategories = new String[photoCategories.size()];
        int i = 0;
        for(Map.Entry<UUID, String> photoCategory : photoCategories.entrySet()) {
            if (photoCategory.getValue().equalsIgnoreCase("None")) {
                spinnerArrayPhotoCategories[i] = "00000000"; // so it sorts to top of list, then set back to None below
            }
            else
            {
                // For example, KITCHEN WALL becomes Kitchen wall. getPhotoCategoryUUID matches
                // ignoring case, so the changed text still maps back to its Id.
                spinnerArrayPhotoCategories[i] = toTitleCase(photoCategory.getValue());
            }

            i++;
        }

        // sort array by position name
        Arrays.sort(spinnerArrayPhotoCategories);

        // The placeholder is all digits, and digits sort before letters, so after sorting it can
        // only sit at index 0. The length check covers a job with no named categories.
        if (spinnerArrayPhotoCategories.length > 0 && spinnerArrayPhotoCategories[0].equalsIgnoreCase("00000000")) {
            spinnerArrayPhotoCategories[0] = "None"; // reset back to 'None'
        }
    }

    /**
     * Builds the status map and spinner array from the job's statuses, keeping only those with
     * InstallerCanSet. When the job has no statuses, neither the map nor the array is filled here.
     */
    private void setupInstallationStatuses()
    {
        if (this.verifyJobResponse.InstallationStatuses.size() != 0) {
            for (int i = 0; i < this.verifyJobResponse.InstallationStatuses.size(); i++) {
                InstallationStatusModel status = this.verifyJobResponse.InstallationStatuses.get(i);
                if (status.InstallerCanSet) {
                    installationStatuses.put(status.InstallationStatusId, status.InstallationStatus);
                }
            }

            // Unlike the photo categories, this array is not sorted, so statuses appear in HashMap
            // iteration order.
            spinnerArrayInstallationStatuses = new String[installationStatuses.size()];
            int i = 0;
            for(Map.Entry<Integer, String> installationStatus : installationStatuses.entrySet()) {
                if (installationStatus.getValue().equalsIgnoreCase("Select...")) {
                    spinnerArrayInstallationStatuses[i] = "00000000"; // placeholder, set back to 'Select...' below
                }
                else
                {
                    spinnerArrayInstallationStatuses[i] = toTitleCase(installationStatus.getValue());
                }

                i++;
            }

            // The placeholder may stand at any index, as the array keeps the map's order.
            for (int j = 0; j < spinnerArrayInstallationStatuses.length; j++) {
                if (spinnerArrayInstallationStatuses[j].equalsIgnoreCase("00000000")) {
                    spinnerArrayInstallationStatuses[j] = "Select..."; // reset back to 'Select...'
                }
            }
        }
    }

    /**
     * Lower-cases the whole text and upper-cases only its first character, so fIRST fix becomes
     * First fix. The input must be non-empty, because the first character is read without a check.
     */
    public static String toTitleCase(String input) {
        String loweredCaseTxt = input.toLowerCase();
        char[] capitalisedCaseTxt = loweredCaseTxt.toCharArray();
        StringBuilder capitalisedCaseString =  new StringBuilder(String.valueOf(capitalisedCaseTxt[0]));

        return new String(capitalisedCaseString).toUpperCase() + loweredCaseTxt.substring(1);
    }


    /**
     * i is an index into ReportQuestions, from 0 to getTotalNumberQuestions() minus 1.
     */
    public ReportQuestionModel getQuestion(int i)
    {
        return this.verifyJobResponse.ReportQuestions.get(i);
    }

    /**
     * Collects, in question order, the questions whose chosen answer equals answerId, for example
     * one of the answer id constants at the end of this class. Questions with no answer object are
     * left out.
     */
    public ArrayList<ReportQuestionModel> getQuestionsAnsweredByUUID(UUID answerId)
    {
        ArrayList<ReportQuestionModel> questionsAnswers = new ArrayList<ReportQuestionModel>();

        int totalCount = getTotalNumberQuestions();
        for (int i = 0; i <totalCount; i++)
        {
            ReportQuestionModel thisReportQuestion = getQuestion(i);

            if (thisReportQuestion.ReportAnswer != null && thisReportQuestion.ReportAnswer.Answer.equals(answerId))
            {
                questionsAnswers.add(thisReportQuestion);
            }
        }

        return questionsAnswers;
    }

    /**
     * Returns the live list, so changes the caller makes show up in the job and in the payloads
     * built from it.
     */
    public ArrayList<MaintenanceItemModel> getMaintenanceItems()
    {
        return this.verifyJobResponse.MaintenanceItems;
    }

    public MaintenanceItemModel getMaintenanceItem(int i)
    {
        return this.verifyJobResponse.MaintenanceItems.get(i);
    }

    /**
     * Replaces the item at position and returns the item it replaced, as List.set does.
     */
    public MaintenanceItemModel setMaintenanceItem(int position, MaintenanceItemModel maintenanceItem)
    {
        return this.verifyJobResponse.MaintenanceItems.set(position, maintenanceItem);
    }

    /**
     * Removes by position: the int argument selects List.remove(int), not removal of an equal
     * object.
     */
    public void removeMaintenanceItem(int i)
    {
        this.verifyJobResponse.MaintenanceItems.remove(i);
    }

    public void addMaintenanceItem(MaintenanceItemModel maintenanceItem)
    {
        this.verifyJobResponse.MaintenanceItems.add(maintenanceItem);
    }

    /**
     * The only maintenance accessor that accepts a null list; the others need the list to exist.
     */
    public int getTotalNumberMaintenanceItems()
    {
        if (this.verifyJobResponse.MaintenanceItems == null) {
            return 0;
        }

        return this.verifyJobResponse.MaintenanceItems.size();
    }

    /**
     * The name recorded with the customer's acceptance. setCustomerNotApproved and deleteSignature
     * leave it in place.
     */
    public void setSignatureName(String signatureName)
    {
        this.verifyJobResponse.CustomerAcceptedName = signatureName;
    }

    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the signature image as Base64 PNG together with its file path. It stamps the
     * acceptance time as epoch milliseconds inside /Date(...)/, so 12345 gives /Date(12345)/. The
     * file must exist and decode, because encodeToBase64 compresses the loaded bitmap without a
     * null check.
     */
    public void setSignature(String signatureFilename)
    {
        String encodedSignature = EnterpriseMobile.encodeToBase64(signatureFilename);
        this.verifyJobResponse.CustomerAcceptedSignature = encodedSignature;
        this.verifyJobResponse.CustomerAcceptedSignatureFilename = signatureFilename;

        // add date
        Long tsLong = System.currentTimeMillis();
        this.verifyJobResponse.CustomerAcceptedDate = "/Date(" + tsLong + ")/";
    }

    /**
     * Clears the acceptance date and the signature together. The recorded name, location and flags
     * are left as they are.
     */
    public void setCustomerNotApproved()
    {
        this.verifyJobResponse.CustomerAcceptedDate = null;
        deleteSignature();
    }

    public void setInstallAsComplete(Boolean installComplete)
    {
        this.verifyJobResponse.InstallComplete = installComplete;
    }

    public void setCustomerPresent(Boolean customerPresent)
    {
        this.verifyJobResponse.CustomerPresent = customerPresent;
    }

    /**
     * setGoogleApiClient must have been called first.
     */
    public void connectToGoogleApi()
    {
        this.mGoogleApiClient.connect();
    }

    /**
     * Does nothing when no client has been set or the client is not connected.
     */
    public void stopGoogleApi()
    {
        if (this.mGoogleApiClient != null) {
            if (this.mGoogleApiClient.isConnected()) {
                this.mGoogleApiClient.disconnect();
            }
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.mGoogleApiClient = googleApiClient;
    }

    /**
     * A null location leaves any earlier coordinates in place.
     */
    public void setLocation(Location location)
    {
        if (location != null) {
            this.verifyJobResponse.CustomerAcceptedLatitude = location.getLatitude();
            this.verifyJobResponse.CustomerAcceptedLongitude = location.getLongitude();
        }
    }

    /**
     * Deletes the signature file from disk if one was recorded, then clears both the filename and
     * the encoded image, so a later setSignature starts fresh.
     */
    public void deleteSignature()
    {
        if (this.verifyJobResponse.CustomerAcceptedSignatureFilename != null) {
            File finalFile =  new File(this.verifyJobResponse.CustomerAcceptedSignatureFilename);
            if (finalFile.exists ())
            {
                finalFile.delete();
            }
            this.verifyJobResponse.CustomerAcceptedSignatureFilename = null;
        }
        this.verifyJobResponse.CustomerAcceptedSignature = null;
    }

    public void setOrientationBeforeSignature(int orientation) {
        this.orientationBeforeSignature = orientation;
    }

    public int getOrientationBeforeSignature() {
        return this.orientationBeforeSignature;
    }

    /**
     * Re-encodes the image at the path as lossless PNG and returns it as Base64 text; with
     * Base64.DEFAULT the text contains line breaks. The image is read through decodeFile, so one
     * wider or taller than 1024 pixels is downsampled first.
     */
    public static String encodeToBase64(String filename)
    {
        Bitmap bm = loadBitmapFromFile(filename);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object.
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * Needs a loaded job with a non-null ReportQuestions list.
     */
    public int getTotalNumberQuestions()
    {
        return this.verifyJobResponse.ReportQuestions.size();
    }


    /**
     * Writes each photo that arrives as bytes in the response to a new PNG file in the photo
     * directory, then adds a file-backed entry with no bytes to the current job. Null entries and
     * entries without bytes are skipped and not counted. Returns the number of files created.
     */
    public int setPhotos(Context context, InstallerVerifyJobResponse response)
    {
        int photoCount = 0;

        if (response != null && response.Photos != null && response.Photos.size()>0) {

            // create directory if necessary
            File directory = this.verifyTempPathExists(context);

            for (int i = 0; i < response.Photos.size(); i++) {

                if (response.Photos.get(i) != null && response.Photos.get(i).Photo != null) {
                    // create bitmap from byte array
                    Bitmap photo = BitmapFactory.decodeByteArray(response.Photos.get(i).Photo, 0, response.Photos.get(i).Photo.length);

                    // get temp filename
                    String tempFilenameShort = getTempFilename(context, response.Photos.get(i).CategoryID);
                    File finalFile = new File(directory, tempFilenameShort);
                    // Filenames come from the clock, so while the name is already taken the loop
                    // keeps asking for a new one until the timestamp moves on.
                    while (finalFile.exists()) {
                        tempFilenameShort = getTempFilename(context, response.Photos.get(i).CategoryID);
                        finalFile = new File(directory, tempFilenameShort);
                    }

                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(finalFile);

                        // PNG ignores the quality value, so the decoded image is written
                        // losslessly here; compressImageToFileSize applies the size limit
                        // afterwards.
                        photo.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();

                    } catch (Exception exception) {

                        exception.printStackTrace();
                    }

                    // ensure file size is below 300KB
                    compressImageToFileSize(finalFile);

                    PhotoModel newPhoto = new PhotoModel();
                    newPhoto.Filename = finalFile.getAbsolutePath();
                    newPhoto.CategoryID = response.Photos.get(i).CategoryID;
                    // The bytes are dropped; from here on the photo is known only by its file
                    // path.
                    newPhoto.Photo = null;

                    this.verifyJobResponse.Photos.add(newPhoto);

                    // Recycling frees the bitmap's pixel memory before the next photo is decoded.
                    photo.recycle();

                    photoCount++;
                }
            }
        }

        return photoCount;
    }


    /**
     * Reads the image in two passes. The first decodes only its size; the second decodes the
     * pixels with a power-of-two sample size so the longest side ends up near 1024. For 4000x3000
     * the scale is 0.256 and log(0.256)/log(0.5) is about 1.97, which rounds to 2, giving sample
     * size 4 and a 1000x750 bitmap. Returns null if the file cannot be opened or decoded.
     */
    public static Bitmap decodeFile(String filePath)
    {
        Bitmap b = null;
        File file = new File(filePath);
        int sample_size=1;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opt);
            fis.close();
            // An image within 1024 pixels on both sides keeps sample size 1 and decodes at full
            // size.
            if (opt.outHeight > 1024 || opt.outWidth > 1024) {
                double scale = ((double)1024)/Math.max(opt.outHeight, opt.outWidth);
                // Rounding to the nearest power can leave a side above 1024. For 1400x1000 the
                // ratio is about 0.45, which rounds to 0, so the sample size is 1 and the image
                // decodes at full size.
                sample_size = (int) Math.pow(2d, (int) Math.round(Math.log(scale) / Math.log(0.5d)));
            }
            BitmapFactory.Options opt2 = new BitmapFactory.Options();
            opt2.inSampleSize = sample_size;
            fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis, null, opt2);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Returns null for a null, empty or missing path and for any exception, and passes on null
     * from decodeFile when decoding fails. Callers must check the result.
     */
    public static Bitmap loadBitmapFromFile(String filename)
    {
        Bitmap bitmap;
        try {

            if (filename == null || filename.isEmpty() || !(new File(filename)).exists())
                return null;

            bitmap = decodeFile(filename);
        }
        catch (Exception exception)
        {
            Log.e("Error","Exception loadBitmapFromFile");

            return null;
        }

        return bitmap;

    }

    /**
     * mkdir makes only the last directory level, so the parent directories must already exist; its
     * result is not checked.
     */
    public File verifyTempPathExists(Context context)
    {
        File directory = this.getPhotoStoragePath(context);
        if (!directory.exists()) {
            directory.mkdir();
        }

        return directory;
    }

    /**
     * Builds a name of the form timestamp_categoryId.png and only makes sure the folder exists.
     * The pattern gives 14 digits down to the second plus milliseconds padded to at least two
     * digits: 16 characters below 100 ms and 17 from 100 ms on, when the last digit is cut. So
     * names made within the same ten milliseconds can match.
     */
    public String getTempFilename(Context context, UUID categoryId)
    {
        this.verifyTempPathExists(context);
        String newUniqueKey = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US).format(new Date());
        if (newUniqueKey.length() > 16) {
            newUniqueKey = newUniqueKey.substring(0, 16);
        }
        String filename = String.format("%s_%s.%s", newUniqueKey, categoryId.toString(), "png");

        return filename;
    }

    /**
     * Uses the same 16-digit timestamp as getTempFilename, without the category part.
     */
    public String getTempFilenameNoCategory(Context context)
    {
        this.verifyTempPathExists(context);
        String newUniqueKey = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US).format(new Date());
        if (newUniqueKey.length() > 16) {
            newUniqueKey = newUniqueKey.substring(0, 16);
        }
        String filename = String.format("%s.%s", newUniqueKey, "png");

        return filename;
    }

    /**
     * Index of the question being shown; goToQuestionFragment resets it to 0 when a job is loaded.
     */
    private int currentQuestion;
    public int getCurrentQuestion()
    {
        return currentQuestion;
    }

    public void setCurrentQuestion(int q)
    {
        currentQuestion = q;
    }

    /**
     * Replaces the question at index i in the live list.
     */
    public void saveCurrentQuestion(int i, ReportQuestionModel reportQuestion)
    {
        this.verifyJobResponse.ReportQuestions.set(i, reportQuestion);
    }

    /**
     * The only job accessor here that accepts an unloaded job; it then returns null.
     */
    public String getNotesForReport()
    {
        if (this.verifyJobResponse == null)
            return null;

        return this.verifyJobResponse.Notes;
    }

    public void setNotesForReport(String notes)
    {
        this.verifyJobResponse.Notes = notes;
    }

    public UUID getLastCategoryUsed() {

        return lastCategoryUsed;
    }

    public void setLastCategoryUsed(UUID category) {

        lastCategoryUsed = category;
    }

    /**
     * Takes the first entry of the sorted spinner array, so the default is None when such a
     * category exists, and otherwise the alphabetically first title-cased name.
     */
    public void setLastCategoryUsedAsDefault()
    {
        // if at least one photo category exists, set the default to the first one
        if (this.verifyJobResponse.PhotoCategories.size() > 0)
        {
            this.lastCategoryUsed = getPhotoCategoryUUID(spinnerArrayPhotoCategories[0]); // default to first one
        }
    }

    /**
     * Decodes the picked image at full size and scales it so its longer side is at most 1200
     * pixels, keeping the aspect ratio. It then writes it over any file of that name in the photo
     * directory and shrinks that file below 300KB. 4000x3000 becomes 1200x900, 3000x4000 becomes
     * 900x1200, and a large square becomes 1200x1200.
     */
    public void resizePhoto(Context context, FileDescriptor fileDescriptor, String filename)
    {
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (w> MAX_IMAGE_RESOLUTION || h>MAX_IMAGE_RESOLUTION) {

            // Determining new width/height.
            int newHeight = 0;
            int newWidth = 0;
            if (h>w) {
                newHeight = MAX_IMAGE_RESOLUTION;
                float aspect = (float)w/(float)h;
                // The cast to int truncates: for 1301x2000 the width works out to about 780.6 and
                // is stored as 780.
                newWidth = (int)(MAX_IMAGE_RESOLUTION*aspect);
            }
            else if (w>h) {
                newWidth = MAX_IMAGE_RESOLUTION;
                float aspect = (float)h/(float)w;
                newHeight = (int)(MAX_IMAGE_RESOLUTION*aspect);
            }
            else if (h==w) {
                newHeight = MAX_IMAGE_RESOLUTION;
                newWidth = MAX_IMAGE_RESOLUTION;
            }
            // Creating new image.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        }

        File directory = this.getPhotoStoragePath(context);
        File finalFile =  new File(directory, filename);
        if (finalFile.exists ())
        {
            finalFile.delete();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(finalFile);

            // Lossless PNG comes first; compressImageToFileSize may then replace it with JPEG data
            // if it is over the limit.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception exception) {

            exception.printStackTrace();
        }

        // ensure file size is below 300KB
        compressImageToFileSize(finalFile);

        bitmap.recycle();
    }

    /**
     * Finishes a captured photo held in the static tempFile. It decodes the file (downsampled by
     * decodeFile), scales it to at most 1200 pixels on the longer side and overwrites the file. It
     * then renames the file to timestamp_id.png in the same folder, shrinks it below 300KB and
     * adds it to the job with newPhotoId as its category. tempFile must be set beforehand and is
     * null afterwards.
     */
    public void resizeTempPhoto(UUID newPhotoId)
    {
        Bitmap bitmap = decodeFile(EnterpriseMobile.tempFile.getAbsolutePath());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // decodeFile has already brought large images near 1024 pixels, so this scaling applies
        // only when sampling left a side above 1200, such as a 1400x1000 image that decodes at
        // full size.
        if (w> MAX_IMAGE_RESOLUTION || h>MAX_IMAGE_RESOLUTION) {

            // Determining new width/height.
            int newHeight = 0;
            int newWidth = 0;
            if (h>w) {
                newHeight = MAX_IMAGE_RESOLUTION;
                float aspect = (float)w/(float)h;
                newWidth = (int)(MAX_IMAGE_RESOLUTION*aspect);
            }
            else if (w>h) {
                newWidth = MAX_IMAGE_RESOLUTION;
                float aspect = (float)h/(float)w;
                newHeight = (int)(MAX_IMAGE_RESOLUTION*aspect);
            }
            else if (h==w) {
                newHeight = MAX_IMAGE_RESOLUTION;
                newWidth = MAX_IMAGE_RESOLUTION;
            }
            // Creating new image.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        }

        if (EnterpriseMobile.tempFile.exists ())
        {
            EnterpriseMobile.tempFile.delete();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(EnterpriseMobile.tempFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception exception) {

            exception.printStackTrace();
        }

        try {
            String newUniqueKey = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US).format(new Date());
            if (newUniqueKey.length() > 16) {
                newUniqueKey = newUniqueKey.substring(0, 16);
            }
            String filename = String.format("%s_%s.%s", newUniqueKey, newPhotoId.toString(), "png");

            File finalFile =  new File(EnterpriseMobile.tempFile.getParent(), filename);

            // tempFile is pointed at the new name right after this, so the size check and addPhoto
            // below use that path.
            EnterpriseMobile.tempFile.renameTo(finalFile);
            EnterpriseMobile.tempFile = finalFile;

        } catch (Exception exception) {

            exception.printStackTrace();
        }

        // ensure file size is below 300KB
        compressImageToFileSize(EnterpriseMobile.tempFile);

        bitmap.recycle();


        // add the file to the report
        addPhoto(EnterpriseMobile.tempFile.getAbsolutePath(), newPhotoId);

        // Cleared once the photo is in the job; the next call needs a new setTempFile first.
        EnterpriseMobile.tempFile = null;
    }

    /**
     * Shrinks a file above 300KB by re-encoding it as JPEG at quality 95, then 85, 75 and so on
     * until one attempt fits, and writes that attempt over the file whatever its extension. Every
     * attempt decodes the same unchanged file again. A file at or under the limit is left
     * untouched. If the quality drops below 0, compress throws IllegalArgumentException, which the
     * outer catch absorbs, leaving the file as it was.
     */
    private void compressImageToFileSize(File finalFile)
    {
        try {
            int compressQuality = 95;
            long length = finalFile.length();

            // 307200 is 300 times 1024, the 300KB limit.
            while (length > 307200) { //  300KB
                Bitmap bitmap = decodeFile(finalFile.getAbsolutePath());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, stream);
                // The attempt's size replaces the file length, so once the fitting attempt is
                // written below, the loop ends without reading the file again.
                length = stream.size();
                if (length > 307200) { // try compressing again

                    // free memory
                    ByteArrayInputStream bais = new ByteArrayInputStream(stream.toByteArray());
                    Bitmap img = BitmapFactory.decodeStream(bais);
                    img.recycle();

                    stream.flush();
                    stream.close();
                    compressQuality = compressQuality - 10;
                }
                else {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(finalFile.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }

                    // write the compressed bitmap at the destination specified by filename.
                    try {
                        stream.writeTo(fos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    stream.flush();
                    fos.flush();

                    stream.close();
                    fos.close();

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API level 19 exactly, the app's internal files directory is used; on every other level,
     * the app-specific external Pictures directory. The documents and downloads variants below
     * follow the same rule.
     */
    public File getPhotoStoragePath(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return context.getFilesDir();
        }
        else {
            return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
    }

    public File getDocumentStoragePath(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return context.getFilesDir();
        }
        else {
            return getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
    }

    public File getDownloadsStoragePath(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return context.getFilesDir();
        }
        else {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
    }

    /**
     * Returns true only when write access to external storage is already granted. Otherwise it
     * asks for access and returns false, so the caller has to try again after the answer arrives.
     */
    public boolean checkExternalMediaPermissions(Activity activity){
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        else{
            // The request code is what the activity receives in onRequestPermissionsResult. This
            // method returns false straight away, before the user answers.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            return false;
        }
    }

    /**
     * Creates the list on first use, then appends an entry holding only the path and the category;
     * the file itself is neither checked nor copied.
     */
    public void addPhoto(String fullPicturePath, UUID categoryId)
    {
        if (this.verifyJobResponse.Photos == null) {
            this.verifyJobResponse.Photos = new ArrayList<PhotoModel>();
        }

        PhotoModel newPhoto = new PhotoModel();
        newPhoto.CategoryID = categoryId;
        newPhoto.Filename = fullPicturePath;

        this.verifyJobResponse.Photos.add(newPhoto);
    }

    /**
     * photoIndex counts only photos of the given category. With Photos [A0, B0, A1],
     * deletePhoto(A, 1) counts A0 as index 0, passes B0 without counting it, and removes A1
     * together with its file. An index past the category's photos removes nothing.
     */
    public void deletePhoto(UUID categoryId, int photoIndex)
    {
        if (this.verifyJobResponse.Photos == null) {
            return;
        }

        int currentIndex = 0;
        for (PhotoModel photo : this.verifyJobResponse.Photos) {

            if (!photo.CategoryID.equals(categoryId) ) {
                continue;
            }
            if (currentIndex != photoIndex) {
                currentIndex++;
                continue;
            }

            if (photo.Filename != null) {
                File finalFile =  new File(photo.Filename);
                if (finalFile.exists ())
                {
                    finalFile.delete();
                }
            }

            this.verifyJobResponse.Photos.remove(photo);
            // Leaving the for-each right after removing from the list it walks keeps the iterator
            // from throwing ConcurrentModificationException.
            break;
        }
    }

    /**
     * Returns the live list, creating it if it is missing, so callers can change the job's photos
     * through it.
     */
    public ArrayList<PhotoModel> getPhotos()
    {
        if (this.verifyJobResponse.Photos == null) {
            this.verifyJobResponse.Photos = new ArrayList<PhotoModel>();
        }

        return this.verifyJobResponse.Photos;
    }

    /**
     * The index runs over all photos, not per category. Returns null only when the list has not
     * been created yet.
     */
    public PhotoModel getPhoto(int index)
    {
        if (this.verifyJobResponse.Photos == null) {
            return null;
        }

        return this.verifyJobResponse.Photos.get(index);
    }

    /**
     * Returns a new list of the category's photos in job order. The entries are the job's own
     * objects, so editing one changes the job.
     */
    public ArrayList<PhotoModel> getPhotos(UUID categoryId)
    {
        if (this.verifyJobResponse.Photos == null) {
            this.verifyJobResponse.Photos = new ArrayList<PhotoModel>();
        }

        ArrayList<PhotoModel> pictures = new ArrayList<PhotoModel>();
        for (PhotoModel photo : this.verifyJobResponse.Photos) {

            if (!photo.CategoryID.equals(categoryId) ) {
                continue;
            }

            pictures.add(photo);
        }

        return pictures;
    }

    public HashMap<UUID, String> getPhotoCategories()
    {
        return photoCategories;
    }

    public String[] getPhotoCategoriesArray()
    {
        return spinnerArrayPhotoCategories;
    }

    /**
     * Unlike the installationStatuses field, this map also holds statuses the installer cannot
     * set. It is built afresh on each call.
     */
    public HashMap<Integer, String> getAllInstallationStatuses()
    {
        HashMap<Integer, String> allInstallationStatuses = new HashMap<Integer, String>();

        if (this.verifyJobResponse.InstallationStatuses.size() != 0) {
            for (int i = 0; i <this.verifyJobResponse.InstallationStatuses.size(); i++) {
                InstallationStatusModel status = this.verifyJobResponse.InstallationStatuses.get(i);
                allInstallationStatuses.put(status.InstallationStatusId, status.InstallationStatus);
            }
        }

        return allInstallationStatuses;
    }


    /**
     * Never returns null: when no status array has been built, an empty array comes back.
     */
    public String[] getInstallationStatusArray()
    {
        if (spinnerArrayInstallationStatuses != null) {
            return spinnerArrayInstallationStatuses;
        }
        else
        {
            return new String[]{};
        }
    }


    /**
     * Fixed brand table keyed by id text, built anew on each call.
     */
    public HashMap<String, String> getBrandsMap()
    {
        HashMap<String, String> brands = new HashMap<String, String>();
        brands.put("2", "Freedom");
        brands.put("7", "Kinsman Kitchens");
        brands.put("3", "Wholesale");
        brands.put("6", "Wholesale Kitchens (CS)");

        return brands;
    }

    /**
     * Returns the names only, sorted alphabetically; getBrandId maps a chosen name back to its id.
     */
    public String[] getBrandsArray()
    {
        String[] brandsArray = getBrandsMap().values().toArray(new String[] {});
        Arrays.sort(brandsArray);

        return brandsArray;
    }

    /**
     * Matches the name exactly, case included, and returns an empty string when nothing matches.
     */
    public String getBrandId(String brandName)
    {
        String brandId = "";
        for (Map.Entry<String, String> brand : getBrandsMap().entrySet()) {
            if (brand.getValue().equals(brandName)) {
                brandId = brand.getKey();
                break;
            }
        }

        return brandId;
    }

    /**
     * Matches ignoring case because the spinner texts are title-cased copies of the map values.
     * Returns null when no category matches; if two categories differ only in case, whichever the
     * HashMap yields first wins.
     */
    public UUID getPhotoCategoryUUID(String spinner_photo_category_str)
    {
        for(Map.Entry<UUID, String> photoCategory : photoCategories.entrySet()) {
            if (photoCategory.getValue().equalsIgnoreCase(spinner_photo_category_str)) {
                return photoCategory.getKey();
            }
        }

        return null;
    }

    /**
     * Searches only the statuses the installer can set, so any other status name gives null.
     */
    public Integer getInstallationStatusInteger(String installationStatusName)
    {
        for(Map.Entry<Integer, String> installationStatus : installationStatuses.entrySet()) {
            if (installationStatus.getValue().equalsIgnoreCase(installationStatusName)) {
                return installationStatus.getKey();
            }
        }

        return null;
    }

    public int countPhotos()
    {
        if (this.verifyJobResponse.Photos == null) {
            return 0;
        }

        return this.verifyJobResponse.Photos.size();
    }

    /**
     * Compares Major, Minor, Build and Revision with this version's in that order: the first part
     * that differs decides, and the version is obsolete when the service's part is larger. A null
     * response counts as not obsolete.
     */
    public boolean checkIfVersionIsObsolete(VersionCheckResponse response)
    {
        if (response!= null) {

            // given version number MAJOR.MINOR.BUILD.REVISION
            if (response.KGVersion.Major != Constants.VERSION_MAJOR) {
                return response.KGVersion.Major > Constants.VERSION_MAJOR;
            } else if (response.KGVersion.Minor != Constants.VERSION_MINOR) {
                return response.KGVersion.Minor > Constants.VERSION_MINOR;
            } else if (response.KGVersion.Build != Constants.VERSION_BUILD) {
                return response.KGVersion.Build > Constants.VERSION_BUILD;
            } else if (response.KGVersion.Revision > Constants.VERSION_REVISION) {
                return true;
            }
        }

        // Reached for a null response, and for versions that match in all four parts or differ
        // only by a lower service revision.
        return false;


    }


    /**
     * Together with setCountPhotosSent, this starts a send; incrementCountPhotosSent then raises
     * the sent count per photo against this total.
     */
    public void setTotalPhotosToSend(int totalPhotos)
    {
        EnterpriseMobile.totalPhotosToSend = totalPhotos;
    }

    public void setCountPhotosSent(int countSent)
    {
        EnterpriseMobile.countPhotosSent = countSent;
    }

    public static void incrementCountPhotosSent()
    {
        EnterpriseMobile.countPhotosSent++;
    }

    public static int getTotalPhotosToSend() { return totalPhotosToSend; }
    public static int getCountPhotosSent() { return countPhotosSent; }

    public static UUID getReportIdAlreadySent()
    {
        return EnterpriseMobile.reportIdAlreadySent;
    }

    /**
     * Static, so the path is kept between starting a capture and resizeTempPhoto, and any caller
     * can replace it.
     */
    public static void setTempFile(File mFile)
    {
        EnterpriseMobile.tempFile = mFile;
    }

    public static File getTempFile()
    {
        return EnterpriseMobile.tempFile;
    }

    /**
     * These job getters read the loaded job directly and need one to be set.
     */
    public String getJobSurname()
    {
        return this.verifyJobResponse.Surname;
    }

    public String getCustomerAddress()
    {
        return this.verifyJobResponse.CustomerAddress;
    }

    public String getCustomerFullName()
    {
        return this.verifyJobResponse.CustomerFullName;
    }

    public String getJobReferenceNumber()
    {
        return this.verifyJobResponse.JobReferenceNumber;
    }

    public Integer getInstallationStatusId()
    {
        return this.verifyJobResponse.InstallationStatusId;
    }

    public void setInstallationStatusId(Integer installationStatusId)
    {
        this.verifyJobResponse.InstallationStatusId = installationStatusId;
    }

    public int getJobId()
    {
        return this.verifyJobResponse.JobId;
    }

    public boolean getIsForMicrovellum() { return this.verifyJobResponse.ForMicrovellum; }

    public UUID getPreviousReportId()
    {
        return this.verifyJobResponse.ReportId;
    }

    public void setIsSupervisor(boolean supervisorYesNo)
    {
        isSupervisor = supervisorYesNo;
    }

    /**
     * Unboxes the stored Boolean, so setIsSupervisor must have run first or this throws
     * NullPointerException.
     */
    public boolean isSupervisor()
    {
        return isSupervisor;
    }

    /**
     * Overwrites the stored login with empty strings, default ids and an empty list. It then
     * deletes the workstation configuration file through the activity given to setActivity, and
     * resets the document check time to 0 and the selected status to null. The loaded job stays in
     * memory.
     */
    public void logout()
    {
        UUID defaultId = new UUID(0, 0);
        Helper.setPreferences("", "", defaultId, defaultId, new ArrayList<String>(), getBaseContext());

        WorkstationConfigurationProvider.deleteFile(this.getActivity());

        setDocumentVersionLastChecked(0);

        selectedInstallationStatus = null;
    }

    /**
     * Reads the stored credentials and writes them back unchanged with the new brand id, so only
     * the brand changes.
     */
    public void setPreferencesBrandId(String brandId)
    {
        Credentials credentials = Helper.readPreferences(getBaseContext());
        Helper.setPreferences(credentials.username, credentials.password, credentials.personId, credentials.businessId, brandId, getBaseContext());
    }

    /**
     * Returns true when the scanner package is installed. Otherwise it shows a dialog offering the
     * store listing and returns false at once, before the user answers.
     */
    public boolean checkToGoToBarcodeScanner(Context context)
    {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try
        {
            // getPackageInfo throws NameNotFoundException when the package is absent; that
            // exception is how the missing case is detected.
            pm.getPackageInfo(ZXING_BARCODE_SCANNER_APP_ID, 0);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;

            // The dialog is built on the context passed in, which must be an activity context for
            // the dialog to show.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("The Barcode Scanner app needs to be installed. Would you like to install it now?")
                    .setCancelable(false)
                    .setPositiveButton("Install Barcode Scanner app", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // check out the Barcode Scanner App in Google Play Store
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android")));

                            } catch (ActivityNotFoundException anfe) {
                                // Falls back to the store listing's web address when no app
                                // handles the market scheme.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();

            alert.show();
        }


        return app_installed;
    }


    /**
     * Divides the screen's physical horizontal dpi by the baseline 160 dpi, so with an xdpi of
     * 320, 10 dp becomes 20 px.
     */
    public int dpToPx(int dp) {
        float density = getBaseContext().getResources().getDisplayMetrics().xdpi /  DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Decides whether the user must confirm before a verified job opens. Status 1 with a real
     * last-report date shows an information dialog; statuses 2 and 3 show the server's messages
     * with Ok and Cancel. Any other case opens the job at once. Ok opens the job; Cancel only
     * closes the dialog.
     */
    public void showConfirmDialog(final InstallerVerifyJobResponse job, Context context, Activity activity) {
        String message = null;
        String title = null;
        boolean allowNegativeButton = false;

        if (job.Status == STATUS_JOB_VERIFY_SUCCESS) {        //1
            // An empty date, or one equal to the formatted epoch, means there is no earlier
            // report, so no dialog is needed.
            if (job.DateLastReport != null && job.DateLastReport.length() > 0 && !isLastReportDateEmpty(job)) {
                title = "Previous installation report";
                message = buildMessage(job, true);
            }
        } else if (job.Status == STATUS_JOB_VERIFY_ONLY_JOB_NUMBER_FOUND) {   //2
            allowNegativeButton = true;
            title = "Surname not found";
            // Passing false includes the server's error messages ahead of any date line.
            message = buildMessage(job, false);
        } else if (job.Status == STATUS_JOB_VERIFY_ONLY_SURNAME_FOUND) {   //3
            allowNegativeButton = true;
            title = "Job not found";
            message = buildMessage(job, false);
        }

        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            builder.setMessage(message);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    goToQuestionFragment(job, activity);
                    dialog.dismiss();
                }
            });

            if (allowNegativeButton) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
            }

            builder.show();
        } else {
            // Nothing to confirm, so the job opens straight away.
            goToQuestionFragment(job, activity);
        }
    }

    /**
     * Shows the steps for enabling storage access in the device settings; Ok only dismisses the
     * dialog.
     */
    public void showStoragePermissionsAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Unable to access device storage");
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        String message = "Unable to access device storage. Please ensure you have given the app permission to access device storage.";

        message += "Go to:\n";
        message += "1) Settings for your device --> Apps\n";
        message += "2) Tap on Enterprise Mobile\n";
        message += "3) Go to Permissions\n";
        message += "4) Enable Storage.";

        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Treats the epoch instant, formatted with the same pattern in UTC, as the empty date. The
     * comparison is an exact text match, so any other spelling of that instant counts as a real
     * date.
     */
    private boolean isLastReportDateEmpty(InstallerVerifyJobResponse job) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String emptyDateString = simpleDateFormat.format(new Date(0));
        if (emptyDateString.equals(job.DateLastReport)) {
            return true;
        }

        return false;
    }

    /**
     * Error messages are added only when omitErrors is false. The first is added as is; each
     * later one goes on a new line prefixed "Address: ". A date that cannot be parsed just leaves
     * out the last-report line.
     */
    private String buildMessage(InstallerVerifyJobResponse job, boolean omitErrors) {
        int iCtr = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (omitErrors == false) {
            for (String s: job.ErrorMessages){
                if (iCtr == 0) {
                    stringBuilder.append(s);
                }
                else {
                    stringBuilder.append(" \nAddress: " + s);
                }
                iCtr++;
            }
        }
        // Uses the same empty-date test as showConfirmDialog; without it the epoch would be
        // reported as the last report time.
        if (job.DateLastReport != null && job.DateLastReport.length() > 0 && !isLastReportDateEmpty(job)) {
            // The output uses 12-hour time with the default locale's AM/PM marker in UTC, so a
            // report stored at 14:05:00 shows its time as 2:05 PM after the day, month and year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date newDate = simpleDateFormat.parse(job.DateLastReport);
                if (omitErrors == false) {
                    // Added whenever error messages were requested, so the date line starts on a
                    // new line after them.
                    stringBuilder.append(" \n");
                }
                stringBuilder.append(String.format("Last installation report was submitted on %s", dateFormat.format(newDate)));
            } catch (ParseException e) {

            }
        }

        return stringBuilder.toString();
    }

    /**
     * Loads the job into the application, using the activity as the context for the photo
     * directory, starts at question 0 and switches screens. The activity must be a HomeActivity,
     * or the cast throws ClassCastException.
     */
    private void goToQuestionFragment(InstallerVerifyJobResponse job, Activity activity)
    {
        // initialise the customer installation report model
        this.setInstallerVerifyJobResponse(activity, job);

        this.setCurrentQuestion(0);
        ((HomeActivity)activity).goToJobDetailsFragment();
    }

    /**
     * Static, so every caller shares the value; logout resets it to 0.
     */
    public void setDocumentVersionLastChecked(long mTime)
    {
        EnterpriseMobile.documentVersionLastChecked = mTime;
    }

    public long getDocumentVersionLastChecked()
    {
        return EnterpriseMobile.documentVersionLastChecked;
    }

    private static long documentVersionLastChecked;

    /**
     * Holds one of the two mode constants, or null before either setter runs, in which case both
     * mode checks return false.
     */
    private String currentMode;
    private static final String MODE_MAINTENANCE_ONLY = "MODE_MAINTENANCE_ONLY";
    private static final String MODE_INSTALL_REPORT = "MODE_INSTALL_REPORT";

    public void setModeMaintenanceOnly()
    {
        this.currentMode = MODE_MAINTENANCE_ONLY;
    }

    public void setModeInstallReport()
    {
        this.currentMode = MODE_INSTALL_REPORT;
    }

    /**
     * Compares references. This matches because currentMode is only ever assigned the constants
     * themselves.
     */
    public boolean isModeMaintenanceOnly()
    {
        return (this.currentMode == MODE_MAINTENANCE_ONLY);
    }

    public boolean isModeInstallReport()
    {
        return (this.currentMode == MODE_INSTALL_REPORT);
    }

    public Integer getSelectedInstallationStatus() {
        return selectedInstallationStatus;
    }

    /**
     * Takes a primitive, so once a status is set, only logout clears it back to null.
     */
    public void setSelectedInstallationStatus(int statusID) {
        this.selectedInstallationStatus = statusID;
    }

    // Answer guids
    public static final UUID yesGuid = UUID.fromString("53521CBC-827D-E511-80CF-005056A9259C");
    /**
     * Like the constant above, this is a fixed answer id to pass to getQuestionsAnsweredByUUID or
     * to compare with a question's ReportAnswer.Answer.
     */
    public static final UUID noGuid = UUID.fromString("54521CBC-827D-E511-80CF-005056A9259C");
    public static final UUID naGuid = UUID.fromString("55521CBC-827D-E511-80CF-005056A9259C");
    public static final UUID otherGuid = UUID.fromString("56521CBC-827D-E511-80CF-005056A9259C");
}
