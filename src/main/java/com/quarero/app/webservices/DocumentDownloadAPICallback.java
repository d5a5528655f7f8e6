package com.quarero.app.webservices;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface DocumentDownloadAPICallback {

  /**
   * Receives the saved file name, relative to the document storage directory.
   */
  void onFileDownloadFinished(String fileName);
  /**
   * Receives a readable message; it may be null when the exception has no message.
   */
  void onFileDownloadError(String error);

}
