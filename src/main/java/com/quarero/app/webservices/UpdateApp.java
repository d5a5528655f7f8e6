/*
 * Downloads the app's installer package with a GET to Constants.VERSION_UPDATE_APK, saves it, and
 * opens the system installer for it. The constructor starts the download at once. On success, the
 * bytes are written to update.apk in the app's downloads folder and an install intent is started,
 * chosen by Android version. Any failure while saving or launching, and any download error, hides
 * the splash and shows the same alert asking the user to update by hand.
 */
package com.quarero.app.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarero.app.volley.prepare.PostRequestDownloadFile;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;

import java.io.File;
import java.io.FileOutputStream;

public class UpdateApp {


    public UpdateApp(final Context context){

        // The whole file arrives in memory as a byte array; a null body neither installs anything
        // nor shows the alert.
        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    try {

                        // save the downloaded apk into the downloads storage path
                        EnterpriseMobile enterpriseMobile = (EnterpriseMobile) context.getApplicationContext();
                        File mediaStorageDir = enterpriseMobile.getDownloadsStoragePath(enterpriseMobile);
                        if (!mediaStorageDir.exists()) {
                            // mkdir creates only the last folder, so if a parent is missing the
                            // folder stays absent and the write below fails into the alert.
                            mediaStorageDir.mkdir();
                        }

                        // The fixed name means an older download is deleted and replaced instead
                        // of piling up.
                        File filePath = new File(mediaStorageDir, "update.apk");
                        if(filePath.exists()){
                            filePath.delete();
                        }

                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        // close in finally runs even if write throws, and that exception still
                        // reaches the outer catch.
                        try {
                            fileOutputStream.write(response);
                        } finally {
                            fileOutputStream.close();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws IllegalArgumentException and the alert is
                            // shown.
                            Uri contentUri = FileProvider.getUriForFile(context, "com.quarero.enterprisemobile.provider", filePath);
                            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(contentUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        }
                        else{

                            // Older versions accept a plain file URI with the package MIME type;
                            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
                            // installer.
                            Uri uri = Uri.fromFile(filePath);
                            Intent installActivity=new Intent(Intent.ACTION_VIEW);
                            installActivity.setDataAndType(uri , "application/vnd.android.package-archive");
                            installActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(installActivity);
                        }

                    } catch (Exception e) {
                        // Same recovery as the download error path below, so the user sees one
                        // message for either failure.
                        Helper.hideSplash();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Error updating");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setMessage("Error auto-updating app. Please tap on the link with the red text to update.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        };

        // Create error listener


        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Download failures, including timeouts and error status codes, end here with no
                // file written.
                error.printStackTrace();
                Helper.hideSplash();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Error updating");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Error auto-updating app. Please tap on the link with the red text to update.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        };

        String url = Constants.VERSION_UPDATE_APK;

        PostRequestDownloadFile postRequest = new PostRequestDownloadFile(context,listener,errorListener);
        // The request starts as soon as UpdateApp is constructed, and the object keeps no handle
        // to cancel it.
        postRequest.run(url,Request.Method.GET);

    }
}
