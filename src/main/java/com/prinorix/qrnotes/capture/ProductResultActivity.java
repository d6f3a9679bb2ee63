/*
 * Looks up a product by barcode and shows its firm, name, brand and specification. On a first
 * visit it queues an EanCodeRequest as MainService task 501 and waits for onNetResult. When opened
 * with an "updateproduct" extra, it shows the product passed back in the intent instead.
 * onNetResult handles each reply code and writes a scan-history record, updating the one named by
 * "nid" when present or inserting a new one. The activity stays in MainService.activityMap from
 * onCreate to onDestroy, and its buttons lead to UpdateProductActivity or back to scanning.
 */
package com.prinorix.qrnotes.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.RequestBuilder;
import com.prinorix.common.base.NetResultListener;
import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.ServiceRequest;
import com.prinorix.common.image.StringUtils;
import com.prinorix.common.provider.ScanAnnalClient;
import com.prinorix.common.provider.ScanRecord;
import com.prinorix.common.request.EanCodeRequest;
import com.prinorix.common.request.StringHolder;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.barcode.CaptureBarcodeActivity;
import com.prinorix.qrnotes.main.MainService;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProductResultActivity extends BaseActivity implements
		OnClickListener, NetResultListener {
	/*
	 * 更新商品按钮
	 */
	private Button actionButton, closeButton;
	private Button rescanButton, editButton;
	private TextView firmNameView;
	private TextView itemNameView;
	private TextView brandView;
	private TextView specView;
	private Context context;
	private TextView titleView;
	private TextView messageView;
	/*
	 * 扫描的条码
	 */
	private String barcode;
	/*
	 * 上一个Activity传过来的代码
	 */
	private String rawResult;

	/**
	 * Starts as an empty holder and is replaced by the "product" extra or by the StringHolder from
	 * a code-11 reply; update_package reads its fields.
	 */
	private StringHolder product;
	private String format;

	/**
	 * Replaced in onCreate by the localized "unknow" text, which is shown in place of any empty
	 * product field.
	 */
	private String emptyText = "";
	/**
	 * 是否已获取到商品信息
	 */
	private boolean submitted = false;

	/**
	 * Comes from the "nid" extra; when it is non-empty, each reply updates that history record
	 * instead of adding a new one.
	 */
	private String recordId;
	/**
	 * 商品信息层
	 */
	private LinearLayout infoLayout;
	private ScanRecord historyRecord;
	/**
	 * 上一个activity传来的提示字符串
	 */
	private TextView hintView;

	private static final String TAG = ProductResultActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_result);
		// 获得上下文
		context = this;
		emptyText = context.getString(R.string.unknow);
		// 获取意图
		Intent intent = getIntent();
		// 获取扫描的条码
		String code = intent.getStringExtra("result");// 解码字符串
		barcode = code; // 保存到外部使用
		// 获取扫码类型
		format = intent.getStringExtra("format");
		recordId = intent.getStringExtra("nid");
		product = new StringHolder();
		MainService.activityMap.put(ServiceAction.SERVICE_AC_PRODUCTRESULT, this);
		// 获取关闭按钮
		closeButton = (Button) findViewById(R.id.secondbutton1);
		// 获取标题
		titleView = (TextView) findViewById(R.id.second_header_view);
		// 获取功能按钮
		actionButton = (Button) findViewById(R.id.btn_history);
		// messageView获取提示字符串
		messageView = (TextView) findViewById(R.id.message);
		// 获取那个布局
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		// 获取厂商名
		firmNameView = (TextView) findViewById(R.id.item_firm);
		// 获取商品名
		itemNameView = (TextView) findViewById(R.id.item_name);
		// 获取品牌
		brandView = (TextView) findViewById(R.id.item_brand);
		// 获取规格
		specView = (TextView) findViewById(R.id.item_spec);
		hintView = (TextView) findViewById(R.id.show_hint);
		// 获取更新商品按钮
		editButton = (Button) findViewById(R.id.update_package);
		// 获取扫码界面
		rescanButton = (Button) findViewById(R.id.scan_button);
		// 显示标题
		titleView.setText(R.string.query_commodity_code);
		// Reads the same "result" extra as barcode. barcode drives the query and history, while
		// rawResult is only handed on to UpdateProductActivity.
		rawResult = intent.getStringExtra("result");

		String updateProduct = intent.getStringExtra("updateproduct");
		// 如果updateProduct不为空 不是第一次进行商品查询
		if (updateProduct != null) {
			hintView.setVisibility(View.GONE);
			product = (StringHolder) intent.getSerializableExtra("product");
			submitted = intent.getBooleanExtra("subok", false);
			// 未成功提交
			if (!submitted) {
				String messageStr = context.getString(R.string.no_result);
				messageView.setText(messageStr);
				infoLayout.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				rescanButton.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.GONE);
			} else {
				// Each text extra is compared with "" and replaced by emptyText when empty. The
				// firm extra forwarded by update_package already holds the firm name joined with
				// its location.
				itemNameView
						.setText((intent.getStringExtra("itemname").equals("") ? emptyText
								: intent.getStringExtra("itemname")));
				brandView
						.setText((intent.getStringExtra("brandname").equals("") ? emptyText
								: intent.getStringExtra("brandname")));
				specView.setText((intent.getStringExtra("specification")
						.equals("") ? emptyText : intent
						.getStringExtra("specification")));
				firmNameView.setText((intent.getStringExtra("firmname")
						.equals("") ? emptyText : intent
						.getStringExtra("firmname")));
			}
		}
		// 第一次进行查询
		else {
			// On a first query, the info area and both buttons stay hidden until a reply sets
			// their visibility.
			infoLayout.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			rescanButton.setVisibility(View.GONE);
			sendSearchRequest();

		}

		closeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		rescanButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainService.activityMap.containsKey(ServiceAction.SERVICE_AC_PRODUCTRESULT)) {
			MainService.activityMap.remove(ServiceAction.SERVICE_AC_PRODUCTRESULT);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "stops...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendSearchRequest() {
		Map<String, String> map = new HashMap();
		// The request carries the barcode, the device MAC and IMEI and the literal "0", with the
		// other fields as empty strings. Unlike the hand-input query, it sends no login or
		// location.
		RequestBuilder searchRequest = new EanCodeRequest(barcode, "",
				AppSettings.getInstance().getMac(), AppSettings.getInstance()
						.getImei(), "0", "", "", "");
		AppLog.log(1, TAG + ", searchStr: "
				+ searchRequest.build());
		map.put("xml", searchRequest.build());
		// The reply to task 501 comes back to onNetResult, and reply code 5 there calls this
		// method again.
		MainService.enqueueTask(new ServiceRequest(501, map));
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.update_package:
			Intent updateIntent = new Intent();
			updateIntent.putExtra("result", rawResult);
			updateIntent.putExtra("itemname", product.getItemName());
			updateIntent.putExtra("brandname", product.getBrandName());
			updateIntent.putExtra("specification", product.getSpecification());
			// The forwarded firm line joins the firm name and its location with the localized
			// "locationin" string.
			updateIntent.putExtra("firmname", product.getFirmName()
					+ context.getString(R.string.locationin)
					+ product.getFirmLocation());
			updateIntent.putExtra("product", product);
			// subok tells the update screen, and this screen when it is reopened, whether product
			// details were found.
			updateIntent.putExtra("subok", submitted);
			updateIntent.putExtra("format", format);
			updateIntent.setClass(ProductResultActivity.this,
					UpdateProductActivity.class);
			startActivity(updateIntent);
			finish();
			break;

		case R.id.scan_button:
			// Rescanning opens CaptureBarcodeActivity and closes this screen.
			Intent intent = new Intent();
			intent.setClass(ProductResultActivity.this,
					CaptureBarcodeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.secondbutton1:
			finish();
			break;
		case R.id.btn_history:
			showPopupMenu(actionButton);
			break;
		default:
			break;
		}

	}

	/**
	 * msgs[0] is an Integer reply code, and only code 11 reads msgs[1], as a StringHolder. The
	 * record is built before the switch, so codes 5, 44, 99 and unknown codes build it without
	 * saving it.
	 */
	@Override
	public final void onNetResult(Object... msgs) {
		// 记录查询历史
		historyRecord = new ScanRecord();
		if (AppSettings.getInstance().currentBitmap != null) {

			Bitmap bitmap = AppSettings.getInstance().currentBitmap;
			// The buffer starts at four bytes per pixel, so 640 x 480 gives 1,228,800 bytes; the
			// stream grows if the PNG needs more.
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			historyRecord.setImage(baos.toByteArray()); // 保存图片到记录
		}
		historyRecord.setMessage(barcode);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		historyRecord.setCreateTime(formatter.format(new Date()));
		switch ((Integer) msgs[0]) { // 信息代码
		case -11:
			// Codes -11 and 2 have no product name, so the record is named by the MD5 of the
			// barcode.
			historyRecord.setMd5(StringUtils.md5(barcode));
			if (!TextUtils.isEmpty(recordId)) {
				ScanAnnalClient.updateRecord(context.getApplicationContext(),
						recordId, historyRecord);
			} else {
				ScanAnnalClient.insertRecord(context.getApplicationContext(),
						historyRecord);
			}
			// After an error, the message is shown and the screen closes.
			showMessage(R.string.unknow_error);
			finish();
			break;
		case 2:
			historyRecord.setMd5(StringUtils.md5(barcode));
			if (!TextUtils.isEmpty(recordId)) {
				ScanAnnalClient.updateRecord(context.getApplicationContext(),
						recordId, historyRecord);
			} else {
				ScanAnnalClient.insertRecord(context.getApplicationContext(),
						historyRecord);
			}
			String noResultText = context.getString(R.string.no_result);
			// With no match, the message says so and the edit and rescan buttons appear, so the
			// user can add details or scan again.
			messageView.setText(noResultText);

			infoLayout.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			rescanButton.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
			break;
		case 5:
			sendSearchRequest();
			break;
		case 11:
			// 获取到相应的商品包装信息
			submitted = true;
			product = (StringHolder) msgs[1];
			// An empty firm name shows emptyText. Otherwise the firm name and its location are
			// joined with a fixed word rather than the localized string used at update_package.
			firmNameView
					.setText((product.getFirmName().equals("") ? emptyText
							: (product.getFirmName() + "位于"
									+ product.getFirmLocation())));
			product.setFirmName(product.getFirmName());
			product.setFirmLocation(product.getFirmLocation());
			itemNameView
					.setText((product.getItemName().equals("") ? emptyText
							: product.getItemName()));
			product.setItemName(product.getItemName());
			brandView
					.setText((product.getBrandName().equals("") ? emptyText
							: product.getBrandName()));
			product.setBrandName(product.getBrandName());
			specView.setText((product.getSpecification().equals("") ? emptyText
					: product.getSpecification()));
			product.setSpecification(product.getSpecification());
			// 更新界面设为可见
			editButton.setVisibility(View.VISIBLE);
			rescanButton.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE); // 设置成可见
			hintView.setVisibility(View.GONE);
			// 记录查询历史
			historyRecord
					.setMd5("".equals(product.getItemName()) ? product
							.getFirmName() : product.getItemName());
			// The record name prefers the item name and falls back to the firm name when the
			// item name is empty.
			if (!TextUtils.isEmpty(recordId)) {
				ScanAnnalClient.updateRecord(context.getApplicationContext(),
						recordId, historyRecord);
			} else {

				ScanAnnalClient.insertRecord(context.getApplicationContext(),
						historyRecord);
			}
			break;
		case 44: // 无网络信号
			// 提示无网络信号
			String hints = context.getString(R.string.no_signal);
			// The no-signal message is shown and the screen closes; the visibility changes are
			// made just before finish.
			showMessage(hints);

			editButton.setVisibility(View.GONE);
			rescanButton.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.INVISIBLE);
			finish();
			break;
		// The session is gone: back to the login screen; the query is not resent.
		case 99:
			exitToLogin(this);
			break;
		// Other codes are ignored, and the screen keeps whatever it already shows.
		default:
			break;
		}
	}
}
