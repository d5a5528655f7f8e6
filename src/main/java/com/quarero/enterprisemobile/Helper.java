/*
 * Reads and writes the login data and the document list that the app keeps in the default
 * SharedPreferences, and answers role checks from that data. The setPreferences overloads store
 * the username, password and ids, plus either the comma-joined authorized functions or a brand id.
 * readPreferences reads these back into a Credentials, using UUID(0,0) and an empty list where
 * nothing is stored. Each can-access method reads the stored comma list again and looks for role
 * names from Constants. saveListOfDocuments stores a document response as JSON, and
 * readListOfDocuments reads it back, keeping only the stored brand's entries if asked. The
 * remaining methods start and finish screens, show toasts and open files.
 */
package com.quarero.enterprisemobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.webservices.response.DocumentVersionsCheckResponse;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class Helper {
    /**
     * These preference keys are shared by the writers and readers below. Renaming one leaves
     * values already saved under the old key unread.
     */
    private static String KEY_AUTHORIZED_FUNCTIONS = "kgauthorisedfunctions";
    private static String KEY_BUSINESS_ID = "kgbusinessId";
    private static String KEY_PERSON_ID = "kgpersonId";
    private static String KEY_USERNAME = "kgusername";
    private static String KEY_PASSWORD = "kgpassword";
    private static String KEY_BRAND_ID = "brandid";

    public static void showSplash(Context context, Class<?> classType) {
        Intent intent = new Intent(context, classType);
        context.startActivity(intent);
    }

    /**
     * Finishes the activity held in EnterpriseMobile.loadingView. If nothing is held there, it
     * does nothing.
     */
    public static void hideSplash(){
        if (EnterpriseMobile.loadingView != null) EnterpriseMobile.loadingView.finish();
    }

    /**
     * personId and businessId must not be null, because toString is called on both. A list such as
     * [ROLE_CM, ROLE_INSTALLER] is stored as "ROLE_CM,ROLE_INSTALLER". A null list stores null,
     * which SharedPreferences treats as removing the key, so it reads back as an empty list.
     * commit writes synchronously before the method returns.
     */
    public static void setPreferences(String username, String password, UUID personId, UUID businessId, ArrayList<String> authorizedFunctions, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_PERSON_ID, personId.toString());
        editor.putString(KEY_BUSINESS_ID, businessId.toString());

        if (authorizedFunctions == null)
            editor.putString(KEY_AUTHORIZED_FUNCTIONS, null);
        else
            editor.putString(KEY_AUTHORIZED_FUNCTIONS, TextUtils.join(",", authorizedFunctions));

        editor.commit();
    }

    /**
     * This overload stores the brand id in place of the authorized functions, so any function list
     * saved earlier is left as it was.
     */
    public static void setPreferences(String username, String password, UUID personId, UUID businessId, String brandId, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_PERSON_ID, personId.toString());
        editor.putString(KEY_BUSINESS_ID, businessId.toString());
        editor.putString(KEY_BRAND_ID, brandId);
        editor.commit();
    }

    /**
     * Missing entries come back as defaults, never as null: "" for text, UUID(0,0) for ids and an
     * empty list for functions.
     */
    public static Credentials readPreferences(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        UUID personId;
        UUID businessId;
        ArrayList<String> authorizedFunctions;
        UUID empty = new UUID(0,0);
        ArrayList<String> emptyList = new ArrayList<>();

        // An empty stored value gives the placeholder. Any other value is passed to
        // UUID.fromString, which throws IllegalArgumentException if the string is malformed.
        if (!(sharedPref.getString(KEY_PERSON_ID,"").isEmpty()) && !(sharedPref.getString(KEY_PERSON_ID,"").equals(empty)))
            personId = UUID.fromString(sharedPref.getString(KEY_PERSON_ID,""));
        else
            personId = empty;

        if (!(sharedPref.getString(KEY_BUSINESS_ID,"").isEmpty()) && !(sharedPref.getString(KEY_BUSINESS_ID,"").equals(empty)))
            businessId = UUID.fromString(sharedPref.getString(KEY_BUSINESS_ID,""));
        else
            businessId = empty;

        // The stored string is split on commas, so "A,B" gives [A, B]. split also drops trailing
        // empty pieces, so "A," gives [A].
        if (!(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").isEmpty()))
            authorizedFunctions = new ArrayList<>(Arrays.asList(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").split(",")));
        else
            authorizedFunctions = emptyList;

        Credentials cred = new Credentials();
        cred.username = sharedPref.getString(KEY_USERNAME,"");
        cred.password = sharedPref.getString(KEY_PASSWORD,"");
        cred.personId = personId;
        cred.businessId = businessId;
        cred.authorizedFunctions = authorizedFunctions;
        // This is "" when only the first setPreferences overload has ever run.
        cred.brandId = sharedPref.getString(KEY_BRAND_ID, "");

        return cred;
    }

    /**
     * The caller's DocumentVersions list is sorted in place by Descr before it is serialized, so
     * the stored JSON, and any later read of it, comes out in that order. Each call replaces the
     * previous "Documents" entry.
     */
    public static void saveListOfDocuments(Context context, DocumentVersionsCheckResponse response) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Collections.sort(response.DocumentVersions, new DocumentVersionsComparator());
        Gson gson = new Gson();
        String json = gson.toJson(response);
        editor.putString("Documents", json);
        editor.commit();
    }

    /**
     * With no stored brand the filter brand is "2". With no stored "Documents" entry the method
     * returns a newly built response, and onlyForBrand is not applied.
     */
    public static DocumentVersionsCheckResponse readListOfDocuments(Context context, boolean onlyForBrand) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        DocumentVersionsCheckResponse versionResponse = new DocumentVersionsCheckResponse();
        String brandId = "2";

        if (!(sharedPref.getString(KEY_BRAND_ID, "").isEmpty())) {
            brandId = sharedPref.getString(KEY_BRAND_ID, "");
        }

        if (!(sharedPref.getString("Documents","").isEmpty())) {
            Gson gson = new GsonBuilder().create();
            versionResponse = gson.fromJson(sharedPref.getString("Documents",""), DocumentVersionsCheckResponse.class);
            if (onlyForBrand) {
                DocumentVersionsCheckResponse tmpResponse = new DocumentVersionsCheckResponse();
                // Only entries whose BrandId exactly equals the brand are kept. For example, with
                // stored brand "5", entries with "5" stay, while entries with "7" or a null
                // BrandId are dropped.
                for (DocumentVersion documentVersion : versionResponse.DocumentVersions) {
                    if (documentVersion.BrandId != null) {
                        if (documentVersion.BrandId.equals(brandId)) {
                            tmpResponse.DocumentVersions.add(documentVersion);
                        }
                    }
                }
                versionResponse = tmpResponse;
            }
        }

        return versionResponse;
    }

    /**
     * The id the job calls send for the user: the person's, or the business's where the person
     * id is empty, as the job search sends it.
     */
    public static UUID getPersonOrBusinessId(Context context) {
        Credentials credentials = readPreferences(context);
        // The method falls back to businessId only when personId equals UUID(0,0), which
        // readPreferences returns when no person id is stored.
        return credentials.personId.equals(new UUID(0, 0)) ? credentials.businessId : credentials.personId;
    }

    public static void showConnectionErrorMessage(Context context, String message){
        Toast toast= Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //here the layout is set center
        toast.show();
    }

    /**
     * Returns true only when ROLE_MAINTENANCE is one whole, case-sensitive entry of the stored
     * list. With nothing stored, it returns false.
     */
    public static boolean canAccessBarcodeScanner(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> authorizedFunctions = new ArrayList();

        if (!(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").isEmpty()))
            authorizedFunctions = new ArrayList<>(Arrays.asList(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").split(",")));

        boolean canAccessBarcodeScanner = authorizedFunctions.contains(Constants.ROLE_MAINTENANCE);

        return canAccessBarcodeScanner;
    }

    /**
     * Returns true if any of ROLE_INSTALLER, ROLE_CM, ROLE_SUPERVISOR or ROLE_SPECIAL_PROJ is
     * stored. Each later check runs only while the ones before it have failed.
     */
    public static boolean canAccessInstallerFunctions(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> authorizedFunctions = new ArrayList();

        if (!(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").isEmpty()))
            authorizedFunctions = new ArrayList<>(Arrays.asList(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").split(",")));

        boolean canAccessInstaller = authorizedFunctions.contains(Constants.ROLE_INSTALLER);

        if (!canAccessInstaller)
            canAccessInstaller = authorizedFunctions.contains(Constants.ROLE_CM);

        if (!canAccessInstaller)
            canAccessInstaller = authorizedFunctions.contains(Constants.ROLE_SUPERVISOR);

        if (!canAccessInstaller)
            canAccessInstaller = authorizedFunctions.contains(Constants.ROLE_SPECIAL_PROJECTS);

        return canAccessInstaller;
    }

    public static boolean canAccessSupervisorFunctions(Context context) {
        boolean canAccessSupervisor = canAccessSpecificFunction(context, Constants.ROLE_SUPERVISOR);
        return canAccessSupervisor;
    }

    public static boolean canAccessSpecialProjectsFunctions(Context context) {
        boolean canAccessSpecialProjects = canAccessSpecificFunction(context, Constants.ROLE_SPECIAL_PROJECTS);
        return canAccessSpecialProjects;
    }

    /**
     * The stored list is read on every call, so a change saved by setPreferences shows up at once.
     * An empty or missing list gives false for every role.
     */
    private static boolean canAccessSpecificFunction(Context context, String role) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> authorizedFunctions = new ArrayList();

        if (!(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").isEmpty()))
            authorizedFunctions = new ArrayList<>(Arrays.asList(sharedPref.getString(KEY_AUTHORIZED_FUNCTIONS,"").split(",")));

        boolean canAccessSpecificFunction = authorizedFunctions.contains(role);

        return canAccessSpecificFunction;
    }

    /**
     * Avoids repeating the maker's name. For example, manufacturer "Acme" with model "Acme X1"
     * gives "Acme X1", and with model "X1" it also gives "Acme X1". The startsWith check is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Opens a stored file in another app through the app's FileProvider. A null type is guessed
     * from the file name.
     */
    public static void openFile(Context context, File file, String mimeType) {
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
        }

        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths set up for this authority.
        Uri uri = FileProvider.getUriForFile(context, "com.quarero.enterprisemobile.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogOptions.showInfoDialog(context, "Unable to open", "No app on this device can open " + file.getName());
        }
    }
}
