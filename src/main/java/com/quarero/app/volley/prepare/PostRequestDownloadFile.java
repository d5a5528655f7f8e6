/*
 * Downloads raw bytes from a URL with a caller-chosen HTTP method and passes them to the
 * byte-array listener, or passes failures to the error listener. The retry timeout is ten times
 * the JSON one. Each run makes its own single-use queue and keeps no reference to it, so this
 * class offers no way to cancel a download.
 */
package com.quarero.app.volley.prepare;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.quarero.app.volley.InputStreamVolleyRequest;
import com.quarero.enterprisemobile.Constants;

public class PostRequestDownloadFile {

	private Context context;
	private Response.Listener<byte[]> successListener;
	private Response.ErrorListener errorListener;
	

	public PostRequestDownloadFile(Context context,
			Response.Listener<byte[]> successListener,
			Response.ErrorListener errorListener) {
		this.context = context;
		this.successListener = successListener;
		this.errorListener = errorListener;
	}

	public void run(String url, int method) {
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(method, url,
				successListener, errorListener, null);

		// retry count
		request.setRetryPolicy(new DefaultRetryPolicy(Constants.WS_TIMEOUT * 10,
				Constants.WS_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Access the RequestQueue
		RequestQueue queue = PostJson.newRequestQueue(context);
		// Adding request to volley request queue
		queue.add(request);
	}
}
