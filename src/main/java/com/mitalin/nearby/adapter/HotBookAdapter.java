/*
 * Binds RecommendBookBean entries to item_hot_book rows, each showing a book cover, the owner's
 * round avatar and the owner's name. Both images are built from server URLs under
 * ServerUrl.RootUrl: the cover from the book seq and the avatar from the user seq. Rows are
 * recycled through a HolderView tag, and every bind overwrites all three views, so nothing from a
 * row's previous entry remains.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.RecommendBookBean;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class HotBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RecommendBookBean> recommendBookBeans;

	public HotBookAdapter(Context context,
			ArrayList<RecommendBookBean> recommendBookBeans) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.recommendBookBeans = recommendBookBeans;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null; it is held by reference, so caller
		// changes show up on the next bind.
		return recommendBookBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendBookBeans.get(position);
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
			convertView = inflater.inflate(R.layout.item_hot_book, null);
			holderView.hotbook_iv_cover = (ImageView) convertView
					.findViewById(R.id.hotbook_iv_cover);
			holderView.hotbook_iv_userhead = (ImageView) convertView
					.findViewById(R.id.hotbook_iv_userhead);
			holderView.hotbook_tv_username = (TextView) convertView
					.findViewById(R.id.hotbook_tv_username);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The book seq and the user seq feed two different URL patterns below.
		RecommendBookBean recommendBookBean = recommendBookBeans.get(position);
		String username = recommendBookBean.getUsername();
		String userSeq = recommendBookBean.getUserSeq();
		String seq = recommendBookBean.getSeq();
		/**
		 * 加载图片
		 */
		MyImageLoader.displayNormal(ServerUrl.RootUrl + "UserBook/" + seq + "/Cover",
				holderView.hotbook_iv_cover);// 书本封面
		// For userSeq "7", the avatar URL is RootUrl + "User/Info/7/Photo", shown rounded.
		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/" + userSeq + "/Photo",
				holderView.hotbook_iv_userhead);
		holderView.hotbook_tv_username.setText(username);

		return convertView;
	}

	/**
	 * Caches the cover, avatar and name views of a recycled row.
	 */
	class HolderView {
		ImageView hotbook_iv_cover, hotbook_iv_userhead;
		TextView hotbook_tv_username;
	}
}
