/*
 * Wraps an AlertDialog that shows a message and optional OK and cancel buttons from the
 * tip_dialog_lay layout. Constructors only store the text and flags and create the dialog. show()
 * sets the content view, fills in the text and hides each button whose flag is false. Labels and
 * listeners are read only in show(), so setOKText, setOkBtnClick and setCancelBtnClick take effect
 * only when called before it.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;

public class TipDialog {

	private Button btn_tip_dialog_ok;  // 提示框上的确认按钮
	private Button btn_tip_dialog_cancel; // 提示框上的取消按钮 
	private TextView tv_tip_dialog_note;  // 提示框上的提示文本内容
    
	private AlertDialog _alertDialog = null;
	
	private TextView _dialogNote;      // 弹框上的提示信息文本视图
	
	private String _okString = "";    // 提示框中的 “确定”按钮旁边要显示的文本, 省略此参数时默认内容（可以根据需求，自行更改为新内容）
	private Context context ;
	private String dialogNote;
	
	private View.OnClickListener _okBtnClickListener = null;	
	private View.OnClickListener _cancleBtnClickListener = null;
	private Window _win;
	
	
	boolean ok;
	boolean cancel;
	
	/**
	 * dialogNote is a string resource id here, resolved once when the dialog is built.
	 */
	public TipDialog(Context context, int dialogNote , boolean ok, boolean cancel) {
		this.context = context;
		this.dialogNote = context.getResources().getString(dialogNote);
		this.ok = ok;
		// _okString always starts empty, so this constructor always takes the R.string.ok text.
		if(TextUtils.isEmpty(_okString))
			_okString = context.getString(R.string.ok);
		this.cancel = cancel;
		_alertDialog = new AlertDialog.Builder(this.context).create();
	}
	
	public TipDialog(Context context , String dialogTitle, String dialogNote, String okString, boolean ok, boolean cancel) {
		this.context = context;
		this.dialogNote = dialogNote;
		this.ok = ok;
		// An empty or null okString falls back to the R.string.ok text.
		_okString = TextUtils.isEmpty(okString) ? context.getString(R.string.ok) : okString ;
		this.cancel = cancel;
		_alertDialog = new AlertDialog.Builder(this.context).create();
	}
	
	
	public TipDialog(Context context , String dialogNote,  boolean ok, boolean cancel) {
		this.context = context;
		this.dialogNote = dialogNote;
		this.ok = ok;
		if(TextUtils.isEmpty(_okString))
			_okString = context.getString(R.string.ok);
		this.cancel = cancel;
		_alertDialog = new AlertDialog.Builder(this.context).create();
	}
	
	/**
	 * 设置弹框中的“确认”按钮旁边要显示的文本
	 * @param okString  要显示的文本信息
	 */
	public void setOKText(String okString) {
		_okString = okString;
	}
	
	
	public void show() {
		_alertDialog.show();
		
		// The layout is set after show() because showing runs the dialog's own content setup,
		// which would replace a layout set earlier.
		_win = _alertDialog.getWindow();
		_win.setContentView(R.layout.tip_dialog_lay); 
		
		tv_tip_dialog_note = (TextView) _win.findViewById(R.id.tv_tip_dialog_note);
		tv_tip_dialog_note.setText(dialogNote);
		
		btn_tip_dialog_ok = (Button) _win.findViewById(R.id.btn_tip_dialog_ok);
		btn_tip_dialog_ok.setText(_okString);
		
		btn_tip_dialog_cancel = (Button) _win.findViewById(R.id.btn_tip_dialog_cancel);
		
		if(ok == false )
		  btn_tip_dialog_ok.setVisibility(View.GONE);
		if (cancel == false) {
			btn_tip_dialog_cancel.setVisibility(View.GONE);
		}

		// A null listener leaves the button without any click action; neither button dismisses the
		// dialog by itself.
		btn_tip_dialog_ok.setOnClickListener(_okBtnClickListener);
		btn_tip_dialog_cancel.setOnClickListener(_cancleBtnClickListener);
	}
	

	public void dismiss() {
		// Safe to call before show() or more than once; the dialog exists from construction on.
		if (_alertDialog != null) {
			_alertDialog.dismiss();
		}
	}
	
	/**
	 * 弹框中的“确定”按钮回调
	 * @param positiveBtnClickListener
	 */
	public void setOkBtnClick(android.view.View.OnClickListener positiveBtnClickListener) {
		_okBtnClickListener =  positiveBtnClickListener;
	}
	/**
	 * 弹框中的“取消”按钮回调
	 * @param negativeBtnClickListener
	 */
	public void setCancelBtnClick(android.view.View.OnClickListener negativeBtnClickListener) {
		_cancleBtnClickListener = negativeBtnClickListener;
	}
	
}
