/*
 * Runs a looper thread whose DecodeHandler does the decoding. The handler is created on this
 * thread inside run, so a caller must start the thread and then call waitForHandler. That call
 * blocks on a one-count latch until the handler exists.
 */
package com.prinorix.qrnotes.capture;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.prinorix.common.base.AppLog;
import com.prinorix.qrnotes.barcode.CaptureActivity;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/*
 * 这个线程用来解码
 */
final class DecodeThread extends Thread {
	private final CaptureActivity activity;
	private final Hashtable hints;
	private Handler handler;
	private final CountDownLatch latch;
	private boolean tryHarder;

	DecodeThread(CaptureActivity captureActivity, ResultPointCallback resultPointCallback,
			boolean tryHarderHint) {
		activity = captureActivity;
		latch = new CountDownLatch(1);
		tryHarder = tryHarderHint;
		hints = new Hashtable(3);
		// Hints passed to the handler: decoded text is read as ISO-8859-1, and found result points
		// go to the given callback.
		hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	// 等待run()中创建好handler后返回
	final Handler waitForHandler() {
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		return handler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints, tryHarder);
		// Counting down only after the handler is assigned releases waitForHandler; Looper.loop
		// then keeps this thread handling messages until the looper quits.
		latch.countDown();
		AppLog.log(1, "DecodeThread looper start looping...");
		Looper.loop();
	}
}
