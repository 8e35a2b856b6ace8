/*
 * Drives a registration screen that collects gender, nickname, phone, verification code, password,
 * agreement consent and an avatar, checks them locally, then registers and uploads the avatar.
 * initUI looks up the views, initListener builds one shared click listener, and boundListener
 * attaches it, so boundListener must run after initListener or every view gets a null listener.
 * The avatar path is the static CameraUtils.PHOTOSELECTMODEL, which is shown in the head image
 * after a photo result, required before registering, read for the upload, and cleared after a
 * successful upload or in onDestroy. Registration is a Volley PUT whose response is saved to
 * shared preferences, followed by an AsyncHttpClient avatar POST whose success alone opens
 * MainActivity.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.RegisterBean;
import com.mitalin.nearby.bean.RegisterModel;
import com.mitalin.nearby.commonutils.CountDown;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.MyToast;
import com.mitalin.nearby.commonutils.MyUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wanglun.photoselect.CameraUtils;
import com.wanglun.photoselect.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity {
    private ImageView register_iv_head, register_iv_girl, register_iv_boy;
    private CheckBox register_cb_girl, register_cb_boy, register_cb_agreement;
    private EditText register_ed_nickname, register_ed_phone, register_ed_verification, register_ed_pass;
    private TextView register_tv_send, register_tv_agreement;
    private Button register_btn_confirm;
    private View.OnClickListener clickListener;
    /**
     * One client per activity, used only for the avatar multipart POST after registration
     * succeeds; all other requests go through VolleyRequest.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private CountDown countDown;                                            //倒计时
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initUI() {
        register_iv_head = (ImageView) findViewById(R.id.register_iv_head);
        register_iv_girl = (ImageView) findViewById(R.id.register_iv_girl);
        register_iv_boy = (ImageView) findViewById(R.id.register_iv_boy);
        register_cb_girl = (CheckBox) findViewById(R.id.register_cb_girl);
        register_cb_boy = (CheckBox) findViewById(R.id.register_cb_boy);
        register_ed_nickname = (EditText) findViewById(R.id.register_ed_nickname);
        register_ed_phone = (EditText) findViewById(R.id.register_ed_phone);
        register_ed_verification = (EditText) findViewById(R.id.register_ed_verification);
        register_tv_send = (TextView) findViewById(R.id.register_tv_send);
        register_ed_pass = (EditText) findViewById(R.id.register_ed_pass);
        register_cb_agreement = (CheckBox) findViewById(R.id.register_cb_agreement);
        register_tv_agreement = (TextView) findViewById(R.id.register_tv_agreement);
        register_btn_confirm = (Button) findViewById(R.id.register_btn_confirm);
        // The countdown is tied to the send-code label with 60000 and 1000 as its arguments. It is
        // started in the send branch and cancelled in onDestroy, so it cannot outlive the screen.
        countDown = new CountDown(register_tv_send, 60000, 1000);
    }

    @Override
    public void initListener() {
        // One listener serves every clickable view and branches on the view id, so a new clickable
        // view needs both a case here and a registration in boundListener.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.register_iv_head:                                     //打开照片选择器
                        new SelectPicPopupWindow(RegisterActivity.this).showPopupWindow(R.id.register_root);
                        break;
                    // Clicking either the girl checkbox or its image forces girl on and boy off.
                    // This keeps the two checkboxes mutually exclusive, and a checkbox click can
                    // never leave its own box unchecked.
                    case R.id.register_cb_girl:
                        register_cb_girl.setChecked(true);
                        register_cb_boy.setChecked(false);
                        break;
                    case R.id.register_iv_girl:
                        register_cb_girl.setChecked(true);
                        register_cb_boy.setChecked(false);
                        break;
                    case R.id.register_cb_boy:
                        register_cb_boy.setChecked(true);
                        register_cb_girl.setChecked(false);
                        break;
                    case R.id.register_iv_boy:
                        register_cb_boy.setChecked(true);
                        register_cb_girl.setChecked(false);
                        break;
                    // The phone is checked for empty first and then for format, so an empty field
                    // shows the empty message rather than the format message.
                    case R.id.register_tv_send:                                         //获取验证码
                        String phone = register_ed_phone.getText().toString();
                        if (phone.equals("")) {
                            ToastAlert("手机号不能为空");
                        } else if (!MyUtils.isMobileNo(phone)) {
                            ToastAlert("手机号格式不正确");
                        } else {
                            // The countdown starts before the request is sent and is not stopped
                            // when the request fails, so the user waits out the timer before
                            // retrying.
                            countDown.start();
                            getVerifyCode(phone);
                        }
                        break;
                    case R.id.register_tv_agreement:
                        MyIntent(AgreementActivity.class);
                        break;
                    case R.id.register_btn_confirm:                                     //注册
                        String nickname = register_ed_nickname.getText().toString();
                        String phoneNumber = register_ed_phone.getText().toString();
                        String verification = register_ed_verification.getText().toString();
                        String password = register_ed_pass.getText().toString();
                        // The code is derived from the girl checkbox alone: checked gives "01",
                        // anything else gives "02". The check just below stops the case where
                        // neither box is ticked from silently registering as "02".
                        String sex;
                        if (register_cb_girl.isChecked()) {
                            sex = "01";
                        } else {
                            sex = "02";
                        }
                        // Checks run in order and only the first failure is shown. A one-character
                        // nickname such as "a" fails the 2–12 length check. A five-character
                        // password such as "12345" fails the 6–18 check. Length counts UTF-16
                        // chars, not visible characters.
                        if (!register_cb_boy.isChecked() && !register_cb_girl.isChecked()) {
                            ToastAlert("请先选择性别");
                        } else if (nickname.equals("")) {
                            ToastAlert("昵称不能为空");
                        } else if (nickname.length() < 2 || nickname.length() > 12) {
                            ToastAlert("请输入2-12位昵称");
                        } else if (phoneNumber.equals("")) {
                            ToastAlert("手机不能为空");
                        } else if (!MyUtils.isMobileNo(phoneNumber)) {
                            ToastAlert("手机号不符合规范");
                        } else if (verification.isEmpty()) {
                            ToastAlert("验证码不能为空");
                        } else if (password.isEmpty()) {
                            ToastAlert("密码不能为空");
                        } else if (password.length() < 6 || password.length() > 18) {
                            ToastAlert("请输入6-18位密码");
                        } else if (!register_cb_agreement.isChecked()) {
                            ToastAlert("请同意用户协议");
                        }else if (CameraUtils.PHOTOSELECTMODEL==null||CameraUtils.PHOTOSELECTMODEL.isEmpty()){
                            ToastAlert("请上传用户头像");
                        }else {
                            // The constructor arguments are the validated field values, in the
                            // order nickname, sex, phone, password, code.
                            RegisterModel registerModel = new RegisterModel(nickname, sex, phoneNumber, password, verification);
                            Register(registerModel);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void boundListener() {
        // The click listener is bound to eight views. The checkboxes go through onClick for their
        // exclusivity logic, on top of their own toggling.
        register_cb_girl.setOnClickListener(clickListener);
        register_cb_boy.setOnClickListener(clickListener);
        register_iv_girl.setOnClickListener(clickListener);
        register_iv_boy.setOnClickListener(clickListener);
        register_tv_send.setOnClickListener(clickListener);
        register_tv_agreement.setOnClickListener(clickListener);
        register_btn_confirm.setOnClickListener(clickListener);
        register_iv_head.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored completely, including the super call at the end
        // of this block.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 1:
                    // For request code 1 the image comes from CameraUtils.getImageUri() rather
                    // than the result intent. For code 3 it comes from data.getData(). In both
                    // cases it is passed on to resizeImage.
                    if (CameraUtils.isSdcardExisting()){
                        CameraUtils.resizeImage(this, CameraUtils.getImageUri());
                    }else {
                        ToastInfo("未找到存储卡，无法存储照片");
                    }
                    break;
                case 3:
                    if (CameraUtils.isSdcardExisting()){
                        CameraUtils.resizeImage(this,data.getData());
                    }else {
                        ToastInfo("未找到存储卡，无法存储照片");
                    }
                    break;
                case 2:
                    if (data!=null){
                        CameraUtils.showResizeImage(this,data);
                        MyImageLoader.displayRound("file://" + CameraUtils.PHOTOSELECTMODEL, register_iv_head);
                    }else {
                        ToastInfo("图片获取失败");
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clearing the static avatar path stops a later registration screen from picking up this
     * screen's photo.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDown.cancel();
        CameraUtils.PHOTOSELECTMODEL = null;
    }

    //获取验证码
    public void getVerifyCode(String phone){
        // The phone number is appended to the URL path of a POST. Success only shows a toast, and
        // the failure callbacks do nothing.
        VolleyRequest.RequestPost(this,ServerUrl.RootUrl + "Regist/"+phone,"phone","",new VolleyInterface(this,VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onSuccess(String result,String response) {
                MyToast.show(RegisterActivity.this,"获取验证码成功！");
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    //注册
    public void Register(RegisterModel registerModel){
        // The model is serialized with the shared gson instance and sent as the body of a PUT
        // under the "register" key.
        String register = gson.toJson(registerModel);
        VolleyRequest.RequestPut(this,ServerUrl.RootUrl + "RegistStepOne","register",register,new VolleyInterface(this,VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onSuccess(String result,String response) {
                // The response string is parsed as RegisterBean. Username is saved under both
                // userName and userLoginName. The password is read again from the field at
                // response time, not taken from the model that was sent.
                RegisterBean registerBean = gson.fromJson(result,RegisterBean.class);
                SaveDataToSharePreference("userName",registerBean.getUsername());
                SaveDataToSharePreference("userLoginName",registerBean.getUsername());
                SaveDataToSharePreference("userPass",register_ed_pass.getText().toString());
                SaveDataToSharePreference("userId",registerBean.getSeq());
                SaveDataToSharePreference("userToken",registerBean.getToken());
                SaveDataToSharePreference("userSex",registerBean.getGender());
                // This re-checks the static path because it can be cleared in onDestroy while the
                // request is still in flight.
                if (CameraUtils.PHOTOSELECTMODEL!=null) {
                    RequestParams params = new RequestParams();
                    File file = new File(CameraUtils.PHOTOSELECTMODEL);
                    try {
                        // If the file is missing, put throws, the exception is only printed, and
                        // the POST below still goes out without the attachment.
                        params.put("attach", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The upload URL embeds the token just returned by registration, so this
                    // request can only happen inside the register success callback.
                    client.post(RegisterActivity.this, ServerUrl.RootUrl + "User/Info/"+registerBean.getToken()+"/Photo", params, new FileAsyncHttpResponseHandler(RegisterActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // MainActivity is started before StackManager.removeAllActivity(), so
                            // the new screen exists before the stacked activities, this one
                            // included presumably, are removed.
                            MyIntent(MainActivity.class);
                            StackManager.removeAllActivity();
                            CameraUtils.PHOTOSELECTMODEL=null;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                          // A failed upload leaves the user registered with preferences saved but
                          // keeps them on this screen. Pressing confirm again would repeat the
                          // registration PUT.
                          ToastInfo("头像上传失败");
                        }
                    });
                }else {
                    ToastInfo("请上传头像");
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
