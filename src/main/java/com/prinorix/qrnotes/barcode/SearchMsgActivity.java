/*
 * Lets the user search or act on text from a decoded result. onCreate fills the query field with
 * the first entry of the "arrd" extra and fills the spinner with the labels from "arrn". The
 * search button dispatches the query according to selectedEngine. That label is compared with the
 * search_net, search_stock and dial_phone_num strings to choose a web open or search, a stock-data
 * page or the phone dialer. Any other label, including the empty start value, runs a web search.
 * The "result" and "format" extras are held for the back paths.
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

public class SearchMsgActivity extends BaseActivity implements OnClickListener {

	private Button backButton;
	private TextView titleText;
	private Button modeButton;
	/**
	 * Label of the chosen spinner item, compared in onClick; the empty start value matches no
	 * label and falls to the default search.
	 */
	String selectedEngine = "";
	/**
	 * Spinner labels taken from the "arrn" extra.
	 */
	String[] engineNames;
	/**
	 * Prefill texts from the "arrd" extra; only index 0 is read, so the array needs at least one
	 * entry.
	 */
	String[] defaultQueries;

	private String format;
	private String result;
	String queryText = "";

	EditText queryEdit;
	private Button searchButton;
	private Spinner engineSpinner;
	private ArrayAdapter engineAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.searchmsg);
		backButton = (Button) this.findViewById(R.id.btn_back);
		titleText = (TextView) this.findViewById(R.id.text_title);
		modeButton = (Button) this.findViewById(R.id.btn_more_function);
		queryEdit = (EditText) this.findViewById(R.id.searchmsg_query);
		engineSpinner = (Spinner) this.findViewById(R.id.mspinner);
		searchButton = (Button) this.findViewById(R.id.searchmsg_btn);
		Intent intent = getIntent();
		format = intent.getStringExtra("format");
		result = intent.getStringExtra("result");
		engineNames = intent.getStringArrayExtra("arrn");
		defaultQueries = intent.getStringArrayExtra("arrd");
		queryEdit.setText(defaultQueries[0]);
		titleText.setText(R.string.title_searchmsg);
		engineSpinner.setVisibility(View.VISIBLE);
		engineAdapter = new ArrayAdapter(this, R.layout.custom_spinner_item, engineNames);
		engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		engineSpinner.setAdapter(engineAdapter);
		engineSpinner.setOnItemSelectedListener(new SearchMsgItemSelectedListener(this));
		searchButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.searchmsg_btn:
			try {
				// The query is read at click time, so any edits to the prefilled text are used.
				queryText = queryEdit.getText().toString();
				if (getString(R.string.search_net).equals(selectedEngine)) {
					Intent searchIntent;
					if (queryText.toUpperCase().startsWith("WWW.")) {
						searchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + queryText));
					} else if (queryText.toUpperCase().startsWith("HTTP")) {
						searchIntent = new Intent("android.intent.action.VIEW", Uri.parse(queryText));
					} else {
						searchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.baidu.com/s?wd=" + URLEncoder.encode(queryText, "utf-8")));
					}
					startActivity(searchIntent);
				} else if (getString(R.string.search_stock).equals(selectedEngine)) {
					// The query is placed into the page path as typed, without encoding.
					Intent searchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://stockdata.stock.hexun.com/" + queryText + ".shtml"));
					startActivity(searchIntent);
				} else if (getString(R.string.dial_phone_num).equals(selectedEngine)) {
					// DIAL opens the dialer with the number filled in rather than placing the
					// call; NEW_TASK starts it in its own task.
					Intent searchIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + queryText));
					searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(searchIntent);
					// This break leaves the switch at once; the other branches reach the break
					// after the catch.
					break;
				} else {
					Intent searchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.baidu.com/s?wd=" + URLEncoder.encode(queryText, "utf-8")));
					startActivity(searchIntent);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// The back key finishes the screen and is reported as consumed; other keys go to the base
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
