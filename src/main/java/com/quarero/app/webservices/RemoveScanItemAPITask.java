/*
 * Posts a removal request for one barcode to the scan endpoint and reports the parsed result
 * through RemoveScanItemAPICallback. The constructor does all the work. It builds the JSON body
 * from the current ConfigurationSelection and the stored credentials, registers the two listeners,
 * and starts the POST through PostJson. It keeps the returned queue so cancelQueue can drop the
 * request. Before sending, it writes a fresh scan key into ConfigurationSelection, shared state
 * that ScanAPITask also overwrites.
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
import com.quarero.app.webservices.response.ScanResponse;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.Helper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveScanItemAPITask {

    /**
     * Evaluated once when the class loads, so a later change to Constants.getURL() is not picked
     * up here.
     */
    public static String URL = Constants.getURL() + "/Scan";
    private RequestQueue queue;
    /**
     * Tags the request, so cancelQueue removes only requests carrying this tag.
     */
    public static final String TAG = "RemoveScan";
    RemoveScanItemAPICallback apiCallback;


    /**
     * apiCallback must also be a Context, because it is cast to one for PostJson; otherwise the
     * cast throws ClassCastException.
     */
    public RemoveScanItemAPITask(Context context, RemoveScanItemAPICallback apiCallback, String Barcode) {

        this.apiCallback = apiCallback;


        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject gps = new JSONObject();
        // Current epoch milliseconds wrapped as text, e.g. 1234 ms becomes "/Date(1234)/".
        String stamp = "/Date(" + System.currentTimeMillis() + ")/";
        JSONObject credObj = new JSONObject();
        Credentials credential = Helper.readPreferences(context);

        try {

                // A removal sends no position, so both coordinates are fixed at 0.
                gps.put("Latitude", 0);
                gps.put("Longitude", 0);


            // The new random key is stored first and then read back, so the Key sent matches
            // ConfigurationSelection's current scan key until another task replaces it.
            ConfigurationSelection.setCurrentScanKey(UUID.randomUUID().toString());
            request.put("Key", ConfigurationSelection.getCurrentScanKey());
            request.put("GroupId", ConfigurationSelection.getGroupId());
            // TerminalName carries the location id here, the same value sent as LocationId.
            request.put("TerminalName",ConfigurationSelection.getLocation().getId());
            request.put("Username",ConfigurationSelection.getUserName());
            request.put("Barcode", Barcode);
            request.put("MakeSuccess", false);
            // ModeScan is always false here, while ScanAPITask lets its caller choose it.
            request.put("ModeScan", false);
            request.put("GPS", gps);
            request.put("ActionId",ConfigurationSelection.getAction().getId());
            request.put("LocationId",ConfigurationSelection.getLocation().getId());
            request.put("SubLocationId", ConfigurationSelection.getSubLocation().getId());
            request.put("Stamp", stamp);
            credObj.put("UserId", credential.username);
            credObj.put("Password", credential.password);
            credObj.put("AppType", Constants.appType);
            request.put("Credentials", credObj);
            jsonObject.put("request", request);

        } catch (JSONException e) {
            // If any put fails, the error is only logged and the request still goes out with the
            // fields added before the failure.
            Log.e(getClass().getSimpleName(), e.getMessage().toString());
        }



        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response calls neither callback, so the caller gets no result.
                if (response != null) {
                    try {

                        // parse json data into a ScanResponse
                        Gson gson = new GsonBuilder().create();
                        // Gson maps JSON fields onto ScanResponse by name; exceptions from parsing
                        // or from onRemoveScanItemFinished are wrapped in a VolleyError and sent
                        // to onErrorRemoveScan.
                        ScanResponse scanResponse= gson.fromJson(response.toString(), ScanResponse.class);

                        apiCallback.onRemoveScanItemFinished(scanResponse);
                    } catch (Exception e) {
                        Log.d("Remove Scan API Task", "Unable to verify scan removal. Error: " + e.getMessage());
                        apiCallback.onErrorRemoveScan(new VolleyError(e));
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors reach the caller unchanged.
                apiCallback.onErrorRemoveScan(error);
            }
        };

        // set all the parameters
        PostJson postJson = new PostJson((Context) apiCallback, listener, errorListener, queue, TAG);

        // run request and retrieve data
        queue = postJson.run(URL, jsonObject);


    }

    /**
     * Cancels requests tagged TAG on the queue that PostJson.run returned; while queue is null
     * nothing happens, and any exception from cancelling is ignored.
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
