/*
 * Persists device (NVR) records and cloud account credentials in a local SQLite database, passing
 * most text values through CodeCipher.encrypt on the way in and CodeCipher.decrypt on the way out.
 * Every public data method locks on the shared instance from getInstance, opens the database, and
 * closes it before returning; most also wrap their work in a transaction. Lookups by mac or userid
 * encrypt the search value first, so a row matches only when encrypting the same input yields the
 * stored text. Table layouts come from TableDefine, and onUpgrade adds the usertag column when
 * moving past version 1.
 */
package com.zendevo.foscamnvr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.CodeCipher;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DB_NAME = "foscan_nvr.db";
	private final static String TAG = "DBHelper";
	/**
	 * Lazily built shared instance, and also the monitor every data method synchronizes on, so
	 * only one of them uses the database at a time; volatile lets the double-checked test in
	 * getInstance see a fully constructed object.
	 */
	private volatile static DBHelper dba;

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test inside the lock stops two racing threads from each building one.
	 */
	public static DBHelper getInstance(Context context) {
		if (dba == null) {
			synchronized (DBHelper.class) {
				if (dba == null) {
					dba = new DBHelper(context);
				}
			}
		}
		return dba;
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context, String name) {
		this(context, name, null, VERSION);
	}

	public DBHelper(Context context) {
		this(context, DB_NAME);
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates both tables; if either statement throws, the shared instance is cleared so the
		// next getInstance call builds a new helper.
		try {
			db.execSQL(TableDefine.tab_NVRInfo);
			db.execSQL(TableDefine.tab_CLOUD_ACCOUNT);
		} catch (SQLException e) {
			dba = null;
			Logs.e(TAG, "SQLException" + e.getMessage());
		}
	}

	/**
	 * 数据库升级在这里
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		synchronized (db) {
			// Applies each step from oldVersion up to newVersion minus one in order, so an upgrade
			// from 1 to 3 runs case 1 and then the default case for 2.
			for (int i = oldVersion; i < newVersion; i++) {
				switch (i) {
				case 1: { // 第二个版本升级的数据文件
					// 检测表中是否存在列
					if (!checkColumnExist(db, TableDefine.TAB_NVRINFO, "usertag")) {
						// Skipping the ALTER when the column already exists keeps a repeated
						// upgrade from failing on a duplicate column.
						String alarmUserTag = "ALTER TABLE tab_nvrinfo ADD COLUMN usertag TEXT";
						db.execSQL(alarmUserTag);
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Renames the row whose stored mac equals the encrypted mac of mNVRInfo; the update count is
	 * not checked, so true means only that nothing threw.
	 */
	public boolean updateDevName(String devName, NVRInfo mNVRInfo) {
		boolean isSucc;
		ContentValues values = new ContentValues();
		values.put("devName", CodeCipher.encrypt(devName));
		synchronized (dba) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				db.update(TableDefine.TAB_NVRINFO, values, "mac=?", new String[] { CodeCipher.encrypt(mNVRInfo.mac) });
				db.setTransactionSuccessful();
				db.endTransaction();
				isSucc = true;
			} catch (Exception e) {
				return false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return isSucc;
	}

	/**
	 * 检查表中某列是否存在
	 * 
	 * @param db
	 *            数据库
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return true existing, false nonexisting
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		synchronized (db) {
			Cursor cursor = null;
			try {
				// 查询一行
				cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
				// 取得该列在所有列中的位置
				int i = cursor.getColumnIndex(columnName);
				// getColumnIndex gives -1 for an unknown name; the LIMIT 0 query fetches no rows
				// yet still reports the table's columns, and any error is logged and yields false.
				if (i != -1) {
					result = true;
				}
			} catch (Exception ex) {
				Logs.exception(TAG, "checkColumnExist异常，操作表名为：" + tableName, ex);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 执行数据库操作
	 */
	public boolean execSQL(String sql) {
		// Runs the caller's SQL text as given, in its own transaction; true means no exception was
		// thrown.
		boolean isSucc;
		synchronized (dba) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				db.execSQL(sql);// 执行SQL语句
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
				db.endTransaction();// 处理完成
				isSucc = true;
			} catch (Exception e) {
				return false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return isSucc;
	}

	/**
	 * 向表里插入数据
	 */
	public boolean insertNVRInfo(NVRInfo mNVRInfo) {
		// mediaType and port are stored unencrypted, and the owning userid comes from the Account
		// singleton rather than from mNVRInfo. True means only that no exception escaped, since
		// insert reports a rejected row by returning -1.
		boolean isSucc;
		synchronized (dba) {
			SQLiteDatabase db = null;
			try {
				ContentValues values = new ContentValues();
				values.put("ddns", CodeCipher.encrypt(mNVRInfo.ddns));
				values.put("devName", CodeCipher.encrypt(mNVRInfo.devName));
				values.put("ip", CodeCipher.encrypt(mNVRInfo.ip));
				values.put("mac", CodeCipher.encrypt(mNVRInfo.mac));
				values.put("productType", CodeCipher.encrypt(mNVRInfo.productType));
				values.put("user", CodeCipher.encrypt(mNVRInfo.user));
				values.put("pwd", CodeCipher.encrypt(mNVRInfo.pwd));
				values.put("mediaType", mNVRInfo.mediaType);
				values.put("uid", CodeCipher.encrypt(mNVRInfo.uid));
				values.put("port", mNVRInfo.port);
				values.put("userid", CodeCipher.encrypt(Account.getInstance().getUserId()));
				db = this.getWritableDatabase();
				db.beginTransaction();
				db.insert(TableDefine.TAB_NVRINFO, null, values);
				db.setTransactionSuccessful();

				db.endTransaction();
				isSucc = true;
			} catch (Exception e) {
				return false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return isSucc;
	}

	/**
	 * 删除指定对象
	 */
	public boolean deleteNVRInfo(NVRInfo mNVRInfo) {
		// Deletes by encrypted mac regardless of userid; because mac is UNIQUE, at most one row
		// goes.
		boolean isSucc;
		synchronized (dba) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				db.execSQL("delete from " + TableDefine.TAB_NVRINFO + " where mac=?",
						new Object[] { CodeCipher.encrypt(mNVRInfo.mac) });
				db.setTransactionSuccessful();
				db.endTransaction();
				isSucc = true;
			} catch (Exception e) {
				return false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return isSucc;
	}

	/**
	 * Builds new NVRInfo objects for rows of tabName owned by userid, narrowed to one mac when mac
	 * is not null. On any exception it prints the trace and returns the rows gathered so far,
	 * which may be an empty list.
	 */
	public ArrayList<NVRInfo> seletTable(String tabName, String mac, String userid) {
		ArrayList<NVRInfo> mDBNVRInfoList = new ArrayList<NVRInfo>();
		synchronized (dba) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try {
				db.beginTransaction();
				if (null == mac) {
					cursor = db.rawQuery("select * from " + tabName + " where userid=?", new String[] { CodeCipher
							.encrypt(userid) });
				} else {
					cursor = db.rawQuery("select * from " + tabName + " where mac=? and userid=? ", new String[] {
							CodeCipher.encrypt(mac), CodeCipher.encrypt(userid) });
				}
				cursor.moveToFirst();
				NVRInfo mNVRInfo;
				// Walks getCount rows, calling moveToNext after each one; with zero rows the loop
				// never runs, so the result of moveToFirst does not matter.
				for (int i = 0; i < cursor.getCount(); i++) {
					mNVRInfo = new NVRInfo();
					mNVRInfo.seqno = cursor.getInt(cursor.getColumnIndex("seqno"));
					mNVRInfo.mac = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("mac")));
					mNVRInfo.productType = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("productType")));
					mNVRInfo.devName = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("devName")));
					mNVRInfo.uid = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("uid")));
					mNVRInfo.ip = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("ip")));
					mNVRInfo.ddns = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("ddns")));
					// port is read as a string and parsed; a null stored port makes parseInt
					// throw, which ends the loop and leaves the list partial.
					mNVRInfo.port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("port")));
					mNVRInfo.user = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("user")));
					mNVRInfo.pwd = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("pwd")));
					mNVRInfo.mediaType = cursor.getInt(cursor.getColumnIndex("mediaType"));

					mDBNVRInfoList.add(mNVRInfo);
					cursor.moveToNext();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return mDBNVRInfoList;
	}

	/**
	 * Upsert: a read first checks whether a row exists for the encrypted userid, then updates that
	 * row or inserts a new one holding the encrypted userid, pwd and zone. If the check throws,
	 * isExist stays false and an insert follows. The lock is held across both steps, so no other
	 * method of this class runs between them.
	 */
	public boolean insertCloudAccount(String userid, String pwd, String zone) {
		synchronized (dba) {
			boolean isExist = false;
			SQLiteDatabase dbRead = this.getReadableDatabase();

			try {
				String sql = "select * from " + TableDefine.TAB_CLOUD_ACCOUNT + " where userid=?";

				dbRead.beginTransaction();
				Cursor cursor = dbRead.rawQuery(sql, new String[] { CodeCipher.encrypt(userid) });
				if (cursor.getCount() > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
				cursor.close();
				dbRead.setTransactionSuccessful();
				dbRead.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbRead != null) {
					dbRead.close();
				}
			}
			boolean isSucc;
			ContentValues values = new ContentValues();
			values.put("userid", CodeCipher.encrypt(userid));
			values.put("pwd", CodeCipher.encrypt(pwd));
			values.put("zone", CodeCipher.encrypt(zone));
			if (isExist) {
				SQLiteDatabase db = this.getWritableDatabase();
				try {
					db.beginTransaction();
					db.update(TableDefine.TAB_CLOUD_ACCOUNT, values, "userid=?", new String[] { CodeCipher
							.encrypt(userid) });
					db.setTransactionSuccessful();
					db.endTransaction();
					isSucc = true;
				} catch (Exception e) {
					return false;
				} finally {
					if (db != null) {
						db.close();
					}
				}

			} else {
				SQLiteDatabase db = this.getWritableDatabase();
				try {
					db.beginTransaction();
					db.insert(TableDefine.TAB_CLOUD_ACCOUNT, null, values);
					db.setTransactionSuccessful();
					db.endTransaction();
					isSucc = true;
				} catch (Exception e) {
					return false;
				} finally {
					if (db != null) {
						db.close();
					}
				}

			}
			return isSucc;
		}

	}

	/**
	 * Copies the first row matching the encrypted userid into the Account singleton, setting
	 * userId and the zone decoded through EFosCloudZone.getZoneOf; the stored pwd is not read, and
	 * with no match Account is left unchanged.
	 */
	public void selectAccountTable(String userid) {
		synchronized (dba) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try {
				db.beginTransaction();
				cursor = db.rawQuery("select * from " + TableDefine.TAB_CLOUD_ACCOUNT + " where userid=?", new String[] { CodeCipher
						.encrypt(userid) });
				if (null != cursor && cursor.moveToFirst()) {
					Account account = Account.getInstance();
					account.setUserId(CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("userid"))));
					account.setZone(EFosCloudZone.getZoneOf(CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("zone")))));
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Maps rows like the three-argument overload, but without a userid filter or transaction, and
	 * it refreshes objects already in Global.mNVRInfoList in place when their mac matches, so
	 * holders of those objects see the new field values. A null mac reads the whole table.
	 */
	public ArrayList<NVRInfo> seletTable(String tabName, String mac) {
		ArrayList<NVRInfo> mDBNVRInfoList = new ArrayList<NVRInfo>();
		synchronized (dba) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = this.getReadableDatabase();
				if (null == mac) {
					cursor = db.rawQuery("select * from " + tabName, null);
				} else {
					cursor = db.rawQuery("select * from " + tabName + " where mac=?", new String[] { CodeCipher
							.encrypt(mac) });
				}
				cursor.moveToFirst();
				NVRInfo mNVRInfo = null;
				String tempMac;
				for (int i = 0; i < cursor.getCount(); i++) {
					mNVRInfo = null;
					tempMac = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("mac")));
					// reuse the in-memory object for this mac if one exists
					if (null != Global.mNVRInfoList) {
						for (NVRInfo m : Global.mNVRInfoList) {
							// Matching compares decrypted macs, so a row whose mac decrypts to
							// null always gets a fresh object.
							if (null != m && null != tempMac && null != m.mac && m.mac.equals(tempMac)) {
								mNVRInfo = m;
								break;
							}
						}
					}
					if (null == mNVRInfo) {
						mNVRInfo = new NVRInfo();
					}
					mNVRInfo.seqno = cursor.getInt(cursor.getColumnIndex("seqno"));
					mNVRInfo.mac = tempMac;
					mNVRInfo.productType = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("productType")));
					mNVRInfo.devName = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("devName")));
					mNVRInfo.uid = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("uid")));
					mNVRInfo.ip = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("ip")));
					mNVRInfo.ddns = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("ddns")));
					mNVRInfo.port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("port")));
					mNVRInfo.user = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("user")));
					mNVRInfo.pwd = CodeCipher.decrypt(cursor.getString(cursor.getColumnIndex("pwd")));
					mNVRInfo.mediaType = cursor.getInt(cursor.getColumnIndex("mediaType"));
					mDBNVRInfoList.add(mNVRInfo);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Logs.exception(TAG, "", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return mDBNVRInfoList;
	}
}
