package com.prinorix.common.views;

/**
 * 图片滚动动画
 */
final class ScrollAnimation implements Runnable {
	private final float distance;
	private final long startTime;
	private final float duration;
	final MyImageView view;

	ScrollAnimation(MyImageView view, long startTime, float verticalDistance) {
		this.view = view;
		this.duration = 200.0F;
		this.startTime = startTime;
		this.distance = verticalDistance;
	}

	@Override
	public void run() {
		long timeNow = System.currentTimeMillis();
		float dt = Math.min(duration, timeNow - startTime);
		// flingVelocity holds the offset already applied, so each frame moves only the difference.
		// For example, an offset of 40 then 60 moves by 20.
		view.postTranslate(0.0F, distance * dt - this.view.flingVelocity);
		this.view.flingVelocity = (distance * dt);
		// Stops reposting once 200 ms have elapsed.
		if (dt < duration)
			this.view.handler.post(this);
	}
}
