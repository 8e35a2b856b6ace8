package com.mitalin.nearby.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import cn.swu.pulltorefresh.RefreshTime;
import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.ChatActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SystemMessageActivity;
import com.mitalin.nearby.adapter.ChatMessageAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.CacheBean;
import com.mitalin.nearby.bean.InformationNumberBean;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.bean.MessageListBean;
import com.mitalin.nearby.bean.PushMessageBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatFragment extends BaseFragment{

    private PullToRefreshSwipeMenuListView chat_list;
    private ArrayList<MessageListBean> messageBeans;
    private ChatMessageAdapter chatMessageAdapter;
    private String mySeq;
    private DbUtils dbUtils;
    private AdapterView.OnItemClickListener itemClickListener;
    private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener;
    private PullToRefreshSwipeMenuListView.OnMenuItemClickListener menuOnMenuItemClickListener;
    @Override
    public void initData() {
        messageBeans=new ArrayList<>();
        chatMessageAdapter=new ChatMessageAdapter(context,messageBeans);
        mySeq=GetDataFromSharePreference("userId");
        dbUtils= MyCommentUtils.GetDbUtils(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chatlist;
    }

    @Override
    public void initUI() {
        chat_list=(PullToRefreshSwipeMenuListView)view.findViewById(R.id.chat_list);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createSystemMessageMenu(menu);
                        break;
                    case 1:
                        createDeleteMenu(menu);
                        break;
                }
            }
            };
        chat_list.setMenuCreator(creator);
        chat_list.setAdapter(chatMessageAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("updatefriedlist");
        context.registerReceiver(mReceiver, filter, com.mitalin.nearby.Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    public void initListener() {
        //侧滑菜单点击事件
        menuOnMenuItemClickListener=new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int postion, SwipeMenu menu, int index) {
                if (MyCommentUtils.HasNetWork((Activity)context)){
                    DeleteChatMessage(messageBeans.get(postion).getFriendseq(),postion);
                }
            }
        };
        //listview里面的item点击事件
        itemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (MyCommentUtils.HasNetWork((Activity)context)) {
                if (position==1&&"0".equals(messageBeans.get(position-1).getFriendseq())){
                    MyIntent(SystemMessageActivity.class);
                }else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    String friendseq=messageBeans.get(position-1).getFriendseq();
                    intent.putExtra("toSeq",friendseq);
                    intent.putExtra("toName", messageBeans.get(position - 1).getFriendname());
                    try {
                        dbUtils.delete(InformationNumberBean.class, WhereBuilder.b("seq", "=",friendseq));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    messageBeans.get (position-1).setNumber(0);
                    startActivity(intent);

            }}
            }
        };
        //listview的事件
        ixListViewListener=new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                GetChatMessage();
            }

            @Override
            public void onLoadMore() {

            }
        };
    }

    @Override
    public void boundListener() {
        chat_list.setOnMenuItemClickListener(menuOnMenuItemClickListener);
        chat_list.setOnItemClickListener(itemClickListener);
        chat_list.setXListViewListener(ixListViewListener);
    }

    
    private void createSystemMessageMenu(SwipeMenu menu) {
        SwipeMenuItem emptyItem = new SwipeMenuItem(
                context.getApplicationContext());
        emptyItem.setWidth(0);
        menu.addMenuItem(emptyItem);

    }

    private void createDeleteMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                context.getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x00,
                0x4F)));

        deleteItem.setWidth(dpTopx(75));
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(13);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setIcon(R.drawable.delete_news);
        menu.addMenuItem(deleteItem);
    }

    private int dpTopx(int dp) {

        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());

    }

    //获取聊天消息列表
    private void GetChatMessage()
    {
        VolleyRequest.RequestGet(context, ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/Message","getSystemMessage",new VolleyInterface(context,VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onSuccess(String result, String response) {
                try {
                    MyCommentUtils.GetDbUtils (context).save(new CacheBean ("chat",response));


                BaseListBean<MessageBean> messBaseBean =gson.fromJson(response,  new TypeToken<BaseListBean<MessageBean>>() {}.getType());
                ArrayList<MessageBean> arrayList=messBaseBean.getArrayList();
                messageBeans.clear();
                int size=arrayList.size();
                  List<InformationNumberBean>  informationNumberBeans=dbUtils.findAll (InformationNumberBean.class);



                for (int i=0;i<size;i++){
                    MessageBean messageBean=arrayList.get (i);
                    MessageListBean messageListBean=new MessageListBean ();
                    if (mySeq!=null&&mySeq.equals(messageBean.getFromSeq())){
                        messageListBean.setFriendseq(messageBean.getToSeq());
                        messageListBean.setFriendname(messageBean.getToName());
                    }
                    else {
                        messageListBean.setFriendseq(messageBean.getFromSeq());
                        messageListBean.setFriendname(messageBean.getFromName());

                    }

                    messageListBean.setMessageBean(messageBean);

                    int informationsize=0;
                    if (informationNumberBeans!=null) {
                         informationsize=informationNumberBeans.size ();}

                    for (int m=0;m<informationsize;m++){
                        if (informationNumberBeans.get (m).getSeq ().equals(messageListBean.getFriendseq ())){
                            messageListBean.setNumber (informationNumberBeans.get (m).getNumber ());
                           informationsize-=1;
                            informationNumberBeans.remove(m);
                            break;
                        }
                    }

                    messageBeans.add (messageListBean);
                }

                if (messBaseBean.getArrayList()!=null&&messBaseBean.getArrayList().size()>0){
                   String fromSeq= messBaseBean.getArrayList().get(0).getFromSeq();
                    if (!"0".equals(fromSeq)) {
                        MessageListBean messageListBean = new MessageListBean();
                        MessageBean messageBean = new MessageBean();
                        messageBean.setFromName("系统消息");
                        messageBean.setFromSeq("0");
                        messageBean.setCreateTime(MyCommentUtils.NowTimeStamp() + "");
                        messageBean.setSeq("0");
                        messageBean.setContent("暂无系统消息");
                        messageListBean.setMessageBean(messageBean);
                        messageListBean.setFriendname("系统消息");
                        messageListBean.setFriendseq("0");
                        messageBeans.add(0, messageListBean);
                    }
                }
                else {
                    MessageListBean messageListBean = new MessageListBean();
                    MessageBean messageBean = new MessageBean();
                    messageBean.setFromName("系统消息");
                    messageBean.setFromSeq("0");
                    messageBean.setCreateTime(MyCommentUtils.NowTimeStamp() + "");
                    messageBean.setSeq("0");
                    messageBean.setContent("暂无系统消息");
                    messageListBean.setMessageBean(messageBean);
                    messageListBean.setFriendname("系统消息");
                    messageListBean.setFriendseq("0");
                    messageBeans.add(0, messageListBean);
                }


                chatMessageAdapter.notifyDataSetChanged();
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime (MyApplication.getApplication (), df.format(new Date ()));
                chat_list.setRefreshTime (RefreshTime.getRefreshTime (MyApplication.getApplication ()));
                chat_list.stopRefresh ();
                chat_list.stopLoadMore ();
                } catch (DbException e) {
                    e.printStackTrace ();
                }
            }

            @Override
            public void onFail() {
                ToastInfo("获取数据失败");
                chat_list.stopRefresh ();
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    List<CacheBean> cacheBeans = MyCommentUtils.GetDbUtils (context).findAll (Selector.from (CacheBean.class).where ("url", "=", "chat"));
                BaseListBean<MessageBean> messBaseBean =gson.fromJson(cacheBeans.get (cacheBeans.size () - 1).getContent (),  new TypeToken<BaseListBean<MessageBean>>() {}.getType());
                ArrayList<MessageBean> arrayList=messBaseBean.getArrayList();
                messageBeans.clear();
                int size=arrayList.size();
                List< InformationNumberBean>  informationNumberBeans=dbUtils.findAll (InformationNumberBean.class);



                for (int i=0;i<size;i++){
                    MessageBean messageBean=arrayList.get (i);
                    MessageListBean messageListBean=new MessageListBean ();
                    if (mySeq!=null&&mySeq.equals(messageBean.getFromSeq())){
                        messageListBean.setFriendseq(messageBean.getToSeq());
                        messageListBean.setFriendname(messageBean.getToName());
                    }
                    else {
                        messageListBean.setFriendseq(messageBean.getFromSeq());
                        messageListBean.setFriendname(messageBean.getFromName());

                    }

                    messageListBean.setMessageBean(messageBean);

                    int  informationsize=0;
                    if (informationNumberBeans!=null) {
                         informationsize=informationNumberBeans.size ();}

                    for (int m=0;m<informationsize;m++){
                        if (informationNumberBeans.get (m).getSeq ().equals(messageListBean.getFriendseq ())){
                            messageListBean.setNumber (informationNumberBeans.get (m).getNumber ());
                            informationsize-=1;
                            informationNumberBeans.remove(m);
                            break;
                        }
                    }

                    messageBeans.add (messageListBean);
                }

                if (messBaseBean.getArrayList()!=null&&messBaseBean.getArrayList().size()>0){
                    String fromSeq= messBaseBean.getArrayList().get(0).getFromSeq();
                    if (!"0".equals(fromSeq)) {
                        MessageListBean messageListBean = new MessageListBean();
                        MessageBean messageBean = new MessageBean();
                        messageBean.setFromName("系统消息");
                        messageBean.setFromSeq("0");
                        messageBean.setCreateTime(MyCommentUtils.NowTimeStamp() + "");
                        messageBean.setSeq("0");
                        messageBean.setContent("暂无系统消息");
                        messageListBean.setMessageBean(messageBean);
                        messageListBean.setFriendname("系统消息");
                        messageListBean.setFriendseq("0");
                        messageBeans.add(0, messageListBean);
                    }
                }
                else {
                    MessageListBean messageListBean = new MessageListBean();
                    MessageBean messageBean = new MessageBean();
                    messageBean.setFromName("系统消息");
                    messageBean.setFromSeq("0");
                    messageBean.setCreateTime(MyCommentUtils.NowTimeStamp() +"");
                    messageBean.setSeq("0");
                    messageBean.setContent("暂无系统消息");
                    messageListBean.setMessageBean(messageBean);
                    messageListBean.setFriendname("系统消息");
                    messageListBean.setFriendseq("0");
                    messageBeans.add(0, messageListBean);
                }


                chatMessageAdapter.notifyDataSetChanged();
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime (MyApplication.getApplication (), df.format(new Date ()));
                chat_list.setRefreshTime (RefreshTime.getRefreshTime (MyApplication.getApplication ()));
                chat_list.stopRefresh ();
                chat_list.stopLoadMore ();
                } catch (Exception e) {
                    e.printStackTrace ();
                    chat_list.stopRefresh ();
                }
            }
        });
    }

    //删除聊天记录
    private void DeleteChatMessage(String seq,int postion)
    {
        final MessageListBean messageListBean=messageBeans.get(postion);
        VolleyRequest.RequestDelete(context,ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/Chat/"+seq,"deleteMessage",new VolleyInterface(context,VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccessNull() {
                String friendseq=messageListBean.getFriendseq();
                try {
                    dbUtils.delete(InformationNumberBean.class, WhereBuilder.b("seq", "=",friendseq));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                MyCommentUtils.IsHasNews (context, ((MainActivity)context).getNewsView ());
                messageBeans.remove(messageListBean);
                chatMessageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String result, String response) {

            }

            @Override
            public void onFail() {
                ToastInfo("获取数据失败");
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SaveDataToSharePreference("className", "chatList");
        GetChatMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        SaveDataToSharePreference("className", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(mReceiver);
    }
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessageBean pushMessage = (PushMessageBean) intent.getSerializableExtra("pushMessage");
            if (pushMessage == null) {
                return;
            }
            String name=pushMessage.getFromName();
            String seq=pushMessage.getFromSeq();
            String content= pushMessage.getContent();
            int size=messageBeans.size();
            int i;
            for (i=0;i<size;i++){
                 if (messageBeans.get(i).getFriendseq().equals(pushMessage.getFromSeq())) {
                messageBeans.get(i).setNumber(messageBeans.get(i).getNumber() + 1);
                messageBeans.get(i).getMessageBean().setContent(content);

                    break;
                }
            }

            if (i==size){
                MessageListBean messageListBean=new MessageListBean ();
                MessageBean messageBean=new MessageBean ();
                messageBean.setContent(content);
                messageBean.setCreateTime(MyCommentUtils.NowTimeStamp()+"");
                messageBean.setFromName(name);
                messageBean.setFromSeq(seq);
                messageBean.setToSeq(GetDataFromSharePreference("userId"));
                messageBean.setToName(GetDataFromSharePreference("userName"));
                messageListBean.setMessageBean (messageBean);
                messageListBean.setFriendname(name);
                messageListBean.setFriendseq(seq);
                messageListBean.setNumber(1);
                messageBeans.add(size>0?1:0,messageListBean);
            }

            ((MainActivity)getActivity()).getNewsView().setVisibility(View.VISIBLE);
            chatMessageAdapter.notifyDataSetChanged();



        }
    };


}
