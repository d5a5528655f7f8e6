/*
 * Asks the server whether the running app version is current and hands the parsed
 * VersionCheckResponse, or an error, to VersionCheckAPICallback. The constructor builds a body
 * with the app version, app name, device name and stored credentials. It posts the body through
 * PostJson and keeps the returned queue so cancelQueue can stop it. Unlike the scan tasks, it
 * takes the Context explicitly instead of casting the callback.
 */
package com.quarero.app.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.volley.prepare.PostJson;
import com.quarero.app.webservices.response.VersionCheckResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckAPITask {

    // tag used for cancelling the request
    public static final String TAG = "KGVersionCheckJSON";
    // version check url
    private final String url = Constants.getURL() + "/" + TAG;
    // request queue for POST
    RequestQueue queue;
    // context the task runs in
    Context context;
    // instance of callback class
    VersionCheckAPICallback apiCallback;

    VersionCheckResponse response = null;

    public VersionCheckAPITask(Context context, VersionCheckAPICallback apiCallback) {

        this.context = context;
        this.apiCallback = apiCallback;

        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject credObj = new JSONObject();
        Credentials credential = Helper.readPreferences(context);

        try {

            // IsTestRecord is always false from this task.
            request.put("IsTestRecord", false);
            request.put("AppVersion", Constants.getAppVersion()); // current app version
            request.put("ApplicationName", Constants.APP_NAME);
            request.put("WorkstationName", Helper.getDeviceName());

            // add credentails
            credObj.put("UserId", credential.username);
            credObj.put("Password", credential.password);
            credObj.put("AppType", Constants.appType);
            // Here a fresh random key goes inside Credentials and is not stored anywhere, unlike
            // the scan tasks' shared scan key.
            credObj.put("Key", UUID.randomUUID().toString());
            request.put("Credentials", credObj);
            jsonObject.put("request", request);



        } catch (JSONException e) {
            // A JSONException is only logged; the POST still goes out with whatever was added
            // before it.
            Log.e(getClass().getSimpleName(), e.getMessage().toString());
        }

        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response calls neither callback.
                if (response != null) {
                    try {

                        Gson gson = new GsonBuilder().create();
                        // Exceptions from parsing, or from onVersionCheckFinished itself, are
                        // caught and reported through onVersionCheckError as a VolleyError.
                        VersionCheckResponse versionCheckResponse = gson.fromJson(response.toString(), VersionCheckResponse.class);
                        apiCallback.onVersionCheckFinished(versionCheckResponse);
                    } catch (Exception e) {
                        Log.d("Version Check API Task", "Unable to check version. Error: " + e.getMessage());
                        apiCallback.onVersionCheckError(new VolleyError(e));
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The stack trace is printed before the error goes to the caller unchanged.
                error.printStackTrace();
                apiCallback.onVersionCheckError(error);
            }
        };

        // set all the parameters
        PostJson postJson = new PostJson(context, listener, errorListener, queue, TAG);

        // run request and retrieve data
        queue = postJson.run(url, jsonObject);

    }

    /**
     * Cancels only requests tagged TAG on the queue returned by PostJson.run; a null queue is
     * skipped and exceptions are ignored.
     */
    public void cancelQueue() {
        try {

            if (queue != null) {

                queue.cancelAll(TAG);

            }
        } catch (Exception e) {


        }
    }
}
