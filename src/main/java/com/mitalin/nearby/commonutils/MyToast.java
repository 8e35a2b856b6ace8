/*
 * Shows a short toast with the given text from any context.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
