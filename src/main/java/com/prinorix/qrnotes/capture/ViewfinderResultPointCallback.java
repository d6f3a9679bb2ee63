package com.prinorix.qrnotes.capture;

import com.a.a.q;
import com.a.a.r;
import com.prinorix.qrnotes.barcode.ViewfinderView;

/**
 * Hands each possible result point found while decoding to the scan screen's viewfinder, which
 * draws it over the preview.
 */
final class ViewfinderResultPointCallback implements r {
	private final ViewfinderView viewfinder;

	ViewfinderResultPointCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void a(q point) {
		viewfinder.addPossibleResultPoint(point);
	}
}
