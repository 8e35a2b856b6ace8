/*
 * Base for support-library fragments, with setup split across two lifecycle steps. onCreate stores
 * the host activity as both context and activity and reads userId from shared preferences.
 * onCreateView then inflates the subclass layout, fills resources and gson, and runs initData,
 * initUI, initListener and boundListener before returning the view. The toast, navigation and
 * preference helpers all go through the stored context, so they depend on onCreate having run
 * first.
 */
package com.mitalin.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.myinterface.BoundListener;
import com.mitalin.nearby.myinterface.InitData;
import com.mitalin.nearby.myinterface.InitLayout;
import com.mitalin.nearby.myinterface.InitListener;
import com.mitalin.nearby.myinterface.InitUI;
import com.google.gson.Gson;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements InitData , InitLayout , InitUI , InitListener , BoundListener{
    public Context context;

    public Activity activity;

    public Resources resources;

    public Gson gson;

    public View view;

    public String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity();
        this.activity = this.getActivity();
        // getActivity is non-null here because onCreate runs after the fragment is attached to its
        // host.
        this.userId = GetDataFromSharePreference("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //初始化布局
        this.view = inflater.inflate(getLayoutId() , container , false);

        //调用 资源管理器
        this.resources = this.getResources();

        //初始化 Gson 解析转化类
        this.gson = new Gson();

        // These hooks run on every onCreateView call, so they repeat each time the view is
        // rebuilt, for example after the fragment returns from the back stack.
        this.initData();
        this.initUI();
        this.initListener();
        this.boundListener();

        return this.view;
    }

    /**
     * toast提示
     */
    public void ToastAlert(String str)
    {
        Toast.makeText(this.context, str , Toast.LENGTH_SHORT).show();
    }

    public void ToastInfo(String str)
    {
        Toast.makeText(this.context, str , Toast.LENGTH_SHORT).show();
    }

    public void ToastConfirm(String str)
    {
        Toast.makeText(this.context, str , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 携带1个参数 跳转
     */
    public void MyIntent(Class<?> activityClass)
    {
        Intent intent  =  new Intent(this.context , activityClass);
        // Calls the fragment's own startActivity, which routes the launch through the host
        // activity.
        startActivity(intent);
    }

    /**
     * 保存数据到 SharePreference
     */
    public void SaveDataToSharePreference(String key ,String value)
    {
        SharedPreferenceUtils.saveToSharedPreference(this.context , key ,value);
    }

    /**
     * 获取 key 的 value
     */
    public String GetDataFromSharePreference(String key)
    {
        return SharedPreferenceUtils.getFromSharedPreference(this.context , key);
    }
}
