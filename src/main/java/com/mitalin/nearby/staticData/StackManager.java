/*
 * Keeps one static list of activities in the order they were added and finishes them from the
 * newest end, either a given count or all of them.
 */
package com.mitalin.nearby.staticData;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class StackManager {

	public static List<Activity> stackList = new ArrayList<Activity>();

	// 增加
	public static void addActivity(Activity activity) {
		stackList.add(activity);
	}

	// 退出
	public static void removeActivity(int number) {
		// Asking for more than the list holds makes get(-1) throw once it is empty, and the catch
		// ends the loop; e.g. removeActivity(3) on two entries closes both.
		try {
			for (int i = 0; i < number; i++) {
				int last = stackList.size() - 1;
				if (stackList.get(last) != null) {
					stackList.get(last).finish();
				}
				stackList.remove(last);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 全部退出
	public static void removeAllActivity() {
		// Taken before the loop because the list shrinks on each pass.
		int number = stackList.size();
		try {
			for (int i = 0; i < number; i++) {
				int last = stackList.size() - 1;
				if (stackList.get(last) != null) {
					stackList.get(last).finish();
				}
				stackList.remove(last);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
