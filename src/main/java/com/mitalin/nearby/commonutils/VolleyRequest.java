/*
 * Sends string requests through the application's single Volley queue. Each public method fixes an
 * HTTP method and hands off to send, which first cancels every request queued under the same tag,
 * so a newer call with a tag replaces an older one still pending. The request posts its body as
 * UTF-8 JSON, decodes the reply as UTF-8 and routes results to the listeners built by the given
 * VolleyInterface.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.myinterface.VolleyInterface;

import java.nio.charset.Charset;

/**
 * Volley 请求封装，同一 tag 的旧请求先取消
 */
public class VolleyRequest {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static void RequestGet(Context context, String url, String tag, VolleyInterface vif) {
        // GET and DELETE pass a null body, so getBody returns null and no body is written.
        send(Request.Method.GET, url, tag, null, vif);
    }

    public static void RequestDelete(Context context, String url, String tag, VolleyInterface vif) {
        send(Request.Method.DELETE, url, tag, null, vif);
    }

    public static void RequestPost(Context context, String url, String tag, String jsonBody, VolleyInterface vif) {
        send(Request.Method.POST, url, tag, jsonBody, vif);
    }

    public static void RequestPut(Context context, String url, String tag, String jsonBody, VolleyInterface vif) {
        send(Request.Method.PUT, url, tag, jsonBody, vif);
    }

    private static void send(int method, String url, String tag, final String jsonBody, VolleyInterface vif) {
        RequestQueue queue = MyApplication.getApplication().getRequestQueue();
        // Runs before the new request is added, so only older requests with this tag are
        // cancelled, never the one being sent.
        queue.cancelAll(tag);
        // Taking both listeners from vif ties success parsing and error toasts to that callback
        // object.
        StringRequest request = new StringRequest(method, url, vif.loadingListener(), vif.errorListener()) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley's own StringRequest picks the charset from the Content-Type header and
                // falls back to ISO-8859-1; this override always decodes as UTF-8 so Chinese text
                // survives a missing charset.
                return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return jsonBody == null ? null : jsonBody.getBytes(UTF8);
            }
        };
        // The tag set here is what a later send with the same tag cancels.
        request.setTag(tag);
        queue.add(request);
    }
}
