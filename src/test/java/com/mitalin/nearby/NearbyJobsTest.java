/*
 * Robolectric tests that drive the nearby, search, home page, settings and feedback screens
 * against the test server that Harness provides. Each test starts from Harness.reset and registers
 * users with user(). It places them with at() on one meridian, so distances follow latitude alone,
 * then signs one user in, builds an activity and polls with Harness.waitFor until its asynchronous
 * loads arrive. Any position the app reads from StaticData is set before the activity is built.
 * opened() pops started activities one at a time, so each click is checked against the screen it
 * started, in order.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mitalin.nearby.activity.AboutActivity;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.activity.ChatActivity;
import com.mitalin.nearby.activity.FeedBackActivity;
import com.mitalin.nearby.activity.ForgetPassActivity;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.activity.LoginActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.activity.SetActivity;
import com.mitalin.nearby.adapter.NearByAdapter;
import com.mitalin.nearby.bean.InformationNumberBean;
import com.mitalin.nearby.bean.NearByUserBean;
import com.mitalin.nearby.bean.RecommendBookBean;
import com.mitalin.nearby.bean.SearchBookBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.view.TopBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 8-11, 19 and 21: location, the nearby list, search, a user's home page, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	/**
	 * One longitude shared by every placed user, so the distance between two users comes from
	 * their latitudes only: 0.005° of latitude is about 556 m, which is what the first nearby row
	 * shows.
	 */
	private static final double LNG = 75.0;

	@Before
	public void setUp() {
		Harness.reset();
	}

	/**
	 * Registers a user whose phone is 1380005 followed by n zero-padded to four digits, e.g. n =
	 * 11 gives 13800050011, so each n used in a test must be distinct; every user gets the
	 * password 123456 that signIn is later given.
	 */
	private static JsonObject user(int n, String name) {
		return Harness.register(name, String.format("1380005%04d", n), "123456");
	}

	/** Locates the user at this latitude, as the user's own device uploads it. */
	private static JsonObject at(JsonObject u, double lat) {
		// Sends the position as strings to the user's own Location resource on the server, then
		// returns the same object so the call can wrap user() inline.
		JsonObject where = new JsonObject();
		where.addProperty("lng", String.valueOf(LNG));
		where.addProperty("lat", String.valueOf(lat));
		Harness.call("PUT", Harness.token(u) + "/Location", where);
		return u;
	}

	/**
	 * Reads the bean straight from the adapter by position; once a header view is added, positions
	 * no longer match data indexes, so the tests call this only before adding one.
	 */
	private static String name(ListView list, int position) {
		return ((NearByUserBean) list.getAdapter().getItem(position)).getUserName();
	}

	/**
	 * Checks the upload path: a simulated GPS fix must reach the server, which shows when the
	 * neighbour's own nearby query lists this user first.
	 */
	@Test
	public void locatedLocationIsUploadedAndNearbyLoads() {
		double base = -45;
		JsonObject me = user(1, "定位者五"), neighbour = at(user(2, "邻居五"), base - 0.005);
		Harness.signIn(me, "123456");
		Application app = RuntimeEnvironment.getApplication();
		// Permissions and the GPS provider are set before the activity is built, so they are in
		// place when it asks for location during setup.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(LNG);
		fix.setLatitude(base);
		fix.setTime(System.currentTimeMillis());
		// The fix is simulated only after setup, so it goes to whatever listener the activity
		// registered on the manager.
		shadowOf(manager).simulateLocation(fix);
		ListView list = ((PullToRefreshBase<ListView>) main.findViewById(R.id.nearby_list_user)).getRefreshableView();
		Harness.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("邻居五", name(list, 0));
		// The upload is asynchronous, so the server is polled from the neighbour's side until its
		// nearest user is the one just located.
		String near = Harness.token(neighbour) + "/nearBy";
		Harness.waitFor(() -> Harness.call("GET", near, null).getAsJsonArray("data").get(0).getAsJsonObject().get("userName").getAsString().equals("定位者五"));
	}

	/**
	 * Eleven neighbours lie at 0.005° steps south of this user, so the first page of ten holds A
	 * to J, and K arrives only with the next page.
	 */
	@Test
	public void nearbyShowsNearestFirstPagesOpensAndFallsBackOnTheCache() {
		double base = -46;
		JsonObject me = at(user(10, "附近我五"), base), first = at(user(11, "附近五A"), base - 0.005);
		// i from 1 to 10 names B to K and places each 0.005 × (i + 1) degrees south, e.g. B at
		// 0.01° (about 1.1 km) and K at 0.055°.
		for (int i = 1; i < 11; i++) at(user(11 + i, "附近五" + (char) ('A' + i)), base - 0.005 * (i + 1));
		String newest = null;
		// Only the nearest neighbour owns books; newest keeps the seq of the last of its four.
		for (int i = 0; i < 4; i++) newest = Harness.book(first, "附近书" + i, "作者", 4, "好书", null);
		// No fix is simulated here, so the app's stored position is set directly before the
		// activity reads it.
		StaticData.mylongitude = String.valueOf(LNG);
		StaticData.mylatitude = String.valueOf(base);
		Harness.signIn(me, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshBase<ListView> pullView = (PullToRefreshBase<ListView>) main.findViewById(R.id.nearby_list_user);
		ListView list = pullView.getRefreshableView();
		Harness.waitFor(() -> list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("附近五A", Harness.text(row, R.id.book_view_name));
		assertEquals("556m", Harness.text(row, R.id.book_view_distance));
		assertEquals("他拥有的书共4本", Harness.text(row, R.id.book_view_hasbooknumber));
		// Row B owns no books, so all three cover slots must be invisible.
		View bookless = list.getAdapter().getView(1, null, list);
		assertEquals("1.1km", Harness.text(bookless, R.id.book_view_distance));
		for (int cover : new int[] {R.id.book_view_book1, R.id.book_view_book2, R.id.book_view_book3})
			assertEquals(View.INVISIBLE, bookless.findViewById(cover).getVisibility());
		// The first cover opens the newest book, so covers are listed newest first.
		row.findViewById(R.id.book_view_book1).performClick();
		assertEquals(newest, opened(main, BookDetailsActivity.class).getStringExtra("seq"));
		list.performItemClick(row, 0, 0);
		assertEquals("附近五A", Harness.text(Harness.next(main, HomePagerActivity.class).getWindow().getDecorView(), R.id.homepager_tv_name));

		// From the last row, a pull with a negative distance pulls up from the foot and asks for
		// the next page, whose only entry is K, the eleventh neighbour; positive distances pull
		// down to refresh.
		list.setSelection(9);
		Harness.waitFor(() -> true);
		Harness.pull(pullView, -400);
		Harness.waitFor(() -> list.getAdapter().getCount() > 10);
		assertEquals("附近五K", name(list, 10));

		list.setSelection(0);
		Harness.waitFor(() -> true);
		// With the server down, a refresh fails with the network toast and the list falls back to
		// the cached answer: ten rows starting at A, not the eleven that paging had loaded.
		Harness.SERVER.down = true;
		Harness.pull(pullView, 400);
		Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		Harness.SERVER.down = false;
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("附近五A", name(list, 0));
		// A new user 0.001° south (about 111 m) becomes the nearest, so a successful refresh must
		// put it first, even with a drag made while the refresh is running.
		at(user(22, "附近五新"), base - 0.001);
		Harness.pull(pullView, 400);
		Harness.drag(pullView, 100, 300, 100, 0); // scrolled while the refresh is on its way
		Harness.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("附近五新", name(list, 0));
		Harness.SERVER.down = true; // the cache gives the last answer, not the first
		ShadowToast.reset();
		Harness.pull(pullView, 400);
		Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		Harness.SERVER.down = false;
		assertEquals("附近五新", name(list, 0));
		list.addHeaderView(new FrameLayout(main), null, false); // the real pull-to-refresh list's loading header
		// With one header, position 1 is data index 0; opening the new nearest user's page shows
		// that the click handler subtracts the header.
		list.performItemClick(null, 1, 1);
		assertEquals("附近五新", opened(main, HomePagerActivity.class).getStringExtra("userName"));
	}

	/**
	 * Search starts from the keyboard's search action, not a button, so the helper types the text
	 * and then fires that action.
	 */
	private static void search(EditText word, String text) {
		word.setText(text);
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Pops the next started activity, so consecutive calls must follow the order in which screens
	 * were started; the returned intent lets the caller check its extras.
	 */
	private static Intent opened(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The owner is 0.02° south, about 2.2 km away; three fans like one of its books so that it
	 * tops the hot list, and eleven more books match the word 星图五, one more than a page.
	 */
	@Test
	public void searchShowsHotBooksThenFindsBooksAndUsers() {
		double base = -47;
		JsonObject owner = at(user(30, "星图主人五"), base - 0.02), like = new JsonObject();
		like.addProperty("userBookSeq", Harness.book(owner, "热书五", "作者", 4, "好书", null));
		JsonObject[] fans = new JsonObject[3];
		for (int i = 0; i < 3; i++) {
			fans[i] = user(31 + i, "搜友五" + i);
			Harness.call("POST", Harness.token(fans[i]) + "/UserBookLike", like);
		}
		for (int i = 0; i < 11; i++) Harness.book(owner, "星图五" + i, "作者", 4, "好书", null);
		StaticData.mylongitude = String.valueOf(LNG);
		StaticData.mylatitude = String.valueOf(base);
		Harness.signIn(fans[0], "123456");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = search.findViewById(R.id.hotbook_gv);
		Harness.waitFor(() -> hot.getAdapter().getCount() > 0);
		assertEquals(like.get("userBookSeq").getAsString(), ((RecommendBookBean) hot.getAdapter().getItem(0)).getSeq());

		EditText word = search.findViewById(R.id.search_ed);
		// An empty word and then a word with no search type ticked are each refused with a toast.
		search(word, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(word, "星图五");
		assertEquals("请选择搜索的类型", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.search_cb_book).performClick();
		search(word, "星图五");
		Harness.waitFor(() -> search.findViewById(R.id.searchbook_list) != null);
		PullToRefreshBase<ListView> pullView = search.findViewById(R.id.searchbook_list);
		ListView list = pullView.getRefreshableView();
		// Eleven books match but a page holds ten; the first row is 星图五10, the newest.
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星图五10", Harness.text(row, R.id.searchbook_tv_name));
		assertEquals("2.2km", Harness.text(row, R.id.searchbook_tv_distance));
		// A book added after the search must come first once the list is refreshed.
		String added = Harness.book(owner, "星图五新", "作者", 4, "好书", null);
		Harness.pull(pullView, 400);
		Harness.drag(pullView, 100, 300, 100, 0);
		Harness.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(added, ((SearchBookBean) list.getAdapter().getItem(0)).getSeq());
		list.setSelection(9);
		Harness.waitFor(() -> true);
		Harness.pull(pullView, -400);
		// The next page brings the count to 12: the eleven earlier matches plus the new book.
		Harness.waitFor(() -> list.getAdapter().getCount() == 12);
		row = list.getAdapter().getView(0, null, list);
		// With the header added, position 1 maps to the first book, the one just added; the row's
		// relation button then opens a chat addressed to the owner's seq.
		list.addHeaderView(new FrameLayout(search), null, false);
		list.performItemClick(row, 1, 1);
		assertEquals(added, opened(search, BookDetailsActivity.class).getStringExtra("seq"));
		row.findViewById(R.id.searchbook_tv_relation).performClick();
		assertEquals(Harness.seq(owner), opened(search, ChatActivity.class).getStringExtra("toSeq"));

		// Ticking the user type unticks the book type, so only one search type is active at a
		// time.
		search.findViewById(R.id.search_cb_user).performClick();
		assertFalse(((CheckBox) search.findViewById(R.id.search_cb_book)).isChecked());
		search(word, "搜友五");
		Harness.waitFor(() -> search.findViewById(R.id.searchuser_list) != null);
		ListView users = ((PullToRefreshBase<ListView>) search.findViewById(R.id.searchuser_list)).getRefreshableView();
		assertEquals(3, users.getAdapter().getCount());
		users.addHeaderView(new FrameLayout(search), null, false);
		// Position 2 minus the header is the second match, 搜友五1.
		users.performItemClick(null, 2, 2);
		assertEquals("搜友五1", Harness.text(Harness.next(search, HomePagerActivity.class).getWindow().getDecorView(), R.id.homepager_tv_name));
	}

	/**
	 * Parses three beans from JSON to check the adapter's formatting without a server: 850.7 shows
	 * as 850m with the fraction dropped, 1000 stays in metres, 2500 becomes 2.5km; gender 01 gets
	 * 他, and 02 and 03 get 她.
	 */
	@Test
	public void nearbyRowsShowMetresOrKilometresAndHisOrHerBookCount() {
		ArrayList<NearByUserBean> users = new Gson().fromJson("[{gender:'01',distance:850.7,bookCount:'3',bookList:[]},"
				+ "{gender:'02',distance:1000,bookCount:'0',bookList:[]},{gender:'03',distance:2500,bookCount:'1',bookList:[]}]",
				new TypeToken<ArrayList<NearByUserBean>>() {
				}.getType());
		NearByAdapter adapter = new NearByAdapter(RuntimeEnvironment.getApplication(), users);
		String[] shown = {"850m 他拥有的书共3本", "1000m 她拥有的书共0本", "2.5km 她拥有的书共1本"};
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(shown[i], Harness.text(row, R.id.book_view_distance) + " " + Harness.text(row, R.id.book_view_hasbooknumber));
		}
	}

	/**
	 * Eleven books with a first page of nine in the grid, while the count line shows 11 from the
	 * start; a pull down on the scroll view loads the last two, and the toast says that all data
	 * is loaded.
	 */
	@Test
	public void homePageShowsTheUsersBooksPagedAndOpensABookOrAChat() {
		JsonObject owner = user(40, "主页五");
		String newest = null;
		for (int i = 0; i < 11; i++) newest = Harness.book(owner, "主页书五" + i, "作者", 4, "好书", null);
		Harness.signIn(user(41, "访客五"), "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePagerActivity.class)
				.putExtra("userSeq", Harness.seq(owner)).putExtra("userName", "主页五");
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, intent).setup().get();
		GridView grid = home.findViewById(R.id.homepager_gv_book);
		Harness.waitFor(() -> grid.getAdapter().getCount() == 9);
		View page = home.getWindow().getDecorView();
		assertEquals("主页五", Harness.text(page, R.id.homepager_tv_name));
		assertEquals("主页五共拥有11本书", Harness.text(page, R.id.homepager_tv_books));
		Harness.pull(home.findViewById(R.id.homepager_scroll), 400);
		Harness.waitFor(() -> grid.getAdapter().getCount() == 11);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		assertEquals(newest, opened(home, BookDetailsActivity.class).getStringExtra("seq"));
		// The top bar's mail icon opens a chat addressed to the owner's seq.
		home.findViewById(R.id.view_topbar_imgvi_email).performClick();
		assertEquals(Harness.seq(owner), opened(home, ChatActivity.class).getStringExtra("toSeq"));
	}

	@Test
	public void settingsOpenTheirScreensAndLogOut() throws Exception {
		JsonObject me = user(50, "设置五");
		Harness.signIn(me, "123456");
		// An unread-message count is saved in the local database first, so that logging out can be
		// checked to empty it.
		InformationNumberBean unread = new InformationNumberBean();
		unread.setSeq("1");
		unread.setNumber(2);
		MyCommentUtils.GetDbUtils(RuntimeEnvironment.getApplication()).save(unread);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_rl_safety).performClick();
		// The password screen opened from settings carries the change-password title and is kept
		// open, so that logging out can be checked to finish it along with settings.
		ForgetPassActivity change = Harness.next(set, ForgetPassActivity.class);
		assertEquals("修改密码", ((TopBarView) change.findViewById(R.id.forgetpass_topbar)).txtTitle.getText().toString());
		set.findViewById(R.id.set_rl_about).performClick();
		opened(set, AboutActivity.class);
		set.findViewById(R.id.set_rl_feedback).performClick();
		opened(set, FeedBackActivity.class);

		// Logout finishes asynchronously: the test waits for the login screen, then checks that
		// the stored token and login name are blank, the unread table is empty and a server call
		// with the old token fails.
		set.findViewById(R.id.set_btn_exit).performClick();
		Harness.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		opened(set, LoginActivity.class);
		assertTrue(set.isFinishing() && change.isFinishing());
		assertEquals("", Harness.pref("userToken"));
		assertEquals("", Harness.pref("userLoginName"));
		assertEquals(0, MyCommentUtils.GetDbUtils(set).findAll(InformationNumberBean.class).size());
		assertThrows(AssertionError.class, () -> Harness.call("GET", "UserInfo/" + Harness.token(me), null));
	}

	@Test
	public void feedbackIsSentAndClosesTheScreenButNotWhenEmpty() {
		JsonObject me = user(60, "反馈五");
		Harness.signIn(me, "123456");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View submit = feedback.findViewById(R.id.feedback_btn_submit);
		submit.performClick();
		assertEquals("您没有输入任何意见", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.feedback_ed_suggest)).setText("希望能按距离筛选");
		submit.performClick();
		Harness.waitFor(feedback::isFinishing);
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Harness.SERVER.feedback().contains(Harness.seq(me) + ": 希望能按距离筛选"));
	}
}
