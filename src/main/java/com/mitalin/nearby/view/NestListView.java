/*
 * Passes an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size the 30 size bits of a
 * MeasureSpec hold, so the list reports the full height of its rows rather than scrolling itself.
 */
package com.mitalin.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：测量出所有行的高度
 */
public class NestListView extends ListView {

	public NestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
