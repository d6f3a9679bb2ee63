/*
 * Reacts to two message codes for the camera activity. 101 carries the JPEG from a capture: it is
 * decoded, rotated upright, cached under a timestamp name, and returned to the caller as the
 * activity result before the activity finishes. 102 arrives three seconds after each focus attempt
 * and asks for focus again.
 */
package com.prinorix.qrnotes.takePic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prinorix.common.image.ImageCache;
import com.prinorix.qrnotes.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Handler for camera preview
 * 
 * 
 */
final class PreviewHandler extends Handler {
	final QrCameraPreview activity;

	PreviewHandler(QrCameraPreview qrCameraPreviewActivity) {
		activity = qrCameraPreviewActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// get bytes
		case 101:
			if ((msg == null) || (msg.obj == null))
				return;
			// Turns the torch off first, so it does not stay lit once the photo is taken.
			if (activity.lightOn)
				activity.setFlashLight(activity.lightButton, false);
			final byte[] jpegBytes = (byte[]) msg.obj;

			// decodes to bitmap
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0,
						jpegBytes.length, null);
			} catch (OutOfMemoryError e) {
				// If memory runs out while decoding, the activity stays open with no result.
				return;
			}

			// rotate bitmap
			Matrix matrix = new Matrix();
			matrix.reset();
			// Rotates by 90 degrees to match the display orientation set in openCamera.
			matrix.setRotate(90.0F);
			// generate new rotated bitmap
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.photoView.setImageBitmap(rotatedBitmap);
			activity.photoView.setVisibility(View.VISIBLE);
			// The name is the capture time to the second with a .jpg suffix; QrCameraPreview uses
			// it to delete the cached copy when a photo is discarded.
			activity.photoName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			ImageCache.cacheBitmap(activity.photoName, rotatedBitmap);
			activity.lightButton.setText(R.string.take_picture_cancel);
			activity.takePictureButton.setText(R.string.take_picture_confirm);

			Intent intent = new Intent();
			intent.putExtra("photos", activity.photoName);
			activity.setResult(QrCameraPreview.RESULT_OK, intent);
			activity.finish();
			break;
		// auto focus
		case 102:
			// Keeps focusing in a loop that stops once the preview stops, since requestAutoFocus
			// then does nothing.
			CameraManager.getInstance().requestAutoFocus(activity.handler);
			break;
		}
	}
}
