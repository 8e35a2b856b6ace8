/*
 * Turns Volley callbacks into four abstract handlers. loadingListener parses each reply with Gson
 * into a BaseBean: code "200" with data goes to onSuccess with the data rendered back to text plus
 * the raw body, and "200" without data goes to onSuccessNull. Any other code hides the progress
 * dialog, toasts the server's message and calls onFail. errorListener handles transport failures
 * the same way with a fixed message and onError. Each call to either method builds a new listener
 * and stores it in a static field shared by all instances.
 */
package com.mitalin.nearby.myinterface;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.commonutils.MyToast;
import com.mitalin.nearby.commonutils.ProgressDialogUtils;

import java.util.List;
import java.util.Map;

/**
 * 网络请求回调，解析 {"code":"200","message":..,"data":..}
 */
public abstract class VolleyInterface {
    public static Response.Listener<String> successlistener;
    public static Response.ErrorListener errorListener;
    private Context context;

    public VolleyInterface(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
    }

    public abstract void onSuccess(String result, String response);

    public abstract void onSuccessNull();

    public abstract void onFail();

    public abstract void onError(VolleyError error);

    public Response.Listener<String> loadingListener() {
        successlistener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // With the raw BaseBean type, Gson builds data as LinkedTreeMap, ArrayList,
                // String, Double or Boolean, which is why toText only needs maps, lists and
                // scalars; a body that is not JSON makes fromJson throw JsonSyntaxException here.
                BaseBean<Object> baseBean = new Gson().fromJson(response, BaseBean.class);
                if ("200".equals(baseBean.getCode())) {
                    if (baseBean.getData() == null) {
                        onSuccessNull();
                    } else {
                        onSuccess(toText(baseBean.getData(), false), response);
                    }
                } else {
                    ProgressDialogUtils.hideProgressDialog();
                    MyToast.show(context, baseBean.getMessage());
                    onFail();
                }
            }
        };
        return successlistener;
    }

    public Response.ErrorListener errorListener() {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog before calling onError, so a handler that shows a new dialog is
                // not undone.
                ProgressDialogUtils.hideProgressDialog();
                MyToast.show(context, "网络连接失败，请检查网络");
                onError(error);
            }
        };
        return errorListener;
    }

    /**
     * 与 String.valueOf 相同的 {key=value} 文本；内层字符串含特殊字符时加引号，便于 Gson 再解析
     */
    private static String toText(Object data, boolean inner) {
        // Example: data {"name":"a b","n":3} becomes {name="a b", n=3.0}; the space forces
        // quoting, and Gson numbers arrive as Double.
        StringBuilder sb = new StringBuilder();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ", ").append(entry.getKey()).append('=').append(toText(entry.getValue(), true));
            }
            // The opening brace is added only with the first entry, so an empty map needs the
            // explicit "{}".
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                sb.append(sb.length() == 0 ? "[" : ", ").append(toText(item, true));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        // A top-level string (inner false) comes back as is. A nested string is quoted and escaped
        // by Gson if it has any character beyond ASCII letters, digits, underscore, dot, plus or
        // minus, since \w is ASCII-only here, so Chinese text is quoted as well.
        if (inner && data instanceof String && !((String) data).matches("[\\w.+-]+")) {
            return new Gson().toJson(data);
        }
        // Null becomes "null", and numbers and booleans print as String.valueOf gives them.
        return String.valueOf(data);
    }
}
