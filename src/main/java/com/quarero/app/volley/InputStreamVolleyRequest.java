package com.quarero.app.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose response is the raw bytes of the reply, e.g. a file download.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> listener;
	private final Map<String, String> params;

	/**
	 * params may be null; they are sent as form fields when the method has a body.
	 */
	public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener, HashMap<String, String> params) {
		super(method, url, errorListener);
		setShouldCache(false);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		listener.onResponse(response);
	}
}
