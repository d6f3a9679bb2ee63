package com.prinorix.common.base;

public interface NetResultListener {
	public void onNetResult(Object... args);
}
