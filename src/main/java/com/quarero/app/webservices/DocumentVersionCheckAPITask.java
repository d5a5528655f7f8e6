/*
 * Sends the locally stored document version list together with credentials and passes the server's
 * DocumentVersionsCheckResponse, or the Volley error, to the callback. The constructor reads the
 * stored list and serializes it with Gson. It then adds credentials, posts through PostJson and
 * keeps the returned queue for cancelQueue.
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
import com.quarero.app.webservices.response.DocumentVersionsCheckResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentVersionCheckAPITask {
	DocumentVersionCheckAPICallback apiCallback;
	Context context;
	private RequestQueue queue;
	public static String URL = Constants.getURL() + "/DocumentVersionCheck";
	public static final String TAG = "DocumentVersionCheck";

	public DocumentVersionCheckAPITask(Context context,
			DocumentVersionCheckAPICallback callback) {
		apiCallback = callback;
		this.context = context;

		Credentials credentials = Helper.readPreferences(context);
		// If nothing is stored, an empty response object is sent, so the server still receives a
		// well-formed request.
		DocumentVersionsCheckResponse requestObj = Helper.readListOfDocuments(context, false);
		
		if(requestObj == null) {
		  requestObj = new DocumentVersionsCheckResponse();
		}

		JSONObject mainJSON = new JSONObject();
		JSONObject credentialsJSON = new JSONObject();

		Gson gson = new Gson();

		try {
			// Unlike the other tasks, the body is the serialized list itself, with Credentials
			// added at its top level rather than inside a "request" wrapper. If parsing throws,
			// mainJSON stays the empty object created above and is still posted.
			mainJSON = new JSONObject(gson.toJson(requestObj));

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
				// A null response is ignored, and parse or callback exceptions are only logged, so
				// the callback is not told of them.
				if (response != null) {
					try {
						Gson gson = new GsonBuilder().create();
						DocumentVersionsCheckResponse documentVersionsCheckResponse = 
								gson.fromJson(response.toString(), DocumentVersionsCheckResponse.class);
						
						apiCallback.onDocumentVersionsChecked(documentVersionsCheckResponse);
					} catch (Exception e) {
						Log.d("Document ver API Task", "Unable to check document versions. Error: " + e.getMessage());
					}
				}
			}
		};

		// Display error message whenever an error occurs
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				apiCallback.onDocumentVersionsError(error);
			}
		};

		// Call PostJson to pass on Listener
		PostJson postJSON = new PostJson(context, listener, errorListener,
				queue, TAG);
		// Here the context parameter, not the callback, is what PostJson receives.
		queue = postJSON.run(URL, mainJSON);
	}

	/**
	 * It will cancel queue
	 */
	public void cancelQueue() {

	  try {
  		// Exceptions are swallowed so that cancelling never throws to the caller.
  		if (queue != null)
  			queue.cancelAll(TAG);
	  } catch (Exception e) {
		}
	}
}
