/*
 * Lets a caller signal an implementer through one method that takes no arguments and returns
 * nothing.
 */
package com.quarero.app.views.installer.components;

public interface InstallerPhotosCallback {
	void prepareToDownloadPhotos();
}
