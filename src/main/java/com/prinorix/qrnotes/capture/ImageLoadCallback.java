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

	ImageLoadCallback(DecodeResultActivity decoderesultactivity) {
		activity = decoderesultactivity;
	}

	@Override
	public final void onLoaded(BitmapDrawable bitmapdrawable, String s) {
		// A missing drawable or bitmap is ignored; nothing is added or recounted.
		if (bitmapdrawable == null || bitmapdrawable.getBitmap() == null) {
			return;
		} else {
			// Both columns are locked, top before bottom; other code locking both should keep that
			// order.
			synchronized (activity.topImageLayout) {
				synchronized (activity.bottomImageLayout) {
					// 图片加到当前较矮的一列
					LinearLayout linearlayout = null;
					// On equal heights the image goes to the top column.
					if (activity.topImageHeight > activity.bottomImageHeight)
						linearlayout = activity.bottomImageLayout;
					else
						linearlayout = activity.topImageLayout;
					activity.addImageItem(linearlayout,
							bitmapdrawable.getBitmap(), s);
					View view = linearlayout.findViewWithTag("tag_btn_add_image");
					if (view != null) {
						int i = view.getHeight();
						linearlayout.removeView(view);
						// Removing the add-image button takes its height off that column's running
						// total.
						if (linearlayout == activity.topImageLayout)
							activity.topImageHeight = activity.topImageHeight - i;
						else if (linearlayout == activity.bottomImageLayout)
							activity.bottomImageHeight = activity.bottomImageHeight - i;
						activity.scrollImages();
					}
				}
			}
		}
	}

	@Override
	public final void onProgress(int i, int j) {
	}

	@Override
	public final void onStateChanged(int i) {
	}
}
