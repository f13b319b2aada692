/*
 * Pairs an int message code with a string payload named Data.
 */
package com.daltavia.nvr.sdk;

public class QCMsg {
	public String Data;
	public int message;
}
