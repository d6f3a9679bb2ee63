/*
 * Stores the spinner's chosen engine into SearchTextActivity.selectedEngine by indexing the static
 * ENGINES array, so ENGINES must follow the spinner's item order.
 */
package com.prinorix.qrnotes.barcode;

import android.view.View;
import android.widget.AdapterView;

/**
 * 搜索引擎下拉框的选择监听。
 */
final class SearchTextItemSelectedListener implements AdapterView.OnItemSelectedListener{

	final SearchTextActivity activity;
	
	SearchTextItemSelectedListener(SearchTextActivity searchActivity){
		activity=searchActivity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,long id) {
		activity.selectedEngine = SearchTextActivity.ENGINES[position];
	}

	/**
	 * Clearing the selection keeps the previously chosen engine.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
