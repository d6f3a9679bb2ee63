/*
 * Runs the change-password screen. onClick validates the three fields and asks the user to bind an
 * email first when none is bound; otherwise it hashes both passwords with md5, enqueues request
 * 808 on MainService and shows the progress dialog. onNetResult receives the reply, closes the
 * dialog and acts on ResultId. On success, the hashed new password kept in newPassword is written
 * to AppSettings and, if auto-login or remember-password is on, to the "user" preferences; then a
 * dialog lets the user leave. The activity stays registered in MainService.activityMap from
 * onCreate to onDestroy.
 */
package com.prinorix.qrnotes.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.ServiceRequest;
import com.prinorix.common.image.StringUtils;
import com.prinorix.common.request.ChangePasswordRequest;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.main.MainService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改密码界面
 */
public class UpPWrodActivity extends BaseActivity implements OnClickListener, NetResultListener
{
	private static final String TAG = UpPWrodActivity.class.getSimpleName();
	/**
	 * Package-visible because GoToLoginClickListener reads it to build its Intent.
	 */
	Context context;

	private Button backButton, helpButton;
	private TextView titleView;

	private EditText oldPasswordInput;// 旧密码
	private EditText newPasswordInput;// 新密码
	private EditText confirmPasswordInput;// 确认新密码
	private Button saveButton;// 确认按钮
	
	private BaseDialog progressDialog;
	/**
	 * md5 hashes set by onClick just before the request is enqueued. onNetResult stores
	 * newPassword on success, so it relies on onClick having run first.
	 */
	private String oldPassword,newPassword;

	@Override
	public final void onNetResult(Object... args)
	{
		progressDialog.cancel();
		// args[1] holds the JSON reply, and args[0] is not read here; a null reply counts as
		// failure.
		JSONObject json = (JSONObject) args[1];
		if (json == null)
		{
			showMessage(getString(R.string.up_pword_failed));
		}
		else
		{
			try
			{
				int code = json.getInt("ResultId");
				switch (code)
				{
					case 1:
						// The hash, not the typed text, is what gets stored as the login password.
						AppSettings.getInstance().loginPassword = newPassword;
						SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
						// The saved password is overwritten only when one of the two flags says
						// credentials are kept, so a stored value stays in step with the new one.
						if(settings.getBoolean("autologin", false) || settings.getBoolean("keeppword", false))
						{
							 SharedPreferences.Editor editor = getSharedPreferences("user",  MODE_PRIVATE).edit();
							editor.putString("password", newPassword);
							editor.commit();
						}
						
						DialogBuilder builder = new DialogBuilder(context);// 密码修改成功
						builder.setTitle(R.string.login_setting_up_password);
						builder.setMessage(R.string.dialog_login_msg);
						// The only button dismisses the dialog and finishes this screen.
						builder.setPositiveButton(R.string.dialog_login_btn, new DismissAndFinishClickListener(this));
						builder.create().show();
						break;
					case 2:
					case -1:
					// These three codes share one message; any code not listed does nothing beyond
					// closing the progress dialog.
					case 9:
						showMessage(getString(R.string.up_pword_failed));//旧密码不对
						break;
					case 4:
						showMessage(getString(R.string.up_pword_normal));//密码格式不正确
						break;
				}
			}
			catch (JSONException e)
			{
				AppLog.log(1, TAG + ", refreshNetData json: " + e.toString());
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
			case R.id.up_pword_confirm:// 确认按钮
				// Checks run in order: old password present, new present, confirm present, then
				// new equals confirm. For example, old "a", new "b" and an empty confirm show
				// up_reset_pword, the same message as an empty new field.
				if (TextUtils.isEmpty(oldPasswordInput.getText().toString()))
				{
					showMessage(R.string.up_known_pword);//请输入当前密码
				}
				else if (!TextUtils.isEmpty(newPasswordInput.getText().toString()))
				{
					if(!TextUtils.isEmpty(confirmPasswordInput.getText().toString()))
					{
						if(newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
						{
							//如果用户没有绑定邮箱，的提示用户是不是先去绑定邮箱
							if(TextUtils.isEmpty(AppSettings.getInstance().bindEmail))
							{
								// Without a bound email, no request is sent; the dialog offers
								// going to LoginActivity or just dismissing.
								DialogBuilder builder = new DialogBuilder(context);
								builder.setTitle(R.string.up_pword_bind_email);//您尚未绑定邮箱，是否立即登录到网易邮箱去设置
								builder.setMessage(R.string.up_pword_bind_email2);//密码修改后，可使用新密码登录
								builder.setPositiveButton(R.string.dialog_login_btn, new GoToLoginClickListener(this));
								builder.setNegativeButton(R.string.dialog_exit_cancle, new DismissClickListener(this));//取消
								builder.create().show();
							}
							else
							{
								// Shown before hashing and enqueueing, so Back can cancel it
								// through UpPwdDialogKeyListener while the request is pending.
								progressDialog.showAnimated();
								//调修改密码协议
								//加密
								oldPassword = StringUtils.md5(oldPasswordInput.getText().toString());
								newPassword = StringUtils.md5(newPasswordInput.getText().toString());
								
								HashMap<String, Object> task = new HashMap<String, Object>();
								task.put("xml", new ChangePasswordRequest(AppSettings.getInstance().getUserStateId(), oldPassword, newPassword, 
										AppSettings.getInstance().getLocation(), AppSettings.getInstance().getPhoneNumber(), 
										AppSettings.getInstance().getImei(), AppSettings.getInstance().getMac()).build());
								MainService.enqueueTask(new ServiceRequest(808, task));
							}
						}
						else 
						{
							showMessage(R.string.up_pword_same_pword);//两次密码不相符
						}
					}else
					{
						showMessage(R.string.up_reset_pword);//请输入新密码
					}
				}
				else
				{
					showMessage(R.string.up_reset_pword);//请输入新密码
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.up_pword);
		MainService.activityMap.put(ServiceAction.SERVICE_AC_UPPWROD,this);
		this.context = this;
		this.titleView = (TextView) findViewById(R.id.logo_text);
		this.backButton = (Button) findViewById(R.id.retrieve_back_btn);
		this.helpButton = (Button) findViewById(R.id.retrieve_help_btn);
		this.oldPasswordInput = (EditText) findViewById(R.id.up_pword_current_ppassword);
		this.newPasswordInput = (EditText) findViewById(R.id.up_pword_new_password);
		this.confirmPasswordInput = (EditText) findViewById(R.id.up_pword_cnfirm_password);
		this.saveButton = (Button) findViewById(R.id.up_pword_confirm);
		titleView.setText(R.string.up_pword_title);
		
		this.progressDialog = new BaseDialog(context);
		progressDialog.setMessage(getString(R.string.up_pword_progress));
		
		this.backButton.setOnClickListener(this);
		this.helpButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		progressDialog.setOnKeyListener(new UpPwdDialogKeyListener(this));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (MainService.activityMap.containsKey(ServiceAction.SERVICE_AC_UPPWROD))
		{
			MainService.activityMap.remove(ServiceAction.SERVICE_AC_UPPWROD);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only delegates, so key handling stays the BaseActivity default.
		return super.onKeyDown(keyCode, event);
	}

}
