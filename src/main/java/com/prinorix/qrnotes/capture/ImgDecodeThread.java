/*
 * Decodes the activity's bitmap off the UI thread and reports through activity.uiHandler: code 1
 * when decoding begins, 3 on success and 4 on failure. The bitmap is downscaled first, and if
 * decoding fails, one retry is made after rotating it 90 degrees. cancel may be called from
 * another thread. The synchronized flag is checked between steps, so once cancelled, a run sends
 * no further messages.
 */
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
	/**
	 * Read and written only under this object's lock, through isCancelled and cancel.
	 */
	private boolean cancelled = false;

	ImgDecodeThread(ImgDecodeAcitvity decodeActivity) {
		activity = decodeActivity;
	}

	ImgDecodeThread(ImgDecodeAcitvity decodeActivity, byte unused) {
		this(decodeActivity);
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	final synchronized void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		// With no bitmap, the thread does no work and sends no message.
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
		// Scaling the full source rectangle by matrix gives the bitmap that is actually decoded.
		Bitmap scaledBitmap = Bitmap.createBitmap(activity.bitmap, 0, 0,
				oldWidth, oldHeight, matrix, true);
		if (isCancelled())
			return;
		// 发送消息队列，用于更新UI,提示用户图片解码正在处理，耐心等待
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
		if (isCancelled())
			return;
		try {
			BitmapLuminanceSource source = new BitmapLuminanceSource(
					scaledBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(
					new HybridBinarizer(source));
			activity.decodeResult = ImgDecodeAcitvity.decodeReader
					.decodeWithState(binaryBitmap);
		} catch (Exception exception) {
			if (isCancelled())
				return;
			// 解码失败时旋转90度再试一次
			try {
				Bitmap rotatedBitmap = null;
				Matrix rotation = new Matrix();
				// Any exception from the first attempt, including no barcode found, leads to this
				// rotated retry on the scaled bitmap.
				rotation.setRotate(90F);
				rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
						scaledBitmap.getHeight(), rotation, true);
				BitmapLuminanceSource rotatedSource = new BitmapLuminanceSource(
						rotatedBitmap);
				BinaryBitmap rotatedBinaryBitmap = new BinaryBitmap(
						new HybridBinarizer(rotatedSource));
				activity.decodeResult = ImgDecodeAcitvity.decodeReader
						.decodeWithState(rotatedBinaryBitmap);
			} catch (Exception retryException) {
				Log.d(ImgDecodeAcitvity.TAG, "decode error.");
				if (isCancelled())
					return;
				Message failedMessage = new Message();
				failedMessage.what = 4;
				// Code 4 is sent only when both attempts fail and the run has not been cancelled.
				activity.uiHandler.sendMessage(failedMessage);
				return;
			}
		}
		// Message 3 is sent only when decodeResult is non-null and nothing cancelled.
		if (!isCancelled() && activity.decodeResult != null) {
			Message decodedMessage = new Message();
			decodedMessage.what = 3;
			activity.uiHandler.sendMessage(decodedMessage);
		}
	}
}
