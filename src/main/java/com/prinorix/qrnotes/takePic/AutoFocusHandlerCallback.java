/*
 * Forwards each auto-focus result to a handler as message 102, with the focus outcome as a
 * Boolean, after a three-second delay. PreviewHandler answers 102 by requesting focus again, so
 * focusing repeats about every three seconds while the preview runs.
 */
package com.prinorix.qrnotes.takePic;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class AutoFocusHandlerCallback implements Camera.AutoFocusCallback {

	final CameraManager cameraManager;
	private final Handler handler;
	private final int messageWhat;

    AutoFocusHandlerCallback(CameraManager cameraManager, Handler handler) {
    	this.cameraManager = cameraManager;
    	this.handler = handler;
    	this.messageWhat = 102;
    }

    @Override
	public final void onAutoFocus(boolean focused, Camera camera) {
    	Message message = this.handler.obtainMessage(this.messageWhat, Boolean.valueOf(focused));
        this.handler.sendMessageDelayed(message, 3000);
    }
}
