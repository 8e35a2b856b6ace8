/*
 * Static helpers shared across the app: a network check, industry-type dictionary lookups kept in
 * StaticData, tolerant number and time parsing, push registration, lazily created Gson and DbUtils
 * singletons, an unread-news indicator and dp/px conversion. QueryDictionary must have succeeded
 * before FindDictCode or FindDictText are used, because both loop over StaticData.INDUSTRY_TYPE,
 * which it fills. The parsing helpers catch their parse exceptions and return a default such as
 * zero, a fixed string or null.
 */
package com.mitalin.nearby.commonutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.bean.DictionaryBean;
import com.mitalin.nearby.bean.InformationNumberBean;
import com.mitalin.nearby.bean.PushInformationModel;
import com.mitalin.nearby.customToast.Crouton;
import com.mitalin.nearby.customToast.Style;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCommentUtils {
    //网络判断
    public static boolean HasNetWork(Activity activity) {
        if (NetWorkUtil.getAPNType(activity) == -1) {
            Crouton.makeText(activity, "当前无网络连接", Style.ALERT).show();
            return false;
        }
        return true;
    }

    /**
     * Fetches Dict/INDUSTRY_TYPE with a GET tagged "dict" and, on success, replaces
     * StaticData.INDUSTRY_TYPE with the parsed list. Errors, failures and empty results leave the
     * list unchanged.
     */
    public static void QueryDictionary(Context context) {
        Gson mGson = new Gson();
        VolleyRequest.RequestGet(context,
                ServerUrl.RootUrl + "Dict/INDUSTRY_TYPE"
                , "dict",
                new VolleyInterface(context, VolleyInterface.successlistener, VolleyInterface.errorListener) {
                    @Override
                    public void onSuccess(String result, String response) {
                        Gson mGson = new Gson();

                        StaticData.INDUSTRY_TYPE = mGson.fromJson(result, new TypeToken<ArrayList<DictionaryBean>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onSuccessNull() {
                    }
                });

    }

    /**
     * Linear search that returns the code of the first entry whose text equals the argument, or an
     * empty string if none matches.
     */
    public static String FindDictCode(String text) {
        for (int i = 0; i < StaticData.INDUSTRY_TYPE.size(); i++) {
            if (StaticData.INDUSTRY_TYPE.get(i).getText().equals(text)) {
                return StaticData.INDUSTRY_TYPE.get(i).getCode();
            }
        }
        return "";
    }

    /**
     * Reverse of FindDictCode: returns the text of the first entry with a matching code, or an
     * empty string.
     */
    public static String FindDictText(String code) {
        for (int i = 0; i < StaticData.INDUSTRY_TYPE.size(); i++) {
            if (StaticData.INDUSTRY_TYPE.get(i).getCode().equals(code)) {
                return StaticData.INDUSTRY_TYPE.get(i).getText();
            }
        }
        return "";
    }

    /**
     * Returns 0 for null or unparsable input. For example, "12a" gives 0 while "12" gives 12, so a
     * real zero can't be told apart from a failure.
     */
    public static int StringToInt(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long StringToLong(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double StringToDouble(String str) {
        double result = 0f;
        try {
            result = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the shared gson on the first call and returns the same instance on every call after
     * that.
     */
    public static Gson GetGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static Gson gson;

    /**
     * Maps both null and the literal text "null" to an empty string.
     */
    public static String StringNoNull(String str) {
        if (str == null || str.equals("null")) {
            return "";
        }
        return str;
    }

    public static long NowTimeStamp() {
        Date date = new Date();  //system time
        long nowTime = date.getTime();

        return nowTime;
    }

    /**
     * Treats the argument as epoch milliseconds and formats it in the default locale, with a
     * two-space gap before the time. Non-numeric input returns a fixed fallback string.
     */
    public static String LongToTimeSecond(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        Long updateTime;
        try {
            updateTime = Long.parseLong(time);
        } catch (Exception e) {
            e.getMessage();
            return "2015年11月11日  11:11";
        }
        return sdf.format(updateTime);
    }

    public static String StrToTimeSecond(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Long updateTime;
        try {
            updateTime = Long.parseLong(time);
        } catch (Exception e) {
            e.getMessage();
            return "2015-11-11 11:11";
        }
        return sdf.format(updateTime);
    }

    /**
     * Unlike the two formatters above, returns null instead of a fallback string when the text
     * isn't a number.
     */
    public static String LongToTimeData(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy- MM- dd", Locale.getDefault());
        Long updateTime = null;
        try {
            updateTime = Long.parseLong(time);
        } catch (Exception e) {
            e.getMessage();
        }
        String date = null;
        if (updateTime != null && !"".equals(updateTime)) {
            date = sdf.format(updateTime);
        }
        return date;
    }

    /**
     * Accepts any 11-character string that starts with 1, without checking that the rest are
     * digits. A null argument throws inside the try and yields false.
     */
    public static boolean isPhone(String phone) {
        boolean isCellphone = false;
        try {
            if ((phone.length() == 11) && phone.startsWith("1")) {
                isCellphone = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCellphone;
    }

    /**
     * The ###.0 pattern keeps exactly one decimal and drops a leading zero. For example, 0.25
     * formats as .2 under the default half-even rounding, and 12.36 as 12.4.
     */
    public static String FormatDouble0(double d) {
        DecimalFormat df = new DecimalFormat("###.0");
        return df.format(d);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns seconds, not milliseconds,
     * since the epoch; it returns 0 on a ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    public static long StrToTimeStamp(String str) {
        long l = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(str);
            l = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static String GetVersion() {
        String version;
        try {
            PackageManager manager = MyApplication.getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.getApplication().getPackageName(), 0);
            version = info.versionName;

        } catch (Exception e) {
            version = "1.0";
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Posts the stored regId as pushUserId to a URL built from the root URL, the stored userToken
     * and /PushInfo. Only onFail reacts, with a long toast.
     */
    public static void SetPushInformation() {
        PushInformationModel pushInformationModel = new PushInformationModel();
        pushInformationModel.setPushUserId(SharedPreferenceUtils.getFromSharedPreference(MyApplication.getApplication(), "regId"));
        Gson gson = new Gson();
        String postBody = gson.toJson(pushInformationModel);

        VolleyRequest.RequestPost(MyApplication.getApplication(),
                ServerUrl.RootUrl
                        + SharedPreferenceUtils.getFromSharedPreference(MyApplication.getApplication(), "userToken")
                        + "/PushInfo"
                , "pushInformation",
                postBody
                , new VolleyInterface(MyApplication.getApplication(), VolleyInterface.successlistener, VolleyInterface.errorListener) {
                    @Override
                    public void onSuccess(String result, String response) {


                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(MyApplication.getApplication(), "请求出错，无法接受消息", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccessNull() {

                    }
                });
    }

    public static DbUtils dbUtils;

    /**
     * Creates the DbUtils singleton from the first context passed in; later calls ignore their
     * context argument.
     */
    public static DbUtils GetDbUtils(Context context) {
        if (dbUtils == null) {
            dbUtils = DbUtils.create(context);
        }
        return dbUtils;
    }

    /**
     * Shows the news view if any stored InformationNumberBean has a count above zero, and hides it
     * otherwise. For counts 0 then 3, the view is hidden at 0, then shown and the method returns
     * at 3. A DbException leaves visibility unchanged.
     */
    public static void IsHasNews(final Context context, final View news) {
        try {
            List<InformationNumberBean> informationNumberBeens = MyCommentUtils.GetDbUtils(context).findAll(InformationNumberBean.class);
            if (informationNumberBeens != null && informationNumberBeens.size() > 0) {
                for (int i = 0; i < informationNumberBeens.size(); i++) {
                    int informationNumbers = informationNumberBeens.get(i).getNumber();
                    if (informationNumbers > 0) {
                        news.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        news.setVisibility(View.GONE);
                    }
                }
            } else {
                news.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest integer. For example,
     * 50 px at density 3.0 gives 16.67 + 0.5 = 17.17, which casts to 17.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which
     * casts to 15.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to nearby.jpg in the app cache directory. Returns
     * false if the file can't be opened or closed, and otherwise the result of compress.
     */
    public static boolean saveBitmap2file(Bitmap bmp) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(MyApplication.getApplication().getCacheDir() + "/nearby.jpg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return saved;
    }
}
