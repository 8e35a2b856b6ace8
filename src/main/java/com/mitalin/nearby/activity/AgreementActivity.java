/*
 * Shows the user agreement. initUI binds the WebView and immediately fetches the contract text,
 * which is wrapped in a minimal HTML page and rendered.
 */
package com.mitalin.nearby.activity;

import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.UserAgreementBean;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;

/**
 * 授权协议界面
 **/
public class AgreementActivity extends BaseActivity {
    private WebView agreement_web;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initUI() {
        agreement_web = (WebView) findViewById(R.id.agreement_web);
        // 获取用户协议数据
        GetUserAgreement();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void boundListener() {

    }

    /**
     * 获取用户协议并在WebView中显示
     */
    private void GetUserAgreement() {
        // The request is tagged "useragreement". Only onSuccess and onFail act, so an error or an
        // empty reply leaves the page blank.
        VolleyRequest.RequestGet(this, ServerUrl.RootUrl + "UserContract", "useragreement", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {
                // The anonymous TypeToken keeps the generic BaseBean<UserAgreementBean> type that
                // erasure would otherwise lose; note that it parses response, not result.
                BaseBean<UserAgreementBean> baseBean = gson.fromJson(response, new TypeToken<BaseBean<UserAgreementBean>>() {
                }.getType());
                UserAgreementBean data = baseBean.getData();
                String userContract = data.getUserContract();
                // The contract string is inserted as raw HTML, and with a null base URL any
                // relative links in it are not resolved against a site.
                agreement_web.loadDataWithBaseURL(
                        null,
                        "<html><body>" + userContract + "</body></html>",//要显示的网页内容
                        "text/html",
                        "utf-8",//字符编码格式
                        null
                );
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFail() {
                ToastAlert("获取用户协议失败");
            }

            @Override
            public void onSuccessNull() {

            }
        });
    }
}
