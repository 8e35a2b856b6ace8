/*
 * Handles push broadcasts. A registration event saves the push registration id under "regId". A
 * custom message is parsed from JSON into a PushMessageBean and rebroadcast inside the app with
 * one of three actions, chosen from the screen name stored under "className" and the chat peer
 * stored under "toSeq". Messages that do not go to the open chat also raise the sender's unread
 * count in the local database first.
 */
package com.mitalin.nearby.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.mitalin.nearby.bean.InformationNumberBean;
import com.mitalin.nearby.bean.PushMessageBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.SharedPreferenceUtils;

import java.util.List;

/**
 * 推送接收：保存 regId；自定义消息转给聊天界面、会话列表或主界面
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            SharedPreferenceUtils.saveToSharedPreference(context, "regId",
                    intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            PushMessageBean pushMessage = new Gson().fromJson(
                    intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), PushMessageBean.class);
            // className and toSeq are read from preferences; a missing key reads as an empty
            // string, which matches no case here and so falls through to getnewmessage.
            String className = SharedPreferenceUtils.getFromSharedPreference(context, "className");
            Intent message = new Intent();
            message.setPackage(context.getPackageName());
            // The bean travels as an extra, so receivers get it back with getSerializableExtra or
            // getParcelableExtra, whichever interface it implements.
            message.putExtra("pushMessage", pushMessage);
            // Only a message from the very peer of the open chat skips the unread count.
            if ("chatMessage".equals(className)
                    && pushMessage.getFromSeq().equals(SharedPreferenceUtils.getFromSharedPreference(context, "toSeq"))) {
                //正在和发送者聊天
                message.setAction("updatemessagelist");
            } else {
                // The count is written before the broadcast, so a receiver reading the database
                // sees the new number.
                AddNumber(context, pushMessage.getFromSeq());
                // Example: className "chatList" gives updatefriedlist; "chatMessage" with a
                // different sender, or any other screen, gives getnewmessage.
                message.setAction("chatList".equals(className) ? "updatefriedlist" : "getnewmessage");
            }
            context.sendBroadcast(message);
        }
    }

    //未读消息数加一
    private void AddNumber(Context context, String seq) {
        // Replaces rather than updates: reads the current row for seq, deletes every row with that
        // seq, then saves one row holding the old count plus one, or 1 if none existed; a stored 4
        // becomes 5.
        DbUtils dbUtils = MyCommentUtils.GetDbUtils(context);
        try {
            List<InformationNumberBean> beans = dbUtils.findAll(
                    Selector.from(InformationNumberBean.class).where("seq", "=", seq));
            InformationNumberBean bean = new InformationNumberBean();
            bean.setSeq(seq);
            bean.setNumber(beans != null && beans.size() > 0 ? beans.get(0).getNumber() + 1 : 1);
            dbUtils.delete(InformationNumberBean.class, WhereBuilder.b("seq", "=", seq));
            dbUtils.save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
