/*
 * Event and error codes held as int constants. Values run from 0 through 99 with no gaps or
 * repeats, then a separate block from 10000 to 10004. They are compile-time constants, so Java
 * copies their values into callers when those are compiled, and renumbering one means recompiling
 * every caller. Where a _COMPATIBLE name has a partner without that suffix, its value is the
 * partner's plus one, for example NVR_DEV_INFO 60 and NVR_DEV_INFO_COMPATIBLE 61.
 */
package com.daltavia.nvr.sdk;

public class EventID {

	/**
	 * Codes 0 to 10 cover network-level reconnects, the login result, CGI failures, the download
	 * reconnect and the playback or live-state clearing codes.
	 */
	public static final int NVR_NET_RECONNECT_CTRL = 0;
	public static final int NVR_NET_RECONNECT_CLIENT = 1;
	public static final int NVR_NET_RECONNECT_PLAYBACK = 2;
	public static final int NVR_NET_RECONNECT_CGI = 3;
	public static final int NVR_NET_LOGIN_RST = 4;
	/**
	 * These CGI codes run NETWORKERR 5, TIMEOUT 6, USRCANCEL 7, while the NVR_CGI_MSG_* codes
	 * later run TIMEOUT 70, USRCANCEL 71, NETWORKERR 72, so one set cannot be mapped to the other
	 * by adding a fixed offset.
	 */
	public static final int NVR_NET_CGI_NETWORKERR = 5;
	public static final int NVR_NET_CGI_TIMEOUT = 6;
	public static final int NVR_NET_CGI_USRCANCEL = 7;
	public static final int NVR_NET_RECONNECT_DOWNLOAD = 8;
	public static final int NVR_NET_STOP_PLAYBACK = 9;
	public static final int NVR_NET_CLEAR_LIVE_STATE = 10;
	public static final int NVR_LOGIN_INFO = 11;
	public static final int NVR_INIT_INFO = 12;
	public static final int NVR_INIT_INFO_COMPATIBLE = 13;
	public static final int NVR_OPENVIDEO_INFO = 14;
	public static final int NVR_CLOSEVIDEO_INFO = 15;
	public static final int NVR_OPTENTALK_INFO = 16;
	public static final int NVR_CLOSETALK_INFO = 17;
	public static final int NVR_OPENAUDIO_INFO = 18;
	public static final int NVR_CLOSEAUDIO_INFO = 19;
	public static final int NVR_MIRRORORFLIP_INFO = 20;
	public static final int NVR_IMAGE_INFO = 21;
	public static final int NVR_CGI_INFO = 22;
	public static final int NVR_IPCCGIRAW_INFO = 23;
	
	/**
	 * Playback search has separate start (24), node (25) and end (26) codes; device search repeats
	 * the same start, node, end triple at 50 to 52.
	 */
	public static final int NVR_PLAYBACK_SEARCH_START_INFO = 24;
	public static final int NVR_PLAYBACK_SEARCH_NODE_INFO = 25;
	public static final int NVR_PLAYBACK_SEARCH_END_INFO = 26;
	public static final int NVR_CHANNELID_SELECT = 27;
	public static final int NVR_CHANNELID_SELECT_COMPATIBLE = 28;
	
	/**
	 * Each code from 29 to 36 has its _COMPATIBLE partner at the next value, for example
	 * NVR_POLL_ALARM_CHG_MSG 33 and 34.
	 */
	public static final int NVR_POLL_RECORD_CHG_MSG = 29;
	public static final int NVR_POLL_RECORD_CHG_MSG_COMPATIBLE = 30;
	public static final int NVR_POLL_IMAGE_CHG_MSG = 31;
	public static final int NVR_POLL_IMAGE_CHG_MSG_COMPATIBLE = 32;
	public static final int NVR_POLL_ALARM_CHG_MSG = 33;
	public static final int NVR_POLL_ALARM_CHG_MSG_COMPATIBLE = 34;
	public static final int NVR_COLOR_SETTING = 35;
	public static final int NVR_COLOR_SETTING_COMPATIBLE = 36;

	/**
	 * NVR_WORKMODE_INFO 43 and NVR_POLL_WORKMODE_CHG_MSG 48 have no _COMPATIBLE partner, which
	 * breaks the pairing the rest of this run follows.
	 */
	public static final int NVR_PRESETPOINTLIST_INFO = 37;
	public static final int NVR_PRESETPOINTLIST_INFO_COMPATIBLE = 38;
	public static final int NVR_CRUISEMAPLIST_INFO = 39;
	public static final int NVR_CRUISEMAPLIST_INFO_COMPATIBLE = 40;
	public static final int NVR_LED_INFO = 41;
	public static final int NVR_LED_INFO_COMPATIBLE = 42;
	public static final int NVR_WORKMODE_INFO = 43;
	public static final int NVR_POLL_PRESET_POINT_CHG_MSG = 44;
	public static final int NVR_POLL_PRESET_POINT_CHG_MSG_COMPATIBLE = 45;
	public static final int NVR_POLL_CRUISE_MAP_CHG_MSG = 46;
	public static final int NVR_POLL_CRUISE_MAP_CHG_MSG_COMPATIBLE = 47;
	public static final int NVR_POLL_WORKMODE_CHG_MSG = 48;
	
