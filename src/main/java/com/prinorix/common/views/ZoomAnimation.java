/*
 * Runnable that scales a MyImageView linearly about a fixed focus over 200 ms. It reposts itself
 * on the view's handler until the elapsed time reaches that cap.
 */
package com.prinorix.common.views;

/**
 * 缩放动画
 */
final class ZoomAnimation implements Runnable {
	private final float startScale;
	private final float scalePerMs;
	private final float focusX;
	private final float focusY;
	private final long startTime;
	private final float duration;// 缩放动画的持续时间

	final MyImageView view;

	ZoomAnimation(MyImageView view, long startTime, float startScale,
			float scalePerMs, float focusX, float focusY) {
		this.view = view;
		this.duration = 200.0F;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scalePerMs = scalePerMs;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	@Override
	public void run() {
		long timeNow = System.currentTimeMillis();
		float dt = Math.min(duration, timeNow - startTime);
		// Elapsed time is capped at 200, so startScale 1 with scalePerMs 0.005 ends exactly at 2.
		float scale = startScale + scalePerMs * dt;
		view.scaleAt(scale, this.focusX, this.focusY);
		if (dt < duration) {
			view.handler.post(this);
		}
	}
}
