package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.InstallerVerifyJobResponse;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface InstallerDownloadPhotosAPICallback {

  /**
   * Receives the job's photos, parsed as an InstallerVerifyJobResponse.
   */
  void onPhotosDownloaded(InstallerVerifyJobResponse installerVerifyJobResponse);
  /**
   * Either error is set and friendlyMessage is null, or error is null and friendlyMessage is set
   * after a parse failure.
   */
  void onPhotosDownloadedError(VolleyError error, String friendlyMessage);

}
