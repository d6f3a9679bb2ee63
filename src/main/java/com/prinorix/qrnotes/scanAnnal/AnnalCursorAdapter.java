/*
 * Binds the scan-history cursor to list rows and keeps a process-wide selection of row ids.
 * Listener objects created in bindView carry each row's _id and call back into this adapter. Every
 * selection change ends in sendRefreshBroadcast, which publishes the selected count for
 * RefreshButtonsReceiver; the change may come from AnnalCheckListener, the bulk methods or a new
 * query.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.image.ImageCache;
import com.prinorix.common.provider.AnnalContract;
import com.prinorix.qrnotes.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AnnalCursorAdapter extends CursorAdapter {
	
	
	Context context;
	private ContentResolver resolver;
	private static int rowIndex;
	
	/**
	 * Static, so it is shared by every adapter and listener. Keys are boxed _id ints and only true
	 * is ever stored, so size() is the number of selected rows. Every write locks on the map.
	 */
	static HashMap checkedIds = new HashMap();
	
	private static final String[] PROJECTION = { 
		"_id",
		"bar_md5", 
		"bar_type",
		"bar_msg",
		"bar_detail",
		"create_time",
		"scan_count"
	};
	
	
	public AnnalCursorAdapter(Context context) {	
		// Starts with no cursor, so getCount reports 0 until one is swapped in.
		super(context, null);
		this.context = context;
		this.resolver = this.context.getContentResolver();
		rowIndex = 0;
	}

	/**
	 * Joins the keys whose value is true, each followed by ';': ids 3 and 7 give "3;7;" in HashMap
	 * iteration order, and no selection gives "".
	 */
	public static String getCheckedIds() {
		StringBuffer result = new StringBuffer();
		Set<Map.Entry> keys = checkedIds.entrySet();
		for (Map.Entry entry : keys) {
			boolean isChecked = (Boolean)entry.getValue();
			if (isChecked) {
				result.append(entry.getKey() + ";");
			}
		}
		return result.toString();
	}

	final void sendRefreshBroadcast() {
		Intent intent = new Intent("scanannal_refresh_buttons");
		intent.putExtra("result", checkedIds.size());
		context.sendBroadcast(intent);
	}
	
	public final void selectAll() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		// Rewinds to before the first row so moveToNext visits every row, whatever position
		// earlier use left the cursor at.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			int annalId = cursor.getInt(cursor.getColumnIndex("_id"));
			synchronized (checkedIds) {
				if (!checkedIds.containsKey(annalId)) {
					checkedIds.put(annalId, true);
				}
			}
		}
		sendRefreshBroadcast();
		notifyDataSetChanged();
	}
	
	/**
	 * Inverts each cursor row's selection: rows 1, 2, 3 with only 2 selected end with 1 and 3
	 * selected. Selected ids that are absent from the cursor stay selected.
	 */
	public final void toggleSelection() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			int annalId = cursor.getInt(cursor.getColumnIndex("_id"));
			synchronized (checkedIds) {
				if (checkedIds.containsKey(annalId)) {
					checkedIds.remove(annalId);
				} else {
					checkedIds.put(annalId, true);
				}
			}
		}
		sendRefreshBroadcast();
		notifyDataSetChanged();
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (view == null || cursor == null) {
			return;
		}
		final AnnalViewHolder holder = (AnnalViewHolder) view.getTag();
		if (holder == null) {
			return;
		}
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		
		String detail = cursor.getString(cursor.getColumnIndex("bar_detail"));
		// Hiding the view on empty text keeps a recycled row from showing a previous row's detail.
		if (TextUtils.isEmpty(detail)) {
			holder.detailView.setVisibility(View.GONE);
		} else {
			holder.detailView.setVisibility(View.VISIBLE);
			holder.detailView.setText(detail);
		}
		
		String msg = cursor.getString(cursor.getColumnIndex("bar_msg"));
		holder.msgView.setText(msg);
		
		String bar_time = cursor.getString(cursor.getColumnIndex("create_time"));
		holder.timeView.setText(bar_time);
		
		String bar_type = cursor.getString(cursor.getColumnIndex("bar_type"));
		
		// alternate row backgrounds
		if (cursor.getPosition() % 2 == 0) {
			holder.rowLayout.setBackgroundResource(R.drawable.annal_row_selector_odd);
		} else {
			holder.rowLayout.setBackgroundResource(R.drawable.annal_row_selector_even);
		}
		holder.rowLayout.setPadding(0, 15, 0, 15);
		rowIndex++;
		
		holder.rowLayout.setOnClickListener(new AnnalOpenListener(this, id));
		
		int scanCount = cursor.getInt(cursor.getColumnIndex("scan_count"));
		// 999 is the value the context menu's first item writes, and it selects the
		// scan_count_hidden icon.
		if (scanCount == 999) {
			holder.countIcon.setBackgroundResource(R.drawable.scan_count_hidden);
		} else {
			holder.countIcon.setBackgroundResource(R.drawable.scan_count_handle);
		}

		if (holder.rowLayout != null) {
			holder.rowLayout.setOnCreateContextMenuListener(new AnnalContextMenuListener(this, scanCount, id));
		}
		
		holder.checkBox.setOnClickListener(new AnnalCheckListener(this, id));
		
		// Ids without an entry show unchecked, so emptying the map clears the checkboxes on
		// rebind.
		boolean checked = false;
		if (checkedIds.containsKey(id)) {
			checked = (Boolean) checkedIds.get(id);
		}
		holder.checkBox.setChecked(checked);
	}
	
	public final void clearSelection() {
		synchronized (checkedIds) {
			checkedIds.clear();
		}
		sendRefreshBroadcast();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends every row to the backup file through ImageCache.appendBackup: time, message, the
	 * detail in brackets only when non-empty, and a blank line, so time T and message M with no
	 * detail give "T\nM\n\n". Returns the success string with the backup path, or the no-data
	 * string when the cursor is unusable or any append returns false, which also stops the loop.
	 */
	public final String buildShareText() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return context.getString(R.string.annal_share_nodata);
		}
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String text = "";
			synchronized (text) {
				//time
				String time = cursor.getString(cursor.getColumnIndex("create_time"));
				text += time + "\n";
				//msg
				String msg = cursor.getString(cursor.getColumnIndex("bar_msg"));
				text += msg + "\n";
				//detail
				String detail = cursor.getString(cursor.getColumnIndex("bar_detail"));
				if (!TextUtils.isEmpty(detail)) {
					text += "[" + detail + "]" + "\n";
				}
				
				text += "\n";
				if (!ImageCache.appendBackup(text)) {
					return context.getString(R.string.annal_share_nodata);
				}
			}
		}
		return context.getString(R.string.annal_share_success, ImageCache.getBackupFilePath());
	}
	
	/**
	 * Lists every row's _id followed by ';' in cursor order, newest create_time first; returns ""
	 * without a usable cursor.
	 */
	public final String getAllIds() {
		StringBuffer result = new StringBuffer();
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return "";
		}
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			int annalId = cursor.getInt(cursor.getColumnIndex("_id"));
			result.append(annalId + ";");
		}
		return result.toString();
		
	}

	@Override
	public final int getCount() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return 0;
		}
		return super.getCount();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_scan_row, parent, false);
		final AnnalViewHolder holder = new AnnalViewHolder(this, view);
		view.setTag(holder);
		return view;
	}

	@Override
	public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		AppLog.log(1, "runQueryOnBackgroundThread: " + constraint);
		
		// Ids from the old result may be gone from the new one, so the selection is emptied and a
		// count of 0 is broadcast before querying.
		synchronized (checkedIds) {
			checkedIds.clear();
		}
		sendRefreshBroadcast();

		// A FilterQueryProvider, when set, replaces the built-in query.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}

		String selection = null;
		String[] selectionArgs = null;
		// A non-empty constraint matches rows whose detail or message contains it: "abc" becomes
		// "%abc%" in both placeholders. An empty constraint returns all rows.
		if (!TextUtils.isEmpty(constraint)) {
			selection = "bar_detail like ? OR bar_msg like ? ";
			selectionArgs = new String[]{"%" + constraint + "%", "%" + constraint + "%"};
		}
		
		final Uri uri = Uri.withAppendedPath(AnnalContract.CONTENT_URI, "annal_all");
		return resolver.query(uri, PROJECTION, selection, selectionArgs, "create_time desc");
	}
}
