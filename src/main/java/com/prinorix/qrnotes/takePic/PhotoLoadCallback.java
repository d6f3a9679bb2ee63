/*
 * Updates one gallery image view and the shared progress bar while ImageLoader fetches a photo
 * that the adapter had no cached copy of. Status and progress reports drive the bar. A finished
 * load stores the bitmap in the adapter's currentBitmap and applies it to the view with the same
 * layout steps as PhotoGalleryAdapter.getView.
 */
package com.prinorix.qrnotes.takePic;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.image.LoadListener;
import com.prinorix.common.views.MyImageView;

final class PhotoLoadCallback implements LoadListener {

	final PhotoGalleryAdapter adapter;
	private final MyImageView imageView;
	private final ProgressBar progressBar;

	PhotoLoadCallback(PhotoGalleryAdapter adapter, ProgressBar progressBar,
			MyImageView imageView) {
		this.adapter = adapter;
		this.progressBar = progressBar;
		this.imageView = imageView;
	}
	@Override
	public final void onStateChanged(int newStatus) {
		// Status 1 shows the bar, 0 and -1 hide it, and 2 or any other value leaves it as it is.
		if ((newStatus != 2)) {
			if ((newStatus == 1)) {
				this.progressBar.setVisibility(View.VISIBLE);
			} else if ((newStatus == 0)) {
				this.progressBar.setVisibility(View.GONE);
			} else if ((newStatus == -1)) {
				this.progressBar.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public final void onProgress(int total, int progress) {
		// The maximum is reset on each report, so the bar follows the total of the current load.
		this.progressBar.setMax(total);
		this.progressBar.setProgress(progress);
	}

	@Override
	public final void onLoaded(BitmapDrawable drawable, String url) {
		// A null drawable or bitmap leaves the view empty.
		if ((drawable != null) && (drawable.getBitmap() != null)) {
			this.adapter.currentBitmap = drawable.getBitmap();
			// The real bitmap size replaces the screen size the view was created with.
			this.imageView.setImageWidth(this.adapter.currentBitmap.getWidth());
			this.imageView.setImageHeight(this.adapter.currentBitmap.getHeight());
			Gallery.LayoutParams fillLayoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
			this.imageView.setLayoutParams(fillLayoutParams);
			this.imageView.setImageBitmap(this.adapter.currentBitmap);
			Gallery.LayoutParams screenLayoutParams = new Gallery.LayoutParams(
					AppLog.screenWidth, AppLog.screenHeight);
			this.imageView.setLayoutParams(screenLayoutParams);
		}
	}
}
