// Stand-in for com.a.a.f (renamed f_2), the obfuscated ZXing bundle's EncodeHintType; hands on to
// com.google.zxing.EncodeHintType (a ERROR_CORRECTION, b CHARACTER_SET).
package com.a.a;

import com.google.zxing.EncodeHintType;

public enum f_2 {
	a(EncodeHintType.ERROR_CORRECTION), b(EncodeHintType.CHARACTER_SET);

	final EncodeHintType z;

	f_2(EncodeHintType type) {
		z = type;
	}
}
