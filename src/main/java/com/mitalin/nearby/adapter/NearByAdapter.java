/*
 * Lists nearby users in item_book_view rows: avatar, name, distance, a book-count line and up to
 * three book covers. Tapping a cover opens BookDetailsActivity for that book when a network is
 * available. Each bind formats the distance, sets the three cover slots' visibility from the size
 * of the user's book list, and builds a new click listener that holds that row's book list.
 */
package com.mitalin.nearby.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.bean.NearByUserBean;
import com.mitalin.nearby.bean.NearByUserBookBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class NearByAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<NearByUserBean> nearByUserBeans;

	/**
	 * Overwritten by every getView call; each cover view keeps the listener it was given at its
	 * own bind, so this field only holds the most recent one.
	 */
	private View.OnClickListener clickListener;

	public NearByAdapter(Context context,
			ArrayList<NearByUserBean> nearByUserBeans) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.nearByUserBeans = nearByUserBeans;
	}

	@Override
	public int getCount() {
		return nearByUserBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return nearByUserBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.item_book_view, null);
			holderView.book_view_head = (ImageView) convertView
					.findViewById(R.id.book_view_head);
			holderView.book_view_name = (TextView) convertView
					.findViewById(R.id.book_view_name);
			holderView.book_view_distance = (TextView) convertView
					.findViewById(R.id.book_view_distance);
			holderView.book_view_book1 = (ImageView) convertView
					.findViewById(R.id.book_view_book1);
			holderView.book_view_book2 = (ImageView) convertView
					.findViewById(R.id.book_view_book2);
			holderView.book_view_book3 = (ImageView) convertView
					.findViewById(R.id.book_view_book3);
			holderView.book_view_hasbooknumber = (TextView) convertView
					.findViewById(R.id.book_view_hasbooknumber);
			holderView.book_view_lookmore = (TextView) convertView
					.findViewById(R.id.book_view_lookmore);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		NearByUserBean nearByUserBean = nearByUserBeans.get(position);
		String userSeq = nearByUserBean.getUserSeq();
		String userName = nearByUserBean.getUserName();
		// The distance is shown in metres up to 1000 and in kilometres above that. For example,
		// 2500 becomes 2.5, formatted by FormatDouble0, then "km"; 850.7 becomes "850m" because
		// the int cast truncates; exactly 1000 stays "1000m".
		double distance = nearByUserBean.getDistance();
		String bookCount = nearByUserBean.getBookCount();
		String gender = nearByUserBean.getGender();

		// 用户拥有的书
		final ArrayList<NearByUserBookBean> bookList = nearByUserBean
				.getBookList();
		/**
		 * 加载图片
		 */
		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/" + userSeq + "/Photo",
				holderView.book_view_head);// 头像
		holderView.book_view_name.setText(userName);
		if (distance > 1000) {
			distance = distance / 1000;
			holderView.book_view_distance.setText(MyCommentUtils.FormatDouble0(distance) + "km");
		} else {
			holderView.book_view_distance.setText((int) distance + "m");
		}
		// A gender of "01" selects the 他 wording; any other value selects 她. bookCount is inserted
		// as given, separately from the size of bookList.
		if (gender.equals("01")) {
			holderView.book_view_hasbooknumber.setText("他拥有的书共" + bookCount
					+ "本");
		} else {
			holderView.book_view_hasbooknumber.setText("她拥有的书共" + bookCount
					+ "本");
		}
		// Only the first three books are shown and the rest are ignored. Unused slots are set
		// INVISIBLE rather than GONE, so they keep their space and the covers stay aligned. Every
		// branch sets all three slots because a recycled row keeps the visibility of the user it
		// showed before.
		int bookNumber = bookList.size();
		if (bookNumber >= 3) {
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(0).getSeq()
							+ "/Cover", holderView.book_view_book1);
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(1).getSeq()
							+ "/Cover", holderView.book_view_book2);
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(2).getSeq()
							+ "/Cover", holderView.book_view_book3);
			holderView.book_view_book1.setVisibility(View.VISIBLE);
			holderView.book_view_book2.setVisibility(View.VISIBLE);
			holderView.book_view_book3.setVisibility(View.VISIBLE);
		} else if (bookNumber == 2) {
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(0).getSeq()
							+ "/Cover", holderView.book_view_book1);
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(1).getSeq()
							+ "/Cover", holderView.book_view_book2);
			holderView.book_view_book1.setVisibility(View.VISIBLE);
			holderView.book_view_book2.setVisibility(View.VISIBLE);
			holderView.book_view_book3.setVisibility(View.INVISIBLE);
		} else if (bookNumber == 1) {
			MyImageLoader.displayBook(
					ServerUrl.RootUrl + "UserBook/" + bookList.get(0).getSeq()
							+ "/Cover", holderView.book_view_book1);
			holderView.book_view_book1.setVisibility(View.VISIBLE);
			holderView.book_view_book2.setVisibility(View.INVISIBLE);
			holderView.book_view_book3.setVisibility(View.INVISIBLE);
		} else {
			holderView.book_view_book1.setVisibility(View.INVISIBLE);
			holderView.book_view_book2.setVisibility(View.INVISIBLE);
			holderView.book_view_book3.setVisibility(View.INVISIBLE);
		}
		// A new listener is built for each bind and captures this row's final bookList, so a
		// recycled row's covers open the books of its current user.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so the adapter must be built with an Activity
				// context. When there is no network, nothing is started.
				if (MyCommentUtils.HasNetWork((Activity) context)) {
					Intent intent;
					// The tapped view's id maps cover slots 1 to 3 to bookList indexes 0 to 2.
					switch (v.getId()) {
					case R.id.book_view_book1:
						intent = new Intent(context, BookDetailsActivity.class);
						intent.putExtra("seq", bookList.get(0).getSeq());
						context.startActivity(intent);
						break;
					case R.id.book_view_book2:
						intent = new Intent(context, BookDetailsActivity.class);
						intent.putExtra("seq", bookList.get(1).getSeq());
						context.startActivity(intent);
						break;
					case R.id.book_view_book3:
						intent = new Intent(context, BookDetailsActivity.class);
						intent.putExtra("seq", bookList.get(2).getSeq());
						context.startActivity(intent);
						break;

					default:
						break;
					}
				}
			}
		};
		
		// The same listener instance serves all three covers, and the switch tells them apart.
		holderView.book_view_book1.setOnClickListener(clickListener);
		holderView.book_view_book2.setOnClickListener(clickListener);
		holderView.book_view_book3.setOnClickListener(clickListener);

		return convertView;
	}

	/**
	 * Caches the row's avatar, three covers and text views.
	 */
	class HolderView {
		ImageView book_view_head, book_view_book1, book_view_book2,
				book_view_book3;
		TextView book_view_name, book_view_distance, book_view_hasbooknumber,
				book_view_lookmore;
	}
}
