// Stand-in for com.a.a.c.m, the obfuscated ZXing bundle's HybridBinarizer; ZXing's own class is
// final, so this Binarizer hands every call on to a com.google.zxing.common.HybridBinarizer.
package com.a.a.c;

import com.a.a.h;
import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

public final class m extends Binarizer {
	private final HybridBinarizer z;

	public m(h source) {
		super(source);
		z = new HybridBinarizer(source);
	}

	@Override
	public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
		return z.getBlackRow(y, row);
	}

	@Override
	public BitMatrix getBlackMatrix() throws NotFoundException {
		return z.getBlackMatrix();
	}

	@Override
	public Binarizer createBinarizer(LuminanceSource source) {
		return z.createBinarizer(source);
	}
}
