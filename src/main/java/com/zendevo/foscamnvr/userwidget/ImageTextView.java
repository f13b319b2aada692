/*
 * LinearLayout subclass with image and text view fields; its constructor only passes the context
 * to the superclass.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextView extends LinearLayout {
	private ImageView imgView;
	private TextView textView;
	public ImageTextView(Context context,int imageResId, int textResId) {
		super(context);
	}

}
