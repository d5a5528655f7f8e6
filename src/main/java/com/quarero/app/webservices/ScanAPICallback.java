/*
 * Receives a ScanAPITask's outcome: the parsed ScanResponse or a VolleyError.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.ScanResponse;

public interface ScanAPICallback {
    void onErrorScan(VolleyError error);
    void onScanFinished( ScanResponse scanResponse);
}
