/*
 * Measures this app's network traffic from the per-UID byte counters. calc records baseline
 * receive and send counts, then runs a loop on Global.es. Every two seconds, while
 * Global.isNeedLog is true, the loop computes and logs the kilobytes moved since the baseline,
 * then takes a new baseline. stopCalc ends the loop after its current sleep, and getTotalByte
 * returns the last total the loop computed.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;

public class CalcTraffic {

	private  static final String	TAG		= "CalcTraffic";
	private Context context;
	private Handler currHandler;
	/**
	 * Volatile because stopCalc writes it on one thread while the polling loop reads it on
	 * another.
	 */
	private volatile boolean isNeedCalc = true;
	private long totalByteApp = 0L;
	private long getByteApp = 0L;
	private long sendByteApp = 0L;
	private long getByte = 0L;
	private long sendByte = 0L;
	private int netUid = -1;
	
	/**
	 * 
	 * @param context
	 * @param currHandler
	 */
	public CalcTraffic( Context context, Handler currHandler ){
		this.context = context;
		this.currHandler = currHandler;
	}
	
	/**
	 * 每2秒统计一次本应用的收发流量
	 */
	public void calc(){
		netUid = getNetUid();
		getByte = TrafficStats.getUidRxBytes(netUid);
		sendByte = TrafficStats.getUidTxBytes( netUid );
		isNeedCalc = true;
		Global.es.submit(new Runnable() {
			public void run() {
				while (isNeedCalc) {
					try {

						SystemClock.sleep(2000);
						if (Global.isNeedLog) {
							// Division by 1024 truncates, so each value is whole kilobytes moved
							// over the two-second window.
							getByteApp = (TrafficStats.getUidRxBytes( netUid ) - getByte) / 1024;
							
							sendByteApp = (TrafficStats.getUidTxBytes( netUid ) - sendByte) / 1024;
							
							totalByteApp = getByteApp + sendByteApp;
							
							// Halving the two-second sum gives a per-second rate: 4096 bytes in
							// and 2048 out give 4 + 2 = 6, then 3.
							totalByteApp = (long)( totalByteApp / 2.0 );
							Logs.i(TAG, "getByteApp=="+getByteApp + "Kb/s"
									+",sendByteApp==" + sendByteApp + "Kb/s"
									+",totalByte=="+ totalByteApp + "Kb/s");
							getByte = TrafficStats.getUidRxBytes( netUid );
							sendByte = TrafficStats.getUidTxBytes( netUid );
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

	}
	
	/**
	 * Looks up the UID of the fixed package name and returns -1 if that package is not found.
	 */
	private int getNetUid() {
		int netUid = -1;
		PackageManager packageManager = context.getPackageManager();
		try {
		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
				"com.zendevo.foscamnvr", PackageManager.GET_META_DATA);
		netUid = applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return netUid;
	}
	
	public void stopCalc(){
		isNeedCalc = false;
	}
	
	public long getTotalByte(){
		return totalByteApp;
	}
	
}
