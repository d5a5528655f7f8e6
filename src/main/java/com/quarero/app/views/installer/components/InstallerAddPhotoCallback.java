/*
 * Receives the JPEG bytes that InstallerCameraFragment passes on after each captured picture.
 */
package com.quarero.app.views.installer.components;

public interface InstallerAddPhotoCallback {
	void addPhotoItem(byte[] image);
}
