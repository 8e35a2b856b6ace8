/*
 * Shows one user's profile page: the name and round avatar come from the intent extras, and a grid
 * shows that user's books, fetched from the server nine at a time. initData builds the backing
 * list and adapter that initUI attaches, so initData must run first; initUI then starts the first
 * fetch. Each pull-to-refresh fetches the next slice and appends it to the same list, which both
 * the grid adapter and the item-click handler read. Tapping a book opens its details, and the top
 * bar's right button opens a chat with this user.
 */
package com.mitalin.nearby.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.GridViewBookAdapter;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.GetUserBookBean;
import com.mitalin.nearby.bean.GetUserBookListBean;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.view.NestGridView;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * 个人主页页面
 */
public class HomePagerActivity extends BaseActivity {

	private TopBarView              homepager_topbar;
	private PullToRefreshScrollView homepager_scroll;
	private ImageView               homepager_iv_head;
	private TextView                homepager_tv_name;
	private TextView                homepager_tv_books;
	private NestGridView            homepager_gv_book;                               // 只能用在scrollview里面的girdview

	private GridViewBookAdapter gridViewBookAdapter;                                 // 显示用户所有书籍的适配器
	/**
	 * Shared with gridViewBookAdapter, so appending here and then calling notifyDataSetChanged is
	 * what grows the grid; grid positions index straight into this list.
	 */
	private ArrayList<GetUserBookListBean> userBookBeans;

	private String userSeq;
	private String userName;

	private AdapterView.OnItemClickListener itemClickListener;
	private TopBarView.TopBarClickListener topBarClickListener;

	/**
	 * Page size sent as count; a reply shorter than this is taken to mean the last books have
	 * arrived.
	 */
	private int number = 9;
	/**
	 * Incremented each time a request is sent; the request offset itself comes from the list size.
	 */
	private int page   = 1;

	@Override
	public void initData() {
		Intent intent = getIntent();
		// If the starter omitted these extras they are null, and string concatenation then puts
		// the text null into the URLs below.
		userSeq = intent.getStringExtra("userSeq");
		userName = intent.getStringExtra("userName");

		userBookBeans = new ArrayList<>();
		gridViewBookAdapter = new GridViewBookAdapter(this, userBookBeans);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_homepager;
	}

	@Override
	public void initUI() {
		homepager_topbar = (TopBarView) findViewById(R.id.homepager_topbar);
		homepager_scroll = (PullToRefreshScrollView) findViewById(R.id.homepager_scroll);
		homepager_iv_head = (ImageView) findViewById(R.id.homepager_iv_head);
		homepager_tv_name = (TextView) findViewById(R.id.homepager_tv_name);
		homepager_tv_books = (TextView) findViewById(R.id.homepager_tv_books);
		homepager_gv_book = (NestGridView) findViewById(R.id.homepager_gv_book);

		homepager_gv_book.setAdapter(gridViewBookAdapter);

		homepager_tv_name.setText(userName);
		// The avatar is fetched by user sequence from the photo endpoint, separately from the book
		// query.
		MyImageLoader.displayBigRound(ServerUrl.RootUrl + "User/Info/" + userSeq + "/Photo", homepager_iv_head);

		// First load: the list is still empty, so the request asks for index=0&count=9.
		QueryUserBooks(page);
	}

	@Override
	public void initListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomePagerActivity.this, BookDetailsActivity.class);
				// position maps into userBookBeans because the adapter was built on this same
				// list.
				intent.putExtra("seq", userBookBeans.get(position).getSeq());
				startActivity(intent);
			}
		};

		topBarClickListener = new TopBarView.TopBarClickListener() {
			@Override
			public void rightClick() {
				Intent intent = new Intent(HomePagerActivity.this, ChatActivity.class);
				intent.putExtra("toSeq", userSeq);
				intent.putExtra("toName", userName);
				startActivity(intent);
			}

			@Override
			public void leftClick() {

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus, so getWindowToken() throws;
			// the empty catch swallows that and any other failure, leaving the keyboard as it was.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	@Override
	public void boundListener() {
		homepager_topbar.setTopBarClickListener(topBarClickListener);
		homepager_gv_book.setOnItemClickListener(itemClickListener);
		homepager_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling does not reset the grid: it requests the next slice and appends it, so
				// it acts as load-more.
				QueryUserBooks(page);
			}
		});
	}

	/**
	 * 获取用户书籍列表
	 */
	private void QueryUserBooks(int page) {

		// Offset is the number of books already held: after two full loads of 9, the next request
		// uses index=18.
		int startIndex = userBookBeans.size();
		startIndex = startIndex < 0 ? 0 : startIndex;

		VolleyRequest.RequestGet(this, ServerUrl.RootUrl + "User/" + userSeq + "/UserBook?index=" + startIndex + "&count=" + number, "queryuserbooks",
				new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
					@Override
					public void onSuccess(String result, String response) {

						@SuppressWarnings("unchecked")
						BaseBean<GetUserBookBean> baseBean = gson.fromJson(response, new TypeToken<BaseBean<GetUserBookBean>>() {
						}.getType());
						GetUserBookBean getUserBookBean = baseBean.getData();
						ArrayList<GetUserBookListBean> arrayList = getUserBookBean.getBookList();

						// Shows the server's total count, not the number of books loaded so far.
						homepager_tv_books.setText(userName + "共拥有" + getUserBookBean.getBookCount() + "本书");

						int size = arrayList.size();
						// For example, 4 books returned with number 9 means no more remain; the
						// toast is shown, but the 4 books are still appended.
						if (size < number) {
							ToastInfo("已加载全部数据");
						}

						for (int i = 0; i < size; i++) {
							userBookBeans.add(arrayList.get(i));
						}

						gridViewBookAdapter.notifyDataSetChanged();
						// Each callback ends the refresh so the pull indicator stops; on failure
						// nothing is appended, so the offset stays the same for the next pull.
						homepager_scroll.onRefreshComplete();
					}

					@Override
					public void onError(VolleyError error) {
						homepager_scroll.onRefreshComplete();
					}

					@Override
					public void onFail() {
						homepager_scroll.onRefreshComplete();
					}

					@Override
					public void onSuccessNull() {
						homepager_scroll.onRefreshComplete();
					}
				});
		// Runs as soon as the request is queued, before any callback fires.
		this.page++;
	}
}
