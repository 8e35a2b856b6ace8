/*
 * Base for the app's plain activities, so subclasses supply layout and setup hooks instead of
 * overriding onCreate. onCreate asks for a window without a title bar and inflates the layout from
 * getLayoutId. It then fills resources, a Gson instance and the stored userId, and registers the
 * activity with StackManager. Last, it calls initData, initUI, initListener and boundListener in
 * that order, so every hook can rely on those fields. Helpers for toasts, starting activities and
 * reading or writing shared preferences complete the class.
 */
package com.mitalin.nearby;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.customToast.Crouton;
import com.mitalin.nearby.customToast.Style;
import com.mitalin.nearby.myinterface.BoundListener;
import com.mitalin.nearby.myinterface.InitData;
import com.mitalin.nearby.myinterface.InitLayout;
import com.mitalin.nearby.myinterface.InitListener;
import com.mitalin.nearby.myinterface.InitUI;
import com.mitalin.nearby.staticData.StackManager;
import com.google.gson.Gson;

/**
 * 模板代码
 * 不需要重写 onCreat
 */
public abstract class BaseActivity extends Activity implements InitData , InitLayout , InitUI , InitListener , BoundListener{
    //拥有资源管理器获取资源
    public Resources resources;

    public Gson gson;

    public String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.getLayoutId());
        this.resources = this.getResources();
        this.gson = new Gson();
        //获取userId 保存在 SharePreference
        this.userId = this.GetDataFromSharePreference("userId");
        //添加到栈内存
        StackManager.addActivity(this);
        // The order matters: data is prepared before views are set up, and listeners are created
        // before they are bound.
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
            // The back key is consumed here. It returns true without calling super, so the default
            // back handling never runs and StackManager.removeActivity is called with argument 1
            // instead.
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
    public void ToastCustom(String str)
    {
        // Shows a Crouton banner in the alert style rather than a system toast.
        Crouton.makeText(this , str , Style.ALERT).show();
    }

    public void ToastAlert(String str)
    {
        Toast.makeText(this , str , Toast.LENGTH_LONG).show();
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
        //释放 Crouton
        Crouton.cancelAllCroutons();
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
        return SharedPreferenceUtils.getFromSharedPreference(this , key);
    }

}
