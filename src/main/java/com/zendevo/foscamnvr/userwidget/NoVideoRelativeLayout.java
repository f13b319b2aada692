/*
 * A RelativeLayout that fills itself with the no_video_relative_layout layout, whichever of its
 * three constructors is used, so it can be placed from code or from XML.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quatelio.xpyguardian.R;

public class NoVideoRelativeLayout extends RelativeLayout {

	public NoVideoRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
	}

	public NoVideoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}

	public NoVideoRelativeLayout(Context context) {
		super(context);
		initControl(context);
	}

	/**
	 * Attaches the inflated views directly to this layout.
	 */
	private void initControl(Context context){
		LayoutInflater.from(context).inflate(R.layout.no_video_relative_layout, this, true);
	}
}
