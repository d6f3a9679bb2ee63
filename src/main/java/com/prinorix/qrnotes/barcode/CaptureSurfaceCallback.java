/*
 * Forwards surface lifecycle events to CaptureActivity through its shared hasSurface flag.
 * initCamera runs once per created surface, and clearing the flag on destruction lets the next
 * creation start the camera again.
 */
package com.prinorix.qrnotes.barcode;

import android.view.SurfaceHolder;

/**
 * 相机预览区域回调。
 */
public final class CaptureSurfaceCallback implements SurfaceHolder.Callback {
	
	final CaptureActivity activity;

	public CaptureSurfaceCallback(CaptureActivity captureActivity){
		activity=captureActivity;
	}
	
	@Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (activity.hasSurface) {// surface 已存在
    } else {
      activity.hasSurface = true;
      activity.initCamera(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    activity.hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

}
