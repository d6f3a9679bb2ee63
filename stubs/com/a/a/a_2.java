// Stand-in for com.a.a.a (renamed a_2), the obfuscated ZXing bundle's BarcodeFormat; hands on to
// com.google.zxing.BarcodeFormat. Constants follow ZXing's order (a AZTEC ... p UPC_EAN_EXTENSION,
// q MAXICODE); toString gives the ZXing name, which the app stores as the record's type.
package com.a.a;

import com.google.zxing.BarcodeFormat;

public enum a_2 {
	a(BarcodeFormat.AZTEC), b(BarcodeFormat.CODABAR), c(BarcodeFormat.CODE_39), d(BarcodeFormat.CODE_93),
	e(BarcodeFormat.CODE_128), f(BarcodeFormat.DATA_MATRIX), g(BarcodeFormat.EAN_8), h(BarcodeFormat.EAN_13),
	i(BarcodeFormat.ITF), j(BarcodeFormat.PDF_417), k(BarcodeFormat.QR_CODE), l(BarcodeFormat.RSS_14),
	m(BarcodeFormat.RSS_EXPANDED), n(BarcodeFormat.UPC_A), o(BarcodeFormat.UPC_E),
	p(BarcodeFormat.UPC_EAN_EXTENSION), q(BarcodeFormat.MAXICODE);

	final BarcodeFormat z;

	a_2(BarcodeFormat format) {
		z = format;
	}

	static a_2 a(BarcodeFormat format) {
		for (a_2 v : values())
			if (v.z == format)
				return v;
		return null;
	}

	@Override
	public String toString() {
		return z.toString();
	}
}
