// Stand-in for com.a.a.e (renamed e_2), the obfuscated ZXing bundle's DecodeHintType; hands on to
// com.google.zxing.DecodeHintType (d TRY_HARDER, e CHARACTER_SET, h NEED_RESULT_POINT_CALLBACK).
package com.a.a;

import com.google.zxing.DecodeHintType;

public enum e_2 {
	d(DecodeHintType.TRY_HARDER), e(DecodeHintType.CHARACTER_SET), h(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

	final DecodeHintType z;

	e_2(DecodeHintType type) {
		z = type;
	}
}
