/*
 * Hosts the step flows: setFragmentContent puts the first step in with no animation, and later
 * steps swap it through the fragment helpers.
 */
package com.zendevo.foscamnvr.base;

import android.app.Fragment;

/**
 * A screen made of steps (register, forgotten password): one container whose fragment the steps
 * replace with BaseFragment.gotoFragment / gobackFragment.
 */
public class BaseFragmentActivity extends BaseActivity {

	/** Puts the first step into the container. */
	public void setFragmentContent(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
