/*
 * Toggles the gallery's info bar on each item tap, hiding it when shown and showing it otherwise.
 * It also sets the activity title to the tapped adapter position, which is not wrapped to the
 * photo count.
 */
package com.prinorix.qrnotes.takePic;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final ACTouchGallery activity;

	GalleryItemClickListener(ACTouchGallery galleryActivity) {
		activity = galleryActivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		activity.setTitle(String.valueOf(position));
		if (activity.infoBar.isShown())
			activity.infoBar.setVisibility(View.GONE);
		else
			activity.infoBar.setVisibility(View.VISIBLE);
	}
};
