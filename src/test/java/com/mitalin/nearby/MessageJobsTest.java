/*
 * Tests the conversation list, the chat screen, system messages and push handling against the stub
 * server, with other users acting as other devices and one user signed in as the app. Server state
 * is built with Harness.call (messages, likes, comments), and pushes are faked as broadcasts of
 * the push library's custom-message action, handled before push returns. The UI is read back
 * through row, which joins a row's visible TextViews with "|" and strips dates, so counts and
 * hidden icons show in the strings asserted. Setting SERVER.down makes network calls fail, for the
 * offline, cache and resend paths, and Harness.waitFor pumps the main looper until answers land.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitalin.nearby.activity.ChatActivity;
import com.mitalin.nearby.activity.LoginActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SystemMessageActivity;
import com.mitalin.nearby.adapter.ChatListAdapter;
import com.mitalin.nearby.bean.MessageBean;
import com.mitalin.nearby.bean.MyMessageStateModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import stubserver.StubServer;

/** Jobs 22 (conversations), 23 (chat), 24 (system messages) and 25 (push), with two users talking. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Every user shares this password, so signIn and the login form can reuse it.
	 */
	private static final String PASS = "secret1";

	@Before
	public void setUp() {
		Harness.reset();
	}

	@Test
	public void conversationsShowCountsRefreshDeleteAndOpen() {
		// Sends alone leave no count; the two pushes from b are what make b's row show 2.
		JsonObject me = user("会话甲", "13800070001"), b = user("会话乙", "13800070002"), c = user("会话丙", "13800070003");
		like(c, Harness.book(me, "围城", "作者", 4, "值得一读", null));
		send(c, me, "在吗");
		send(b, me, "你好");
		push(b, "你好");
		push(b, "你好");
		Harness.signIn(me, PASS);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = messagesTab(main);
		// Positions 1 to 3 hold the system-message entry and the two conversations; the count of 5
		// includes two positions the test never reads.
		Harness.waitFor(() -> list.getCount() == 5);
		assertEquals("系统消息|会话丙 赞了你的书《围城》", row(list, 1));
		// b's conversation, whose message was sent after c's, is listed above it.
		assertEquals("会话乙|你好|2", row(list, 2));
		assertEquals("会话丙|在吗", row(list, 3));

		send(b, me, "还在吗");
		// Pulling down half the list's height refreshes it: b's row takes the new text while its
		// count stays 2.
		Harness.pull(list, list.getHeight() / 2f);
		Harness.waitFor(() -> row(list, 2).equals("会话乙|还在吗|2"));

		// Deleting c's conversation leaves b's two messages as all of me's messages on the server.
		swipe(list, 3).performClick();
		Harness.waitFor(() -> list.getCount() == 4);
		assertEquals(2, messages(me, "").size());

		// The row click starts ChatActivity with b's seq and nickname as extras; the intent is
		// only read here, not started.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(Harness.seq(b), chat.getStringExtra("toSeq"));
		assertEquals("会话乙", chat.getStringExtra("toName"));
		// Pausing and resuming the main screen reloads the list, and b's row then shows no count.
		controller.pause().resume();
		Harness.waitFor(() -> row(list, 2).equals("会话乙|还在吗"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Harness.next(main, SystemMessageActivity.class);

		// the answer to a delete comes after the tab is left: the count and the red dot still clear
		View dot = main.findViewById(R.id.main_news_circle);
		push(b, "再见");
		// The push from b alone turns the red dot on.
		assertEquals(View.VISIBLE, dot.getVisibility());
		swipe(list, 2).performClick();
		main.findViewById(R.id.main_tv_task).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		Harness.waitFor(() -> dot.getVisibility() == View.GONE);
		// After the delete the server holds one message for me, down from two.
		assertEquals(1, messages(me, "").size());
	}

	@Test
	public void conversationsOfflineComeFromTheLatestAnswerAndCountsStopAt99() {
		JsonObject me = user("缓存甲", "13800070011"), b = user("缓存乙", "13800070012");
		send(b, me, "第一条");
		// 100 pushes arrive before any list exists in this run.
		for (int i = 0; i < 100; i++) push(b, "第" + i + "条");
		Harness.signIn(me, PASS);
		Harness.SERVER.down = true; // no answer kept yet: the list is empty when a push comes
		ListView none = messagesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		push(b, "第100条");
		// Only the push that arrives while the list is shown is counted, so the row shows 1.
		assertEquals("缓存乙|第100条|1", row(none, 1));
		Harness.SERVER.down = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = messagesTab(main);
		Harness.waitFor(() -> list.getCount() == 4);
		// The server's count for b is over 99 and the row shows 99.
		assertEquals("缓存乙|第一条|99", row(list, 2));
		send(b, me, "第二条");
		Harness.pull(list, list.getHeight() / 2f);
		Harness.waitFor(() -> row(list, 2).startsWith("缓存乙|第二条"));

		Harness.SERVER.down = true;
		// With the server down, a fresh main screen still shows the rows from the last answer,
		// from the pull above.
		ListView offline = messagesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		Harness.waitFor(() -> offline.getCount() == 4);
		assertEquals("缓存乙|第二条|99", row(offline, 2));
	}

	@Test
	public void chatShowsHistoryLoadsOlderSendsResendsAndTakesPushes() {
		JsonObject me = user("聊天甲", "13800070021"), b = user("聊天乙", "13800070022"), c = user("聊天丙", "13800070023");
		// Eleven alternating messages (odd ones from b, even ones from me) plus the emoji one make
		// 12; the first page holds the newest 10, message 3 to the emoji one, leaving 2 for the
		// next pull.
		for (int i = 1; i <= 11; i++) send(i % 2 == 0 ? me : b, i % 2 == 0 ? b : me, "消息" + i);
		send(b, me, "看[emoji_2]");
		Harness.signIn(me, PASS);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("toSeq", Harness.seq(b)).putExtra("toName", "聊天乙")).setup().get();
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.chat_lv)).getRefreshableView();
		Harness.waitFor(() -> lv.getCount() == 10);
		assertEquals("消息3", row(lv, 0));
		assertEquals("看[emoji_2]", row(lv, 9));
		TextView face = lv.getAdapter().getView(9, null, lv).findViewById(R.id.chat_friend_context_left);
		// The [emoji_2] tag in the friend's text is shown as a single ImageSpan.
		assertEquals(1, ((Spanned) face.getText()).getSpans(0, face.length(), ImageSpan.class).length);

		View ptr = chat.findViewById(R.id.chat_lv);
		Harness.SERVER.down = true; // a failed pull skips no page
		Harness.pull(ptr, ptr.getHeight() / 2f);
		Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		Harness.SERVER.down = false;
		Harness.pull(ptr, ptr.getHeight() / 2f);
		// The second pull adds the 2 older messages, 10 + 2 = 12, and the toast reports that all
		// are loaded.
		Harness.waitFor(() -> lv.getCount() == 12);
		assertEquals("消息1", row(lv, 0));
		assertEquals("已加载全部信息", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.chat_input_send_ed)).setText("晚上见");
		chat.findViewById(R.id.chat_input_send_tv).performClick();
		// The own message at position 12 shows its sending icon until the server answers, then
		// hides it.
		assertEquals(View.VISIBLE, icon(lv, 12, R.id.chat_friend_sending_right));
		Harness.waitFor(() -> icon(lv, 12, R.id.chat_friend_sending_right) == View.GONE);
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("晚上见", last(b, me));

		Harness.SERVER.down = true;
		((EditText) chat.findViewById(R.id.chat_input_send_ed)).setText("稍等");
		chat.findViewById(R.id.chat_input_send_tv).performClick();
		// With the server down the send fails and position 13 shows the failure icon; clicking it
		// once the server is back resends, showing the sending icon again.
		Harness.waitFor(() -> icon(lv, 13, R.id.chat_friend_sendfail_right) == View.VISIBLE);
		Harness.SERVER.down = false;
		lv.getAdapter().getView(13, null, lv).findViewById(R.id.chat_friend_sendfail_right).performClick();
		assertEquals(View.VISIBLE, icon(lv, 13, R.id.chat_friend_sending_right));
		Harness.waitFor(() -> icon(lv, 13, R.id.chat_friend_sending_right) == View.GONE);
		assertEquals("稍等", last(b, me));

		push(c, "别人的消息");
		push(b, "马上到");
		// The push from c, who is not this chat's partner, adds no row; only b's push does, giving
		// 15.
		Harness.waitFor(() -> lv.getCount() == 15);
		assertEquals("马上到", row(lv, 14));
	}

	@Test
	public void chatRefusesEmptyAndLongTextAndShowsTimesFiveMinutesApart() {
		JsonObject me = user("规则甲", "13800070031"), b = user("规则乙", "13800070032");
		Harness.signIn(me, PASS);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("toSeq", Harness.seq(b)).putExtra("toName", "规则乙")).setup().get();
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.chat_lv)).getRefreshableView();
		EditText input = chat.findViewById(R.id.chat_input_send_ed);
		input.setText("   ");
		chat.findViewById(R.id.chat_input_send_tv).performClick();
		// Text that is only spaces is refused with a toast, as is text of 301 characters; 300 is
		// the longest accepted, and refused text adds no row.
		assertEquals("您没有输入聊天内容", ShadowToast.getTextOfLatestToast());
		input.setText("书".repeat(301));
		chat.findViewById(R.id.chat_input_send_tv).performClick();
		assertEquals("聊天内容不能大于300字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getCount());
		input.setText("书".repeat(300));
		chat.findViewById(R.id.chat_input_send_tv).performClick();
		Harness.waitFor(() -> messages(me, Harness.seq(b)).size() == 1);

		ArrayList<MyMessageStateModel> rows = new ArrayList<>();
		long t = 1700000000000L;
		// Rows at t, t + 300000 ms and t + 600001 ms: the first shows its time, the second,
		// exactly five minutes later, hides it, and the third, more than five minutes after
		// either, shows it again.
		for (long time : new long[]{t, t + 300000, t + 600001}) {
			MessageBean m = new MessageBean();
			m.setFromSeq(Harness.seq(b));
			m.setContent("时间");
			m.setCreateTime(String.valueOf(time));
			MyMessageStateModel s = new MyMessageStateModel();
			s.setState(1);
			s.setMessageBean(m);
			rows.add(s);
		}
		ChatListAdapter adapter = new ChatListAdapter(chat, rows);
		assertEquals(View.VISIBLE, adapter.getView(0, null, lv).findViewById(R.id.chat_time_left).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, null, lv).findViewById(R.id.chat_time_left).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(2, null, lv).findViewById(R.id.chat_time_left).getVisibility());
	}

	@Test
	public void systemMessagesListRefreshAndDelete() {
		JsonObject me = user("系统甲", "13800070041"), b = user("系统乙", "13800070042");
		String book = Harness.book(me, "边城", "作者", 4, "值得一读", null);
		like(b, book);
		Harness.call("POST", Harness.token(b) + "/UserBook/" + book + "/comment", Map.of("content", "这本书写得真好看"));
		Harness.signIn(me, PASS);
		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.systemmessage_list);
		// Rows 1 and 2 hold b's comment and like, the comment, which came later, first.
		Harness.waitFor(() -> list.getCount() == 4);
		assertEquals("系统乙 评论了你的书《边城》：这本书写得真好看", row(list, 1));
		assertEquals("系统乙 赞了你的书《边城》", row(list, 2));

		JsonObject c = user("系统丙", "13800070043");
		like(c, book);
		Harness.pull(list, list.getHeight() / 2f);
		Harness.waitFor(() -> list.getCount() == 5);
		// c's newer like goes to the top after the pull, raising the count to 5.
		assertEquals("系统丙 赞了你的书《边城》", row(list, 1));

		swipe(list, 2).performClick();
		Harness.waitFor(() -> list.getCount() == 4);
		JsonArray left = Harness.call("GET", Harness.token(me) + "/SystemMsg", null).getAsJsonArray("data");
		assertEquals(2, left.size());
		// Deleting row 2, the comment, leaves the server two likes and no comment.
		assertFalse(left.toString().contains("评论"));
		assertEquals("系统乙 赞了你的书《边城》", row(list, 2));
	}

	@Test
	public void pushIdGoesToTheServerAtLoginAndPushesCountOnListAndRedDot() {
		JsonObject me = user("推送甲", "13800070051"), b = user("推送乙", "13800070052");
		// The push library must first save a registration id to preferences before the login can
		// send it.
		Harness.waitFor(() -> !Harness.pref("regId").isEmpty());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_ed_name)).setText("推送甲");
		((EditText) login.findViewById(R.id.login_ed_pass)).setText(PASS);
		login.findViewById(R.id.login_btn_login).performClick();
		Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Harness.next(login, MainActivity.class);
		// Logging in through the form sends the saved id to the server, which keeps it for this
		// user.
		Harness.waitFor(() -> Harness.pref("regId").equals(pushId(me)));

		View dot = main.findViewById(R.id.main_news_circle);
		assertEquals(View.GONE, dot.getVisibility());
		send(b, me, "在吗");
		push(b, "在吗");
		// A push while the Nearby tab is shown still turns the red dot on.
		assertEquals(View.VISIBLE, dot.getVisibility());

		ListView list = messagesTab(main);
		Harness.waitFor(() -> list.getCount() == 4);
		// The system entry shows its placeholder text when the user has no system messages.
		assertEquals("系统消息|暂无系统消息", row(list, 1));
		assertEquals("推送乙|在吗|1", row(list, 2));
		push(b, "看书吗");
		// A push while the list is shown changes the row's text and count at once, with no
		// refresh.
		assertEquals("推送乙|看书吗|2", row(list, 2));
	}

	// ---- helpers ----

	private static JsonObject user(String nickname, String phone) {
		return Harness.register(nickname, phone, PASS);
	}

	private static void send(JsonObject from, JsonObject to, String content) {
		Harness.call("POST", Harness.token(from) + "/Message", Map.of("toSeq", Harness.seq(to), "content", content));
	}

	private static JsonArray messages(JsonObject user, String partner) {
		// An empty partner lists all of the user's messages; otherwise only those with that
		// partner's seq.
		return Harness.call("GET", Harness.token(user) + "/Message" + (partner.isEmpty() ? "" : "/User/" + partner), null).getAsJsonArray("data");
	}

	private static String last(JsonObject user, JsonObject partner) {
		// Element 0 is taken as the latest message, as the chat test expects after each send.
		return messages(user, Harness.seq(partner)).get(0).getAsJsonObject().get("content").getAsString();
	}

	private static void like(JsonObject user, String book) {
		Harness.call("POST", Harness.token(user) + "/UserBookLike", Map.of("userBookSeq", book));
	}

	/** Delivers a custom message as the push service broadcasts it to the app. */
	private static void push(JsonObject from, String content) {
		JsonObject message = new JsonObject();
		message.addProperty("fromSeq", Harness.seq(from));
		message.addProperty("fromName", from.get("username").getAsString());
		message.addProperty("content", content);
		// setPackage keeps the broadcast to the app's own receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message.toString()));
		// The condition holds at once, so waitFor only idles the main looper once, enough for the
		// receiver to run before push returns.
		Harness.waitFor(() -> true);
	}

	private static ListView messagesTab(MainActivity main) {
		// Executing the pending transaction makes the chat fragment's list findable right after
		// the tab click.
		main.findViewById(R.id.main_tv_message).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		return main.findViewById(R.id.chat_list);
	}

	/** The push id the server keeps for this user (no API reads it back). */
	private static String pushId(JsonObject user) {
		try {
			Field users = StubServer.class.getDeclaredField("users");
			users.setAccessible(true);
			// The server's private users map is keyed by seq, and pushUserId is read from its
			// entry.
			Object u = ((Map<?, ?>) users.get(Harness.SERVER)).get(Harness.seq(user));
			Field id = u.getClass().getDeclaredField("pushUserId");
			id.setAccessible(true);
			return (String) id.get(u);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a list row shows, joined by "|", dates left out. */
	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Swipe-menu rows wrap the content at child 0 with the menu at child 1; dates like
		// "|2024-01-02 03:04" are cut out and the leading "|" dropped, so "|a|b" becomes "a|b".
		return shown(list instanceof PullToRefreshSwipeMenuListView ? ((ViewGroup) v).getChildAt(0) : v)
				.replaceAll("\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "").substring(1);
	}

	private static String shown(View v) {
		// Hidden views add nothing, so a gone count or icon drops out of the row string; children
		// are read depth first in order.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return "|" + ((TextView) v).getText();
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static int icon(ListView lv, int position, int id) {
		// A fresh view is built for the position, so the icon's visibility reflects the row's
		// current state.
		return lv.getAdapter().getView(position, null, lv).findViewById(id).getVisibility();
	}

	/** Swipes the list's row to the left; answers its menu item. */
	private static View swipe(ListView list, int position) {
		// getChildAt counts from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		Harness.drag(list, list.getWidth() * 0.9f, y, list.getWidth() * 0.1f, y);
		// A scroll to the right shows the row moved aside to reveal its menu, child 1.
		assertTrue(row.getScrollX() > 0);
		return row.getChildAt(1);
	}
}
