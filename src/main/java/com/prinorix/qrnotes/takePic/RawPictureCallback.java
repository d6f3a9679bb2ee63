/*
 * Does nothing with raw picture data; CameraManager passes it to takePicture together with the
 * shutter and JPEG callbacks.
 */
package com.prinorix.qrnotes.takePic;

import android.hardware.Camera;

final class RawPictureCallback implements Camera.PictureCallback {
	final CameraManager cameraManager;
	RawPictureCallback(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
	}
}
