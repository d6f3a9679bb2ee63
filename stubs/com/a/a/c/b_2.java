// Stand-in for com.a.a.c.b (renamed b_2), the obfuscated ZXing bundle's BitMatrix; wraps
// com.google.zxing.common.BitMatrix: fields a width and b height, a(x, y) the bit.
package com.a.a.c;

import com.google.zxing.common.BitMatrix;

public final class b_2 {
	public final int a;
	public final int b;
	private final BitMatrix z;

	public b_2(BitMatrix matrix) {
		z = matrix;
		a = matrix.getWidth();
		b = matrix.getHeight();
	}

	public boolean a(int x, int y) {
		return z.get(x, y);
	}
}
