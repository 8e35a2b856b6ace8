/*
 * Shows the user's system messages in a pull-to-refresh list whose rows swipe open a delete
 * button. initData builds the message list and the adapter that holds it. initUI wires the list
 * view and starts the first fetch, and initListener creates the listeners that boundListener then
 * attaches. Pulling down reloads the first page from the server. Choosing the delete item sends a
 * delete request for that row's seq and drops the row locally when the reply comes back. The
 * adapter and both network callbacks share the one messageBeans list.
 */
package com.mitalin.nearby.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;

import cn.swu.pulltorefresh.RefreshTime;
import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.SystemMessageAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SystemMessageActivity extends BaseActivity {

	private PullToRefreshSwipeMenuListView systemmessage_list;
	private SystemMessageAdapter systemMessageAdapter;
	/**
	 * Backing list shared with the adapter; it is refilled or trimmed in place and never replaced,
	 * so the adapter keeps seeing it.
	 */
	private ArrayList<MessageBean> messageBeans;
	/**
	 * Built in initListener and attached only in boundListener, so those two must run in that
	 * order or the view receives null listeners.
	 */
	private PullToRefreshSwipeMenuListView.OnMenuItemClickListener menuOnMenuItemClickListener;
	private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener;

	@Override
	public void initData() {
		messageBeans = new ArrayList<MessageBean>();
		// The adapter keeps this list reference, and initUI sets this adapter on the view, so
		// initData has to run before initUI.
		systemMessageAdapter = new SystemMessageAdapter(this, messageBeans);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_systemmessages;
	}

	@Override
	public void initUI() {
		systemmessage_list = (PullToRefreshSwipeMenuListView) findViewById(R.id.systemmessage_list);
		// The creator gives each swipeable row one menu holding the single delete item built by
		// createMenu.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				createMenu(menu);
			}

		};

		// set creator
		systemmessage_list.setMenuCreator(creator);

		// 设置下拉刷新和上拉加载
		systemmessage_list.setPullRefreshEnable(true);
		systemmessage_list.setPullLoadEnable(true);

		systemmessage_list.setAdapter(systemMessageAdapter);
		// The first load happens as soon as the view is set up, without waiting for a pull.
		GetSystemMessage();
	}

	@Override
	public void initListener() {
		menuOnMenuItemClickListener = new PullToRefreshSwipeMenuListView.OnMenuItemClickListener(){

			@Override
			public void onMenuItemClick(int postion, SwipeMenu menu, int index) {
				// The menu has only the delete item, so index is ignored; postion picks the bean
				// whose seq goes into the delete URL.
				DeleteSystemMessage(messageBeans.get(postion).getSeq(), postion);
			}
			
		};
		ixListViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				GetSystemMessage();
			}

			@Override
			public void onLoadMore() {
				
			}
			
		};
	}

	@Override
	public void boundListener() {
		systemmessage_list
				.setOnMenuItemClickListener(menuOnMenuItemClickListener);
        systemmessage_list.setXListViewListener(ixListViewListener);
	}

	private void createMenu(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x00, 0x4F)));
		deleteItem.setWidth(dpTopx(75));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(13);
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setIcon(R.drawable.delete_news);
		menu.addMenuItem(deleteItem);
	}

	private int dpTopx(int dp) {
		// applyDimension returns a float and the cast drops the fraction, so 75 dp at density 1.5
		// gives 112.5 and becomes 112 px, while density 2.0 gives 150 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 获取系统信息
	private void GetSystemMessage() {
		// Requests only page 1, with the stored user token placed in the URL path.
		VolleyRequest
				.RequestGet(
						this,
						ServerUrl.RootUrl
								+ GetDataFromSharePreference("userToken")
								+ "/SystemMsg?page=1",
				"getSystemMessage", new VolleyInterface(this,
								VolleyInterface.successlistener,
								VolleyInterface.errorListener) {

					@Override
					public void onSuccessNull() {

					}

					@Override
					public void onSuccess(String result, String response) {
						// Gson needs the TypeToken subclass to keep the generic MessageBean type;
						// without it the items would not be parsed as MessageBean.
						BaseListBean<MessageBean> messBaseBean = gson.fromJson(
								response,
								new TypeToken<BaseListBean<MessageBean>>() {
								}.getType());
						ArrayList<MessageBean> arrayList = messBaseBean
								.getArrayList();
						Log.i("woyaokk", arrayList.toString() + "=-=-");
						// Clears and copies into the same list instead of assigning a new one,
						// because the adapter holds this instance.
						messageBeans.clear();
						for (int i = 0; i < arrayList.size(); i++) {
							messageBeans.add(arrayList.get(i));
						}
						systemMessageAdapter.notifyDataSetChanged();
						SimpleDateFormat df = new SimpleDateFormat(
								"MM-dd HH:mm", Locale.getDefault());
						// Stores the current time as the last refresh, then reads it back into the
						// list header label.
						RefreshTime.setRefreshTime(getApplicationContext(),
								df.format(new Date()));
						systemmessage_list
								.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));

						systemmessage_list.stopRefresh();
						systemmessage_list.stopLoadMore();
					}

					@Override
					public void onFail() {
						// On failure or error only the pull indicator is stopped, and the list
						// keeps its old rows.
						ToastInfo("获取数据失败");
						systemmessage_list.stopRefresh();
					}

					@Override
					public void onError(VolleyError error) {
						systemmessage_list.stopRefresh();
					}
				});

	}

	// 删除系统信息
	private void DeleteSystemMessage(String seq, final int postion) {
		// The bean is captured now and later removed by identity. If rows shift before the reply
		// arrives, the same message still goes. If a refresh has replaced the rows, remove finds
		// nothing.
		final MessageBean messageBean = messageBeans.get(postion);
		VolleyRequest.RequestDelete(this,
				ServerUrl.RootUrl
						+ GetDataFromSharePreference("userToken") + "/SystemMsg/"
						+ seq, "deleteSystemMessage", new VolleyInterface(
						this, VolleyInterface.successlistener,
						VolleyInterface.errorListener) {

					@Override
					public void onSuccessNull() {
						// Removal happens only on the onSuccessNull path; onSuccess leaves the
						// list as it is.
						messageBeans.remove(messageBean);
						systemMessageAdapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(String result, String response) {
					}

					@Override
					public void onFail() {
						ToastInfo("获取数据失败");
					}

					@Override
					public void onError(VolleyError error) {

					}
				});
	}
}
