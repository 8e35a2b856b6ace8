/*
 * Loading dialog built from a custom theme and layout. Use createDialog rather than the bare
 * constructor, since setMessage looks up a TextView that exists only after the layout has been
 * set.
 */
package com.mitalin.nearby.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mitalin.nearby.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_dialog_progress);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
