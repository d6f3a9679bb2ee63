/*
 * Keeps SearchMsgActivity's selected engine, query text and query field in step with the engine
 * spinner. The position indexes the parallel arrays engineNames and defaultQueries, so both must
 * hold one entry per spinner item.
 */
package com.prinorix.qrnotes.barcode;

import android.view.View;
import android.widget.AdapterView;

/**
 * 搜索引擎下拉框的选择监听。
 */
final class SearchMsgItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final SearchMsgActivity activity;
	
	SearchMsgItemSelectedListener(SearchMsgActivity searchActivity){
		activity=searchActivity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		activity.selectedEngine = activity.engineNames[position];
		activity.queryText = activity.defaultQueries[position];
		activity.queryEdit.setText(activity.defaultQueries[position]);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

}
