package com.prinorix.common.views;

/**
 * 图片滚动动画
 */
final class ScrollAnimation implements Runnable {
	private final float distancePerMs;
	private final long startTime;
	private final float duration;
	final MyImageView view;

	ScrollAnimation(MyImageView view, long startTime, float distancePerMs) {
		this.view = view;
		this.duration = 200.0F;
		this.startTime = startTime;
		this.distancePerMs = distancePerMs;
	}

	@Override
	public void run() {
		long timeNow = System.currentTimeMillis();
		float dt = Math.min(duration, timeNow - startTime);
		// flingOffset holds the offset already applied, so each frame moves only the difference.
		// For example, an offset of 40 then 60 moves by 20.
		view.postTranslate(0.0F, distancePerMs * dt - this.view.flingOffset);
		this.view.flingOffset = (distancePerMs * dt);
		// Stops reposting once 200 ms have elapsed.
		if (dt < duration)
			this.view.handler.post(this);
	}
}
