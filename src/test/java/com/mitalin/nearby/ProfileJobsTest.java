/*
 * Robolectric tests for editing the profile and for updating the app, driven through the screens
 * against the test server that Harness provides. Each test resets Harness and clears the version
 * the server reports, which updateVersionCompare then sets for each case. The profile tests write
 * data through the server, sign in, open screens and poll with Harness.waitFor until asynchronous
 * loads arrive. Pickers are reached through popup() and turned by drag(), which fakes a touch
 * gesture. Started activities and services are taken from Robolectric's shadows and then answered
 * or built by hand, since Robolectric does not run them.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.mitalin.nearby.activity.AboutActivity;
import com.mitalin.nearby.activity.EditPersonInformationActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SetActivity;
import com.mitalin.nearby.commonutils.DownLoadService;
import com.mitalin.nearby.staticData.ServerUrl;
import com.mitalin.nearby.staticData.StaticData;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	@Before
	public void setUp() {
		Harness.reset();
		Harness.SERVER.version = null;
	}

	/** Job 18: Main, Me, my name -> edit profile: loaded values; avatar, name, sex, birthday, industry -> saved. */
	@Test
	public void editProfile() throws Exception {
		// The profile is written straight to the server before sign-in so the editor's loaded
		// values can be checked: a birthday, gender code 02 and industry code 03, which the editor
		// shows as 教育.
		JsonObject user = Harness.register("资料甲", "13800080001", "secret1");
		String token = Harness.token(user);
		JsonObject form = new JsonObject();
		form.addProperty("birthday", "1990-05-06");
		form.addProperty("gender", "02");
		form.addProperty("industry", "03");
		Harness.call("PUT", "UserBasicInfo/" + token, form);
		Harness.signIn(user, "secret1");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tv_me).performClick();
		// After the Me tab is opened, the test waits until StaticData holds all eight industry
		// types before opening the editor that turns code 03 into a name.
		Harness.waitFor(() -> StaticData.INDUSTRY_TYPE.size() == 8);
		main.findViewById(R.id.homepager_tv_name).performClick();
		Activity edit = Harness.next(main, EditPersonInformationActivity.class);
		Harness.waitFor(() -> Harness.text(edit, R.id.editpersoninformation_tv_work).equals("教育"));
		assertEquals("资料甲", Harness.text(edit, R.id.editpersoninformation_ed_name));
		assertTrue(((CheckBox) edit.findViewById(R.id.editpersoninformation_cb_boy)).isChecked());
		assertEquals("1990-05-06", Harness.text(edit, R.id.editpersoninformation_tv_birthday));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
		edit.findViewById(R.id.editpersoninformation_rl_head).performClick();
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick(); // 从相册选择
		// Picking from the album starts an ACTION_PICK; its result leads to a crop request, and
		// the crop's result carries a 100 × 100 bitmap as data, which becomes the new avatar.
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		((TextView) edit.findViewById(R.id.editpersoninformation_ed_name)).setText("资料乙");
		// A new name, the girl box, a birthday of 1988-05-10 and the industry 文化传媒 are chosen
		// next, each picker closing through its own submit button.
		edit.findViewById(R.id.editpersoninformation_cb_girl).performClick();
		edit.findViewById(R.id.editpersoninformation_rl_birthday).performClick();
		View time = popup().getContentView();
		drag(time.findViewById(R.id.popupwindow_selecttime_year), 2);
		drag(time.findViewById(R.id.popupwindow_selecttime_month), -4);
		drag(time.findViewById(R.id.popupwindow_selecttime_day), -9);
		time.findViewById(R.id.popupwindow_selecttime_submit).performClick();
		assertEquals("1988-05-10", Harness.text(edit, R.id.editpersoninformation_tv_birthday));
		edit.findViewById(R.id.editpersoninformation_rl_work).performClick();
		View career = popup().getContentView();
		drag(career.findViewById(R.id.popupwindow_selectcareer), -5);
		career.findViewById(R.id.popupwindow_selectcareer_submit).performClick();
		assertEquals("文化传媒", Harness.text(edit, R.id.editpersoninformation_tv_work));

		// One confirm uploads the avatar and saves the details; both toasts and the finished
		// screen are required, then the server must serve the photo as a JPEG at
		// User/Info/<seq>/Photo.
		edit.findViewById(R.id.editpersoninformation_btn_confirm).performClick();
		Harness.waitFor(() -> edit.isFinishing() && ShadowToast.showedToast("头像上传成功"));
		assertTrue(ShadowToast.showedToast("信息修改成功"));
		HttpURLConnection photo = (HttpURLConnection) new URL(ServerUrl.RootUrl + "User/Info/" + Harness.seq(user) + "/Photo").openConnection();
		assertEquals("image/jpeg", photo.getContentType());
		// A fresh editor must load the saved values back, and the stored userName preference must
		// follow the new name.
		Activity again = Robolectric.buildActivity(EditPersonInformationActivity.class).setup().get();
		Harness.waitFor(() -> Harness.text(again, R.id.editpersoninformation_ed_name).equals("资料乙"));
		assertTrue(((CheckBox) again.findViewById(R.id.editpersoninformation_cb_girl)).isChecked());
		assertEquals("1988-05-10", Harness.text(again, R.id.editpersoninformation_tv_birthday));
		assertEquals("文化传媒", Harness.text(again, R.id.editpersoninformation_tv_work));
		assertEquals("资料乙", Harness.pref("userName"));
	}

	/** Job 18's name rule: empty or over 12 characters is refused with a message; 12 are saved. */
	@Test
	public void profileNameLength() {
		// Thirteen characters are refused and twelve are saved, so the limit counts characters:
		// twelve Chinese characters pass.
		JsonObject user = Harness.register("资料丙", "13800080002", "secret1");
		Harness.signIn(user, "secret1");
		Activity edit = Robolectric.buildActivity(EditPersonInformationActivity.class).setup().get();
		TextView name = edit.findViewById(R.id.editpersoninformation_ed_name);
		Harness.waitFor(() -> name.getText().toString().equals("资料丙"));
		name.setText("");
		edit.findViewById(R.id.editpersoninformation_btn_confirm).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("一二三四五六七八九十甲乙丙");
		edit.findViewById(R.id.editpersoninformation_btn_confirm).performClick();
		assertEquals("用户名不能大于12个字符", ShadowToast.getTextOfLatestToast());
		name.setText("一二三四五六七八九十甲乙");
		edit.findViewById(R.id.editpersoninformation_cb_girl).performClick(); // neither sex is ticked: "03"
		edit.findViewById(R.id.editpersoninformation_btn_confirm).performClick();
		Harness.waitFor(edit::isFinishing);
		// The server's copy is read back to confirm that the twelve-character name and gender 03
		// were stored.
		JsonObject saved = Harness.call("GET", "UserInfo/" + Harness.token(user), null).getAsJsonObject("data");
		assertEquals("一二三四五六七八九十甲乙", saved.get("username").getAsString());
		assertEquals("03", saved.get("gender").getAsString());
	}

	/** Job 20: Settings, about, check for an update -> dialog; 立即更新 downloads with progress, the installer opens. */
	@Test
	public void updateApp() throws Exception {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_rl_about).performClick();
		Activity about = Harness.next(set, AboutActivity.class);
		// Sent before any update dialog exists, so the screen must take a progress update while no
		// progress dialog is open.
		about.sendBroadcast(new Intent(DownLoadService.ACTION_UPDATA).putExtra("progress", 40)); // a download still running
		about.findViewById(R.id.about_ll_update).performClick();
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 附近书友列表显示距离\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
		// Accepting starts the download service and shows a progress dialog; Robolectric only
		// records the service start, so the test builds the service from that intent and starts it
		// itself.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		DownLoadService download = Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1).get();
		Harness.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(progress.getProgress() > 0); // its progress shows, and it closes when the file is in
		assertTrue(!progress.isShowing());
		// The pause lets any late completion from the download post to the main looper, and idle
		// runs it before the check below.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(about).getNextStartedActivity()); // the installer is asked for once
		// The downloaded file must match the server's APK byte for byte; it is read from the path
		// in the install intent's data URI.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/download/nearby.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		// Called with a null intent; the test passes only if the service handles this without
		// throwing.
		download.onStartCommand(null, Service.START_FLAG_RETRY, 2); // restarted by the system after its process was gone
	}

	/** Job 20's version rule: the server's x.y.z is newer only when greater in the first differing part. */
	@Test
	public void updateVersionCompare() {
		// The expected outcome takes 1.0.0 as the installed version: a dialog must appear exactly
		// when String.compareTo puts the server's version above it, e.g. 1.0.1 gives a dialog and
		// 0.9.9 a toast, which for these single-digit parts agrees with comparing part by part.
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		for (String v : new String[] {"1.0.0", "0.9.9", "1.0.1", "1.1.0", "2.0.0"}) {
			Harness.SERVER.version = v;
			// Dialog and toast records are cleared each round, so the wait below sees only this
			// click's answer.
			ShadowAlertDialog.reset();
			ShadowToast.reset();
			about.findViewById(R.id.about_ll_update).performClick();
			Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > 0);
			assertEquals(v, v.compareTo("1.0.0") > 0, ShadowAlertDialog.getLatestAlertDialog() != null);
			if (v.compareTo("1.0.0") <= 0) assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The latest PopupWindow the application showed, whichever screen opened it.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Drags the wheel by whole items: positive pulls earlier items down into the middle. */
	private static void drag(View wheel, int items) {
		// One item is taken to be 2 × 16 sp in pixels; at a scaledDensity of 1 that is 32 px, so
		// items = -4 moves the finger from y 100 to y -28, and the up event lands where the move
		// ended.
		float h = 2 * 16 * wheel.getResources().getDisplayMetrics().scaledDensity;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + items * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + items * h, 0));
	}
}
