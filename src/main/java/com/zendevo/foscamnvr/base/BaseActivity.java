/*
 * Gives every screen shared lifecycle bookkeeping. onCreate registers the activity in the global
 * list, and onDestroy dismisses its dialog and unregisters it, so the list holds only live
 * screens. The progress dialog is created on the first showProgress and reused after that. Both
 * exit routes, the Back key and doBack, call keyCodeBack first and finish only afterwards, so an
 * override runs while the screen is still alive.
 */
package com.zendevo.foscamnvr.base;

import android.app.Activity;
import android.os.Bundle;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.userwidget.ProgressDialog;

/**
 * Base of every screen. It keeps Global.mActivityTask up to date (the exit dialogs finish every
 * entry, the upgrade services post progress to the screen they find there), owns the screen's one
 * progress dialog, and gives subclasses the keyCodeBack() hook for the Back key.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	/**
	 * Null until the first showProgress, and null again after onDestroy.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.mActivityTask.add(this);
		Logs.i(TAG, "onCreate " + getClass().getSimpleName() + " tasks=" + Global.mActivityTask.size());
	}

	@Override
	protected void onDestroy() {
		// The dialog's window dies with the activity; drop it so a late hideProgress does nothing.
		hideProgress();
		mProgressDialog = null;
		// Some screens remove themselves earlier; remove(Object) then finds nothing.
		Global.mActivityTask.remove(this);
		Logs.i(TAG, "onDestroy " + getClass().getSimpleName() + " tasks=" + Global.mActivityTask.size());
		super.onDestroy();
	}

	/** 显示进度框 with a string resource */
	public void showProgress(int resId, boolean showOff) {
		showProgress(getString(resId), showOff);
	}

	/**
	 * 显示进度框. A second call while the dialog is up changes its text and close button.
	 * @param showOff show the close button
	 */
	public void showProgress(String text, boolean showOff) {
		// A finishing activity can no longer show a dialog, so the call is dropped.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			// A new dialog takes showOff in its constructor; a reused one is switched with
			// showClose or hideClose.
			mProgressDialog = new ProgressDialog(this, showOff);
		} else if (showOff) {
			mProgressDialog.showClose();
		} else {
			mProgressDialog.hideClose();
		}
		mProgressDialog.setContentText(text);
		// show is called only when the dialog is hidden, so a repeated call does not show it
		// twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 隐藏进度框; does nothing when none is showing */
	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Called when the user leaves the screen with Back or the title bar's back button, before the
	 * screen finishes. Screens that hold an NVR session override it to stop their event thread
	 * and log out; the base has nothing to release.
	 */
	public void keyCodeBack() {
		Logs.i(TAG, "keyCodeBack " + getClass().getSimpleName());
	}

	/** The title bar's back button: the same as Back. */
	public void doBack() {
		keyCodeBack();
		finish();
	}

	@Override
	public void onBackPressed() {
		keyCodeBack();
		super.onBackPressed();
	}
}
