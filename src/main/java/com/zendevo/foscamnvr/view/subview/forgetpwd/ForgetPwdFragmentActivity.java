/*
 * Hosts the password-recovery steps: it hides the right navigation button, sends left taps to
 * doBack and puts ForgetPwd_1 into the layout container. Each step fragment records itself in
 * tagFragment at its own index through resetTagFragment. getLastFragment reads that array to find
 * the step to go back to.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.zendevo.foscamnvr.base.BaseFragmentActivity;
import com.quatelio.xpyguardian.R;

public class ForgetPwdFragmentActivity extends  BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * One slot per step, indexed 0 to 3; ForgetPwd_1 uses slot 0 and ForgetPwd_2 uses slot 1.
	 */
	public  Fragment[] tagFragment = new Fragment[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwdfragmentactivity);
		initControl();
		Fragment currFragment = new ForgetPwd_1();
		
		setFragmentContent(R.id.ll_forgetpwdfragmentactivity, currFragment);
	}
	
	private void initControl() {
		findViewById(R.id.navigate_right).setVisibility(View.GONE);
		findViewById(R.id.navigate_left).setOnClickListener(this);
	}
	
	/**
	* 更新页面TagFragment
	* @param curFragment
	* @param index
	 */
	public void resetTagFragment(Fragment curFragment, int index) {
		// index must be 0 to 3. Slots from index upward are cleared first, so index 1 clears slots
		// 1 to 3, keeps slot 0, then stores curFragment in slot 1.
		for(int i = index; i <tagFragment.length; i++) {
			tagFragment[i] = null;
		}
		tagFragment[index] = curFragment;
	}
	
	/**
	* 取得上级Fragment 
	* @param index 
	* @return 
	 */
	public Fragment getLastFragment(int index) {
		Fragment lastFragment = null;
		// Returns the nearest non-null slot below index: getLastFragment(1) gives slot 0, and
		// getLastFragment(0) gives null.
		for(int i = index-1; i >= 0; i--) {
			if(tagFragment[i] != null ){
				lastFragment = tagFragment[i];
				break;
			}
		}							
		return lastFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case  R.id.navigate_left:
			doBack();	
			break;

		}
	}

}
