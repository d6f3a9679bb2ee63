// Stand-in for com.google.zxing.client.android.camera.PlanarYUVLuminanceSource, the luminance source
// over a camera preview frame in ZXing's Android client: the Y plane of an NV21 frame, already rotated
// and cropped by the camera manager CameraManager. renderCroppedGreyscaleBitmap() renders it as a
// mutable greyscale bitmap.
package com.google.zxing.client.android.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {
	private final byte[] luminances;

	public PlanarYUVLuminanceSource(byte[] luminances, int width, int height) {
		super(width, height);
		this.luminances = luminances;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		// There is no check on y. ZXing throws IllegalArgumentException for a row outside the
		// image, while here System.arraycopy fails instead.
		if (row == null || row.length < getWidth())
			row = new byte[getWidth()];
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	public Bitmap renderCroppedGreyscaleBitmap() {
		int[] pixels = new int[luminances.length];
		for (int k = 0; k < pixels.length; k++)
			pixels[k] = 0xff000000 | (luminances[k] & 0xff) * 0x010101;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		return bitmap;
	}
}
