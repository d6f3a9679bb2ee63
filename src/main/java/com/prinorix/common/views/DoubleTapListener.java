/*
 * Double-tap handler for MyGallery: when the selected child is a MyImageView, it becomes the
 * gallery's selectedImage and animates a zoom about the screen centre. The zoom goes back to its
 * fit scale when the image is currently enlarged beyond it, and otherwise goes to scale 1.
 */
package com.prinorix.common.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prinorix.common.base.AppLog;

/**
 * 双击事件监听类
 */
final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	final MyGallery gallery;

	DoubleTapListener(MyGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent ev) {
		View sel = gallery.getSelectedView();
		if (sel instanceof MyImageView) {
			gallery.selectedImage = (MyImageView) sel;
			if (gallery.selectedImage.getCurrentScale() > gallery.selectedImage
					.getFitScale()) {
				gallery.selectedImage
						.animateZoom(gallery.selectedImage.getFitScale(),
								AppLog.screenWidth / 2, AppLog.screenHeight / 2);
			} else {
				gallery.selectedImage.animateZoom(1.0F, AppLog.screenWidth / 2,
						AppLog.screenHeight / 2);
			}
		}
		return true;
	}
}
