/*
 * Empty shutter callback that CameraManager passes to takePicture, so the shutter moment triggers
 * no action.
 */
package com.prinorix.qrnotes.takePic;

import android.hardware.Camera;

final class ShutterCallbackImpl implements Camera.ShutterCallback {
	final CameraManager cameraManager;
	ShutterCallbackImpl(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}
	@Override
	public final void onShutter() {
	}
}
