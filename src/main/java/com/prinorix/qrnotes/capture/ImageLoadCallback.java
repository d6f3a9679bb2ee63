/*
 * Receives loaded bitmaps and places each into one of the result activity's two image columns,
 * balancing them by the heights the activity tracks.
 */
package com.prinorix.qrnotes.capture;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.prinorix.common.image.LoadListener;

/**
 * 图片加载事件处理，
 */
final class ImageLoadCallback implements LoadListener {
	final DecodeResultActivity activity;

	ImageLoadCallback(DecodeResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public final void onLoaded(BitmapDrawable drawable, String key) {
		// A null drawable or bitmap is ignored, so a failed load adds nothing.
		if (drawable == null || drawable.getBitmap() == null) {
			return;
		} else {
			// Both columns are locked in the same order, top then bottom, while their heights are
			// compared and changed.
			synchronized (activity.topImageLayout) {
				synchronized (activity.bottomImageLayout) {
					// 图片加到当前较矮的一列
					LinearLayout column = null;
					// Ties go to the top column: heights 300 and 300 pick top, while 400 and 300
					// pick bottom.
					if (activity.topImageHeight > activity.bottomImageHeight)
						column = activity.bottomImageLayout;
					else
						column = activity.topImageLayout;
					activity.addImageItem(column,
							drawable.getBitmap(), key);
					// If the add-image button is in the chosen column, it is removed and its
					// height is subtracted from that column's tracked height before scrolling.
					View addButton = column.findViewWithTag("tag_btn_add_image");
					if (addButton != null) {
						int height = addButton.getHeight();
						column.removeView(addButton);
						if (column == activity.topImageLayout)
							activity.topImageHeight = activity.topImageHeight - height;
						else if (column == activity.bottomImageLayout)
							activity.bottomImageHeight = activity.bottomImageHeight - height;
						activity.scrollImages();
					}
				}
			}
		}
	}

	@Override
	public final void onProgress(int size, int progress) {
	}

	@Override
	public final void onStateChanged(int state) {
	}
}
