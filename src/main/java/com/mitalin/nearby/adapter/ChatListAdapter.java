/*
 * Binds chat messages to rows laid out on the right when the sender is the signed-in user and on
 * the left otherwise. Each row inflates both halves, and getView hides one and fills the other
 * with avatar, styled text, a send-state indicator and a timestamp. State 1 shows no indicator and
 * state 2 an animated sending icon. Any other state shows a failure icon whose tap passes the row
 * position to the AdapterWorker for resending. A timestamp is shown only when the message is more
 * than a fixed gap from the one above it.
 */
package com.mitalin.nearby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.bean.MyMessageStateModel;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.input.FaceConversionUtil;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

	/**
	 * Held by reference; the owner changes it, and the position given to AgainSendMessage indexes
	 * into it.
	 */
	private ArrayList<MyMessageStateModel> myMessageStateModels;
	private LayoutInflater inflater;
	private Context context;
    private AdapterWorker adapterWorker;
	
    /**
     * Callback the owning screen implements to resend the message at a position. It must be set
     * through setAdapterWorker before a failed row is tapped, because the click calls it directly.
     */
    public interface AdapterWorker{
    	public void AgainSendMessage(int postion);
    }
    
    public void setAdapterWorker(AdapterWorker adapterWorker){
    	this.adapterWorker = adapterWorker;
    }
    
    public ChatListAdapter(Context context, ArrayList<MyMessageStateModel> myMessageStateModels){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.myMessageStateModels = myMessageStateModels;
	}
    
	@Override
	public int getCount() {
		return myMessageStateModels.size();
	}

	@Override
	public Object getItem(int position) {
		return myMessageStateModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ChatFriendViewHolder chatFriendViewHolder;
		// Both the left and right views are looked up once per inflated row and kept in the
		// holder; each bind then picks one side.
		if (convertView == null) {
			chatFriendViewHolder = new ChatFriendViewHolder();
			convertView = inflater.inflate(R.layout.chat_item, null);
			
			chatFriendViewHolder.root_chat_left = (LinearLayout) convertView.findViewById(R.id.root_chat_left);
			chatFriendViewHolder.chat_time_left = (TextView) convertView.findViewById(R.id.chat_time_left);
			chatFriendViewHolder.chat_friend_head_left = (ImageView) convertView.findViewById(R.id.chat_friend_head_left);
			chatFriendViewHolder.chat_friend_context_left = (TextView) convertView.findViewById(R.id.chat_friend_context_left);
			chatFriendViewHolder.chat_friend_sending_left = (ImageView) convertView.findViewById(R.id.chat_friend_sending_left);
			chatFriendViewHolder.chat_friend_sendfail_left = (ImageView) convertView.findViewById(R.id.chat_friend_sendfail_left);
			
			chatFriendViewHolder.root_chat_right = (LinearLayout) convertView.findViewById(R.id.root_chat_right);
			chatFriendViewHolder.chat_time_right = (TextView) convertView.findViewById(R.id.chat_time_right);
			chatFriendViewHolder.chat_friend_head_right = (ImageView) convertView.findViewById(R.id.chat_friend_head_right);
			chatFriendViewHolder.chat_friend_context_right = (TextView) convertView.findViewById(R.id.chat_friend_context_right);
			chatFriendViewHolder.chat_friend_sending_right = (ImageView) convertView.findViewById(R.id.chat_friend_sending_right);
			chatFriendViewHolder.chat_friend_sendfail_right = (ImageView) convertView.findViewById(R.id.chat_friend_sendfail_right);
			
			convertView.setTag(chatFriendViewHolder);
			
		}else {
			chatFriendViewHolder = (ChatFriendViewHolder) convertView.getTag();
		}
		final MyMessageStateModel myMessageStateModel = myMessageStateModels.get(position);
		int state = myMessageStateModel.getState();
		final MessageBean messageBean = myMessageStateModel.getMessageBean();
		final String fromSeq = messageBean.getFromSeq();
		final String fromName = messageBean.getFromName();
		String toName = messageBean.getToName();
		String toSeq = messageBean.getToSeq();
        String createTime = messageBean.getCreateTime();
        String content = messageBean.getContent();
        // Builds the styled text from the raw content through FaceConversionUtil once, before a
        // side is chosen, and the shown side uses it.
        SpannableString spannableString = FaceConversionUtil.getInstace().
				getExpressionString(context, content);
        
        // A message whose sender seq equals the stored userId is the user's own and goes on the
        // right; any other sender goes on the left.
        if(fromSeq.equals(SharedPreferenceUtils.getFromSharedPreference(context, "userId"))){
        	chatFriendViewHolder.root_chat_left.setVisibility(View.GONE);
        	chatFriendViewHolder.root_chat_right.setVisibility(View.VISIBLE);
        	//判断发送成功与否
        	if(state == 1){  
        		//隐藏右边两个视图
        		chatFriendViewHolder.chat_friend_sendfail_right.setVisibility(View.GONE);
        		chatFriendViewHolder.chat_friend_sending_right.setVisibility(View.GONE);
        	}else if(state == 2){
        		chatFriendViewHolder.chat_friend_sendfail_right.setVisibility(View.GONE);
        		chatFriendViewHolder.chat_friend_sending_right.setVisibility(View.VISIBLE);
        		// The cast requires the sending ImageView's drawable to be an AnimationDrawable;
        		// start runs the animation while the message is in state 2.
        		AnimationDrawable animationDrawable = (AnimationDrawable) chatFriendViewHolder.chat_friend_sending_right.getDrawable();
        		animationDrawable.start();
        	}else{
        		chatFriendViewHolder.chat_friend_sendfail_right.setVisibility(View.VISIBLE);
        		chatFriendViewHolder.chat_friend_sending_right.setVisibility(View.GONE);
        		//点击重发
        		chatFriendViewHolder.chat_friend_sendfail_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is the final parameter captured at bind time, so the worker
						// receives this row's index in myMessageStateModels.
						adapterWorker.AgainSendMessage(position);
					}
				});
        	}
           //下载头像
    		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/"+fromSeq+"/Photo", chatFriendViewHolder.chat_friend_head_right);
        	chatFriendViewHolder.chat_friend_context_right.setText(spannableString);
        	// Passes the previous row's index so the label hides when this message is close in
        	// time to the one above, whichever side that one was on.
        	ManageTime(position-1 , createTime, chatFriendViewHolder.chat_time_right);
        }else {
        	chatFriendViewHolder.root_chat_right.setVisibility(View.GONE);
        	chatFriendViewHolder.root_chat_left.setVisibility(View.VISIBLE);
        	//判断发送成功与否
        	if(state == 1){  
        		//隐藏左边两个视图
        		chatFriendViewHolder.chat_friend_sendfail_left.setVisibility(View.GONE);
        		chatFriendViewHolder.chat_friend_sending_left.setVisibility(View.GONE);
        	}else if(state == 2){
        		chatFriendViewHolder.chat_friend_sendfail_left.setVisibility(View.GONE);
        		chatFriendViewHolder.chat_friend_sending_left.setVisibility(View.VISIBLE);
        		AnimationDrawable animationDrawable = (AnimationDrawable) chatFriendViewHolder.chat_friend_sending_left.getDrawable();
        		animationDrawable.start();
        	}else{
        		chatFriendViewHolder.chat_friend_sendfail_left.setVisibility(View.VISIBLE);
        		chatFriendViewHolder.chat_friend_sending_left.setVisibility(View.GONE);
				//点击重发
				chatFriendViewHolder.chat_friend_sendfail_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adapterWorker.AgainSendMessage(position);
					}
				});
        	}
        	//下载头像
    		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/"+fromSeq+"/Photo", chatFriendViewHolder.chat_friend_head_left);
        	chatFriendViewHolder.chat_friend_context_left.setText(spannableString);
        	ManageTime(position-1, createTime, chatFriendViewHolder.chat_time_left);
        	// Only the other party's avatar opens a home page; the right-hand avatar gets no
        	// listener in this method.
        	chatFriendViewHolder.chat_friend_head_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomePagerActivity.class);
					intent.putExtra("userSeq", fromSeq);
					intent.putExtra("userName", fromName);
					context.startActivity(intent);
				}
			});
        	
        }
		return convertView;
	}
    
	/**
	 * Holds both halves of a chat row; each bind makes exactly one root visible.
	 */
	public class ChatFriendViewHolder{
		//左边的时间
		public TextView chat_time_left;
		//左边的头像
		public ImageView chat_friend_head_left;
		//左边的内容
		public TextView chat_friend_context_left;
		//左边正在发送中
		public ImageView chat_friend_sending_left;
		//左边发送失败
		public ImageView chat_friend_sendfail_left;
		//包含左边所有的控件
		public LinearLayout root_chat_left;
		
		//右边的时间
		public TextView chat_time_right;
		//右边的头像
		public ImageView chat_friend_head_right;
		//右边的内容
		public TextView chat_friend_context_right;
		//右边正在发送中
		public ImageView chat_friend_sending_right;
		//右边发送失败
		public ImageView chat_friend_sendfail_right;
		//包含所有右边的控件
		public LinearLayout root_chat_right;
	}
	
	//设置时间的显示
	private void ManageTime(int lastPosition, String createTime, TextView textView){
		// lastPosition below zero means the first row, which always shows its time. Otherwise the
		// gap to the previous message is compared in both directions, so a message older than the
		// one above it is treated the same as a newer one.
		long presentTime = MyCommentUtils.StringToLong(createTime);
		//如果是第一条
		if(lastPosition < 0){
			textView.setText(MyCommentUtils.StrToTimeSecond(createTime));
			textView.setVisibility(View.VISIBLE);
		}else{
			// Reads the previous row straight from the list, so a row's label depends on its
			// neighbour and can change after rows are inserted above it and the list is redrawn.
			String lastTime = myMessageStateModels.get(lastPosition).getMessageBean().getCreateTime();
			long lastMessageTime = MyCommentUtils.StringToLong(lastTime);
		    long interval = presentTime - lastMessageTime;
		    //时间间隔不到5min
			if(interval <= 300000 && interval >= -300000){
			   textView.setVisibility(View.GONE);
			}else {
			   textView.setText(MyCommentUtils.StrToTimeSecond(createTime));
			   textView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
}
