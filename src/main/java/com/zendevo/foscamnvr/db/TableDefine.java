/*
 * Table names and CREATE TABLE statements run by DBHelper.onCreate; each table has an
 * autoincrement seqno key and a createdate that SQLite fills with local time.
 */
package com.zendevo.foscamnvr.db;

public class TableDefine {
	public static final String TAB_NVRINFO = "tab_nvrinfo";
	public static final String TAB_CLOUD_ACCOUNT = "tab_cloud_account";
	/**
	 * 建表语句
	 */
	public static final String tab_NVRInfo = "CREATE TABLE IF NOT EXISTS " + TAB_NVRINFO + "(" + "seqno INTEGER PRIMARY KEY AUTOINCREMENT," + "mac TEXT UNIQUE,"
			+ "productType TEXT," + "devName TEXT," + "uid TEXT," + "ip TEXT," + "ddns TEXT," + "port INTEGER," + "user TEXT," + "pwd TEXT,"
			+ "mediaType INTEGER," + "conType INTEGER," + "userid TEXT," + "createdate TIMESTAMP DEFAULT (datetime('now', 'localtime')))";

	/**
	 * userid here has no UNIQUE constraint, so DBHelper.insertCloudAccount checks for an existing
	 * row itself.
	 */
	public static final String tab_CLOUD_ACCOUNT = "CREATE TABLE IF NOT EXISTS " + TAB_CLOUD_ACCOUNT + "(" + "seqno INTEGER PRIMARY KEY AUTOINCREMENT," + "userid TEXT,"
			+ "pwd TEXT," + "zone TEXT," + "createdate TIMESTAMP DEFAULT (datetime('now', 'localtime')))";
}
