/*
 * Checks the book screens end to end against the server the Harness reaches: details, likes,
 * comments, editing, adding by photo or barcode, and the user's own page. Each test registers
 * users and books through Harness calls, then drives the real activities under Robolectric. Where
 * one screen starts another for a result, the test builds that screen from the captured intent and
 * hands its result back with receiveResult. Outcomes are checked both in the views and by querying
 * the server directly. The helpers at the end make camera frames, PNG uploads and common lookups.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.mitalin.nearby.activity.AddBookActivity;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.activity.ChangeBookCommentActivity;
import com.mitalin.nearby.activity.CommentActivity;
import com.mitalin.nearby.activity.EditPersonInformationActivity;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SelectWayAddBookActivity;
import com.mitalin.nearby.barcode.CameraManager;
import com.mitalin.nearby.staticData.ServerUrl;
import com.mitalin.nearby.view.TopBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Jobs 12-17: book details, likes, comments, editing, adding by photo or barcode, and my page. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
	/**
	 * The sentence is 28 characters, so LONG is 140 characters: past the 90-character fold, under
	 * the 200 limit, and sliced to 40 and 30 characters for the add-book forms.
	 */
	private static final String LONG = "这是一段很长的点评，用来看详情页在九十个字处折叠的效果。".repeat(5);

	@Before
	public void setUp() {
		Harness.reset();
	}

	@Test
	public void detailsShowBookFoldCommentLikesPagedCommentsAndUploader() throws Exception {
		JsonObject owner = Harness.register("书主十二", "13800060001", "secret1");
		String seq = Harness.book(owner, "三体", "鲁迅", 4, LONG, null);
		// A cover is uploaded so the details screen has a picture to load, which shown checks
		// further down.
		upload(Harness.token(owner) + "/UserBook/" + seq + "/Cover");
		// Eleven comments make a first page of 10 and leave one for the pull to load.
		for (int i = 0; i < 11; i++) comment(owner, seq, "第" + i + "条评论，这本书真的很好看。");
		// The viewer is a second user rather than the owner, which is why the edit button must be
		// GONE.
		JsonObject me = signIn("读者十二", "13800060002");
		BookDetailsActivity a = details(seq);
		View list = a.findViewById(R.id.bookdetails_lv_comment);
		Harness.waitFor(() -> count(list) == 10 && Harness.text(a, R.id.bookdetails_tv_bookname).equals("三体"));
		assertEquals("鲁迅", Harness.text(a, R.id.bookdetails_tv_bookauthor));
		assertEquals("书主十二", Harness.text(a, R.id.bookdetails_tv_commentername));
		// A rating of 4 checks stars one to four only.
		assertTrue(checked(a, R.id.bookdetails_iv_star4) && !checked(a, R.id.bookdetails_iv_star5));
		assertEquals(View.GONE, a.findViewById(R.id.bookdetails_tv_edit).getVisibility());
		shown((ImageView) a.findViewById(R.id.bookdetails_iv_cover));
		// the comment folds at 90 characters
		assertEquals(LONG.substring(0, 90), Harness.text(a, R.id.bookdetails_tv_describe));
		// Each click toggles between the full text and the 90-character fold.
		a.findViewById(R.id.bookdetails_ll_lookall).performClick();
		assertEquals(LONG, Harness.text(a, R.id.bookdetails_tv_describe));
		assertEquals("收起", Harness.text(a, R.id.bookdetails_tv_lookall));
		a.findViewById(R.id.bookdetails_ll_lookall).performClick();
		assertEquals(LONG.substring(0, 90), Harness.text(a, R.id.bookdetails_tv_describe));
		// like, then unlike
		a.findViewById(R.id.bookdetails_ll_good).performClick();
		Harness.waitFor(() -> Harness.text(a, R.id.bookdetails_tv_isgood).equals("已赞"));
		assertEquals("1", Harness.text(a, R.id.bookdetails_tv_good));
		// The server's own record must agree with the view; isLike comes back as the string "1".
		assertEquals("1", detailsOnServer(me, seq).get("isLike").getAsString());
		a.findViewById(R.id.bookdetails_ll_good).performClick();
		Harness.waitFor(() -> Harness.text(a, R.id.bookdetails_tv_isgood).equals("赞"));
		assertEquals("0", Harness.text(a, R.id.bookdetails_tv_good));
		assertEquals(0, detailsOnServer(me, seq).get("likeCount").getAsInt());
		// a pull loads the next page of comments
		Harness.drag(a.findViewById(R.id.bookdetails_scroll), 50, 10, 50, 1500);
		// 10 + 1 = 11 rows, and with nothing left the toast reports that all data is loaded.
		Harness.waitFor(() -> count(list) == 11);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
		// the uploader's avatar opens their page
		a.findViewById(R.id.bookdetails_iv_commenterhead).performClick();
		HomePagerActivity home = Harness.next(a, HomePagerActivity.class);
		// The avatar passes the uploader's seq to their page as the userSeq extra.
		assertEquals(Harness.seq(owner), home.getIntent().getStringExtra("userSeq"));
	}

	@Test
	public void commentAppearsAtTopOfDetails() {
		JsonObject owner = Harness.register("书主十三", "13800060003", "secret1");
		String seq = Harness.book(owner, "活着", "鲁迅", 5, "一本好书", null);
		// This comment is posted straight to the server, so it is already in the list before the
		// new one arrives.
		comment(owner, seq, "先来的一条评论，写得足够长了。");
		signIn("评论者十三", "13800060004");
		BookDetailsActivity a = details(seq);
		View list = a.findViewById(R.id.bookdetails_lv_comment);
		Harness.waitFor(() -> count(list) == 1);
		a.findViewById(R.id.bookdetails_ll_comment).performClick();
		// Robolectric only records the started activity, so the intent is kept in order to build
		// CommentActivity and to route its result back at receiveResult.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
		// 16 characters, which clears the 15-character minimum tested below.
		String text = "这本书写得非常好，值得一读再读。";
		EditText ed = c.findViewById(R.id.comment_ed);
		shadowOf(c).setCurrentFocus(ed); // the typing field has the focus; Robolectric keeps the activity's own record of it
		ed.setText(text);
		((TopBarView) c.findViewById(R.id.comment_topbar)).txtRight.performClick();
		Harness.waitFor(c::isFinishing);
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The new comment must be child 0, so the newest comment is shown first; the server's list
		// is checked the same way.
		Harness.waitFor(() -> count(list) == 2
				&& text.equals(((TextView) ((ViewGroup) list).getChildAt(0).findViewById(R.id.bookdetails_item_comment)).getText().toString()));
		JsonObject top = Harness.call("GET", "UserBook/" + seq + "/Comment", null).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(text, top.get("content").getAsString());
		assertEquals("评论者十三", top.get("username").getAsString());
	}

	@Test
	public void commentLengthRule() {
		JsonObject owner = Harness.register("书主十三乙", "13800060005", "secret1");
		String seq = Harness.book(owner, "围城", "鲁迅", 5, "一本好书", null);
		signIn("评论者十三乙", "13800060006");
		// Opened directly with only the seq extra, because the rule is enforced before anything is
		// sent.
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("seq", seq)).setup().get();
		EditText ed = c.findViewById(R.id.comment_ed);
		View send = ((TopBarView) c.findViewById(R.id.comment_topbar)).txtRight;
		send.performClick();
		assertEquals("您没有输入评论内容", ShadowToast.getTextOfLatestToast());
		// Fourteen characters, one short of the 15 minimum.
		ed.setText("十四个字的评论还是太短了呀呀");
		send.performClick();
		assertEquals("评论内容不能少于15个字", ShadowToast.getTextOfLatestToast());
		ed.setText("长".repeat(201));
		send.performClick();
		assertEquals("评论内容不能大于200个字", ShadowToast.getTextOfLatestToast());
		Harness.waitFor(() -> true);
		// None of the three refused attempts may close the screen or reach the server.
		assertFalse(c.isFinishing());
		assertEquals(0, Harness.call("GET", "UserBook/" + seq + "/Comment", null).getAsJsonArray("data").size());
	}

	@Test
	public void ownerEditsStarsAndComment() {
		// The signed-in user owns the book, so the edit button becomes visible.
		JsonObject me = signIn("书主十四", "13800060007");
		String seq = Harness.book(me, "平凡的世界", "鲁迅", 3, "原来的点评", null);
		BookDetailsActivity a = details(seq);
		Harness.waitFor(() -> a.findViewById(R.id.bookdetails_tv_edit).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.bookdetails_tv_edit).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ChangeBookCommentActivity c = Robolectric.buildActivity(ChangeBookCommentActivity.class, started.intent).setup().get();
		// The edit screen starts with the owner's rating of 3 and their current comment.
		assertTrue(checked(c, R.id.changebook_cb_grade3) && !checked(c, R.id.changebook_cb_grade4));
		assertEquals("原来的点评", Harness.text(c, R.id.changebook_ed_comment));
		c.findViewById(R.id.changebook_cb_grade2).performClick();
		((EditText) c.findViewById(R.id.changebook_ed_comment)).setText("读第二遍以后的新点评");
		c.findViewById(R.id.changebook_btn_confirm).performClick();
		Harness.waitFor(() -> "修改书籍成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen finishes only after the main looper's clock moves on past the success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(c.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The details screen updates from the returned result without reloading.
		assertEquals("读第二遍以后的新点评", Harness.text(a, R.id.bookdetails_tv_describe));
		assertTrue(checked(a, R.id.bookdetails_iv_star2) && !checked(a, R.id.bookdetails_iv_star3));
		JsonObject saved = detailsOnServer(me, seq);
		assertEquals(2, saved.get("rate").getAsInt());
		assertEquals("读第二遍以后的新点评", saved.get("comment").getAsString());
	}

	@Test
	public void starRuleAndEditWithoutStarsRefused() {
		JsonObject me = signIn("书主十四乙", "13800060008");
		String seq = Harness.book(me, "边城", "鲁迅", 0, "没有评分的书", null);
		// Opened directly with a rate of 0, so confirming must be refused before any request is
		// made.
		Intent edit = new Intent().putExtra("seq", seq).putExtra("comment", "没有评分的书").putExtra("rate", 0);
		ChangeBookCommentActivity c = Robolectric.buildActivity(ChangeBookCommentActivity.class, edit).setup().get();
		c.findViewById(R.id.changebook_btn_confirm).performClick();
		assertEquals("没有进行评分", ShadowToast.getTextOfLatestToast());
		// a star checks itself and those before it, and clears those after it
		c.findViewById(R.id.changebook_cb_grade4).performClick();
		assertTrue(checked(c, R.id.changebook_cb_grade1) && checked(c, R.id.changebook_cb_grade4) && !checked(c, R.id.changebook_cb_grade5));
		// Clicking the first star after the fourth leaves only the first checked.
		c.findViewById(R.id.changebook_cb_grade1).performClick();
		assertTrue(checked(c, R.id.changebook_cb_grade1) && !checked(c, R.id.changebook_cb_grade2));
		Harness.waitFor(() -> true);
		// The refusal sent nothing, so the server still holds a rate of 0.
		assertEquals(0, detailsOnServer(me, seq).get("rate").getAsInt());
	}

	@Test
	public void addBookByPhoto() throws Exception {
		JsonObject me = signIn("拍照十五", "13800060009");
		// Storage must report as mounted before the camera flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with storage
		SelectWayAddBookActivity s = Robolectric.buildActivity(SelectWayAddBookActivity.class).setup().get();
		// The scan screen's camera opens in surfaceCreated, which the test calls itself.
		s.surfaceCreated(((SurfaceView) s.findViewById(R.id.surfaceview)).getHolder());
		s.findViewById(R.id.selectwayaddbook_ll_byphoto).performClick();
		AddBookActivity a = Harness.next(s, AddBookActivity.class);
		// the camera writes its photo where it was asked to, then the crop hands back the cropped cover
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1 is the camera; its result leads to the crop request, code 2.
		assertEquals(1, camera.requestCode);
		// A real PNG is written to the file named by the request's output Uri, where the app reads
		// it back.
		Files.write(new File(((android.net.Uri) camera.intent.getParcelableExtra("output")).getPath()).toPath(), png());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		Files.write(new File(((android.net.Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), png());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		((EditText) a.findViewById(R.id.addbook_ed_bookname)).setText("白鹿原");
		((EditText) a.findViewById(R.id.addbook_ed_author)).setText("陈忠实");
		a.findViewById(R.id.addbook_cb_grade4).performClick();
		((EditText) a.findViewById(R.id.addbook_ed_comment)).setText(LONG.substring(0, 40));
		a.findViewById(R.id.addbook_btn_confirm).performClick();
		Harness.waitFor(a::isFinishing);
		MainActivity main = Harness.next(a, MainActivity.class);
		Harness.waitFor(() -> "我共拥有1本书".equals(Harness.text(main, R.id.homepager_tv_books)));
		// Two cells: the add cell plus the one new book.
		assertEquals(2, count(main.findViewById(R.id.homepager_gv_book)));
		JsonObject mine = Harness.call("GET", "User/" + Harness.seq(me) + "/UserBook", null).getAsJsonObject("data");
		String seq = mine.getAsJsonArray("bookList").get(0).getAsJsonObject().get("seq").getAsString();
		JsonObject saved = detailsOnServer(me, seq);
		assertEquals("白鹿原 陈忠实 4", saved.get("name").getAsString() + " " + saved.get("author").getAsString() + " " + saved.get("rate").getAsInt());
		// A 200 status for the cover shows the cropped photo was uploaded with the book.
		assertEquals(200, Harness.status("UserBook/" + seq + "/Cover"));
	}

	@Test
	public void bookFormChecks() {
		JsonObject me = signIn("拍照十五乙", "13800060010");
		// The form is opened directly, so its checks can be hit one at a time in order: name, then
		// rating, then comment length.
		AddBookActivity a = Robolectric.buildActivity(AddBookActivity.class, new Intent().putExtra("addbookway", 1)).setup().get();
		View confirm = a.findViewById(R.id.addbook_btn_confirm);
		confirm.performClick();
		assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.addbook_ed_bookname)).setText("白鹿原");
		((EditText) a.findViewById(R.id.addbook_ed_author)).setText("陈忠实");
		confirm.performClick();
		assertEquals("没有进行评分", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.addbook_cb_grade3).performClick();
		EditText comment = a.findViewById(R.id.addbook_ed_comment);
		// Five five-character pieces plus four more make 29 characters, one under 30; 201 is one
		// over 200. Both give the same message.
		for (String bad : new String[]{"二十九个字".repeat(5) + "还差四个", "长".repeat(201)}) {
			comment.setText(bad);
			confirm.performClick();
			assertEquals("点评不能小于30字且不能大于200字", crouton(a));
		}
		// Nothing was saved, so the server still reports a book count of 0.
		Harness.waitFor(() -> true);
		assertEquals(0, Harness.call("GET", "User/" + Harness.seq(me) + "/UserBook", null)
				.getAsJsonObject("data").get("bookCount").getAsInt());
	}

	@Test
	public void addBookByScanningIsbn() throws Exception {
		JsonObject other = Harness.register("藏书十六", "13800060011", "secret1");
		// Another user's book with this ISBN and a cover is what a later scan of that ISBN finds
		// and prefills.
		upload(Harness.token(other) + "/UserBook/" + Harness.book(other, "围城", "鲁迅", 5, "一本好书", "9787020024759") + "/Cover");
		JsonObject me = signIn("扫码十六", "13800060012");
		// another code is refused and the camera scans again; then a known ISBN prefills the form
		SelectWayAddBookActivity s = scanner();
		scan(s, "6901234567892");
		Harness.waitFor(() -> "扫描出错，正在从新扫描".equals(ShadowToast.getTextOfLatestToast()));
		// One second of virtual time lets the screen restart scanning after the refusal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Harness.SERVER.down = true; // a failed look-up scans again
		scan(s, "9787020024759");
		Harness.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		Harness.SERVER.down = false;
		scan(s, "9787020024759");
		Harness.waitFor(s::isFinishing);
		// The beep player is read by reflection from the private mediaPlayer field, to check it
		// was started on the good scan.
		Field beep = SelectWayAddBookActivity.class.getDeclaredField("mediaPlayer");
		beep.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) beep.get(s)).getState());
		AddBookActivity a = Harness.next(s, AddBookActivity.class);
		assertEquals("围城", Harness.text(a, R.id.addbook_tv_bookname));
		assertEquals("鲁迅", Harness.text(a, R.id.addbook_tv_author));
		// A found book shows its name in a text view, with the name field hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.addbook_ed_bookname).getVisibility());
		shown((ImageView) a.findViewById(R.id.addbook_iv_bookcover));
		a.findViewById(R.id.addbook_cb_grade5).performClick();
		((EditText) a.findViewById(R.id.addbook_ed_comment)).setText(LONG.substring(0, 30));
		a.findViewById(R.id.addbook_btn_confirm).performClick();
		Harness.waitFor(a::isFinishing);
		Harness.next(a, MainActivity.class);
		String seq = Harness.call("GET", "User/" + Harness.seq(me) + "/UserBook", null).getAsJsonObject("data")
				.getAsJsonArray("bookList").get(0).getAsJsonObject().get("seq").getAsString();
		assertEquals("围城", detailsOnServer(me, seq).get("name").getAsString());
		assertEquals(200, Harness.status("UserBook/" + seq + "/Cover"));
		// a 979 ISBN nobody added opens the manual form with the ISBN, which takes a photo first
		SelectWayAddBookActivity s2 = scanner();
		scan(s2, "9791000000015");
		Harness.waitFor(s2::isFinishing);
		assertEquals("未搜索到相应书籍,请手动上传", ShadowToast.getTextOfLatestToast());
		AddBookActivity manual = Harness.next(s2, AddBookActivity.class);
		assertEquals("9791000000015", manual.getIntent().getStringExtra("isbn"));
		assertEquals(View.VISIBLE, manual.findViewById(R.id.addbook_ed_bookname).getVisibility());
		// The manual form opens the camera at once, with the same request code 1 as adding by
		// photo.
		assertEquals(1, shadowOf(manual).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void myPageGridPagingOpenDeleteAndCache() throws Exception {
		JsonObject me = signIn("我的十七", "13800060013");
		// The avatar is uploaded so the page's head image has a picture to show.
		upload("User/Info/" + Harness.token(me) + "/Photo");
		String[] seqs = new String[9];
		for (int i = 0; i < 9; i++) seqs[i] = Harness.book(me, "书" + i, "鲁迅", 3, "点评", null);
		MainActivity m = meTab();
		View grid = m.findViewById(R.id.homepager_gv_book);
		// Nine cells on the first page are the add cell and 8 of the 9 books, so the pull adds the
		// last one, making 10.
		Harness.waitFor(() -> "我共拥有9本书".equals(Harness.text(m, R.id.homepager_tv_books)) && count(grid) == 9);
		assertEquals("我的十七", Harness.text(m, R.id.homepager_tv_name));
		shown((ImageView) m.findViewById(R.id.homepager_iv_head));
		Harness.drag(m.findViewById(R.id.homepager_scroll), 50, 10, 50, 1500);
		Harness.waitFor(() -> count(grid) == 10);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
		// the add cell comes first, then the books, newest first
		AdapterView<?> cells = (AdapterView<?>) grid;
		shadowOf(cells).performItemClick(0);
		Harness.next(m, SelectWayAddBookActivity.class);
		shadowOf(cells).performItemClick(1);
		// Cell 1 is the newest book, seqs[8].
		assertEquals(seqs[8], Harness.next(m, BookDetailsActivity.class).getIntent().getStringExtra("seq"));
		m.findViewById(R.id.homepager_tv_name).performClick();
		Harness.next(m, EditPersonInformationActivity.class);
		// long press, confirm: deleted
		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> count(grid) == 9);
		assertEquals(8, Harness.call("GET", "User/" + Harness.seq(me) + "/UserBook", null)
				.getAsJsonObject("data").get("bookCount").getAsInt());
		// with the server down the page comes from the cache, as last loaded
		MainActivity again = meTab();
		Harness.waitFor(() -> "我共拥有8本书".equals(Harness.text(again, R.id.homepager_tv_books)));
		Harness.SERVER.down = true;
		MainActivity cached = meTab();
		// The cached page puts the name before the count, and its grid still has the add cell plus
		// 8 books.
		Harness.waitFor(() -> "我的十七共拥有8本书".equals(Harness.text(cached, R.id.homepager_tv_books)));
		assertEquals(9, count(cached.findViewById(R.id.homepager_gv_book)));
	}

	// ---- helpers ----

	private static JsonObject signIn(String nickname, String phone) {
		// Registration and sign-in use the same password.
		JsonObject user = Harness.register(nickname, phone, "secret1");
		Harness.signIn(user, "secret1");
		return user;
	}

	/**
	 * The comment goes straight to the server under the user's token, without any screen.
	 */
	private static void comment(JsonObject user, String seq, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("content", content);
		Harness.call("POST", Harness.token(user) + "/UserBook/" + seq + "/comment", c);
	}

	/**
	 * The token in the path makes the server answer for this user, which is how isLike is read.
	 */
	private static JsonObject detailsOnServer(JsonObject user, String seq) {
		return Harness.call("GET", Harness.token(user) + "/UserBook/" + seq, null).getAsJsonObject("data");
	}

	/** A real small PNG image. */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 30×40 RGB image, all black, is encoded by ImageIO.
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Posts a PNG as the multipart part "attach", as another device uploads a picture. */
	private static void upload(String path) throws Exception {
		// The multipart body is written by hand with boundary b0: one part, its headers, a blank
		// line, the PNG, and the closing boundary.
		HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl.RootUrl + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--b0\r\nContent-Disposition: form-data; name=\"attach\"; filename=\"p.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.write(png());
			out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request; anything other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	private static BookDetailsActivity details(String seq) {
		// The book is chosen by its seq extra, as the details screen reads it.
		return Robolectric.buildActivity(BookDetailsActivity.class, new Intent().putExtra("seq", seq)).setup().get();
	}

	private static MainActivity meTab() {
		// After the me tab is clicked, the page is waited for until its count view can be found.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_tv_me).performClick();
		Harness.waitFor(() -> m.findViewById(R.id.homepager_tv_books) != null);
		return m;
	}

	/** The scan screen with its camera opened, as the system does once the preview surface exists. */
	private static SelectWayAddBookActivity scanner() {
		SelectWayAddBookActivity s = Robolectric.buildActivity(SelectWayAddBookActivity.class).setup().get();
		s.surfaceCreated(((SurfaceView) s.findViewById(R.id.surfaceview)).getHolder());
		return s;
	}

	/** Shows the camera a preview frame (NV21) holding the EAN-13 barcode of the code. */
	private static void scan(SelectWayAddBookActivity s, String code) throws Exception {
		// The camera is private to CameraManager and is read by reflection so the test can drive
		// its preview callback.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(s.getCameraManager());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The barcode fills the frame's width and half its height.
		BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, w, h / 2);
		// An NV21 frame is a w×h luma plane followed by w×h/2 chroma bytes. For example, at
		// 640×480 that is 460800 bytes, with the bars in luma rows 120 to 359. Filling with 255
		// makes the image white.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < bars.getHeight(); y++)
			for (int x = 0; x < bars.getWidth(); x++)
				if (bars.get(x, y)) frame[(y + h / 4) * w + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null); // a one-shot callback takes one frame
	}

	/** Waits until the image loader has put the downloaded picture into the view. */
	private static void shown(ImageView iv) {
		// The condition passes once the drawable is a rounded one, or a bitmap not decoded from a
		// resource id; either way it is not a resource placeholder.
		Harness.waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getClass().getName().contains("Rounded")
				|| iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromResId() <= 0);
	}

	private static String crouton(Activity a) {
		// The crouton's text view is taken as the last child of the content frame.
		ViewGroup content = a.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
	}

	private static int count(View adapterView) {
		// The adapter's count includes rows that have not been laid out, unlike the child count.
		return ((AdapterView<?>) adapterView).getAdapter().getCount();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}
}
