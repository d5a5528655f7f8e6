/*
 * Downloads one version of a document as bytes and stores it in the application's document storage
 * under the document's FileName. The same DocumentVersion object is then reported back to the
 * FileDownloadCallback, and failures are reported as strings. The constructor builds a flat JSON
 * body from the document's fields and credentials and sends a BinaryRequest on a single-use queue.
 * It keeps that queue so cancelQueue can cancel and stop it.
 */
package com.quarero.app.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarero.app.volley.prepare.BinaryRequest;
import com.quarero.app.volley.prepare.PostJson;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.Credentials;
import com.quarero.enterprisemobile.DocumentVersion;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTask {
	FileDownloadCallback apiCallback;
	private RequestQueue queue;
	public static String URL = Constants.getURL() + "/DownloadDocument";
	public static final String TAG = "DownloadDocument";

	private final DocumentVersion document;

	public FileDownloadTask(final Context context, FileDownloadCallback callback, final DocumentVersion document) {

		apiCallback = callback;
		this.document = document;

		JSONObject mainJSON = new JSONObject();
		JSONObject credentialsJSON = new JSONObject();

		Credentials credentials = Helper.readPreferences(context);

		try {

	    // The fields sit at the top level next to Credentials, with no "request" wrapper.
	    mainJSON.put("Descr", document.Descr);
  	  mainJSON.put("VersionNumber", document.VersionNumber);
  	  mainJSON.put("FileName", document.FileName);
  	  mainJSON.put("BrandId", document.BrandId);
		  
			credentialsJSON.put("UserId", credentials.username);
			credentialsJSON.put("Password", credentials.password);
			credentialsJSON.put("AppType", Constants.appType);

			mainJSON.put("Credentials", credentialsJSON);

		} catch (JSONException e1) {
			Log.e(getClass().getSimpleName(), e1.getMessage().toString());
		}

	BinaryRequest request;
	Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
		@Override
		public void onResponse(byte[] result) {

			// An empty body is reported as "File doesn't exist" and nothing is written.
			if (result.length != 0) {

				File documentStorage = ((EnterpriseMobile)context.getApplicationContext()).getDocumentStoragePath(context);

				// Make sure the document storage directory exists.
				if (!documentStorage.exists()) {
					documentStorage.mkdir();
				}

				// Setting files name to device file name.
				document.DeviceFileName = document.FileName;

				// DeviceFileName has just been set on the caller's own DocumentVersion, so the
				// object handed to onFileDownloadFinished carries the local name. The check uses
				// that name and rejects any path that resolves outside storage.
				if (!isInsideDirectory(documentStorage, new File(documentStorage, document.DeviceFileName))) {
					apiCallback.onFileDownloadError("Invalid file name");
					return;
				}

				//Delete file if it exits.
				try {
					File storedFile = new File(documentStorage, document.DeviceFileName);
					if (storedFile.exists()) {
						storedFile.delete();
					}
				}
				catch (Exception ex) {
					apiCallback.onFileDownloadError(ex.getLocalizedMessage());
				}

				//Try to save file in local storage.
				try {
					//Create file.
					File file = new File(documentStorage, document.DeviceFileName);
					// Passing false opens the file in overwrite mode, so no stale bytes stay after
					// the new content.
					FileOutputStream outStream = new FileOutputStream(file, false);

					try {
						//Write file.
						outStream.write(result);
					} finally {
						outStream.close();
					}
				} 
				catch (Exception ex) {
					// A file that was not written is not reported as downloaded.
					apiCallback.onFileDownloadError(ex.getLocalizedMessage());
					return;
				}
				// Reached only after the bytes are written and the stream is closed.
				apiCallback.onFileDownloadFinished(document);
			} 
			else {
				apiCallback.onFileDownloadError("File doesn't exist");
			}
		}

	};

	// Display error message whenever an error occurs
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			apiCallback.onFileDownloadError(error.getLocalizedMessage());
		}
	};

	// The timeout is ten times the JSON one, and TAG is the tag that cancelQueue cancels by.
	request = new BinaryRequest(Request.Method.POST, URL, null, 
			mainJSON.toString(), listener, errorListener, TAG);

	// retry count
	request.setRetryPolicy(new DefaultRetryPolicy(Constants.WS_TIMEOUT * 10,
			Constants.WS_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	// Access the RequestQueue
	queue = PostJson.newRequestQueue(context);
	// Adding request to volley request queue
	queue.add(request);

			}	
	/**
	 * Canonical paths resolve ".." and links before the prefix test. The added separator keeps
	 * /d/docs2/a from passing as if it were inside /d/docs. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String dirPath = directory.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * It will cancel queue
	 */
	public void cancelQueue() {
	  try {
			if (queue != null) {
				queue.cancelAll(TAG);
				// Stopping as well as cancelling ends the queue's threads even if the download
				// never finished.
				queue.stop();
			}
	  
		} catch (Exception e) {
		}
	}
}
