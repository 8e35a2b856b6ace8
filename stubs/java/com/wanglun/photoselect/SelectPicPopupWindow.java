// Small working replacement for photoselect's SelectPicPopupWindow, written for this app: camera, gallery or cancel.
package com.wanglun.photoselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Activity mActivity;
    private final LinearLayout mLayout;

    public SelectPicPopupWindow(Activity activity) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mLayout = (LinearLayout) getContentView();
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        for (String text : new String[]{"拍照", "从相册选择", "取消"}) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(this);
            mLayout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showPopupWindow(int rootId) {
        showAtLocation((View) mActivity.findViewById(rootId), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int index = mLayout.indexOfChild(v);
        if (index == 0) {
            CameraUtils.takePhone(mActivity);
        } else if (index == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, 3);
        }
    }
}
