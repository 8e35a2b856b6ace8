/*
 * Shows a white text bar over the top of an activity's content frame and removes it after 3000 ms
 * through a main-looper Handler. A static list tracks every bar currently shown so
 * cancelAllCroutons can take them all down at once.
 */
package com.mitalin.nearby.customToast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在界面内容顶部的提示条，约3秒后自动移除
 */
public class Crouton {
	/**
	 * Static, so each shown bar, and through it its Activity, stays referenced until hide runs.
	 */
	private static final List<Crouton> showing = new ArrayList<Crouton>();
	private final Activity activity;
	private final TextView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable remover = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private Crouton(Activity activity, String text, Style style) {
		this.activity = activity;
		view = new TextView(activity);
		// 10 dp in pixels: density 2.0 gives 20 px of padding on each side.
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		view.setText(text);
	}

	public static Crouton makeText(Activity activity, String text, Style style) {
		return new Crouton(activity, text, style);
	}

	public void show() {
		// android.R.id.content is the FrameLayout holding the activity's layout, so TOP gravity in
		// FrameLayout params puts the bar over the top of the content.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		showing.add(this);
		handler.postDelayed(remover, 3000);
	}

	private void hide() {
		// Removing the pending runnable lets hide run early through cancelAllCroutons without a
		// second hide firing later.
		handler.removeCallbacks(remover);
		// A null parent means the view was never added or is already removed; then only the list
		// entry is dropped.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		showing.remove(this);
	}

	public static void cancelAllCroutons() {
		// Iterates over a copy because hide removes entries from showing, which would break
		// iteration over the live list.
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			crouton.hide();
		}
	}
}
