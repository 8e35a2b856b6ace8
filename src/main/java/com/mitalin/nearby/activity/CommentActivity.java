/*
 * Lets the user write a comment on the item whose seq arrives as an intent extra, and posts it to
 * that item's comment endpoint. Tapping the top bar's right button checks the length, shows a
 * progress dialog and sends. An empty success response returns the text to the caller with result
 * code BookDetailsActivity.COMMENT, hides the keyboard and removes the screen through
 * StackManager.
 */
package com.mitalin.nearby.activity;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.CommentModel;
import com.mitalin.nearby.commonutils.ProgressDialogUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;

public class CommentActivity extends BaseActivity {

    private TopBarView comment_topbar;

    private TopBarView.TopBarClickListener topBarClickListener;

    private Intent intent;

    private EditText comment_ed;

    private String seq;

    @Override
    public void initData() {
        intent = getIntent();
        seq = intent.getStringExtra("seq");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initUI() {
        comment_topbar = (TopBarView) findViewById(R.id.comment_topbar);
        comment_ed = (EditText) findViewById(R.id.comment_ed);
        // Focuses the input as soon as the screen is built.
        comment_ed.setFocusable(true);
        comment_ed.requestFocus();
    }

    @Override
    public void initListener() {
        topBarClickListener = new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
                String comment = comment_ed.getText().toString();
                // Accepted length is 15 to 200 chars inclusive. The text is not trimmed, so spaces
                // count toward it.
                if(comment.isEmpty()){
                    ToastInfo("您没有输入评论内容");
                }else if(comment.length() < 15){
                    ToastInfo("评论内容不能少于15个字");
                }else if(comment.length() > 200){
                    ToastInfo("评论内容不能大于200个字");
                }else {
                    // The dialog is hidden again in onError and onSuccessNull.
                    ProgressDialogUtils.showProgressDialog(CommentActivity.this);
                    CommentModel commentModel = new CommentModel();
                    commentModel.setContent(comment);
                    Comment(commentModel);
                }
            }

            @Override
            public void leftClick() {
            }
        };
    }

    @Override
    public void boundListener() {
        comment_topbar.setTopBarClickListener(topBarClickListener);
    }

    private void Comment(CommentModel commentModel){
        String comment = gson.toJson(commentModel);
        VolleyRequest.RequestPost(this,ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserBook/"+seq+"/comment","comment",comment,new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener){
            @Override
            public void onSuccess(String result, String response) {

            }

            @Override
            public void onError(VolleyError error) {
                ProgressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccessNull() {
                ProgressDialogUtils.hideProgressDialog();
                // The result reuses the launching intent, so besides the comment text read from
                // the input now, it still carries the seq extra.
                intent.putExtra("comment",comment_ed.getText().toString());
                setResult(BookDetailsActivity.COMMENT,intent);
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                StackManager.removeActivity(1);
            }
        });
    }
}
