package com.prinorix.common.wheel.widget;

/**
 * Told when a touch scroll of the wheel starts and when the wheel has stopped on an item.
 */
public interface WheelScrollListener {
	void onScrollStarted();

	void onScrollFinished();
}
