/*
 * Supplies image views for the endless gallery, mapping each position onto the photo path list
 * with a modulo. A cached bitmap is shown at once. Otherwise an empty view is returned, the shared
 * progress bar is shown, and ImageLoader fills the view later through PhotoLoadCallback. getView
 * and that callback share currentBitmap, which holds the most recently handled bitmap.
 */
package com.prinorix.qrnotes.takePic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.image.ImageLoader;
import com.prinorix.common.views.MyImageView;

public final class PhotoGalleryAdapter extends BaseAdapter {

	private String[] photoPaths;
	private Context context;
	private ProgressBar progressBar;
	Bitmap currentBitmap = null;

	public PhotoGalleryAdapter(Context context, String[] photoPaths,
			ProgressBar progressBar) {
		this.context = context;
		this.photoPaths = photoPaths;
		this.progressBar = progressBar;
	}

	@Override
	public final int getCount() {
		// Makes the gallery scroll without end; getView wraps positions to the real photo count.
		return Integer.MAX_VALUE;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView;

		// Position 5 with 2 paths loads photoPaths[1]; an empty photoPaths array makes this modulo
		// throw ArithmeticException.
		String url = photoPaths[position % photoPaths.length];
		// The screen size stands in for the image size until a bitmap is known.
		int imageWidth = AppLog.screenWidth;
		int imageHeight = AppLog.screenHeight;
		boolean loaded = false;

		BitmapDrawable drawable = ImageLoader.loadFromCache(url);
		currentBitmap = null;
		// Hidden first, and shown again below only on a cache miss.
		progressBar.setVisibility(View.GONE);

		if (drawable != null) {
			currentBitmap = drawable.getBitmap();
			if (currentBitmap != null) {
				loaded = true;
				imageWidth = currentBitmap.getWidth();
				imageHeight = currentBitmap.getHeight();
			} else {
				loaded = false;
			}
		}

		imageView = new MyImageView(context, imageWidth, imageHeight);
		Gallery.LayoutParams layout = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layout);
		imageView.setImageBitmap(currentBitmap);
		// The final layout is screen-sized and replaces the fill-parent params set just above.
		layout = new Gallery.LayoutParams(AppLog.screenWidth,
				AppLog.screenHeight);
		imageView.setLayoutParams(layout);

		// On a miss the view starts without a bitmap; the callback sets it when loading finishes.
		if (!loaded) {
			progressBar.setVisibility(View.VISIBLE);

			try {
				ImageLoader.load("", url, null, new PhotoLoadCallback(this,
						progressBar, imageView));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageView;
	}

}
