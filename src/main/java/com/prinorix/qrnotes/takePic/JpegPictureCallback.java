/*
 * Receives the JPEG bytes from a capture and sends them to the handler stored by
 * CameraManager.takePicture, using the stored message code.
 */
package com.prinorix.qrnotes.takePic;

import android.hardware.Camera;

final class JpegPictureCallback implements Camera.PictureCallback {
	final CameraManager cameraManager;
	JpegPictureCallback(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		if (this.cameraManager.callbackHandler != null) {
			try {
				this.cameraManager.callbackHandler.obtainMessage(
                        this.cameraManager.pictureMessage, data).sendToTarget();
                // Clearing the handler allows one delivery per capture; with no handler the bytes
                // are dropped, and send errors are ignored.
                this.cameraManager.callbackHandler = null;
			} catch (Exception e) {
			}
		}
	}
}
