package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.CloseGroupResponse;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface CloseGroupAPICallback {

  /**
   * Called with the parsed response; Affected is forced to -1 when the call was a cancel.
   */
  void onCloseGroupRequestFinished(CloseGroupResponse closeGroupResponse);
  /**
   * Called on Volley network or HTTP failures, not on parse failures.
   */
  void onErrorCloseGroup(VolleyError error);
}
