/*
 * Shows the about screen under a custom action bar whose title is set here. The activity listens
 * for the bar's two buttons: the action button opens the inherited popup menu and the close button
 * finishes the screen.
 */
package com.prinorix.qrnotes.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prinorix.common.base.BaseActivity;
import com.prinorix.qrnotes.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Button closeButton;
	private Button actionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, since a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		closeButton = (Button)findViewById(R.id.btn_actionbar_close);
		actionButton = (Button)findViewById(R.id.btn_actionbar_action);
		((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.settings_about);
		
		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_action:
			showPopupMenu(this.actionButton);
			break;
		case R.id.btn_actionbar_close:
			finish();
			break;
		}
	}

}
