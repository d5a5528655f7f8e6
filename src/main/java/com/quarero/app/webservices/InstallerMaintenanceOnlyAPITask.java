/*
 * Posts a job's maintenance items to the PostMaintenanceItems endpoint, and building the object is
 * what sends the request. The constructor turns the job into JSON with Gson and adds a Credentials
 * object read from preferences. It then hands the body to PostJson and keeps the returned
 * RequestQueue for cancelQueue. A successful reply is parsed back into an
 * InstallerVerifyJobResponse for onMaintItemsSubmitted, while network errors and parse failures
 * both end in onMaintItemsSendError.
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
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallerMaintenanceOnlyAPITask {

    Context context;
    InstallerMaintenanceOnlyAPICallback apiCallback;
    private RequestQueue queue;

    InstallerVerifyJobResponse job;
    UUID personId;

    /**
     * Built once when the class is initialised, so it keeps whatever base URL Constants.getURL()
     * returned at that moment.
     */
    public static String URL = Constants.getURL() + "/PostMaintenanceItems";
    public static final String TAG = "MaintenanceItems";


    public InstallerMaintenanceOnlyAPITask(Context context, InstallerMaintenanceOnlyAPICallback callback, InstallerVerifyJobResponse response, UUID personId) {
        this.context = context;
        apiCallback = callback;
        job = response;
        this.personId = personId;

        Credentials credentials = Helper.readPreferences(context);
        JSONObject json = new JSONObject();
        JSONObject auth = new JSONObject();
        Gson gson = new Gson();

        try {
            // The caller's job object is changed in place: a missing PersonId is filled from
            // personId before serialising, and the caller sees that change afterwards.
            if(job.PersonId == null) {
                job.PersonId = personId;
            }
            String jobString = gson.toJson(job);
            // Re-parsing the Gson text gives a JSONObject, so a top-level "Credentials" object can
            // sit beside the job's own fields in one body.
            json = new JSONObject(jobString);
            auth.put("UserId", credentials.username);
            auth.put("Password", credentials.password);
            auth.put("AppType", Constants.appType);
            json.put("Credentials", auth);
        }
        catch (JSONException jex) {
            // On a JSON failure the request is still sent, with whatever json held when the
            // exception was thrown.
            Log.e(getClass().getSimpleName(), jex.getMessage().toString());
        }

        Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {

                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();

                        Gson gson = gsonBuilder.create();

                        // The reply is read back as a job and passed to onMaintItemsSubmitted.
                        // Parse or callback failures are logged and passed to
                        // onMaintItemsSendError, and a null reply calls nothing.
                        InstallerVerifyJobResponse result = gson.fromJson(response.toString(), InstallerVerifyJobResponse.class);

                        apiCallback.onMaintItemsSubmitted(result);

                    } catch (Exception ex) {

                        Log.d("Install MItems API Task", "Unable to submit Maintenance Item(s). Error: " + ex.getMessage());
                        // Wrapping the exception in a VolleyError lets one error method serve both
                        // network and parse failures.
                        apiCallback.onMaintItemsSendError(new VolleyError(ex));
                    }
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiCallback.onMaintItemsSendError(error);
            }
        };

        PostJson postJson = new PostJson(context, onSuccess, onError, queue, TAG);

        // run sends the request, and the RequestQueue it returns is the one cancelQueue cancels
        // tagged requests on.
        queue = postJson.run(URL, json);
    }

    /**
     * Cancels only requests tagged TAG, does nothing while the queue is unset, and ignores any
     * exception.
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
