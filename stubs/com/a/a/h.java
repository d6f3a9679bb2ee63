// Stand-in for com.a.a.h, the obfuscated ZXing bundle's LuminanceSource: it is a
// com.google.zxing.LuminanceSource whose matrix and rows come from a() and a(y, row);
// b() is the width and c() the height.
package com.a.a;

import com.google.zxing.LuminanceSource;

public abstract class h extends LuminanceSource {

	protected h(int width, int height) {
		super(width, height);
	}

	public abstract byte[] a();

	public abstract byte[] a(int y, byte[] row);

	public final int b() {
		return getWidth();
	}

	public final int c() {
		return getHeight();
	}

	@Override
	public final byte[] getMatrix() {
		return a();
	}

	@Override
	public final byte[] getRow(int y, byte[] row) {
		return a(y, row);
	}
}
