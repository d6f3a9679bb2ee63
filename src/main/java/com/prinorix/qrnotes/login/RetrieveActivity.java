/*
 * Drives one screen that either requests password retrieval by email or, when started with the
 * isBindEmail extra, binds or unbinds an email address. onCreate picks the mode and labels,
 * registers the activity in MainService.activityMap and wires the buttons. onClick validates the
 * address, fills in the MAC when it can, enqueues a request on MainService and shows the progress
 * dialog. The reply arrives in onNetResult, which dispatches on the request id and the ResultId in
 * the JSON. The cancelled flag is reset on every confirm click and set by
 * RetrieveDialogKeyListener, so a reply that arrives after Back is ignored.
 */
package com.prinorix.qrnotes.login;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.BaseDialog;
import com.prinorix.common.base.NetResultListener;
import com.prinorix.common.base.RequestBuilder;
import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.ServiceRequest;
import com.prinorix.common.image.NetUtils;
import com.prinorix.common.request.EmailRegisterRequest;
import com.prinorix.common.request.EmailRequest;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.main.MainService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码找回
 */
public class RetrieveActivity extends BaseActivity implements OnClickListener, NetResultListener
{
	private static final String TAG = RetrieveActivity.class.getSimpleName();
	private Context context;

	private TextView titleView;
	private Button backButton, helpButton;

	private EditText accountInput;
	private TextView hintView;
	private Button confirmButton;
	private BaseDialog progressDialog = null;
	/**
	 * Package-visible so RetrieveDialogKeyListener can set it; only onNetResult reads it.
	 */
	boolean cancelled = false;

	private String accountText;// 邮箱地址

	/**
	 * Set from the isBindEmail intent extra in onCreate; it chooses the bind/unbind flow over
	 * password retrieval in both onCreate and onClick.
	 */
	private boolean bindEmail = false;// 绑定邮箱
	
	/*
	 * 一些设置要到用户打开wifi的时候才能完成
	 */
	private void syncWhenWifiEnabled()
	{
		// The MAC is read only when WifiManager reports WiFi enabled; otherwise the stored MAC
		// stays as it was, and the request is built with it anyway.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled())
		{
			AppSettings.getInstance().setMac(NetUtils.getMacAddress(this));
		}
	}

