/*
 * Closes the gallery activity when its title button is clicked.
 */
package com.prinorix.qrnotes.takePic;

import android.view.View;

final class GalleryCloseListener implements android.view.View.OnClickListener {
	final ACTouchGallery activity;
	GalleryCloseListener(ACTouchGallery galleryActivity) {
		activity = galleryActivity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
