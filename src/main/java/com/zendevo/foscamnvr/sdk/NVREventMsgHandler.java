package com.zendevo.foscamnvr.sdk;

import android.os.Handler;
import android.os.Message;

import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.common.Logs;

/**
 * Turns SDK event messages into callbacks. msg.what picks the callback on mNVREventMsg, and
 * msg.obj, when it is a FosEvet_Data, is passed along. Callbacks run on the thread of the Looper
 * this Handler is bound to. The constructors rely on the implicit Handler() super call, so they
 * must run on a thread that already has a Looper, or construction throws.
 */
public class NVREventMsgHandler extends Handler {

	private static final String TAG = "NVREventMsgHandler";
	/**
	 * Never checked for null. Every listed id calls into it, so a null listener throws
	 * NullPointerException on the first known event.
	 */
	private BaseNVREventMsg mNVREventMsg = null;

	public NVREventMsgHandler(BaseNVREventMsg mEventMsg) {
		this.mNVREventMsg = mEventMsg;
	}

	/**
	 * Stored as the base type, so dispatch is the same as with the other constructor.
	 */
	public NVREventMsgHandler(NVREventMsg backNVREventMsg) {
		this.mNVREventMsg = backNVREventMsg;
	}

	@Override
	public void handleMessage(Message msg) {
		// Stays null when msg.obj is null or is not a FosEvet_Data. The callback is still invoked
		// with null, so every callback must accept a null argument.
		FosEvet_Data eventData = null;
		try {
			eventData = (FosEvet_Data) msg.obj;
			if (eventData != null && eventData.data != null) {
				Logs.i(TAG, "eventData.id=====" + eventData.id + "====" + new String(eventData.data));
			}

		} catch (Exception e) {
			// A failed cast is only printed here; the switch below still dispatches the message
			// with a null event.
			e.printStackTrace();
		}

		// Ids not listed here fall to the default branch and are dropped without any callback.
		// Case order has no effect; each listed id maps to exactly one callback.
		int iId = msg.what;
		switch (iId) {
		// 网络回调
		case 0:
			mNVREventMsg.onNVRNetReconnectCtrl(eventData);
			break;

		case 1:
			mNVREventMsg.onNVRNetReconnectClient(eventData);
			break;

		case 2:
			mNVREventMsg.onNVRNetReconnectPlayback(eventData);
			break;

		case 3:
			mNVREventMsg.onNVRNetReconnectCGI(eventData);
			break;

		case 4:
			mNVREventMsg.onNVRNetLoginRST(eventData);
			break;
			
		case 5:
			mNVREventMsg.onNVRNetCGINetworkErr(eventData);
			break;
			
		case 6:
			mNVREventMsg.onNVRNetCGITimeout(eventData);
			break;
			
		case 7:
			mNVREventMsg.onNVRNetCGIUsrCancel(eventData);
			break;
		case 8:
			mNVREventMsg.onNVRNetReconnectDownload(eventData);
			break;
		case 9:
			mNVREventMsg.onNVRNetStopPlayback(eventData);
			break;
		case 10:
			mNVREventMsg.onNVRNetClearLiveState(eventData);
			break;
			
		// 信息回调
		case 11:
			mNVREventMsg.onNVRLoginInfo(eventData);
			break;

		case 12:
			mNVREventMsg.onNVRInitInfo(eventData);
			break;

		case 13:
			mNVREventMsg.onNVRInitInfoCompatible(eventData);
			break;

		case 14:
			mNVREventMsg.onNVROpenVideoInfo(eventData);
			break;

		case 15:
			mNVREventMsg.onNVRCloseVideoInfo(eventData);
			break;

		case 18:
			mNVREventMsg.onNVROpenAudioInfo(eventData);
			break;

		case 19:
			mNVREventMsg.onNVRCloseAudioInfo(eventData);
			break;

		case 16:
			mNVREventMsg.onNVROpenTalkInfo(eventData);
			break;

		case 17:
			mNVREventMsg.onNVRCloseTalkInfo(eventData);
			break;

		case 20:
			mNVREventMsg.onNVRMirrorFlipInfo(eventData);
			break;

		case 21:
			mNVREventMsg.onNVRImageInfo(eventData);
			break;

		case 22:
			mNVREventMsg.onNVRCGIInfo(eventData);
			break;

		case 23:
			mNVREventMsg.onNVRIPCCGIRawInfo(eventData);
			break;

		// Playback Search
		case 24:
			mNVREventMsg.onNVRPlaybackSearchStartInfo(eventData);
			break;
		case 25:
			mNVREventMsg.onNVRPlaybackSearchNodeInfo(eventData);
			break;
		case 26:
			mNVREventMsg.onNVRPlaybackSearchEndInfo(eventData);
			break;
		case 56:
			mNVREventMsg.onNVRPlaybackSeekRST(eventData);
			break;

		case 50:
			mNVREventMsg.onNVRDevSearchStartInfo(eventData);
			break;
		case 51:
			mNVREventMsg.onNVRDevSearchNodeInfo(eventData);
			break;
		case 52:
			mNVREventMsg.onNVRDevSearchEndInfo(eventData);
			break;

		// IPC Add List Event
		case 53:
			mNVREventMsg.onNVRIPCInfo(eventData);
			break;

		// Record Status Change
		case 54:
			mNVREventMsg.onNVRRecordStatusChange(eventData);
			break;
		case 55:
			mNVREventMsg.onNVRRecordStatusChangeCompatible(eventData);
			break;

		// 轮询回调信息
		case 27:
			mNVREventMsg.onNVRChannelIDSelect(eventData);
			break;

		case 28:
			mNVREventMsg.onNVRChannelIDSelectCompatible(eventData);
			break;

		case 29:
			mNVREventMsg.onNVRPollRecordCHGMsg(eventData);
			break;

		case 30:
			
			mNVREventMsg.onNVRPollRecordCHGMsgCompatible(eventData);
			break;

		case 31:
			mNVREventMsg.onNVRPollImageCHGMsg(eventData);
			break;

		case 32:
			mNVREventMsg.onNVRPollImageCHGMsgCompatible(eventData);
			break;

		case 33:
			mNVREventMsg.onNVRPollAlarmCHGMsg(eventData);
			break;

		case 34:
			mNVREventMsg.onNVRPollAlarmCHGMsgCompatible(eventData);
			break;

		case 35:
			mNVREventMsg.onNVRColorSetting(eventData);
			break;

		case 36:
			mNVREventMsg.onNVRColorSettingCompatible(eventData);
			break;

		case 37:
			mNVREventMsg.onNVRPresetPointListInfo(eventData);
			break;

		case 38:
			mNVREventMsg.onNVRPresetPointListInfoCompatible(eventData);
			break;

		case 39:
			mNVREventMsg.onNVRCruiseMapListInfo(eventData);
			break;

		case 40:
			mNVREventMsg.onNVRCruiseMapListInfoCompatible(eventData);
			break;

		case 41:
			mNVREventMsg.onNVRLedInfo(eventData);
			break;

		case 42:
			mNVREventMsg.onNVRLedInfoCompatible(eventData);
			break;

		case 43:
			mNVREventMsg.onNVRWorkModeInfo(eventData);
			break;

		case 44:
			mNVREventMsg.onNVRPollPresetPointCHGMsg(eventData);
			break;

		case 45:
			mNVREventMsg.onNVRPollPresetPointCHGMsgCompatible(eventData);
			break;

		case 46:
			mNVREventMsg.onNVRPollCruiseMapCHGMsg(eventData);
			break;

		case 47:
			mNVREventMsg.onNVRPollCruiseMapCHGMsgCompatible(eventData);
			break;

		case 48:
			mNVREventMsg.onNVRPollWorkModeCHGMsg(eventData);
			break;

		case 49:
			mNVREventMsg.onNVRWorkModeChange(eventData);
			break;

		case 57:
			mNVREventMsg.onNVRPollLedCHGMsg(eventData);
			break;

		case 58:
			mNVREventMsg.onNVRPollLedCHGMsgCompatible(eventData);
			break;

		case 59:
			mNVREventMsg.onNVRCommitFileMsg(eventData);
			break;

		case 60:
			mNVREventMsg.onNVRDevInfo(eventData);
			break;
		case 61:
			mNVREventMsg.onNVRDevInfoCompatible(eventData);
			break;
		case 62:
			mNVREventMsg.onNVRRSAInfo(eventData);
			break;
		case 63:
			mNVREventMsg.onNVRFileNoRightAccess(eventData);
			break;
		case 64:
			mNVREventMsg.onNVRVideoStateCHG(eventData);
			break;
		case 65:
			mNVREventMsg.onNVRVideoStateCHGCompatible(eventData);
			break;
		case 66:
			mNVREventMsg.onNVRReconnectMsgCtrl(eventData);
			break;
		case 67:
			mNVREventMsg.onNVRReconnectMsgMeida(eventData);
			break;
		case 68:
			mNVREventMsg.onNVRReconnectMsgPlayback(eventData);
			break;
		case 69:
			mNVREventMsg.onNVRReconnectMsgCGI(eventData);
			break;

		case 70:
			mNVREventMsg.onNVRCGIMsgTimeout(eventData);
			break;
		case 71:
			mNVREventMsg.onNVRCGIMsgUsrCancel(eventData);
			break;
		case 72:
			mNVREventMsg.onNVRCGIMsgNetworkErr(eventData);
			break;
		case 73:
			mNVREventMsg.onNVRDownloadCompleteMsg(eventData);
			break;
		case 74:
			mNVREventMsg.onNVRPollDiskStateCHGMsg(eventData);
			break;
		case 75:
			mNVREventMsg.onNVRPollDiskStateCHGMsgCompatible(eventData);
			break;

		case 76:
			mNVREventMsg.onNVRAbilityInfo(eventData);
			break;

		case 77:
			mNVREventMsg.onNVRAbilityInfoCompatible(eventData);
			break;

		case 78:
			mNVREventMsg.onNVRAbilityCHG(eventData);
			break;

		case 79:
			mNVREventMsg.onNVRAbilityCHGCompatible(eventData);
			break;
		case 80:
			mNVREventMsg.onNVRFileSnapSuccess(eventData);
			break;
			
		case 81:
			mNVREventMsg.onNVRNewIPInfo(eventData);
			break;
			
		case 82:
			mNVREventMsg.onNVRDirectoryNoExist(eventData);
			break;

		case 83:
			mNVREventMsg.onNVRLiveVideoClosed(eventData);
			break;
		
		case 84:
			mNVREventMsg.onNVRPTAbility(eventData);
			break;
			
		case 85:
			mNVREventMsg.onNVRPTAbilityCompatible(eventData);
			break;
			
		case 86:
			mNVREventMsg.onNVRStartPlayResp(eventData);
			break;
			
		case 87:
			mNVREventMsg.onNVRIPCClear(eventData);
			break;
			
		case 88:
			mNVREventMsg.onNVRLiveConnectState(eventData);
			break;
			
		case 89:
			mNVREventMsg.onNVRDevType(eventData);
			break;
		case 90:
			mNVREventMsg.onNVRIOAbility(eventData);
			break;
		case 91:
			mNVREventMsg.onNVRInitProtocolVersion(eventData);
			break;
		case 92:
	           mNVREventMsg.onNVRAbilityInit(eventData);
	           break;
	    case 93:
	           mNVREventMsg.onNVRDlrecordProgress(eventData);
	           break;
	    case 94:
	           mNVREventMsg.onNVRClearPlayback(eventData);
	           break;	           
	    case 95:
	           mNVREventMsg.onNVRDevChanged(eventData);
	           break;	
	           
	    case 96:
	           mNVREventMsg.onNVRIPAddrCrash(eventData);
	           break;
	    case 98:
	           mNVREventMsg.onNVRAppUpgrade(eventData);
	           break;
	    case 99:
	           mNVREventMsg.onNVRIPCUpgradeResp(eventData);
	           break;
		// Recording errors use a separate range starting at 10000, apart from the 0 to 99 event
		// ids above.
		case 10000:
			 mNVREventMsg.onNVRFosRecordErrorNoEnougeSpace(eventData);
			 break;
		case 10001:
			 mNVREventMsg.onNVRFosRecordErrorAchieveFileMaxSize(eventData);
			 break;
		case 10002:
			 mNVREventMsg.onNVRFosRecordErrorResolutionChange(eventData);
			 break;
		case 10003:
			 mNVREventMsg.onNVRFosRecordErrorFilePathNoExist(eventData);
			 break;
		case 10004:
			 mNVREventMsg.onNVRFosRecordErrorUnknow(eventData);
			 break;
		default:
			break;
		}
		
       // Runs after dispatch for every message, known or not; the base Handler implementation does
       // nothing.
       super.handleMessage(msg);

	}
}
