/*
 * Row click handler that starts DecodeResultActivity with the row's id under db_scanid and
 * decode_result_type 3, using the adapter's context.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.Intent;
import android.view.View;

import com.prinorix.qrnotes.capture.DecodeResultActivity;

final class AnnalOpenListener implements View.OnClickListener {
		
	final AnnalCursorAdapter adapter;
	private final int scanId;
		
	AnnalOpenListener(AnnalCursorAdapter adapter, int id) {
		this.adapter = adapter;
		this.scanId = id;
	}
	
	@Override
	public final void onClick(View v) {
		// Negative ids start nothing.
		if (scanId >= 0) {
			Intent intent = new Intent();
			intent.putExtra("decode_result_type", 3);
			intent.putExtra("db_scanid", scanId);
			intent.setClass(adapter.context, DecodeResultActivity.class);
			adapter.context.startActivity(intent);
		}
	}
}
