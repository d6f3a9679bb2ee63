package com.prinorix.qrnotes.capture;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.prinorix.qrnotes.barcode.ViewfinderView;

/**
 * Hands each possible result point found while decoding to the scan screen's viewfinder, which
 * draws it over the preview.
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final ViewfinderView viewfinder;

	ViewfinderResultPointCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossibleResultPoint(point);
	}
}
