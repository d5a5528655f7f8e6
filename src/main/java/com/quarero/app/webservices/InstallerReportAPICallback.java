/*
 * Receives a report submission's response, or a VolleyError for report or photo failures.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;

public interface InstallerReportAPICallback {

    void onReportSubmitted(Object response);

    void onReportSendError(VolleyError error);

    void onPhotosSendError(VolleyError error);

}
