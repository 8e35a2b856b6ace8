/*
 * Runs the app's four-tab main screen. Tapping a bottom tab resets every tab to white, highlights
 * the tapped one, swaps the fragment in R.id.main_fragment and reconfigures the top bar, and
 * intFragment records the current tab (1 nearby, 2 message, 3 task, 4 me). initData builds a Baidu
 * LocationClient that onResume starts only while StaticData.mylatitude is empty. A "location"
 * broadcast makes the activity PUT StaticData's coordinates to the server under the stored user
 * token, and a "getnewmessage" broadcast reveals the news dot. Listeners are built in initListener
 * and attached in boundListener, so that order is required.
 */
package com.mitalin.nearby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitalin.nearby.BaseFActivity;
import com.mitalin.nearby.Fragment.ChatFragment;
import com.mitalin.nearby.Fragment.MyHomePagerFragment;
import com.mitalin.nearby.Fragment.NearByFragment;
import com.mitalin.nearby.Fragment.TaskFragment;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.SetLocationModel;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.receiver.MyLocationListener;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFActivity {

	/**
	 * True only during the 2000 ms window after a first back press, so that a second press inside
	 * the window closes every activity.
	 */
	private boolean isExit = false;
	private TopBarView main_topbar;
	private TextView main_tv_nearby;
	private TextView main_tv_message;
	private TextView main_tv_task;
	private TextView main_tv_me;
	private View main_news_circle;//右上角小圆点
	/**
	 * Tab index used by the click guards and the top bar callbacks; it starts at 1, which matches
	 * the default "selectway" value.
	 */
	private int intFragment = 1;
	private TopBarView.TopBarClickListener topBarClickListener;
	private View.OnClickListener clickListener;
	@Override
	public void initData() {
		// The dictionary query runs only when the industry list is missing or empty, so a filled
		// cache is reused.
		if(StaticData.INDUSTRY_TYPE == null || StaticData.INDUSTRY_TYPE.size() <= 0){
			MyCommentUtils.QueryDictionary(this);
		}

		// The client is built on the application context, and its options are applied before the
		// listener is registered; onResume calls start() on this field without a null check.
		mLocationClient = new LocationClient(MyApplication.getApplication());
		initLocation();
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
	}

	public LocationClient mLocationClient = null;


	public BDLocationListener myListener = new MyLocationListener();


	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(false);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * Reads StaticData's longitude and latitude at the moment the broadcast arrives and sends
	 * them, so the values must already be stored when "location" is broadcast.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SetLocationModel setLocationModel = new SetLocationModel(StaticData.mylongitude, StaticData.mylatitude);
			SetLocations(setLocationModel);
		}
	};

	/**
	 * Only ever shows the dot; nothing in this class hides it again.
	 */
	BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			main_news_circle.setVisibility(View.VISIBLE);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Push is resumed on every return to the screen if it was stopped.
		if(JPushInterface.isPushStopped(MyApplication.getApplication())){
			JPushInterface.resumePush(MyApplication.getApplication());
		}
		// An empty latitude means no fix has been recorded yet, so one is requested; once a
		// latitude is stored, returning to the screen does not locate again.
		if(StaticData.mylatitude.isEmpty()){
			mLocationClient.start();
		}
		// Re-checks for news on each resume and hands the helper the same dot view that
		// chatReceiver shows.
		MyCommentUtils.IsHasNews(this,main_news_circle);
	}

	/**
	 * Serializes the model with gson and PUTs it with the tag "setLocation". For a token "abc" the
	 * URL is RootUrl + "/abc/Location". Every callback is empty, so success and failure are both
	 * ignored.
	 */
	private void SetLocations(SetLocationModel setLocationModel){
		String setLocation = gson.toJson(setLocationModel);
		VolleyRequest.RequestPut(this,ServerUrl.RootUrl + "/"+GetDataFromSharePreference("userToken")+"/Location","setLocation", setLocation, new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener) {
			@Override
			public void onSuccess(String result, String response) {

			}

			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onFail() {

			}

			@Override
			public void onSuccessNull() {

			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void initUI() {
		main_topbar = (TopBarView) findViewById(R.id.main_topbar);
		main_tv_nearby = (TextView) findViewById(R.id.main_tv_nearby);
		main_tv_message = (TextView) findViewById(R.id.main_tv_message);
		main_tv_task = (TextView) findViewById(R.id.main_tv_task);
		main_tv_me = (TextView) findViewById(R.id.main_tv_me);
		main_news_circle = findViewById(R.id.main_news_circle);
		// With no "selectway" extra the nearby tab is used; only 1 and 4 are handled, and any
		// other value loads no fragment here.
		int selectway = getIntent().getIntExtra("selectway",1);
		if(selectway == 1){
			changeFragment(new NearByFragment());
			main_topbar.changeTopbarUI(null,null,null,2,1);
		}else if(selectway == 4){
			initTextStyle();
			main_tv_me.setTextColor(Color.rgb(25, 122, 187));
			Drawable mine = getResources().getDrawable(R.drawable.menu_mine_blue);
			mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
			main_tv_me.setCompoundDrawables(null, mine, null, null);
			changeFragment(new MyHomePagerFragment());
			// Recording 4 makes the tab guard skip a reload of the "me" tab and makes the top bar
			// callbacks use their "me" branches.
			intFragment = 4;
			main_topbar.changeTopbarUI(null,null,null,3,2);
			main_topbar.setVisibility(View.GONE);
		}

		// Both receivers are registered here and unregistered in onDestroy, so each registration
		// is paired with one removal.
		IntentFilter locationFilter = new IntentFilter();
		locationFilter.addAction("location");//添加要接受的广播
		registerReceiver(mReceiver, locationFilter);//动态注册一个广播

		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction("getnewmessage");
		registerReceiver(chatReceiver,messageFilter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The client is stopped whenever the screen stops; onResume restarts it only if no
		// latitude has been stored yet.
		if (null != mLocationClient) {
			// 只有定位客户端开启后才去关闭定位客户端
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	@Override
	public void initListener() {
		// The right button's effect depends on the current tab: on nearby it opens search and
		// restores the nearby bar layout, on "me" it switches to the message tab, and on tabs 2
		// and 3 it does nothing.
		topBarClickListener = new TopBarView.TopBarClickListener() {
			@Override
			public void rightClick() {
				if(intFragment ==1){
					MyIntent(SearchActivity.class);
					main_topbar.changeTopbarUI(null,null,null,2,1);
				}else if(intFragment == 4){
					initTextStyle();
					main_tv_message.setTextColor(Color.rgb(25, 122, 187));
					Drawable message = getResources().getDrawable(R.drawable.menu_information_blue);
					message.setBounds(0, 0, message.getMinimumWidth(), message.getMinimumHeight());
					main_tv_message.setCompoundDrawables(null, message, null, null);
					changeFragment(new ChatFragment());
					intFragment = 2;
					main_topbar.changeTopbarUI(null,null,null,0,0);
				}
			}

			@Override
			public void leftClick() {
				// The left button opens SelectWayAddBookActivity on nearby and SetActivity on
				// "me"; tabs 2 and 3 ignore it.
				if(intFragment == 1){
					MyIntent(SelectWayAddBookActivity.class);
				}else if(intFragment == 4){
					MyIntent(SetActivity.class);
				}
			}
		};

		// Each case is guarded by intFragment, so tapping the tab already shown does not recreate
		// its fragment. Otherwise it resets all tabs to white, colors the chosen one rgb(25, 122,
		// 187), replaces the fragment, records the index and sets the top bar, which is hidden
		// only on "me".
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//先改变主界面的文字图片样式
				//根据选择加载不同的碎片
				int id = view.getId();
				switch (id){
					case R.id.main_tv_nearby:
						if(intFragment != 1){
							initTextStyle();
							main_tv_nearby.setTextColor(Color.rgb(25, 122, 187));
							Drawable nearby = getResources().getDrawable(R.drawable.menu_position_blue);
							// setCompoundDrawables draws with the drawable's own bounds, so
							// without setBounds the icon would have zero size.
							nearby.setBounds(0, 0, nearby.getMinimumWidth(), nearby.getMinimumHeight());
							main_tv_nearby.setCompoundDrawables(null, nearby, null, null);
							changeFragment(new NearByFragment());
							intFragment = 1;
							main_topbar.changeTopbarUI(null,null,null,2,1);
							main_topbar.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.main_tv_message:
						if(intFragment != 2){
							initTextStyle();
							main_tv_message.setTextColor(Color.rgb(25, 122, 187));
							Drawable message = getResources().getDrawable(R.drawable.menu_information_blue);
							message.setBounds(0, 0, message.getMinimumWidth(), message.getMinimumHeight());
							main_tv_message.setCompoundDrawables(null, message, null, null);
							changeFragment(new ChatFragment());
							intFragment = 2;
							main_topbar.changeTopbarUI(null,null,null,0,0);
							main_topbar.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.main_tv_task:
						if(intFragment != 3){
							initTextStyle();
							main_tv_task.setTextColor(Color.rgb(25, 122, 187));
							Drawable task = getResources().getDrawable(R.drawable.menu_task_blue);
							task.setBounds(0, 0, task.getMinimumWidth(), task.getMinimumHeight());
							main_tv_task.setCompoundDrawables(null, task, null, null);
							changeFragment(new TaskFragment());
							intFragment = 3;
							main_topbar.changeTopbarUI(null,null,null,0,0);
							main_topbar.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.main_tv_me:
						if(intFragment != 4){
							initTextStyle();
							main_tv_me.setTextColor(Color.rgb(25, 122, 187));
							Drawable mine = getResources().getDrawable(R.drawable.menu_mine_blue);
							mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
							main_tv_me.setCompoundDrawables(null, mine, null, null);
							changeFragment(new MyHomePagerFragment());
							intFragment = 4;
							main_topbar.changeTopbarUI(null,null,null,3,2);
							main_topbar.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Must run after initListener, or both fields are still null and null listeners are attached.
	 */
	@Override
	public void boundListener() {
		main_tv_nearby.setOnClickListener(clickListener);
		main_tv_message.setOnClickListener(clickListener);
		main_tv_task.setOnClickListener(clickListener);
		main_tv_me.setOnClickListener(clickListener);
		main_topbar.setTopBarClickListener(topBarClickListener);
	}

	/**
	 * Each call replaces the current fragment with the new instance under the tag "fragment" and
	 * uses a fade transition; commit() schedules the change rather than running it at once.
	 */
	private void changeFragment(Fragment targetFragment){
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Same target as the left button on the "me" tab.
	 */
	public void leftListener(){
		MyIntent(SetActivity.class);
	}

	/**
	 * Performs the same switch to the message tab as the right button does on the "me" tab,
	 * including making the top bar visible.
	 */
	public void rightListener(){
		initTextStyle();
		main_tv_message.setTextColor(Color.rgb(25, 122, 187));
		Drawable message = getResources().getDrawable(R.drawable.menu_information_blue);
		message.setBounds(0, 0, message.getMinimumWidth(), message.getMinimumHeight());
		main_tv_message.setCompoundDrawables(null, message, null, null);
		changeFragment(new ChatFragment());
		intFragment = 2;
		main_topbar.changeTopbarUI(null,null,null,0,0);
		main_topbar.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back at t=0 shows the toast and arms isExit. Back again at t=1.5 s removes all
		// activities. Back at t=2.5 s finds the flag reset and counts as a first press again. The
		// first press returns false and the second returns true; other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's background thread, not the UI thread.
						isExit = false;
					}
				};
				timer.schedule(timerTask, 2000);
				handled = false;
			} else {
				StackManager.removeAllActivity();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Puts all four tabs back to white text and white icons; callers then highlight exactly one
	 * tab.
	 */
	private void initTextStyle(){
		main_tv_nearby.setTextColor(Color.WHITE);
		Drawable nearby = getResources().getDrawable(R.drawable.menu_position_white);
		nearby.setBounds(0, 0, nearby.getMinimumWidth(), nearby.getMinimumHeight());
		main_tv_nearby.setCompoundDrawables(null, nearby, null, null);

		main_tv_message.setTextColor(Color.WHITE);
		Drawable message = getResources().getDrawable(R.drawable.menu_information_white);
		message.setBounds(0, 0, message.getMinimumWidth(), message.getMinimumHeight());
		main_tv_message.setCompoundDrawables(null, message, null, null);

		main_tv_task.setTextColor(Color.WHITE);
		Drawable task = getResources().getDrawable(R.drawable.menu_task_white);
		task.setBounds(0, 0, task.getMinimumWidth(), task.getMinimumHeight());
		main_tv_task.setCompoundDrawables(null, task, null, null);

		main_tv_me.setTextColor(Color.WHITE);
		Drawable mine = getResources().getDrawable(R.drawable.menu_mine_white);
		mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
		main_tv_me.setCompoundDrawables(null, mine, null, null);
	}

	/**
	 * Returns the same dot view that chatReceiver shows and that onResume passes to the news
	 * check.
	 */
	public View getNewsView() {
		return main_news_circle;
	}

}
