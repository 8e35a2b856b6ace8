/*
 * Lets the user view and edit their profile (name, gender, birthday, occupation and avatar), keyed
 * by the userId and userToken stored in shared preferences. On setup it loads the avatar image and
 * calls QueryUserInformation, whose callback fills the fields when the response arrives. A single
 * click listener opens the avatar, date and occupation popups and keeps the two gender boxes
 * exclusive. On confirm it validates the name, sends the profile through ChageUserInformation and,
 * if a picture is pending, uploads it. The pending picture path is the static
 * CameraUtils.PHOTOSELECTMODEL, which onActivityResult shows after CameraUtils.showResizeImage and
 * which a successful upload clears.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.ChangeUserInformationModel;
import com.mitalin.nearby.bean.UserInformationBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.view.SelectCareerPopupWindow;
import com.mitalin.nearby.view.SelectTimePopupWindow;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wanglun.photoselect.CameraUtils;
import com.wanglun.photoselect.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 编辑个人信息界面
 */
public class EditPersonInformationActivity extends BaseActivity {

    private RelativeLayout editpersoninformation_rl_head;
    private ImageView editpersoninformation_iv_head;
    private EditText editpersoninformation_ed_name;
    private CheckBox editpersoninformation_cb_girl;
    private CheckBox editpersoninformation_cb_boy;
    private RelativeLayout editpersoninformation_rl_birthday;
    private TextView editpersoninformation_tv_birthday;
    private RelativeLayout editpersoninformation_rl_work;
    private Button editpersoninformation_btn_confirm;
    private TextView editpersoninformation_tv_work;
    /**
     * Replaced by a new instance on every occupation tap; the same applies to the date popup
     * below.
     */
    private SelectCareerPopupWindow selectCareerPopupWindow;
    private View.OnClickListener clickListener;
    private SelectTimePopupWindow selectTimePopupWindow;
    /**
     * One client is reused for every avatar upload made from this screen.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_editpersoninformation;
    }

    @Override
    public void initUI() {
        editpersoninformation_rl_head = (RelativeLayout) findViewById(R.id.editpersoninformation_rl_head);
        editpersoninformation_iv_head = (ImageView) findViewById(R.id.editpersoninformation_iv_head);
        editpersoninformation_ed_name = (EditText) findViewById(R.id.editpersoninformation_ed_name);
        editpersoninformation_cb_girl = (CheckBox) findViewById(R.id.editpersoninformation_cb_girl);
        editpersoninformation_cb_boy = (CheckBox) findViewById(R.id.editpersoninformation_cb_boy);
        editpersoninformation_rl_birthday = (RelativeLayout) findViewById(R.id.editpersoninformation_rl_birthday);
        editpersoninformation_tv_birthday = (TextView) findViewById(R.id.editpersoninformation_tv_birthday);
        editpersoninformation_rl_work = (RelativeLayout) findViewById(R.id.editpersoninformation_rl_work);
        editpersoninformation_tv_work = (TextView) findViewById(R.id.editpersoninformation_tv_work);
        editpersoninformation_btn_confirm = (Button) findViewById(R.id.editpersoninformation_btn_confirm);
        // The avatar URL is built from the stored userId, e.g. userId "42" gives RootUrl +
        // "User/Info/42/Photo".
        MyImageLoader.displayRoundRadius(ServerUrl.RootUrl + "User/Info/" + GetDataFromSharePreference("userId")+"/Photo",
                editpersoninformation_iv_head);
        // Asynchronous, so the fields keep their layout values until the server answers, and keep
        // them if it never does.
        QueryUserInformation();
    }

    @Override
    public void initListener() {

        // The listener is only built here; boundListener attaches it, so initListener must run
        // first or the views get a null listener.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.editpersoninformation_rl_head://选择头像
                        // A new popup per tap, anchored to the root layout; the picture it leads
                        // to comes back through onActivityResult.
                        SelectPicPopupWindow selectPicPopupWindow = new SelectPicPopupWindow(EditPersonInformationActivity.this);
                        selectPicPopupWindow.showPopupWindow(R.id.editpersoninformation_root);
                        break;
                    // A checkbox toggles itself on click, so clearing the other one leaves at most
                    // one checked. Tapping a checked box leaves none checked, which confirm sends
                    // as "03".
                    case R.id.editpersoninformation_cb_girl://选择女
                        editpersoninformation_cb_boy.setChecked(false);
                        break;
                    case R.id.editpersoninformation_cb_boy://选择男
                        editpersoninformation_cb_girl.setChecked(false);
                        break;
                    case R.id.editpersoninformation_rl_birthday://选择生日
                        // The callback writes the picked date straight into the TextView, and
                        // confirm later reads that text back as the value to send.
                        selectTimePopupWindow = new SelectTimePopupWindow(EditPersonInformationActivity.this, new SelectTimePopupWindow.GetTime() {
                            @Override
                            public void getDatas(String birthday) {
                                editpersoninformation_tv_birthday.setText(birthday);
                            }
                        });
                        selectTimePopupWindow.showAtLocation((View) findViewById(R.id.editpersoninformation_root), Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.editpersoninformation_rl_work://选择职业
                        // The TextView holds the readable occupation label, not a code; confirm
                        // converts it with FindDictCode.
                        selectCareerPopupWindow = new SelectCareerPopupWindow(EditPersonInformationActivity.this, new SelectCareerPopupWindow.GetCareer() {
                            @Override
                            public void getDatas(String work) {
                                editpersoninformation_tv_work.setText(work);
                            }
                        });
                        selectCareerPopupWindow.showAtLocation((View) findViewById(R.id.editpersoninformation_root), Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.editpersoninformation_btn_confirm://确认
                        String username = editpersoninformation_ed_name.getText().toString();
                        // The name must be 1 to 12 UTF-16 chars: a 13-char name shows a toast and
                        // breaks out with nothing sent. There is no trim, so a name of only spaces
                        // passes.
                        if (username.isEmpty()) {
                            ToastAlert("用户名不能为空");
                            break;
                        } else if (username.length()>12) {
                            ToastAlert("用户名不能大于12个字符");
                            break;
                        }
                        String gender;
                        boolean boyChecked = editpersoninformation_cb_boy.isChecked();
                        // The boy box is checked first and gives "02", the girl box gives "01",
                        // and neither gives "03", the same codes QueryUserInformation reads.
                        if (boyChecked) {
                            gender = "02";
                        } else if (editpersoninformation_cb_girl.isChecked()) {
                            gender = "01";
                        } else {
                            gender = "03";
                        }
                        // Whatever text the view holds is sent, so if neither the load nor a pick
                        // set it, the initial layout text goes out.
                        String birthday = editpersoninformation_tv_birthday.getText().toString();
                        // The reverse of the FindDictText call used when loading, turning the
                        // shown label back into its code.
                        String work = MyCommentUtils.FindDictCode(editpersoninformation_tv_work.getText().toString());
                        ChangeUserInformationModel changeUserInformationModel = new ChangeUserInformationModel(username,birthday,gender,work);
                        //修改个人信息
                        ChageUserInformation(changeUserInformationModel);
                        // Non-null only while a picked picture has not yet been uploaded, because
                        // a successful upload resets it to null.
                        if (CameraUtils.PHOTOSELECTMODEL!=null){
                            RequestParams params = new RequestParams();
                            File file = new File(CameraUtils.PHOTOSELECTMODEL);
                            // If the file is gone, the exception is only printed and the post is
                            // still sent, without the "attach" part.
                            try {
                                params.put("attach",file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            //修改头像
                            client.post(EditPersonInformationActivity.this,ServerUrl.RootUrl + "User/Info/"+GetDataFromSharePreference("userToken")+"/Photo",params,new FileAsyncHttpResponseHandler(EditPersonInformationActivity.this) {
                                @Override
                                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                                    ToastInfo("头像上传失败");
                                }

                                @Override
                                public void onSuccess(int i, Header[] headers, File file) {
                                    ToastInfo("头像上传成功");
                                    // Cleared only on success, so a failed upload stays pending
                                    // and the next confirm tries it again.
                                    CameraUtils.PHOTOSELECTMODEL = null;
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void boundListener() {
        editpersoninformation_rl_head.setOnClickListener(clickListener);
        editpersoninformation_cb_girl.setOnClickListener(clickListener);
        editpersoninformation_cb_boy.setOnClickListener(clickListener);
        editpersoninformation_rl_birthday.setOnClickListener(clickListener);
        editpersoninformation_rl_work.setOnClickListener(clickListener);
        editpersoninformation_btn_confirm.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored; only RESULT_OK results go through the request-code switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1 hands the image at CameraUtils.getImageUri() to resizeImage, which needs
                // external storage.
                case 1:
                    if (CameraUtils.isSdcardExisting()) {
                        CameraUtils.resizeImage(this, CameraUtils.getImageUri());
                    } else {
                        ToastInfo("未找到存储卡，无法存储照片");
                    }

                    break;
                case 2:
                    // Code 2 is the resized result. The loader cache is cleared first so the
                    // preview is not served from an earlier cached image.
                    if (data != null) {
                        MyImageLoader.clearCache();
                        CameraUtils.showResizeImage(this, data);
                        MyImageLoader.displayRoundRadius("file://"+CameraUtils.PHOTOSELECTMODEL,editpersoninformation_iv_head);
                    } else {
                        ToastInfo("图片获取失败");
                    }
                    break;
                case 3: //本地图库选择图片
                    if (CameraUtils.isSdcardExisting()) {
                        // Code 3 passes the gallery Uri from the result intent to the same resize
                        // step.
                        CameraUtils.resizeImage(this, data.getData());
                    } else {
                        ToastInfo("未找到存储卡，无法存储照片");
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 查询个人信息
     */
    private void QueryUserInformation() {
        // A GET to QUERYUSERINFORMATION + userToken with tag "queryuserinformation". Errors and
        // empty replies are ignored, so the fields keep their current values.
        VolleyRequest.RequestGet(EditPersonInformationActivity.this, ServerUrl.QUERYUSERINFORMATION + GetDataFromSharePreference("userToken"), "queryuserinformation", new VolleyInterface(EditPersonInformationActivity.this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result, String response) {
                // The anonymous TypeToken subclass keeps the generic type so Gson can build
                // BaseBean<UserInformationBean> rather than a raw map.
                BaseBean<UserInformationBean> baseBean = gson.fromJson(response, new TypeToken<BaseBean<UserInformationBean>>() {
                }.getType());
                UserInformationBean userInformation = baseBean.getData();
                editpersoninformation_ed_name.setText(userInformation.getUsername());
                String mGender = userInformation.getGender();
                // "01" checks only the girl box, "02" only the boy box, and "03" clears both. Null
                // or any other code leaves both boxes as they are.
                if (mGender!=null && mGender.equals("01")) {
                    editpersoninformation_cb_girl.setChecked(true);
                    editpersoninformation_cb_boy.setChecked(false);
                } else if (mGender!=null && mGender.equals("02")) {
                    editpersoninformation_cb_girl.setChecked(false);
                    editpersoninformation_cb_boy.setChecked(true);
                } else if (mGender!=null && mGender.equals("03")) {
                    editpersoninformation_cb_girl.setChecked(false);
                    editpersoninformation_cb_boy.setChecked(false);
                }
                String mBirthday = userInformation.getBirthday();
                String mIndustry = userInformation.getIndustry();
                // Skipped both when null and when the server sends the literal text "null", so
                // that word never shows in the field.
                if (mBirthday!=null && !mBirthday.equals("null")) {
                    editpersoninformation_tv_birthday.setText(mBirthday);
                }
                if (mIndustry!=null && !mIndustry.equals("null")) {
                    // The stored industry code is turned into its label for display; confirm maps
                    // it back.
                    editpersoninformation_tv_work.setText(MyCommentUtils.FindDictText(mIndustry));
                }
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
     * 修改个人信息
     */
    private void ChageUserInformation(ChangeUserInformationModel changeUserInformationModel) {
        // The model is sent as a JSON body with PUT to CHANGEINFORMATION + "/" + userToken.
        String changeUserInformation = gson.toJson(changeUserInformationModel);
        VolleyRequest.RequestPut(EditPersonInformationActivity.this, ServerUrl.CHANGEINFORMATION + "/" + GetDataFromSharePreference("userToken"), "changeUserInformation", changeUserInformation, new VolleyInterface(EditPersonInformationActivity.this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result, String response) {
                // The name is read from the field when the response arrives, not when confirm was
                // tapped, so an edit made while waiting is what gets cached under "userName".
                SaveDataToSharePreference("userName", editpersoninformation_ed_name.getText().toString());
                ToastInfo("信息修改成功");
                StackManager.removeActivity(1);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccessNull() {
            }
        });
    }

}
