/*
 * Shows whether the cameras on the current NVR have newer firmware and starts their upgrade.
 * initControl picks the channels whose model matches the NVR product type, and if no link has been
 * fetched yet it submits GetIPCFirmwareUpdateRunnable. The result comes back to MyHandler, which
 * keeps the first link in Global.ulink, narrows the channels with choseChannelUpgrade and rebuilds
 * the channel label and multiChannels. The upgrade button calls FosNVRJNI.AppUpgrade on a
 * Global.es thread and starts UpgradeIPCProgressService. Global.currentNVRInfo,
 * Global.mUpgradeChannel and Global.ulink are shared global state read and rewritten here, and NVR
 * events arrive through a GetNVREventThread started on create and resume and stopped on stop.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsservice.UpgradeIPCProgressService;
import com.zendevo.foscamnvr.model.EIPCModelName;
import com.zendevo.foscamnvr.model.ENVRProductType;
import com.zendevo.foscamnvr.model.EUpgradeStatue;
import com.zendevo.foscamnvr.model.EUpgradeType;
import com.zendevo.foscamnvr.model.UpgradeLink;
import com.zendevo.foscamnvr.runnable.GetIPCFirmwareUpdateRunnable;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.quatelio.xpyguardian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 类说明：IPC升级界面
 */
public class MyIPCUpgradeActivity extends BaseActivity implements View.OnClickListener
{
	// ====================================================================
	// 常量
	// ====================================================================
	private static final String TAG = "MyIPCUpgradeActivity";
	
	/**
	 * Handled by MyHandler: when arg1 is above 0 the upgrade button is locked in its in-progress
	 * look; public, so code outside this class can use the same code.
	 */
	public static final int MSG_IPC_UPGRADE_PROGRESS = 1000;//升级进度消息
	// ====================================================================
	// 控件
	// ====================================================================
	private LinearLayout ll_no_upgrade, ll_upgrade_new, ll_upgrade_result;

	// ====================================================================
	// 自定义的对象
	// ====================================================================

	private EIPCModelName mEIPCModelName = null;
	/**
	 * Lowest app and system versions across all channels, from SystemUtil.getIPCMinVersion; shown
	 * as the current version by choseChannelUpgrade, and a null minAppVersion makes the handler
	 * skip channel filtering.
	 */
	private String minAppVersion = null;
	private String minSysVersion = null;

	// ====================================================================
	// 普通变量
	// ====================================================================
	private Button btn_ipc_firmware_upgrade = null;// 更新IPC版本
	private TextView tv_upgrade_channels = null;// 当前要升级的通道
	/**
	 * Sum of NVRMath.powerMethod(channel) over Global.mUpgradeChannel, passed to
	 * FosNVRJNI.AppUpgrade as the channel selection; it must be reset to 0 before each rebuild or
	 * channels would be counted twice.
	 */
	private int multiChannels = 0;
	private TextView tv_current_software = null;
	private TextView tv_updated_software = null;

	/**
	 * Label per channel index, covering indexes 0 to 8; a channel index is used directly as the
	 * position in this array.
	 */
	private int[] resChId = { R.string.ch01, R.string.ch02, R.string.ch03, R.string.ch04, R.string.ch05, R.string.ch06, R.string.ch07, R.string.ch08, R.string.ch09 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ipc_upgrade_activity);
		findViewById(R.id.navigate_left).setOnClickListener(this);

