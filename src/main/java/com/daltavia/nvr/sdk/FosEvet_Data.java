/*
 * One event as an int id, a length and a byte payload; FosNVRJNI.GetEvent takes it.
 */
package com.daltavia.nvr.sdk;

public class FosEvet_Data {
	public int id;
	public int len;
	public byte[] data;	
}
