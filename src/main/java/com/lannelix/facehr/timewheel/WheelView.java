/*
 * A vertical wheel driven by one number, scrollingOffset, which is the pixel shift of the items
 * from their rest place. Touch moves and Scroller steps both pass through doScroll. doScroll folds
 * each whole itemHeight of offset into a change of currentItem and notifies the listeners. onDraw
 * draws currentItem in the middle band, with its neighbours shifted by the remaining offset. When
 * a scroll ends, justify snaps the wheel to the nearest item. A non-cyclic wheel stops at its
 * first and last items, while a cyclic one wraps indexes modulo the item count.
 */
package com.lannelix.facehr.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. A drag turns it, a fling or the release runs a Scroller with the
 * interpolator given to setInterpolator, and it always comes to rest with an item in the middle
 * band: that item is the current one.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int MIN_SCROLL_DURATION = 300;
	private static final int MAX_SCROLL_DURATION = 1200;
	// a fling travels as far as its speed would go in this time
	private static final float FLING_SECONDS = 0.25f;

	private StrericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private int itemHeight;
	// how far (pixels) the items are moved down from their rest place
	private int scrollingOffset = 0;
	private int lastTouchY;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint bandPaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		// Each row is twice the 20sp text size, in pixels.
		itemHeight = (int) (textSize * 2);

		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0xFFCCEECC);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling(velocityY);
				return true;
			}
		});
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		scrollingOffset = 0;
		int count = adapter.getItemsCount();
		// Keeps currentItem within the new range; an empty adapter moves it to 0.
		if (currentItem >= count) {
			changeCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Shapes every scroll the wheel runs by itself: flings and the snap to the nearest item. */
	public void setInterpolator(Interpolator interpolator) {
		stopScrolling();
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Out of range, a cyclic wheel wraps the index round and another wheel keeps its item. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Negative indexes wrap as well: with 7 items, -1 becomes 6 and 9 becomes 2.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		stopScrolling();
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** Moves the items down by delta pixels (up if negative), passing the current item on. */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division rounds toward zero, so only whole items pass. With itemHeight 60,
		// currentItem 5 and an offset of 130, passed is 2, the item becomes 3 and an offset of 10
		// remains; an offset of -130 gives item 7 with -10 remaining.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Past an end, only the items up to that end pass, and the rest of the offset is kept
			// before the one-item limit below.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		if (!cyclic) {
			// the ends give way by one item at most
			if (pos == 0 && scrollingOffset > itemHeight)
				scrollingOffset = itemHeight;
			if (pos == count - 1 && scrollingOffset < -itemHeight)
				scrollingOffset = -itemHeight;
		}
		// Listeners hear only real changes, because changeCurrentItem ignores the same index.
		changeCurrentItem(pos);
		invalidate();
	}

	private void fling(float velocityY) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		// whole items to move down, so that the wheel stops on an item
		int items = Math.round((scrollingOffset + velocityY * FLING_SECONDS) / itemHeight);
		// Clamped so that a non-cyclic wheel lands on a real item: at most currentItem items down,
		// and at most count-1-currentItem items up.
		if (!cyclic) {
			items = Math.min(items, currentItem);
			items = Math.max(items, currentItem - adapter.getItemsCount() + 1);
		}
		// dy is the distance still to travel after the current offset. For example, itemHeight 60,
		// offset 0 and a velocity of 1200 px/s give 300/60 = 5 items, dy 300 and a duration of
		// 300+300 = 600 ms, capped at 1200 ms.
		int dy = items * itemHeight - scrollingOffset;
		startScrolling(dy, Math.min(MAX_SCROLL_DURATION, MIN_SCROLL_DURATION + Math.abs(dy)));
	}

	/** Brings the nearest item to the middle band. */
	private void justify() {
		int dy = -scrollingOffset;
		// Past half a row, the wheel finishes the move onto the next item, unless it is at a
		// non-cyclic end; otherwise it returns to the current item. With itemHeight 60, an offset
		// of 40 gives dy 20, and doScroll turns that into one item passed.
		if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			dy = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2
				&& (cyclic || currentItem < adapter.getItemsCount() - 1)) {
			dy = -itemHeight - scrollingOffset;
		}
		if (dy != 0) {
			startScrolling(dy, MIN_SCROLL_DURATION);
		}
	}

	private void startScrolling(int dy, int duration) {
		stopScrolling();
		// Scroller positions count from 0, so lastScrollY is reset in order to turn them into
		// deltas.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, duration);
		postOnAnimation(scrollStep);
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		// Removes any queued scrollStep, so an old animation cannot keep moving the wheel.
		removeCallbacks(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset())
				return;
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// After the last step, justify corrects any leftover offset, such as one that was
			// clamped at a non-cyclic end.
			if (scroller.isFinished()) {
				justify();
			} else {
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return true;
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(y - lastTouchY);
			lastTouchY = y;
			break;
		default:
			break;
		}
		// Fed after the move has been applied. A fling detected here starts the scroller, so the
		// check below skips justify, and the fling's own end snaps the wheel instead.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, currentPaint.measureText(adapter.getItem(i)));
			}
		}
		// Width is the widest item plus one row height as margin; height fits VISIBLE_ITEMS rows.
		int width = getPaddingLeft() + getPaddingRight() + (int) textWidth + itemHeight;
		int height = getPaddingTop() + getPaddingBottom() + VISIBLE_ITEMS * itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0)
			return;

		int count = adapter.getItemsCount();
		// One extra row on each side covers rows that are only partly visible while the offset is
		// nonzero.
		int half = getHeight() / itemHeight / 2 + 1;
		// Moves the baseline so that the text is vertically centred on centerY.
		float baseline = centerY - (currentPaint.descent() + currentPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), centerX,
					baseline + i * itemHeight + scrollingOffset, i == 0 ? currentPaint : itemPaint);
		}
	}
}
