package com.prinorix.qrnotes.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.request.SubmitInfo;
import com.prinorix.qrnotes.R;

/**
 * Shows the answer of a code query: the code as typed and the SubmitInfo ("sd") that
 * HandInputActivity prepared, including its link to an earlier submission.
 */
public class SubmitResultActivity extends BaseActivity implements
		OnClickListener {
	private Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit_result);
		Intent intent = getIntent();
		SubmitInfo info = (SubmitInfo) intent.getSerializableExtra("sd");
		closeButton = (Button) findViewById(R.id.secondbutton1);
		((TextView) findViewById(R.id.submit_code)).setText(intent
				.getStringExtra("result"));
		((TextView) findViewById(R.id.submit_format)).setText(intent
				.getStringExtra("format"));
		((TextView) findViewById(R.id.submit_name)).setText(info
				.getProductName());
		((TextView) findViewById(R.id.submit_category)).setText(info
				.getCategory());
		((TextView) findViewById(R.id.submit_id)).setText(info.getSubmitId());
		((TextView) findViewById(R.id.submit_area)).setText(info
				.getBeyondAreas());
		((TextView) findViewById(R.id.submit_state)).setText(info.getState());
		((TextView) findViewById(R.id.submit_link)).setText(info
				.getLinkedId());
		((TextView) findViewById(R.id.submit_link_category)).setText(info
				.getLinkedCategory());
		((TextView) findViewById(R.id.submit_relation)).setText(info
				.getRelationType());
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.secondbutton1:
			finish();
			break;
		}
	}
}
