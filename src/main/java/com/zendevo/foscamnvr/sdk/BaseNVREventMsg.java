/*
 * Declares one callback for each kind of NVR SDK event; each takes the FosEvet_Data record for
 * that event and returns nothing. The record is the same type that GetNVREventThread fills from
 * FosNVRJNI.GetEvent and posts with its id as the message code, so an implementation can read its
 * id, data and len fields. Every method is abstract, so an implementer must give each one a body,
 * even for events it ignores. Many callbacks also come in a second form whose name ends in
 * Compatible and which takes the same record type.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosEvet_Data;

public interface BaseNVREventMsg {

	/**
	 * If records reach these callbacks through GetNVREventThread, data is never null, because that
	 * thread drops events without data.
	 */
	void onNVRRSAInfo(FosEvet_Data mRosEvet_Data);

	void onNVRInitInfo(FosEvet_Data mRosEvet_Data);

	void onNVRInitProtocolVersion(FosEvet_Data mRosEvet_Data);

	void onNVRLoginInfo(FosEvet_Data mRosEvet_Data);

	void onNVRDevType(FosEvet_Data mRosEvet_Data);

	void onNVRDevInfo(FosEvet_Data mRosEvet_Data);

	void onNVRWorkModeChange(FosEvet_Data mRosEvet_Data);

	void onNVRNetLoginRST(FosEvet_Data mRosEvet_Data);

	void onNVRWorkModeInfo(FosEvet_Data mRosEvet_Data);

	void onNVRFileSnapSuccess(FosEvet_Data mRosEvet_Data);
	
	void onNVRFileNoRightAccess(FosEvet_Data mRosEvet_Data);
	
	void onNVRDirectoryNoExist(FosEvet_Data mRosEvet_Data);

	void onNVRRecordStatusChange(FosEvet_Data mRosEvet_Data);

	void onNVRRecordStatusChangeCompatible(FosEvet_Data mRosEvet_Data);

	void onNVRLiveVideoClosed(FosEvet_Data mRosEvet_Data);

	void onNVRNetClearLiveState(FosEvet_Data mRosEvet_Data);

	void onNVRIPCClear(FosEvet_Data mRosEvet_Data);

	void onNVRStartPlayResp(FosEvet_Data mRosEvet_Data);

	void onNVRColorSetting(FosEvet_Data mRosEvet_Data);

	void onNVRAbilityInfo(FosEvet_Data mRosEvet_Data);

	void onNVRImageInfo(FosEvet_Data mRosEvet_Data);

	/**
	 * The playback search results arrive through three separate callbacks, this one,
	 * onNVRPlaybackSearchEndInfo and onNVRPlaybackSearchStartInfo, each with its own record.
	 */
	void onNVRPlaybackSearchNodeInfo(FosEvet_Data mRosEvet_Data);

	void onNVRPlaybackSearchEndInfo(FosEvet_Data mRosEvet_Data);

	void onNVRCommitFileMsg(FosEvet_Data mRosEvet_Data);

	void onNVRPlaybackSearchStartInfo(FosEvet_Data mRosEvet_Data);

	void onNVRPlaybackSeekRST(FosEvet_Data mRosEvet_Data);

	void onNVROpenAudioInfo(FosEvet_Data mRosEvet_Data);

	void onNVROpenTalkInfo(FosEvet_Data mRosEvet_Data);

	void onNVROpenVideoInfo(FosEvet_Data mRosEvet_Data);

	void onNVRCloseAudioInfo(FosEvet_Data mRosEvet_Data);

	void onNVRCloseTalkInfo(FosEvet_Data mRosEvet_Data);

	void onNVRCloseVideoInfo(FosEvet_Data mRosEvet_Data);

	void onNVRDlrecordProgress(FosEvet_Data mRosEvet_Data);

	void onNVRDownloadCompleteMsg(FosEvet_Data mRosEvet_Data);

	void onNVRCruiseMapListInfo(FosEvet_Data mRosEvet_Data);

	void onNVRPresetPointListInfo(FosEvet_Data mRosEvet_Data);

	void onNVRLedInfo(FosEvet_Data mRosEvet_Data);

	void onNVRNewIPInfo(FosEvet_Data mRosEvet_Data);

	void onNVRNetReconnectDownload(FosEvet_Data mRosEvet_Data);

	void onNVRNetReconnectCGI(FosEvet_Data mRosEvet_Data);

	void onNVRNetReconnectClient(FosEvet_Data mRosEvet_Data);

	void onNVRNetReconnectCtrl(FosEvet_Data mRosEvet_Data);

	void onNVRNetStopPlayback(FosEvet_Data mRosEvet_Data);

	void onNVRChannelIDSelect(FosEvet_Data mRosEvet_Data);

	void onNVRNetCGITimeout(FosEvet_Data mRosEvet_Data);

	void onNVRNetCGIUsrCancel(FosEvet_Data mRosEvet_Data);

	void onNVRNetCGINetworkErr(FosEvet_Data mRosEvet_Data);

	void onNVRIPAddrCrash(FosEvet_Data mRosEvet_Data);

	void onNVRIPCInfo(FosEvet_Data mRosEvet_Data);

	void onNVRIPCUpgradeResp(FosEvet_Data mRosEvet_Data);

	void onNVRPollRecordCHGMsg(FosEvet_Data mRosEvet_Data);

	void onNVRPollImageCHGMsg(FosEvet_Data mRosEvet_Data);

	void onNVRPollCruiseMapCHGMsg(FosEvet_Data mRosEvet_Data);

	void onNVRPollWorkModeCHGMsg(FosEvet_Data mRosEvet_Data);
	
	void onNVRPollPresetPointCHGMsg(FosEvet_Data mRosEvet_Data);

	void onNVRPollAlarmCHGMsg(FosEvet_Data mRosEvet_Data);
	
	void onNVRPollLedCHGMsg(FosEvet_Data mRosEvet_Data);

	void onNVRDevChanged(FosEvet_Data mRosEvet_Data);

	void onNVRCGIInfo(FosEvet_Data mRosEvet_Data);

	void onNVRReconnectMsgCGI(FosEvet_Data mRosEvet_Data);

	void onNVRReconnectMsgMeida(FosEvet_Data mRosEvet_Data);

	void onNVRReconnectMsgPlayback(FosEvet_Data mRosEvet_Data);

	void onNVRReconnectMsgCtrl(FosEvet_Data mRosEvet_Data);

	void onNVRCGIMsgTimeout(FosEvet_Data mRosEvet_Data);

	void onNVRCGIMsgUsrCancel(FosEvet_Data mRosEvet_Data);

	void onNVRCGIMsgNetworkErr(FosEvet_Data mRosEvet_Data);

	void onNVRFosRecordErrorUnknow(FosEvet_Data mRosEvet_Data);

	void onNVRFosRecordErrorAchieveFileMaxSize(FosEvet_Data mRosEvet_Data);

	void onNVRFosRecordErrorNoEnougeSpace(FosEvet_Data mRosEvet_Data);

	void onNVRFosRecordErrorFilePathNoExist(FosEvet_Data mRosEvet_Data);

	void onNVRFosRecordErrorResolutionChange(FosEvet_Data mRosEvet_Data);

	void onNVRNetReconnectPlayback(FosEvet_Data mRosEvet_Data);

	void onNVRAppUpgrade(FosEvet_Data mRosEvet_Data);
	
	/**
	 * The Compatible callbacks from here on take the same single record as their counterparts
	 * without the suffix. An implementation must handle both, because the interface does not route
	 * one to the other.
	 */
	void onNVRDevInfoCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRColorSettingCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRAbilityInit(FosEvet_Data mRosEvet_Data);
	
	void onNVRAbilityInfoCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRAbilityCHG(FosEvet_Data mRosEvet_Data);
	
	void onNVRAbilityCHGCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRInitInfoCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRPresetPointListInfoCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRChannelIDSelectCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRVideoStateCHG(FosEvet_Data mRosEvet_Data);

	void onNVRVideoStateCHGCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRCruiseMapListInfoCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRPollImageCHGMsgCompatible(FosEvet_Data mRosEvet_Data);
	
	void onNVRPollRecordCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPollAlarmCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPollLedCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPollDiskStateCHGMsg(FosEvet_Data mRosEvet_Data);
	
	void onNVRPollPresetPointCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPollDiskStateCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPollCruiseMapCHGMsgCompatible (FosEvet_Data mRosEvet_Data);
	
	void onNVRPTAbility (FosEvet_Data mRosEvet_Data);
	
	void onNVRPTAbilityCompatible (FosEvet_Data mRosEvet_Data);
	
	void  onNVRIPCCGIRawInfo(FosEvet_Data mRosEvet_Data);
	
	void onNVRClearPlayback(FosEvet_Data mRosEvet_Data);
	
	void onNVRIOAbility(FosEvet_Data mRosEvet_Data);
	
	/**
	 * The device search also uses three separate callbacks for its start, node and end records.
	 */
	void onNVRDevSearchStartInfo(FosEvet_Data mRosEvet_Data);
	
	void onNVRDevSearchNodeInfo(FosEvet_Data mRosEvet_Data);
	
	void onNVRDevSearchEndInfo(FosEvet_Data mRosEvet_Data);
	
	void onNVRMirrorFlipInfo(FosEvet_Data mRosEvet_Data);
	
	void onNVRLiveConnectState(FosEvet_Data mRosEvet_Data);
	
	void onNVRLedInfoCompatible(FosEvet_Data mRosEvet_Data);
	
}
