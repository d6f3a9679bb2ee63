/*
 * Called with no arguments when the WheelCities cancel button is clicked.
 */
package com.prinorix.common.wheel;

/**
 * 滚轮控件取消按钮监听器
 */
public interface WheelCancelListener {
	void onCancel();
}
