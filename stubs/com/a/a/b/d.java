// Stand-in for the obfuscated ZXing bundle's luminance source over a camera preview frame (its
// PlanarYUVLuminanceSource): the Y plane of an NV21 frame, already rotated and cropped by the
// camera manager com.a.a.b.c. e() renders it as a mutable greyscale bitmap.
package com.a.a.b;

import android.graphics.Bitmap;

import com.a.a.h;

public final class d extends h {
	private final byte[] luminances;

	public d(byte[] luminances, int width, int height) {
		super(width, height);
		this.luminances = luminances;
	}

	@Override
	public byte[] a() {
		return luminances;
	}

	@Override
	public byte[] a(int y, byte[] row) {
		if (row == null || row.length < b())
			row = new byte[b()];
		System.arraycopy(luminances, y * b(), row, 0, b());
		return row;
	}

	public Bitmap e() {
		int[] pixels = new int[luminances.length];
		for (int k = 0; k < pixels.length; k++)
			pixels[k] = 0xff000000 | (luminances[k] & 0xff) * 0x010101;
		Bitmap bitmap = Bitmap.createBitmap(b(), c(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, b(), 0, 0, b(), c());
		return bitmap;
	}
}
