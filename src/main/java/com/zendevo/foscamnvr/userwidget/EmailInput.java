/*
 * Compound login field that inflates an email EditText with an icon and a clear button, and
 * changes their look when focus changes. Focus changes are recorded in hasFocus, which the text
 * watcher reads so the clear button shows only while the field is focused and non-empty; losing
 * focus always hides it. Tapping the clear button empties the field and also writes an empty
 * string to a stored preference value.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatelio.xpyguardian.R;

public class EmailInput extends RelativeLayout implements View.OnFocusChangeListener {

    public EditText emailInput = null;
    ImageView emailIcon = null;
    ImageView passwordClear = null;
    final int paddingLeft = 40;
    /**
     * Mirrors the EditText's latest focus state from onFocusChange; the text watcher reads it to
     * decide whether to touch the clear button.
     */
    private boolean hasFocus;

    private Context mContext;

    public EmailInput(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);

    }

    public EmailInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    void init(Context context) {

        // The inflated children are attached to this layout, so the findViewById calls below
        // search them.
        LayoutInflater.from(context).inflate(R.layout.emailinput, this, true);

        emailInput = (EditText) findViewById(R.id.et_email);

        emailIcon = (ImageView) findViewById(R.id.imgv_email);

        passwordClear = (ImageView) findViewById(R.id.imgv_clear);

        emailInput.setOnFocusChangeListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While unfocused the clear button is left as it is, since onFocusChange already
                // hid it on focus loss.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(emailInput.getText().toString())) {
                        passwordClear.setVisibility(View.VISIBLE);
                    } else {
                        passwordClear.setVisibility(View.GONE);
                    }
                }
            }
        });

        passwordClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also blanks the stored "cloudpwd" value in the "zendevo_nvr"
                // preferences.
                emailInput.setText("");
                // Hidden explicitly because setText triggers afterTextChanged, which updates the
                // button only while the field is focused.
                passwordClear.setVisibility(View.GONE);
                SharedPreferences sp = mContext.getSharedPreferences(
                        "zendevo_nvr",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("cloudpwd",
                        "");
                // commit writes synchronously and blocks until the value is stored.
                editor.commit();
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 40 dp at density 1.5 gives 40 * 1.5 +
     * 0.5 = 60.5, truncated to 60.
     */
    int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        try {
            this.hasFocus = hasFocus;
            if (hasFocus) {
                emailInput.setBackgroundResource(R.drawable.bg_input_login_press);
                emailIcon.setImageResource(R.drawable.icon_email);
                if (!TextUtils.isEmpty(emailInput.getText().toString())) {
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.GONE);
                }
            } else {
                emailInput.setBackgroundResource(R.drawable.bg_input_login);
                emailIcon.setImageResource(R.drawable.icon_email);
                passwordClear.setVisibility(View.GONE);

            }
            // Padding is reapplied after the background swap because a new background can reset
            // it; left and right each get dip2px(40).
            emailInput.setPadding(dip2px(paddingLeft), 0, dip2px(paddingLeft), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
