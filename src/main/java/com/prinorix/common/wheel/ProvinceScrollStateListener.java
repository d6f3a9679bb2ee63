/*
 * Sets the province scrolling flag during a scroll so that change events are ignored. When the
 * scroll finishes, it clears the flag and reloads the city and district wheels.
 */
package com.prinorix.common.wheel;

import com.prinorix.common.wheel.widget.WheelScrollListener;

/**
 * 省级滚轮滑动停止事件监听器
 */
final class ProvinceScrollStateListener implements WheelScrollListener {
	final WheelCities cities;
	
	ProvinceScrollStateListener(WheelCities cities){
		this.cities = cities;
	}
	
	@Override
	public final void onScrollStarted() {
		cities.provinceScrolling = true;
	}

	@Override
	public final void onScrollFinished() {
		cities.provinceScrolling = false;
		cities.updateWheels(false, true);
	}
}
