package com.quarero.app.volley.prepare;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quarero.enterprisemobile.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Thin wrapper that sends one JSON PUT through Volley, as PostJson does for POST.
 */
public class PutJson {
  private Context context;
  private Response.Listener<JSONObject> successListener;
  private Response.ErrorListener errorListener;

  public PutJson(Context context,
          Response.Listener<JSONObject> successListener,
          Response.ErrorListener errorListener) {
    this.context = context;
    this.successListener = successListener;
    this.errorListener = errorListener;
  }

  /**
   * Sends the request at once and returns the queue it was added to.
   */
  public RequestQueue run(String url, JSONObject jsonObject) {
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonObject,
            successListener, errorListener) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
      }
    };

    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
            Constants.WS_TIMEOUT,
            Constants.WS_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    RequestQueue queue = Volley.newRequestQueue(context);
    queue.add(jsObjRequest);
    return queue;
  }
}
