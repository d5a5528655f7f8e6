/*
 * Callback pair receiving a ScanResponse when finished, or a VolleyError on failure.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.ScanResponse;

public interface RemoveScanItemAPICallback {

    void onRemoveScanItemFinished(ScanResponse response);
    void onErrorRemoveScan(VolleyError error);

}
