/*
 * Pinch-zoom handler for MyGallery's selected MyImageView. Touch down stores the image's current
 * scale, both here and on the gallery. Each two-finger move then scales the image by the
 * finger-distance ratio times that stored scale.
 */
package com.prinorix.common.views;

import android.view.MotionEvent;
import android.view.View;

import com.prinorix.common.base.AppLog;

/**
 * 拖动、缩放事件监听器
 */
final class ZoomTouchListener implements View.OnTouchListener {
	float startDistance;
	float startScale;
	final MyGallery gallery;
	
	ZoomTouchListener(MyGallery gallery){
		this.gallery = gallery;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		View sel = gallery.getSelectedView();
		if (sel instanceof MyImageView ) {
			gallery.selectedImage = (MyImageView) sel;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.startDistance = 0.0F;
				this.startScale = gallery.selectedImage.getCurrentScale();
				gallery.startScale = this.startScale;
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(event.getPointerCount() == 2){//判断双指操作      
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float distance = (float) Math.sqrt(x * x + y * y);
					// The first two-finger move only sets the base distance.
					if (this.startDistance == 0.0F)
						this.startDistance = distance;
					else {
						float scale = distance / this.startDistance;
						gallery.spanRatio = scale;
						if(scale <= this.startScale)
							gallery.selectedImage.scaleAt(this.startScale, AppLog.screenWidth / 2, AppLog.screenHeight / 2);
						// x plus the second X is the first X, so the zoom centres on the first
						// finger; a distance of 150 over 100 with startScale 2 gives scale 3.
						gallery.selectedImage.scaleAt(scale * this.startScale,
								x + event.getX(1), y + event.getY(1));
					}
				}
			}
		}
		return false;//false: gesture can pass to the gallery
	}
}
