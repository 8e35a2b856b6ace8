/*
 * Shows the about screen with two rows: one opens the agreement page, and the other checks the
 * server for a newer app version. When a newer version is found, a dialog offers the update.
 * Accepting it starts DownLoadService and shows a progress dialog. A broadcast receiver registered
 * in initUI moves that dialog along and launches the APK installer once the download reports it is
 * over. The receiver is unregistered in onDestroy, and the local version read in initData is what
 * the server's version is compared with.
 */
package com.mitalin.nearby.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.AppVersionsBean;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.commonutils.DownLoadService;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

public class AboutActivity extends BaseActivity{

    private LinearLayout about_ll_update;
    private LinearLayout about_ll_agreement;
    private String version;
    private View.OnClickListener clickListener;
    /**
     * Null until the user accepts an update, so the receiver checks it before every use.
     */
    private ProgressDialog progressDialog;

    @Override
    public void initData() {
        version= MyCommentUtils.GetVersion();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initUI() {

        about_ll_update = (LinearLayout)findViewById(R.id.about_ll_update);
        about_ll_agreement =(LinearLayout)findViewById(R.id.about_ll_agreement);

        // Listens for the updataUI broadcast that carries download progress; it must stay paired
        // with the unregisterReceiver call in onDestroy.
        IntentFilter filter=new IntentFilter();
        filter.addAction("updataUI");
        registerReceiver(mReceiver,filter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing isover extra counts as not finished, and a missing progress counts as 0;
            // progress is set against the dialog's maximum of 100.
            boolean isover=intent.getBooleanExtra("isover",false);

            if (isover){

                if (progressDialog != null) progressDialog.dismiss();
                installApk();
            }else {
                int progress=intent.getIntExtra("progress", 0);
                if (progressDialog != null) progressDialog.setProgress(progress);
            }

        }
    };

    @Override
    public void initListener() {

        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id= v.getId();
                switch (id){

                    case R.id.about_ll_update:
                        GetAppVersions();

                        break;

                    case R.id.about_ll_agreement:
                        MyIntent(AgreementActivity.class);

                        break;
                }

            }
        };
    }

    @Override
    public void boundListener() {

        about_ll_update.setOnClickListener(clickListener);
        about_ll_agreement.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void GetAppVersions() {
        // Requests the latest version record from the server and compares it part by part with the
        // installed version.
        String url = ServerUrl.RootUrl + "Appversion/0";
        VolleyRequest.RequestGet(this, url, "logout", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {

            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onSuccess(String result, String response) {
                Log.i("woyaokk", "kk" + response.toString());

                Type type = new TypeToken<BaseBean<AppVersionsBean>>() {
                }.getType();
                BaseBean<AppVersionsBean> baseBean = gson.fromJson(response, type);
                AppVersionsBean appVersionsBean = baseBean.getData();

                String filePath = appVersionsBean.getUrl();
                String releaseNote = appVersionsBean.getReleaseNote();

                // Both versions are split on dots and indexes 0 to 2 are read, so each is expected
                // to have at least three parts. Parts are compared major, then minor, then patch,
                // and only a strictly greater part sets isUpdata. Example: installed 1.2.9 against
                // latest 1.3.0 gives equal majors, then 3 > 2, so an update is offered.
                String[] latestParts = appVersionsBean.getVersionNo().split("\\.");
                String[] currentParts = version.split("\\.");

                boolean isUpdata = false;
                Log.i("woyaokk","kk0:"+latestParts[0]+"==1:"+latestParts[1]+"==2:"+latestParts[2]);

                if(MyCommentUtils.StringToInt(latestParts[0])>MyCommentUtils.StringToInt(currentParts[0])){

                    isUpdata=true;

                }else if(MyCommentUtils.StringToInt(latestParts[0])==MyCommentUtils.StringToInt(currentParts[0])){

                    if(MyCommentUtils.StringToInt(latestParts[1])>MyCommentUtils.StringToInt(currentParts[1])){
                        isUpdata=true;
                    }else if(MyCommentUtils.StringToInt(latestParts[1])==MyCommentUtils.StringToInt(currentParts[1])){

                        if(MyCommentUtils.StringToInt(latestParts[2])>MyCommentUtils.StringToInt(currentParts[2])){
                            isUpdata=true;
                        }
                    }
                }

                // The server's file path is joined to RootUrl to form the download URL; a newer
                // version without a path shows a data error toast instead of a dialog.
                if (isUpdata&&filePath!=null) {

                    UpdataDialog(releaseNote, ServerUrl.RootUrl + filePath);

                }else if(isUpdata&&filePath==null){

                    ToastAlert("数据异常，请稍后更新");
                }
                else {

                    ToastAlert("当前已是最新版本");
                }
            }

            @Override
            public void onFail() {
                ToastAlert("退出失败");
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    protected void UpdataDialog(String message,final String path) {
        //弹出对话框提示用户更新
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//对AlertDialog进行封装,采用建造者模式
        builder.setMessage(message);
        builder.setTitle("更新提示");

        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // DownLoadService is started with the start_download action and the full URL, and
                // the progress dialog is created right after, so the receiver has a dialog to
                // update.
                Intent intent = new Intent(AboutActivity.this,DownLoadService.class);
                intent.setAction("start_download");
                intent.putExtra("downLoadUrl", path);

                startService(intent);

                MyProgressDialog();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //创建出提示框,并显示
        builder.create().show();
    }

    public void  MyProgressDialog(){
        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("更新进度条");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // With a maximum of 100, broadcast progress values are treated as percentages.
        progressDialog.setCancelable(false);// 设置点击返回键或者点击dialog四周的时候不消失

        progressDialog.show();
    }

    /**
     * 安装更新
     */
    private void installApk() {
        // The installer reads the file the download service saved at APKFILE; if it is absent, a
        // toast is shown and nothing is launched.
        File apkfile = new File(DownLoadService.APKFILE);
        if (!apkfile.exists()) {
            Toast.makeText(AboutActivity.this, "要安装的文件不存在，请检查路径", Toast.LENGTH_SHORT).show();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
