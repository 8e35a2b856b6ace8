/*
 * Shows a list of MessageBean as rows of message content and creation time, the time formatted by
 * MyCommentUtils.StrToTimeSecond. Rows are recycled through a HolderView kept in each view's tag,
 * so only new rows inflate the layout and look up their views.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;

import java.util.ArrayList;

/**
 * 系统消息列表
 */
public class SystemMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy; count and rows read it afresh on every call.
	 */
	private ArrayList<MessageBean> messageBeans;

	public SystemMessageAdapter(Context context, ArrayList<MessageBean> messageBeans) {
		inflater = LayoutInflater.from(context);
		this.messageBeans = messageBeans;
	}

	@Override
	public int getCount() {
		return messageBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return messageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A new row inflates the layout and caches its two TextViews in a holder set as its tag; a
		// recycled row takes that holder back and skips findViewById.
		if (convertView == null) {
			holderView = new HolderView();
			// With no parent given, the layout parameters of the row's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.item_systemmessage_view, null);
			holderView.systemmessage_tv_message = (TextView) convertView
					.findViewById(R.id.systemmessage_tv_message);
			holderView.systemmessage_tv_time = (TextView) convertView
					.findViewById(R.id.systemmessage_tv_time);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		MessageBean messageBean = messageBeans.get(position);
		holderView.systemmessage_tv_message.setText(messageBean.getContent());
		holderView.systemmessage_tv_time.setText(MyCommentUtils.StrToTimeSecond(messageBean.getCreateTime()));
		return convertView;
	}

	/**
	 * Holds a row's two TextViews between getView calls.
	 */
	class HolderView {
		TextView systemmessage_tv_message;
		TextView systemmessage_tv_time;
	}
}