	@Override
	public final void onNetResult(Object... args)
	{
		// The dialog is cancelled before the cancelled check, so it closes even for a reply the
		// user already backed out of.
		progressDialog.cancel();
		if (!this.cancelled)
		{
			// args[0] is the request id as an Integer and args[1] is the JSON reply; a null reply
			// or a ResultId not listed below changes nothing on screen.
			int id = (Integer) args[0];
			JSONObject json = (JSONObject) args[1];
			if (id == 902)// 绑定邮箱
			{
				if (json != null)
				{
					try
					{
						int code = json.getInt("ResultId");
						switch (code)
						{
							case -1:
								showMessage(R.string.retrieve_failed);
								break;
							case 1:
								showMessage(R.string.retrieve_success);
								// The address is saved before finish, so the next bind-mode launch
								// finds it and shows the read-only layout that sends 903.
								AppSettings.getInstance().setBindEmail(accountText);
								accountInput.setEnabled(false);//绑定后，邮箱变成不可编辑
								finish();
								break;
							case 9:
								// ResultId 9 is handled the same way in all three flows:
								// exitToLogin is called with this activity.
								exitToLogin(context);
								break;
							case 2:
								//邮箱为空
								showMessage(R.string.retrieve_bindemail_null);
								break;
							case 3:
								//邮箱格式不对
								showMessage(R.string.retrieve_bindemail_form);
								break;
						}
					}
					catch (JSONException e)
					{
						AppLog.log(1, TAG + ", refreshNetData json: " + e.toString());
					}
				}
			}
			else if (id == 903)//解绑邮箱
			{
				if (json != null)
				{
					try
					{
						int code = json.getInt("ResultId");
						switch (code)
						{
							case -1:
								showMessage(R.string.bind_email_failed);
								break;
							case 1:
								showMessage(R.string.bind_email_success);
								AppSettings.getInstance().setBindEmail("");
								accountInput.setEnabled(true);//邮箱文本框变成可编辑
								finish();
								break;
							case 9:
								exitToLogin(context);
								break;
						}
					}
					catch (JSONException e)
					{
						AppLog.log(1, TAG + ", refreshNetData json: " + e.toString());
					}
				}
			}
			else if (id == 104)// 密码找回请求
			{
				if (json != null)
				{
					try
					{
						int code = json.getInt("ResultId");
						switch (code)
						{
							case -1:
								showMessage(R.string.login_failed);
								break;
							case 1:
								showMessage(R.string.retrieve_dialog_content);
								// RESULT_OK tells a caller that started this screen for a result
								// that retrieval succeeded.
								setResult(Activity.RESULT_OK, null);
								finish();
								break;
							case 2:
								showMessage(R.string.login_password_null);
								break;
							case 3:
								showMessage(R.string.login_username_null);
								break;
							case 4:
								showMessage(R.string.modify_normal);
								break;
							case 9:
								exitToLogin(context);
								break;
						}
					}
					catch (JSONException e)
					{
						AppLog.log(1, TAG + ", refreshNetData json: " + e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.retrieve_back_btn:
				finish();
				break;
			case R.id.retrieve_help_btn:
				showPopupMenu(helpButton);
				break;
			case R.id.retrieve_confirm:
				// Reset on every attempt, so a Back press during an earlier request does not
				// suppress this reply.
				cancelled = false;
				accountText = accountInput.getText().toString();
				// Checks run in order: network first, then empty input, then an @ after the first
				// character. For example, "a@b" has indexOf 1 and passes, while "@b" (0) and "ab"
				// (-1) get the account error.
				if (!NetUtils.isNetworkAvailable(context))
				{
					showMessage(R.string.retrieve_network_exception);
				}
				else if (TextUtils.isEmpty(accountText))
				{
					showMessage(R.string.retrieve_fill_account);
				}
				else if (accountText.indexOf("@") > 0)
				{
					// In bind mode, a non-empty stored bound address sends id 903, and otherwise
					// id 902 is sent. Both build the same EmailRegisterRequest from the typed
					// address; only the id lets onNetResult tell the replies apart.
					if (bindEmail)//绑定邮箱
					{
						//可编辑,即为点击确定的
						if(!TextUtils.isEmpty(AppSettings.getInstance().getBindEmail()))
						{
							HashMap<String, Object> task = new HashMap<String, Object>();
							// The MAC is looked up only when the stored one is empty, and the
							// lookup itself leaves it unchanged when WiFi is off.
							if ("".equals(AppSettings.getInstance().getMac()))
							{
								syncWhenWifiEnabled();
							}
							task.put("xml", new EmailRegisterRequest(AppSettings.getInstance().getUserStateId(),
									accountText, AppSettings.getInstance().getLocation(), AppSettings
											.getInstance().getPhoneNumber(), AppSettings.getInstance().getImei(),
									AppSettings.getInstance().getMac()).build());
							MainService.enqueueTask(new ServiceRequest(903, task));
							
						}else //不可编辑，即为邮箱点击绑定的
						{
							HashMap<String, Object> task = new HashMap<String, Object>();
							if ("".equals(AppSettings.getInstance().getMac()))
							{
								syncWhenWifiEnabled();
							}
							task.put("xml", new EmailRegisterRequest(AppSettings.getInstance().getUserStateId(),
									accountText, AppSettings.getInstance().getLocation(), AppSettings
											.getInstance().getPhoneNumber(), AppSettings.getInstance().getImei(),
									AppSettings.getInstance().getMac()).build());
							MainService.enqueueTask(new ServiceRequest(902, task));
						}
					}
					else//密码找回和激活账号
					{
						HashMap<String, Object> task = new HashMap<String, Object>();
						if ("".equals(AppSettings.getInstance().getMac()))
						{
							syncWhenWifiEnabled();
						}
						RequestBuilder builder = new EmailRequest(accountText, AppSettings.getInstance().getLocation(), AppSettings.getInstance().getPhoneNumber(), AppSettings.getInstance().getImei(), AppSettings.getInstance().getMac());
						// build() is called twice: once for the log line and once for the task
						// payload.
						AppLog.log(1, "RetrieveActivity login: " + builder.build());
						task.put("xml", builder.build());
						MainService.enqueueTask(new ServiceRequest(104, task));
						
					}
					// Reached only after one of the three branches has enqueued a request; every
					// validation failure above shows a message without the dialog.
					progressDialog.showAnimated();
				}
				else
				{
					showMessage(R.string.retrieve_account_exception);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.retrieve);
		context = this;

		// Defaults to false, so a plain launch opens password retrieval mode.
		bindEmail = getIntent().getBooleanExtra("isBindEmail", false);

		// Registered under SERVICE_AC_RETRIEVE in MainService.activityMap; onDestroy removes the
		// entry again.
		MainService.activityMap.put(ServiceAction.SERVICE_AC_RETRIEVE, this);

		this.backButton = (Button) findViewById(R.id.retrieve_back_btn);
		this.helpButton = (Button) findViewById(R.id.retrieve_help_btn);
		this.titleView = (TextView) findViewById(R.id.logo_text);

		this.accountInput = (EditText) findViewById(R.id.retrieve_account_input);
		this.hintView = (TextView) findViewById(R.id.retrieve_hint);
		this.confirmButton = (Button) findViewById(R.id.retrieve_confirm);

		TextView hintText = (TextView) findViewById(R.id.retrieve_account_hint);
		hintText.setVisibility(View.VISIBLE);
		if (bindEmail)
		{
			titleView.setText(R.string.mine_more_bind_email);
			accountInput.setHint(R.string.retrieve_account_hint2);
			// With an address already bound, the field shows it read-only and the confirm path in
			// onClick sends 903; it checks the same stored value.
			if (!TextUtils.isEmpty(AppSettings.getInstance().getBindEmail()))// 可编辑,即为点击确定的
			{
				confirmButton.setText(R.string.retrieve_confirm2);
				accountInput.setText(AppSettings.getInstance().getBindEmail());
				accountInput.setEnabled(false);//点击确定后，文本框不可编辑了
			}
			else
			{
				accountInput.setEnabled(true);
				confirmButton.setText(R.string.retrieve_confirm3);// 不可编辑,即为邮箱点击绑定的
			}
			confirmButton.setBackgroundResource(R.drawable.btn_long_bg);
		}
		else
		{
			titleView.setText(R.string.login_forgot);
			hintText.setText(R.string.retrieve_account_hint3);
		}

		accountInput.setHorizontallyScrolling(true);
		accountInput.setWidth(40);
		String deviceLabel = context.getString(R.string.retrieve_device_number);
		// The device line is the label text followed directly by the IMEI from AppSettings.
		hintView.setText(deviceLabel + AppSettings.getInstance().getImei());

		this.progressDialog = new BaseDialog(context);
		progressDialog.setMessage(context.getString(R.string.retrieve_progress));

		this.backButton.setOnClickListener(this);
		this.helpButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		
		progressDialog.setOnKeyListener(new RetrieveDialogKeyListener(this));
		showNetworkDialog(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (MainService.activityMap.containsKey(ServiceAction.SERVICE_AC_RETRIEVE))
		{
			MainService.activityMap.remove(ServiceAction.SERVICE_AC_RETRIEVE);
		}
	}
}
