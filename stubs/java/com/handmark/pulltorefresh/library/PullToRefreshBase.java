// Small working replacement for handmark pull-to-refresh, written for this app: a pull past either end fires the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private float mDownY;
    private int mPull;   // 1 pulling down at the top, -1 pulling up at the bottom, 0 none

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = tip(context);
        mFooter = tip(context);
        mRefreshableView = createRefreshableView(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    private static TextView tip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, 20, 0, 20);
        tip.setVisibility(GONE);
        return tip;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public void onRefreshComplete() {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
            float dy = ev.getY() - mDownY;
            // A pull is taken at either end with no mode setting; in handmark the default mode
            // pulls only from the start, so a pull up at the bottom does nothing unless a mode
            // allowing it is set.
            if (Math.abs(dy) > mTouchSlop / 2 && !mRefreshableView.canScrollVertically(dy > 0 ? -1 : 1)) {
                mPull = dy > 0 ? 1 : -1;
            }
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || mPull == 0) {
            onInterceptTouchEvent(ev);
            return true;
        }
        TextView tip = mPull > 0 ? mHeader : mFooter;
        boolean far = Math.abs(ev.getY() - mDownY) > Math.max(getHeight() / 8, mTouchSlop * 2);
        if (action == MotionEvent.ACTION_MOVE) {
            tip.setText(far ? "松开刷新" : mPull > 0 ? "下拉刷新" : "上拉加载更多");
            tip.setVisibility(VISIBLE);
        } else if (action == MotionEvent.ACTION_UP && far) {
            tip.setText("正在刷新...");
            if (mListener != null) {
                mListener.onRefresh(this);
            } else if (mListener2 != null && mPull > 0) {
                mListener2.onPullDownToRefresh(this);
            } else if (mListener2 != null) {
                mListener2.onPullUpToRefresh(this);
            }
            mPull = 0;
        } else if (action != MotionEvent.ACTION_MOVE) {
            tip.setVisibility(GONE);
            mPull = 0;
        }
        return true;
    }
}
