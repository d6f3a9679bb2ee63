/*
 * Offers a web search on decoded text. onCreate prefills the query with the "result" extra and
 * shows a two-entry engine spinner. The search button URL-encodes the current query and opens it
 * on the chosen engine. selectedEngine equal to "Google" picks that engine; every other value,
 * including the empty start value, picks Baidu.
 */
package com.prinorix.qrnotes.barcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinorix.common.base.BaseActivity;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.capture.DecodeResultActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchTextActivity extends BaseActivity implements OnClickListener {

	private Button searchButton;
	private Button backButton;
	private TextView titleText;
	private Button modeButton;
	private String format;
	private String result;
	private EditText queryEdit;
	// for spinner
	String selectedEngine = "";
	/**
	 * Spinner labels; onClick matches "Google" exactly, so renaming an entry changes which engine
	 * that entry selects.
	 */
	static final String[] ENGINES = { "Baidu", "Google" };
	private ArrayAdapter engineAdapter;
	private Spinner engineSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.searchtext);
		searchButton = (Button) this.findViewById(R.id.searchmsg_btn);
		queryEdit = (EditText) this.findViewById(R.id.searchmsg_query);
		Intent intent = getIntent();
		format = intent.getStringExtra("format");
		result = intent.getStringExtra("result");
		// The query field starts with the decoded text, so it can be searched unchanged.
		queryEdit.setText(result);
		titleText = (TextView) this.findViewById(R.id.text_title);
		titleText.setText(R.string.search_webpage);
		backButton = (Button) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		modeButton = (Button) this.findViewById(R.id.btn_more_function);
		modeButton.setOnClickListener(this);
		engineSpinner = (Spinner) this.findViewById(R.id.mspinner);
		engineAdapter = new ArrayAdapter(this, R.layout.custom_spinner_item, ENGINES);
		engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		engineSpinner.setAdapter(engineAdapter);
		engineSpinner.setOnItemSelectedListener(new SearchTextItemSelectedListener(this));
		engineSpinner.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchmsg_btn:
			try {
				// result is overwritten with the edited query, so later uses of result see the
				// text last searched.
				result = queryEdit.getText().toString();
				Intent intent;
				if ("Google".equals(selectedEngine)) {
					// URLEncoder turns spaces into "+" and reserved or non-ASCII chars into %XX
					// escapes of their UTF-8 bytes; for example "a b" becomes "a+b".
					intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com.hk/search?q=" + URLEncoder.encode(result, "utf-8")));
				} else {
					intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.baidu.com/s?wd=" + URLEncoder.encode(result, "utf-8")));
				}
				startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_more_function:
			showPopupMenu(modeButton);
			break;	
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("format", format);
			intent.setClass(this, DecodeResultActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// The back key finishes the screen and is reported as handled; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("format", format);
			intent.setClass(this, DecodeResultActivity.class);
			finish();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
}
