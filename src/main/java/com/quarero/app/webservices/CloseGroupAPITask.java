/*
 * Asks the server to close, or with pCancel to cancel closing, the group held by
 * ConfigurationSelection, and reports the parsed result or the Volley error to a
 * CloseGroupAPICallback. The constructor builds the body, wires both listeners and posts through
 * PostJson in a single step, and keeps the returned queue for cancelQueue.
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
import com.quarero.app.webservices.response.CloseGroupResponse;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseGroupAPITask {
	CloseGroupAPICallback apiCallback;
	private RequestQueue queue;
	public static final String TAG = "CloseGroup";
	@SuppressWarnings("deprecation")
	private static final String URL = Constants.getURL() + "/CloseGroup";

	/**
	 * Building the task sends the request at once, and the answer arrives later through
	 * apiCallback.
	 */
	public CloseGroupAPITask(Context context,
			CloseGroupAPICallback apiCallback, final boolean pCancel) {
		this.apiCallback = apiCallback;

		JSONObject mainJSON = new JSONObject();
		JSONObject requestJSON = new JSONObject();
		JSONObject credentialsJSON = new JSONObject();

		Credentials credentials = Helper.readPreferences(context);
		
		try {
			// The body has the shape {"request": {GroupId, Action2, Cancel, Credentials: {UserId,
			// Password, AppType}}}.
			requestJSON.put("GroupId", ConfigurationSelection.getGroupId());     			
			requestJSON.put("Action2", ConfigurationSelection.getAction().getValue2());
			requestJSON.put("Cancel", pCancel);

			credentialsJSON.put("UserId", credentials.username);
			credentialsJSON.put("Password", credentials.password);
			credentialsJSON.put("AppType", Constants.appType);

			requestJSON.put("Credentials", credentialsJSON);
			mainJSON.put("request", requestJSON);

		} catch (JSONException e1) {
			// A JSONException is only logged, and the partly filled body is still posted.
			Log.e(getClass().getSimpleName(), e1.getMessage().toString());
		}

		// Parse the response and pass it to the callback
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A null response is ignored. An exception from parsing or from the callback is
				// only logged, so in those cases the callback hears nothing.
				if (response != null) {
					try {
						Gson gson = new GsonBuilder().create();

						CloseGroupResponse closedGroupResponse = gson.fromJson(
								response.toString(), CloseGroupResponse.class);
						
						
						if(pCancel) {
						  //If closing the group was canceled, the number of affected lead should be negative
						  closedGroupResponse.setAffected(-1);
						}
						
						apiCallback.onCloseGroupRequestFinished(closedGroupResponse);

					} catch (Exception e) {
						Log.d("Close Group API Task",
								"Unable to close group. Error: "
										+ e.getMessage());
					}
				}
			}

		};

		// Display error message whenever an error occurs
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				apiCallback.onErrorCloseGroup(error);
			}
		};

		// Call PostJson to pass on Listener
		PostJson postJSON = new PostJson((Context) apiCallback, listener, errorListener,
				queue, TAG);
		// The callback is passed to PostJson as its Context, so it must be a Context or a
		// ClassCastException is thrown. The context parameter is used only to read credentials.
		queue = postJSON.run(URL, mainJSON);
	}

	/**
	 * It will cancel queue
	 */
	public void cancelQueue() {

		try {
			// The queue stops after its one request, so a later cancel has nothing to cancel.
			// Exceptions are swallowed, so cancelQueue does not throw to its caller.
			if (queue != null)
				queue.cancelAll(TAG);
		} catch (Exception e) {
		}
	}
}
