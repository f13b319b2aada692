/*
 * First registration step: it collects an email, a password typed twice, a region and agreement to
 * the terms, then submits them to the cloud. The region list comes from GetCloudRegistCountry on
 * Global.es, is stored in the static register_area and is picked in RegisterCountryListDialog. The
 * validate button starts a thread that calls CloudAPI.registerAccount and maps the reply's
 * errorCode to a MessageCode. Both background jobs and the dialog report only through currHandler,
 * whose handleMessage shows warnings. On success it saves the account to preferences and DBHelper,
 * then replaces this fragment with Register_2. isRun and registerThread link the thread, the
 * handler and onStop.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.model.RegisterCountry;
import com.zendevo.foscamnvr.runnable.GetCloudRegistCountry;
import com.zendevo.foscamnvr.userwidget.PasswordInputVisible;
import com.zendevo.foscamnvr.userwidget.PasswordStrengthView;
import com.zendevo.foscamnvr.userwidget.RegisterCountryListDialog;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一个界面，可进行用户注册的第一步操作（验证邮箱注册地址的有效性）
 */
public class Register_1 extends BaseFragment implements View.OnClickListener {
    private final String TAG = "Register_1";

    private EditText et_email = null;

    private PasswordStrengthView et_pwd1 = null; // 此组件封装了类型为password的EditText

    private EditText et_pwd2 = null;

    private Button btn_register_area = null;

    private CheckedTextView chk_agree = null;

    private Button btn_protocol = null;

    private Button btn_validate = null;

    /**
     * Set when the registration thread starts and cleared by every handled message and by onStop;
     * the thread posts its result only while this is still true.
     */
    private boolean isRun = false;

    /**
     * Static, so it is shared by all instances and outlives the fragment. It stays null until the
     * country query returns a list; once set, the area button opens the dialog without querying
     * again.
     */
    public static List<RegisterCountry> register_area = null;

    /**
     * Index into register_area of the chosen country, -1 meaning none yet; written when the dialog
     * reports a pick.
     */
    private int current_register_area_position = -1;

    /**
     * strEmail, strPwd and strZone are written by the registration thread and read by the handler
     * when saving a successful registration.
     */
    String strEmail = null;

    private String strPwd = null;

    private String strZone = null;

    /**
     * Non-null while a registration request is in flight, which blocks a second one from being
     * started.
     */
    private Thread registerThread = null;

    private Register_1Handler currHandler = new Register_1Handler(this);

    // 继承Handler时，应该定义为静态的内部类，否则容易内存泄露。
    static class Register_1Handler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         */
        private WeakReference<Register_1> weak_register_1;

        Register_1Handler(Register_1 register_1) {
            this.weak_register_1 = new WeakReference<Register_1>(register_1);
        }

