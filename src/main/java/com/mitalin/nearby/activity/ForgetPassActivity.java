/*
 * Resets a password using a phone verification code. When started with the extra "what" equal to
 * "changepass", it only changes the top bar title to the change-password text. Tapping the code
 * text checks the phone number, starts a 60-second countdown on that view and asks the server to
 * send a code. Confirm checks the phone, the code and a new password of 6 to 18 chars, then PUTs a
 * ForgetPassModel as JSON. initData must run before initUI because the title check reads what, and
 * onStop cancels the countdown.
 */
package com.mitalin.nearby.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.ForgetPassModel;
import com.mitalin.nearby.commonutils.CountDown;
import com.mitalin.nearby.commonutils.MyToast;
import com.mitalin.nearby.commonutils.MyUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;

/**
 * 忘记密码界面
 */
public class ForgetPassActivity extends BaseActivity {

    private TopBarView forgetpass_topbar;
    private EditText forgetpass_ed_phone;
    private EditText forgetpass_ed_verification;
    private TextView forgetpass_tv_verification;
    private EditText forgetpass_ed_newpass;
    private Button forgetpass_btn_confirm;
    private View.OnClickListener clickListener;
    private CountDown countDown;
    /**
     * Null when the extra is absent, and then the default title stays.
     */
    private String what;

    @Override
    public void initData() {
        what = getIntent().getStringExtra("what");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgetpass;
    }

    @Override
    public void initUI() {

        forgetpass_topbar = (TopBarView) findViewById(R.id.forgetpass_topbar);
        if (what!=null && what.equals("changepass")) {
            forgetpass_topbar.changeTopbarUI(null,"修改密码",null,1,0);
        }
        forgetpass_ed_phone = (EditText) findViewById(R.id.forgetpass_ed_phone);
        forgetpass_ed_verification = (EditText) findViewById(R.id.forgetpass_ed_verification);
        forgetpass_tv_verification = (TextView) findViewById(R.id.forgetpass_tv_verification);
        forgetpass_ed_newpass = (EditText) findViewById(R.id.forgetpass_ed_newpass);
        forgetpass_btn_confirm = (Button) findViewById(R.id.forgetpass_btn_confirm);
        // 60000 ms in 1000 ms steps gives 60 ticks, which CountDown shows on the code text view.
        countDown = new CountDown(forgetpass_tv_verification, 60000, 1000);


    }

    @Override
    public void initListener() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Read once per tap and shared by both branches, so both check the same phone
                // number.
                String phone = forgetpass_ed_phone.getText().toString();
                switch (id) {
                    case R.id.forgetpass_tv_verification:

                        // The empty check comes first, so an empty field gets its own message
                        // before isMobileNo is tried.
                        if (phone.equals("")) {
                            ToastAlert("电话号码不能为空");
                            break;
                        } else if (!MyUtils.isMobileNo(phone)) {
                            ToastAlert("手机号不符合规范");
                            break;
                        }
                        // The countdown starts before the request is sent, and no callback stops
                        // it.
                        countDown.start();
                        modifyVerifyCode(phone);
                        break;
                    case R.id.forgetpass_btn_confirm:

                        String verification = forgetpass_ed_verification.getText().toString();
                        String newpass = forgetpass_ed_newpass.getText().toString();
                        if (phone.equals("")) {
                            ToastAlert("电话号码不能为空");
                            break;
                        } else if (!MyUtils.isMobileNo(phone)) {
                            ToastAlert("手机号不符合规范");
                            break;
                        } else if (verification.equals("")) {
                            ToastAlert("验证码不能为空");
                            break;
                        } else if (newpass.equals("")) {
                            ToastAlert("密码不能为空");
                            break;
                        } else if (newpass.length()<6 || newpass.length()>18) {
                            ToastAlert("密码不符合规范");
                            break;
                        }
                        ForgetPassModel forgetPassModel = new ForgetPassModel(phone, verification, newpass);
                        ResetPass(forgetPassModel);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void boundListener() {
        forgetpass_tv_verification.setOnClickListener(clickListener);
        forgetpass_btn_confirm.setOnClickListener(clickListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown once the screen is no longer visible, so it stops updating the code
        // view.
        countDown.cancel();
    }

    /**
     * 获取验证码
     */
    private void modifyVerifyCode(String phone) {
        // The phone number is in the path and the body is an empty string; only onSuccess gives
        // feedback.
        VolleyRequest.RequestPost(ForgetPassActivity.this, ServerUrl.RootUrl + "Password/" + phone, "modifyvercode","", new VolleyInterface(ForgetPassActivity.this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result, String response) {

                MyToast.show(ForgetPassActivity.this, "验证码获取成功！");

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
     * 重置密码
     */
    private void ResetPass(ForgetPassModel forgetPassModel) {
        // The JSON body goes by PUT to RootUrl + "password".
        String forgetPass = gson.toJson(forgetPassModel);
        VolleyRequest.RequestPut(ForgetPassActivity.this, ServerUrl.RootUrl + "password", "resetpass", forgetPass, new VolleyInterface(ForgetPassActivity.this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onError(VolleyError error) {

            }

            // A reply with a body only calls StackManager.removeActivity(1), without the toast or
            // the login redirect below.
            @Override
            public void onSuccess(String result, String response) {
                StackManager.removeActivity(1);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccessNull() {
                // After the toast, a 2000 ms delay passes before LoginActivity is opened and
                // removeAllActivity is called.
                ToastInfo("密码修改成功");
                //延迟2秒后进入登录界面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyIntent(LoginActivity.class);
                        StackManager.removeAllActivity();
                    }
                }, 2000);
            }
        });
    }

}
