/*
 * Signs the user in either with a typed name and password or through QQ or Sina Weibo via
 * ShareSDK, then stores the returned identity and opens MainActivity. Typed logins post JSON to
 * the Login endpoint. Third-party logins first fetch the platform profile, map its gender to a
 * code and try ThirdPartLogin; if the server returns no username, ThirdPartRegist creates the
 * account and then uploads the platform avatar. The avatar URL passes between these steps in the
 * static CameraUtils.PHOTOSELECTMODEL, which onStop clears. A progress dialog is shown at the
 * start of each attempt and hidden on several failure paths and in onStop.
 */
package com.mitalin.nearby.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.LoginBean;
import com.mitalin.nearby.bean.LoginModel;
import com.mitalin.nearby.bean.ThirdPartLoginModel;
import com.mitalin.nearby.bean.ThirdPartRegistModel;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.MyLog;
import com.mitalin.nearby.commonutils.ProgressDialogUtils;
import com.mitalin.nearby.commonutils.SPUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wanglun.photoselect.CameraUtils;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

	private EditText   login_ed_name;
	private EditText   login_ed_pass;
	private TextView   login_tv_forgetpass;                            // 忘记密码
	private Button     login_btn_register;                             // 注册按钮
	private Button     login_btn_login;                                // 登录按钮
	private LinearLayout login_ll_qq;
	private LinearLayout login_ll_sina;

	private View.OnClickListener clickListener;

	/**
	 * Used only for the multipart avatar upload after third-party registration; all other requests
	 * go through VolleyRequest.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Trimmed values from the last login tap, kept so the success callback can save them.
	 */
	private String          mName;
	private String          mPass;

	/**
	 * Platform handles obtained in initData; the click handler installs a new listener on them
	 * before each use.
	 */
	private Platform qq;
	private Platform weibo;

	@Override
	public void initData() {

		// initSDK is called before getPlatform, so the handles below come from an initialized SDK.
		ShareSDK.initSDK(this);
		qq = ShareSDK.getPlatform(this, QQ.NAME);
		weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initUI() {
		login_ed_name = (EditText) findViewById(R.id.login_ed_name);
		login_ed_pass = (EditText) findViewById(R.id.login_ed_pass);
		login_tv_forgetpass = (TextView) findViewById(R.id.login_tv_forgetpass);
		login_btn_register = (Button) findViewById(R.id.login_btn_register);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		login_ll_qq = (LinearLayout) findViewById(R.id.login_ll_qq);
		login_ll_sina = (LinearLayout) findViewById(R.id.login_ll_sina);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void initListener() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all five clickable views, and the view id picks the action.
				switch (v.getId()) {
					case R.id.login_tv_forgetpass:
						MyIntent(ForgetPassActivity.class);
						break;
					case R.id.login_btn_register:
						MyIntent(RegisterActivity.class);
						break;
					case R.id.login_btn_login:
						mName = login_ed_name.getText().toString().trim();
						mPass = login_ed_pass.getText().toString().trim();
						// Checked after trim, so input made only of spaces is rejected too.
						if (mName.equals("")) {
							ToastAlert("昵称或手机号不能为空");
							return;
						}
						if (mPass.equals("")) {
							ToastAlert("密码不能为空");
							return;
						}

						ProgressDialogUtils.showProgressDialog(LoginActivity.this, "正在登录中");

						LoginModel loginModel = new LoginModel(mName, mPass);
						Login(loginModel);
						break;
					case R.id.login_ll_qq:
						ProgressDialogUtils.showProgressDialog(LoginActivity.this, "正在登录中");

						// The listener is replaced on every tap, so only the latest one receives
						// the outcome of showUser.
						qq.setPlatformActionListener(new PlatformActionListener() {
							@Override
							public void onError(Platform platform, int i, Throwable throwable) {
								ProgressDialogUtils.hideProgressDialog();
								ToastAlert("登陆失败");
							}

							@Override
							public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
								PlatformDb platDB = platform.getDb(); //获取数据库相关信息

								String userId = platDB.getUserId();
								// res is the QQ profile map; nickname, gender and figureurl_qq_2
								// are read by key, and toString() on an absent key would throw a
								// NullPointerException.
								String nickname = res.get("nickname").toString();
								String userGender = res.get("gender").toString();
								// The avatar URL is kept in a static field so ThirdPartRegist can
								// fetch it later; onStop resets it to null.
								CameraUtils.PHOTOSELECTMODEL = res.get("figureurl_qq_2").toString();  // 获取头像

								// Gender codes sent to the server: 男 becomes 01, 女 becomes 02,
								// anything else 03.
								if (userGender.equals("男")) {
									userGender = "01";
								} else if (userGender.equals("女")) {
									userGender = "02";
								} else {
									userGender = "03";
								}

								// The username is qq followed by the nickname; the pair (qq,
								// userId) identifies the account on login.
								ThirdPartRegistModel thirdPartRegistModel = new ThirdPartRegistModel("qq" + nickname, userGender, "qq", userId);
								ThirdPartLoginModel thirdPartLoginModel = new ThirdPartLoginModel("qq", userId);

								ThirdPartLogin(thirdPartLoginModel, thirdPartRegistModel);

								// Runs right after the login request is queued, not after the
								// server replies, so the stored platform account is removed
								// whatever the outcome.
								if (qq.isValid()) {    // 登录成功后移除帐号信息
									qq.removeAccount();
								}

							}

							@Override
							public void onCancel(Platform platform, int i) {
								ProgressDialogUtils.hideProgressDialog();
							}
						});

						// Starts authorization and the profile fetch; the outcome arrives in the
						// listener set above.
						qq.showUser(null);
						break;

					case R.id.login_ll_sina:
						ProgressDialogUtils.showProgressDialog(LoginActivity.this, "正在登录中");

						weibo.setPlatformActionListener(new PlatformActionListener() {
							@Override
							public void onError(Platform platform, int i, Throwable throwable) {
								ProgressDialogUtils.hideProgressDialog();
								ToastAlert("登陆失败");
							}

							@Override
							public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
								Log.i("woyaokk", "keye" + res.toString() + "==");

								// The Weibo map uses different keys: id, name and avatar_large,
								// and gender comes as m or f.
								String userId = res.get("id").toString();
								String nickName = res.get("name").toString();

								CameraUtils.PHOTOSELECTMODEL = res.get("avatar_large").toString();

								String userGender = res.get("gender").toString();

								// Same codes as for QQ: m becomes 01, f becomes 02, anything else
								// 03.
								if (userGender.equals("m")) {
									userGender = "01";
								} else if (userGender.equals("f")) {
									userGender = "02";
								} else {
									userGender = "03";
								}

								// wb serves both as the name prefix and as the platform tag sent
								// to the server.
								ThirdPartRegistModel thirdPartRegistModel = new ThirdPartRegistModel("wb" + nickName, userGender, "wb", userId);
								ThirdPartLoginModel thirdPartLoginModel = new ThirdPartLoginModel("wb", userId);

								ThirdPartLogin(thirdPartLoginModel, thirdPartRegistModel);

								if (weibo.isValid()) {    // 登录成功后移除帐号信息
									weibo.removeAccount();
								}
							}

							@Override
							public void onCancel(Platform platform, int i) {
								ProgressDialogUtils.hideProgressDialog();
							}
						});
						weibo.showUser(null);
						break;
				}
			}
		};
	}

	@Override
	public void boundListener() {
		login_tv_forgetpass.setOnClickListener(clickListener);
		login_btn_register.setOnClickListener(clickListener);
		login_btn_login.setOnClickListener(clickListener);
		login_ll_qq.setOnClickListener(clickListener);
		login_ll_sina.setOnClickListener(clickListener);

	}

	@Override
	protected void onStop() {

		// Hides any dialog still showing when the screen stops, including after navigating to
		// MainActivity; clearing the static URL keeps a stale avatar from reaching a later
		// registration.
		ProgressDialogUtils.hideProgressDialog();
		CameraUtils.PHOTOSELECTMODEL = null;
		super.onStop();
	}

	//----------------------------其他方法--------------------------//

	/**
	 * 请求登录
	 */
	private void Login(LoginModel loginModel) {
		// The model is serialized to JSON as the POST body.
		String login = gson.toJson(loginModel);
		VolleyRequest.RequestPost(this, ServerUrl.RootUrl + "Login", "login", login,
				new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
					@Override
					public void onSuccess(String result, String response) {
						// Parsed from result, the first callback argument, not from the raw
						// response.
						LoginBean loginBean = gson.fromJson(result, LoginBean.class);
						// Credentials go to two stores: base-class preferences under userName,
						// userPass, userId, userToken and userSex, and SPUtils under userLoginName
						// and userPass; the first userPass is read again from the field without
						// trimming.
						SaveDataToSharePreference("userName", loginBean.getUsername());
						SaveDataToSharePreference("userPass", login_ed_pass.getText().toString());

						SPUtils.saveString(LoginActivity.this, "userLoginName", mName);
						SPUtils.saveString(LoginActivity.this, "userPass", mPass);

						MyLog.e("login_username_pwd", loginBean.getSeq() + mName);

						SaveDataToSharePreference("userId", loginBean.getSeq());
						SaveDataToSharePreference("userToken", loginBean.getToken());
						SaveDataToSharePreference("userSex", loginBean.getGender());
						// Push setup runs after the ids are saved; removeAllActivity is called
						// after MainActivity has been started.
						MyCommentUtils.SetPushInformation();
						MyIntent(MainActivity.class);
						StackManager.removeAllActivity();
					}

					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onFail() {

					}

					@Override
					public void onSuccessNull() {

					}
				});
	}

	/**
	 * 第三方登录
	 */
	private void ThirdPartLogin(ThirdPartLoginModel loginModel, final ThirdPartRegistModel thirdPartRegistModel) {

		String login = gson.toJson(loginModel);
		VolleyRequest.RequestPost(this, ServerUrl.RootUrl + "/ThirdPartLogin", "login", login,
				new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
					@Override
					public void onSuccess(String result, String response) {

						LoginBean loginBean = gson.fromJson(result, LoginBean.class);

						// A null username in the reply is taken to mean no account exists for this
						// platform id, which triggers registration with the prepared model.
						String userName = loginBean.getUsername();

						if (userName == null) {
							ThirdPartRegist(thirdPartRegistModel);
						} else {
							SaveDataToSharePreference("userName", loginBean.getUsername());
							// Third-party accounts store a fixed userPass string instead of a
							// typed password.
							SaveDataToSharePreference("userPass", "123456");
							SaveDataToSharePreference("userId", loginBean.getSeq());
							SaveDataToSharePreference("userToken", loginBean.getToken());
							SaveDataToSharePreference("userSex", loginBean.getGender());
							MyCommentUtils.SetPushInformation();
							MyIntent(MainActivity.class);
							StackManager.removeAllActivity();
						}
					}

					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onFail() {

					}

					@Override
					public void onSuccessNull() {
						// An empty reply ends the attempt and hides the dialog.
						ProgressDialogUtils.hideProgressDialog();
					}
				});
	}

	/**
	 * 第三方注册
	 */
	private void ThirdPartRegist(ThirdPartRegistModel thirdPartRegistModel) {

		ProgressDialogUtils.showProgressDialog(LoginActivity.this, "正在登录中");

		String register = gson.toJson(thirdPartRegistModel);


		// Registration is a PUT; its reply is parsed like a login reply and saved under the same
		// keys.
		VolleyRequest.RequestPut(this, ServerUrl.RootUrl + "/ThirdPartRegist", "thirdPartRegist", register,
				new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
					@Override
					public void onSuccess(String result, String response) {
						// Declared final so the nested image and upload callbacks can read the
						// token.
						final LoginBean loginBean = gson.fromJson(result, LoginBean.class);
						SaveDataToSharePreference("userName", loginBean.getUsername());
						SaveDataToSharePreference("userPass", "123456");
						SaveDataToSharePreference("userId", loginBean.getSeq());
						SaveDataToSharePreference("userToken", loginBean.getToken());
						SaveDataToSharePreference("userSex", loginBean.getGender());
						MyCommentUtils.SetPushInformation();

						// Loads the avatar URL saved by the QQ or Weibo callback; every outcome
						// except cancellation ends by opening MainActivity.
						MyImageLoader.getImageLoader().loadImage(CameraUtils.PHOTOSELECTMODEL, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								MyIntent(MainActivity.class);
								StackManager.removeAllActivity();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The upload is tried only when saving succeeds; otherwise the
								// user continues without an avatar.
								boolean isSave = MyCommentUtils.saveBitmap2file(loadedImage);

								if (isSave) {
									RequestParams params = new RequestParams();
									try {
										// Sends the cache-dir file nearby.jpg as the attach part;
										// if put throws, the stack trace is printed and the post
										// is still sent without it.
										params.put("attach", new File(getCacheDir(), "nearby.jpg"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The photo endpoint takes the new account's token in its
									// path.
									client.post(LoginActivity.this, ServerUrl.RootUrl + "User/Info/" + loginBean.getToken() + "/Photo", params, new FileAsyncHttpResponseHandler(LoginActivity.this) {
										@Override
										public void onSuccess(int i, Header[] headers, File file) {
											MyIntent(MainActivity.class);
											StackManager.removeAllActivity();
											// Cleared here only when the upload succeeds; on the
											// other paths onStop clears it.
											CameraUtils.PHOTOSELECTMODEL = null;
										}

										@Override
										public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
											// A failed upload is not fatal: a toast is shown and
											// navigation goes ahead.
											ToastInfo("头像上传失败");
											MyIntent(MainActivity.class);
											StackManager.removeAllActivity();
										}
									});
								} else {
									MyIntent(MainActivity.class);
									StackManager.removeAllActivity();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});


					}

					@Override
					public void onError(VolleyError error) {
						// A failed registration hides the dialog and leaves the user on this
						// screen to try again.
						ProgressDialogUtils.hideProgressDialog();
					}

					@Override
					public void onFail() {
						ProgressDialogUtils.hideProgressDialog();
					}

					@Override
					public void onSuccessNull() {
						ProgressDialogUtils.hideProgressDialog();
					}
				});
	}


}
