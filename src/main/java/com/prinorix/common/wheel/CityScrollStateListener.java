/*
 * Marks the city wheel as scrolling while a scroll runs, which mutes CityScrollListener. When
 * scrolling finishes, it clears the flag and refreshes the district wheel once.
 */
package com.prinorix.common.wheel;

import com.prinorix.common.wheel.widget.WheelScrollListener;

/**
 * 市级滚轮滑动停止事件监听器
 */
final class CityScrollStateListener implements WheelScrollListener {
	final WheelCities cities;
	
	CityScrollStateListener(WheelCities cities){
		this.cities = cities;
	}

	@Override
	public final void onScrollStarted() {
		cities.cityScrolling = true;
	}

	@Override
	public final void onScrollFinished() {
		cities.cityScrolling = false;
		cities.updateWheels(false, false);
	}

}
