// Stand-in for com.a.a.o, the obfuscated ZXing bundle's Result; wraps com.google.zxing.Result:
// a() text, b() result points, c() format.
package com.a.a;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class o {
	private final Result z;

	o(Result result) {
		z = result;
	}

	public String a() {
		return z.getText();
	}

	public q[] b() {
		ResultPoint[] points = z.getResultPoints();
		if (points == null)
			return null;
		q[] out = new q[points.length];
		for (int k = 0; k < points.length; k++)
			out[k] = new q(points[k].getX(), points[k].getY());
		return out;
	}

	public a_2 c() {
		return a_2.a(z.getBarcodeFormat());
	}
}
