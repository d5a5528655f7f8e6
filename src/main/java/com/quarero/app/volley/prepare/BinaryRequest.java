/*
 * Builds a Volley request that sends a JSON string as its body, with optional extra headers. The
 * raw reply bytes go unchanged to the listener, and the cache entry comes from the reply headers.
 */
package com.quarero.app.volley.prepare;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends the given JSON text as its body and hands the raw reply bytes to the
 * listener.
 */
public class BinaryRequest extends Request<byte[]> {

	/**
	 * May be null; getHeaders copies it into a new map on each call.
	 */
	private final Map<String, String> headers;
	private final String body;
	private final Response.Listener<byte[]> listener;

	/**
	 * headers may be null; the JSON content type is always sent.
	 */
	public BinaryRequest(int method, String url, Map<String, String> headers, String body,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener, String tag) {
		super(method, url, errorListener);
		this.headers = headers;
		this.body = body;
		this.listener = listener;
		// The tag lets callers cancel this request through the request queue by tag.
		setTag(tag);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Changes to the returned map never reach the stored headers; with null headers an empty
		// map is returned.
		Map<String, String> all = new HashMap<String, String>();
		if (headers != null) {
			all.putAll(headers);
		}
		return all;
	}

	@Override
	public String getBodyContentType() {
		// Volley sends the content type from here, not from getHeaders, so it applies even when no
		// headers are given.
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null body sends no body; UTF-8 matches the charset named in the content type.
		return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// The bytes are passed on without decoding, so text and file replies both arrive as they
		// were sent.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		listener.onResponse(response);
	}
}
