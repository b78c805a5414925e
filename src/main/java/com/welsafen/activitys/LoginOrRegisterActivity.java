/*
 * One screen toggles between member login and registration, checks the fields and posts the
 * matching request. activityType holds the current mode: the right navigation button flips it and
 * relabels the shared cells, and the submit listener reads it to choose the request. Replies end
 * in onResponsSuccess, which stores the member's id, names and password in WTSettings, or in
 * onResponsFailed. Each exit sets a result code for the caller: 1 on Back, 2 on failure, 3 on
 * success.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.WTImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 会员登录（包含注册）
 */
public final class LoginOrRegisterActivity extends WTBaseActivity
{
	/**
	 * The two modes differ only in the nickname cell, the labels and the submit button background.
	 */
	enum ActivityType  //活动类型
	{
		LoginType,
		RegisterType;
	};
	
	ActivityType activityType = ActivityType.LoginType;  
	int postResult = 0;
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		setContentView(R.layout.login_register);
		showRightNaviButton("注册", true);
		setTitle("会员登录");
		
		initLoginItemView();
	}
	
	
	/**
	 * @desc Login View 右上角 button 的响应事件
	 */
	@Override
	protected void onRightNaviButtonEvent()
	{
		((EditText) findViewById(R.id.userNameCell).findViewById(R.id.editText)).setText("");
		((EditText) findViewById(R.id.passWordCell).findViewById(R.id.editText)).setText("");
		
		// Both fields were just emptied, so text typed in one mode is never submitted in the
		// other.
		if(activityType == ActivityType.LoginType)  //当前是 login 类型 切换成注册类型
		{
			setTitle("会员注册");
			showRightNaviButton("登录", true);
			activityType = ActivityType.RegisterType;
			initRegisterItemView();
		}
		else //当前是注册类型 切换成 login
		{
			setTitle("会员登录");
			showRightNaviButton("注册", true);
			activityType = ActivityType.LoginType;
			initLoginItemView();
		}
		
	}
	
	
	// Login View Item 初始化
	private void initLoginItemView()
	{
		// Login uses only the account and password cells, so the nickname cell is hidden.
		findViewById(R.id.nickNameCell).setVisibility(View.GONE);
		View userNameCell = findViewById(R.id.userNameCell);
		View passWordCell = findViewById(R.id.passWordCell);
		WTImageButton submitButton = (WTImageButton) findViewById(R.id.submitButton);
		
		((TextView) userNameCell.findViewById(R.id.title)).setText("帐号：");
		((EditText) userNameCell.findViewById(R.id.editText)).setHint("请填写帐号");
		
		((TextView) passWordCell.findViewById(R.id.title)).setText("密码：");
		((EditText) passWordCell.findViewById(R.id.editText)).setHint("请输入密码");
		((EditText) passWordCell.findViewById(R.id.editText)).setInputType(InputType.TYPE_CLASS_TEXT | 
		                                                          InputType.TYPE_TEXT_VARIATION_PASSWORD); //设置为密码输入类型
		
		submitButton.setBackgroundResource(R.drawable.login_button);
		// The same listener serves both modes and branches on activityType at click time.
		submitButton.setOnClickListener(mButtOnClickListener);
	}
	
	
	// Regist View Item 初始化
	private void initRegisterItemView()
	{
		findViewById(R.id.nickNameCell).setVisibility(View.GONE);
		View userNameCell = findViewById(R.id.userNameCell);
		View nickNameCell = findViewById(R.id.nickNameCell);
		View passWordCell = findViewById(R.id.passWordCell);
		WTImageButton submitButton = (WTImageButton) findViewById(R.id.submitButton);
		
		((TextView) userNameCell.findViewById(R.id.title)).setText("用户名：");
		((EditText) userNameCell.findViewById(R.id.editText)).setHint("您的手机号码或常用邮箱");
		
		// Registration shows the nickname cell that the login view hides.
		nickNameCell.setVisibility(View.VISIBLE);
		((TextView) nickNameCell.findViewById(R.id.title)).setText("昵称：");
		((EditText) nickNameCell.findViewById(R.id.editText)).setHint("");
		
		((TextView) passWordCell.findViewById(R.id.title)).setText("设置密码：");
		((EditText) passWordCell.findViewById(R.id.editText)).setHint("6-12位字母和数字组合");
		((EditText) passWordCell.findViewById(R.id.editText)).setInputType(InputType.TYPE_CLASS_TEXT | 
		                                                          InputType.TYPE_TEXT_VARIATION_PASSWORD); //设置为密码输入类型
		
		submitButton.setBackgroundResource(R.drawable.regist_button);
		submitButton.setOnClickListener(mButtOnClickListener);
	}
	
	
	
	View.OnClickListener mButtOnClickListener = new View.OnClickListener()  //登录注册按钮的点击事件
	{
		@Override
		public void onClick(View v)
		{
			if(activityType == ActivityType.LoginType)
			{
				String userName = ((EditText) findViewById(R.id.userNameCell).findViewById(R.id.editText))
											.getText().toString();
				String passWord = ((EditText) findViewById(R.id.passWordCell).findViewById(R.id.editText))
											.getText().toString();
				// Fields are checked in display order, and only the first empty one is reported;
				// spaces count toward the length.
				if(userName.length() <= 0 )
				{
					Toast.makeText(LoginOrRegisterActivity.this, "账号不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(passWord.length() <= 0 )
				{
					Toast.makeText(LoginOrRegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					onLoginEvent(userName, passWord);
				}
			}
			else  //注册
			{
				String userName = ((EditText) findViewById(R.id.userNameCell).findViewById(R.id.editText))
											.getText().toString();
				String nickName = ((EditText) findViewById(R.id.nickNameCell).findViewById(R.id.editText))
											.getText().toString();
				String passWord = ((EditText) findViewById(R.id.passWordCell).findViewById(R.id.editText))
											.getText().toString();
				if(userName.length() <= 0 )
				{
					Toast.makeText(LoginOrRegisterActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(nickName.length() <= 0 )
				{
					Toast.makeText(LoginOrRegisterActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(passWord.length() <= 0 )
				{
					Toast.makeText(LoginOrRegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					onRegisterEvent(userName, nickName, passWord);
				}
			}
		}
	};
	
	
	/**
	 * @desc 登陆事件
	 * @param loginName
	 * @param loginPwd
	 */
	private void onLoginEvent(String loginName, String loginPwd)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		
		Log.i("login", String.format("name=%s", loginName));
		params.put("loginName", loginName);
		params.put("loginPwd", loginPwd);
		
		// The device phone number is sent as mobileCode when it can be read; otherwise the IMEI is
		// sent.
		String telNumber = WTToolkit.getPhoneNumber(this);
		String imei = WTToolkit.getIMEI(this);
		
		if(telNumber != null)
		{
			params.put("mobileCode", telNumber);
		}
		else
		{
			params.put("mobileCode", imei);
		}
		
		postRequest(0, "mobile/MemberMobile/memberLogin", params);
	}
	
	
	/**
	 * @desc 注册事件
	 * @param userName
	 * @param nickName
	 * @param pword
	 */
	private void onRegisterEvent(String userName, String nickName, String pword)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// A user name shaped like an email address is sent as "email" and anything else as
		// "mobile", so the server receives exactly one of the two.
		String regexEmail = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";
		
		if(userName.matches(regexEmail)) // 邮箱注册
		{
			params.put("email", userName);
		}
		else  // 手机注册
		{
			params.put("mobile", userName);
		}
		
		params.put("nickName", nickName);
		params.put("loginPwd", pword);
		
		String telNumber = WTToolkit.getPhoneNumber(this);
		String imei = WTToolkit.getIMEI(this);
		
		if(telNumber != null)
		{
			params.put("mobileCode", telNumber);
		}
		else
		{
			params.put("mobileCode", imei);
		}
		
		// Tag 1 marks registration and tag 0 marks login, although onResponsSuccess treats both
		// replies the same way.
		postRequest(1, "mobile/MemberMobile/memberRegister", params);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The result is set before super handles Back, so it is already in place when the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			WTSettings.instance().setSpotInfoActivityRefresh(false);
			setResult(1);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResponsFailed(int actionTag, String message)
	{
		// A failed login or registration also closes the screen, and the caller acts on result 2.
		WTSettings.instance().setSpotInfoActivityRefresh(false);
		setResult(2);
		this.finish();
	}
	
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData)
	{
		// The reply must carry memberId and nickName, since toString on a missing value throws.
		WTSettings.instance().setMemberId(Integer.parseInt(resData.get("memberId").toString()));
		// The password is taken from the field, not from the reply, so it is the text that was
		// just submitted.
		String passWord = ((EditText) findViewById(R.id.passWordCell).findViewById(R.id.editText)).getText().toString();
		// The user name is the email if returned, else the mobile number, else the nickname. When
		// neither contact comes back, both stored contacts are cleared.
		if(resData.get("email") != null)
		{
			WTSettings.instance().setUserName(resData.get("email").toString()); // email作为用户名
			WTSettings.instance().setEmail(resData.get("email").toString());
		}
		else if(resData.get("mobile") != null)
		{
			WTSettings.instance().setUserName(resData.get("mobile").toString()); // 手机作为用户名
			WTSettings.instance().setPhoneNumber(resData.get("mobile").toString());
		}
		else
		{
			WTSettings.instance().setEmail(null);
			WTSettings.instance().setPhoneNumber(null);
			WTSettings.instance().setUserName(resData.get("nickName").toString()); // 昵称作为用户名
		}
		
		WTSettings.instance().setNickName(resData.get("nickName").toString());

		WTSettings.instance().setPassWord(passWord);

		setResult(3);
		this.finish();
	}
}
