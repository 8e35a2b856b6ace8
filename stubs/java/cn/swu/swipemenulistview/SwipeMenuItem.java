// Small working replacement for the cn.swu swipe-menu list, written for this app: one menu button (icon over title).
package cn.swu.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {
    private final LinearLayout mView;
    private final ImageView mIcon;
    private final TextView mTitle;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mView.addView(mIcon);
        mView.addView(mTitle);
    }

    public void setBackground(Drawable background) {
        mView.setBackground(background);
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleSize(int size) {
        mTitle.setTextSize(size);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public View getView() {
        return mView;
    }
}
