/*
 * Starts the app the way a user would and leaves a record of where it ends up. It launches the
 * launcher activity named in the manifest, advances the main looper's clock past the splash, then
 * opens each activity that was started since, in order, so the last one opened is the screen
 * reported. It prints that screen's class and the text of every visible text view, then draws the
 * window's decor view into a bitmap and writes it as a PNG.
 */
package com.mitalin.nearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: launches the manifest's launcher activity as a user does,
 * lets the splash time pass, prints the screen that shows and its texts, and saves it as target/start-screen.png.
 * The stub server runs in this process unless nearby.server points elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	@Test
	public void start() throws Exception {
		// The stub's port is printed only when the server URL contains ":<stub.port>/", meaning
		// the app talks to the stub in this process.
		if (System.getProperty("nearby.server").contains(":" + System.getProperty("stub.port") + "/")) {
			System.out.println("stub server on port " + Harness.SERVER.port());
		}
		// The package manager resolves the launch intent from the manifest's launcher entry, so
		// the test never names the first activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity shown = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Three seconds of virtual time run any delayed posts on the main looper, such as a splash
		// timer that starts the next screen.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		// Each pass takes one intent the application recorded as started and builds that activity,
		// so a chain of screens is followed to its end.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Harness.waitFor(() -> true);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which comes from the w360dp-h640dp
		// screen configured on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}

	/**
	 * isShown is false when the view or any ancestor is not visible, so hidden subtrees are
	 * skipped whole.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
