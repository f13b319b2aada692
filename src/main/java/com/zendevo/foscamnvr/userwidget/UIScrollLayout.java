/*
 * Pages its children horizontally by scrolling its own content: screen i starts at x = i * width,
 * and getScrollX selects what is shown. Touch handling has two stages. onInterceptTouchEvent
 * watches events bound for the children and claims the gesture once it becomes a horizontal drag.
 * After that, onTouchEvent moves the content with the finger and, on release, picks a screen by
 * fling speed or by position. snapToScreen starts the Scroller and computeScroll advances it each
 * frame. Both stages share mCurScreen, mIsBeingDragged and the last touch point.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zendevo.foscamnvr.common.Logs;

/**
 * Horizontal pager. Every child is one screen as wide as this layout, laid side by side; a
 * horizontal swipe snaps to the next or previous screen with a Scroller. The children may consume
 * ACTION_DOWN themselves (the video tiles do), so a drag beyond the touch slop is taken over in
 * onInterceptTouchEvent.
 */
public class UIScrollLayout extends ViewGroup {
	private static final String TAG = "UIScrollLayout";
	/** Fling speed, in dp per second, that turns the page even when less than half was dragged. */
	private static final int SNAP_VELOCITY_DP = 400;

	/**
	 * Told after a swipe has turned the page, with mCurScreen already set to the new screen:
	 * onMoveLeft when the content moved left (the next screen), onMoveRight when it moved right
	 * (the previous screen).
	 */
	public interface MoveListener {
		void onMoveLeft();

		void onMoveRight();
	}

	/** Index of the screen shown, or being scrolled to. */
	public int mCurScreen = 0;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private MoveListener mMoveListener = null;
	private int mTouchSlop;
	private int mSnapVelocity;
	/**
	 * Holds the down point until a drag starts, then the x of the last move applied.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	public UIScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 400 dp per second at density 2 gives 800 px per second.
		mSnapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setMoveListener(MoveListener l) {
		mMoveListener = l;
	}

	/**
	 * Jumps to screen i at once, without animation and without telling the listener. Out of range
	 * values are clamped. Before the first layout the jump is kept and applied in onLayout.
	 */
	public void setScrollToScreen(int i) {
		int screen = clampScreen(i);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mCurScreen = screen;
		// Before the first layout the width is 0, so this scrolls to 0, and onLayout later moves
		// to the kept mCurScreen.
		scrollTo(screen * getWidth(), 0);
		invalidate();
		Logs.i(TAG, "setScrollToScreen " + screen);
	}

	private int clampScreen(int i) {
		// With no children, last is -1 and the result is 0, so callers always get a non-negative
		// index.
		int last = getChildCount() - 1;
		if (i > last) {
			i = last;
		}
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to this layout's full width, one screen each.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Screens fill the height this layout is given; with no fixed height they take their own.
			int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
					: getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height, the layout wraps the tallest visible screen within the parent's
		// limit.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, child.getMeasuredHeight());
			}
			// A GONE screen keeps its slot, so screen i always sits at i * width.
			left += width;
		}
		// Keeps the current screen in view after a size change (rotation) or a jump made before
		// the first layout, unless a drag or a snap is under way.
		if (!mIsBeingDragged && mScroller.isFinished()) {
			// Clamped again because children may have been removed since mCurScreen was set.
			mCurScreen = clampScreen(mCurScreen);
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing. postInvalidate requests another frame until the Scroller finishes,
		// which is what animates the snap.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Scrolls to the screen whose greater part is in view.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest screen. With width 1000, scrollX 1400 gives 1900 / 1000 = screen
		// 1, and scrollX 1600 gives screen 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/**
	 * Animates to a screen; when it differs from the current one mCurScreen is updated first and
	 * the listener is told which way the content moved.
	 */
	private void snapToScreen(int whichScreen) {
		int screen = clampScreen(whichScreen);
		int delta = screen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is twice the distance in milliseconds, capped at 600: 200 px takes 400 ms
			// and a full 1000 px screen takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		}
		int oldScreen = mCurScreen;
		mCurScreen = screen;
		invalidate();
		// A snap back to the same screen still animates but tells the listener nothing.
		if (screen != oldScreen) {
			Logs.i(TAG, "snapToScreen " + oldScreen + " -> " + screen);
			if (mMoveListener != null) {
				if (screen > oldScreen) {
					mMoveListener.onMoveLeft();
				} else {
					mMoveListener.onMoveRight();
				}
			}
		}
	}

	private void trackMotion(MotionEvent ev) {
		if (mVelocityTracker == null) {
			// One tracker per gesture. It is obtained lazily and recycled on up, on cancel, or at
			// the next down.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * True once the finger has moved farther than the slop, and more sideways than up or down.
	 */
	private boolean isHorizontalDrag(float x, float y) {
		float dx = Math.abs(x - mLastMotionX);
		float dy = Math.abs(y - mLastMotionY);
		// dx > dy leaves mostly vertical moves to the children or to a vertically scrolling
		// parent.
		return dx > mTouchSlop && dx > dy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			// One screen has nothing to page to; its own touches stay with it.
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A new down starts a fresh velocity history.
			releaseTracker();
			trackMotion(ev);
			// A touch during a snap catches the page where it is.
			mIsBeingDragged = !mScroller.isFinished();
			if (mIsBeingDragged) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			trackMotion(ev);
			if (!mIsBeingDragged && isHorizontalDrag(x, y)) {
				mIsBeingDragged = true;
				// Restarting from the current point keeps the first drag step from jumping by the
				// slop distance.
				mLastMotionX = x;
				if (getParent() != null) {
					// Stops an enclosing scrolling parent from taking the gesture once the page
					// drag has begun.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			releaseTracker();
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent, and the child receives a
		// cancel.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackMotion(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = y;
			// This path runs when no child took the down, so drag detection starts over here.
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isHorizontalDrag(x, y)) {
				mIsBeingDragged = true;
				mLastMotionX = x;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mIsBeingDragged) {
				// A finger moving left gives a positive delta, which scrolls toward the next
				// screen.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// The page follows the finger but not past the first or the last screen.
				int maxScroll = (getChildCount() - 1) * getWidth();
				// With 3 screens of width 1000, scrollX stays between 0 and 2000.
				int target = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
				scrollTo(target, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// A positive velocity is a rightward fling, which goes to the previous screen.
				// Flings are measured from mCurScreen, the screen the drag began on, so one fling
				// moves at most one screen.
				if (velocityX > mSnapVelocity && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -mSnapVelocity && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					// Slow releases, and flings past the first or last screen, go to whichever
					// screen shows most.
					snapToDestination();
				}
			}
			mIsBeingDragged = false;
			releaseTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// Keeps a cancelled drag from leaving the content between two screens.
				snapToDestination();
			}
			mIsBeingDragged = false;
			releaseTracker();
			return true;
		}
		return true;
	}
}
