/*
 * Shows the settings screen: rows for changing the password, about and feedback, plus a logout
 * button. Password change reuses ForgetPassActivity, told by the "what" extra "changepass" which
 * mode to use. Logout asks the server to end the token's session and acts only on the
 * empty-success callback. That callback closes every activity, clears the stored login data, saved
 * location and local InformationNumberBean table, then opens the login screen.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.InformationNumberBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.SPUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.staticData.ServerUrl;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class SetActivity extends BaseActivity {

	private RelativeLayout set_rl_safety;
	private RelativeLayout set_rl_about;
	private RelativeLayout set_rl_feedback;
	private Button set_btn_exit;
	
	@Override
	public void initData() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_set;
	}

	@Override
	public void initUI() {
		set_rl_safety = ((RelativeLayout) findViewById(R.id.set_rl_safety));
		set_rl_about = ((RelativeLayout) findViewById(R.id.set_rl_about));
		set_rl_feedback = ((RelativeLayout)findViewById(R.id.set_rl_feedback));
		set_btn_exit = (Button) findViewById(R.id.set_btn_exit);
	}

	private View.OnClickListener clickListener;

	@Override
	public void initListener() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.set_rl_safety:					
					Intent intent = new Intent(SetActivity.this,
							ForgetPassActivity.class);
					intent.putExtra("what", "changepass");
					startActivity(intent);
					break;
				case R.id.set_rl_about:
					MyIntent(AboutActivity.class);
					break;
				case R.id.set_rl_feedback:
					MyIntent(FeedBackActivity.class);
					break;
				case R.id.set_btn_exit:
					Logout();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void boundListener() {
		set_rl_safety.setOnClickListener(clickListener);
		set_rl_about.setOnClickListener(clickListener);
		set_rl_feedback.setOnClickListener(clickListener);
		set_btn_exit.setOnClickListener(clickListener);
	}

	/**
	 * 用户退出登录，清除所有相关信息
	 */
	private void Logout() {
		// The current userToken is placed in the URL path, as RootUrl + token + "/Logout".
		VolleyRequest.RequestGet(this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/Logout", "logout", new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener) {	
			@Override
			public void onSuccessNull() {
				//用户退出，销毁所有界面，删除所有相关信息
				StackManager.removeAllActivity();
				// Credentials are blanked in both stores, the BaseActivity preferences and
				// SPUtils, because SplashActivity reads userId from the first and userLoginName
				// and userPass from the second for auto-login.
				SaveDataToSharePreference("userId", "");
				SaveDataToSharePreference("userName", "");
				SaveDataToSharePreference("userPass", "");
				SPUtils.saveString(SetActivity.this, "userLoginName", "");
				SPUtils.saveString(SetActivity.this, "userPass", "");
				SaveDataToSharePreference("userToken", "");
				// The cached location coordinates are cleared along with the account data.
				StaticData.mylatitude = "";
				StaticData.mylongitude = "";
				// 删除个人信息数据库
				DbUtils dbUtils = MyCommentUtils.GetDbUtils(SetActivity.this);
				try {
					// A database error is only printed; the logout continues to the login screen.
					dbUtils.deleteAll(InformationNumberBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				MyIntent(LoginActivity.class);
			}
			
			@Override
			public void onSuccess(String result, String response) {
			
			}
			
			@Override
			public void onFail() {
				// On failure the user stays logged in and on this screen.
				ToastAlert("退出失败");
			}
			
			@Override
			public void onError(VolleyError error) {
				
			}
		});
		
	}

}