        @Override
        public void handleMessage(Message msg) {
            final Register_1 register_1 = weak_register_1.get();
            // Messages that arrive after the fragment is gone are dropped.
            if (register_1 == null)
                return;

            // Every message, including dialog picks, resets the request state and hides the
            // progress indicator before the switch.
            register_1.isRun = false;
            register_1.registerThread = null;
            ((RegisterFragmentActivity) register_1.getActivity()).hideProgress();

            switch (msg.what) {
                case MessageCode.CLOUD_UNKNOW_ERR:
                case MessageCode.CLOUD_FAILED:
                case MessageCode.CLOUD_INVALID_PARAMETER:
                case MessageCode.CLOUD_SYSTEM_ERROR:
                case MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT:
                    // Registration results go out through sendEmptyMessage, so their arg1 is 0. A
                    // message whose arg1 equals GetCloudRegistCountry.REGIST_COUNTRY is treated as
                    // the country query's outcome.
                    if (GetCloudRegistCountry.REGIST_COUNTRY != msg.arg1) {
                        // A failed registration warns of a network problem when there is no
                        // connection, and shows a general failure otherwise.
                        if (CommonUtils.isNetWorkConnect(register_1.getActivity())) {
                            Tip.showWarning(register_1.getActivity(), R.string.register_register_fail);
                        } else {
                            Tip.showWarning(register_1.getActivity(), R.string.register_network_exception);
                        }
                    } else {
                        Tip.showWarning(register_1.getActivity(), R.string.register_query_country_fail);
                    }

                    break;

                case MessageCode.CLOUD_ACCOUNT_ALREADY_ACTIVATED:
                    // OK finishes the whole registration activity; Cancel leaves the user on this
                    // step.
                    new AlertDialog.Builder(register_1.getActivity()).setTitle(R.string.s_tip)
                            .setMessage(R.string.register_tip_register_account_exist)
                            .setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 账号已存在，退出注册界面
                                    register_1.getActivity().finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();
                    break;

                case MessageCode.CLOUD_EMAIL_SEND_ERROR:
                    Tip.showWarning(register_1.getActivity(), R.string.register_email_send_err);
                    break;

                case MessageCode.CLOUD_ACCOUNT_USER_INVITATION_CODE_INVALID:
                    Tip.showWarning(register_1.getActivity(), R.string.register_invalid_invitationcode);
                    break;

                case MessageCode.FC_SYSTEM_UPGRADE:
                    Tip.show(register_1.getActivity(), R.string.fs_system_upgrade);
                    break;

                case MessageCode.CLOUD_SUCCESS:
                case MessageCode.CLOUD_ACCOUNT_USERNAME_ALREADY_EXISTS_AND_ACTIVATED:
                    // An existing, activated username is handled the same as success: the
                    // credentials and zone are saved to preferences and the account table before
                    // moving on to Register_2.
                    if (GetCloudRegistCountry.REGIST_COUNTRY != msg.arg1) {
                        Register_2 register2 = new Register_2();
                        // 注册成功后保存注册信息并跳转Register_2界面
                        SharedPreferenceUtils.save2preference(register_1.getActivity(), new String[] { "register_email",
                                "register_pwd", "register_zone", }, new Object[] { register_1.strEmail,
                                register_1.strPwd, register_1.strZone, });
                        // 将注册的账号保存到账号表中
                        DBHelper.getInstance(register_1.getActivity()).insertCloudAccount(register_1.strEmail,
                                register_1.strPwd, register_1.strZone);
                        register_1.gotoFragment(register_1.getActivity().getFragmentManager().beginTransaction(),
                                R.id.ll_registerfragmentactivity, register2);
                    } else {
                        // The country query delivers its list in obj; the list is kept in the
                        // static field and the picker opens on the current selection.
                        register_area = (List<RegisterCountry>) msg.obj;

                        // 获取查询地区后弹出选择国家的列表
                        if (register_area != null) {
                            register_1.showSelectAreaDialog(register_1.current_register_area_position);
                        }
                    }
                    break;

                case MessageCode.OTHER_DROP_DOWN_LIST_ITEMCLICK:
                    // arg1 is the picked index into register_area. The button text is set to that
                    // country's name, which later makes isAreaSelected pass, and the country's
                    // zone is stored under "register_btn_text_zone".
                    register_1.current_register_area_position = msg.arg1;
                    register_1.btn_register_area.setText(register_area.get(msg.arg1).getCountryName());
                    SharedPreferenceUtils.save2preference(register_1.getActivity(), new String[] { "register_btn_text_zone", },
                            new Object[] { register_area.get(msg.arg1).getZone(), });
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 将当前Fragment登记到RegisterFragmentActivity中
        ((RegisterFragmentActivity) getActivity()).resetTagFragment(this, 0);
        initControl();
    }

    private void initControl() {
        // 顶部导航栏标题控件 ————开始
        getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
        ((TextView) getActivity().findViewById(R.id.navigate_title)).setText(R.string.register_register_title);
        // 顶部导航栏标题控件 ————结束

        // fragment_1控件的初始化
        et_email = (EditText) getActivity().findViewById(R.id.et_email);
        et_pwd1 = (PasswordStrengthView) getActivity().findViewById(R.id.et_pwd1);
        et_pwd1.et_pwd.setBackgroundResource(R.drawable.a_sel_edit_bg);
        et_pwd1.et_pwd.setHintTextColor(getActivity().getResources().getColor(R.color.bg_assist_disable));
        // 50 matches the upper bound of the format check in isPwdValidate.
        InputFilter[] filters = {new InputFilter.LengthFilter(50)}; // 限制能输入的最大长度
        et_pwd1.et_pwd.setFilters(filters);
        et_pwd1.setPasswordInfo(R.string.register_password_notice);

        PasswordInputVisible piv_pwd_2 = (PasswordInputVisible) getActivity().findViewById(R.id.piv_pwd_2);
        // The confirmation box is the inner EditText of PasswordInputVisible, and it gets the same
        // length limit as the first box.
        et_pwd2 = piv_pwd_2.passwordInput;
        et_pwd2.setFilters(filters);
        et_pwd2.setSingleLine();
        et_pwd2.setHintTextColor(getActivity().getResources().getColor(R.color.bg_assist_disable));
        et_pwd2.setBackgroundResource(R.drawable.a_sel_edit_bg);
        et_pwd2.setHint(R.string.register_confirm_password);
        et_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 获取条款界面的相关控件
        btn_register_area = (Button) getActivity().findViewById(R.id.btn_register_area);
        // This tip text doubles as the "no area chosen" marker: isAreaSelected compares the button
        // text against it.
        btn_register_area.setText(getActivity().getResources().getString(R.string.register_btn_area_tip));
        chk_agree = (CheckedTextView) getActivity().findViewById(R.id.chk_agree);
        btn_protocol = (Button) getActivity().findViewById(R.id.btn_protocol);
        btn_validate = (Button) getActivity().findViewById(R.id.btn_validate);
        btn_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.btn_register_area.setOnClickListener(this);
        this.chk_agree.setOnClickListener(this);
        this.btn_protocol.setOnClickListener(this);
        this.btn_validate.setOnClickListener(this);

    }

    // 判断email是否规范
    private boolean isEmailValidate() {
        boolean isSucc = false;
        // A local copy shadows the field; the field is filled only by the registration thread.
        String strEmail = et_email.getText().toString().trim();

        if (strEmail.equals("")) {
            this.et_email.requestFocus();
            Tip.showWarning(getActivity(), R.string.register_email_is_null);
        } else if (!strEmail.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) { // 规定电子邮件的格式
            this.et_email.requestFocus();
            Tip.showWarning(getActivity(), R.string.s_email_format_err);
        } else {
            isSucc = true;
        }
        return isSucc;
    }

    // 判断是否选择地区
    private boolean isAreaSelected() {
        boolean isSelected = false;
        if (btn_register_area.getText().equals(getActivity().getResources().getString(R.string.register_btn_area_tip))) {
            Tip.showWarning(getActivity(), R.string.register_area_not_selected_warning);
        } else {
            isSelected = true;
        }
        return isSelected;
    }

    // 判断密码规范
    private boolean isPwdValidate() {
        boolean isSucc = false;

        // Both entries are trimmed before comparison, so leading or trailing spaces never cause a
        // mismatch.
        String pwd1 = this.et_pwd1.et_pwd.getText().toString().trim();
        String pwd2 = this.et_pwd2.getText().toString().trim();
        if (pwd1.equals("")) {
            this.et_pwd1.et_pwd.requestFocus();
            Tip.showWarning(getActivity(), R.string.register_pwd_blank);
        } else if (!pwd1.equals(pwd2)) {
            this.et_pwd1.et_pwd.requestFocus();
            Tip.showWarning(getActivity(), R.string.register_err_pwd_diffrent);
        } else if (!pwd1.matches("[0-9a-zA-Z~!@$#%^*()_+={}:\"|<>?`\\-;'\\,./]{6,50}")) {
            Tip.showWarning(getActivity(), getActivity().getResources().getString(R.string.register_cloud_pw_format_error) + "\"");
        } else if (pwd1.matches("(?=[0-9]+$)(?=[^a-zA-Z]+$)(?=[^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+") || // 纯数字
                pwd1.matches("(?=[^0-9]+$)(?=[a-zA-Z]+$)(?=[^~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+") || // 纯字母
                pwd1.matches("(?=[^0-9]+$)(?=[^a-zA-Z]+$)(?=[~!@$#%^*()_+={}:\"|<>?`\\-;'\\\\,./]+$).+")) { // 纯字符
            Tip.showWarning(getActivity(), getActivity().getResources().getString(R.string.s_cloud_pw_strength_weak));
        } else {
            isSucc = true;
        }
        return isSucc;
    }

    /**
     * Remembers the agreement state so onResume can put it back on a freshly looked-up checkbox.
     */
    private boolean isChecked = false;

    @Override
    public void onResume() {
        super.onResume();
        // 如果所选择的国家或者地区列表不为空,则将对应的国家或者地区的名字设置到所选择区域按钮上
        if (btn_register_area != null && register_area != null && current_register_area_position >= 0
                && current_register_area_position < register_area.size()) {
            btn_register_area.setText(register_area.get(current_register_area_position).getCountryName());
        }

        if (null != chk_agree) {
            chk_agree.setChecked(isChecked);
            if (null != btn_validate) {
                // The validate button is enabled only while the terms are agreed; otherwise it is
                // disabled and styled as cancel.
                if (chk_agree.isChecked()) {
                    btn_validate.setEnabled(true);
                    btn_validate.setTextColor(Color.WHITE);
                    btn_validate.setBackgroundResource(R.drawable.a_sel_btn_commit);
                } else {
                    btn_validate.setEnabled(false);
                    btn_validate.setTextColor(this.getActivity().getResources().getColor(R.color.jump_press));
                    btn_validate.setBackgroundResource(R.drawable.a_sel_btn_pop_cancel);
                }
            }
        }
    }

    // Fragment不可视的时候，不让线程进行再更新状态
    @Override
    public void onStop() {
        // Clearing isRun makes a still-running thread discard its result, and nulling
        // registerThread allows a new request. The old thread still runs until its network call
        // returns.
        isRun = false;
        this.registerThread = null;
        ((RegisterFragmentActivity) getActivity()).hideProgress();
        super.onStop();
    }

    private void showSelectAreaDialog(int select_data) {
        // The dialog gets the list, the current index and currHandler; picks come back through the
        // handler's OTHER_DROP_DOWN_LIST_ITEMCLICK branch.
        RegisterCountryListDialog dropDownDialog = new RegisterCountryListDialog(getActivity(), select_data, register_area, currHandler,
                R.string.register_area_not_selected_warning);
        dropDownDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every click first cancels any toast and hides the keyboard.
        Tip.toastCancel();
        CommonUtils.dismissKeyboard(this.getActivity());
        switch (v.getId()) {
            case R.id.navigate_left:
                ((RegisterFragmentActivity) getActivity()).onClick(v);
                break;
            case R.id.btn_register_area:
                if (register_area == null) {
                    ((RegisterFragmentActivity) getActivity()).showProgress(getString(R.string.register_quering_country), false);
                    // The query's boolean is true only when the device locale's country is "CN".
                    if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                        Global.es.submit(new GetCloudRegistCountry(getActivity(), this.currHandler, true));
                    } else {
                        Global.es.submit(new GetCloudRegistCountry(getActivity(), this.currHandler, false));
                    }
                } else {
                    showSelectAreaDialog(current_register_area_position);
                }
                break;
            case R.id.chk_agree:
                // CheckedTextView does not toggle itself on click, so the state is flipped here,
                // and the button style follows it.
                chk_agree.setChecked(!chk_agree.isChecked());
                if (chk_agree.isChecked()) {
                    btn_validate.setEnabled(true);
                    btn_validate.setTextColor(Color.WHITE);
                    btn_validate.setBackgroundResource(R.drawable.a_sel_btn_commit);
                } else {
                    btn_validate.setEnabled(false);
                    btn_validate.setTextColor(this.getActivity().getResources().getColor(R.color.jump_press));
                    btn_validate.setBackgroundResource(R.drawable.a_sel_btn_pop_cancel);
                }
                isChecked = chk_agree.isChecked();
                break;
            case R.id.btn_protocol:
                // 获得当前使用的地区
                EFosCloudZone zone = EFosCloudZone.COM;
                if (!(register_area == null || register_area.size() <= 0)) {
                    if (current_register_area_position >= 0 && current_register_area_position < register_area.size()) {
                        if (EFosCloudZone.CN.getValue().equals(register_area.get(current_register_area_position).getZone())) {
                            zone = EFosCloudZone.CN;
                        } else {
                            zone = EFosCloudZone.COM;
                        }
                    }
                } else {
                    if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                        zone = EFosCloudZone.CN;
                    } else {
                        zone = EFosCloudZone.COM;
                    }
                }
                gotoFragment(getActivity().getFragmentManager().beginTransaction(), R.id.ll_registerfragmentactivity, new Register_protocol(
                        zone));
                break;
            case R.id.btn_validate:
                // The checks short-circuit left to right, so only the first failing check shows a
                // warning.
                if (isEmailValidate() && isPwdValidate() && isAreaSelected()) {
                    // A second tap while a request is pending does nothing.
                    if (this.registerThread == null) {
                        isRun = true;
                        ((RegisterFragmentActivity) getActivity()).showProgress(R.string.register_request_validate, false);
                        this.registerThread = new Thread(registerRunable);
                        this.registerThread.start();
                    }
                }
                break;
        }
    }

    private Runnable registerRunable = new Runnable() {

        @Override
        public void run() {
            EFosCloudZone cloudZone;
            // Field values are read on the worker thread when it starts and stored for the
            // handler.
            strEmail = et_email.getText().toString().trim();
            strPwd = et_pwd1.et_pwd.getText().toString().trim();

            //判断是cn还是com账号
            if (EFosCloudZone.COM.getValue().equals(register_area.get(current_register_area_position).getZone())) {
                cloudZone = EFosCloudZone.COM;
            } else {
                cloudZone = EFosCloudZone.CN;
            }
            strZone = cloudZone.getValue();
            Logs.d(TAG, "zone========" + cloudZone);
            // Blocking network call; its result is posted only if isRun survived.
            String strResult = CloudAPI.registerAccount(getActivity().getApplicationContext(), strEmail, strPwd, cloudZone);
            Logs.d(TAG, "注册返回结果：" + strResult);

            if (isRun) {
                if (currHandler != null) {
                    // A null or empty reply becomes CLOUD_UNKNOW_ERR.
                    if (strResult != null && !"".equals(strResult)) {
                        JSONObject joResult;
                        String returnCode;    //错误码
                        try {
                            joResult = new JSONObject(strResult);
                            returnCode = joResult.getString("errorCode");
                            // An empty errorCode means success. Otherwise codes are matched by
                            // substring in this order, the first hit wins, and anything unmatched
                            // becomes CLOUD_FAILED.
                            if (returnCode.equals("")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_SUCCESS);
                            } else if (returnCode.contains("009999")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_SERVICE_NOT_IMPLEMENT);
                            } else if (returnCode.contains("000006")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_INVALID_PARAMETER);
                            } else if (returnCode.contains("000066")) {
                                currHandler.sendEmptyMessage(MessageCode.FC_SYSTEM_UPGRADE);
                            } else if (returnCode.contains("000099")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_SYSTEM_ERROR);
                            } else if (returnCode.contains("002501")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_EMAIL_SEND_ERROR);
                            } else if (returnCode.contains("020012")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USERNAME_ALREADY_EXISTS_AND_ACTIVATED);
                            } else if (returnCode.contains("020050")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_USER_INVITATION_CODE_INVALID);
                            } else if (returnCode.contains("020081")) {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_ACCOUNT_ALREADY_ACTIVATED);
                            } else {
                                currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or has no "errorCode" key, throws here and
                            // is reported as CLOUD_FAILED.
                            Logs.e(TAG, e.getMessage());
                            currHandler.sendEmptyMessage(MessageCode.CLOUD_FAILED);
                        }
                    } else {
                        currHandler.sendEmptyMessage(MessageCode.CLOUD_UNKNOW_ERR);
                        Logs.v(TAG, "云服务返回的数据内容为null");
                    }
                }
            }
        }
    };

}
