/*
 * Binds a list of comments to rows showing the commenter's round avatar, name, formatted time and
 * text. Rows are recycled through a HolderView kept in each view's tag. Tapping an avatar opens
 * that commenter's home page unless the commenter is the signed-in user.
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
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.bean.CommentInformationBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.ArrayList;

public class BookDetailsAdapter extends BaseAdapter {
	
	private ArrayList<CommentInformationBean> commentInformationBeans;
	private LayoutInflater inflater;
	private Context context;

	public  BookDetailsAdapter(Context context, ArrayList<CommentInformationBean> listBeans) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		// The list is kept by reference, so the caller changes it in place and then calls
		// notifyDataSetChanged.
		this.commentInformationBeans = listBeans;
	}

	@Override
	public int getCount() {
		return commentInformationBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInformationBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids move when comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// The four child views are looked up only when a row is first inflated; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.item_bookdetails_view, null);
			holderView.bookdetails_item_head = (ImageView) convertView.findViewById(R.id.bookdetails_item_head);
			holderView.bookdetails_item_name = (TextView) convertView.findViewById(R.id.bookdetails_item_name);
			holderView.bookdetails_item_time = (TextView) convertView.findViewById(R.id.bookdetails_item_time);
			holderView.bookdetails_item_comment = (TextView) convertView.findViewById(R.id.bookdetails_item_comment);
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		CommentInformationBean commentInformationBean = commentInformationBeans.get(position);
		String content = commentInformationBean.getContent();
		String createTime = commentInformationBean.getCreateTime();
		final String userSeq = commentInformationBean.getUserSeq();
		final String username = commentInformationBean.getUsername();
		//下载头像
		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/"+userSeq+"/Photo", holderView.bookdetails_item_head);
		holderView.bookdetails_item_comment.setText(content);
		holderView.bookdetails_item_name.setText(username);
		holderView.bookdetails_item_time.setText(MyCommentUtils.StrToTimeSecond(createTime));
		
		//给头像加点击事件
		holderView.bookdetails_item_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果点击的是自己的头像，就不做操作
				if(!userSeq.equals(SharedPreferenceUtils.getFromSharedPreference(context, "userId"))){
					Intent intent = new Intent(context, HomePagerActivity.class);
					// HomePagerActivity receives the user through the "userSeq" and "userName"
					// extras.
					intent.putExtra("userSeq", userSeq);
					intent.putExtra("userName", username);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	class HolderView{
		//发表评论人的头像
		ImageView bookdetails_item_head;
		//发表评论人的姓名
		TextView bookdetails_item_name;
		//发表评论的时间
		TextView bookdetails_item_time;
		//发表评论的内容
		TextView bookdetails_item_comment;
	}
}
