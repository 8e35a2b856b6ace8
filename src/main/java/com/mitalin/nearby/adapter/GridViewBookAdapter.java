/*
 * Shows a user's books as cover thumbnails in item_gridview_book cells, one cell per
 * GetUserBookListBean. A bean whose seq is "-1" gets the local add_book drawable; any other seq
 * loads its cover from the server. Cells are recycled through a HolderView kept in the view tag.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.GetUserBookListBean;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class GridViewBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GetUserBookListBean> userBookBeans;

	public GridViewBookAdapter(Context context,
			ArrayList<GetUserBookListBean> userBookBeans) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.userBookBeans = userBookBeans;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since its size is read directly.
		return userBookBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return userBookBeans.get(position);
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
			convertView = inflater.inflate(R.layout.item_gridview_book, null);
			holderView.gridview_book_iv = (ImageView) convertView
					.findViewById(R.id.gridview_book_iv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The seq both picks the placeholder case and forms the cover URL.
		String seq = userBookBeans.get(position).getSeq();
		// "-1" marks the placeholder item for adding a book
		if ("-1".equals(seq)) {
			MyImageLoader.displayBook("drawable://" + R.drawable.add_book,
					holderView.gridview_book_iv);
		} else {
			// For seq "12", the cover URL is RootUrl + "UserBook/12/Cover".
			MyImageLoader
					.displayBook(ServerUrl.RootUrl + "UserBook/" + seq + "/Cover",
							holderView.gridview_book_iv);
		}

		return convertView;
	}

	/**
	 * Holds the single cover image of a recycled cell.
	 */
	class HolderView {
		ImageView gridview_book_iv;
	}
}
