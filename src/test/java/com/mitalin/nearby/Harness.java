package com.mitalin.nearby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		com.mitalin.nearby.staticData.StackManager.stackList.clear();
		com.mitalin.nearby.commonutils.ProgressDialogUtils.customProgressDialog = null;
		com.mitalin.nearby.commonutils.MyCommentUtils.dbUtils = null;
		com.mitalin.nearby.staticData.StaticData.mylatitude = "";
		com.mitalin.nearby.staticData.StaticData.mylongitude = "";
		com.mitalin.nearby.staticData.StaticData.INDUSTRY_TYPE.clear();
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
		save("userId", user.get("seq").getAsString());
		save("userToken", user.get("token").getAsString());
		save("userSex", user.get("gender").getAsString());
	}

	private static void save(String key, String value) {
		SharedPreferenceUtils.saveToSharedPreference(null, key, value);
	}
}
