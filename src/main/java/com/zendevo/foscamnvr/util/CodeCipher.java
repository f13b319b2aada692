/*
 * Encrypts strings with DES and carries the ciphertext as uppercase hex text. When the class
 * loads, a static block builds one encrypting and one decrypting Cipher from the same 8-byte key.
 * encrypt turns text into bytes, enciphers them and hex-encodes the result, and decrypt reverses
 * each step through getBytes. If that setup throws, both Cipher fields stay null and every later
 * call fails inside its own catch.
 */
package com.zendevo.foscamnvr.util;

import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Logs;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CodeCipher {

	private static final String TAG = "CodeCipher";

	private static Cipher		m_EncriptCipherObj		= null;
	private static Cipher		m_DecryptCipherObj		= null;
	private static final String	MYKEY			  	= "PLACEHOLDER_KEY";
	private static final Key	m_sKeyObj			  = getKey( MYKEY.getBytes() );
	
	static{
		try {
			m_EncriptCipherObj = Cipher.getInstance("des");
			m_EncriptCipherObj.init(Cipher.ENCRYPT_MODE, m_sKeyObj);
			
			m_DecryptCipherObj = Cipher.getInstance("des");
			m_DecryptCipherObj.init(Cipher.DECRYPT_MODE, m_sKeyObj);
		} catch (Exception e) {
			Logs.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 输入的是明文密码，用DES加密算法加密为十六进制的密文密码
	 * @param inData 明文密码
	 * @return 密文密码，失败时为null
	 */
	public static String encrypt(String inData) {

		if (TextUtils.isEmpty(inData))
			return "";
		
		// Stays null when encryption throws, so callers get null on failure but an empty string
		// for empty input.
		String retData = null;
		try {
			/* 加密 */
			byte[] cipherText = m_EncriptCipherObj.doFinal(inData.getBytes());
			retData = getHex(cipherText);

		} catch (Exception e) {
			Logs.e(TAG, "加密失败：" + e.getMessage());
		}

		return retData;
	}

	/**
	 * 输入的是由上面的函数进行过加密之后的密文密码,通过解密得到明文密码
	 * @param inData 密文密码
	 * @return 明文密码，失败时为空字符串
	 */
	public static String decrypt(String inData) {

		if (TextUtils.isEmpty(inData))
			return "";
		
		String retData = "";
		try {
			/* 解密 */
			byte[] cipherText = m_DecryptCipherObj.doFinal(getBytes(inData));
			retData = new String(cipherText);


		} catch (Exception e) {
			Logs.e(TAG, "解密失败：" + e.getMessage());
		}

		return retData;
	}

	/**
	 * Copies at most the first 8 bytes into a zero-filled array, so a shorter input is padded with
	 * zero bytes and a longer one is truncated.
	 */
	public static Key getKey(byte[] arrBTmp) {
		byte[] arrB = new byte[8];
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		/* 生成密钥 */
		Key key = new SecretKeySpec(arrB, "DES");

		return key;
	}

	/**
	 * 将字节数据转换为十六进制的字符串（如字节数据 0 转换为字符串"00"）<br>
	 * 
	 * @param arrData
	 *            二进制数据
	 * @return 十六进制的字符串
	 */
	public static String getHex(byte[] arrData) {

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < arrData.length; i++) {
			// For a Byte argument %X adds 256 to negative values, so -1 prints as "FF" and 10 as
			// "0A", always two characters per byte.
			String hexData = String.format("%02X", arrData[i]);
			buf.append(hexData);
		}

		return buf.toString();
	}

	/**
	 * 将十六进制的字符串转换为字节数据（如字符串"00"转换为字节数据 0）<br>
	 * 
	 * @param strData
	 *            十六进制的字符串
	 * @return 二进制数据
	 */
	public static byte[] getBytes(String strData) {

		// An odd-length string's last character is ignored; each pair parses as hex, for example
		// "FF" to 255, which the cast turns into byte -1.
		int iArrLen = strData.length() / 2;
		byte[] arrData = new byte[iArrLen];

		for (int i = 0; i < iArrLen; i++) {
			// 先解析为int(0~255)，再取低8位转换成byte
			arrData[i] = (byte) (Integer.decode("0x" + strData.substring(i * 2, i * 2 + 2)).intValue() & 0xFF);
		}

		return arrData;
	}

}
