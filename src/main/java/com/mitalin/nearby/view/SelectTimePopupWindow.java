/*
 * Popup with three wheels for year, month and day. Years run from 1950 to the current year and
 * months are fixed. The day list is rebuilt from the calendar whenever the year or month wheel
 * moves, so it always holds the actual 28 to 31 days. Confirm passes the selected strings joined
 * with hyphens to the GetTime callback and dismisses; cancel only dismisses.
 */
package com.mitalin.nearby.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mitalin.nearby.R;
import com.mitalin.nearby.wheel.ArrayWheelAdapter;
import com.mitalin.nearby.wheel.OnWheelChangedListener;
import com.mitalin.nearby.wheel.WheelView;

import java.util.Calendar;

/**
 * 选择日期（年、月、日滚轮），确定后返回 yyyy-MM-dd
 */
public class SelectTimePopupWindow extends PopupWindow implements
		View.OnClickListener {
	private static final int START_YEAR = 1950;
	private View mMenuView;
	private Activity mContext;
	private WheelView popupwindow_selecttime_year;
	private WheelView popupwindow_selecttime_month;
	private WheelView popupwindow_selecttime_day;
	/**
	 * years[i] is 1950 + i, so the wheel index and the array index always coincide.
	 */
	private String[] years;
	/**
	 * "01" to "12"; index 0 is January, matching Calendar's zero-based months used in updateDays.
	 */
	private String[] months = numbers(12);
	/**
	 * Replaced by each updateDays; onClick indexes it with the day wheel's position, so it must
	 * stay the array behind that wheel's adapter.
	 */
	private String[] days;
	private GetTime callback;

	public SelectTimePopupWindow(Activity context, GetTime callback) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_selecttime, null);

		// One entry per year up to the current year inclusive, e.g. 1950 through 1960 would be 11
		// entries.
		years = new String[Calendar.getInstance().get(Calendar.YEAR) - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(START_YEAR + i);
		}
		popupwindow_selecttime_year = (WheelView) mMenuView
				.findViewById(R.id.popupwindow_selecttime_year);
		popupwindow_selecttime_year.setViewAdapter(newAdapter(years));
		// Index 40 preselects 1990; min keeps the index valid if fewer than 41 years exist.
		popupwindow_selecttime_year.setCurrentItem(Math.min(40, years.length - 1));
		popupwindow_selecttime_month = (WheelView) mMenuView
				.findViewById(R.id.popupwindow_selecttime_month);
		popupwindow_selecttime_month.setViewAdapter(newAdapter(months));
		popupwindow_selecttime_day = (WheelView) mMenuView
				.findViewById(R.id.popupwindow_selecttime_day);
		// Builds the days for 1990 and January. The setCurrentItem above ran before any listener
		// was attached, so it triggered nothing and this explicit call is needed.
		updateDays();

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The day wheel gets no listener, since moving the day never changes how many days there
		// are.
		popupwindow_selecttime_year.addChangingListener(wheelListener);
		popupwindow_selecttime_month.addChangingListener(wheelListener);

		mMenuView.findViewById(R.id.popupwindow_selecttime_submit).setOnClickListener(this);
		mMenuView.findViewById(R.id.popupwindow_selecttime_cancel).setOnClickListener(this);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// Stored last, but nothing reads it before a click, so the order is harmless.
		this.callback = callback;
	}

	private ArrayWheelAdapter<String> newAdapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, items);
		adapter.setTextSize(16);
		return adapter;
	}

	// 每月天数随年、月变化
	private void updateDays() {
		// Setting day 1 together with year and month keeps the calendar from carrying today's day
		// into a shorter month, e.g. a 31st rolling into March.
		Calendar calendar = Calendar.getInstance();
		calendar.set(START_YEAR + popupwindow_selecttime_year.getCurrentItem(),
				popupwindow_selecttime_month.getCurrentItem(), 1);
		// Index 1 (February) gives 29 days for 2000 and 28 for 2001.
		days = numbers(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// setViewAdapter clamps the day wheel's index, so day 31 followed by a switch to February
		// in 2001 leaves day 28 (index 27).
		popupwindow_selecttime_day.setViewAdapter(newAdapter(days));
	}

	/**
	 * Builds count strings from "01" upward, zero-padded to two digits: numbers(3) is
	 * {"01","02","03"}, and only 1 to 9 get the leading zero.
	 */
	private static String[] numbers(int count) {
		String[] numbers = new String[count];
		for (int i = 0; i < count; i++) {
			numbers[i] = (i < 9 ? "0" : "") + (i + 1);
		}
		return numbers;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popupwindow_selecttime_cancel:
			dismiss();
			break;
		case R.id.popupwindow_selecttime_submit:
			// Wheel indices index straight into the arrays: year index 40, month 0 and day 14 give
			// "1990-01-15".
			callback.getDatas(years[popupwindow_selecttime_year.getCurrentItem()] + "-"
					+ months[popupwindow_selecttime_month.getCurrentItem()] + "-"
					+ days[popupwindow_selecttime_day.getCurrentItem()]);
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the chosen date once per confirm, before the popup is dismissed.
	 */
	public interface GetTime {
		public void getDatas(String time);
	}
}