	public static final int NVR_WORKMODE_CHANGE = 49;
	public static final int NVR_DEV_SEARCH_START_INFO = 50;
	public static final int NVR_DEV_SEARCH_NODE_INFO = 51;
	public static final int NVR_DEV_SEARCH_END_INFO = 52;
	
	public static final int NVR_IPC_INFO = 53;
	public static final int NVR_RECORD_STATUS_CHANGE = 54;
	public static final int NVR_RECORD_STATUS_CHANGE_COMPATIBLE = 55;
	public static final int NVR_PLAYBACK_SEEK_RST = 56;
	public static final int NVR_POLL_LED_CHG_MSG = 57;
	public static final int NVR_POLL_LED_CHG_MSG_COMPATIBLE = 58;
	public static final int NVR_COMMITFILE_MSG = 59;
	public static final int NVR_DEV_INFO = 60;
	public static final int NVR_DEV_INFO_COMPATIBLE = 61;
	
	public static final int NVR_RSA_INFO = 62;
	public static final int NVR_FILE_NORIGHT_ACCESS = 63;
	public static final int NVR_VIDEO_STATE_CHG = 64;
	public static final int NVR_VIDEO_STATE_CHG_COMPATIBLE = 65;
	/**
	 * These four follow NVR_NET_RECONNECT_* 0 to 3 slot for slot at value plus 66, with MEIDA in
	 * the slot CLIENT holds there.
	 */
	public static final int NVR_RECONNECT_MSG_CTRL = 66;
	public static final int NVR_RECONNECT_MSG_MEIDA = 67;
	public static final int NVR_RECONNECT_MSG_PLAYBACK = 68;
	public static final int NVR_RECONNECT_MSG_CGI = 69;
	public static final int NVR_CGI_MSG_TIMEOUT = 70;
	public static final int NVR_CGI_MSG_USRCANCEL = 71;
	public static final int NVR_CGI_MSG_NETWORKERR = 72;
	public static final int NVR_DOWNLOAD_COMPLETE_MSG = 73;
	public static final int NVR_POLL_DISKSTATE_CHG_MSG = 74;
	public static final int NVR_POLL_DISKSTATE_CHG_MSG_COMPATIBLE = 75;
	public static final int NVR_ABILITY_INFO = 76;
	public static final int NVR_ABILITY_INFO_COMPATIBLE = 77;
	public static final int NVR_ABILITY_CHG = 78;
	public static final int NVR_ABILITY_CHG_COMPATIBLE = 79;
	public static final int NVR_FILE_SNAP_SUCCESS = 80;
	
	public static final int NVR_NEWIP_INFO = 81;
	public static final int NVR_DIRECTORY_NOEXIST = 82;
	public static final int NVR_LIVEVIDEO_CLOSED = 83;
	public static final int NVR_PT_ABILITY = 84;
	public static final int NVR_PT_ABILITY_COMPATIBLE = 85;
	
	public static final int NVR_START_PLAY_RESP = 86;
	public static final int NVR_IPC_CLEAR = 87;
	public static final int NVR_LIVE_CONNECT_STATE = 88;
	public static final int NVR_DEV_TYPE = 89;
	public static final int NVR_IO_ABILITY = 90;
	public static final int NVR_INIT_PROTOCOL_VERSION = 91;
	public static final int NVR_NVRABILITY_INIT = 92;
	public static final int NVR_DLRECORD_PROGRESS = 93;
	public static final int NVR_CLEAR_PLAYBACK = 94;
	public static final int NVR_DEV_CHANGED = 95;
	public static final int NVR_IPADDR_CRASH = 96;
	
	/**
	 * NVR_ZOOM_ABILITY_COMPATIBLE 97 is the only _COMPATIBLE code with no partner lacking the
	 * suffix.
	 */
	public static final int NVR_ZOOM_ABILITY_COMPATIBLE = 97;
	public static final int NVR_APPUPGRADE = 98;
	public static final int NVR_IPC_UPGRADERESP = 99;
	
	/**
	 * Record error codes start at 10000, far above the 0 to 99 event range, so both blocks can
	 * share one int without colliding.
	 */
	public static final int FOSRECORD_ERROR_NO_ENOUGE_SPACE = 10000;
	public static final int FOSRECORD_ERROR_ACHIEVE_FILE_MAXSIZE = 10001;
	public static final int FOSRECORD_ERROR_RESOLUTION_CHANGE = 10002;
	public static final int FOSRECORD_ERROR_FILE_PATH_NOEXIST = 10003;
	public static final int FOSRECORD_ERROR_UNKNOW = 10004;
}
