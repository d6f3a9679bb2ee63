/*
 * Change listener for the city wheel: unless a city scroll is in progress, refreshes only the
 * district wheel via updateWheels(false, false).
 */
package com.prinorix.common.wheel;

import com.prinorix.common.wheel.widget.WheelChangeListener;

/**
 * 市级滚轮滚动事件监听器
 */
final class CityScrollListener implements WheelChangeListener {
	final WheelCities cities;
	
	CityScrollListener(WheelCities cities){
		this.cities = cities;
	}
	
	@Override
	public final void onChanged() {
		if (!cities.cityScrolling) {
			cities.updateWheels(false, false);
		}
	}

}
