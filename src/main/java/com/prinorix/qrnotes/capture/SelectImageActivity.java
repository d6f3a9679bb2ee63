package com.prinorix.qrnotes.capture;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;

import java.io.InputStream;

/**
 * Opens the system picker at once, scales the chosen image, hands it to ImgDecodeAcitvity through
 * AppSettings.currentBitmap, then finishes.
 */
public class SelectImageActivity extends BaseActivity {
	private static final String TAG = SelectImageActivity.class.getSimpleName();

	/** 请求选择图片 */
	public static int REQUEST_PICK_IMAGE = 1;
	public static int REQUEST_ALT = 2;

	/** 加载图片进行的错误处理 */
	private Handler errorHandler = new SelectImageHandler(this);

	private boolean firstResume = true; // 首次onResume时不关闭

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The flag written in onSaveInstanceState means the picker was already launched, so a
		// recreated screen does not open it again.
		if (null == savedInstance ? false : savedInstance
				.getBoolean("screen_orientation")) {
			// The launch already happened: the next resume without a result is a cancel.
			firstResume = false;
			return;
		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只在有返回数据时处理
		if (data != null && requestCode == REQUEST_PICK_IMAGE) {
			// 回收之前保存的图片
			if (AppSettings.getInstance().currentBitmap != null) {
				// resultCode is not checked; non-null data is enough. The previous shared bitmap
				// is recycled before it is replaced.
				AppSettings.getInstance().currentBitmap.recycle();
				AppSettings.getInstance().currentBitmap = null;
			}
			Uri uri = data.getData();
			Bitmap bitmap = null;
			ContentResolver resolver = getContentResolver();

			try {
				// The picture is read through the resolver, so a provider with no file path
				// (documents, cloud) serves it as the media store does.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = resolver.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inJustDecodeBounds = false;
				// inSampleSize is floor(height / 500), with a minimum of 1. For example, 2000
				// gives 4, 1200 gives 2, and 400 gives 0, which becomes 1. BitmapFactory rounds
				// the value down to a power of two.
				int imageHeight = 500;
				int heightRatio = (int) (options.outHeight / (float) imageHeight);
				options.inSampleSize = (heightRatio <= 0) ? 1 : heightRatio;
				in = resolver.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				AppLog.log(1, "lessenUriImage: " + bitmap.getWidth()
						+ " " + bitmap.getHeight());
			} catch (Exception e) {
				// Any failure, such as an unreadable uri or a null decode making getWidth throw, sends
				// message 1 and passes a null bitmap on. ImgDecodeAcitvity then offers only
				// reselect.
				Message message = new Message();
				message.what = 1;
				errorHandler.sendMessage(message);
				bitmap = null;
			}
			Intent intent = new Intent();
			// 将选中的bitmap先保存起来
			AppSettings.getInstance().currentBitmap = bitmap;
			intent.putExtra("tagslect", true);
			intent.setClass(SelectImageActivity.this,
					ImgDecodeAcitvity.class);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 再次回到前台时关闭界面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is the launch itself. A later resume without a handled result means the
		// picker was cancelled, so the screen closes.
		if (!firstResume) {
			finish();
		} else {
			firstResume = false;
		}
	}

	/**
	 * 记录已经发起过图片选择
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Marks that the picker has already been launched, for the check in onCreate.
		outState.putBoolean("screen_orientation", true);
		super.onSaveInstanceState(outState);

	}
}
