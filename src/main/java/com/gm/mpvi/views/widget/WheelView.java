package com.gm.mpvi.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gm.mpvi.views.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel that shows a few items of an adapter around the current one, which is drawn in
 * the highlighted middle row. Dragging up or down turns the wheel one row at a time, and tapping a
 * row above or below the middle selects it. The wheel does not wrap around. While disabled it
 * ignores touches and draws its items greyed out.
 */
public class WheelView extends View {

	/** Number of rows shown unless setVisibleItems is called. */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	/** Text size of the items, in sp. */
	private static final float TEXT_SIZE_SP = 20f;

	/** Row height as a multiple of the text height. */
	private static final float ROW_HEIGHT_FACTOR = 1.8f;

	private static final int TEXT_COLOR = Color.BLACK;
	private static final int DISABLED_TEXT_COLOR = Color.GRAY;
	private static final int HIGHLIGHT_COLOR = 0x3033B5E5;
	private static final int BACKGROUND_COLOR = 0xFFF2F2F2;

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlightPaint = new Paint();
	private final int touchSlop;

	/** Offset of the wheel from its rest position while dragging, in pixels. */
	private float scrollOffset = 0f;
	private float lastTouchY;
	private float downTouchY;
	private boolean dragging = false;

	public WheelView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}

	private void init(Context context) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context
				.getResources().getDisplayMetrics()));
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		highlightPaint.setStyle(Paint.Style.FILL);
		setClickable(true);
	}

	/**
	 * Sets the items of the wheel. The current item is kept if it is still in range, otherwise the
	 * first item becomes current.
	 * 
	 * @param viewAdapter
	 *            the adapter
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		scrollOffset = 0f;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets how many rows the wheel shows; the current item is in the middle one.
	 * 
	 * @param count
	 *            the number of rows, at least 1 (an odd number keeps the middle row centred)
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * @return the index of the item in the middle row
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes an item the current one. An index outside the adapter's items is ignored, so the
	 * current item stays as it was.
	 * 
	 * @param index
	 *            the index of the item
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		currentItem = index;
		scrollOffset = 0f;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			dragging = false;
			scrollOffset = 0f;
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Row height from the text height; the text size is the lower bound in case the font metrics
	 * are not available.
	 */
	private int getRowHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = Math.max(fm.descent - fm.ascent, textPaint.getTextSize());
		return Math.max(1, (int) Math.ceil(textHeight * ROW_HEIGHT_FACTOR));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxTextWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			maxTextWidth = Math.max(maxTextWidth, (int) Math.ceil(textPaint.measureText(adapter.getItemText(i)
					.toString())));
		}
		int desiredWidth = maxTextWidth + getRowHeight() + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getRowHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND_COLOR);

		int rowHeight = getRowHeight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerY = (top + bottom) / 2f;
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

		canvas.drawRect(getPaddingLeft(), centerY - rowHeight / 2f, getWidth() - getPaddingRight(), centerY
				+ rowHeight / 2f, highlightPaint);

		if (getItemsCount() == 0) {
			return;
		}

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			float rowCenter = centerY + i * rowHeight + scrollOffset;
			float distance = Math.min(1f, Math.abs(rowCenter - centerY) / ((bottom - top) / 2f + rowHeight));
			textPaint.setColor(isEnabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
			textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			canvas.drawText(adapter.getItemText(index).toString(), centerX, rowCenter + baselineShift, textPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// keep a scrolling parent from taking over the drag
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downTouchY = event.getY();
			lastTouchY = downTouchY;
			dragging = false;
			return true;

		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downTouchY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollBy(event.getY() - lastTouchY);
			}
			lastTouchY = event.getY();
			return true;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				// the middle row is already the nearest one: settle on it
				scrollOffset = 0f;
			} else {
				// a tap selects the row under it
				float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
				int rows = Math.round((event.getY() - centerY) / getRowHeight());
				setCurrentItem(clampIndex(currentItem + rows));
				performClick();
			}
			dragging = false;
			invalidate();
			return true;

		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			scrollOffset = 0f;
			invalidate();
			return true;

		default:
			return true;
		}
	}

	/**
	 * Moves the wheel by a drag distance, changing the current item each time a neighbour row
	 * passes the middle. The first and last items cannot be dragged past the middle by more than
	 * half a row.
	 */
	private void scrollBy(float dy) {
		int rowHeight = getRowHeight();
		scrollOffset += dy;
		while (scrollOffset > rowHeight / 2f && currentItem > 0) {
			currentItem--;
			scrollOffset -= rowHeight;
		}
		while (scrollOffset < -rowHeight / 2f && currentItem < getItemsCount() - 1) {
			currentItem++;
			scrollOffset += rowHeight;
		}
		scrollOffset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, scrollOffset));
		invalidate();
	}

	private int clampIndex(int index) {
		return Math.max(0, Math.min(getItemsCount() - 1, index));
	}
}
