package com.prinorix.common.wheel.widget;

/**
 * Told each time the wheel's current item changes.
 */
public interface WheelChangeListener {
	void onChanged();
}
