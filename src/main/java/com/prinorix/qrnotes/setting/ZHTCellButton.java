/*
 * Two-state cell button whose text and colors follow an integer state: state 1 shows entry[1] and
 * state 0 shows entry[0]. Primary cells show zht_blue with transparent text when off and red with
 * white text when on. Secondary cells show yellow with white text when off and green with
 * transparent text when on. setOn, setOff, toggle and the click listener all change the state and
 * then refresh the text and look.
 */
package com.prinorix.qrnotes.setting;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;

import com.prinorix.qrnotes.R;

public final class ZHTCellButton extends Button {
	private Resources resources;
	private boolean primary = true;
	String[] entry = null;
	final ZHTActivity activity;

	/**
	 * The state is also the index into entry, so it must stay 0 or 1. Starting at 1 means a new
	 * cell shows its label.
	 */
	int state = 1; // 0:off, 1:on

	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	public ZHTCellButton(ZHTActivity activity, Context context, String[] entry, boolean primary) {
		super(context);
		this.activity = activity;
		this.primary = primary;
		// For any entry that is not two strings, resources and entry stay null and no click
		// listener is set. The guarded state methods then do nothing, and getKey needs a non-null
		// entry.
		if (entry != null && entry.length == 2) {
			resources = getResources();
			this.entry = entry;
			setTextColor(resources.getColor(R.color.transparent));
			setText(this.entry[state]);
			refreshAppearance();
			setOnClickListener(new ZHTCellButtonClickListener(this));
		}
	}

	/**
	 * Needs the constructor to have accepted the entry, because resources is only set there.
	 */
	final void refreshAppearance() {
		if (primary) {
			if (state == 0) {
				setBackgroundResource(R.drawable.zht_blue);
				setTextColor(resources.getColor(R.color.transparent));
			} else {
				setBackgroundResource(R.drawable.red);
				setTextColor(resources.getColor(R.color.white));
			}
		} else {
			if (state == 0) {
				setBackgroundResource(R.drawable.yellow);
				setTextColor(resources.getColor(R.color.white));
			} else {
				setBackgroundResource(R.drawable.green);
				setTextColor(resources.getColor(R.color.transparent));
			}
		}
	}

	public final String getKey() {
		return entry[0];
	}

	/**
	 * Stores the new edges and applies them with layout, which is how onTouch drags the cell. A
	 * later layout pass of the parent can place the cell again.
	 */
	public final void placeAt(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		layout(this.left, this.top, this.right, this.bottom);
	}

	public final void setOff() {
		if (entry != null && entry.length == 2) {
			state = 0;
			setText(entry[state]);
			refreshAppearance();
		}
	}

	public final void setOn() {
		if (entry != null && entry.length == 2) {
			state = 1;
			setText(entry[state]);
			refreshAppearance();
		}
	}

	public final void toggle() {
		if (entry != null && entry.length == 2) {
			state = state == 0 ? 1 : 0;
			setText(entry[state]);
			refreshAppearance();
		}
	}
}
