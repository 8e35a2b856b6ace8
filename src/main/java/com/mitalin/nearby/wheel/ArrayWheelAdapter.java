/*
 * Supplies a WheelView with the item count, each item's text from String.valueOf of its array
 * element, and a text size kept in sp. The size is converted to pixels on every request, so it
 * follows the current font scale.
 */
package com.mitalin.nearby.wheel;

import android.content.Context;
import android.util.TypedValue;

/**
 * 以数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 字体大小，单位sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Package-private; WheelView reads it for both text size and row height. 16 sp at a scaled
	 * density of 2.0 gives 32 px.
	 */
	float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// String.valueOf prints a null element as "null" instead of throwing.
		return String.valueOf(items[index]);
	}
}
