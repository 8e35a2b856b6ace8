/*
 * Binds a list of MessageListBean conversation entries to item_chatmessage_view rows, one row per
 * entry showing the other party's avatar, name, last message, time and unread badge. Row views are
 * recycled through a HolderView stored as the view tag, so the findViewById lookups run only when
 * a fresh row is inflated. The first row gets a local drawable avatar when its friend sequence is
 * "0"; every other row loads its photo from the server. The list is kept by reference, so changes
 * the caller makes to it show up on the next bind.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.bean.MessageListBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.input.FaceConversionUtil;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MessageListBean> messageBeans;
	/**
	 * Read once from shared preferences under "userId" in the constructor, so a later change to
	 * that stored value is not seen by this adapter.
	 */
	private String myUserSeq;

	public ChatMessageAdapter(Context context,
			ArrayList<MessageListBean> messageBeans) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.messageBeans = messageBeans;
		myUserSeq = SharedPreferenceUtils
				.getFromSharedPreference(context, "userId");
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing, so the list view shows zero rows.
		return messageBeans==null?0:messageBeans.size();
	}
	/**
	 * 定义view的类型
	 */
	@Override
	public int getViewTypeCount() {
		// Type 0 is the special first row and type 1 is every other row; the list view keeps a
		// separate recycle pool per type, so the two kinds of row are never handed to each other
		// as convertView.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Type 0 only when the position is 0 and that entry's message has fromSeq "0". For
		// example, fromSeq "0" at position 0 gives 0, while the same value at position 3 gives 1.
		// A null or empty list, and every other case, gives 1.
		if(messageBeans!=null&&messageBeans.size()>0){
			if(position==0&&"0".equals(messageBeans.get(position).getMessageBean().getFromSeq())){
				return 0;
			}
		}else{
			return 1;
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return messageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.item_chatmessage_view,
					null);
			holderView.chatmessage_iv_head = (ImageView) convertView
					.findViewById(R.id.chatmessage_iv_head);
			holderView.chatmessage_tv_name = (TextView) convertView
					.findViewById(R.id.chatmessage_tv_name);
			holderView.chatmessage_tv_message = (TextView) convertView
					.findViewById(R.id.chatmessage_tv_message);
			holderView.chatmessage_tv_time = (TextView) convertView
					.findViewById(R.id.chatmessage_tv_time);
			holderView.chatmessage_tv_newnumber = (TextView) convertView
					.findViewById(R.id.chatmessage_tv_newnumber);
			// The holder travels with the view, so a recycled convertView skips the lookups above
			// and only has its contents rebound below.
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		//获取这一条中的数据
		MessageBean messageBean=messageBeans.get(position).getMessageBean();
		// The friend sequence and the unread count come from the list entry itself, not from the
		// inner message.
		String friendseq=messageBeans.get(position).getFriendseq();
		int number=messageBeans.get(position).getNumber();
		//取出对方的id
		String fromSeq=messageBean.getFromSeq();
		String fromName=messageBean.getFromName();
		//取出消息内容
		String content=messageBean.getContent();
		//取出时间
		String createTime=messageBean.getCreateTime();
		String toSeq=messageBean.getToSeq();
		String toName=messageBean.getToName();
		//是否消息管家
		if(position==0&&"0".equals(friendseq)){
			MyImageLoader.displayRound("drawable://" + R.drawable.system_message_icon, holderView.chatmessage_iv_head);
		}else {
			MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/"+friendseq+"/Photo", holderView.chatmessage_iv_head);
		}
		// The shown name is the entry's friendname, not the message's fromName or toName.
		holderView.chatmessage_tv_name.setText(messageBeans.get(position).getFriendname());
		/**
		 * 表情转换
		 */
		SpannableString spannableStr=FaceConversionUtil.getInstace().getExpressionString(context, content);	
		/**
		 * 设置表情字符串
		 */
		holderView.chatmessage_tv_message.setText(spannableStr);	
		// createTime is passed through MyCommentUtils.StrToTimeSecond before display.
		holderView.chatmessage_tv_time.setText(MyCommentUtils.StrToTimeSecond(createTime));
		// Both branches set the badge visibility because a recycled row may still carry the badge
		// state of the entry it showed before.
		if(number==0){
			holderView.chatmessage_tv_newnumber.setVisibility(View.GONE);
		}else {
			// The badge is capped at two digits: 150 unread shows "99", while 5 shows "5".
			if(number>99){
				number=99;
			}
			holderView.chatmessage_tv_newnumber.setText(number+"");
			holderView.chatmessage_tv_newnumber.setVisibility(View.VISIBLE);
		}
 
		return convertView;
	}


	/**
	 * Caches the five child views of one row so binding does not search the view tree again.
	 */
	class HolderView {
		ImageView chatmessage_iv_head;
		TextView chatmessage_tv_name;
		TextView chatmessage_tv_message;
		TextView chatmessage_tv_time;
		TextView chatmessage_tv_newnumber;
	}
}
