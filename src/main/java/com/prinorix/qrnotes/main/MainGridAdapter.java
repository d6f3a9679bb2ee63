/*
 * Supplies the cells of a menu grid, each an icon from a fixed drawable array and a label from a
 * string-array resource, with a numeric badge on the third cell. The count comes from the
 * constructor and can be replaced with setBadgeCount. Because cells are rebuilt on every getView
 * call, a new count appears the next time the grid asks for its views.
 */
package com.prinorix.qrnotes.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.qrnotes.R;

public final class MainGridAdapter extends BaseAdapter {
	/**
	 * Icons by grid position; getCount follows the labels array, so that resource must hold at
	 * most four entries or getView reads past this array.
	 */
	private int[] iconIds = new int[] { R.drawable.tab_home01,
			R.drawable.tab_info01, R.drawable.tab_service01,
			R.drawable.tab_about01 };
	private String[] labels;
	private LayoutInflater inflater;
	private int badgeCount;

	public MainGridAdapter(final Context context, final int badgeCount) {
		super();

		inflater = LayoutInflater.from(context);
		this.badgeCount = badgeCount;
		labels = context.getResources().getStringArray(
				R.array.app_menu_labels);
	}

	public final void setBadgeCount(final int badgeCount) {
		this.badgeCount = badgeCount;
	}

	@Override
	public final int getCount() {
		return labels.length;
	}

	@Override
	public final Object getItem(final int position) {
		return position;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View view,
			final ViewGroup viewGroup) {

		AppLog.log(1, "MainGridViewAdapter GETVIEW " + position);

		// The recycled view is ignored and a cell is inflated on every call, so badge settings
		// never carry over from another position.
		view = inflater.inflate(R.layout.main_grid_item, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.image);
		TextView labelView = (TextView) view.findViewById(R.id.text);
		TextView badgeView = (TextView) view.findViewById(R.id.badge);

		// Only position 2 has a badge, and 0 hides it. Its text shrinks with the number of digits:
		// 7 gets size 9, 42 size 8, and 150 size 7 with extra vertical padding.
		if (2 == position) {
			iconView.setImageResource(iconIds[position]);
			if (0 == badgeCount) {
				badgeView.setVisibility(View.GONE);
			} else {
				if (badgeCount < 10) {
					badgeView.setTextSize(9);
					badgeView.setPadding(5, 0, 5, 0);
				} else if (badgeCount < 100) {
					badgeView.setTextSize(8);
					badgeView.setPadding(5, 0, 5, 0);
				} else {
					badgeView.setTextSize(7);
					badgeView.setPadding(5, 6, 5, 6);
				}
				badgeView.setText("" + badgeCount);
				badgeView.setVisibility(View.VISIBLE);
			}
		} else {
			iconView.setImageResource(iconIds[position]);
		}

		labelView.setText(labels[position]);
		labelView.setTextColor(Color.BLACK);

		return view;
	}

}