		initControl();
	}

	private void initControl()
	{
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.ipc_software_update);

		btn_ipc_firmware_upgrade = (Button) findViewById(R.id.btn_ipc_firmware_upgrade);
		btn_ipc_firmware_upgrade.setOnClickListener(this);

		tv_upgrade_channels = (TextView) findViewById(R.id.tv_upgrade_channels);
		tv_current_software = (TextView) findViewById(R.id.tv_current_software);
		tv_updated_software = (TextView) findViewById(R.id.tv_updated_software);

		ll_no_upgrade = (LinearLayout) findViewById(R.id.ll_no_upgrade);
		ll_upgrade_new = (LinearLayout) findViewById(R.id.ll_upgrade_new);
		ll_upgrade_result = (LinearLayout) findViewById(R.id.ll_upgrade_result);

		multiChannels = 0;

		// 所有IPC当中的最小协议和系统固件版本号
		minAppVersion = SystemUtil.getIPCMinVersion(Global.currentNVRInfo.appver);
		minSysVersion = SystemUtil.getIPCMinVersion(Global.currentNVRInfo.sysver);

		// ------------------已经联网并未获取升级链接------------------
		if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE)
		{
			// Model name derived from the NVR product type; only cameras reporting this exact name
			// are upgrade candidates.
			mEIPCModelName = SystemUtil.getIPCModelName(ENVRProductType.getENVRProductType(Global.currentNVRInfo.productType));

			// 初始化可升级的通道号
			if (Global.mUpgradeChannel == null)
			{
				Global.mUpgradeChannel = new ArrayList<Integer>();
			}

			// Cleared on every entry, so the size check below always passes and the list is
			// rebuilt from scratch.
			Global.mUpgradeChannel.clear();
			if (Global.mUpgradeChannel.size() == 0)
			{
				// 初始化通道号
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++)
				{
					// Example: with mediaType 4 and models [M, null, M, other], where M matches,
					// the list becomes [0, 2].
					if ((Global.currentNVRInfo.modelName[i] != null) && Global.currentNVRInfo.modelName[i].equals(mEIPCModelName.getValue()))
					{
						Global.mUpgradeChannel.add(i);
					}
				}
			}

			// 提交获取升级信息的任务
			Global.es.submit(new GetIPCFirmwareUpdateRunnable(this, mEIPCModelName, this.minSysVersion, this.minAppVersion, currHandler));
			// The spinner stays until MyHandler receives a check result; the ANCIENT, LATEST and
			// FAIL codes hide it.
			showProgress(R.string.s_firmware_check_firmware, false);
			// ------------------未升级------------------
		} else if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_UPGRADE)
		{

			ll_no_upgrade.setVisibility(View.VISIBLE);
			ll_upgrade_new.setVisibility(View.GONE);
			ll_upgrade_result.setVisibility(View.GONE);

			Tip.show(this, R.string.s_firmware_latest_version);

			// ------------------可以升级------------------
		} else if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.IS_UPGRADE)
		{

			ll_no_upgrade.setVisibility(View.GONE);
			ll_upgrade_new.setVisibility(View.VISIBLE);
			ll_upgrade_result.setVisibility(View.GONE);
		}

		// ------------------已经获取到升级链接------------------
		if (Global.ulink != null)
		{
			// 在获取升级链接时中判断可升级还要判断下Alarm和App是不是都已经是最新版本
			choseChannelUpgrade();
		}
		// Builds the comma-separated label and multiChannels from the channels left after
		// choseChannelUpgrade; if no link exists yet, the handler rebuilds both when it arrives.
		String str_note = "";

		if (Global.mUpgradeChannel != null)
		{
			for (Integer tmp : Global.mUpgradeChannel)
			{
				str_note += (getString(resChId[tmp]) + ",");
				multiChannels += NVRMath.powerMethod(tmp);
			}

			try
			{
				// Drops the trailing comma: labels A and B give "A,B," and then "A,B"; an empty
				// list leaves the empty string.
				if (str_note.length() > 2)
				{
					str_note = str_note.substring(0, str_note.length() - 1);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			tv_upgrade_channels.setText(str_note);

			// Global.ulink is global and may already hold a link, so the target version is shown
			// without a new check.
			if (Global.ulink != null)
			{
				tv_updated_software.setText((getString(R.string.lasted_software_version) + Global.ulink.version));
			}
		}

		// 开始监听获取事件线程
		getEventNVR();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Because of the null check in getEventNVR, this call does not start a second thread after
		// onCreate; after onStop nulls the thread, it starts a new one.
		getEventNVR();
	}

	// ====================================================================
	// private Method.
	// ====================================================================
	/**
	 * 选择升级的通道
	 */
	private void choseChannelUpgrade()
	{
		// Type 2 compares each channel's app version and type 1 its system version with the link
		// version; the loops run from the end so removing by index skips no element, and a channel
		// with a null version stays in the list.
		if (Global.ulink.type == 2)// App需要升级
		{
			// 判断哪些通道的版本是最新的把他从需要升级的里面删除掉
			for (int i = Global.mUpgradeChannel.size() - 1; i >= 0; i--)
			{
				int tempChannel = Global.mUpgradeChannel.get(i);
				if (Global.currentNVRInfo.appver[tempChannel] != null)
				{
					if (SystemUtil.compareVersion(Global.currentNVRInfo.appver[tempChannel], Global.ulink.version))
					{
						Global.mUpgradeChannel.remove(i);
					}
				}
			}

			// 显示当前最小版本
			tv_current_software.setText((getString(R.string.current_version) + minAppVersion));
			// ---------Alarm需要升级-----------
		} else if (Global.ulink.type == 1)
		{

			// 判断哪些通道的版本是最新的把他从需要升级的里面删除掉
			for (int i = Global.mUpgradeChannel.size() - 1; i >= 0; i--)
			{
				int tempChannel = Global.mUpgradeChannel.get(i);
				if (Global.currentNVRInfo.sysver[tempChannel] != null)
				{
					if (SystemUtil.compareVersion(Global.currentNVRInfo.sysver[tempChannel], Global.ulink.version))
					{
						Global.mUpgradeChannel.remove(i);
					}
				}
			}

			// 显示当前最小版本
			tv_current_software.setText((getString(R.string.current_version) + minSysVersion));
		} else
		{// All都需要升级没有选择性的
			// For any other type no channel is removed and the link version itself is shown as
			// current.
			tv_current_software.setText((getString(R.string.current_version) + Global.ulink.version));
		}
	}

	// ====================================================================
	// Public Method.
	// ====================================================================
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// 固件升级
			case R.id.btn_ipc_firmware_upgrade:
				// ------------Update Firmware (已经获取到链接)------------
				if (Global.ulink == null)
				{
					Tip.show(this, R.string.get_upgrade_fail);
				} else
				{

					// 执行升级
					Global.es.submit(new Runnable()
					{
						@Override
						public void run()
						{
							Logs.i(TAG, "FosNVRJNI.AppUpgrade before downloadUri=" + Global.ulink.downloadUri + ",upgradeChannel==" + multiChannels);

							// Runs on a Global.es thread, not the UI thread; a return of 0 is
							// taken as accepted, and anything else goes to the failure branch.
							int re = FosNVRJNI.AppUpgrade(Global.currentNVRInfo.nvrSDKHandler, EUpgradeType.IPC_UPGRADE.getValue(), Global.ulink.downloadUri, multiChannels);

							Logs.i(TAG, "FosNVRJNI.AppUpgrade after re==" + re + ",downloadUri=" + Global.ulink.downloadUri + ",upgradeChannel==" + multiChannels);

							if (re != 0)
							{
								// 通知提示升级失败
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Views may only be touched on the UI thread, hence
										// runOnUiThread; this restores the button to its clickable
										// upgrade state.
										hideProgress();

										btn_ipc_firmware_upgrade.setEnabled(true);
										btn_ipc_firmware_upgrade.setText(R.string.s_ipc_firmware);
										btn_ipc_firmware_upgrade.setBackgroundResource(R.drawable.sel_bg_btn_dialog_ok);
										Tip.show(MyIPCUpgradeActivity.this, R.string.ipc_upgrade_fail);
									}
								});



							} else
							{
								// 启动服务前先判断下服务是否已经存在了如果不是就启动
								if (!SystemUtil.isServiceRunning(MyIPCUpgradeActivity.this, "UpgradeIPCProgressService"))
								{
									// startService is skipped when SystemUtil.isServiceRunning
									// reports the service by that class name as already running.
									Intent intent = new Intent(MyIPCUpgradeActivity.this, UpgradeIPCProgressService.class);
									startService(intent);
								}

								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										// Locks the button during the upgrade; in this class it is
										// re-enabled only by a failed AppUpgrade call or a nonzero
										// upgrade response.
										btn_ipc_firmware_upgrade.setEnabled(false);
										btn_ipc_firmware_upgrade.setText(R.string.is_upgrade);
										btn_ipc_firmware_upgrade.setBackgroundResource(R.drawable.btn_forbiden);
									}
								});
							}
						}
					});
				}
				break;

				// 返回键
			case R.id.navigate_left:
				finish();
				break;
		}
	}
	
	/**
	 * 事件监听
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg()
	{

		/** nvr设备和ipc设备升级返回值 */
		@Override
		public void onNVRIPCUpgradeResp(final FosEvet_Data data)
		{
			// Upgrade response: a nonzero parsed result unlocks the button for another attempt,
			// and zero clears isWaitingLoad on the UpgradeIPCProgressService held in
			// Global.mUpgradeService.
			if ((data != null) && (data.data != null))
			{
				String mQCMsgData = new String(data.data);
				int tmpResult = ParseNVRReturn.IPCUpgradeResult(mQCMsgData);
				if (tmpResult != 0)
				{
					btn_ipc_firmware_upgrade.setEnabled(true);
					btn_ipc_firmware_upgrade.setText(R.string.s_ipc_firmware);
					btn_ipc_firmware_upgrade.setBackgroundResource(R.drawable.sel_bg_btn_dialog_ok);
					Tip.show(MyIPCUpgradeActivity.this, R.string.ipc_upgrade_upload_fail);
				} else
				{
					try
					{
						if (Global.mUpgradeService != null)
						{
							// A non-null Global.mUpgradeService of another type throws
							// ClassCastException here, which the catch prints.
							UpgradeIPCProgressService service = (UpgradeIPCProgressService) Global.mUpgradeService;
							service.isWaitingLoad = false;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		}

	};
	
	/**
	 * Declared after mNVREventMsg, so that field is already set when this initializer runs; the
	 * same handler is given to GetIPCFirmwareUpdateRunnable and to GetNVREventThread.
	 */
	public MyHandler currHandler = new MyHandler(this, mNVREventMsg);
	
	public class MyHandler extends NVREventMsgHandler
	{
		/**
		 * Weak reference: after the activity is collected, messages are ignored by the null check
		 * below.
		 */
		private WeakReference<MyIPCUpgradeActivity> mWeak = null;

		public MyHandler(MyIPCUpgradeActivity mMyIPCUpgradeActivity, NVREventMsg mNVREventMsg)
		{
			super(mNVREventMsg);
			mWeak = new WeakReference<MyIPCUpgradeActivity>(mMyIPCUpgradeActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Lets NVREventMsgHandler process the message before the codes below are matched.
			super.handleMessage(msg);

			MyIPCUpgradeActivity mMyIPCUpgradeActivity = mWeak.get();
			if (mMyIPCUpgradeActivity != null)
			{
				switch (msg.what)
				{
					case MSG_IPC_UPGRADE_PROGRESS:
						if (msg.arg1 > 0)
						{
							btn_ipc_firmware_upgrade.setEnabled(false);
							btn_ipc_firmware_upgrade.setText(R.string.is_upgrade);
							btn_ipc_firmware_upgrade.setBackgroundResource(R.drawable.btn_forbiden);
						}

						break;

					case MessageCode.GET_IPC_UPGRADE_FIRMWARE_FAIL:
					case MessageCode.UPGRADE_FIRMWARE_LATEST:// 未获取到升级
						// A failed check is shown the same way as being up to date.
						hideProgress();
						ll_no_upgrade.setVisibility(View.VISIBLE);
						ll_upgrade_new.setVisibility(View.GONE);
						ll_upgrade_result.setVisibility(View.GONE);

						Tip.show(mMyIPCUpgradeActivity, R.string.s_firmware_latest_version);
						break;

					case MessageCode.MSG_IPC_UPGRADE_SUCC:// IPC升级返回值

						ll_no_upgrade.setVisibility(View.GONE);
						ll_upgrade_new.setVisibility(View.GONE);
						ll_upgrade_result.setVisibility(View.VISIBLE);
						break;

					case MessageCode.UPGRADE_FIRMWARE_ANCIENT:// 版本升级详细信息

						hideProgress();

						// ----升级信息--------------
						JSONArray urlJsonDataArr = (JSONArray) msg.obj;
						int upgrade_version_size = msg.arg2;
						// ------------------------------------------

						// ---- 解析升级返回链接-------------
						UpgradeLink[] ulinkArr = SystemUtil.analyseUpgradeLink(MyIPCUpgradeActivity.this, urlJsonDataArr);
						// A null result from analyseUpgradeLink is treated as no update available.
						if (ulinkArr != null)
						{
							ll_no_upgrade.setVisibility(View.GONE);
							ll_upgrade_new.setVisibility(View.VISIBLE);
							ll_upgrade_result.setVisibility(View.GONE);

							// 取第一个升级链接
							try
							{
								// Only the first link is used: its clone is stored, or the array
								// element itself if cloning throws.
								Global.ulink = ulinkArr[0].clone();
							} catch (CloneNotSupportedException e)
							{
								Global.ulink = ulinkArr[0];
								e.printStackTrace();
							}

							// Channels are filtered only when the minimum app version is known.
							if (minAppVersion != null)
							{
								// 判断升级通道
								choseChannelUpgrade();
							}

							String str_note = "";
							// Reset before summing, because initControl already added these
							// channels once.
							multiChannels = 0;
							for (Integer tmp : Global.mUpgradeChannel)
							{
								str_note += (getString(resChId[tmp]) + ",");
								multiChannels += NVRMath.powerMethod(tmp);
							}

							if (str_note.length() > 2)
							{
								str_note = str_note.substring(0, str_note.length() - 1);
							}

							tv_upgrade_channels.setText(str_note);
							tv_updated_software.setText((getString(R.string.lasted_software_version) + Global.ulink.version));
						} else
						{
							hideProgress();
							Tip.show(mMyIPCUpgradeActivity, R.string.s_firmware_latest_version);
						}
						break;

					default:
						break;

				}
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Nulled so that onResume's getEventNVR starts a new thread.
		if(mGetEventThread != null)
		{
			mGetEventThread.StopGetEvent();
			mGetEventThread = null;
		}
	}

	private GetNVREventThread mGetEventThread = null;

	/**
	 * 开启监听获取事件线程
	 */
	public void getEventNVR()
	{
		// Repeated calls start no extra thread while one is stored; onStop clears the field so the
		// next call creates a fresh one.
		if (mGetEventThread == null)
		{
			mGetEventThread = new GetNVREventThread(Global.currentNVRInfo.nvrSDKHandler, currHandler);
			mGetEventThread.start();
		}
	}
}
