/*
 * Live view for several NVR channels: it logs in, asks the NVR for each channel's IPC status, then
 * opens and draws the video streams for the page of channels on screen. A GetNVREventThread feeds
 * MultiHandler, which handles login and first-frame messages itself and passes messages on to the
 * NVREventMsg callbacks; those parse login results and getIPCList replies into ipcState. Once a
 * reply has arrived for every channel, setChannelsPlay opens the first page, while paging and
 * full-screen changes close every stream and open a new range. Tapping a channel's loading image
 * restarts event polling and either logs in again or re-requests that channel's status.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.daltavia.nvr.sdk.Decfmt;
import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.LoginNVRThread;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.NVREventMsgHandler;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.quatelio.xpyguardian.R;

public class MultiChannelSurfaceView_test extends
		BaseMultiChannelSurfaceView_test {

	private static final String TAG = "MultiChannelSurfaceView";
	/**
	 * Shared channel cursor: the open and close loops use it as their counter, and showOnTouch
	 * reads it to know which channel's image to wire.
	 */
	private int iOpenIndex;
	/**
	 * Per-channel state: -1 when the channel is disabled or not yet reported, otherwise the status
	 * from getIPCList; only channels at 1 get a video stream opened or closed.
	 */
	private int[] ipcState;
	/**
	 * Stream argument passed to OpenVideo, set by OpenMultiVideo to 0 for a single channel and 1
	 * for a range.
	 */
	private int isMainStream = 1;
	private int getStateCount = 0;
	private GetNVREventThread getEventThread = null;
	private LoginNVRThread mLoginNVRThread = null;
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		// login result; on success, request the IPC list of every channel
		@Override
		public void onNVRLoginInfo(FosEvet_Data data) {
			if (data != null) {
				if (data.data != null) {
					// Cleared before parsing so any non-zero code leaves the view logged out.
					MultiChannelSurfaceView_test.this.isLogined = false;
					String resp_ret = new String(data.data);
					String code = ParseNVRReturn.loginInfo(resp_ret);
					int _result = Integer.parseInt(code);
					if (_result == 0) {
						Logs.i(TAG, "login succ");
						MultiChannelSurfaceView_test.this.isLogined = true;
						// Runs off the calling thread: waits one second, then submits one
						// getIPCList command per channel index below mediaType to the shared
						// executor.
						new Thread(new Runnable() {
							public void run() {
								SystemClock.sleep(1000);
								for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
									Global.es.submit(new SendCGICmdThread(
											CGICmdList.getIPCListCmd(i)));
								}
							}
						}).start();
					} else if (_result == -5) {
						showAllRefreshProgress();
						Tip.show(getContext(), R.string.access_deny);
					} else if (_result == -2) {
						showAllRefreshProgress();
						Tip.show(getContext(), R.string.exceed_max_user);
					} else if (_result == -4 || _result == -7) {
						showAllRefreshProgress();
						Tip.show(getContext(), R.string.user_pwd_is_error);
					} else if (_result == -6 || _result == -1 || _result == -3) {
						showAllRefreshProgress();
						Tip.show(getContext(), R.string.login_fail);
					}
				}
			}
		}

		// getIPCList response: updates the channel state and opens video
		@Override
		public void onNVRCGIInfo(FosEvet_Data data) {
			if (data != null) {
				if (data.data != null) {
					String resp_ret = new String(data.data);
					if (resp_ret.contains("getIPCList")) {
						IPCListModel mIPCListModel = ParseNVRReturn
								.cgiIPCList(resp_ret);

						// A disabled channel is stored as -1 whatever its status.
						if (mIPCListModel.isEnable == 0) {
							ipcState[mIPCListModel.chnnl] = -1;
						} else {
							ipcState[mIPCListModel.chnnl] = mIPCListModel.status;
						}
						// hasGetIPCState counts this reply, so first-page playback starts once,
						// when the reply count reaches mediaType; later replies, such as those
						// from a tap, push the count past it and do not restart playback.
						if (hasGetIPCState()) {
							if (getEventThread != null)
								getEventThread.StopGetEvent();
							setChannelsPlay();
						}

						// open channels video
						if (ipcState[mIPCListModel.chnnl] == 1 && isReOpen
								&& mIPCListModel.chnnl < Global.currentNVRInfo.mediaType) {
							// Reached only after a tap set isReOpen and the reply is for an online
							// channel: its stream opens behind a spinner, the retry ends and event
							// polling stops.
							ipcState[mIPCListModel.chnnl] = 1;
							OpenMultiVideo(mIPCListModel.chnnl,
									mIPCListModel.chnnl);
							vsf_play[mIPCListModel.chnnl]
									.showProgress(channelsNumber);
							isReOpen = false;
							getEventThread.StopGetEvent();
						} else if (ipcState[mIPCListModel.chnnl] != 1
								&& isReOpen
								&& mIPCListModel.chnnl < Global.currentNVRInfo.mediaType) {
							// Any other state on a retry shows the refresh image and an offline
							// tip.
							vsf_play[mIPCListModel.chnnl]
									.setRefreshImg(channelsNumber);
							isReOpen = false;
							getEventThread.StopGetEvent();
							Tip.show(getContext(), R.string.dev_is_offline);
						}
					}
				}
			}
		}

		@Override
		public void onNVRInitInfoCompatible(FosEvet_Data data) {
			InitInfoModel mInitInfoModel = ParseNVRReturn.initInfo(new String(
					data.data));
			if (mInitInfoModel != null) {
				Logs.i(TAG, "get dev init info succ");
			}
		};

	};

	private MultiHandler currHandler = new MultiHandler(mNVREventMsg);
	private boolean isReOpen = false;

	public MultiChannelSurfaceView_test(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	private void initControl() {
		ipcState = new int[Global.MAX_CHANNELS];
		for (int i = 0; i < Global.MAX_CHANNELS; i++) {
			ipcState[i] = -1;
		}

		// Every channel starts with a spinner until its state is known.
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
			vsf_play[i].showProgress(channelsNumber);
		}

		// start GetNVREventThread
		if (getEventThread == null) {
			// The event thread and the login thread both report to currHandler, so login and CGI
			// results arrive in mNVREventMsg.
			getEventThread = new GetNVREventThread(
					Global.currentNVRInfo.nvrSDKHandler, currHandler);
			getEventThread.start();
		}

		if (mLoginNVRThread == null) {
			mLoginNVRThread = new LoginNVRThread(currHandler,
					Global.currentNVRInfo);
			mLoginNVRThread.start();
		}
	}

	/**
	 * Closes every channel, then opens the first page for the current layout: channel 0, 0..3 or
	 * 0..8; any other layout size opens nothing.
	 */
	public void setChannelsPlay() {
		CloseMultiVideo(0, Global.currentNVRInfo.mediaType);
		if (channelsNumber == 1) {
			oneChannelsPlay();
		} else if (channelsNumber == 4) {
			fourChannelsPlay();
		} else if (channelsNumber == 9) {
			nineChannelsPlay();
		}
	}

	public void oneChannelsPlay() {
		OpenMultiVideo(0, 0);
	}

	public void fourChannelsPlay() {
		OpenMultiVideo(0, 3);
	}

	public void nineChannelsPlay() {
		OpenMultiVideo(0, 8);
	}

	/**
	 * Both bounds are inclusive. The first pass only sets each channel's overlay: state 0 gets the
	 * refresh image and a tap handler, 1 a spinner, and -1 a hidden spinner when logged in or the
	 * refresh image when not.
	 */
	public void OpenMultiVideo(int fromChannels, int toChannels) {
		int re = -1;
		for (int i = fromChannels; i <= toChannels; i++) {
			if (ipcState[i] == 0) {
				iOpenIndex = i;
				vsf_play[i].setRefreshImg(channelsNumber);
				showOnTouch();
			} else if (ipcState[i] == 1) {
				vsf_play[i].showProgress(channelsNumber);
			} else if (ipcState[i] == -1) {
				if (isLogined) {
					vsf_play[i].hideProgress();
				} else {
					vsf_play[i].setRefreshImg(channelsNumber);
				}
			}
		}

		if (toChannels - fromChannels == 0) {
			Logs.i(TAG, "isMainStream");
			isMainStream = 0;
		} else {
			Logs.i(TAG, "isSubStream");
			isMainStream = 1;
		}

		// Only online channels are opened; on success the surface is bound to the channel and
		// starts drawing, with currHandler passed in, where first-frame messages hide the spinner.
		for (iOpenIndex = fromChannels; iOpenIndex <= toChannels; iOpenIndex++) {
			if (ipcState[iOpenIndex] == 1) {
				re = FosNVRJNI.OpenVideo(Global.currentNVRInfo.nvrSDKHandler,
						iOpenIndex, isMainStream, Decfmt.H264);
				if (re == 0) {
					Logs.i(TAG, "OpenVideo channels " + iOpenIndex + " succ===");
					vsf_play[iOpenIndex].init(
							Global.currentNVRInfo.nvrSDKHandler, iOpenIndex,
							channelsNumber, currHandler);
					Logs.i(TAG, "startDraw channels " + iOpenIndex + "");
					vsf_play[iOpenIndex].startDraw();
				} else {
					// A failed open falls back to the refresh image so the user can retry by
					// tapping.
					vsf_play[iOpenIndex].hideProgress();
					vsf_play[iOpenIndex].setRefreshImg(channelsNumber);
					showOnTouch();
					Logs.i(TAG, "OpenVideo channels " + iOpenIndex
							+ " fail===");
				}
			}
		}

	}

	/**
	 * The upper bound is exclusive, unlike OpenMultiVideo, so (0, mediaType) covers every channel.
	 * Drawing stops on all of them before any stream is closed, and only channels at state 1 have
	 * a stream to close.
	 */
	public void CloseMultiVideo(int fromChannels, int toChannels) {
		int re = -1;
		for (iOpenIndex = fromChannels; iOpenIndex < toChannels; iOpenIndex++) {
			Logs.i(TAG, "stopDraw channels " + iOpenIndex + "");
			vsf_play[iOpenIndex].stopDraw();
		}
		for (iOpenIndex = fromChannels; iOpenIndex < toChannels; iOpenIndex++) {
			if (ipcState[iOpenIndex] == 1) {
				re = FosNVRJNI.CloseVideo(Global.currentNVRInfo.nvrSDKHandler,
						iOpenIndex);
				if (re == 0) {
					Logs.i(TAG, "CloseVideo channels " + iOpenIndex
							+ " succ===");
				} else {
					Logs.i(TAG, "CloseVideo channels " + iOpenIndex
							+ " fail===");
				}
			}
		}

	}

	@Override
	public void onMoveLeft() {
		super.onMoveLeft();
		// getChoseIndex() is read after super.onMoveLeft() runs; every stream is closed and only
		// that page's channel range is opened.
		CloseMultiVideo(0, Global.currentNVRInfo.mediaType);

		Logs.i(TAG, "onMoveLeft:the order of screen===" + getChoseIndex());
		int[] openScrChannel = ScreenOfChannels(getChoseIndex());
		OpenMultiVideo(openScrChannel[0], openScrChannel[1]);

	}

	@Override
	public void onMoveRight() {
		super.onMoveRight();
		// Same as onMoveLeft: close everything, then open the range of the page getChoseIndex()
		// returns.
		CloseMultiVideo(0, Global.currentNVRInfo.mediaType);

		Logs.i(TAG, "onMoveRight:the order of screen===" + getChoseIndex());
		int[] openScrChannel = ScreenOfChannels(getChoseIndex());
		OpenMultiVideo(openScrChannel[0], openScrChannel[1]);
	}

	/**
	 * Returns the inclusive channel range of page chIndex, clipped to the last channel: with 4 per
	 * page and mediaType 9, page 1 gives 4..7 and page 2 gives 8..11 clipped to 8..8, a
	 * one-channel range that OpenMultiVideo opens with stream argument 0.
	 */
	private int[] ScreenOfChannels(final int chIndex) {
		int[] channels = new int[2];

		channels[0] = channelsNumber * chIndex;
		int tempTo = channelsNumber * chIndex + (channelsNumber - 1);
		if (tempTo > Global.currentNVRInfo.mediaType - 1)
			channels[1] = Global.currentNVRInfo.mediaType - 1;
		else
			channels[1] = tempTo;
		return channels;
	}

	@Override
	public void isFullShow() {
		super.isFullShow();
		// In a multi-channel layout, entering full screen opens just currChannels, and leaving it
		// closes all streams and reopens the current page; a one-channel layout does nothing here.
		if (isFullScreen && channelsNumber != 1)
			OpenMultiVideo(currChannels, currChannels);
		else if (channelsNumber != 1) {
			CloseMultiVideo(0, Global.currentNVRInfo.mediaType);

			int[] openScrChannel = ScreenOfChannels(getChoseIndex());
			OpenMultiVideo(openScrChannel[0], openScrChannel[1]);
		}

	}

	private boolean hasGetIPCState() {
		getStateCount++;
		if (getStateCount == Global.currentNVRInfo.mediaType)
			return true;
		return false;
	}

	/**
	 * Used after a failed login: event polling stops and every channel gets the refresh image with
	 * a tap handler; iOpenIndex is set first because showOnTouch reads it.
	 */
	private void showAllRefreshProgress() {
		if (getEventThread != null)
			getEventThread.StopGetEvent();

		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
			iOpenIndex = i;
			vsf_play[i].setRefreshImg(channelsNumber);
			showOnTouch();
		}
	}

	/**
	 * The channel index is stored as the image's tag so the click handler reads the channel at tap
	 * time rather than the shared cursor, which later loops change.
	 */
	private void showOnTouch() {
		vsf_play[iOpenIndex].img_loading.setTag(iOpenIndex);
		vsf_play[iOpenIndex].img_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start GetNVREventThread, after stopping the one an earlier tap started
				if (getEventThread != null)
					getEventThread.StopGetEvent();
				getEventThread = new GetNVREventThread(
						Global.currentNVRInfo.nvrSDKHandler, currHandler);
				Global.es.submit(getEventThread);
				if (!isLogined) {
					mLoginNVRThread = new LoginNVRThread(currHandler,
							Global.currentNVRInfo);
					mLoginNVRThread.start();
				} else {
					// The getIPCList reply for this channel is handled by the isReOpen branch of
					// onNVRCGIInfo.
					isReOpen = true;
					iOpenIndex = Integer.parseInt(v.getTag().toString());
					vsf_play[iOpenIndex].showProgress(channelsNumber);
					Global.es.submit(new SendCGICmdThread(CGICmdList
							.getIPCListCmd(iOpenIndex)));
				}
			}
		});
	}

	/**
	 * Handles login results carried in arg1 and first-frame messages, then hands every message to
	 * NVREventMsgHandler, which was given mNVREventMsg.
	 */
	class MultiHandler extends NVREventMsgHandler {
		public MultiHandler(NVREventMsg mNVREventMsg) {
			super(mNVREventMsg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCode.NVR_LOGIN: {
				MultiChannelSurfaceView_test.this.isLogined = false;
				if (msg.arg1 == 0) {
					Logs.i(TAG, "login succ");
					MultiChannelSurfaceView_test.this.isLogined = true;
				} else if (msg.arg1 == -5) {
					showAllRefreshProgress();
					Tip.show(getContext(), R.string.access_deny);
				} else if (msg.arg1 == -2) {
					showAllRefreshProgress();
					Tip.show(getContext(), R.string.exceed_max_user);
				} else if (msg.arg1 == -4 || msg.arg1 == -7) {
					showAllRefreshProgress();
					Tip.show(getContext(), R.string.user_pwd_is_error);
				} else if (msg.arg1 == -6 || msg.arg1 == -1 || msg.arg1 == -3) {
					showAllRefreshProgress();
					Tip.show(getContext(), R.string.login_fail);
				} else {
					// Any other code is handled as a plain login failure.
					showAllRefreshProgress();
					Tip.show(getContext(), R.string.login_fail);
				}
			}
				break;
			case MessageCode.DRAW_FIRST_BITMAP_SUCC:
				// arg1 is the channel index; indexes at or beyond mediaType are ignored.
				if (msg.arg1 < Global.currentNVRInfo.mediaType
						&& vsf_play[msg.arg1] != null) {
					vsf_play[msg.arg1].hideProgress();
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

}
