/*
 * Shows short on-screen messages as Android toasts, either in the default style or as white text
 * on a warning background, placed at the screen centre, at a computed height, or along the bottom
 * of a given view. A single static flag throttles them: while it is set, each show method returns
 * without doing anything. Otherwise the method sets the flag, starts a thread that sleeps for a
 * lockout period and then clears it, and builds and shows the toast. The latest toast is kept in a
 * static field so that toastCancel can dismiss it and lift the lockout at once. Creating toasts
 * and views needs a thread with a Looper, normally the main thread.
 */
package com.zendevo.foscamnvr.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevo.foscamnvr.util.DisplayUtil;
import com.zendevo.foscamnvr.util.Utils;
import com.quatelio.xpyguardian.R;

public class Tip {
	private static final String TAG = "Tip";
	/**
	 * Every show method sets this before building its toast; its timer thread or toastCancel
	 * clears it. While it is true, all show calls are dropped silently rather than queued.
	 */
	private static boolean isShow = false;

	/**
	 * Lockout lengths in milliseconds. Each method pairs the long one with LENGTH_LONG toasts and
	 * the short one with LENGTH_SHORT toasts.
	 */
	static final int SHOW_INTERVAL_LONG = 3500;
	static final int SHOW_INTERVAL_SHORT = 2000;

	/**
	 * Spacing in dip, converted to pixels on each call with the context's display.
	 */
	static final int leftPaddingDip = 5;
	static final int topPaddingDip = 5;
	
	/**
	 * The toast most recently shown; each show call overwrites it, and toastCancel dismisses it.
	 */
	static Toast toast;

