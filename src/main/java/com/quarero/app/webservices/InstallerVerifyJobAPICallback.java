/*
 * Receives a parsed InstallerVerifyJobResponse, or an error given as a VolleyError plus a message,
 * either of which may be null.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;

public interface InstallerVerifyJobAPICallback {

    void onVerifyJobFinished(InstallerVerifyJobResponse response);

    void onVerifyJobError(VolleyError error, String message);
}
