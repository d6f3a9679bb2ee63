package com.prinorix.qrnotes.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.prinorix.qrnotes.barcode.BitmapLuminanceSource;

/**
 * 图片解码线程
 * 
 */
final class ImgDecodeThread extends Thread {
	final ImgDecodeAcitvity activity;
	private boolean cancelled = false;

	ImgDecodeThread(ImgDecodeAcitvity imgdecodeacitvity) {
		activity = imgdecodeacitvity;
	}

	ImgDecodeThread(ImgDecodeAcitvity imgdecodeacitvity, byte byte0) {
		this(imgdecodeacitvity);
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	final synchronized void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		// Without a bitmap the thread ends silently and sends no message.
		if (activity.bitmap == null)
			return;
		// 获取原始图片的长宽值
		int oldWidth = activity.bitmap.getWidth();
		int oldHeight = activity.bitmap.getHeight();
		int newWidth;
		int newHeight;
		// 图片短于500时，不做压缩
		if (oldWidth < 500 || oldHeight < 500) {
			newWidth = oldWidth;
			newHeight = oldHeight;
		} else if (oldWidth < 1500 || oldHeight < 1500) {
			// 图片小于1500，长宽值缩小一半
			newWidth = oldWidth / 2;
			newHeight = oldHeight / 2;
		} else {
			// 图片大于1500，长宽值缩小为原来的1/4
			newWidth = oldWidth / 4;
			newHeight = oldHeight / 4;
		}
		// 计算获得缩放比例
		float scaleWidth = ((float) newWidth) / oldWidth;
		float scaleHeight = ((float) newHeight) / oldHeight;
		// 设置图片处理所需的缩放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Matrix mat = new Matrix();
		mat.postScale(scaleWidth / 4, scaleHeight / 4);
		Bitmap.createBitmap(activity.bitmap, 0, 0,
				activity.bitmap.getWidth(), activity.bitmap.getHeight(), mat,
				true);
		Bitmap bm = Bitmap.createBitmap(activity.bitmap, 0, 0,
				oldWidth, oldHeight, matrix, true);
		// Cancellation is checked between steps; once cancelled, no further message is sent.
		if (isCancelled())
			return;
		// 发送消息队列，用于更新UI,提示用户图片解码正在处理，耐心等待
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
		if (isCancelled())
			return;
		try {
			Bitmap bitmap1 = bm;
			BitmapLuminanceSource bitmapluminancesource = new BitmapLuminanceSource(
					bitmap1);
			BinaryBitmap c1 = new BinaryBitmap(
					new HybridBinarizer(bitmapluminancesource));
			activity.luminanceSource = ImgDecodeAcitvity.decodeReader
					.decodeWithState(c1);
		} catch (Exception exception2) {
			if (isCancelled())
				return;
			// 解码失败时旋转90度再试一次
			try {
				Bitmap bitmap = null;
				Matrix matrix1 = new Matrix();
				// The retry rotates the scaled bitmap, not the original, by 90 degrees.
				matrix1.setRotate(90F);
				bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix1, true);
				BitmapLuminanceSource bitmapluminancesource1 = new BitmapLuminanceSource(
						bitmap);
				BinaryBitmap c = new BinaryBitmap(
						new HybridBinarizer(bitmapluminancesource1));
				activity.luminanceSource = ImgDecodeAcitvity.decodeReader
						.decodeWithState(c);
			} catch (Exception exception) {
				Log.d(ImgDecodeAcitvity.TAG, "decode error.");
				if (isCancelled())
					return;
				// Both attempts failed, so message 4 shows the error.
				Message message2 = new Message();
				message2.what = 4;
				activity.uiHandler.sendMessage(message2);
				return;
			}
		}
		// Message 3 is sent only when luminanceSource is non-null and nothing cancelled.
		if (!isCancelled() && activity.luminanceSource != null) {
			Message message1 = new Message();
			message1.what = 3;
			activity.uiHandler.sendMessage(message1);
		}
	}
}
