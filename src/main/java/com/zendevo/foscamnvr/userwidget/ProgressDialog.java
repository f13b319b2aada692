/*
 * A full-screen modal progress dialog: it inflates a layout with a message text, a spinning image
 * and an optional close image, loads a linear rotation animation, and starts it on the image each
 * time the dialog is shown. The showOff flag sets the close image's visibility at build time, and
 * showClose and hideClose toggle it later. Tapping the close image calls the registered
 * OnCancelClickListener, if any, and then dismisses the dialog.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;

public class ProgressDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private View view;
	private Animation anim;
	private ImageView imgv_conn, imgv_conn_cancle;
	private TextView tv_conn;
	/**
	 * Read by initControl to decide whether the close image is shown.
	 */
	private boolean showOff = false;
	private OnCancelClickListener onCancelClickListener;
	
	public ProgressDialog(Context context) {
		this(context,R.style.ProgressDialogTheme);
		this.context = context;
		initControl();
	}

	public ProgressDialog(Context context, boolean showOff) {
		this(context,R.style.ProgressDialogTheme);
		// The delegated constructor already ran initControl while showOff was still false, so
		// initControl runs again after the flag is set to rebuild the content with the close image
		// visible.
		this.showOff = showOff;
		initControl();
	}
	
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initControl();
	}

	public ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initControl();
	}
	
	/** 初始化控件 */
	private void initControl(){
		view = View.inflate(context, R.layout.progressdialog, null);
		this.setContentView(view);
		
		tv_conn = (TextView) view.findViewById(R.id.tv_conn);
		imgv_conn = (ImageView) view.findViewById(R.id.imgv_conn);

	
		anim = AnimationUtils.loadAnimation(context, R.anim.rotate_progressdialog);
		// A linear interpolator keeps the rotation speed constant instead of easing in and out of
		// each turn.
		LinearInterpolator li = new LinearInterpolator(); 
		anim.setInterpolator(li);
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		
		// MATCH_PARENT in both directions makes the dialog window cover the whole screen.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		
		imgv_conn_cancle = (ImageView) view.findViewById(R.id.imgv_conn_cancle);
		imgv_conn_cancle.setOnClickListener(this);
		
		if(showOff){
			imgv_conn_cancle.setVisibility(View.VISIBLE);
		}else{
			imgv_conn_cancle.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_conn_cancle:
			if (null != onCancelClickListener) {
				// The listener is optional; with none set, the tap only dismisses the dialog.
				onCancelClickListener.onCancel();
			}
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/** 设置提示信息 */
	public void setContentText(String content){
		if(tv_conn != null){
			tv_conn.setText(content);
		}
	}
	
	/** 隐藏关闭按钮 */
	public void hideClose(){
		this.showOff = false;
		imgv_conn_cancle.setVisibility(View.GONE);
	}
	
	/** 显示关闭按钮 */
	public void showClose(){
		this.showOff = true;
		imgv_conn_cancle.setVisibility(View.VISIBLE);
	}
	
	/** 关闭按钮点击回调接口 */
	public interface OnCancelClickListener {
		public void onCancel();
	}
	
	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}
	
	@Override
	public void show() {
		// Reloads the animation if it is missing, then restarts it on the spinner before the
		// window appears, so each show begins a fresh rotation.
		if(anim == null){
			anim = AnimationUtils.loadAnimation(context, R.anim.rotate_progressdialog);
			LinearInterpolator li = new LinearInterpolator(); 
			anim.setInterpolator(li);
		}	
		if(imgv_conn !=null){
			imgv_conn.startAnimation(anim);
		}
		super.show();
	}
}
