/*
 * Change listener for the province wheel: unless a province scroll is in progress, reloads the
 * city and district wheels through updateWheels(false, true).
 */
package com.prinorix.common.wheel;

import com.prinorix.common.wheel.widget.WheelChangeListener;

/**
 * 省级滚轮滚动事件监听器
 */
final class ProvinceScrollListener implements WheelChangeListener {
	final WheelCities cities;
	
	ProvinceScrollListener(WheelCities cities){
		this.cities = cities;
	}
	
	@Override
	public final void onChanged() {
		if(!cities.provinceScrolling){
			cities.updateWheels(false, true);
		}
	}
}
