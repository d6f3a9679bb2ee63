/*
 * Caches a scan row's child views once per inflated row, so AnnalCursorAdapter.bindView can refill
 * recycled rows without repeated lookups. The adapter stores it as the row's tag.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.qrnotes.R;

final class AnnalViewHolder {

	public LinearLayout rowLayout;
	public TextView detailView;
	public TextView msgView;
	public TextView timeView;
	public ImageView countIcon;
	public CheckBox checkBox;
	
	final AnnalCursorAdapter adapter;

	/**
	 * Every id must exist in layout_scan_row with the cast type, because bindView dereferences
	 * each field.
	 */
	public AnnalViewHolder(AnnalCursorAdapter adapter, View row) {
		this.adapter = adapter;
		rowLayout = (LinearLayout)row.findViewById(R.id.ll_scan_row_layout);
		detailView = (TextView)row.findViewById(R.id.tv_scan_row_detail);
		msgView = (TextView)row.findViewById(R.id.tv_scan_row_msg);
		timeView = (TextView)row.findViewById(R.id.tv_scan_row_datetime);
		countIcon = (ImageView)row.findViewById(R.id.iv_scan_row_icon_count);
		checkBox = (CheckBox) row.findViewById(R.id.cb_scan_row_batch);
	}
}
