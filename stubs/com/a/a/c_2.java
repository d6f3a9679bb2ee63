// Stand-in for com.a.a.c (renamed c_2), the obfuscated ZXing bundle's BinaryBitmap; wraps
// com.google.zxing.BinaryBitmap.
package com.a.a;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;

public final class c_2 {
	final BinaryBitmap z;

	public c_2(Binarizer binarizer) {
		z = new BinaryBitmap(binarizer);
	}
}
