// Stand-in for com.a.a.t, the obfuscated ZXing bundle's WriterException.
package com.a.a;

public final class t extends Exception {
	t(Throwable cause) {
		super(cause);
	}
}
