/*
 * A password entry with a live strength rating: it inflates a layout holding a
 * PasswordInputVisible, a notice text and a strength row with an icon and a label, and attaches a
 * TextWatcher to the inner EditText. On each text change the watcher shows the notice for
 * passwords shorter than six characters. Otherwise it hides the notice and shows the strength row,
 * rated good, fair or weak by how many character classes the text contains. setPasswordInfo can
 * replace the notice text.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;

public class PasswordStrengthView extends RelativeLayout{
    private PasswordInputVisible et_ipc_pwd;
    /**
     * The inner EditText of et_ipc_pwd, exposed so callers can read the password or add their own
     * listeners.
     */
    public EditText et_pwd;
    private TextView tv_pwd_notice;
    private RelativeLayout rl_pwd_strength;
    private ImageView iv_pwd_strength;
    private TextView tv_pwd_strength;

    public PasswordStrengthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

          initView(context);
    }


    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public PasswordStrengthView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.password_strength_edittext, this, true);
        et_ipc_pwd = (PasswordInputVisible) findViewById(R.id.et_ipc_pwd_str);
        // The inner field is built by PasswordInputVisible's constructor.
        et_pwd = et_ipc_pwd.passwordInput;
        tv_pwd_notice = (TextView) findViewById(R.id.tv_pwd_notice);
        rl_pwd_strength = (RelativeLayout) findViewById(R.id.rl_pwd_strength);
        iv_pwd_strength = (ImageView) findViewById(R.id.iv_pwd_strength);
        tv_pwd_strength = (TextView) findViewById(R.id.tv_pwd_strength);

        setEditTextStyle();
        // The watcher is added only after all views are looked up, since it touches them on every
        // change.
        et_pwd.addTextChangedListener(passWordWatcher);

    }

    private TextWatcher passWordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole current text from the field instead of using the changed range
            // passed in s.
            String pwd = et_pwd.getText().toString();

            // Below six characters, including empty text, no rating is shown; INVISIBLE keeps the
            // row's space so the layout does not shift.
            if( pwd.length() < 6 ){
                tv_pwd_notice.setVisibility(View.VISIBLE);
                rl_pwd_strength.setVisibility(View.INVISIBLE);
            }else if(pwd.matches("(?![^0-9]+$)(?![^a-zA-Z]+$)(?![^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+")){
                // The good pattern matches when each negative lookahead fails, meaning the text
                // has at least one digit, one ASCII letter and one symbol from the listed set; for
                // example "abc12!" is rated good.
                tv_pwd_notice.setVisibility(View.INVISIBLE);
                rl_pwd_strength.setVisibility(View.VISIBLE);
                iv_pwd_strength.setBackgroundResource(R.drawable.pwd_strength_good);
                tv_pwd_strength.setText(getResources().getString(R.string.register_password_strength_good));
            }else if(pwd.matches("(?![^0-9]+$)(?![^a-zA-Z]+$)(?=[^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+") ||
                    pwd.matches("(?![^0-9]+$)(?=[^a-zA-Z]+$)(?![^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+") ||
                    pwd.matches("(?=[^0-9]+$)(?![^a-zA-Z]+$)(?![^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+")){
                // Each fair pattern requires two of the classes plus a positive lookahead that the
                // third is absent from the whole text, so exactly two classes are present; for
                // example "abc123" or "12345!" is rated fair.
                tv_pwd_notice.setVisibility(View.INVISIBLE);
                rl_pwd_strength.setVisibility(View.VISIBLE);
                iv_pwd_strength.setBackgroundResource(R.drawable.pwd_strength_fair);
                tv_pwd_strength.setText(getResources().getString(R.string.register_password_strength_fair));
            }else{
                // Weak means fewer than two of the three classes. For example, "abcdef", or
                // "abcde&", since characters outside the classes, such as & or a space, count
                // toward none of them.
                tv_pwd_notice.setVisibility(View.INVISIBLE);
                rl_pwd_strength.setVisibility(View.VISIBLE);
                iv_pwd_strength.setBackgroundResource(R.drawable.pwd_strength_weak);
                tv_pwd_strength.setText(getResources().getString(R.string.register_password_strength_weak));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setEditTextStyle(){

    }


    public void setPasswordInfo(int stringID){
        // Takes a string resource ID, replacing the notice shown for short passwords.
        tv_pwd_notice.setText(stringID);
    }



}
