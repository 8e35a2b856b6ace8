/*
 * Lists users near the device's stored location in a paged pull-to-refresh list, and opens a
 * user's home page on tap. Coordinates are read from StaticData on each query; a broadcast with
 * action "location" and a pull down both restart the list from page 1, while a pull up appends the
 * next page. Each response is cached under "nearby" plus its page number and replayed from the
 * database when the request errors. The receiver is registered in initUI and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.mitalin.nearby.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.adapter.NearByAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.CacheBean;
import com.mitalin.nearby.bean.NearByUserBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */
public class NearByFragment extends BaseFragment {
    private PullToRefreshListView nearby_list_user;//用户列表
    private NearByAdapter nearByAdapter;//适配器
    private ArrayList<NearByUserBean> nearByUserBeans;//数据集合
    /**
     * Next page to request; set to 1 on a pull down or a location broadcast and raised after each
     * load.
     */
    private int page = 1;

    @Override
    public void initData() {
        nearByUserBeans = new ArrayList<>();
        nearByAdapter = new NearByAdapter(context, nearByUserBeans);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nearby;
    }

    @Override
    public void initUI() {
        nearby_list_user = (PullToRefreshListView) view.findViewById(R.id.nearby_list_user);
        nearby_list_user.setAdapter(nearByAdapter);
        // Queries only once a latitude is known; otherwise the first list arrives through the
        // location broadcast.
        if (!StaticData.mylatitude.isEmpty()) {
            QueryNearByUser(StaticData.mylatitude, StaticData.mylongitude, page);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location");
        // Registered on the hosting context; onDestroy unregisters it on the same context.
        context.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void initListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list adds header views, so the position is shifted back to
                // index the data list.
                position -= ((ListView) parent).getHeaderViewsCount();
                if (MyCommentUtils.HasNetWork((Activity) context)) {
                    String userSeq = nearByUserBeans.get(position).getUserSeq();
                    String userName = nearByUserBeans.get(position).getUserName();
                    Intent intent = new Intent(context, HomePagerActivity.class);
                    intent.putExtra("userSeq", userSeq);
                    intent.putExtra("userName", userName);
                    context.startActivity(intent);
                }
            }
        };
    }

    @Override
    public void boundListener() {
        nearby_list_user.setOnItemClickListener(itemClickListener);
        nearby_list_user.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                page = 1;
                // Clearing and notifying before the request keeps old users from mixing with the
                // new first page.
                nearByUserBeans.clear();
                nearByAdapter.notifyDataSetChanged();
                QueryNearByUser(StaticData.mylatitude, StaticData.mylongitude, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载
                QueryNearByUser(StaticData.mylatitude, StaticData.mylongitude, page);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(mReceiver);
    }

    /**
     * 查询附近的用户列表
     */
    private void QueryNearByUser(String latitude, String lng, final int page) {
        String url = ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/nearBy?lng=" + lng + "&lat=" + latitude + "&page=" + page;
        VolleyRequest.RequestGet(context, url, "querynearbyuser", new VolleyInterface(context, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {
                try {
                    // The cache key holds only the page number, such as "nearby2", not the user or
                    // the location.
                    MyCommentUtils.GetDbUtils(context).
                            save(new CacheBean("nearby" + page, response));//对返回数据进行缓存
                } catch (DbException e) {
                    e.printStackTrace();
                }
                BaseListBean<NearByUserBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<NearByUserBean>>() {
                }.getType());
                ArrayList<NearByUserBean> arrayList = baseListBean.getArrayList();

                // A full page is taken to hold 10 users; a shorter page after the first means the
                // end was reached.
                if (arrayList.size() < 10 && NearByFragment.this.page != 1) {
                    ToastInfo("已加载全部数据");
                }
                // Remembers the last index before appending: with 10 users loaded it is 9, so
                // after more arrive the list scrolls back to where the user was.
                int select = 0;
                if (nearByUserBeans.size() - 1 > 0) {
                    select = nearByUserBeans.size() - 1;
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    nearByUserBeans.add(arrayList.get(i));
                }
                nearByAdapter.notifyDataSetChanged();
                nearby_list_user.onRefreshComplete();
                // Skipped on page 1 so a fresh load stays at the top.
                if (NearByFragment.this.page != 1 && nearByUserBeans.size() > 2) {
                    nearby_list_user.getRefreshableView().setSelection(select);
                }
                // Raised through the outer field because the parameter page shadows it.
                NearByFragment.this.page++;
            }

            @Override
            public void onError(VolleyError error) {
                nearby_list_user.onRefreshComplete();
                //从缓存加载
                try {
                    // Reads the newest cached response for the same page; if none exists, nothing
                    // changes and the counter stays put.
                    List<CacheBean> lists = MyCommentUtils.GetDbUtils(context).
                            findAll(Selector.from(CacheBean.class).where("url", "=", "nearby" + page));
                    if (lists != null && lists.size() > 0) {
                        BaseListBean<NearByUserBean> baseListBean = gson.fromJson(lists.get(lists.size() - 1).getContent(), new TypeToken<BaseListBean<NearByUserBean>>() {
                        }.getType());
                        ArrayList<NearByUserBean> arrayList = baseListBean.getArrayList();

                        if (arrayList.size() < 10 && NearByFragment.this.page != 1) {
                            ToastInfo("已加载全部数据");
                        }
                        for (int i = 0; i < arrayList.size(); i++) {
                            nearByUserBeans.add(arrayList.get(i));
                        }
                        nearByAdapter.notifyDataSetChanged();
                        nearby_list_user.onRefreshComplete();
                        // Cached pages advance the counter too, but unlike the online path no
                        // scroll position is restored.
                        NearByFragment.this.page++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                // Only stops the spinner; the data and the page counter are untouched.
                nearby_list_user.onRefreshComplete();
            }

            @Override
            public void onSuccessNull() {
                nearby_list_user.onRefreshComplete();
            }
        });

    }

    /**
     * Each location broadcast restarts the list from page 1 with whatever coordinates StaticData
     * holds at that moment.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            nearByUserBeans.clear();
            nearByAdapter.notifyDataSetChanged();
            QueryNearByUser(StaticData.mylatitude, StaticData.mylongitude, page);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener;
}
