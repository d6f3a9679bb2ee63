/*
 * Two-state cell button whose text and colors follow an integer state: state 1 shows entry[1] and
 * state 0 shows entry[0]. refreshAppearance picks the background and text color from the state and
 * whether the cell is primary. setOn, setOff and toggle change the state, text and look together,
 * and a click listener flips the same state.
 */
package com.prinorix.qrnotes.setting;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;

import com.prinorix.qrnotes.R;

public final class LJBCellButton extends Button {
	private Resources resources;
	private boolean primary = true;
	String[] entry = null;
	final LJBActivity activity;

	/**
	 * The state is also the index into entry, so it must stay 0 or 1. Starting at 1 means a new
	 * cell shows entry[1].
	 */
	int state = 1; // 0:off, 1:on

	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	public LJBCellButton(LJBActivity activity, Context context, String[] entry, boolean primary) {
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
			setOnClickListener(new LJBCellButtonClickListener(this));
		}
	}

	/**
	 * Needs the constructor to have accepted the entry, because resources is only set there.
	 */
	final void refreshAppearance() {
		if (primary) {
			if (state == 0) {
				setBackgroundResource(R.drawable.transparent_white);
				setTextColor(resources.getColor(R.color.transparent));
			} else {
				setBackgroundResource(R.drawable.transparent_blue);
				setTextColor(resources.getColor(R.color.white));
			}
		} else {
			if (state == 0) {
				setBackgroundResource(R.drawable.orange);
			} else {
				setBackgroundResource(R.drawable.blue);
			}
		}
	}

	public final String getKey() {
		return entry[0];
	}

	/**
	 * The bounds are applied directly with layout, so a later layout pass of the parent can place
	 * the cell again.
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
