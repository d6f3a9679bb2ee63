/*
 * Receives the province, city and district names selected when confirm is clicked.
 */
package com.prinorix.common.wheel;

/**
 * 滚轮控件确定按钮监听器
 */
public interface WheelConfirmListener {
	void onConfirm(String province, String city, String district);
}
