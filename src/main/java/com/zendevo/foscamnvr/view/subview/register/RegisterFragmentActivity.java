/*
 * Hosts the registration steps in the ll_registerfragmentactivity container, starting with
 * Register_1. Each step registers itself by index in tagFragment, and getLastFragment finds the
 * nearest earlier registered step. The left navigation button runs doBack.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.zendevo.foscamnvr.base.BaseFragmentActivity;
import com.quatelio.xpyguardian.R;

/**
 * 注册界面Activity
 */
public class RegisterFragmentActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * One slot per step index; valid indexes are 0 and 1, and anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public Fragment[] tagFragment = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerfragmentactivity);
        initControl();
        setFragmentContent(R.id.ll_registerfragmentactivity, new Register_1());
    }

    private void initControl(){
        findViewById(R.id.navigate_right).setVisibility(View.GONE);
        findViewById(R.id.navigate_left).setOnClickListener(this);
    }

    // 重新配置Fragment TAG,每次OnActivityCreat时调用
    public void resetTagFragment(Fragment curFragment, int index)
    {
        // Clears the given index and every later slot, so returning to step 0 forgets step 1
        // before storing the current fragment.
        for (int i = index; i < tagFragment.length; i++)
        {
            tagFragment[i] = null;
        }
        tagFragment[index] = curFragment;
    }

    // 获取之前的Fragment
    public Fragment getLastFragment(int index)
    {
        Fragment fragment = null;
        // Scans downward from index - 1 and returns the nearest non-null slot; index 0 always
        // yields null.
        for (int i = index - 1; i >= 0; i--)
        {
            if (tagFragment[i] != null)
            {
                fragment = tagFragment[i];
                break;
            }
        }
        return fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.navigate_left:
                doBack();
                break;
        }
    }
}
