package com.prinorix.common.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapter base whose rows are single-line TextViews showing getItemText(index).
 */
public abstract class TextWheelAdapter implements WheelContentAdapter {
	protected Context context;
	private int textColor;
	private int textSize;
	private int padding;

	protected TextWheelAdapter(Context context) {
		this.context = context;
	}

	/** Default row look: 18sp dark text, centred, 8dp above and below. */
	public void setDefaults() {
		textColor = Color.rgb(0x33, 0x33, 0x33);
		textSize = 18;
		padding = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(0, padding, 0, padding);
		view.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		return view;
	}
}
