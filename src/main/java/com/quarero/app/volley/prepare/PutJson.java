package com.quarero.app.volley.prepare;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Thin wrapper that sends one JSON PUT through Volley, the way PostJson sends a POST (no tag).
 */
public class PutJson extends PostJson {

  public PutJson(Context context,
          Response.Listener<JSONObject> successListener,
          Response.ErrorListener errorListener) {
    super(context, successListener, errorListener, null, null);
  }

  /**
   * Sends the request at once and returns the queue it was added to.
   */
  @Override
  public RequestQueue run(String url, JSONObject jsonObject) {
    return run(Request.Method.PUT, url, jsonObject);
  }
}
