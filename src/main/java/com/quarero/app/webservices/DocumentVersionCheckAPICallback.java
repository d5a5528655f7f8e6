package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.DocumentVersionsCheckResponse;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface DocumentVersionCheckAPICallback {

  /**
   * Receives the server's answer, parsed into the same type that was sent.
   */
  void onDocumentVersionsChecked(DocumentVersionsCheckResponse documentVersionResponse);
  /**
   * Called on Volley network or HTTP failures only.
   */
  void onDocumentVersionsError(VolleyError error);

}
