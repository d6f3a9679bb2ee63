package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

/**
 * result界面的消息处理
 */
final class ResultHandler extends Handler {
	final DecodeResultActivity activity;

	ResultHandler(DecodeResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		// 10 save, 11/12/13 from ResultSaveThread (saved, failed, empty content), 14 add-photo
		// tile, 15 edit; others are ignored.
		switch (message.what) {
		default:
			break;

		case 10:
			activity.startRecordWorker();
			break;

		case 11:
			// The screen already shows what was stored; scanRecord now holds the stored row, so
			// its id is set and cancel deletes it from here on.
			break;

		case 12:
			activity.showMessage(R.string.unknow_error);
			break;

		case 13:
			activity.showMessage(R.string.msg_edit_result);
			break;

		case 14:
			// Same lock order as ImageLoadCallback: top, then bottom.
			synchronized (activity.topImageLayout) {
				synchronized (activity.bottomImageLayout) {
					// Only one add-photo tile: ImageLoadCallback takes it out of the column a new
					// photo went into and asks for it again.
					if (activity.topImageLayout.findViewWithTag("tag_btn_add_image") == null
							&& activity.bottomImageLayout.findViewWithTag("tag_btn_add_image") == null) {
						// 添加按钮放到当前较矮的一列，高度相同时放上面一列
						LinearLayout column;
						if (activity.topImageHeight > activity.bottomImageHeight)
							column = activity.bottomImageLayout;
						else
							column = activity.topImageLayout;
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.btn_add_image);
						activity.addImageItem(column, bitmap, "tag_btn_add_image");
					}
				}
			}
			break;

		case 15:
			activity.showEditLayout();
			break;
		}
	}
}
