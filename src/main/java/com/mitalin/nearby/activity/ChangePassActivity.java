/*
 * Sets up a password-change screen on the forgot-password layout, finding its phone, verification
 * code, new password and confirm views and retitling the top bar as "修改密码". initData and
 * boundListener are empty, and the click listener built in initListener has no cases and is
 * attached to no view here.
 */
package com.mitalin.nearby.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.view.TopBarView;

public class ChangePassActivity extends BaseActivity {
    private TopBarView forgetpass_topbar;
    private EditText forgetpass_ed_phone;
    private EditText forgetpass_ed_verification;
    private  TextView forgetpass_tv_verification;
    private EditText forgetpass_ed_newpass;
    private Button forgetpass_btn_confirm;

    /**
     * Assigned only in initListener, so it stays null until that method runs.
     */
    private View.OnClickListener clickListener;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        // Every field and id here carries the forgetpass prefix of this shared layout.
        return R.layout.activity_forgetpass;
    }

    @Override
    public void initUI() {
        forgetpass_topbar= (TopBarView) findViewById(R.id.forgetpass_topbar);
        forgetpass_topbar.changeTopbarUI(null,"修改密码",null,1,0);
        forgetpass_ed_phone= (EditText) findViewById(R.id.forgetpass_ed_phone);
        forgetpass_ed_verification= (EditText) findViewById(R.id.forgetpass_ed_verification);
        forgetpass_tv_verification= (TextView) findViewById(R.id.forgetpass_tv_verification);
        forgetpass_ed_newpass= (EditText) findViewById(R.id.forgetpass_ed_newpass);
        forgetpass_btn_confirm= (Button) findViewById(R.id.forgetpass_btn_confirm);
    }

    @Override
    public void initListener() {
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                }
            }
        };
    }

    @Override
    public void boundListener() {
    }


}
