/*
 * Routes SDK events, delivered as Android Messages, to one callback object. The message's what
 * field picks a single callback, and its obj is passed to it as FosEvet_Data, or as null. Before
 * dispatch, the event id and payload are logged. Each known id calls exactly one method on the
 * stored BaseNVREventMsg. Unknown ids are ignored. The handler keeps no state between messages
 * beyond that target, so any sequence of related events (search start, nodes, end) has to be
 * assembled by the receiver.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Handler;
import android.os.Message;

import com.daltavia.nvr.sdk.EventID;
import com.daltavia.nvr.sdk.FosEvet_Data;
import com.zendevo.foscamnvr.common.Logs;

public class NVREventMsgHandler extends Handler {

	private static final String TAG = "NVREventMsgHandler";
	/**
	 * Callback target set once by a constructor and never changed. It must be non-null before any
	 * message with a known id arrives, since every case dereferences it without a check.
	 */
	private BaseNVREventMsg mNVREventMsg = null;

	/**
	 * Neither constructor passes a Looper, so the implicit Handler() super call binds this handler
	 * to the Looper of the thread that builds it. Every callback below then runs on that thread.
	 */
	public NVREventMsgHandler(BaseNVREventMsg mEventMsg) {
		this.mNVREventMsg = mEventMsg;
	}

	/**
	 * NVREventMsg is assignable to BaseNVREventMsg, so this overload stores the same kind of
	 * target as the one above. Passing an NVREventMsg simply selects this more specific
	 * constructor.
	 */
	public NVREventMsgHandler(NVREventMsg backNVREventMsg) {
		this.mNVREventMsg = backNVREventMsg;
	}

	@Override
	public void handleMessage(Message msg) {
		// Starts as null so a failed cast or an empty obj still leads to dispatch, with the
		// callback receiving null.
		FosEvet_Data eventData = null;
		try {
			// If obj holds some other type, the ClassCastException is caught below and eventData
			// stays null. The switch still runs on msg.what either way.
			eventData = (FosEvet_Data) msg.obj;
			if (eventData != null && eventData.data != null) {
				// Logging runs only when both the event and its data are present, which avoids a
				// NullPointerException from converting null data to text.
				Logs.i(TAG, "eventData.id=====" + eventData.id + "====" + new String(eventData.data));
			}

		} catch (Exception e) {
			// The exception is printed and swallowed, so a malformed message never stops dispatch.
			e.printStackTrace();
		}

		// Every case calls one callback and then breaks, with no fall-through. Case labels need
		// the EventID values to be compile-time constants, and each must be distinct.
		switch (msg.what) {
		// 网络回调
		case EventID.NVR_NET_RECONNECT_CTRL:
			// The network group passes eventData through unchanged. The handler does not inspect
			// reconnect or login results, so any meaning of the payload lives in the callback.
			mNVREventMsg.onNVRNetReconnectCtrl(eventData);
			break;

		case EventID.NVR_NET_RECONNECT_CLIENT:
			mNVREventMsg.onNVRNetReconnectClient(eventData);
			break;

		case EventID.NVR_NET_RECONNECT_PLAYBACK:
			mNVREventMsg.onNVRNetReconnectPlayback(eventData);
			break;

		case EventID.NVR_NET_RECONNECT_CGI:
			mNVREventMsg.onNVRNetReconnectCGI(eventData);
			break;

		case EventID.NVR_NET_LOGIN_RST:
			mNVREventMsg.onNVRNetLoginRST(eventData);
			break;
			
		case EventID.NVR_NET_CGI_NETWORKERR:
			mNVREventMsg.onNVRNetCGINetworkErr(eventData);
			break;
			
		case EventID.NVR_NET_CGI_TIMEOUT:
			mNVREventMsg.onNVRNetCGITimeout(eventData);
			break;
			
		case EventID.NVR_NET_CGI_USRCANCEL:
			mNVREventMsg.onNVRNetCGIUsrCancel(eventData);
			break;
		case EventID.NVR_NET_RECONNECT_DOWNLOAD:
			mNVREventMsg.onNVRNetReconnectDownload(eventData);
			break;
		case EventID.NVR_NET_STOP_PLAYBACK:
			mNVREventMsg.onNVRNetStopPlayback(eventData);
			break;
		case EventID.NVR_NET_CLEAR_LIVE_STATE:
			mNVREventMsg.onNVRNetClearLiveState(eventData);
			break;
			
		// 信息回调
		case EventID.NVR_LOGIN_INFO:
			mNVREventMsg.onNVRLoginInfo(eventData);
			break;

		case EventID.NVR_INIT_INFO:
			mNVREventMsg.onNVRInitInfo(eventData);
			break;

		// A _COMPATIBLE id goes to its own callback, separate from the plain id. The two are never
		// merged here, so a receiver that must react to both variants has to implement both
		// methods.
		case EventID.NVR_INIT_INFO_COMPATIBLE:
			mNVREventMsg.onNVRInitInfoCompatible(eventData);
			break;

		case EventID.NVR_OPENVIDEO_INFO:
			mNVREventMsg.onNVROpenVideoInfo(eventData);
			break;

		case EventID.NVR_CLOSEVIDEO_INFO:
			mNVREventMsg.onNVRCloseVideoInfo(eventData);
			break;

		case EventID.NVR_OPENAUDIO_INFO:
			mNVREventMsg.onNVROpenAudioInfo(eventData);
			break;

		case EventID.NVR_CLOSEAUDIO_INFO:
			mNVREventMsg.onNVRCloseAudioInfo(eventData);
			break;

		case EventID.NVR_OPTENTALK_INFO:
			mNVREventMsg.onNVROpenTalkInfo(eventData);
			break;

		case EventID.NVR_CLOSETALK_INFO:
			mNVREventMsg.onNVRCloseTalkInfo(eventData);
			break;

		case EventID.NVR_MIRRORORFLIP_INFO:
			mNVREventMsg.onNVRMirrorFlipInfo(eventData);
			break;

		case EventID.NVR_IMAGE_INFO:
			mNVREventMsg.onNVRImageInfo(eventData);
			break;

		case EventID.NVR_CGI_INFO:
			mNVREventMsg.onNVRCGIInfo(eventData);
			break;

		case EventID.NVR_IPCCGIRAW_INFO:
			mNVREventMsg.onNVRIPCCGIRawInfo(eventData);
			break;

		// Playback Search
		case EventID.NVR_PLAYBACK_SEARCH_START_INFO:
			// The search start, node and end ids are routed independently. Nodes arriving between
			// a start and an end are not collected here; each one reaches
			// onNVRPlaybackSearchNodeInfo as a separate call.
			mNVREventMsg.onNVRPlaybackSearchStartInfo(eventData);
			break;
		case EventID.NVR_PLAYBACK_SEARCH_NODE_INFO:
			mNVREventMsg.onNVRPlaybackSearchNodeInfo(eventData);
			break;
		case EventID.NVR_PLAYBACK_SEARCH_END_INFO:
			mNVREventMsg.onNVRPlaybackSearchEndInfo(eventData);
			break;
		case EventID.NVR_PLAYBACK_SEEK_RST:
			mNVREventMsg.onNVRPlaybackSeekRST(eventData);
			break;

		// Device search follows the same start, node and end pattern as playback search, again
		// with no buffering or ordering check in this handler.
		case EventID.NVR_DEV_SEARCH_START_INFO:
			mNVREventMsg.onNVRDevSearchStartInfo(eventData);
			break;
		case EventID.NVR_DEV_SEARCH_NODE_INFO:
			mNVREventMsg.onNVRDevSearchNodeInfo(eventData);
			break;
		case EventID.NVR_DEV_SEARCH_END_INFO:
			mNVREventMsg.onNVRDevSearchEndInfo(eventData);
			break;

		// IPC Add List Event
		case EventID.NVR_IPC_INFO:
			mNVREventMsg.onNVRIPCInfo(eventData);
			break;

		// Record Status Change
		case EventID.NVR_RECORD_STATUS_CHANGE:
			mNVREventMsg.onNVRRecordStatusChange(eventData);
			break;
		case EventID.NVR_RECORD_STATUS_CHANGE_COMPATIBLE:
			mNVREventMsg.onNVRRecordStatusChangeCompatible(eventData);
			break;

		// 轮询回调信息
		case EventID.NVR_CHANNELID_SELECT:
			// The poll group pairs each plain id with a _COMPATIBLE id, the same split as above.
			// onNVRWorkModeInfo, onNVRPollWorkModeCHGMsg and onNVRWorkModeChange have no
			// compatible counterpart in this switch.
			mNVREventMsg.onNVRChannelIDSelect(eventData);
			break;

		case EventID.NVR_CHANNELID_SELECT_COMPATIBLE:
			mNVREventMsg.onNVRChannelIDSelectCompatible(eventData);
			break;

		case EventID.NVR_POLL_RECORD_CHG_MSG:
			mNVREventMsg.onNVRPollRecordCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_RECORD_CHG_MSG_COMPATIBLE:
			
			mNVREventMsg.onNVRPollRecordCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_POLL_IMAGE_CHG_MSG:
			mNVREventMsg.onNVRPollImageCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_IMAGE_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollImageCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_POLL_ALARM_CHG_MSG:
			mNVREventMsg.onNVRPollAlarmCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_ALARM_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollAlarmCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_COLOR_SETTING:
			mNVREventMsg.onNVRColorSetting(eventData);
			break;

		case EventID.NVR_COLOR_SETTING_COMPATIBLE:
			mNVREventMsg.onNVRColorSettingCompatible(eventData);
			break;

		case EventID.NVR_PRESETPOINTLIST_INFO:
			mNVREventMsg.onNVRPresetPointListInfo(eventData);
			break;

		case EventID.NVR_PRESETPOINTLIST_INFO_COMPATIBLE:
			mNVREventMsg.onNVRPresetPointListInfoCompatible(eventData);
			break;

		case EventID.NVR_CRUISEMAPLIST_INFO:
			mNVREventMsg.onNVRCruiseMapListInfo(eventData);
			break;

		case EventID.NVR_CRUISEMAPLIST_INFO_COMPATIBLE:
			mNVREventMsg.onNVRCruiseMapListInfoCompatible(eventData);
			break;

		case EventID.NVR_LED_INFO:
			mNVREventMsg.onNVRLedInfo(eventData);
			break;

		case EventID.NVR_LED_INFO_COMPATIBLE:
			mNVREventMsg.onNVRLedInfoCompatible(eventData);
			break;

		case EventID.NVR_WORKMODE_INFO:
			mNVREventMsg.onNVRWorkModeInfo(eventData);
			break;

		case EventID.NVR_POLL_PRESET_POINT_CHG_MSG:
			mNVREventMsg.onNVRPollPresetPointCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_PRESET_POINT_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollPresetPointCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_POLL_CRUISE_MAP_CHG_MSG:
			mNVREventMsg.onNVRPollCruiseMapCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_CRUISE_MAP_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollCruiseMapCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_POLL_WORKMODE_CHG_MSG:
			mNVREventMsg.onNVRPollWorkModeCHGMsg(eventData);
			break;

		case EventID.NVR_WORKMODE_CHANGE:
			mNVREventMsg.onNVRWorkModeChange(eventData);
			break;

		case EventID.NVR_POLL_LED_CHG_MSG:
			mNVREventMsg.onNVRPollLedCHGMsg(eventData);
			break;

		case EventID.NVR_POLL_LED_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollLedCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_COMMITFILE_MSG:
			mNVREventMsg.onNVRCommitFileMsg(eventData);
			break;

		case EventID.NVR_DEV_INFO:
			mNVREventMsg.onNVRDevInfo(eventData);
			break;
		case EventID.NVR_DEV_INFO_COMPATIBLE:
			mNVREventMsg.onNVRDevInfoCompatible(eventData);
			break;
		case EventID.NVR_RSA_INFO:
			mNVREventMsg.onNVRRSAInfo(eventData);
			break;
		case EventID.NVR_FILE_NORIGHT_ACCESS:
			mNVREventMsg.onNVRFileNoRightAccess(eventData);
			break;
		case EventID.NVR_VIDEO_STATE_CHG:
			mNVREventMsg.onNVRVideoStateCHG(eventData);
			break;
		case EventID.NVR_VIDEO_STATE_CHG_COMPATIBLE:
			mNVREventMsg.onNVRVideoStateCHGCompatible(eventData);
			break;
		// The RECONNECT_MSG ids go to a different set of callbacks from the NET_RECONNECT ids near
		// the top of the switch. Changing one group does not affect the other.
		case EventID.NVR_RECONNECT_MSG_CTRL:
			mNVREventMsg.onNVRReconnectMsgCtrl(eventData);
			break;
		case EventID.NVR_RECONNECT_MSG_MEIDA:
			mNVREventMsg.onNVRReconnectMsgMeida(eventData);
			break;
		case EventID.NVR_RECONNECT_MSG_PLAYBACK:
			mNVREventMsg.onNVRReconnectMsgPlayback(eventData);
			break;
		case EventID.NVR_RECONNECT_MSG_CGI:
			mNVREventMsg.onNVRReconnectMsgCGI(eventData);
			break;

		case EventID.NVR_CGI_MSG_TIMEOUT:
			mNVREventMsg.onNVRCGIMsgTimeout(eventData);
			break;
		case EventID.NVR_CGI_MSG_USRCANCEL:
			mNVREventMsg.onNVRCGIMsgUsrCancel(eventData);
			break;
		case EventID.NVR_CGI_MSG_NETWORKERR:
			mNVREventMsg.onNVRCGIMsgNetworkErr(eventData);
			break;
		case EventID.NVR_DOWNLOAD_COMPLETE_MSG:
			mNVREventMsg.onNVRDownloadCompleteMsg(eventData);
			break;
		case EventID.NVR_POLL_DISKSTATE_CHG_MSG:
			mNVREventMsg.onNVRPollDiskStateCHGMsg(eventData);
			break;
		case EventID.NVR_POLL_DISKSTATE_CHG_MSG_COMPATIBLE:
			mNVREventMsg.onNVRPollDiskStateCHGMsgCompatible(eventData);
			break;

		case EventID.NVR_ABILITY_INFO:
			mNVREventMsg.onNVRAbilityInfo(eventData);
			break;

		case EventID.NVR_ABILITY_INFO_COMPATIBLE:
			mNVREventMsg.onNVRAbilityInfoCompatible(eventData);
			break;

		case EventID.NVR_ABILITY_CHG:
			mNVREventMsg.onNVRAbilityCHG(eventData);
			break;

		case EventID.NVR_ABILITY_CHG_COMPATIBLE:
			mNVREventMsg.onNVRAbilityCHGCompatible(eventData);
			break;
		case EventID.NVR_FILE_SNAP_SUCCESS:
			mNVREventMsg.onNVRFileSnapSuccess(eventData);
			break;
			
		case EventID.NVR_NEWIP_INFO:
			mNVREventMsg.onNVRNewIPInfo(eventData);
			break;
			
		case EventID.NVR_DIRECTORY_NOEXIST:
			mNVREventMsg.onNVRDirectoryNoExist(eventData);
			break;

		case EventID.NVR_LIVEVIDEO_CLOSED:
			mNVREventMsg.onNVRLiveVideoClosed(eventData);
			break;
		
		case EventID.NVR_PT_ABILITY:
			mNVREventMsg.onNVRPTAbility(eventData);
			break;
			
		case EventID.NVR_PT_ABILITY_COMPATIBLE:
			mNVREventMsg.onNVRPTAbilityCompatible(eventData);
			break;
			
		case EventID.NVR_START_PLAY_RESP:
			mNVREventMsg.onNVRStartPlayResp(eventData);
			break;
			
		case EventID.NVR_IPC_CLEAR:
			mNVREventMsg.onNVRIPCClear(eventData);
			break;
			
		case EventID.NVR_LIVE_CONNECT_STATE:
			mNVREventMsg.onNVRLiveConnectState(eventData);
			break;
			
		case EventID.NVR_DEV_TYPE:
			mNVREventMsg.onNVRDevType(eventData);
			break;
		case EventID.NVR_IO_ABILITY:
			mNVREventMsg.onNVRIOAbility(eventData);
			break;
		case EventID.NVR_INIT_PROTOCOL_VERSION:
			mNVREventMsg.onNVRInitProtocolVersion(eventData);
			break;
		// Indentation changes from here on, but these cases follow the same one-call-then-break
		// pattern as every case above.
		case EventID.NVR_NVRABILITY_INIT:
	           mNVREventMsg.onNVRAbilityInit(eventData);
	           break;
	    case EventID.NVR_DLRECORD_PROGRESS:
	           mNVREventMsg.onNVRDlrecordProgress(eventData);
	           break;
	    case EventID.NVR_CLEAR_PLAYBACK:
	           mNVREventMsg.onNVRClearPlayback(eventData);
	           break;	           
	    case EventID.NVR_DEV_CHANGED:
	           mNVREventMsg.onNVRDevChanged(eventData);
	           break;	
	           
	    case EventID.NVR_IPADDR_CRASH:
	           mNVREventMsg.onNVRIPAddrCrash(eventData);
	           break;
	    case EventID.NVR_APPUPGRADE:
	           mNVREventMsg.onNVRAppUpgrade(eventData);
	           break;
	    case EventID.NVR_IPC_UPGRADERESP:
	           mNVREventMsg.onNVRIPCUpgradeResp(eventData);
	           break;
		// The recording error ids reach the same target object as the NVR events, each through its
		// own onNVRFosRecordError callback.
		case EventID.FOSRECORD_ERROR_NO_ENOUGE_SPACE:
			 mNVREventMsg.onNVRFosRecordErrorNoEnougeSpace(eventData);
			 break;
		case EventID.FOSRECORD_ERROR_ACHIEVE_FILE_MAXSIZE:
			 mNVREventMsg.onNVRFosRecordErrorAchieveFileMaxSize(eventData);
			 break;
		case EventID.FOSRECORD_ERROR_RESOLUTION_CHANGE:
			 mNVREventMsg.onNVRFosRecordErrorResolutionChange(eventData);
			 break;
		case EventID.FOSRECORD_ERROR_FILE_PATH_NOEXIST:
			 mNVREventMsg.onNVRFosRecordErrorFilePathNoExist(eventData);
			 break;
		case EventID.FOSRECORD_ERROR_UNKNOW:
			 mNVREventMsg.onNVRFosRecordErrorUnknow(eventData);
			 break;
		// Any id not listed, including 0, has no effect beyond the logging above and the super
		// call below.
		default:
			break;
		}
		
       // Runs after dispatch for every message, whether or not its id matched a case.
       super.handleMessage(msg);

	}
}
