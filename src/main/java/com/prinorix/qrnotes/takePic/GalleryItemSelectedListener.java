/*
 * Fills the gallery info bar whenever a photo is selected, wrapping the unbounded adapter position
 * onto the photos array.
 */
package com.prinorix.qrnotes.takePic;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final ACTouchGallery activity;

	GalleryItemSelectedListener(ACTouchGallery galleryActivity) {
		activity = galleryActivity;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View selectedView,
			int position, long id) {
		// Position 7 with 3 photos shows index 2, total /3 and the name photos[1].
		activity.indexText.setText(String.valueOf(
					activity.gallery.getSelectedItemPosition() % activity.photos.length + 1));
		activity.totalText.setText("/" + activity.photos.length);
		activity.nameText.setText(activity.photos[activity.gallery
						.getSelectedItemPosition() % activity.photos.length]);
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
		
	}
};
