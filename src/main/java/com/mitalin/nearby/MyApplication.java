/*
 * Application subclass that keeps a static reference to the running instance, starts the push
 * library at creation and builds a single Volley request queue on first use.
 */
package com.mitalin.nearby;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    private static MyApplication application;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        application = this;
        //启动推送
        JPushInterface.init(this);
    }

    public static MyApplication getApplication() {
        return application;
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
