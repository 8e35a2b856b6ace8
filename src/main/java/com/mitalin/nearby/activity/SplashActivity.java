/*
 * Shows the splash layout, then after 2.5 seconds picks the next screen. On the first launch it
 * opens the welcome screen and sets IS_FIRST. Later launches open the login screen if no user id
 * is stored, or else log in with the saved name and password. A successful auto-login saves the
 * returned account data, sets push information and opens the main screen, while a failed one falls
 * back to the login screen.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.LoginBean;
import com.mitalin.nearby.bean.LoginModel;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyLog;
import com.mitalin.nearby.commonutils.SPUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;

public class SplashActivity extends BaseActivity {
	/**
	 * Read from the application context while the activity object is constructed, so these are the
	 * values stored at that moment.
	 */
	private String mUserLoginName = SPUtils.getString(
			MyApplication.getApplication(), "userLoginName", "");
	private String mPWD = SPUtils.getString(MyApplication.getApplication(),
			"userPass", "");
	public static String IS_FIRST = "is_first";
	private LayoutInflater inflater;
	String mUserId = GetDataFromSharePreference("userId");

	@Override
	public void initData() {
		// 延迟2.5秒后根据是否首次启动及登录状态跳转
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean isFirst = SPUtils.getBoolean(SplashActivity.this,
						IS_FIRST, false);

				// IS_FIRST defaults to false and is set to true after the first launch. A true
				// value therefore means the welcome screen was already shown.
				if (isFirst) {

					if (userId == null || userId.isEmpty()) {
						startActivity(new Intent(SplashActivity.this,
								LoginActivity.class));
					} else {
						LoginModel loginModel = new LoginModel(mUserLoginName,
								mPWD);
						MyLog.e("username_pwd_id", userId +mUserLoginName);
						Login(loginModel);
					}
				} else {
					// 如果是第一次则进入欢迎界面
					startActivity(new Intent(SplashActivity.this,
							WelcomeActivity.class));
					// Saved right after starting the welcome screen, so it appears only once.
					SPUtils.saveBoolean(SplashActivity.this, IS_FIRST, true);
				}
				return true;
			}
		}).sendEmptyMessageDelayed(0, 2500);
	}

	/**
	 * 使用保存的账号密码自动登录
	 * 
	 * @param loginModel
	 */
	private void Login(LoginModel loginModel) {
		// The login model is serialised to JSON and sent as the POST body to RootUrl + "Login".
		String login = gson.toJson(loginModel);
		VolleyRequest.RequestPost(SplashActivity.this,ServerUrl.RootUrl + "Login", "login", login,
				new VolleyInterface(SplashActivity.this,VolleyInterface.successlistener,VolleyInterface.errorListener) {

					@Override
					public void onSuccess(String result, String response) {
						// The account is parsed from the result argument. The saved password comes
						// from mPWD, not from the server reply.
						LoginBean loginBean = gson.fromJson(result,
								LoginBean.class);								
						SaveDataToSharePreference("userName", loginBean.getUsername());
						SaveDataToSharePreference("userPass", mPWD);
						SaveDataToSharePreference("userId", loginBean.getSeq());
						SaveDataToSharePreference("userToken", loginBean.getToken());
						SaveDataToSharePreference("userSex", loginBean.getGender());
						//登录成功后设置推送别名
						MyCommentUtils.SetPushInformation();
						
						MyIntent(MainActivity.class);		
						// All stacked activities are removed after the main screen is started.
						StackManager.removeAllActivity();
					}						
					@Override
					public void onError(VolleyError error) {
						// A network error falls back to the manual login screen.
						startActivity(new Intent(SplashActivity.this,LoginActivity.class));
					}
					
					@Override
					public void onSuccessNull() {
						
					}
					
					@Override
					public void onFail() {
						//自动登陆失败，跳转登陆界面
						startActivity(new Intent(SplashActivity.this,LoginActivity.class));
					}


				});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	public void initUI() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public void boundListener() {

	}

}
