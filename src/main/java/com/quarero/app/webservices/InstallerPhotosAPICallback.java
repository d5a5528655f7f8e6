/*
 * Callback contract with one method receiving a photo upload's response.
 */
package com.quarero.app.webservices;

public interface InstallerPhotosAPICallback {

    void onPhotosSubmitted(Object response);

}
