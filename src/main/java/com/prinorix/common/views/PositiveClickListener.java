/*
 * Click handler for the dialog's positive button: calls the builder's positive listener with
 * BUTTON_POSITIVE, then dismisses the dialog only while the builder's cancelable flag is true.
 */
package com.prinorix.common.views;

import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框确认按钮监听器
 */
final class PositiveClickListener implements View.OnClickListener {
	private final BackKeyDialog dialog;
	final DialogBuilder builder;
	
	PositiveClickListener(DialogBuilder builder, BackKeyDialog dialog){
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		if (builder.cancelable){
			dialog.dismiss();
		}
	}
}
