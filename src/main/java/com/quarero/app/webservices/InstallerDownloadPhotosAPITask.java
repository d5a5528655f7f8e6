/*
 * Requests the photos for a job and passes the parsed InstallerVerifyJobResponse to the callback,
 * or reports the error. The body describes the app and device as well as the job and person. The
 * constructor posts it through PostJson and keeps the returned queue so cancelQueue can cancel by
 * tag.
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

public class InstallerDownloadPhotosAPITask {
	InstallerDownloadPhotosAPICallback apiCallback;
	private RequestQueue queue;
	public static final String TAG = "GetPhotosForJob";
	public static String URL = Constants.getURL() + "/GetPhotosForJob";
  InstallerVerifyJobResponse instVerJobRes;
	
	/**
	 * It is a constructor of class which will send the request for the
	 * photos of a job to the server
	 * 
	 * @param context
	 *            The context used to read the stored credentials.
	 */
	public InstallerDownloadPhotosAPITask(final Context context, InstallerDownloadPhotosAPICallback apiCallback,
			int intJobId, UUID personId) {

		this.apiCallback = apiCallback;
		Credentials credentials = Helper.readPreferences(context);
		JSONObject mainJSON = new JSONObject();
		JSONObject requestJSON = new JSONObject();
		JSONObject credentialsJSON = new JSONObject();

		
		try {
		  // jobId, app details, device details and PersonId go inside "request", but Credentials
		  // sits beside "request" at the top level rather than inside it.
		  requestJSON.put("jobId", intJobId);
		  requestJSON.put("AppName", Constants.APP_NAME);
		  requestJSON.put("AppVersion", Constants.getAppVersion());
		  requestJSON.put("DeviceType", Helper.getDeviceName());
		  String version = String.valueOf(Build.VERSION.SDK_INT);
      // The result has the form "DEVICE (PRODUCT), SDK vN", where N is the numeric API level.
      requestJSON.put("DeviceName", Build.DEVICE + " (" + Build.PRODUCT + "), SDK v" + version);
      requestJSON.put("PersonId", personId);
			mainJSON.put("request", requestJSON);
			
			//Populating credentials
			credentialsJSON.put("UserId", credentials.username);
			credentialsJSON.put("Password", credentials.password);
			credentialsJSON.put("AppType", Constants.appType);
			
			mainJSON.put("Credentials", credentialsJSON);

		} catch (JSONException e1) {
			Log.e(getClass().getSimpleName(), e1.getMessage().toString());
		}

		// Parse the response and pass it to the callback
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			
				if (response != null) {
					try {

						Gson gson = new GsonBuilder().create();
						InstallerVerifyJobResponse installerVerifyJobResponse = gson.fromJson(response.toString(), InstallerVerifyJobResponse.class);

						apiCallback.onPhotosDownloaded(installerVerifyJobResponse);

					} catch (Exception ex) {
					  // Exactly one of the two error arguments is non-null. A parse or callback
					  // failure sends a null VolleyError with a friendly message, and a network
					  // failure sends the error with a null message.
					  apiCallback.onPhotosDownloadedError(null, "Unable to download photos.");
					}
				}
			}

		};

		// Display error message whenever an error occurs
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				apiCallback.onPhotosDownloadedError(error, null);
			}
		};

		// Call PostJson to pass on Listener
		PostJson postJSON = new PostJson((Context) apiCallback, listener, errorListener, queue, TAG);
		// The callback is passed to PostJson as its Context, so it must be a Context. The context
		// parameter is used only for credentials.
		queue = postJSON.run(URL, mainJSON);

	}

	/**
	 * It will cancel queue
	 */
	public void cancelQueue() {

		try {
			// The queue stops after its single request, and any exception here is swallowed, so
			// cancelling never throws.
			if (queue != null)
				queue.cancelAll(TAG);
		} catch (Exception e) {
		}
	}
}