    /**
     * A null context, a null or empty message, or an active lockout makes this a no-op.
     */
    public static void show(Context context, String message) {
        if (context != null && !isShow && !TextUtils.isEmpty(message)) {
            isShow = true;
            // Sleeping on a separate thread keeps the caller unblocked. The flag clears 2000 ms
            // after the call, whenever the toast itself disappears.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(Tip.SHOW_INTERVAL_SHORT);
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    /**
     * Shows the string resource as white text on the warning background. Its vertical position
     * comes from the screen height and the caller's bottom value in dip.
     */
    public static void showBottom(Activity context, int stringId, int bottom) {
        if (context != null && !isShow && stringId > 0) {
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(Tip.SHOW_INTERVAL_SHORT);
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            // Adds a TextView to the toast's default view, which is cast to LinearLayout, instead
            // of replacing that view.
            LinearLayout toastView = (LinearLayout) toast.getView();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.topMargin = DisplayUtil.dip2px(context, Tip.topPaddingDip);
            lp.bottomMargin = DisplayUtil.dip2px(context, Tip.topPaddingDip);
            lp.leftMargin = DisplayUtil.dip2px(context, Tip.leftPaddingDip);
            lp.rightMargin = DisplayUtil.dip2px(context, Tip.leftPaddingDip);

            TextView tv = new TextView(context);
            tv.setLayoutParams(lp);
            tv.setText(stringId);
            tv.setTextColor(context.getResources().getColor(R.color.bg_white));
            toastView.setBackgroundResource(R.drawable.bg_warning);
            toastView.setOrientation(LinearLayout.HORIZONTAL);
            toastView.addView(tv);
            int height = DisplayUtil.getScreenHeight(context);
            // bottom/2 is integer division, so bottom 101 counts as 50 dip. For example, on a 1920
            // px screen, if dip2px turns 50 dip into 150 px, then y = 960 - 150 = 810, which
            // becomes the toast's y offset.
            int y =(int) (0.5 * height - DisplayUtil.dip2px(context, bottom/2));
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
            toast.show();
        }
    }
    /**
     * Unlike the String overload, this checks the resource id, and an id of 0 or below is ignored.
     */
    public static void show(Context context, int stringId) {
        if (context != null && !isShow && stringId > 0) {
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(Tip.SHOW_INTERVAL_SHORT);
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * longtime sets both the toast length and the lockout: LENGTH_LONG with 3500 ms, or
     * LENGTH_SHORT with 2000 ms.
     */
    public static void show(Context context, int stringId, final boolean longtime) {
        if (context != null && !isShow && stringId > 0) {
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(longtime){
                        SystemClock.sleep(Tip.SHOW_INTERVAL_LONG);
                    }else {
                        SystemClock.sleep(Tip.SHOW_INTERVAL_SHORT);
                    }
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, stringId, longtime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Shows a centred long warning toast. The spacing is padding inside the TextView, not margins
     * as in showBottom, so the warning background also covers it.
     */
    public static void showWarning(Context context, int stringId) {
        if (context != null && !isShow && stringId > 0) {
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(Tip.SHOW_INTERVAL_LONG);
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastView = (LinearLayout) toast.getView();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            TextView tv = new TextView(context);
            tv.setLayoutParams(lp);

            int leftPadding = Utils.dip2px(context, Tip.leftPaddingDip);
            int topPadding = Utils.dip2px(context, Tip.topPaddingDip);
            tv.setPadding(leftPadding, topPadding, leftPadding, topPadding);

            tv.setText(stringId);
            tv.setTextColor(context.getResources().getColor(R.color.bg_white));
            toastView.setBackgroundResource(R.drawable.bg_warning);
            toastView.setOrientation(LinearLayout.HORIZONTAL);
            toastView.addView(tv);
            if (toast != null) {
                toast.show();
            }
        }
    }
    /**
     * Shows a long warning toast whose bottom edge lines up with the bottom of surfaceview.
     * surfaceview must already be laid out, or its size and location read as zero.
     */
    public static void showTipAlignSurfaceViewBottom(Context context, View surfaceview, int stringId) {
        if (context != null && !isShow && stringId > 0) {
            isShow = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(Tip.SHOW_INTERVAL_LONG);
                    isShow = false;
                }
            }).start();
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            LinearLayout toastView = (LinearLayout) toast.getView();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            TextView tv = new TextView(context);
            tv.setLayoutParams(lp);

            int leftPadding = Utils.dip2px(context, Tip.leftPaddingDip);
            int topPadding = Utils.dip2px(context, Tip.topPaddingDip);
            tv.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            tv.setTextColor(context.getResources().getColor(R.color.bg_white));
            toastView.setBackgroundResource(R.drawable.bg_warning);
            toastView.setOrientation(LinearLayout.HORIZONTAL);
            toastView.addView(tv);
            tv.setText(stringId);
            // place the toast centered horizontally along the bottom edge of the surface view
            int[] p = new int[2];
            surfaceview.getLocationOnScreen(p);
            int top = p[1];
            int width = surfaceview.getWidth();
            int height = surfaceview.getHeight();
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 on both axes, so the
            // measured size is the natural wrap size of text, padding and background.
            toastView.measure(0, 0);
            int toastViewHeight = toastView.getMeasuredHeight();
            int toastViewWidth = toastView.getMeasuredWidth();
            // TOP|LEFT gravity makes the offsets count from the screen's top-left. For example, a
            // view 1080 wide at top 200 and 600 high, with a toast 400 by 80, gives gx = |540 -
            // 200| = 340 and gy = 200 + 600 - 80 = 720. gx uses only the view's width, because
            // p[0] is never added. Math.abs keeps gx positive when the toast is wider than the
            // view: a width of 300 and a toast of 500 give 100.
            int gx = Math.abs(width / 2 - toastViewWidth / 2);
            int gy = top + height - toastViewHeight;
            toast.setGravity(Gravity.TOP | Gravity.LEFT, gx, gy);
            toast.show();
        }
    }

	/**
	 * String version of showWarning. It also logs the tip under TAG before building the toast.
	 */
	public static void showWarning(Context context, String tip) {
		if (context != null && !isShow && !TextUtils.isEmpty(tip)) {
			isShow = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(SHOW_INTERVAL_LONG);
					isShow = false;
				}
			}).start();
			Logs.d(TAG, tip);
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;

			TextView tv = new TextView(context);
			tv.setLayoutParams(lp);

			int leftPadding = Utils.dip2px(context, leftPaddingDip);
			int topPadding = Utils.dip2px(context, topPaddingDip);
			tv.setPadding(leftPadding, topPadding, leftPadding, topPadding);
			tv.setTextColor(context.getResources().getColor(R.color.bg_white));
			toastView.setBackgroundResource(R.drawable.bg_warning);
			toastView.setOrientation(LinearLayout.HORIZONTAL);
			toastView.addView(tv);
			tv.setText(tip);
			toast.show();
		}
	}

	/**
	 * Clears the lockout at once so the next show call displays straight away, then dismisses and
	 * drops the stored toast. A timer thread still sleeping will later set the flag false again.
	 */
	public static void toastCancel() {
		isShow = false;
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
