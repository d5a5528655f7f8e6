package com.quarero.app.webservices;

import com.quarero.enterprisemobile.DocumentVersion;

/**
 * This interface is use to callback the response into the calling activity.
 */
public interface FileDownloadCallback {
  /**
   * Receives the same DocumentVersion that was passed in, with DeviceFileName now set.
   */
  void onFileDownloadFinished(DocumentVersion document);
  void onFileDownloadProgress(int progress);
  /**
   * Receives a readable message; it may be null when the exception has no message.
   */
  void onFileDownloadError(String error);
}
