// Small working replacement for the cn.swu swipe-menu list, written for this app: pull header, load more, swipe menus.
package cn.swu.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

public class PullToRefreshSwipeMenuListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final String REFRESHING = "正在刷新...";
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private SwipeMenuCreator mCreator;
    private IXListViewListener mListener;
    private OnMenuItemClickListener mMenuListener;
    private boolean mRefreshEnable = true;
    private boolean mLoadEnable;
    private String mRefreshTime = "";
    private float mDownX;
    private float mDownY;
    private View mRow;       // the row under the finger
    private View mOpenRow;   // the row whose menu shows
    private int mStartScroll;
    private boolean mSwiping;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = tip(context);
        mFooter = tip(context);
        addHeaderView((View) mHeader.getParent(), null, false);
        addFooterView((View) mFooter.getParent(), null, false);
    }

    // The tip sits in a holder so that the row takes no height while the tip is gone.
    private static TextView tip(Context context) {
        LinearLayout holder = new LinearLayout(context);
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, 20, 0, 20);
        tip.setVisibility(GONE);
        holder.addView(tip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tip;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        mHeader.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mFooter.setVisibility(GONE);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(adapter, position, (LinearLayout) convertView, parent);
            }
        });
    }

    // A row is [content | menu items]; the content fills the list's width, so the menu shows by scrolling the row.
    private View row(ListAdapter adapter, int position, LinearLayout row, ViewGroup parent) {
        View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
        if (row == null) {
            row = new LinearLayout(getContext());
            row.addView(content, lp);
            final SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
            if (mCreator != null) {
                mCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                item.getView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getPositionForView(v) - getHeaderViewsCount();
                        ((View) v.getParent()).scrollTo(0, 0);
                        if (mMenuListener != null && position >= 0) {
                            mMenuListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                row.addView(item.getView(), new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        } else if (row.getChildAt(0) != content) {
            row.removeViewAt(0);
            row.addView(content, 0, lp);
        }
        row.scrollTo(0, 0);
        return row;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipe(ev)) {
            return true;
        }
        float dy = ev.getY() - mDownY;
        boolean far = Math.abs(dy) > Math.max(getHeight() / 8, mTouchSlop * 2);
        boolean top = mRefreshEnable && dy > 0 && !canScrollVertically(-1);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && top) {
            // Only a line of text is shown; XListView's header instead grows with the pull, with
            // an arrow and a spinner.
            mHeader.setText((far ? "松开刷新" : "下拉刷新") + (mRefreshTime.isEmpty() ? "" : "\n最近更新: " + mRefreshTime));
            mHeader.setVisibility(VISIBLE);
        } else if (action == MotionEvent.ACTION_UP && top && far) {
            mHeader.setText(REFRESHING);
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else if (action == MotionEvent.ACTION_UP && mLoadEnable && dy < 0 && far && !canScrollVertically(1)) {
            // Loading more starts only on release after a pull up at the bottom; XListView also
            // starts it when its footer is tapped.
            mFooter.setText("正在加载...");
            mFooter.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN
                && !REFRESHING.contentEquals(mHeader.getText())) {
            mHeader.setVisibility(GONE);
        }
        return super.onTouchEvent(ev);
    }

    // Tracks a horizontal drag on a row; true while it is one (the row then follows the finger).
    private boolean swipe(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int p = pointToPosition((int) mDownX, (int) mDownY);
            boolean isRow = p >= getHeaderViewsCount() && p < getCount() - getFooterViewsCount();
            mRow = isRow ? getChildAt(p - getFirstVisiblePosition()) : null;
            if (mOpenRow != null && mOpenRow != mRow) {
                mOpenRow.scrollTo(0, 0);
            }
            mStartScroll = mRow == null ? 0 : mRow.getScrollX();
            return false;
        }
        float dx = ev.getX() - mDownX;
        if (!mSwiping && mRow != null && action == MotionEvent.ACTION_MOVE
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return false;
        }
        ViewGroup row = (ViewGroup) mRow;
        int menuWidth = row.getChildAt(row.getChildCount() - 1).getRight() - row.getWidth();
        int x = (int) Math.max(0, Math.min(menuWidth, mStartScroll - dx));
        if (action != MotionEvent.ACTION_MOVE) {
            x = x > menuWidth / 2 ? menuWidth : 0;
            mOpenRow = mRow;
            mSwiping = false;
        }
        mRow.scrollTo(x, 0);
        return true;
    }
}
