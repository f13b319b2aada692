/*
 * A custom on/off switch that draws a background bitmap with a round knob bitmap on top. While a
 * finger is down, the knob follows the touch. On release, the last recorded x against half the
 * background width decides the state. A change swaps the background, and the listener is told.
 * setEvent(false) turns off touch handling and forces the off state.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatelio.xpyguardian.R;

public class ToggleButtonView extends View {

	private boolean isChecked = false;
	private boolean isTouching = false;
	private int currentX;
	private boolean enable = true;
	private Bitmap bm_slideBg;
	private Bitmap bm_switch_off_Bg;
	private Bitmap bm_switch_on_Bg;

	private Bitmap bm_switchBg;

	public ToggleButtonView(Context context, AttributeSet attrs) {

		super(context, attrs);
		bm_slideBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_circle);
		bm_switch_off_Bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_off_bg);
		bm_switch_on_Bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_on_bg);

		bm_switchBg = bm_switch_off_Bg;
	}

	/**
	 * 根据当前的状态来更新控件图片
	 * 
	 * @param flag
	 */
	public void setToggleChecked(boolean flag) {
		bm_switchBg = flag ? bm_switch_on_Bg : bm_switch_off_Bg;
		this.isChecked = flag;
	}

	public boolean getToggleChecked() {
		return this.isChecked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (bm_switchBg != null) {
			// Sizes the view to the current background bitmap, whatever the parent's measure specs
			// allow.
			setMeasuredDimension(bm_switchBg.getWidth(), bm_switchBg.getHeight());
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画当前图片
		canvas.drawBitmap(bm_switchBg, 0, 0, null);
		int newSLeft = 4;
		// 画滑动块
		if (isTouching) {
			// Centers the knob on the finger, then clamps it inside the background. For example,
			// with a 100-wide background and a 40-wide knob, a finger at x 90 gives 70, which is
			// clamped to 60.
			newSLeft = currentX - bm_slideBg.getWidth() / 2;
			if (newSLeft < 0) {
				newSLeft = 0;
			} else if (newSLeft > (bm_switchBg.getWidth() - bm_slideBg.getWidth())) {
				newSLeft = bm_switchBg.getWidth() - bm_slideBg.getWidth();
			}
		} else {
			if (isChecked) {
				newSLeft = bm_switchBg.getWidth() - bm_slideBg.getWidth() - 4;
			}
		}
		canvas.drawBitmap(bm_slideBg, newSLeft, 4, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stops the parent from intercepting this gesture, so a horizontal drag is not taken over
		// by a scrolling container.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enable) {
			boolean old = isChecked;
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				currentX = (int) event.getX();
				break;
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				currentX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				isTouching = false;

				// Uses the x from the last DOWN or MOVE. With a 100-wide background, a release
				// after x 51 gives checked, and x 50 gives unchecked.
				if (currentX > bm_switchBg.getWidth() / 2) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				if (old != isChecked) {
					setToggleChecked(isChecked);
					if (listener != null) {
						listener.onCheckedChanged(this, isChecked);
					}
				}
			}
			invalidate();
		}
		// Consumes every event, even when disabled, so touches never pass through to views behind
		// it.
		return true;
	}

	private OnCheckedChangeListener listener;

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setEvent(boolean enabled) {
		enable = enabled;
		if (enable) {
			setToggleChecked(isChecked);
		} else {
			setToggleChecked(false);
		}
	}

	/**
	 * Fires only for state changes made by touch, not for calls to setToggleChecked or setEvent.
	 */
	public interface OnCheckedChangeListener {
		public abstract void onCheckedChanged(View view, boolean isChecked);
	}

}
