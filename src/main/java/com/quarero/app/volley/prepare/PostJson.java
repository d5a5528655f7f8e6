/*
 * Posts a JSON body to a URL as a Volley JsonObjectRequest and passes the parsed JSON reply, or
 * the error, to the listeners given to the constructor. Each run call builds the request, sets its
 * retry policy and the stored tag, and adds it to a new queue from newRequestQueue. It returns
 * that queue so the caller can cancel by tag. The binary download classes share newRequestQueue.
 */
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

public class PostJson {
  private Context context;
  private Response.Listener<JSONObject> successListener;
  private Response.ErrorListener errorListener;
  private RequestQueue queue;
  private String TAG;

  public PostJson(Context context,
          Response.Listener<JSONObject> successListener,
          Response.ErrorListener errorListener,
          RequestQueue queue,
          String TAG) {
    this.context = context;
    this.successListener = successListener;
    this.errorListener = errorListener;
    this.queue = queue;
    this.TAG = TAG;
  }
  
  /**
   * Defaults the method to POST and returns the queue that now holds the request.
   */
  public RequestQueue run(String url, JSONObject jsonObject) {
    return run(Request.Method.POST, url, jsonObject);
  }

  /** As run(url, jsonObject), with the given HTTP method (PutJson sends PUT). */
  RequestQueue run(int method, String url, JSONObject jsonObject) {
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url, jsonObject, 
            successListener, errorListener) {

      /***********************************************************************
       * Passing some request headers
       * */
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // The map returned here is the whole header set for the request, so any extra header has
        // to be added to it.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
      }
    };

    //retry count
    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
            Constants.WS_TIMEOUT,
            Constants.WS_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    // Access the RequestQueue
    queue = newRequestQueue(context);

    // The task classes' cancelAll(TAG) finds requests by this tag.
    jsObjRequest.setTag(TAG);

    // Adding request to volley request queue
    queue.add(jsObjRequest);
    return queue;
  }

  /**
   * A queue for one request: its threads stop once that request has finished, whether it was
   * answered, failed or was cancelled.
   */
  public static RequestQueue newRequestQueue(Context context) {
    final RequestQueue queue = Volley.newRequestQueue(context);
    queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
      @Override
      public void onRequestFinished(Request<Object> request) {
        // The first request to finish stops the queue, so a request added to it afterwards is not
        // dispatched unless the queue is started again.
        queue.stop();
      }
    });
    return queue;
  }
}
