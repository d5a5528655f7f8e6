/*
 * Asks the verifyJob endpoint to look up a job by job number and surname, and constructing the
 * object sends the request. The body nests the query, app and device details and PersonId under
 * "request", beside a "Credentials" object read from preferences. The reply is parsed into an
 * InstallerVerifyJobResponse. A missing PersonId is then filled in and the app and device fields
 * are overwritten with local values before onVerifyJobFinished runs. A parse failure calls
 * onVerifyJobError with a null error and a message, and a network failure calls it with the error
 * and a null message.
 */
package com.quarero.app.webservices;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.volley.prepare.PostJson;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallerVerifyJobAPITask {

    InstallerVerifyJobAPICallback apiCallback;
    private RequestQueue queue;

    public static String URL = Constants.getURL() + "/verifyJob";
    public static final String TAG = "VerifyJob";

    InstallerVerifyJobResponse response = null;


    /**
     * personId is final so the anonymous success listener can read it when the reply arrives.
     */
    public InstallerVerifyJobAPITask(Context context, InstallerVerifyJobAPICallback callback, String jobNumber, String surname, final UUID personId, boolean downloadPhotos) {

        this.apiCallback = callback;

        // The context parameter is used only for reading preferences here; the request itself is
        // built with the callback cast to a Context.
        Credentials credentials = Helper.readPreferences(context);

        JSONObject json = new JSONObject();
        JSONObject jobRequest = new JSONObject();
        JSONObject auth = new JSONObject();

        try {
            jobRequest.put("jobNumber", jobNumber);
            jobRequest.put("surname", surname);
            jobRequest.put("downloadPhotos", downloadPhotos);
            jobRequest.put("AppName", Constants.APP_NAME);
            jobRequest.put("AppVersion", Constants.getAppVersion());
            jobRequest.put("DeviceType", Helper.getDeviceName());
            String sdk = String.valueOf(Build.VERSION.SDK_INT);
            // With SDK_INT 30 this yields Build.DEVICE, then Build.PRODUCT in brackets, then ",
            // SDK v30". The value set on the parsed result later omits the SDK part.
            jobRequest.put("DeviceName", Build.DEVICE + " (" + Build.PRODUCT + "), SDK v" + sdk);
            jobRequest.put("PersonId", personId);
            json.put("request", jobRequest);
            auth.put("UserId", credentials.username);
            auth.put("Password", credentials.password);
            auth.put("AppType", Constants.appType);
            json.put("Credentials", auth);
        }
        catch (JSONException jex) {
            Log.e(getClass().getSimpleName(), jex.getMessage().toString());
        }

        Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {

                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();

                        Gson gson = gsonBuilder.create();

                        InstallerVerifyJobResponse result = gson.fromJson(response.toString(), InstallerVerifyJobResponse.class);

                        // The server's PersonId is kept when present, and the caller's personId is
                        // used only if the reply lacks one.
                        if(result.PersonId == null) {
                            result.PersonId = personId;
                        }

                        // These four fields are always overwritten with this device's values,
                        // whatever the server returned for them.
                        result.AppName = Constants.APP_NAME;
                        result.AppVersion = Constants.getAppVersion();
                        result.DeviceType = Helper.getDeviceName();
                        result.DeviceName = Build.DEVICE + " (" + Build.PRODUCT + ")";

                        apiCallback.onVerifyJobFinished(result);
                    } catch (Exception ex) {

                        // No VolleyError exists for a parse failure, so the callback must cope
                        // with a null error and read the fixed message instead.
                        apiCallback.onVerifyJobError(null, "Unable to verify installer.");
                    }
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors pass the VolleyError with a null message, the reverse of the
                // parse-failure case.
                apiCallback.onVerifyJobError(error, null);
            }
        };

        // The callback object must also be a Context, such as an Activity, or this cast throws
        // ClassCastException before any request is made.
        PostJson postJson = new PostJson((Context) apiCallback, onSuccess, onError, queue, TAG);

        queue = postJson.run(URL, json);
    }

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
