/*
 * Renames the current NVR. Save submits a setDevInfo CGI command on Global.es and starts a
 * GetNVREventThread whose events reach mNVREventMsg through currHandler. A setDevInfo reply with
 * result "0" updates Global.currentNVRInfo and the encrypted tab_nvrinfo row, and then GoToMyVideo
 * closes this screen and MyNVRSetActivity after a delay. Any other reply, a timeout, a network
 * error or a reconnect goes to setDevNameFail, which stops the event thread and shows a failure
 * tip.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.CmdResultModel;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.quatelio.xpyguardian.R;

/**
 * 类说明：设备设置
 */
public class MyNVRAccountActivity extends BaseActivity implements View.OnClickListener
{
	// ====================================================================
	// 常量
	// ====================================================================
	private static final String TAG = "MyNVRAccountActivity";
	/**
	 * Delay in milliseconds between the success tip and closing the screens.
	 */
	private static final int SHOW_WAIT_TIME = 1500;
	// ====================================================================
	// 控件
	// ====================================================================
	private EditText et_dev_set_dev_name = null;
	private EditText et_dev_set_username = null;
	private PassWordInput et_dev_set_pwd = null;
	private Button btn_dev_set_save = null;

	// ====================================================================
	// 普通变量
	// ====================================================================
	// 监听本地事件
	private GetNVREventThread getEventThread = null;
	private boolean isSetUsrPwd = false;
	/**
	 * Set true on success or when the name is left empty, and false on failure; onClick checks it
	 * right after queuing the command.
	 */
	private boolean isSetDevInfo = false;
	/**
	 * Name read from the field on save; replaced by the stored name if empty when a reply is
	 * handled.
	 */
	private String devName = null;
	
