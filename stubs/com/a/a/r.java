// Stand-in for com.a.a.r, the obfuscated ZXing bundle's ResultPointCallback: a(point) is told of
// each possible result point found while decoding.
package com.a.a;

public interface r {
	void a(q point);
}
