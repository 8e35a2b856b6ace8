/*
 * Receives a location fix, stores latitude and longitude as strings in StaticData's static fields,
 * then sends a "location" broadcast limited to this app's package, so a receiver handling it finds
 * the new values already stored.
 */
package com.mitalin.nearby.receiver;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.staticData.StaticData;

/**
 * 定位结果：保存经纬度并广播 "location"
 */
public class MyLocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
        StaticData.mylatitude = String.valueOf(location.getLatitude());
        StaticData.mylongitude = String.valueOf(location.getLongitude());
        Intent intent = new Intent("location");
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(MyApplication.getApplication().getPackageName());
        MyApplication.getApplication().sendBroadcast(intent);
    }
}
