/*
 * Shows a one-to-one chat with the user whose seq and name arrive as intent extras. It loads
 * history from the server page by page, sends typed messages and appends pushed ones. Every row
 * lives in myMessageStateModels, the list the ChatListAdapter draws, and each entry pairs a
 * MessageBean with a state: 2 while a send is outstanding, 3 after a failed send, and 1 for
 * loaded, received or delivered messages. Sending adds the row first and then posts it, and the
 * request callbacks later change that row's state. initUI uses the adapter and name set in
 * initData, so initData must run first.
 */
package com.mitalin.nearby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.ChatListAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.bean.MessageModel;
import com.mitalin.nearby.bean.MyMessageStateModel;
import com.mitalin.nearby.bean.PushMessageBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyLog;
import com.mitalin.nearby.commonutils.MyToast;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.view.ContainsEmojiEditText;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChatActivity extends BaseActivity {

    private TopBarView chat_topbar;

    private ContainsEmojiEditText chat_input_send_ed;

    private TextView chat_input_send_tv;

    private PullToRefreshListView chat_lv;

    private ChatListAdapter chatListAdapter;

    /**
     * Backing list of the adapter, shared by the receiver, send, resend and history callbacks;
     * each of them calls notifyDataSetChanged after changing it.
     */
    private ArrayList<MyMessageStateModel> myMessageStateModels;

    private View chat_input_ll_facechoose;

    private View.OnClickListener clickListener;

    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener;

    private ChatListAdapter.AdapterWorker adapterWorker;

    /**
     * Next history page to request. It starts at 1 and only grows, by one after each successful
     * load, so a failed pull refresh asks for the same page again.
     */
    private int page = 1;

    /**
     * Seq of the chat partner, used in the history URL and in every outgoing MessageModel, and
     * saved to preferences in onResume.
     */
    private String toSeq;

    private String toName;

    //消息广播接收
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Turns a pushed message into an incoming row with state 1. The sender comes from the
        // push, the receiver is the signed-in user read from preferences, and the time is set to
        // now on arrival. The row is appended at the bottom and the list scrolls to the end.
        @Override
        public void onReceive(Context context, Intent intent) {

            PushMessageBean pushMessageBean = (PushMessageBean) intent.getSerializableExtra("pushMessage");
            // Broadcasts without the serialized pushMessage extra are dropped.
            if (pushMessageBean == null) {
                return;
            }
            String pushName = pushMessageBean.getFromName();
            String pushSeq = pushMessageBean.getFromSeq();
            String pushContent = pushMessageBean.getContent();
            MyMessageStateModel myMessageStateModel = new MyMessageStateModel();
            myMessageStateModel.setState(1);
            MessageBean messageBean = new MessageBean();
            messageBean.setContent(pushContent);
            messageBean.setCreateTime(""+MyCommentUtils.NowTimeStamp());
            messageBean.setFromName(pushName);
            messageBean.setFromSeq(pushSeq);
            messageBean.setToName(GetDataFromSharePreference("userName"));
            messageBean.setToSeq(GetDataFromSharePreference("userId"));
            myMessageStateModel.setMessageBean(messageBean);
            myMessageStateModels.add(myMessageStateModel);
            chatListAdapter.notifyDataSetChanged();
            chat_lv.getRefreshableView().setSelection(myMessageStateModels.size());
        }
    };


    @Override
    public void initData() {

        // Created here because the adapter must exist before initUI hands it to the list view.
        myMessageStateModels = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(ChatActivity.this,myMessageStateModels);
        Intent intent = getIntent();
        toSeq = intent.getStringExtra("toSeq");
        toName = intent.getStringExtra("toName");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initUI() {
        chat_topbar = (TopBarView) findViewById(R.id.chat_topbar);
        chat_topbar.changeTopbarUI(null,toName,null,1,0);
        chat_lv = (PullToRefreshListView) findViewById(R.id.chat_lv);
        chat_lv.setAdapter(chatListAdapter);
        chat_input_send_tv = (TextView) findViewById(R.id.chat_input_send_tv);
        chat_input_send_ed = (ContainsEmojiEditText) findViewById(R.id.chat_input_send_ed);
        chat_input_ll_facechoose = findViewById(R.id.chat_input_ll_facechoose);
        // Loads page 1; its callback increments page, so later pulls fetch older pages.
        GetChatMessage(page);

        //注册广播事件，只收本应用（持有签名权限）发的
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updatemessagelist");
        registerReceiver(mReceiver, intentFilter, com.mitalin.nearby.Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    public void initListener() {


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.chat_input_send_tv:
                        // Leading and trailing whitespace is removed before the checks, so a
                        // message of only spaces counts as empty.
                        String chat = chat_input_send_ed.getText().toString().trim();
                        MyLog.e("send", chat);

                        try {

                            String utf8Chat = new String(chat.getBytes(), "utf-8");

                            String utf8mb4Chat = new String(utf8Chat.getBytes(), "utf8mb4");

                            MyLog.e("send", utf8mb4Chat);
                            MyLog.e("send","什么鬼");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if(chat.equals("")){
                            ToastAlert("您没有输入聊天内容");
                            break;
                        }
                        // The limit counts UTF-16 chars, so an emoji stored as a surrogate pair
                        // counts as two.
                        if (chat.length() > 300) {
                            ToastAlert("聊天内容不能大于300字");
                            break;
                        }
                        MessageBean messageBean = new MessageBean();
                        messageBean.setContent(chat);
                        messageBean.setCreateTime(""+MyCommentUtils.NowTimeStamp());
                        messageBean.setFromName(GetDataFromSharePreference("userName"));
                        messageBean.setFromSeq(GetDataFromSharePreference("userId"));
                        messageBean.setToSeq(toSeq);
                        messageBean.setToName(toName);
                        // The row shows at once with state 2, and the input is cleared before the
                        // server answers.
                        MyMessageStateModel myMessageStateModel = new MyMessageStateModel();
                        myMessageStateModel.setState(2);
                        myMessageStateModel.setMessageBean(messageBean);
                        myMessageStateModels.add(myMessageStateModel);
                        chatListAdapter.notifyDataSetChanged();
                        chat_lv.getRefreshableView().setSelection(myMessageStateModels.size());
                        chat_input_send_ed.setText("");
                        MessageModel messageModel = new MessageModel();
                        messageModel.setToSeq(toSeq);
                        messageModel.setContent(chat);
                        // The new row is the last element, so its index is size - 1; with 5 rows
                        // after adding, that is 4.
                        SendMessage(messageModel,myMessageStateModels.size() - 1);
                        break;

                }
            }
        };

        onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling the list fetches the next page of older history, using the field as it
                // stands.
                GetChatMessage(page);
            }
        };

        // Resend for a row the adapter offers again: it sets the row back to state 2 and posts its
        // stored content to the same partner, keeping the row's position.
        adapterWorker = new ChatListAdapter.AdapterWorker() {
            @Override
            public void AgainSendMessage(int postion) {
                myMessageStateModels.get(postion).setState(2);
                chatListAdapter.notifyDataSetChanged();
                MessageModel messageModel = new MessageModel();
                messageModel.setToSeq(toSeq);
                messageModel.setContent(myMessageStateModels.get(postion).getMessageBean().getContent());
                SendMessage(messageModel,postion);
            }
        };

    }


    @Override
    public void boundListener() {
        chat_input_send_tv.setOnClickListener(clickListener);
        chat_lv.setOnRefreshListener(onRefreshListener);
        chatListAdapter.setAdapterWorker(adapterWorker);
        // Keeps the input from holding focus at start; the focus listener below scrolls to the
        // last message whenever the input gains focus.
        chat_input_send_ed.clearFocus();
        chat_input_send_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    chat_lv.getRefreshableView().setSelection(myMessageStateModels.size());
                }
            }
        });
        chat_input_send_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the face-chooser panel if it is visible.
                if (chat_input_ll_facechoose.isShown()) {
                    chat_input_ll_facechoose.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in preferences that this chat, with this partner seq, is in front; onPause
        // clears className again.
        SaveDataToSharePreference("className","chatMessage");
        SaveDataToSharePreference("toSeq",toSeq);

    }

    @Override
    protected void onPause() {
        super.onPause();
        SaveDataToSharePreference("className","");
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may return null when no view has focus; the resulting exception is
            // caught and ignored, so pausing still goes on.
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initUI.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The parameter shadows the field. The URL uses the value passed in, while the callback
     * increments the field through ChatActivity.this.page.
     */
    private void GetChatMessage(final int page) {
        VolleyRequest.RequestGet(ChatActivity.this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/Message/User/" + toSeq + "?page=" + page, "chatmessage", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {
                ChatActivity.this.page++;
                BaseListBean<MessageBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<MessageBean>>() {
                }.getType());
                ArrayList<MessageBean>arrayList = baseListBean.getArrayList();
                int size = arrayList.size();
                // Fewer than 10 items means no further pages, and the user is told so; the items
                // received are still added below.
                if(size < 10){
                    ChatActivity.this.ToastInfo("已加载全部信息");
                }
                // After the increment, page 2 means this was the first load. Both branches reverse
                // the server order. For a first page [A,B,C] the loop appends C,B,A. A later page
                // [D,E,F] is inserted at index 0 one item at a time, giving F,E,D,C,B,A, so older
                // pages stack above.
                if(ChatActivity.this.page > 2){
                    for(int i = 0; i < size;i++){
                        MyMessageStateModel myMessageStateModel = new MyMessageStateModel();
                        myMessageStateModel.setState(1);
                        myMessageStateModel.setMessageBean(arrayList.get(i));
                        ChatActivity.this.myMessageStateModels.add(0,myMessageStateModel);
                        MyLog.e("woyaokk",myMessageStateModel.toString());
                    }
                }else {

                    for(int i = (size-1); i >= 0;i--){
                        MyMessageStateModel myMessageStateModel = new MyMessageStateModel();
                        myMessageStateModel.setState(1);
                        myMessageStateModel.setMessageBean(arrayList.get(i));
                        ChatActivity.this.myMessageStateModels.add(myMessageStateModel);
                        MyLog.e("woyaokk",myMessageStateModel.toString());
                    }
                }
                chatListAdapter.notifyDataSetChanged();
                // Index size is the row just after the size rows added. After a first load that is
                // the end of the list; after an older page is prepended it is the first row
                // already shown, so the view stays where the user was.
                chat_lv.getRefreshableView().setSelection(size);
                // Each callback ends the pull-refresh animation, whatever the outcome.
                chat_lv.onRefreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                chat_lv.onRefreshComplete();
            }

            @Override
            public void onFail() {
                ToastAlert("发送失败");
                chat_lv.onRefreshComplete();
            }

            @Override
            public void onSuccessNull() {
                chat_lv.onRefreshComplete();
            }
        });
    }


    private void SendMessage(MessageModel messageModel,final int postion){
        String Message = gson.toJson(messageModel);
        // The row object is taken before the request, so the callbacks update that exact message
        // even if older pages are prepended meanwhile and indices shift.
        final MyMessageStateModel myMessageStateModel = myMessageStateModels.get(postion);
        // The tag includes the current timestamp, so each send carries its own tag.
        VolleyRequest.RequestPost(ChatActivity.this,ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/Message","sendMessage"+MyCommentUtils.NowTimeStamp(),Message,new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener){
            @Override
            public void onSuccess(String result, String response) {
                String[] split = result.split("=");
                // Takes the piece after the first '=' and drops its last char as the message seq.
                // For a result "x=123}", split[1] is "123}" and the seq becomes "123".
                String seqNum = split[1].substring(0,split[1].length()-1);
                myMessageStateModel.getMessageBean().setSeq(seqNum);
                myMessageStateModel.setState(1);
                chatListAdapter.notifyDataSetChanged();
                chat_lv.getRefreshableView().setSelection(myMessageStateModels.size());
                MyToast.show(ChatActivity.this,"信息发送成功");
            }
            @Override
            public void onError(VolleyError error) {
                // Error, fail and empty responses all mark the row 3, from which adapterWorker can
                // resend it.
                myMessageStateModel.setState(3);
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                ToastAlert("发送失败");
                myMessageStateModel.setState(3);
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccessNull() {
                myMessageStateModel.setState(3);
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }
}
