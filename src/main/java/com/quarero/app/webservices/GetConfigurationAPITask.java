/*
 * Requests the configuration for one workstation and passes the Gson-parsed ConfigurationResponse,
 * or the Volley error, to the GetConfigurationAPICallback. The constructor builds the body and
 * sends it through PutJson at once. No queue or tag is kept, so this class offers no way to cancel
 * the request.
 */
package com.quarero.app.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.volley.prepare.PutJson;
import com.quarero.app.webservices.response.ConfigurationResponse;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigurationAPITask {
	public static String URL = Constants.getURL() + "/GetConfiguration";
	GetConfigurationAPICallback apiCallback;

	public GetConfigurationAPITask(Context context,
			GetConfigurationAPICallback apiCallback, final String workstationId) {
		this.apiCallback = apiCallback;

		JSONObject mainJSON = new JSONObject();
		JSONObject requestJSON = new JSONObject();
		JSONObject credentialsJSON = new JSONObject();

		// Setup the user info for credentials
		Credentials credentials = Helper.readPreferences(context);

		try {
			// The body has the shape {"request": {WorkstationId, Credentials: {UserId, Password,
			// AppType}}}.
			requestJSON.put("WorkstationId", workstationId);
			credentialsJSON.put("UserId", credentials.username);
			credentialsJSON.put("Password", credentials.password);
			credentialsJSON.put("AppType", Constants.appType);

			requestJSON.put("Credentials", credentialsJSON);
			mainJSON.put("request", requestJSON);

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
						ConfigurationResponse configurationResponse = gson
								.fromJson(response.toString(), ConfigurationResponse.class);
						
						// The callback may throw FileNotFoundException or IOException. The catch
						// below logs these along with parse failures, so the callback is not
						// called again with an error.
						apiCallback.onGetConfigurationFinished(configurationResponse);

					} catch (Exception e) {
						Log.d("Get Configuration API",
								"Unable to retrieve configuration. Error: "
										+ e.getMessage());
					}
				}
			}
		};

		// Display error message whenever an error occurs
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				apiCallback.onErrorConfiguration(error);
			}
		};

		// call PutJson
		PutJson putJSON = new PutJson((Context) apiCallback, listener, errorListener);
		// The callback is handed to PutJson as a Context, so it must be one. The context parameter
		// is used only to read the stored credentials.
		putJSON.run(URL, mainJSON);
	}
}
