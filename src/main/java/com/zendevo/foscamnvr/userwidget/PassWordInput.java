/*
 * A compound password field: it inflates a layout holding an EditText and an eye icon inside a
 * clickable LinearLayout, and each tap on that container flips the field between plain text and
 * masked password input. The passwordCipher flag records the current mode and must stay in step
 * with the input type and icon, since onClick picks the next mode from the flag alone.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelio.xpyguardian.R;

public class PassWordInput extends FrameLayout implements View.OnClickListener {
	public EditText passwordInput = null;
	ImageView passwordIcon = null;
	LinearLayout passwordLinearLayout;
	/**
	 * Starts true, so the first tap reveals the text.
	 */
	boolean passwordCipher = true;

	public PassWordInput(Context context) {
		super(context);
	}

	public PassWordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PassWordInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
	 * lookups that follow search the inflated children.
	 */
	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.passwordinput, this, true);

		passwordInput = (EditText) findViewById(R.id.et);

		passwordIcon = (ImageView) findViewById(R.id.imgv);

		passwordLinearLayout = (LinearLayout) findViewById(R.id.ll_imgv);

		passwordLinearLayout.setOnClickListener(this);

	}

	int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_imgv:
			if (passwordCipher) {
				// Plain TYPE_CLASS_TEXT drops the password variation, which makes the characters
				// visible.
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordIcon.setImageResource(R.drawable.icon_password_show);
				passwordCipher = false;
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordIcon.setImageResource(R.drawable.icon_password_hidden);
				passwordCipher = true;
			}
			// Changing the input type can move the cursor, so it is put back at the end of the
			// current text.
			passwordInput.setSelection(passwordInput.getText().length());
			break;
		default:
			break;
		}
	}
}
