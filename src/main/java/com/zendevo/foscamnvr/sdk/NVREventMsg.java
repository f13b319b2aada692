/*
 * Implements every BaseNVREventMsg callback with an empty body, so each SDK event handed to an
 * instance is ignored. Because the class is public and not final, a subclass can override just the
 * callbacks it cares about and inherit no-ops for all the rest.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosEvet_Data;

/**
 * Holds no state; every method takes a FosEvet_Data and returns without reading it.
 */
public class NVREventMsg implements BaseNVREventMsg {

	/**
	 * Ignores the event, as does every method below, and none of them throws or stores the data.
	 */
	@Override
	public void onNVRInitInfo(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The NetReconnect callbacks for Ctrl, Client, Playback, CGI and Download are all no-ops, so
	 * reconnect events have no effect unless a subclass overrides them.
	 */
	@Override
	public void onNVRNetReconnectCtrl(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRRSAInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetReconnectClient(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetReconnectPlayback(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetReconnectCGI(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * Empty, so a login result delivered here never reaches any Handler; LoginNVRThread reports
	 * its result through its own message instead.
	 */
	@Override
	public void onNVRNetLoginRST(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetCGINetworkErr(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetCGITimeout(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetCGIUsrCancel(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetReconnectDownload(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetStopPlayback(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNetClearLiveState(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRInitProtocolVersion(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRLoginInfo(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * Each Compatible variant is also empty, so overriding only the plain callback leaves the
	 * Compatible event ignored.
	 */
	@Override
	public void onNVRInitInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVROpenVideoInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCloseVideoInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVROpenTalkInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCloseTalkInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVROpenAudioInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCloseAudioInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRMirrorFlipInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRImageInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCGIInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIPCCGIRawInfo(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The PlaybackSearch start, node and end callbacks are all empty, so a subclass that collects
	 * search results must override all three.
	 */
	@Override
	public void onNVRPlaybackSearchStartInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPlaybackSearchNodeInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPlaybackSearchEndInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRChannelIDSelect(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRChannelIDSelectCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollRecordCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollRecordCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollImageCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollImageCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollAlarmCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollAlarmCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRColorSetting(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRColorSettingCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPresetPointListInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPresetPointListInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCruiseMapListInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCruiseMapListInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRLedInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRLedInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRWorkModeInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollPresetPointCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollPresetPointCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollCruiseMapCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollCruiseMapCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollWorkModeCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRWorkModeChange(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The DevSearch start, node and end callbacks likewise do nothing.
	 */
	@Override
	public void onNVRDevSearchStartInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevSearchNodeInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevSearchEndInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIPCInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRRecordStatusChange(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRRecordStatusChangeCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPlaybackSeekRST(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollLedCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollLedCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCommitFileMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFileNoRightAccess(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRVideoStateCHG(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRVideoStateCHGCompatible(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The ReconnectMsg callbacks are separate from the NetReconnect ones above and are also
	 * ignored.
	 */
	@Override
	public void onNVRReconnectMsgCtrl(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRReconnectMsgMeida(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRReconnectMsgPlayback(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRReconnectMsgCGI(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The CGIMsg timeout, user-cancel and network-error callbacks are ignored, just like the
	 * NetCGI ones earlier.
	 */
	@Override
	public void onNVRCGIMsgTimeout(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCGIMsgUsrCancel(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRCGIMsgNetworkErr(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDownloadCompleteMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollDiskStateCHGMsg(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPollDiskStateCHGMsgCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRAbilityInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRAbilityInfoCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRAbilityCHG(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRAbilityCHGCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFileSnapSuccess(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRNewIPInfo(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDirectoryNoExist(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRLiveVideoClosed(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPTAbility(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRPTAbilityCompatible(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRStartPlayResp(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIPCClear(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRLiveConnectState(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevType(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIOAbility(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDlrecordProgress(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRClearPlayback(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRDevChanged(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIPAddrCrash(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRAppUpgrade(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * Each FosRecordError callback is a no-op, so recording errors produce no log or message from
	 * this class.
	 */
	@Override
	public void onNVRFosRecordErrorNoEnougeSpace(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFosRecordErrorAchieveFileMaxSize(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFosRecordErrorResolutionChange(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFosRecordErrorFilePathNoExist(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRFosRecordErrorUnknow(FosEvet_Data fosEvet_Data) {

	}

	@Override
	public void onNVRIPCUpgradeResp(FosEvet_Data fosEvet_Data) {

	}

	/**
	 * The last callback is also empty, which keeps every BaseNVREventMsg method implemented.
	 */
	@Override
	public void onNVRAbilityInit(FosEvet_Data fosEvet_Data) {

	}

}
