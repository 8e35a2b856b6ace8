/*
 * Shows a three-page intro pager and, on its last page, a button that opens the login screen and
 * stores a "welcome" preference. initData inflates the pages for the adapter that initUI attaches.
 * initListener builds the page and click listeners that boundListener attaches, so it must run
 * first.
 */
package com.mitalin.nearby.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.WelcomeAdapter;
import com.mitalin.nearby.staticData.StackManager;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity{
	
	ArrayList<View> viewList=new ArrayList<View>();
	private LayoutInflater  inflater;
	private WelcomeAdapter welcomeAdapter;
	private ViewPager welcome_viewpager;
	private Button welcome_btn;
	private ViewPager.OnPageChangeListener pageChangeListener; 
	private View.OnClickListener clickListener;
	
	@Override
	public void initData() {
		inflater=LayoutInflater.from(this);
		View welcome1=inflater.inflate(R.layout.item_welcome1, null);
		View welcome2=inflater.inflate(R.layout.item_welcome2, null);
		View welcome3=inflater.inflate(R.layout.item_welcome3, null);
		// Pages appear in list order, so item_welcome2 is the first page and item_welcome1 the
		// second.
		viewList.add(welcome2);
		viewList.add(welcome1); 
		viewList.add(welcome3);
		welcomeAdapter=new WelcomeAdapter(viewList);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initUI() {
		//这里获取的控件(直接获取)需要根据布局文件获得控件
		welcome_viewpager=(ViewPager) findViewById(R.id.welcome_viewpager);
		welcome_btn=(Button) findViewById(R.id.welcome_btn);

		//加入数据
        welcome_viewpager.setAdapter(welcomeAdapter);
	}

	@Override
	public void initListener() {
		//这里需要加入各种Listener，包含输入数据，点击响应，状态改变等各个事件
		pageChangeListener=new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int postion) {
				// Index 2 is the third page, holding item_welcome3, and only there is the button
				// visible; moving back hides it again.
				if(postion==2){
					welcome_btn.setVisibility(View.VISIBLE);
				}else{
					welcome_btn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		clickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the login screen through MyIntent, writes the "welcome" preference, then
				// asks StackManager to remove entry 1.
				MyIntent(LoginActivity.class);
				SaveDataToSharePreference("welcome","welcome");
				StackManager.removeActivity(1);
			}
		};
	}
	

	@Override
	public void boundListener() {
		welcome_viewpager.setOnPageChangeListener(pageChangeListener);
		welcome_btn.setOnClickListener(clickListener);
	}
	
}
