package com.prinorix.common.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView. The wheel asks for the count and for a row view each time it
 * draws, so an adapter may change its items after it is set.
 */
public interface WheelContentAdapter {
	int getItemsCount();

	/** The view of row index; cachedView is an earlier row view that may be reused, or null. */
	View getItem(int index, View cachedView, ViewGroup parent);
}
