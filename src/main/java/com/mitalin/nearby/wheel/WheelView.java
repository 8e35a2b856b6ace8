/*
 * Draws adapter items one row apart around the view's vertical centre, the current item in black
 * over a faint band. Vertical drags accumulate into offset; each half row crossed moves the
 * current index by one and notifies every listener. Lifting or cancelling the touch snaps offset
 * back to zero without animation.
 */
package com.mitalin.nearby.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：上下拖动切换当前项，中间一项高亮
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float lastY;
	/**
	 * Pixel shift of the drawn rows during a drag, kept within ±half a row.
	 */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Clamps the kept index into the new adapter's range without notifying listeners; an empty
		// adapter gives min(index, -1) and then 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Listeners fire only on a real change and see the new index already stored; callers must pass
	 * an index within the adapter's range, as nothing here checks it.
	 */
	public void setCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private float textSize() {
		// Without an adapter, rows fall back to 18 sp so measuring still yields a height.
		return adapter == null ? 18 * getResources().getDisplayMetrics().scaledDensity : adapter.getTextSizePx();
	}

	private int itemHeight() {
		// Rows are twice the text size: 16 sp at scaled density 2.0 is 32 px text in 64 px rows.
		return (int) (textSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height wraps to five rows (320 px in that example) unless the parent's spec fixes or
		// caps it; width takes the size the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(0x11000000);
		// The band is drawn before the adapter check, so an empty wheel still shows where the
		// selection sits.
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize());
		// Shifts the text so its vertical middle, not its baseline, lands on each row's centre.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		// i runs from -3 to 3, one row past each edge of the five visible, so rows sliding in
		// during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? Color.BLACK : 0xff999999);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
						centerY + i * h + offset + baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int h = itemHeight();
			offset += event.getY() - lastY;
			lastY = event.getY();
			// With h = 64, a 100 px downward drag steps back twice, offset 100 to 36 to -28, and
			// the loop stops at index 0.
			while (offset > h / 2f && currentItem > 0) {
				offset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(currentItem + 1);
			}
			// Clamping at ±h/2 stops the rows being pulled past the first or last item.
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
			invalidate();
			break;
		// UP, CANCEL and every other action reset offset, so the wheel settles on the current
		// item.
		default:
			offset = 0;
			invalidate();
			break;
		}
		// Returning true, including for DOWN, is what keeps the MOVE events coming to this view.
		return true;
	}
}
