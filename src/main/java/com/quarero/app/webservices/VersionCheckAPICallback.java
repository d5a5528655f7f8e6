/*
 * Receives a VersionCheckAPITask's result: a parsed VersionCheckResponse or a VolleyError.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.VersionCheckResponse;

public interface VersionCheckAPICallback {
    void onVersionCheckError(VolleyError error);
    void onVersionCheckFinished(VersionCheckResponse response);
}
