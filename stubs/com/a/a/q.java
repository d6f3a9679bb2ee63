// Stand-in for com.a.a.q, the obfuscated ZXing bundle's ResultPoint: a() x, b() y.
package com.a.a;

public final class q {
	private final float x;
	private final float y;

	public q(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float a() {
		return x;
	}

	public float b() {
		return y;
	}
}
