// Stand-in for com.a.a.g.a.n, the obfuscated ZXing bundle's QR ErrorCorrectionLevel; hands on to
// com.google.zxing.qrcode.decoder.ErrorCorrectionLevel (d = H, the only one the app uses).
package com.a.a.g.a;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public enum n {
	d(ErrorCorrectionLevel.H);

	public final ErrorCorrectionLevel z;

	n(ErrorCorrectionLevel level) {
		z = level;
	}
}
