/*
 * FragmentActivity version of the same setup, for screens that host support fragments. onCreate
 * asks for a window without a title bar, inflates the subclass layout and fills resources, Gson
 * and the stored userId. It then registers with StackManager and runs initData, initUI,
 * initListener and boundListener in turn. Back presses are consumed and passed to
 * StackManager.removeActivity(1). Every toast helper uses a short system Toast, and onDestroy adds
 * no cleanup.
 */
package com.mitalin.nearby;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.myinterface.BoundListener;
import com.mitalin.nearby.myinterface.InitData;
import com.mitalin.nearby.myinterface.InitLayout;
import com.mitalin.nearby.myinterface.InitListener;
import com.mitalin.nearby.myinterface.InitUI;
import com.mitalin.nearby.staticData.StackManager;
import com.google.gson.Gson;

public abstract class BaseFActivity extends FragmentActivity implements InitData , InitLayout , InitUI , InitListener , BoundListener{
    //拥有资源管理器获取资源
    public Resources resources;

    public Gson gson;

    public String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to precede setContentView, since window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.getLayoutId());
        this.resources = this.getResources();
        this.gson = new Gson();
        //获取userId 保存在 SharePreference
        this.userId = this.GetDataFromSharePreference("userId");
        //添加到栈内存
        StackManager.addActivity(this);
        // The hooks run only after the fields are filled: data first, then views, then creating
        // and binding listeners.
        this.initData();
        this.initUI();
        this.initListener();
        this.boundListener();
    }

    /**
     * 按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Returning true without calling super stops the platform's default back action from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StackManager.removeActivity(1);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * toast提示
     */
    public void ToastAlert(String str)
    {
        Toast.makeText(this , str , Toast.LENGTH_SHORT).show();
    }

    public void ToastInfo(String str)
    {
        Toast.makeText(this , str , Toast.LENGTH_SHORT).show();
    }

    public void ToastConfirm(String str)
    {
        Toast.makeText(this , str , Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 携带1个参数 跳转
     */
    public void MyIntent(Class<?> activityClass)
    {
        Intent intent  =  new Intent(this , activityClass);
        startActivity(intent);
    }

    /**
     * 保存数据到 SharePreference
     */
    public void SaveDataToSharePreference(String key ,String value)
    {
        SharedPreferenceUtils.saveToSharedPreference(this , key ,value);
    }

    /**
     * 获取 key 的 value
     */
    public String GetDataFromSharePreference(String key)
    {
        // Reads with this activity as the context and returns exactly what SharedPreferenceUtils
        // gives for the key.
        return SharedPreferenceUtils.getFromSharedPreference(this , key);
    }

}
