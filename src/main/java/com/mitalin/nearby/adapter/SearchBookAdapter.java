/*
 * Binds book search results to item_search_book rows: cover, title, author, owner avatar and name,
 * distance, and a contact text that opens ChatActivity with that owner. The results come from the
 * static SearchActivity.bookList, not from a list passed to the constructor. The count, the items
 * and the row binding all read that shared list at call time, so the adapter shows whatever
 * SearchActivity last stored there.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.ChatActivity;
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.bean.SearchBookBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.staticData.ServerUrl;

public class SearchBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	public SearchBookAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the static list on each call, so it must be set and non-null before the list view
		// asks for the count.
		return SearchActivity.bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return SearchActivity.bookList.get(position);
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
			convertView = inflater.inflate(R.layout.item_search_book, null);
			holderView.searchbook_iv_cover = (ImageView) convertView
					.findViewById(R.id.searchbook_iv_cover);
			holderView.searchbook_tv_name = (TextView) convertView
					.findViewById(R.id.searchbook_tv_name);
			holderView.searchbook_tv_author = (TextView) convertView
					.findViewById(R.id.searchbook_tv_author);
			holderView.searchbook_iv_userhead = (ImageView) convertView
					.findViewById(R.id.searchbook_iv_userhead);
			holderView.searchbook_tv_username = (TextView) convertView
					.findViewById(R.id.searchbook_tv_username);
			holderView.searchbook_tv_distance = (TextView) convertView
					.findViewById(R.id.searchbook_tv_distance);
			holderView.searchbook_tv_relation = (TextView) convertView
					.findViewById(R.id.searchbook_tv_relation);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		SearchBookBean searchBookBean = SearchActivity.bookList.get(position);
		String name = searchBookBean.getName();
		String author = searchBookBean.getAuthor();
		String seq = searchBookBean.getSeq();
		// Made final so the click listener below can capture this row's owner.
		final String username = searchBookBean.getUsername();
		final String userSeq = searchBookBean.getUserSeq();
		double distance = searchBookBean.getDistance();
		/**
		 * 加载图片
		 */
		MyImageLoader.displayNormal(ServerUrl.RootUrl + "UserBook/" + seq + "/Cover",
				holderView.searchbook_iv_cover);// 书本封面
		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/" + userSeq + "/Photo",
				holderView.searchbook_iv_userhead);
		holderView.searchbook_tv_name.setText(name);
		holderView.searchbook_tv_author.setText(author);
		holderView.searchbook_tv_username.setText(username);
		// Same distance rule as the nearby list: above 1000 the value is divided and shown with
		// "km", for example 1500 becomes 1.5 formatted then "km"; otherwise it is truncated to
		// whole metres, for example 999.9 becomes "999m".
		if (distance > 1000) {
			distance = distance / 1000;
			holderView.searchbook_tv_distance.setText(MyCommentUtils.FormatDouble0(distance) + "km");
		} else {
			holderView.searchbook_tv_distance.setText((int) distance + "m");
		}
		/**
		 * 联系好友
		 */
		holderView.searchbook_tv_relation.setOnClickListener(new View.OnClickListener() {

			// Uses the owner captured at this bind; setting a new listener on every bind replaces
			// the one left by the row's previous position.
			@Override
			public void onClick(View v) {
				/**
				 * 跳到聊天窗口
				 */
				Intent intent = new Intent(context, ChatActivity.class);
				// ChatActivity receives the owner's seq and name under the extras "toSeq" and
				// "toName".
				intent.putExtra("toSeq", userSeq);
				intent.putExtra("toName", username);
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	/**
	 * Caches the two images and five text views of a recycled row.
	 */
	class HolderView {
		ImageView searchbook_iv_cover, searchbook_iv_userhead;
		TextView searchbook_tv_name, searchbook_tv_author,
				searchbook_tv_username, searchbook_tv_distance,
				searchbook_tv_relation;
	}
}
