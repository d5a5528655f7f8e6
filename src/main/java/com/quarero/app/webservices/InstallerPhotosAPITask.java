package com.quarero.app.webservices;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarero.app.volley.prepare.PostJson;
import com.quarero.app.views.installer.InstallerMainActivity;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.installer.reports.PhotoModel;

import java.util.HashMap;
import java.util.UUID;

/**
 * Uploads one stored photo, chosen by index, as a multipart POST to the Photo endpoint. The upload
 * starts in the constructor.
 */
public class InstallerPhotosAPITask {

    InstallerMainActivity apiCallback;
    EnterpriseMobile appState;

    UUID reportId;

    private RequestQueue queue;

    public static final String url = Constants.getURL() + "/Photo";
    public static final String TAG = "Photos";

    InstallerVerifyJobResponse response = null;


    public InstallerPhotosAPITask(final InstallerMainActivity callback, final EnterpriseMobile appState, UUID reportId, int index) {

        this.apiCallback = callback;
        this.appState = appState;
        this.reportId = reportId;


        PhotoModel photo = null;
        queue = null;

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("reportId", reportId.toString());

        Credentials credentials = Helper.readPreferences(appState);

        // When businessId is the nil UUID, the person's id is sent in the personId field.
        // Otherwise the business id is sent in that field.
        if(credentials.businessId.equals(new UUID(0,0))) {
            params.put("personId", String.valueOf(credentials.personId));
        }
        else {
            params.put("personId", String.valueOf(credentials.businessId));
        }

        MultipartRequest.MultipartProgressListener listener = new MultipartRequest.MultipartProgressListener() {
            @Override
            public void transferred(long transfered, int progress) {
                apiCallback.updateProgressPhotos(progress);
            }
        };

        // Each task makes its own queue on the activity context.
        queue = PostJson.newRequestQueue(callback);

        // A failed lookup leaves photo null, and then nothing is queued and the error callback fires.
        try {
            photo = appState.getPhoto(index);
        }
        catch (Exception ex) {
        }

        // A photo without a Filename is treated the same way as a missing one.
        if(photo != null && photo.Filename != null) {

            // building multipart request
            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    apiCallback.onPhotosSubmitted(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    apiCallback.onPhotosSendError(error);
                }
            }, appState, params, listener, 0, photo.Filename);


            // The timeout is twice WS_TIMEOUT, as a photo takes longer than a JSON request.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.WS_TIMEOUT * 2, Constants.WS_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Tag our request so we can cancel it later
            multipartRequest.setTag(TAG);
            // Responses are not cached.
            multipartRequest.setShouldCache(false);

            queue.add(multipartRequest);
        }
        else {
            // Nothing to upload: the queue stops and the caller is told.
            queue.stop();
            apiCallback.onPhotosSendError(new VolleyError("No photo at index " + index));
        }
    }

    /**
     * Cancels this task's queued uploads tagged "Photos". Any exception is swallowed.
     */
    public void cancelQueue(){

        try {
            if (queue != null) {
                queue.cancelAll(TAG);
            }
        }
        catch (Exception ex) {

        }
    }

}
