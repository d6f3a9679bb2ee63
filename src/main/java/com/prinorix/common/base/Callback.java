package com.prinorix.common.base;

public interface Callback {
	public void invoke(Object... args);
}
