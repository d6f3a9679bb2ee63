/*
 * Routes taps on the main grid to screens: position 0 opens the barcode capture, 1 the 2D-code
 * capture, 2 the scan records list and 3 settings, while other positions open nothing.
 */
package com.prinorix.qrnotes.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prinorix.qrnotes.barcode.Capture2dBarcodeActivity;
import com.prinorix.qrnotes.barcode.CaptureBarcodeActivity;
import com.prinorix.qrnotes.scanAnnal.QrNotesActivity;
import com.prinorix.qrnotes.setting.SettingActivity;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
	final Main activity;
	
	MainItemClickListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView,
			final View view, final int position, final long id) {
		// Runs before the switch, so popups close even for a position that opens no screen, and
		// none is left open when the user returns.
		activity.dismissPopups();

		switch (position) {
		case 0:// 条码扫描
			// One Intent variable is shared by all cases; each case assigns a fresh explicit
			// Intent that names its target class.
			Intent intent = new Intent();
			intent.setClass(activity, CaptureBarcodeActivity.class);
			activity.startActivity(intent);
			break;
		case 1:// 二维码扫描
			intent = new Intent();
			intent.setClass(activity, Capture2dBarcodeActivity.class);
			activity.startActivity(intent);
			break;
		case 2:// 扫描记录
			intent = new Intent();
			intent.setClass(activity, QrNotesActivity.class);
			activity.startActivity(intent);
			break;
		case 3:
			intent = new Intent();
			intent.setClass(activity, SettingActivity.class);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
