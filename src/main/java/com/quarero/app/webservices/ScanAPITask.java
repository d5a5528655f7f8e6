/*
 * Sends one barcode scan to the scan endpoint and hands the parsed ScanResponse, or an error, to
 * ScanAPICallback. The constructor builds the JSON body from ConfigurationSelection, the stored
 * credentials and an optional location. It then starts the POST through PostJson and keeps the
 * returned queue for cancelQueue. Like the removal task, it replaces the shared current scan key
 * with a new random one before sending.
 */
package com.quarero.app.webservices;

import android.content.Context;
import android.location.Location;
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

public class ScanAPITask {
    /**
     * Evaluated once at class load; it is the same path the removal task posts to, and the two
     * differ only in body and tag.
     */
    public static String URL = Constants.getURL() + "/Scan";
    RequestQueue queue;
    /**
     * This tag differs from the removal task's tag, so cancelling one task's requests leaves the
     * other's alone.
     */
    public static final String TAG = "Scan";
    ScanAPICallback apiCallback;


    /**
     * apiCallback is cast to Context for PostJson, so it must be one; loc may be null, and
     * isModeScan is sent as the ModeScan flag.
     */
    public ScanAPITask(Context context, ScanAPICallback apiCallback, String Barcode, boolean isModeScan, Location loc) {

        this.apiCallback = apiCallback;
        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject gps = new JSONObject();
        // Current epoch milliseconds in /Date(n)/ form, e.g. 1234 ms becomes "/Date(1234)/".
        String stamp = "/Date(" + System.currentTimeMillis() + ")/";
        JSONObject credObj = new JSONObject();
        Credentials credential = Helper.readPreferences(context);

        try {

            // Without a location fix the scan goes without GPS values.
            if (loc != null) {
                // With a fix, the degrees from Location are sent as they are; without one, GPS is
                // an empty object rather than the zeros the removal request sends.
                gps.put("Latitude", loc.getLatitude());
                gps.put("Longitude", loc.getLongitude());
            }


            // The key is stored first and read back, so the Key sent and ConfigurationSelection's
            // current scan key match until another task replaces it.
            ConfigurationSelection.setCurrentScanKey(UUID.randomUUID().toString());
            request.put("Key", ConfigurationSelection.getCurrentScanKey());
            request.put("GroupId", ConfigurationSelection.getGroupId());
            // Here TerminalName is the location's value and WorkstationId is sent as well, whereas
            // the removal task sends the location id as TerminalName.
            request.put("TerminalName", ConfigurationSelection.getLocation().getValue());
            request.put("WorkstationId",  ConfigurationSelection.getLocation().getWorkstationId());
            // UserName comes from the stored credentials, so it equals the UserId inside
            // Credentials.
            request.put("UserName", credential.username);
            request.put("Barcode", Barcode);
            request.put("MakeSuccess", false);
            request.put("ModeScan", isModeScan);
            request.put("GPS", gps);
            request.put("ActionId", ConfigurationSelection.getAction().getId());
            request.put("LocationId",ConfigurationSelection.getLocation().getId());
            request.put("SubLocationId", ConfigurationSelection.getSubLocation().getId());
            request.put("Stamp", stamp);
            credObj.put("UserId", credential.username);
            credObj.put("Password", credential.password);
            credObj.put("AppType", Constants.appType);
            request.put("Credentials", credObj);
            jsonObject.put("request", request);

        } catch (JSONException e) {
            // On a JSONException only a log entry is written, and the request still goes out with
            // the fields added so far.
            Log.e(getClass().getSimpleName(), e.getMessage().toString());
        }


        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response reaches neither callback.
                if (response != null) {
                    try {

                        // parse json data into a ScanResponse
                        Gson gson = new GsonBuilder().create();
                        // Exceptions from Gson parsing, or thrown by onScanFinished itself, are
                        // caught and reported through onErrorScan wrapped in a VolleyError.
                        ScanResponse scanResponse = gson.fromJson(response.toString(), ScanResponse.class);

                        apiCallback.onScanFinished(scanResponse);
                    } catch (Exception e) {
                        Log.d("Scan API Task", "Unable to verify scan. Error: " + e.getMessage());
                        apiCallback.onErrorScan(new VolleyError(e));
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors go to the caller unchanged.
                apiCallback.onErrorScan(error);
            }
        };

        // set all the parameters
        PostJson postJson = new PostJson((Context) apiCallback, listener, errorListener, queue, TAG);

        // run request and retrieve data
        queue = postJson.run(URL, jsonObject);


    }

    /**
     * Only requests tagged TAG on the queue from PostJson.run are cancelled; a null queue is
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
