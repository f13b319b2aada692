/*
 * Fragment helpers for the step flows. Both navigation methods set the slide animations, replace
 * the container's fragment and commit the transaction the caller passed in, so each transaction is
 * used only once.
 */
package com.zendevo.foscamnvr.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.zendevo.foscamnvr.common.Tip;
import com.quatelio.xpyguardian.R;

/**
 * Base of every fragment: a bottom tip, and the forward / backward steps of the multi-step flows.
 */
public class BaseFragment extends Fragment {

	/** 底部提示. Handlers and listeners may call this after the fragment has left its activity. */
	public void showTipBottom(int resId) {
		Activity activity = getActivity();
		// isAdded and the null check stop a late callback from showing a tip when there is no
		// activity.
		if (isAdded() && activity != null) {
			Tip.showBottom(activity, resId, 396);
		}
	}

	/** 进入下一步: the new step slides in from the right. */
	public void gotoFragment(FragmentTransaction ft, int containerId, Fragment fragment) {
		// The animations must be set before replace, because they apply only to operations added
		// after them.
		ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		ft.replace(containerId, fragment);
		ft.commit();
	}

	/**
	 * 返回上一步: the earlier step slides in from the left. With no earlier step (null) the flow
	 * is left.
	 */
	public void gobackFragment(FragmentTransaction ft, int containerId, Fragment fragment) {
		// When the activity is finished, the transaction is left uncommitted.
		if (fragment == null) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
		ft.replace(containerId, fragment);
		ft.commit();
	}
}
