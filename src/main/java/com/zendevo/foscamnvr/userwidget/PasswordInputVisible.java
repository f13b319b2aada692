/*
 * A password field like PassWordInput whose inner EditText is padded so text does not run under
 * the eye icon at its right edge. init inflates the layout, wires the icon container's click, and
 * sets the padding and a monospace typeface; onLayout reapplies the padding on each layout pass.
 * Each tap on the icon container measures the container and stores its width plus five pixels as
 * the right padding. It then toggles between visible and masked input and swaps the icon.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelio.xpyguardian.R;

public class PasswordInputVisible extends FrameLayout implements View.OnClickListener {

	LinearLayout passwordLinearLayout;
	/**
	 * Pixel value used until the first tap replaces it with the measured icon width; the left
	 * padding stays at 20 pixels.
	 */
	private int paddingRight = 100;
	private int paddingLeft = 20;
	public EditText passwordInput = null;
	private ImageView passwordIcon = null;
	boolean passwordCipher = true;

	public PasswordInputVisible(Context context) {
		super(context);
		init(context);
	}

	public PasswordInputVisible(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PasswordInputVisible(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.passwordinput_visible, this, true);

		passwordInput = (EditText) findViewById(R.id.et);

		passwordIcon = (ImageView) findViewById(R.id.imgv);

		passwordLinearLayout = (LinearLayout) findViewById(R.id.ll_imgv);

		passwordLinearLayout.setOnClickListener(this);

		passwordInput.setPadding(paddingLeft, 0, paddingRight, 0);

		passwordInput.setTypeface(Typeface.MONOSPACE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Padding is set again after every layout so the stored paddingRight, possibly updated by
		// a tap, stays applied.
		passwordInput.setPadding(paddingLeft, 0, paddingRight, 0);
	}

	int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_imgv:
			// Read here rather than in init because getWidth is zero before the view has been laid
			// out; a 60-pixel container gives 65.
			paddingRight = passwordLinearLayout.getWidth() + 5;
			if (passwordCipher) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordIcon.setImageResource(R.drawable.icon_password_show);
				passwordInput.setPadding(paddingLeft, 0, paddingRight, 0);
				passwordCipher = false;
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordIcon.setImageResource(R.drawable.icon_password_hidden);
				passwordInput.setPadding(paddingLeft, 0, paddingRight, 0);
				passwordCipher = true;
			}
			// Put the cursor back at the end after the input type change, then set the default
			// typeface, replacing the monospace one set in init.
			passwordInput.setSelection(passwordInput.getText().length());
			passwordInput.setTypeface(Typeface.DEFAULT);
			break;
		default:
			break;
		}
	}
}
