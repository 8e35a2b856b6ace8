/*
 * Robolectric tests that drive the account screens through their views and check the results
 * against the server object in Harness: registration with a camera or gallery avatar, form
 * validation toasts, log-in by phone and password, the two third-party sign-in buttons, password
 * reset and change, the agreement page and automatic log-in from the splash screen. Each test
 * clicks widgets by id, waits with Harness.waitFor for background work, and asserts on toasts,
 * started intents, saved preferences and server status codes. Harness.next takes the next started
 * intent and checks its target screen.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.mitalin.nearby.activity.AgreementActivity;
import com.mitalin.nearby.activity.ForgetPassActivity;
import com.mitalin.nearby.activity.LoginActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.RegisterActivity;
import com.mitalin.nearby.activity.SetActivity;
import com.mitalin.nearby.activity.SplashActivity;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.SPUtils;
import com.mitalin.nearby.view.TopBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Jobs 1 (automatic log-in), 2 to 6: register, log in, QQ / Weibo, password, agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Runs before every test, so no test depends on accounts, codes or preferences left by
	 * another.
	 */
	@Before
	public void setUp() {
		Harness.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Registers with a camera photo: the test fills the camera's output file itself, answers the
	 * crop request, gets a code from the server, sends the form and expects Main, a stored photo,
	 * the saved sex and a working automatic log-in.
	 */
	@Test
	public void registerWithAvatarOpensMain() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_btn_register).performClick();
		RegisterActivity reg = Harness.next(login, RegisterActivity.class);
		reg.findViewById(R.id.register_iv_head).performClick();
		((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		Intent camera = shadowOf(reg).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Nothing takes a picture under Robolectric, so the test writes the JPEG at the requested
		// path; try-with-resources closes the file before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			avatar().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A null data intent is what a camera that saved to EXTRA_OUTPUT returns.
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		crop(reg);
		// The girl option is checked here; the assertion on userSex "01" below depends on this
		// choice.
		reg.findViewById(R.id.register_cb_girl).performClick();
		type(reg, R.id.register_ed_nickname, "书友甲");
		type(reg, R.id.register_ed_phone, "13800040001");
		TextView send = reg.findViewById(R.id.register_tv_send);
		send.performClick();
		// The first tick must read 60 seconds with clicks disabled, which CountDown's rounding
		// gives for a 60000 ms timer.
		Harness.waitFor(() -> send.getText().toString().equals("60秒后重新获取") && !send.isClickable());
		// Waits until the server has issued a code for this number, then types that code.
		Harness.waitFor(() -> Harness.SERVER.lastCode("13800040001") != null);
		type(reg, R.id.register_ed_verification, Harness.SERVER.lastCode("13800040001"));
		type(reg, R.id.register_ed_pass, "secret1");
		reg.findViewById(R.id.register_cb_agreement).performClick();
		reg.findViewById(R.id.register_btn_confirm).performClick();
		// peek leaves the intent in place so Harness.next can take it and check its target.
		Harness.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Harness.next(reg, MainActivity.class);
		// A 200 from the photo endpoint of the id saved under userId shows the avatar was uploaded
		// for the new account.
		assertEquals(200, Harness.status("User/Info/" + Harness.pref("userId") + "/Photo"));
		assertEquals("01", Harness.pref("userSex"));
		relaunchLogsIn();
	}

	/**
	 * Walks the confirm button through every check in the order the form makes them: each step
	 * fixes one more field and expects the toast for the next missing or wrong one.
	 */
	@Test
	public void registerFormChecksItsInput() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// An empty phone makes the send-code button toast at once, so no waiting is needed.
		reg.findViewById(R.id.register_tv_send).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// Each row is {action, value, expected toast}: the one-character nickname "甲" gets the
		// 2–12 length message, a five-digit password the 6–18 message, and after agreeing only the
		// missing avatar remains.
		String[][] steps = {{"", "", "请先选择性别"}, {"sex", "", "昵称不能为空"}, {"nickname", "甲", "请输入2-12位昵称"},
				{"nickname", "书友乙", "手机不能为空"}, {"phone", "1234", "手机号不符合规范"},
				{"phone", "13800040002", "验证码不能为空"}, {"code", "123456", "密码不能为空"}, {"pass", "12345", "请输入6-18位密码"},
				{"pass", "123456", "请同意用户协议"}, {"agree", "", "请上传用户头像"}};
		// A row whose first cell is empty changes nothing, so the first click sees a blank form.
		for (String[] s : steps) {
			switch (s[0]) {
				case "sex": reg.findViewById(R.id.register_iv_boy).performClick(); break;
				case "nickname": type(reg, R.id.register_ed_nickname, s[1]); break;
				case "phone": type(reg, R.id.register_ed_phone, s[1]); break;
				case "code": type(reg, R.id.register_ed_verification, s[1]); break;
				case "pass": type(reg, R.id.register_ed_pass, s[1]); break;
				case "agree": reg.findViewById(R.id.register_cb_agreement).performClick(); break;
			}
			reg.findViewById(R.id.register_btn_confirm).performClick();
			// The toast is shown during the click itself, so the latest toast is checked right
			// away.
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * An existing account already holds the nickname; the new form sends a wrong code, then the
	 * right one, and must be refused both times without starting any screen.
	 */
	@Test
	public void registerRefusesWrongCodeAndTakenNickname() {
		Harness.register("书友丙", "13800040003", "secret1");
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		reg.findViewById(R.id.register_iv_head).performClick();
		((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		crop(reg);
		reg.findViewById(R.id.register_cb_boy).performClick();
		type(reg, R.id.register_ed_nickname, "书友丙");
		type(reg, R.id.register_ed_phone, "13800040004");
		reg.findViewById(R.id.register_tv_send).performClick();
		Harness.waitFor(() -> Harness.SERVER.lastCode("13800040004") != null);
		// "x" passes the form's own checks and is refused only after the request, hence the
		// waitFor below.
		type(reg, R.id.register_ed_verification, "x");
		type(reg, R.id.register_ed_pass, "secret1");
		reg.findViewById(R.id.register_cb_agreement).performClick();
		reg.findViewById(R.id.register_btn_confirm).performClick();
		Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With the code corrected, the refusal that follows can only come from the taken nickname.
		type(reg, R.id.register_ed_verification, Harness.SERVER.lastCode("13800040004"));
		reg.findViewById(R.id.register_btn_confirm).performClick();
		Harness.waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	/**
	 * The phone number goes in the name field; the saved userName must come back as the account's
	 * nickname.
	 */
	@Test
	public void loginWithPhoneOpensMain() {
		Harness.register("书友丁", "13800040005", "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_ed_name, "13800040005");
		type(login, R.id.login_ed_pass, "secret1");
		login.findViewById(R.id.login_btn_login).performClick();
		Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Harness.next(login, MainActivity.class);
		assertEquals("书友丁", Harness.pref("userName"));
	}

	/**
	 * Empty name and then empty password are refused at once; the wrong password needs the
	 * server's answer, and the login screen must stay open.
	 */
	@Test
	public void loginChecksInputAndRefusesWrongPassword() {
		Harness.register("书友戊", "13800040006", "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("昵称或手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_ed_name, "书友戊");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_ed_pass, "wrong1");
		login.findViewById(R.id.login_btn_login).performClick();
		Harness.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Runs once per sign-in button: the first sign-in creates an account whose nickname prefix
	 * names the service and stores an avatar; a second sign-in with the same button must return
	 * the same user id, not a new account.
	 */
	@Test
	public void qqAndWeiboSignInMakeAnAccountOnceThenLogIn() throws Exception {
		for (int button : new int[]{R.id.login_ll_qq, R.id.login_ll_sina}) {
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			login.findViewById(button).performClick();
			Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			Harness.next(login, MainActivity.class);
			// Kept before the second sign-in so the ids can be compared after it.
			String seq = Harness.pref("userId");
			assertTrue(Harness.pref("userName").startsWith(button == R.id.login_ll_qq ? "qq本机" : "wb本机"));
			assertEquals(200, Harness.status("User/Info/" + seq + "/Photo"));
			LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
			again.findViewById(button).performClick();
			Harness.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
			Harness.next(again, MainActivity.class);
			assertEquals(seq, Harness.pref("userId"));
		}
	}

	/** A new QQ account opens Main when its picture can't be read, kept or uploaded; the account stays. */
	@Test
	public void qqSignInOpensMainWhenTheAvatarFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getFilesDir(), "QQ_avatar.png"), kept = new File(app.getCacheDir(), "nearby.jpg");
		// Three rounds: 0 puts a folder where the picture is read, 1 a folder where the app keeps
		// its copy, and 2 makes only the upload fail after the account exists. Each must still
		// reach Main with no photo stored.
		for (int fault = 0; fault < 3; fault++) {
			app.getSharedPreferences("sharesdk_local", 0).edit().clear().commit(); // another QQ account
			picture.delete();
			if (fault == 0) picture.mkdirs(); // a folder stands where the picture should be
			if (fault == 1) kept.mkdirs();
			// Clearing the loader's cache makes each round load the picture afresh, so an image
			// from an earlier round cannot hide this round's fault.
			MyImageLoader.clearCache();
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			login.findViewById(R.id.login_ll_qq).performClick();
			// The token saved before the click; a change means the new account's log-in has been
			// stored.
			String token = Harness.pref("userToken");
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// Runs main-looper tasks one at a time until the token changes, for at most 1000
			// tries, sleeping 5 ms when idle; only then is the server taken down, so round 2 fails
			// the upload and not the sign-up.
			for (int i = 0; i < 1000 && Harness.pref("userToken").equals(token); i++) {
				if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
			}
			Harness.SERVER.down = fault == 2; // the upload, once the account is made, fails
			Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			// Brought back once Main has started, so the status check below reaches the server.
			Harness.SERVER.down = false;
			Harness.next(login, MainActivity.class);
			// 404 means no photo was stored; the message names the failing round.
			assertEquals("fault " + fault, 404, Harness.status("User/Info/" + Harness.pref("userId") + "/Photo"));
			// Both paths are removed for the next round; delete works on the folders since mkdirs
			// left them empty.
			kept.delete();
			picture.delete();
		}
	}

	/**
	 * Resets the password through the forget screen, waits out the delay after the success toast,
	 * then proves the new password by calling the Login endpoint directly with the phone number.
	 */
	@Test
	public void forgottenPasswordIsResetThenLoginOpens() {
		Harness.register("书友己", "13800040007", "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_tv_forgetpass).performClick();
		ForgetPassActivity forget = Harness.next(login, ForgetPassActivity.class);
		type(forget, R.id.forgetpass_ed_phone, "13800040007");
		TextView send = forget.findViewById(R.id.forgetpass_tv_verification);
		send.performClick();
		Harness.waitFor(() -> send.getText().toString().equals("60秒后重新获取") && !send.isClickable());
		Harness.waitFor(() -> Harness.SERVER.lastCode("13800040007") != null);
		type(forget, R.id.forgetpass_ed_verification, Harness.SERVER.lastCode("13800040007"));
		type(forget, R.id.forgetpass_ed_newpass, "newpass1");
		forget.findViewById(R.id.forgetpass_btn_confirm).performClick();
		Harness.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the paused main looper by 2 s, so the delayed step that opens Login runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Harness.next(forget, LoginActivity.class);
		JsonObject form = new JsonObject();
		// The Login form's nickname field accepts a phone number too, as the phone log-in test
		// above shows through the screen.
		form.addProperty("nickname", "13800040007");
		form.addProperty("password", "newpass1");
		assertEquals("书友己", Harness.call("POST", "Login", form).getAsJsonObject("data").get("username").getAsString());
	}

	/**
	 * Opened from settings, the same ForgetPassActivity shows a change-password title. A
	 * seven-digit phone fails the send check and a five-character password fails the confirm
	 * check, both answered during the click.
	 */
	@Test
	public void changePasswordFromSettingsChecksInput() {
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		set.findViewById(R.id.set_rl_safety).performClick();
		ForgetPassActivity change = Harness.next(set, ForgetPassActivity.class);
		assertEquals("修改密码", ((TopBarView) change.findViewById(R.id.forgetpass_topbar)).txtTitle.getText().toString());
		type(change, R.id.forgetpass_ed_phone, "1380004");
		change.findViewById(R.id.forgetpass_tv_verification).performClick();
		assertEquals("手机号不符合规范", ShadowToast.getTextOfLatestToast());
		type(change, R.id.forgetpass_ed_phone, "13800040008");
		type(change, R.id.forgetpass_ed_verification, "123456");
		type(change, R.id.forgetpass_ed_newpass, "12345");
		change.findViewById(R.id.forgetpass_btn_confirm).performClick();
		assertEquals("密码不符合规范", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The agreement page must load, through loadDataWithBaseURL, HTML that contains the contract
	 * the server returns for UserContract.
	 */
	@Test
	public void agreementShowsTheServersContract() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		reg.findViewById(R.id.register_tv_agreement).performClick();
		AgreementActivity agreement = Harness.next(reg, AgreementActivity.class);
		WebView web = agreement.findViewById(R.id.agreement_web);
		Harness.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Fetched from the server, so the check does not depend on a fixed contract text.
		String contract = Harness.call("GET", "UserContract", null).getAsJsonObject("data").get("userContract").getAsString();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(contract));
	}

	/**
	 * After a relaunch logs in, the saved token must differ from the one sign-in gave, so the
	 * launch fetched a new one; with the server down the same launch must fall back to Login.
	 */
	@Test
	public void splashLogsInWithTheSavedAccount() {
		JsonObject user = Harness.register("书友庚", "13800040009", "secret1");
		Harness.signIn(user, "secret1");
		relaunchLogsIn();
		assertNotEquals(Harness.token(user), Harness.pref("userToken"));
		Harness.SERVER.down = true; // with no server the launch goes on to Login
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advances 2.5 s of main-looper time, the delay before the splash moves on.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Harness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Harness.next(splash, LoginActivity.class);
	}

	/** A later launch with the saved account logs in by itself after 2.5 s. */
	private static void relaunchLogsIn() {
		// Saves SplashActivity.IS_FIRST as true before launching, the state in which this helper
		// expects the splash to log in.
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), SplashActivity.IS_FIRST, true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Harness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Harness.next(splash, MainActivity.class);
	}

	/**
	 * Sets the text directly, without key events; input filters and text watchers on the field
	 * still run.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * A 100 × 100 ARGB bitmap filled with one colour, giving the camera file and the crop result a
	 * real image to carry.
	 */
	private static Bitmap avatar() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		return bitmap;
	}

	/** The crop screen answers with the cropped picture in "data". */
	private static void crop(Activity activity) {
		// get consumes the crop intent, so a later peek sees only what starts after cropping.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// Checks that the app asked for the system crop action before answering it.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", avatar()));
	}
}
