/*
 * Wheel adapter listing place names from the cities_all table of the AnnalContract provider, at
 * one of three levels fixed at construction. queryCities turns a parent code into a LIKE pattern
 * on city_index and replaces the list with the matching code/name pairs in _id order. It also
 * records whether the parent's own row was the only match; the getters then read the list by wheel
 * index.
 */
package com.prinorix.common.wheel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.common.provider.AnnalContract;
import com.prinorix.common.provider.KeyValuePair;
import com.prinorix.common.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;

public final class CityWheelAdapter extends TextWheelAdapter {
	private Context context;
	private ContentResolver resolver;
	/**
	 * Holds KeyValuePair entries whose key is city_index and whose value is city_name.
	 */
	private ArrayList items = new ArrayList();
	private int level = 0;
	/**
	 * Starts true; queryCities resets it after querying, but an early return leaves the previous
	 * value.
	 */
	private boolean singleMatch = true;// 如果只存在一条匹配数据，被赋予true

	public CityWheelAdapter(Context context, int level) {
		super(context);
		setDefaults();
		this.context = context;
		this.level = level;
		this.resolver = this.context.getContentResolver();
	}
	@Override
	public final int getItemsCount() {
		return items.size();
	}

	@Override
	public final View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}
	@Override
	protected final CharSequence getItemText(int index) {
		if (index >= items.size())
			return "";
		return ((KeyValuePair) items.get(index)).getValue();
	}

	/**
	 * 根据概要条件查询实际城市数据
	 * @param parentCode
	 *            行政级别索引
	 * @param intersect
	 *            是否出现交集
	 */
	public final void queryCities(String parentCode, boolean intersect) {
		String queryCondition = null;
		String[] selectionArgs = null;
		String sortOrder = "_id asc";
		// Level 0 matches six-character codes ending in 0000, such as 110000; its pattern ignores
		// parentCode.
		if (level == 0){// 初始化全部省市
			queryCondition = "city_index like ? ";
			selectionArgs = new String[] { "__0000" };
		} else if (level == 1) {// 根据省级查市级
			// A code that is too short returns before the list is touched, keeping the old items.
			if (TextUtils.isEmpty(parentCode) || parentCode.length() < 2) {
				return;
			} else {
				queryCondition = "city_index like ? ";
				// Parent 110000 gives 11__00, which matches its own row as well as codes like
				// 110100.
				selectionArgs = new String[] { parentCode.substring(0, 2) + "__" + "00" };
			}
		} else if (level == 2) {// 根据市级查区级
			if (TextUtils.isEmpty(parentCode) || parentCode.length() < 4) {
				return;
			} else {
				queryCondition = "city_index like ? ";
				// With intersect, parent 110000 gives 11____, covering everything under the
				// province; otherwise parent 110100 gives 1101__.
				if (intersect) {// 市的层级查询条件中存在交集
					selectionArgs = new String[] { parentCode.substring(0, 2)
							+ "____" };
				} else {
					selectionArgs = new String[] { parentCode.substring(0, 4)
							+ "__"// 省，市两层级查询条件无交集
					};
				}

			}
		}

		Uri contentUri = Uri.withAppendedPath(AnnalContract.CONTENT_URI,
				"cities_all");

		Cursor c = this.resolver.query(contentUri, null, queryCondition,
				selectionArgs, sortOrder);
		// The list is cleared before reading, so a null cursor leaves an empty list with
		// singleMatch false.
		items.clear();
		singleMatch = false;
		if (c != null) {
			for (c.moveToPosition(-1); c.moveToNext();) {
				KeyValuePair kv = new KeyValuePair();
				kv.setKey(c.getString(c
						.getColumnIndex("city_index")));

				kv.setValue(c.getString(c
						.getColumnIndex("city_name")));
				// The parent's own row is dropped unless it is the cursor's only row; in that case
				// it is kept and singleMatch becomes true.
				if (parentCode.equals(kv.getKey())) {
					if (c.getCount() == 1) {
						singleMatch = true;
						items.add(kv);
					}
				} else {
					singleMatch = false;
					items.add(kv);
				}
			}
			c.close();
		}
	}

	/**
	 * 根据索引获取对应的CityName
	 * @param index
	 *            当前滚轮下标位置
	 * @return CityName
	 */
	public final String getCityName(int index) {
		if (index < 0 || index >= items.size()) {
			return "";
		} else {
			return ((KeyValuePair) items.get(index)).getValue();
		}
	}

	public final boolean isSingleMatch() {
		return this.singleMatch;
	}

	/**
	 * 根据索引获取对应的CityCode
	 * @param index
	 *            当前滚轮下标位置
	 * @return CityCode
	 */
	public final String getCityCode(int index) {
		if (index >= items.size())
			return "";
		return ((KeyValuePair) items.get(index)).getKey();
	}
}
