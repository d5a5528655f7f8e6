package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.ConfigurationResponse;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface GetConfigurationAPICallback {
  /**
   * The task catches these exceptions and only logs them; onErrorConfiguration is not called for
   * them.
   */
  void onGetConfigurationFinished(ConfigurationResponse configurationResponse) throws FileNotFoundException, IOException;

  /**
   * Called on Volley network or HTTP failures only.
   */
  void onErrorConfiguration(VolleyError error);
}
