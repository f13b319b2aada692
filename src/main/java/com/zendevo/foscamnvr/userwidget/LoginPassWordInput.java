/*
 * A login password field that inflates an input, an icon and a clear button, and switches the
 * input's background as focus changes. Focus changes and text changes both decide whether the
 * clear button shows: it is visible only while the field has focus and holds text, and tapping it
 * empties the field. Only the two-argument constructor inflates the layout and wires the
 * listeners; the other constructors leave the child views null.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatelio.xpyguardian.R;

public class LoginPassWordInput extends FrameLayout implements
		View.OnFocusChangeListener {

	public EditText passwordInput = null;
	ImageView passwordIcon = null;
	ImageView passwordClear = null;
	private boolean hasFocus;
	final int paddingLeft = 40;

	public LoginPassWordInput(Context context) {
		super(context);
	}

	public LoginPassWordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginPassWordInput(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.login_password_input, this, true);
		this.passwordInput = ((EditText) findViewById(R.id.et));
		this.passwordIcon = ((ImageView) findViewById(R.id.imgv));
		this.passwordClear = ((ImageView) findViewById(R.id.imgv_clear));
		// 修改密码输入框样式
		this.passwordInput.setTypeface(Typeface.DEFAULT);
		this.passwordInput.setOnFocusChangeListener(this);
		this.passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// hasFocus is set by onFocusChange, so text set while the field is unfocused never
				// reveals the clear button.
				if (hasFocus) {
					String vlaueS = passwordInput.getText().toString();
					if (!TextUtils.isEmpty(vlaueS))
						passwordClear.setVisibility(View.VISIBLE);
					else
						passwordClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		passwordClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
				// Hidden here as well because afterTextChanged skips the update when the field
				// lacks focus.
				passwordClear.setVisibility(View.GONE);
			}
		});
	}

	int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel: 40 dp at density 2.0 gives 80.5, truncated to
		// 80.
		return (int) (0.5F + dpValue * scale);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			this.passwordInput
					.setBackgroundResource(R.drawable.bg_input_login_press);
			this.passwordIcon.setImageResource(R.drawable.icon_password);
			String value = this.passwordInput.getText().toString();
			if (!TextUtils.isEmpty(value))
				passwordClear.setVisibility(View.VISIBLE);
			else
				passwordClear.setVisibility(View.GONE);
		} else {
			this.passwordInput.setBackgroundResource(R.drawable.bg_input_login);
			this.passwordIcon.setImageResource(R.drawable.icon_password);
			this.passwordClear.setVisibility(View.GONE);
		}
		// Applied after the background change, since setting a background drawable can replace the
		// view's padding with the drawable's own.
		this.passwordInput.setPadding(dip2px(paddingLeft), 0,
				dip2px(paddingLeft), 0);
	}
}
