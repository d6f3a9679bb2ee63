/*
 * Handles messages posted by ImgDecodeThread and updates ImgDecodeAcitvity's views on the thread
 * that owns this handler. Code 1 shows a processing status. Code 4 shows a failure and re-enables
 * image selection. Code 3 converts the decoded text and starts the next activity with it. Other
 * codes are ignored.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.prinorix.common.image.StringUtils;
import com.prinorix.common.base.AppSettings;

import java.io.UnsupportedEncodingException;

/**
 * 扫描结果消息
 * 
 */
final class ImgDecodeHandler extends Handler {
	// 此成员域在构造函数中被初始化，是一个ImgDecodeAcitvity实例
	final ImgDecodeAcitvity activity;

	ImgDecodeHandler(ImgDecodeAcitvity decodeActivity) {
		activity = decodeActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		Intent intent;
		switch (message.what) {
		default:
			break;

		case 1: // '\001'
			activity.statusView
					.setText(com.prinorix.qrnotes.R.string.handle_img_text);
			break;

		// Failure path: the status turns red, the progress bar is hidden, and the result text
		// becomes the length-exceeded prefix plus the maximum-length text. The confirm button is
		// disabled and greyed.
		case 4: // '\004'
			activity.statusView.setTextColor(Color.RED);
			activity.statusView.setText(com.prinorix.qrnotes.R.string.submit_error);
			ProgressBar progressBar = (ProgressBar) activity
					.findViewById(com.prinorix.qrnotes.R.id.layout_progress_bar);
			progressBar.setVisibility(View.GONE);
			String prefix = activity.context
					.getString(com.prinorix.qrnotes.R.string.prefix_len_exceed);
			String maxLengthText = activity.context
					.getString(com.prinorix.qrnotes.R.string.hand_input_max_len);
			activity.resultView.setText((new StringBuilder(String.valueOf(prefix))).append(maxLengthText)
					.toString());
			activity.confirmButton.setEnabled(false);
			Resources resources = activity.getResources();
			activity.confirmButton.setTextColor(resources
					.getColor(com.prinorix.qrnotes.R.color.button_down_color_dark));
			// Decoding is stopped before select is re-enabled, so the user can pick another image.
			activity.stopDecoding();
			activity.selectButton.setEnabled(true);
			break;

		case 3: // '\003'
			intent = new Intent();
			// 解码获得的数据变为String类型
			String rawText = activity.decodeResult.getText();
			String text;
			try {
				// The decoder reads bytes as ISO-8859-1, so encoding the text back to ISO-8859-1
				// recovers the raw bytes, which are then read as UTF-8.
				text = new String(rawText.getBytes("ISO-8859-1"),
						"utf-8");
				boolean isBmp = StringUtils.isBmpText(text);
				String gbText = "";
				if (isBmp)
					gbText = "";
				else
					gbText = new String(rawText.getBytes("ISO-8859-1"),
							"GB2312");
				// 不是有效的utf-8文本时按GB2312解码
				if (!isBmp)
					text = gbText;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If a charset is unsupported, the result is sent as an empty string.
				text = "";
			}
			intent.putExtra("result", text);
			intent.putExtra("format",
					activity.decodeResult.getBarcodeFormat().toString());
			intent.putExtra("decode_result_type", 2);
			// The raw image bytes travel in the intent, while the bitmap is handed over through
			// the AppSettings singleton.
			intent.putExtra("spic", activity.imageData);
			AppSettings.getInstance().barcodeBitmap = activity.bitmap;
			// Numeric text returns to ImgDecodeAcitvity and stops processing here.
			if (ImgDecodeAcitvity.isNumeric(text)) {
				intent.setClass(activity, ImgDecodeAcitvity.class);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
			// QR Code, Data Matrix and Aztec results open DecodeResultActivity, and all other
			// formats go to ImgDecodeAcitvity; in both cases this activity then finishes.
			if (BarcodeFormat.QR_CODE.toString().equals(
					activity.decodeResult.getBarcodeFormat().toString())
					|| BarcodeFormat.DATA_MATRIX.toString().equals(
							activity.decodeResult.getBarcodeFormat().toString())
					|| BarcodeFormat.AZTEC.toString().equals(
							activity.decodeResult.getBarcodeFormat().toString())) {
				intent.setClass(activity, DecodeResultActivity.class);
				activity.startActivity(intent);
			} else {
				intent.setClass(activity, ImgDecodeAcitvity.class);
				activity.startActivity(intent);
			}
			activity.finish();
			break;
		}
	}
}
