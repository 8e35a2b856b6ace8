/*
 * Binds user search results from the static SearchActivity.userList to item_search_user rows
 * showing a round avatar, the name and a gender icon. The avatar URL is built from the user's seq
 * under ServerUrl.RootUrl. Rows are recycled through a HolderView tag, and the count and binding
 * both read the shared static list at call time.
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
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.bean.SearchUserBean;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.staticData.ServerUrl;

public class SearchUserAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	public SearchUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The static list must be non-null whenever the list view queries the count.
		return SearchActivity.userList.size();
	}

	@Override
	public Object getItem(int position) {
		return SearchActivity.userList.get(position);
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
			convertView = inflater.inflate(R.layout.item_search_user, null);
			holderView.search_iv_head = (ImageView) convertView
					.findViewById(R.id.search_iv_head);
			holderView.search_iv_sex = (ImageView) convertView
					.findViewById(R.id.search_iv_sex);
			holderView.search_tv_name = (TextView) convertView
					.findViewById(R.id.search_tv_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Each row reads the user at its position straight from the shared static list.
		SearchUserBean searchUserBean = SearchActivity.userList.get(position);
		String gender = searchUserBean.getGender();
		String seq = searchUserBean.getSeq();
		String username = searchUserBean.getUsername();
		/**
		 * 加载图片
		 */
		MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/" + seq + "/Photo",
				holderView.search_iv_head);
		holderView.search_tv_name.setText(username);
		// A gender of "01" shows sex_boy; a null gender or any other value shows sex_girl. The
		// icon is set in both cases, so a recycled row never keeps an icon from its previous user.
		if(gender!=null&&gender.equals("01")){
			holderView.search_iv_sex.setImageResource(R.drawable.sex_boy);
		}else {
			holderView.search_iv_sex.setImageResource(R.drawable.sex_girl);
		}
		
		return convertView;
	}

	/**
	 * Caches the avatar, gender icon and name views of a recycled row.
	 */
	class HolderView {
		ImageView search_iv_head,search_iv_sex;
		TextView search_tv_name;
	}
}
