package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.bean.NearByUserBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.staticData.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-11, 19 and 21: location, the nearby list, search, a user's home page, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	private static final double LNG = 75.0;

	@Before
	public void setUp() {
		Harness.reset();
		MyCommentUtils.dbUtils = null;
	}

	private static JsonObject user(int n, String name) {
		return Harness.register(name, String.format("1380005%04d", n), "123456");
	}

	/** Locates the user at this latitude, as the user's own device uploads it. */
	private static JsonObject at(JsonObject u, double lat) {
		JsonObject where = new JsonObject();
		where.addProperty("lng", String.valueOf(LNG));
		where.addProperty("lat", String.valueOf(lat));
		Harness.call("PUT", u.get("token").getAsString() + "/Location", where);
		return u;
	}

	private static String book(JsonObject owner, String name) {
		JsonObject b = new JsonObject();
		b.addProperty("name", name);
		b.addProperty("author", "作者");
		b.addProperty("rate", "4");
		b.addProperty("comment", "好书");
		b.addProperty("type", "1");
		return Harness.call("POST", owner.get("token").getAsString() + "/UserBook", b).getAsJsonObject("data").get("seq").getAsString();
	}

	/** Drags a finger down (dy > 0) or up over the view, as a pull does. */
	private static void pull(View v, float dy) {
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] at = {0, dy / 10, dy, dy};
		float y = dy > 0 ? 5 : v.getHeight() - 5;
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], v.getWidth() / 2f, y + at[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static ListView nearbyList(Activity main) {
		return ((PullToRefreshBase<ListView>) main.findViewById(R.id.nearby_list_user)).getRefreshableView();
	}

	private static String name(ListView list, int position) {
		return ((NearByUserBean) list.getAdapter().getItem(position)).getUserName();
	}

	@Test
	public void locatedLocationIsUploadedAndNearbyLoads() {
		double base = -45;
		JsonObject me = user(1, "定位者五"), neighbour = at(user(2, "邻居五"), base - 0.005);
		Harness.signIn(me, "123456");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(LNG);
		fix.setLatitude(base);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		ListView list = nearbyList(main);
		Harness.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("邻居五", name(list, 0));
		String near = neighbour.get("token").getAsString() + "/nearBy";
		Harness.waitFor(() -> Harness.call("GET", near, null).getAsJsonArray("data").get(0).getAsJsonObject().get("userName").getAsString().equals("定位者五"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyShowsNearestFirstPagesOpensAndFallsBackOnTheCache() {
		double base = -46;
		JsonObject me = at(user(10, "附近我五"), base), first = null;
		for (int i = 0; i < 11; i++) {
			JsonObject u = at(user(11 + i, "附近五" + (char) ('A' + i)), base - 0.005 * (i + 1));
			first = first == null ? u : first;
		}
		String newest = null;
		for (int i = 0; i < 4; i++) newest = book(first, "附近书" + i);
		StaticData.mylongitude = String.valueOf(LNG);
		StaticData.mylatitude = String.valueOf(base);
		Harness.signIn(me, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshBase<ListView> pullView = (PullToRefreshBase<ListView>) main.findViewById(R.id.nearby_list_user);
		ListView list = pullView.getRefreshableView();
		Harness.waitFor(() -> list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("附近五A", text(row, R.id.book_view_name));
		assertEquals("556m", text(row, R.id.book_view_distance));
		assertEquals("他拥有的书共4本", text(row, R.id.book_view_hasbooknumber));
		assertEquals("1.1km", text(list.getAdapter().getView(1, null, list), R.id.book_view_distance));
		row.findViewById(R.id.book_view_book1).performClick();
		Intent book = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(newest, book.getStringExtra("seq"));
		list.performItemClick(row, 0, 0);
		assertEquals("附近五A", text(Harness.next(main, HomePagerActivity.class).getWindow().getDecorView(), R.id.homepager_tv_name));

		list.setSelection(9);
		Harness.waitFor(() -> true);
		pull(pullView, -400);
		Harness.waitFor(() -> list.getAdapter().getCount() > 10);
		assertEquals("附近五K", name(list, 10));

		list.setSelection(0);
		Harness.waitFor(() -> true);
		Harness.SERVER.down = true;
		try {
			pull(pullView, 400);
			Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Harness.SERVER.down = false;
		}
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("附近五A", name(list, 0));
		at(user(22, "附近五新"), base - 0.001);
		pull(pullView, 400);
		Harness.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("附近五新", name(list, 0));
	}
}
