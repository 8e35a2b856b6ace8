package com.mitalin.nearby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitalin.nearby.commonutils.SharedPreferenceUtils;
import com.mitalin.nearby.staticData.ServerUrl;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once for the tests, and waits on the main looper. */
public final class Harness {
	/** The build reserves the port and points the app's setting nearby.server at it. */
	public static final StubServer SERVER = StubServer.start("127.0.0.1", Integer.getInteger("stub.port"));

	/** Clears the app's static state that outlives one test's application. */
	public static void reset() {
		SERVER.down = false;
		com.mitalin.nearby.staticData.StackManager.stackList.clear();
		com.mitalin.nearby.commonutils.ProgressDialogUtils.customProgressDialog = null;
		com.mitalin.nearby.commonutils.MyCommentUtils.dbUtils = null;
		com.mitalin.nearby.staticData.StaticData.mylatitude = "";
		com.mitalin.nearby.staticData.StaticData.mylongitude = "";
		com.mitalin.nearby.staticData.StaticData.INDUSTRY_TYPE.clear();
		com.wanglun.photoselect.CameraUtils.PHOTOSELECTMODEL = null;
		// The host's media player plays any source as a 0.2 s sound (the scan's beep).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		return controller.setup().get();
	}

	/** Calls the server as another device would; answers the whole envelope (fails on another code). */
	public static JsonObject call(String method, String path, Object body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl.RootUrl + path).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
				}
			}
			JsonObject answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
			assertTrue(answer.toString(), answer.get("code").getAsString().equals("200"));
			return answer;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user on the server (gender "01"); answers its data {username, seq, token, gender}. */
	public static JsonObject register(String nickname, String phone, String password) {
		call("POST", "Regist/" + phone, null);
		JsonObject form = new JsonObject();
		form.addProperty("nickname", nickname);
		form.addProperty("sex", "01");
		form.addProperty("phone", phone);
		form.addProperty("password", password);
		form.addProperty("verification", SERVER.lastCode(phone));
		return call("PUT", "RegistStepOne", form).getAsJsonObject("data");
	}

	/** Keeps the user as the app's signed-in account, as a log-in does. */
	public static void signIn(JsonObject user, String password) {
		save("userName", user.get("username").getAsString());
		save("userLoginName", user.get("username").getAsString());
		save("userPass", password);
		save("userId", seq(user));
		save("userToken", token(user));
		save("userSex", user.get("gender").getAsString());
	}

	/** The user's token in the server's user data. */
	public static String token(JsonObject user) {
		return user.get("token").getAsString();
	}

	/** The user's seq in the server's user data. */
	public static String seq(JsonObject user) {
		return user.get("seq").getAsString();
	}

	/** Adds a book (type "1") as the user's own device does; answers its seq. */
	public static String book(JsonObject user, String name, String author, int rate, String comment, String isbn) {
		JsonObject b = new JsonObject();
		b.addProperty("name", name);
		b.addProperty("author", author);
		b.addProperty("rate", rate);
		b.addProperty("comment", comment);
		b.addProperty("isbn", isbn);
		b.addProperty("type", "1");
		return call("POST", token(user) + "/UserBook", b).getAsJsonObject("data").get("seq").getAsString();
	}

	/** The HTTP status the server answers a GET of the path with. */
	public static int status(String path) throws Exception {
		return ((HttpURLConnection) new URL(ServerUrl.RootUrl + path).openConnection()).getResponseCode();
	}

	/** The app's saved preference under the key. */
	public static String pref(String key) {
		return SharedPreferenceUtils.getFromSharedPreference(null, key);
	}

	/** The text of the TextView with this id in the activity, or null when there is none. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with this id in the view, or null when there is none. */
	public static String text(View v, int id) {
		TextView t = v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** Drags a finger over the view from (x0, y0) to (x1, y1) in ten moves and lets go. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Pulls a finger down (dy > 0) from the view's top or up from its bottom, in its middle, as a pull to refresh. */
	public static void pull(View v, float dy) {
		float y = dy > 0 ? 5 : v.getHeight() - 5;
		drag(v, v.getWidth() / 2f, y, v.getWidth() / 2f, y + dy);
	}

	private static void save(String key, String value) {
		SharedPreferenceUtils.saveToSharedPreference(null, key, value);
	}
}
