package com.mitalin.nearby.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.adapter.HotBookAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.RecommendBookBean;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class HotBookFragment extends BaseFragment{
    private GridView hotbook_gv;
    private AdapterView.OnItemClickListener itemClickListener;
    private ArrayList<RecommendBookBean> recommendBookBeans;
    private HotBookAdapter hotBookAdapter;

    @Override
    public void initData() {
        recommendBookBeans =new ArrayList<>();
        hotBookAdapter =new HotBookAdapter(context, recommendBookBeans);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hotbook;
    }

    @Override
    public void initUI() {
        hotbook_gv =(GridView)view.findViewById(R.id.hotbook_gv);
        hotbook_gv.setAdapter(hotBookAdapter);
        RecommendBook();


    }

    @Override
    public void initListener() {
        itemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,BookDetailsActivity.class);
                intent.putExtra("seq", recommendBookBeans.get(position).getSeq());
                startActivity(intent);
            }
        };
    }

    @Override
    public void boundListener() {
        hotbook_gv.setOnItemClickListener(itemClickListener);
    }

    //首页热门图书
    private void RecommendBook(){
        VolleyRequest.RequestGet(context, ServerUrl.RootUrl + "RecomendBook","recommendbook",new VolleyInterface(context,VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onSuccess(String result, String response) {
                BaseListBean<RecommendBookBean> baseListBean =gson.fromJson(response,  new TypeToken<BaseListBean<RecommendBookBean>>() {}.getType());
                ArrayList<RecommendBookBean> arrayList= baseListBean.getArrayList();
                recommendBookBeans.clear();
                int size=arrayList.size();
                for (int i=0;i<size;i++){
                    recommendBookBeans.add(arrayList.get(i));
                }
                hotBookAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFail() {
                ToastAlert("获取数据失败");
            }
        });
    }
}
