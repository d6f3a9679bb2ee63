/*
 * Click handler for the dialog's negative button: calls the builder's negative listener with
 * BUTTON_NEGATIVE, then cancels the dialog regardless of cancelable.
 */
package com.prinorix.common.views;

import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框取消按钮监听器
 */
final class NegativeClickListener implements View.OnClickListener {
	private final BackKeyDialog dialog;
	final DialogBuilder builder;
	
	NegativeClickListener(DialogBuilder builder, BackKeyDialog dialog){
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog.cancel();
	}
}
