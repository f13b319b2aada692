/*
 * Names the H.264 frame kinds by the single characters 'I', 'P' and 'Z'.
 */
package com.zendevo.foscamnvr.model;

/**
 * H.264帧类型
 * 
 */
public enum EFrameType
{
	FRAME_TYPE_I('I'), FRAME_TYPE_P('P'),
	FRAME_TYPE_Z('Z');
	
	/**
	 * The 'I' default is always replaced by the constructor.
	 */
	private char _type = 'I';
	private EFrameType(char type)
	{
		_type = type;
	}
	
	/** 获取帧类型
	 * @return 帧类型字符
	 */
	public char getValues()
	{
		return _type;
	}
}