	private String newUsrName = null;
	private String newPwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_dev_set_activity);
		initControl();

	}

	private void initControl()
	{
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.device_settings);

		et_dev_set_dev_name = (EditText) findViewById(R.id.et_dev_set_dev_name);
		et_dev_set_dev_name.setText(Global.currentNVRInfo.devName);
		et_dev_set_username = (EditText) findViewById(R.id.et_dev_set_username);
		et_dev_set_pwd = (PassWordInput) findViewById(R.id.et_dev_set_pwd);

		btn_dev_set_save = (Button) findViewById(R.id.btn_dev_set_save);
		btn_dev_set_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_dev_set_save:// 保存设置
				showProgress(R.string.is_modify, true);
				devName = et_dev_set_dev_name.getText().toString();
				// The event thread is created before the command is queued, so it already exists
				// when the command is sent.
				getEventNVR();
				
				// An empty name sends nothing and counts as success at once, so the screen closes
				// with the success tip.
				if(!devName.equals("")){
					Global.es.submit(new SendCGICmdThread(CGICmdList.setDevInfoCmd(devName)));
				}else{
					isSetDevInfo = true;
				}
				
				if(isSetDevInfo){
					GoToMyVideo();
				}
				break;

			case R.id.navigate_left:
				finish();
				break;
		}
	}

	/**
	 * 开启监听
	 */
	public void getEventNVR()
	{
		if (getEventThread == null)
		{
			getEventThread = new GetNVREventThread(Global.currentNVRInfo.nvrSDKHandler, currHandler);
			getEventThread.start();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the event thread when the screen stops; nothing here restarts it until the next
		// save.
		if (getEventThread != null)
		{
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
	}

	class MyHandler extends NVREventMsgHandler
	{
		/**
		 * Adds nothing to NVREventMsgHandler; it only binds that handler to mNVREventMsg.
		 */
		public MyHandler(NVREventMsg mNVREventMsg)
		{
			super(mNVREventMsg);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	}
	
	private void GoToMyVideo()
	{
		Tip.show(MyNVRAccountActivity.this, R.string.set_dev_info_succ);
		// Handler() binds to the calling thread's Looper, so the closing runnable runs on that
		// thread after SHOW_WAIT_TIME.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// 返回到主界面 关闭之前所有的界面
				Activity mMyNVRSetActivity = null;
				// Finishes the first MyNVRSetActivity found in Global.mActivityTask, then this
				// activity.
				for (Activity activity : Global.mActivityTask)
				{
					if (activity instanceof MyNVRSetActivity)
					{
						mMyNVRSetActivity = activity;
						break;
					}
				}

				if (mMyNVRSetActivity != null)
				{
					mMyNVRSetActivity.finish();
				}

				MyNVRAccountActivity.this.finish();
			}
		}, SHOW_WAIT_TIME);
	}
	
	/** 修改NVR设备名成功后更新回来的设备名 */
	private void setDevNameSucc()
	{
		// The reply has arrived, so the event thread is stopped before the name is stored.
		if (getEventThread != null)
		{
			getEventThread.StopGetEvent();
			getEventThread = null;
		}

		// 更新当前设备内存中的设备名
		isSetDevInfo = true;
		Global.currentNVRInfo.devName = devName;
		DBHelper db = DBHelper.getInstance(this);
		// Name and mac are both stored encrypted with CodeCipher, so the row is matched on the
		// encrypted mac; both values pass through quoteSqlString because they are spliced into the
		// SQL text.
		String sql = "update tab_nvrinfo set devName=" + quoteSqlString(CodeCipher.encrypt(devName)) + " where mac=" + quoteSqlString(CodeCipher.encrypt(Global.currentNVRInfo.mac));
		db.execSQL(sql);
	}

	/** 生成SQL字符串常量，单引号按SQL规则转义 */
	private static String quoteSqlString(String value)
	{
		// Example: it's becomes 'it''s'; a null value becomes the quoted text 'null' through
		// String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	/** 修改NVR设备名失败 */
	private void setDevNameFail()
	{
		if (getEventThread != null)
		{
			getEventThread.StopGetEvent();
			getEventThread = null;
		}
		
		isSetDevInfo = false;
		hideProgress();
		Tip.show(MyNVRAccountActivity.this, R.string.set_dev_name_fail);
	}
	
	/**监听NVR相关事件处理*/
	private NVREventMsg mNVREventMsg = new NVREventMsg()
	{

		/**
		 * CGI指令的回调接口
		 */
		@Override
		public void onNVRCGIInfo(final FosEvet_Data data)
		{

			if ((data != null) && (data.data != null))
			{
				String mQCMsgData = new String(data.data);
				Logs.i(TAG, mQCMsgData);
				CmdResultModel mCmdResultModel = ParseNVRReturn.getCmdResultModel(mQCMsgData);
				// An empty saved name is replaced by the current name before the reply is judged.
				if ((devName != null) && (devName.equals("")))
				{
					devName = Global.currentNVRInfo.devName;
				}

				/** 设置设备名 */
				if ((mCmdResultModel != null) && (mCmdResultModel.cmd != null) && (mCmdResultModel.cmd.equals("setDevInfo")))
				{
					// Success needs cmd setDevInfo and result "0"; a reply for any other command
					// also ends in setDevNameFail.
					if ((mCmdResultModel.result != null) && (mCmdResultModel.result.equals("0")))
					{
						setDevNameSucc();
						GoToMyVideo();
					} else
					{
						// 设置失败
						setDevNameFail();
					}
				} else
				{
					// 返回信息不是设置设备名的结果
					setDevNameFail();
				}
			}
		}

		/** CGI指令超时 */
		@Override
		public void onNVRCGIMsgTimeout(final FosEvet_Data data)
		{
			// This and every transport failure below end the rename the same way.
			setDevNameFail();
		}

		/** 控制连接需要重新连接 */
		@Override
		public void onNVRNetReconnectCtrl(final FosEvet_Data data)
		{
			setDevNameFail();
		}

		/** CGI网络错误 */
		@Override
		public void onNVRNetCGINetworkErr(final FosEvet_Data data)
		{
			setDevNameFail();
		}

		/** CGI发送超时 */
		@Override
		public void onNVRNetCGITimeout(final FosEvet_Data data)
		{
			setDevNameFail();
		}

		/** 控制连接断开 */
		@Override
		public void onNVRReconnectMsgCtrl(final FosEvet_Data data)
		{
			setDevNameFail();
		}

		/** CGI连接断开 */
		@Override
		public void onNVRReconnectMsgCGI(final FosEvet_Data data)
		{
			setDevNameFail();
		}
	};

	/**
	 * Declared after mNVREventMsg, so the handler receives a non-null listener.
	 */
	private MyHandler currHandler = new MyHandler(mNVREventMsg);
}
