package com.quarero.app.webservices;

import com.android.volley.VolleyError;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface InstallerMaintenanceOnlyAPICallback {

  /**
   * Receives the result as a plain Object; callers cast it themselves.
   */
  void onMaintItemsSubmitted(Object response);
  /**
   * Called with the Volley error when sending fails.
   */
  void onMaintItemsSendError(VolleyError error);

}
