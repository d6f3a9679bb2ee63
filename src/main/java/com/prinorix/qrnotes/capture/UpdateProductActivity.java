package com.prinorix.qrnotes.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.BaseDialog;
import com.prinorix.common.base.NetResultListener;
import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.ServiceRequest;
import com.prinorix.common.request.StringHolder;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.main.MainService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Corrects the product that ProductResultActivity showed: the changed values go to the server as
 * task 505 (EANCorrect.do), and on State 1 ProductResultActivity shows them. Back returns to
 * ProductResultActivity with the values it passed.
 */
public class UpdateProductActivity extends BaseActivity implements
		OnClickListener, NetResultListener {
	private Button closeButton, submitButton;
	private EditText firmInput, locationInput, nameInput, brandInput,
			specInput;
	private BaseDialog progressDialog;
	/*
	 * 商品条码
	 */
	private String barcode;
	private String format;
	/*
	 * 提交的商品信息
	 */
	private StringHolder corrected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_product);
		MainService.activityMap.put(ServiceAction.SERVICE_AC_UPDATEPRODUCT, this);
		Intent intent = getIntent();
		barcode = intent.getStringExtra("result");
		format = intent.getStringExtra("format");
		StringHolder product = (StringHolder) intent
				.getSerializableExtra("product");
		closeButton = (Button) findViewById(R.id.secondbutton1);
		submitButton = (Button) findViewById(R.id.update_submit);
		firmInput = (EditText) findViewById(R.id.update_firm);
		locationInput = (EditText) findViewById(R.id.update_location);
		nameInput = (EditText) findViewById(R.id.update_name);
		brandInput = (EditText) findViewById(R.id.update_brand);
		specInput = (EditText) findViewById(R.id.update_spec);
		((TextView) findViewById(R.id.update_code)).setText(barcode);
		// The firm and its location are edited apart, so they come from the product rather
		// than from the joined "firmname" extra.
		firmInput.setText(product.getFirmName());
		locationInput.setText(product.getFirmLocation());
		nameInput.setText(intent.getStringExtra("itemname"));
		brandInput.setText(intent.getStringExtra("brandname"));
		specInput.setText(intent.getStringExtra("specification"));
		progressDialog = new BaseDialog(this);
		progressDialog.setMessage(getString(R.string.retrieve_progress));
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainService.activityMap.containsKey(ServiceAction.SERVICE_AC_UPDATEPRODUCT)) {
			MainService.activityMap.remove(ServiceAction.SERVICE_AC_UPDATEPRODUCT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnUnchanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Goes back to the product screen with the extras this screen was given.
	 */
	private void returnUnchanged() {
		Intent intent = new Intent(getIntent());
		intent.putExtra("updateproduct", "0");
		intent.setClass(UpdateProductActivity.this, ProductResultActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_submit:
			corrected = new StringHolder();
			corrected.setFirmName(firmInput.getText().toString());
			corrected.setFirmLocation(locationInput.getText().toString());
			corrected.setItemName(nameInput.getText().toString());
			corrected.setBrandName(brandInput.getText().toString());
			corrected.setSpecification(specInput.getText().toString());
			JSONObject json = new JSONObject();
			try {
				json.put("UserStateId", AppSettings.getInstance().getUserStateId());
				json.put("EANCode", barcode);
				json.put("FirmName", corrected.getFirmName());
				json.put("FirmLocation", corrected.getFirmLocation());
				json.put("ItemName", corrected.getItemName());
				json.put("BrandName", corrected.getBrandName());
				json.put("Specification", corrected.getSpecification());
				json.put("Mac", AppSettings.getInstance().getMac());
				json.put("IMEI", AppSettings.getInstance().getImei());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, Object> task = new HashMap<String, Object>();
			task.put("xml", json.toString());
			progressDialog.showAnimated();
			MainService.enqueueTask(new ServiceRequest(505, task));
			break;
		case R.id.secondbutton1:
			returnUnchanged();
			break;
		}
	}

	/**
	 * msgs[1] is the State of EANCorrect.do as task 505 reports it: 1 saved, 9 session gone,
	 * -1 anything else.
	 */
	@Override
	public void onNetResult(Object... msgs) {
		progressDialog.cancel();
		switch ((Integer) msgs[1]) {
		case 1:
			Intent intent = new Intent();
			intent.putExtra("result", barcode);
			intent.putExtra("format", format);
			intent.putExtra("updateproduct", "1");
			intent.putExtra("product", corrected);
			intent.putExtra("subok", true);
			intent.putExtra("itemname", corrected.getItemName());
			intent.putExtra("brandname", corrected.getBrandName());
			intent.putExtra("specification", corrected.getSpecification());
			// Joined as update_package forwards it; an empty firm stays empty.
			intent.putExtra("firmname", "".equals(corrected.getFirmName()) ? ""
					: corrected.getFirmName() + getString(R.string.locationin)
							+ corrected.getFirmLocation());
			intent.setClass(UpdateProductActivity.this,
					ProductResultActivity.class);
			startActivity(intent);
			finish();
			break;
		case 9:
			exitToLogin(this);
			break;
		default:
			showMessage(R.string.unknow_error);
			break;
		}
	}
}
