/*
 * Pulls values out of text replies from the recorder by plain substring search between "<tag>" and
 * "</tag>" markers, without an XML parser, so nesting, attributes and escaping are not understood.
 * Each public method takes the raw reply and returns either one value or a model filled field by
 * field. Several methods first read the "<cmd>" value and fill a model only when it names the
 * expected command. loginInfo writes the session tokens into the shared Global.mToken, and
 * initInfo splits per-channel text through parseMark, which reads Global.currentNVRInfo.mediaType,
 * so that shared state must be set before initInfo runs. Every public method except loginInfo
 * catches exceptions, prints the stack trace and returns whatever was filled before the failure.
 */
package com.zendevo.foscamnvr.util;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.CmdResultModel;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.model.MirrorConfigModel;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.model.UserP2PInfoModel;
import com.zendevo.foscamnvr.model.VideoStreamParamModel;

public class ParseNVRReturn {

	/**
	 * Log tag passed to Logs.i when loginInfo reports a received token.
	 */
	private final static String TAG = "ParseNVRReturn";

	// 获取 result 的值，缺省为 "1"
	public static String getResult(String mQCMsgData) {
		// "1" is what callers get when the input is null, when either marker is missing, or when
		// extraction throws; for example "<result>0</result>" gives "0".
		String re = "1";
		if (null != mQCMsgData) {
			try {
				if (mQCMsgData.contains("<result>")) {
					if (mQCMsgData.contains("</result>")) {
						// indexOf finds the first occurrence of each marker; if "</result>" comes
						// before "<result>", substring throws, the catch below swallows it and "1"
						// is returned.
						int startIndex = mQCMsgData.indexOf("<result>");
						int endIndex = mQCMsgData.indexOf("</result>");
						re = mQCMsgData.substring(startIndex + "<result>".length(), endIndex);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	public static CmdResultModel getCmdResultModel(String mQCMsgData) {
		// The model is created up front, so this method never returns null; on null input or
		// missing tags its fields keep their defaults.
		CmdResultModel mCmdResultModel = new CmdResultModel();
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						int startIndex = mQCMsgData.indexOf("<cmd>");
						int endIndex = mQCMsgData.indexOf("</cmd>");
						// cmd and result are looked up independently, so a reply carrying only a
						// result still gets its result filled.
						mCmdResultModel.cmd = mQCMsgData.substring(startIndex + "<cmd>".length(), endIndex);
					}
				}
			}
			// Both lookups share one try block, so if the cmd substring throws, result is never
			// read.
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<result>")) {
					if (mQCMsgData.contains("</result>")) {
						int startIndex = mQCMsgData.indexOf("<result>");
						int endIndex = mQCMsgData.indexOf("</result>");
						// Only the first "<result>" pair is used; later pairs in the same reply
						// are ignored.
						mCmdResultModel.result = mQCMsgData.substring(startIndex + "<result>".length(), endIndex);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCmdResultModel;
	}

	// 获取用户登陆信息
	public static String loginInfo(String mQCMsgData) {
		// Stays null unless the reply carries a pbtoken pair, because the result is read only
		// inside that branch.
		String re = null;
		String temp;
		int startIndex;
		int endIndex;
		if (null != mQCMsgData) {
			if (mQCMsgData.contains("<cgitoken>")) {
				if (mQCMsgData.contains("</cgitoken>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<cgitoken>");
					// Unlike most other lookups here, the closing marker is found with
					// lastIndexOf, so if a tag repeats, the value spans from the first opening
					// marker to the last closing one.
					endIndex = temp.lastIndexOf("</cgitoken>");
					temp = temp.substring(startIndex + "<cgitoken>".length(), endIndex);
					// Overwrites the shared token on every call that carries the tag; a reply
					// without the tag leaves the earlier token in place.
					Global.mToken.CGI_TOKEN = temp;
					Logs.i(TAG, "loginInfo cgitoken received");
				}
			}
		}
		if (null != mQCMsgData) {
			if (mQCMsgData.contains("<dltoken>")) {
				if (mQCMsgData.contains("</dltoken>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<dltoken>");
					endIndex = temp.lastIndexOf("</dltoken>");
					temp = temp.substring(startIndex + "<dltoken>".length(), endIndex);
					// Same pattern as the cgitoken block above, storing the download token into
					// Global.mToken.DL_TOKEN.
					Global.mToken.DL_TOKEN = temp;
					Logs.i(TAG, "loginInfo  dltoken received");
				}
			}
		}
		if (null != mQCMsgData) {
			if (mQCMsgData.contains("<pbtoken>")) {
				if (mQCMsgData.contains("</pbtoken>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<pbtoken>");
					endIndex = temp.lastIndexOf("</pbtoken>");
					temp = temp.substring(startIndex + "<pbtoken>".length(), endIndex);
					// The playback token is stored before the result is read, so it is kept even
					// if reading the result fails.
					Global.mToken.PB_TOKEN = temp;
					Logs.i(TAG, "loginInfo pbtoken received");
					temp = mQCMsgData;
					// The result markers are not checked for presence here, and there is no try
					// block in this method, so a failing substring propagates to the caller after
					// all three tokens have already been stored.
					startIndex = temp.indexOf("<result>");
					endIndex = temp.lastIndexOf("</result>");
					temp = temp.substring(startIndex + "<result>".length(), endIndex);
					re = temp;
				}
			}

		}
		return re;
	}

	/**
	 * parse cgiUserP2PInfo 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return UserP2PInfoModel
	 */
	public static UserP2PInfoModel cgiUserP2PInfo(String mQCMsgData) {
		// Stays null unless the reply's cmd is exactly "getUserP2PInfo", so callers can tell a
		// reply to another command from a matching one.
		UserP2PInfoModel mUserP2PInfo = null;
		String _cmd = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						_cmd = mQCMsgData.substring(mQCMsgData.indexOf("<cmd>") + "<cmd>".length(),
								mQCMsgData.indexOf("</cmd>"));
					}
				}
			}
			// _cmd is null when the cmd markers are missing, which skips all parsing and returns
			// null.
			if (null != mQCMsgData && null != _cmd) {
				if (_cmd.equals("getUserP2PInfo")) {
					mUserP2PInfo = new UserP2PInfoModel();
					if (mQCMsgData.contains("<result>")) {
						if (mQCMsgData.contains("</result>")) {
							mUserP2PInfo.result = mQCMsgData.substring(
									mQCMsgData.indexOf("<result>") + "<result>".length(),
									mQCMsgData.indexOf("</result>"));
						}
					}
					if (mQCMsgData.contains("<isEnable>")) {
						if (mQCMsgData.contains("</isEnable>")) {
							// Integer.parseInt throws on non-numeric or empty text; the catch then
							// returns the model with result set but type and uid left unset.
							mUserP2PInfo.isEnable = Integer.parseInt(mQCMsgData.substring(
									mQCMsgData.indexOf("<isEnable>") + "<isEnable>".length(),
									mQCMsgData.indexOf("</isEnable>")));
						}
					}
					if (mQCMsgData.contains("<type>")) {
						if (mQCMsgData.contains("</type>")) {
							mUserP2PInfo.type = mQCMsgData.substring(
									mQCMsgData.indexOf("<type>") + "<type>".length(), mQCMsgData.indexOf("</type>"));
						}
					}
					// uid is the last field read, so any earlier parse failure leaves it unset.
					if (mQCMsgData.contains("<uid>")) {
						if (mQCMsgData.contains("</uid>")) {
							mUserP2PInfo.uid = mQCMsgData.substring(mQCMsgData.indexOf("<uid>") + "<uid>".length(),
									mQCMsgData.indexOf("</uid>"));
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserP2PInfo;
	}

	/**
	 * parse initInfo 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return InitInfoModel
	 */
	public static InitInfoModel initInfo(String mQCMsgData) {
		// Returns null only for null input; a reply that fails partway returns the fields parsed
		// before the failure.
		InitInfoModel mInitInfo = new InitInfoModel();
		String temp;
		int startIndex;
		int endIndex;
		int i;
		int j;
		if (null != mQCMsgData) {
			try {
				if (mQCMsgData.contains("<NVRioAlarmFlag>")) {
					if (mQCMsgData.contains("</NVRioAlarmFlag>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<NVRioAlarmFlag>");
						endIndex = temp.lastIndexOf("</NVRioAlarmFlag>");
						// Guards against a closing marker that comes before the opening one, which
						// would make substring throw; such a block is skipped.
						if (startIndex < endIndex) {
							mInitInfo.NVRioAlarmFlag = Integer.parseInt(temp.substring(
									startIndex + "<NVRioAlarmFlag>".length(), endIndex));
						}
					}
				}
				if (mQCMsgData.contains("<machineType>")) {
					if (mQCMsgData.contains("</machineType>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<machineType>");
						endIndex = temp.lastIndexOf("</machineType>");
						// machineType must be parsed before the per-channel lists below, because
						// it caps how many slots each of them fills.
						if (startIndex < endIndex) {
							mInitInfo.machineType = Integer.parseInt(temp.substring(
									startIndex + "<machineType>".length(), endIndex));
						}
					}
				}
				if (mQCMsgData.contains("<mac>")) {
					if (mQCMsgData.contains("</mac>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<mac>");
						endIndex = temp.lastIndexOf("</mac>");
						if (startIndex < endIndex) {
							// mac is kept as raw text between its markers, with no format check.
							temp = temp.substring(startIndex + "<mac>".length(), endIndex);
							mInitInfo.mac = temp;
						}
					}
				}
				if (mQCMsgData.contains("<usrRight>")) {
					if (mQCMsgData.contains("</usrRight>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<usrRight>");
						endIndex = temp.lastIndexOf("</usrRight>");
						// usrRight is parsed as an integer; non-numeric text throws here and skips
						// every field that follows.
						if (startIndex < endIndex) {
							mInitInfo.usrRight = Integer.parseInt(temp.substring(
									startIndex + "<usrRight>".length(), endIndex));
						}
					}
				}
				if (mQCMsgData.contains("<isFlip>")) {
					if (mQCMsgData.contains("</isFlip>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<isFlip>");
						endIndex = temp.lastIndexOf("</isFlip>");
						if (startIndex < endIndex) {
							temp = temp.substring(startIndex + "<isFlip>".length(), endIndex);
							// Each character other than '&' is read as one digit for the next
							// channel, and '&' is skipped. For example, "1&0&1" with machineType 2
							// gives isFlip[0]=1, isFlip[1]=0 and ignores the third digit; "10"
							// gives two entries, 1 and 0, not ten.
							i = 0;
							j = 0;
							for (i = 0; i < temp.length(); i++) {
								// Once j reaches machineType, the loop keeps scanning the rest of
								// the string but writes nothing more.
								if (j < mInitInfo.machineType)
									if (temp.charAt(i) == '&') {
									} else {
										mInitInfo.isFlip[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
										j++;
									}
							}
						}
					}
				}
				if (mQCMsgData.contains("<isMirror>")) {
					if (mQCMsgData.contains("</isMirror>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<isMirror>");
						endIndex = temp.lastIndexOf("</isMirror>");
						if (startIndex < endIndex) {
							temp = temp.substring(startIndex + "<isMirror>".length(), endIndex);
							// Same digit-per-channel scan as isFlip, filling isMirror and capped
							// by machineType.
							i = 0;
							j = 0;
							for (i = 0; i < temp.length(); i++) {
								if (j < mInitInfo.machineType)
									if (temp.charAt(i) == '&') {
									} else {
										mInitInfo.isMirror[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
										j++;
									}
							}
						}
					}
				}
				if (mQCMsgData.contains("<sensorType>")) {
					if (mQCMsgData.contains("</sensorType>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<sensorType>");
						endIndex = temp.lastIndexOf("</sensorType>");
						if (startIndex < endIndex) {
							temp = temp.substring(startIndex + "<sensorType>".length(), endIndex);
							// Same digit-per-channel scan, filling sensorType; a non-digit
							// character other than '&' throws and skips the remaining fields.
							i = 0;
							j = 0;
							for (i = 0; i < temp.length(); i++) {
								if (j < mInitInfo.machineType)
									if (temp.charAt(i) == '&') {
									} else {
										mInitInfo.sensorType[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
										j++;
									}
							}
						}
					}
				}
				if (mQCMsgData.contains("<ptFlag>")) {
					if (mQCMsgData.contains("</ptFlag>")) {
						temp = mQCMsgData;
						startIndex = temp.indexOf("<ptFlag>");
						endIndex = temp.lastIndexOf("</ptFlag>");
						if (startIndex < endIndex) {
							temp = temp.substring(startIndex + "<ptFlag>".length(), endIndex);
							// Same digit-per-channel scan, filling ptFlag.
							i = 0;
							j = 0;
							for (i = 0; i < temp.length(); i++) {
								if (j < mInitInfo.machineType)
									if (temp.charAt(i) == '&') {
									} else {
										mInitInfo.ptFlag[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
										j++;
									}
							}
						}
					}
				}
				if (mQCMsgData.contains("<modelName>")) {
					if (mQCMsgData.contains("</modelName>")) {
						String temp1 = mQCMsgData;
						startIndex = temp1.indexOf("<modelName>");
						endIndex = temp1.lastIndexOf("</modelName>");
						if (startIndex < endIndex) {
							// Unlike the digit lists, modelName is split into whole strings per
							// channel by parseMark, whose count comes from mediaType rather than
							// machineType.
							mInitInfo.modelName = parseMark(temp1.substring(startIndex + "<modelName>".length(),
									endIndex));
						}
					}
				}
				if (mQCMsgData.contains("<appVer>")) {
					if (mQCMsgData.contains("</appVer>")) {
						String temp1 = mQCMsgData;
						startIndex = temp1.indexOf("<appVer>");
						endIndex = temp1.lastIndexOf("</appVer>");
						if (startIndex < endIndex) {
							// appVer is split per channel in the same way, and is the last field
							// read.
							mInitInfo.appVer = parseMark(temp1.substring(startIndex + "<appVer>".length(), endIndex));
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only null input gives null; any other input yields at least an empty model.
			mInitInfo = null;
		}
		return mInitInfo;
	}

	// 按 '&' 分隔，拆出每个通道的字符串
	private static String[] parseMark(String temp) {
		// The result always has Global.MAX_CHANNELS slots; slots with no part stay null.
		String[] mStr = new String[Global.MAX_CHANNELS];
		int[] mMark = new int[Global.MAX_CHANNELS];
		int i = 0;
		int j = 0;
		// mMark records the position of each '&' and j counts them; more '&' than
		// Global.MAX_CHANNELS makes mMark[j] throw, which reaches initInfo's catch because this
		// method has none.
		for (i = 0; i < temp.length(); i++)
			if (temp.charAt(i) == '&') {
				mMark[j] = i;
				j++;
			}
		// With no '&', the whole string becomes part 0.
		mStr[0] = temp.substring(0, j > 0 ? mMark[0] : temp.length());
		// The number of parts comes from Global.currentNVRInfo.mediaType; with a mediaType of 1 or
		// less the loop does not run and only part 0 is set. Trace for "A&B&C" with mediaType 3:
		// mMark = [1,3,0...], j = 2; part 0 is "A"; i=0 gives "B"; i=1 takes the rest, "C".
		for (i = 0; i < Global.currentNVRInfo.mediaType - 1; i++) {

			// Keeps mMark[i + 1] inside the array.
			if (i + 1 < mMark.length) {
				// Past the last '&' found the next mark is still 0, because that slot was never
				// written: the part after the last '&' runs to the end of the string.
				if (mMark[i] + 1 <= mMark[i + 1])
					mStr[i + 1] = temp.substring(mMark[i] + 1, mMark[i + 1]);
				else if (i + 1 == j && mMark[i] + 1 < temp.length())
					mStr[i + 1] = temp.substring(mMark[i] + 1);
			}

			// The final pass takes everything after mark i to the end of the string, dropping one
			// trailing '&'. With mediaType 2 and "A&B&C", part 1 is first set to "B" and then
			// replaced here by "B&C".
			if (i == Global.currentNVRInfo.mediaType - 2) {
				// Only a mark that was found and has text after it counts: with fewer values than
				// channels the last channel stays unset.
				if (i < j && mMark[i] + 1 < temp.length()) {
					String str;
					int lenth = 0;
					// A single trailing '&' is left out, so "A&B&C&" with mediaType 3 still ends
					// with part 2 = "C".
					if (temp.charAt(temp.length() - 1) == '&') {
						lenth = temp.length() - 1;
					} else {
						lenth = temp.length();
					}
					str = temp.substring(mMark[i] + 1, lenth);
					// A remainder that is only "&" leaves the value set by the loop body above
					// unchanged.
					if (!str.equals("&")) {
						mStr[i + 1] = str;
					}
				}
				// Stops after the last channel's part, so the loop never runs past mediaType - 2.
				break;
			}
		}
		return mStr;
	}

	/**
	 * parse cgiDevInfo 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return DevInfoModel
	 */
	public static DevInfoModel cgiDevInfo(String mQCMsgData) {
		// Stays null unless cmd is exactly "getDevInfo"; every field here is text, so only a
		// misplaced closing marker can throw.
		DevInfoModel devInfo = null;
		String _cmd = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						_cmd = mQCMsgData.substring(mQCMsgData.indexOf("<cmd>") + "<cmd>".length(),
								mQCMsgData.indexOf("</cmd>"));
					}
				}
			}
			if (null != mQCMsgData && null != _cmd) {
				if (_cmd.equals("getDevInfo")) {
					devInfo = new DevInfoModel();
					if (mQCMsgData.contains("<result>")) {
						if (mQCMsgData.contains("</result>")) {
							devInfo.result = mQCMsgData.substring(
									mQCMsgData.indexOf("<result>") + "<result>".length(),
									mQCMsgData.indexOf("</result>"));
						}
					}
					if (mQCMsgData.contains("<productType>")) {
						if (mQCMsgData.contains("</productType>")) {
							devInfo.productType = mQCMsgData.substring(
									mQCMsgData.indexOf("<productType>") + "<productType>".length(),
									mQCMsgData.indexOf("</productType>"));
						}
					}
					if (mQCMsgData.contains("<devName>")) {
						if (mQCMsgData.contains("</devName>")) {
							devInfo.devName = mQCMsgData.substring(
									mQCMsgData.indexOf("<devName>") + "<devName>".length(),
									mQCMsgData.indexOf("</devName>"));
						}
					}
					if (mQCMsgData.contains("<firmwareVersion>")) {
						if (mQCMsgData.contains("</firmwareVersion>")) {
							// Only the first firmwareVersion pair is read; the value is kept as
							// text, with no parsing.
							devInfo.firmwareVersion = mQCMsgData.substring(
									mQCMsgData.indexOf("<firmwareVersion>") + "<firmwareVersion>".length(),
									mQCMsgData.indexOf("</firmwareVersion>"));
						}
					}
					if (mQCMsgData.contains("<hardwareVersion>")) {
						if (mQCMsgData.contains("</hardwareVersion>")) {
							devInfo.hardwareVersion = mQCMsgData.substring(
									mQCMsgData.indexOf("<hardwareVersion>") + "<hardwareVersion>".length(),
									mQCMsgData.indexOf("</hardwareVersion>"));
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devInfo;
	}

	/**
	 * parse cgiIPCList 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return IPCListModel
	 */
	public static IPCListModel cgiIPCList(String mQCMsgData) {
		// Stays null unless cmd is exactly "getIPCList". Every lookup uses the first occurrence of
		// its tag, so a reply listing several cameras yields only the first camera's values.
		IPCListModel mIPCListModel = null;
		String _cmd = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						_cmd = mQCMsgData.substring(mQCMsgData.indexOf("<cmd>") + "<cmd>".length(),
								mQCMsgData.indexOf("</cmd>"));
					}
				}
			}
			if (null != mQCMsgData && null != _cmd) {
				if (_cmd.equals("getIPCList")) {
					mIPCListModel = new IPCListModel();
					if (mQCMsgData.contains("<result>")) {
						if (mQCMsgData.contains("</result>")) {
							mIPCListModel.result = mQCMsgData.substring(
									mQCMsgData.indexOf("<result>") + "<result>".length(),
									mQCMsgData.indexOf("</result>"));
						}
					}
					if (mQCMsgData.contains("<chnnl>")) {
						if (mQCMsgData.contains("</chnnl>")) {
							// chnnl, httpPort, isEnable, mediaPort and status are parsed with
							// Integer.parseInt; the first non-numeric value stops parsing, and all
							// later fields stay unset.
							mIPCListModel.chnnl = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")
									+ "<chnnl>".length(), mQCMsgData.indexOf("</chnnl>")));
						}
					}
					if (mQCMsgData.contains("<devName>")) {
						if (mQCMsgData.contains("</devName>")) {
							mIPCListModel.devName = mQCMsgData.substring(
									mQCMsgData.indexOf("<devName>") + "<devName>".length(),
									mQCMsgData.indexOf("</devName>"));
						}
					}

					if (mQCMsgData.contains("<httpPort>")) {
						if (mQCMsgData.contains("</httpPort>")) {
							mIPCListModel.httpPort = Integer.parseInt(mQCMsgData.substring(
									mQCMsgData.indexOf("<httpPort>") + "<httpPort>".length(),
									mQCMsgData.indexOf("</httpPort>")));
						}
					}
					if (mQCMsgData.contains("<ipAddr>")) {
						if (mQCMsgData.contains("</ipAddr>")) {
							mIPCListModel.ipAddr = mQCMsgData.substring(
									mQCMsgData.indexOf("<ipAddr>") + "<ipAddr>".length(),
									mQCMsgData.indexOf("</ipAddr>"));
						}
					}

					if (mQCMsgData.contains("<isEnable>")) {
						if (mQCMsgData.contains("</isEnable>")) {
							mIPCListModel.isEnable = Integer.parseInt(mQCMsgData.substring(
									mQCMsgData.indexOf("<isEnable>") + "<isEnable>".length(),
									mQCMsgData.indexOf("</isEnable>")));
						}
					}
					if (mQCMsgData.contains("<mediaPort>")) {
						if (mQCMsgData.contains("</mediaPort>")) {
							mIPCListModel.mediaPort = Integer.parseInt(mQCMsgData.substring(
									mQCMsgData.indexOf("<mediaPort>") + "<mediaPort>".length(),
									mQCMsgData.indexOf("</mediaPort>")));
						}
					}
					if (mQCMsgData.contains("<productType>")) {
						if (mQCMsgData.contains("</productType>")) {
							mIPCListModel.productType = mQCMsgData.substring(
									mQCMsgData.indexOf("<productType>") + "<productType>".length(),
									mQCMsgData.indexOf("</productType>"));
						}
					}
					if (mQCMsgData.contains("<ptcls>")) {
						if (mQCMsgData.contains("</ptcls>")) {
							// ptcls, userName, appver and sysver are kept as raw text.
							mIPCListModel.ptcls = mQCMsgData.substring(
									mQCMsgData.indexOf("<ptcls>") + "<ptcls>".length(),
									mQCMsgData.indexOf("</ptcls>"));
						}
					}
					if (mQCMsgData.contains("<status>")) {
						if (mQCMsgData.contains("</status>")) {
							mIPCListModel.status = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<status>")
									+ "<status>".length(), mQCMsgData.indexOf("</status>")));
						}
					}
					if (mQCMsgData.contains("<userName>")) {
						if (mQCMsgData.contains("</userName>")) {
							mIPCListModel.userName = mQCMsgData.substring(
									mQCMsgData.indexOf("<userName>") + "<userName>".length(),
									mQCMsgData.indexOf("</userName>"));
						}
					}
					if (mQCMsgData.contains("<appver>")) {
						if (mQCMsgData.contains("</appver>")) {
							mIPCListModel.appver = mQCMsgData.substring(
									mQCMsgData.indexOf("<appver>") + "<appver>".length(),
									mQCMsgData.indexOf("</appver>"));
						}
					}
					if (mQCMsgData.contains("<sysver>")) {
						if (mQCMsgData.contains("</sysver>")) {
							mIPCListModel.sysver = mQCMsgData.substring(
									mQCMsgData.indexOf("<sysver>") + "<sysver>".length(),
									mQCMsgData.indexOf("</sysver>"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIPCListModel;
	}

	/**
	 * parse CGIGetMirrorConfig 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return MirrorConfigModel
	 */
	public static MirrorConfigModel CGIGetMirrorConfig(String mQCMsgData) {
		// Unlike the getters above, this always returns a model; when cmd is not
		// "getMirrorConfig", the model comes back with default fields and no error signal.
		MirrorConfigModel mMirrorConfigModel = new MirrorConfigModel();
		String _cmd = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						_cmd = mQCMsgData.substring(mQCMsgData.indexOf("<cmd>") + "<cmd>".length(),
								mQCMsgData.indexOf("</cmd>"));
					}
				}
			}
			if (null != mQCMsgData && null != _cmd) {
				if (_cmd.equals("getMirrorConfig")) {
					if (mQCMsgData.contains("<chnnl>")) {
						if (mQCMsgData.contains("</chnnl>")) {
							mMirrorConfigModel.chnnl = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")
									+ "<chnnl>".length(), mQCMsgData.indexOf("</chnnl>")));
						}
					}
					if (mQCMsgData.contains("<isMirror>")) {
						if (mQCMsgData.contains("</isMirror>")) {
							// The mirror setting is a single integer for one channel here, not the
							// per-channel digit list that initInfo builds.
							mMirrorConfigModel.isMirror = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<isMirror>") + "<isMirror>".length(), mQCMsgData.indexOf("</isMirror>")));
						}
					}
					if (mQCMsgData.contains("<isFlipped>")) {
						if (mQCMsgData.contains("</isFlipped>")) {
							mMirrorConfigModel.isFlipped = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<isFlipped>") + "<isFlipped>".length(),
									mQCMsgData.indexOf("</isFlipped>")));
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMirrorConfigModel;
	}

	/**
	 * parse CGIGetVideoStreamParam 方法返回结果
	 * 
	 * @param mQCMsgData
	 * @return VideoStreamParamModel
	 */
	public static VideoStreamParamModel CGIGetVideoStreamParam(String mQCMsgData) {
		// Always returns a model; a reply for another command, or a parse failure, leaves fields
		// at their defaults or partly filled in tag order.
		VideoStreamParamModel mVideoStreamParamModel = new VideoStreamParamModel();
		String _cmd = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<cmd>")) {
					if (mQCMsgData.contains("</cmd>")) {
						_cmd = mQCMsgData.substring(mQCMsgData.indexOf("<cmd>") + "<cmd>".length(),
								mQCMsgData.indexOf("</cmd>"));
					}
				}
			}
			if (null != mQCMsgData && null != _cmd) {
				if (_cmd.equals("getVideoStreamParam")) {
					if (mQCMsgData.contains("<chnnl>")) {
						if (mQCMsgData.contains("</chnnl>")) {
							mVideoStreamParamModel.chnnl = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<chnnl>") + "<chnnl>".length(), mQCMsgData.indexOf("</chnnl>")));
						}
					}
					if (mQCMsgData.contains("<bitRate>")) {
						if (mQCMsgData.contains("</bitRate>")) {
							mVideoStreamParamModel.bitRate = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<bitRate>") + "<bitRate>".length(), mQCMsgData.indexOf("</bitRate>")));
						}
					}
					if (mQCMsgData.contains("<frameRate>")) {
						if (mQCMsgData.contains("</frameRate>")) {
							mVideoStreamParamModel.frameRate = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<frameRate>") + "<frameRate>".length(),
									mQCMsgData.indexOf("</frameRate>")));
						}
					}
					if (mQCMsgData.contains("<gop>")) {
						if (mQCMsgData.contains("</gop>")) {
							// Each numeric field is parsed in turn, so a bad gop value leaves
							// isVbr, resWidth, resHeight and streamType unset.
							mVideoStreamParamModel.gop = Integer.parseInt(mQCMsgData.substring(
									mQCMsgData.indexOf("<gop>") + "<gop>".length(), mQCMsgData.indexOf("</gop>")));
						}
					}
					if (mQCMsgData.contains("<isVbr>")) {
						if (mQCMsgData.contains("</isVbr>")) {
							mVideoStreamParamModel.isVbr = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<isVbr>") + "<isVbr>".length(), mQCMsgData.indexOf("</isVbr>")));
						}
					}
					if (mQCMsgData.contains("<resWidth>")) {
						if (mQCMsgData.contains("</resWidth>")) {
							mVideoStreamParamModel.resWidth = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<resWidth>") + "<resWidth>".length(), mQCMsgData.indexOf("</resWidth>")));
						}
					}
					if (mQCMsgData.contains("<resHeight>")) {
						if (mQCMsgData.contains("</resHeight>")) {
							mVideoStreamParamModel.resHeight = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<resHeight>") + "<resHeight>".length(),
									mQCMsgData.indexOf("</resHeight>")));
						}
					}
					if (mQCMsgData.contains("<streamType>")) {
						if (mQCMsgData.contains("</streamType>")) {
							mVideoStreamParamModel.streamType = Integer.parseInt(mQCMsgData.substring(mQCMsgData
									.indexOf("<streamType>") + "<streamType>".length(),
									mQCMsgData.indexOf("</streamType>")));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mVideoStreamParamModel;
	}

	/**
	 * 解析返回数据中的 upgradeResult
	 * 
	 * @param mQCMsgData
	 *            返回数据
	 * @return upgradeResult 的值，无法解析时返回 -1
	 */
	public static int AppUpgradeResult(String mQCMsgData) {
		// Returns -1 for null input, missing markers, or a value that does not parse as an int;
		// for example "<upgradeResult>3</upgradeResult>" gives 3, and a reply whose value really
		// is -1 cannot be told apart from a failure.
		String upgradeResult = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<upgradeResult>")) {
					if (mQCMsgData.contains("</upgradeResult>")) {
						upgradeResult = mQCMsgData.substring(mQCMsgData.indexOf("<upgradeResult>") + "<upgradeResult>".length(),
								mQCMsgData.indexOf("</upgradeResult>"));
					}
				}
			}
			if (null != upgradeResult) {
				return Integer.parseInt(upgradeResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 解析返回数据中的 ipcUpgradeResult
	 * 
	 * @param mQCMsgData
	 *            返回数据
	 * @return ipcUpgradeResult 的值，无法解析时返回 -1
	 */
	public static int IPCUpgradeResult(String mQCMsgData) {
		// Same pattern as AppUpgradeResult, applied to the ipcUpgradeResult tag.
		String ipcUpgradeResult = null;
		try {
			if (null != mQCMsgData) {
				if (mQCMsgData.contains("<ipcUpgradeResult>")) {
					if (mQCMsgData.contains("</ipcUpgradeResult>")) {
						ipcUpgradeResult = mQCMsgData.substring(mQCMsgData.indexOf("<ipcUpgradeResult>")
								+ "<ipcUpgradeResult>".length(), mQCMsgData.indexOf("</ipcUpgradeResult>"));
					}
				}
			}
			if (null != ipcUpgradeResult) {
				return Integer.parseInt(ipcUpgradeResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 解析 NVR 能力集返回数据，根据标识位解析出所需的属性
	 * 
	 * @param mQCMsgData
	 *            返回数据
	 * @return NVRAbilityInitModel
	 */
	public static NVRAbilityInitModel NVRAbilityInitResult(String mQCMsgData) {
		NVRAbilityInitModel mNVRAbilityInitModel = null;
		String temp;
		int startIndex;
		int endIndex;
		try {

			// The model is created before any input is touched, so null input throws
			// NullPointerException on the first contains call, is caught, and an empty model is
			// returned rather than null.
			mNVRAbilityInitModel = new NVRAbilityInitModel();

			if (mQCMsgData.contains("<downloadMode>")) {
				if (mQCMsgData.contains("</downloadMode>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<downloadMode>");
					endIndex = temp.lastIndexOf("</downloadMode>");
					// Each field uses the first opening marker and the last closing one; when the
					// closing marker comes first, the field is left unset.
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<downloadMode>".length(), endIndex);
						// Ability values are stored as raw strings; callers must convert them
						// themselves.
						mNVRAbilityInitModel.downloadMode = temp;
					}
				}
			}
			if (mQCMsgData.contains("<playbackMode>")) {
				if (mQCMsgData.contains("</playbackMode>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<playbackMode>");
					endIndex = temp.lastIndexOf("</playbackMode>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<playbackMode>".length(), endIndex);
						mNVRAbilityInitModel.playbackMode = temp;
					}
				}
			}
			if (mQCMsgData.contains("<playbackColour>")) {
				if (mQCMsgData.contains("</playbackColour>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<playbackColour>");
					endIndex = temp.lastIndexOf("</playbackColour>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<playbackColour>".length(), endIndex);
						mNVRAbilityInitModel.playbackColour = temp;
					}
				}
			}
			// isEnableP2P and P2PMode are kept as text, unlike the integer isEnable that
			// cgiUserP2PInfo reads.
			if (mQCMsgData.contains("<isEnableP2P>")) {
				if (mQCMsgData.contains("</isEnableP2P>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<isEnableP2P>");
					endIndex = temp.lastIndexOf("</isEnableP2P>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<isEnableP2P>".length(), endIndex);
						mNVRAbilityInitModel.isEnableP2P = temp;
					}
				}
			}
			if (mQCMsgData.contains("<P2PMode>")) {
				if (mQCMsgData.contains("</P2PMode>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<P2PMode>");
					endIndex = temp.lastIndexOf("</P2PMode>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<P2PMode>".length(), endIndex);
						mNVRAbilityInitModel.P2PMode = temp;
					}
				}
			}
			// res0 to res3 follow the same first-open, last-close extraction and are stored as
			// text without any interpretation.
			if (mQCMsgData.contains("<res0>")) {
				if (mQCMsgData.contains("</res0>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<res0>");
					endIndex = temp.lastIndexOf("</res0>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<res0>".length(), endIndex);
						mNVRAbilityInitModel.res0 = temp;
					}
				}
			}
			if (mQCMsgData.contains("<res1>")) {
				if (mQCMsgData.contains("</res1>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<res1>");
					endIndex = temp.lastIndexOf("</res1>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<res1>".length(), endIndex);
						mNVRAbilityInitModel.res1 = temp;
					}
				}
			}
			if (mQCMsgData.contains("<res2>")) {
				if (mQCMsgData.contains("</res2>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<res2>");
					endIndex = temp.lastIndexOf("</res2>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<res2>".length(), endIndex);
						mNVRAbilityInitModel.res2 = temp;
					}
				}
			}
			if (mQCMsgData.contains("<res3>")) {
				if (mQCMsgData.contains("</res3>")) {
					temp = mQCMsgData;
					startIndex = temp.indexOf("<res3>");
					endIndex = temp.lastIndexOf("</res3>");
					if (startIndex < endIndex) {
						temp = temp.substring(startIndex + "<res3>".length(), endIndex);
						mNVRAbilityInitModel.res3 = temp;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Because creation precedes the try body, this method never returns null.
		return mNVRAbilityInitModel;
	}
}
