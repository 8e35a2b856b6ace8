/*
 * Collects a free-text suggestion and posts it to the server. On submit it trims the text, rejects
 * empty input, wraps it in a FeedBackModel and calls FeedBack, which posts it as JSON. The submit
 * button is made unclickable while the request is out, and every callback makes it clickable
 * again. Only onSuccessNull shows the success toast and calls StackManager.removeActivity(1).
 */
package com.mitalin.nearby.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.FeedBackModel;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {

    private TextView feedback_ed_suggest;
    private Button feedback_btn_submit;
    private View.OnClickListener clickListener;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initUI() {

        feedback_ed_suggest = (TextView) findViewById(R.id.feedback_ed_suggest);
        feedback_btn_submit = (Button) findViewById(R.id.feedback_btn_submit);

    }

    @Override
    public void initListener() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.feedback_btn_submit:
                        // Trimming makes input of only spaces or newlines count as empty.
                        String suggest = feedback_ed_suggest.getText().toString().trim();
                        if (suggest.equals("")) {
                            ToastAlert("您没有输入任何意见");
                            break;
                        }
                        FeedBackModel feedBackModel = new FeedBackModel();
                        feedBackModel.setFeedback(suggest);
                        FeedBack(feedBackModel);
                        // Set after the request is queued, and it blocks a second submit until one
                        // of the callbacks re-enables it.
                        feedback_btn_submit.setClickable(false);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void boundListener() {
        feedback_btn_submit.setOnClickListener(clickListener);
    }


    private void FeedBack(FeedBackModel feedBackModel) {
        String feedBack = gson.toJson(feedBackModel);
        // The token sits directly after the root, e.g. userToken "abc" gives RootUrl +
        // "abc/Feedback".
        VolleyRequest.RequestPost(FeedBackActivity.this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/Feedback", "feedBack", feedBack, new VolleyInterface(FeedBackActivity.this, VolleyInterface.successlistener, VolleyInterface.errorListener) {


            @Override
            public void onError(VolleyError error) {
                feedback_btn_submit.setClickable(true);
            }

            @Override
            public void onSuccess(String result, String response) {
                feedback_btn_submit.setClickable(true);
            }

            @Override
            public void onFail() {
                feedback_btn_submit.setClickable(true);
            }

            // This empty-body success is the only path that reports success and calls
            // StackManager; onSuccess only re-enables the button.
            @Override
            public void onSuccessNull() {
                feedback_btn_submit.setClickable(true);
                ToastInfo("意见反馈成功");
                StackManager.removeActivity(1);
            }
        });
    }
}
