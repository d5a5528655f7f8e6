/*
 * Logs a user in by posting username, password and app and device details, nested under "request",
 * to the Login endpoint once constructed. Unlike the other tasks, the body carries no separate
 * Credentials object, because the login fields themselves are the credentials. A reply is parsed
 * into a LoginResponse for onLoginFinished. A parse failure calls onLoginError with null. A
 * network failure first cancels the queue's Login-tagged requests and hides the splash, then
 * passes the VolleyError on.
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
import com.quarero.app.webservices.response.LoginResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAPITask {

    Context context;
    LoginAPICallback apiCallback;
    String password;
    String username;

    LoginResponse response = null;

    /**
     * An instance field, so unlike the other tasks' static URL it is recomputed from
     * Constants.getURL() for each new task.
     */
    private final String url = Constants.getURL() + "/Login";
    public static final String TAG = "Login";

    private RequestQueue queue;

    public LoginAPITask(Context context, LoginAPICallback callback, String username, String password) {
        this.context = context;
        this.apiCallback = callback;
        this.password = password;
        this.username = username;

        JSONObject json = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request.put("username", username);
            request.put("password", password);
            request.put("AppName", Constants.APP_NAME);
            request.put("AppVersion", Constants.getAppVersion());
            request.put("DeviceType", Helper.getDeviceName());
            String sdk = String.valueOf(Build.VERSION.SDK_INT);
            // Includes the SDK level, e.g. ", SDK v30" when SDK_INT is 30.
            request.put("DeviceName", Build.DEVICE + " (" + Build.PRODUCT + "), SDK v" + sdk);
            json.put("request", request);
        }
        catch (JSONException jex) {
            Log.e(getClass().getSimpleName(), jex.getMessage().toString());
        }

        Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {

                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();

                        Gson gson = gsonBuilder.create();

                        LoginResponse result = gson.fromJson(response.toString(), LoginResponse.class);

                        apiCallback.onLoginFinished(result);
                    }
                    catch (Exception ex) {
                        Log.d("Login Task", "Unable to login. Error: " + ex.getMessage());

                        // A null error tells the callback that the reply arrived but could not be
                        // parsed, as opposed to a network failure.
                        apiCallback.onLoginError(null);
                    }
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any other Login-tagged requests still pending on this queue are cancelled before
                // the failure is reported.
                if(queue != null) {
                    queue.cancelAll(TAG);
                }

                // Only the error path calls Helper.hideSplash here; the success path does not call
                // it.
                Helper.hideSplash();

                apiCallback.onLoginError(error);
            }
        };

        PostJson postJson = new PostJson(context, onSuccess, onError, queue, TAG);

        queue = postJson.run(url, json);
    }

        /**
         * Cancels requests tagged TAG; a null queue or any thrown exception is silently ignored.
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
