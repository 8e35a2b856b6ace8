/*
 * Keeps one shared CustomProgressDialog in a static field. The show methods reuse it while it is
 * visible and otherwise create a new one for the given context; hideProgressDialog cancels it and
 * clears the field.
 */
package com.mitalin.nearby.commonutils;

import android.app.ProgressDialog;
import android.content.Context;

import com.mitalin.nearby.view.CustomProgressDialog;

public class ProgressDialogUtils {
    public static ProgressDialog progressDialog;
    public static CustomProgressDialog customProgressDialog;

    public static void showProgressDialog(Context context) {
        if (customProgressDialog == null || !customProgressDialog.isShowing()) {
            customProgressDialog = CustomProgressDialog.createDialog(context);
            customProgressDialog.setMessage("正在加载数据");
        }
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }

    }

    public static void showProgressDialogNotext(Context context) {
        if (customProgressDialog == null || !customProgressDialog.isShowing()) {
            customProgressDialog = CustomProgressDialog.createDialog(context);
        }
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
    }

    /**
     * Unlike the first overload, this one sets the message even when the dialog is already
     * showing, so repeated calls can change its text.
     */
    public static void showProgressDialog(Context context, String content) {
        if (customProgressDialog == null || !customProgressDialog.isShowing()) {
            customProgressDialog = CustomProgressDialog.createDialog(context);
        }
        customProgressDialog.setMessage(content);
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }

    }

    /**
     * Nulls the field after cancelling so the next show call builds a new dialog.
     */
    public static void hideProgressDialog() {
        if (customProgressDialog != null) {
            customProgressDialog.cancel();
            customProgressDialog = null;
        }
    }

}
