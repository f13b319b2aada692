/*
 * Renders one NVR channel's live video. After init supplies a device handle, channel and UI
 * handler, startDraw launches a background thread. That thread pulls raw frames through the native
 * SDK, copies each into an ARGB_8888 bitmap and stretches it over the surface. It tells the UI
 * handler when the first frame of each start is drawn and hands a copy of a frame to a shared
 * global when a snapshot is requested. stopDraw, also run when the surface is destroyed, ends the
 * loop, joins the thread and only then releases the frame buffers and bitmap, so those are never
 * freed while the thread uses them.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	static final String TAG = "VideoSurfaceView";
	/**
	 * Frames wider or taller than these are not given a bitmap and are skipped; for example, a
	 * 2560x1440 frame is never drawn.
	 */
	final int maxWidth = 2000;
	final int maxHeight = 2000;
	/**
	 * Threshold for isOffLine: this many failed reads in a row trigger one notification.
	 */
	final int MAX_COUNT = 1000;
	/**
	 * Written by startDraw and the draw thread, read by the draw thread; it allows exactly one
	 * first-frame message per start.
	 */
	private boolean isFirstGetData = true;
	/* 当前VideoSurfaceView对应的设备的handle */
	public int nvrSDKHandler = -1;
	public int nvrChannel = 0;

	private FrameData videoData = null;
	private ByteBuffer buffer = null;
	public Lock mLock = new ReentrantLock();
	private DrawThread mDrawThread = null;
	/**
	 * volatile because the UI thread sets it in startDraw/stopDraw while the draw thread polls it
	 * in its loop condition.
	 */
	private volatile boolean isPlaying = false; // true: 播放状态，false：非播放状态
	private SurfaceHolder sfh;
	private Canvas mCanvas;
	private Bitmap mBit = null;
	public int surfaceWidth = 0;
	public int surfaceHeight = 0;
	private int imgWidth = 0;
	private int imgHeight = 0;
	/**
	 * Reused every frame to avoid allocating; calcImgSize rewrites both.
	 */
	private Rect src;
	private Rect dst;
	/*
	 * 主线程handler, 子线程通过该handler向主线程发送消息
	 */
	public Handler _currHandler;
	private int NoDataCount = 0;// 检测是否拿不到数据计数
	public boolean isNeedSnap = false;
	private long startDecodeTime = 0;
	private long endDecodeTime = 0;
	private long decodeTime = 0;

	public VideoSurfaceView(Context context) {
		super(context);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoSurfaceView(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  surfaceCreated");
	}

	/**
	 * 启动绘制处理
	 */
	public void startDraw() {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  startDraw");
		// Must be true before the thread starts, or its loop condition fails at once and the
		// thread ends. init must have set _currHandler before the first frame arrives, since the
		// first-frame message is sent through it.
		isPlaying = true;
		Logs.i(TAG, "startDraw===VideoSurfaceView");
		// The FrameData is reused for every read; stopDraw discards it, so a later start creates a
		// new one.
		if (videoData == null) {
			videoData = new FrameData();
		}

		if (mDrawThread == null) {
			mDrawThread = new DrawThread();
		}

		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		// A Thread can be started only once; stopDraw nulls mDrawThread so a finished thread is
		// never restarted. A thread still running keeps drawing, and no second one starts; it
		// reports its next frame as the first of this start.
		if(!mDrawThread.isAlive()){
			mDrawThread.start();
		}else{
			isFirstGetData = true;
			Logs.i(TAG, "mDrawThread have already run");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int screen_w, int screen_h) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceChanged");
		// Reads the view's current size. When a frame bitmap already exists, the new surface size
		// replaces it and the target rect is worked out again.
		initVideoSurfaceViewWH();// 重新设置View的大小
		if (mBit != null) {
			surfaceWidth = screen_w;
			surfaceHeight = screen_h;
			calcImgSize(mBit.getWidth(), mBit.getHeight());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logs.e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceDestroyed");
		// Ends and joins the draw thread here, while the surface still exists, so it cannot lock a
		// canvas on a surface that is gone.
		stopDraw();
	}

	/**
	 * 停止绘制
	 */
	public void stopDraw() {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw begin");
		// Clearing the flag first lets the loop finish its current pass, blank the surface and
		// exit. join is retried after each interrupt, so this method does not return until the
		// thread has ended.
		isPlaying = false;
		if (mDrawThread != null) {
			while(true){
				try {
					mDrawThread.join();
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		// These are released only after the join, so the thread can no longer touch them. Because
		// the handler is dropped, init has to be called again before the next startDraw.
		_currHandler = null;
		mDrawThread = null;
		if (videoData != null) {
			videoData.data = null;
			videoData = null;
		}
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw end");
		if(buffer != null){
			buffer.clear();
		}
		buffer = null;
		if (mBit != null && !mBit.isRecycled()) {
			mBit.recycle();
			System.gc();
		}
		mBit = null;
		if (mCanvas != null) {
			mCanvas = null;
		}
	}

	private void initVideoSurfaceView(Context context) {
		sfh = getHolder();
		sfh.addCallback(this);
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		src = new Rect();
		dst = new Rect();
		initVideoSurfaceViewWH();// 设置视频View的宽高
	}

	/**
	 * 设置视频View的宽高
	 */
	private void initVideoSurfaceViewWH() {
		// Before the first layout pass these are 0.
		surfaceWidth = getWidth();
		surfaceHeight = getHeight();
	}

	/**
	 * 计算图片放在View的大小和位置
	 * 
	 * @param srcPicWidth
	 * @param srcPicHeight
	 */
	private void calcImgSize(int srcPicWidth, int srcPicHeight) {
		// The target size is set to the whole surface, so the frame fills it and is stretched with
		// no letterboxing. For example, a 1280x720 frame on a 1080x608 surface gives src
		// (0,0,1280,720) and dst (0,0,1080,608).
		imgHeight = surfaceHeight;
		imgWidth = surfaceWidth;

		src.left = 0;
		src.top = 0;
		src.right = srcPicWidth;
		src.bottom = srcPicHeight;
		dst.left = (surfaceWidth - imgWidth) / 2;
		dst.top = (surfaceHeight - imgHeight) / 2;
		dst.right = imgWidth + dst.left;
		dst.bottom = imgHeight + dst.top;
	}

	/**
	 * 
	 * @param deviceSDKHandler
	 *            当前设备的handle值
	 * @param deviceChannel
	 *            通道
	 * @param currHandler
	 *            UI界面的handler
	 */
	public void init(int deviceSDKHandler, int deviceChannel, Handler currHandler) {
		// Only stores the values; the draw thread reads them on every GetVideoData call.
		nvrSDKHandler = deviceSDKHandler;
		nvrChannel = deviceChannel;
		this._currHandler = currHandler;
	}

	/**
	 * 绘制线程 线程主体在Surface可用时才开始绘制
	 */
	private class DrawThread extends Thread {
		@Override
		public void run() {
			// 如果该摄像头是第一次去获取数据就通知播放主界面的添加和刷新的处理
			isFirstGetData = true;

			while (isPlaying) {
				// The thread may start before the surface is created. It polls every 300 ms until
				// the surface is valid, or until stopDraw clears isPlaying.
				if (!sfh.getSurface().isValid()) {
					VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					continue;
				}
				try {

					// Frames are read only while the global current device has a positive handle,
					// but the read itself uses this view's own handle.
					if (Global.currentNVRInfo.nvrSDKHandler > 0 && videoData != null) {
						// 从设备拉帧
						if (Global.isVideoSurfaceViewLog) {
							startDecodeTime = System.currentTimeMillis();
						}
						int result = FosNVRJNI.GetVideoData(nvrSDKHandler, nvrChannel, videoData, 5);
						
						if (Global.isVideoSurfaceViewLog) {
							endDecodeTime = System.currentTimeMillis();
						}
						// A read counts as a frame only when it returns a positive result and
						// fills data. Otherwise the thread sleeps 5 ms and tries again.
						if (videoData.data != null && result > 0) {
							if (Global.isVideoSurfaceViewLog) {
								VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  GetVideoData end data length=="
										+ videoData.data.length + ",videoData.pts==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time=="
										+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.time) + ",startDecodeTime=="
										+ DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime) + ",endDecodeTime=="
										+ DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime) + ",decodeTime==" + (endDecodeTime - startDecodeTime));
							}
							try {
								mCanvas = sfh.lockCanvas();
								
								// ByteBuffer.wrap shares the frame's byte array without copying
								// it.
								buffer = ByteBuffer.wrap(videoData.data);
								if (buffer != null && buffer.capacity() > 0) {
									// 创建一个视频大小的bitmap帧
									if (mBit == null || mBit.getWidth() != videoData.VWidth || mBit.getHeight() != videoData.VHeight) {
										if (mBit != null && !mBit.isRecycled()) {
											mBit.recycle();
										}
										mBit = null;
										if (videoData.VWidth <= maxWidth && videoData.VHeight <= maxHeight) {
											// createBitmap returns null on OutOfMemoryError. The
											// frame is then skipped and allocation is retried on
											// the next one, since mBit stays null.
											mBit = createBitmap(videoData.VWidth, videoData.VHeight);
										} else {
											mBit = null;
										}
									}
									if (null != mBit) {
										sendDrawFirstMsg();
										// The frame must hold 4 bytes per pixel; for example,
										// 1280x720 needs 3,686,400 bytes. A shorter buffer throws,
										// which lands in the catch below, and the bitmap is
										// rebuilt on the next frame.
										mBit.copyPixelsFromBuffer(buffer);
										// Resets the buffer position after the copy has advanced
										// it.
										buffer.rewind();
										calcImgSize(mBit.getWidth(), mBit.getHeight());
										mCanvas.drawColor(Color.BLACK);
										// A null source rect draws the whole bitmap, scaled into
										// dst.
										mCanvas.drawBitmap(mBit, null, dst, null);
										
										// The flag is cleared before copying, so a request yields
										// at most one snapshot even if the copy fails.
										if (isNeedSnap) {
											isNeedSnap = false;
											try {
												if (null == Global.snapLock) {
													Global.snapLock = new Object();
												}
												synchronized (Global.snapLock) {
													// A separate mutable copy is stored, because this
													// bitmap is overwritten by the next frame and
													// recycled on stop. Readers of snapBitmap are
													// expected to lock the same object.
													Global.snapBitmap = mBit.copy(Bitmap.Config.ARGB_8888, true);
												}
												if (null != _currHandler) {
													_currHandler.sendEmptyMessage(MessageCode.MSG_GET_SNAP_PICTURE);
												}
											} catch (OutOfMemoryError o) {
												o.printStackTrace();
												System.gc();
												System.runFinalization();
											}
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								// After any failure while drawing, the bitmap is dropped so the
								// next frame starts from a fresh allocation.
								if (mBit != null && !mBit.isRecycled()) {
									mBit.recycle();
								}
								mBit = null;
							} finally {
								if (mCanvas != null) {
									// Unlocking only a non-null canvas posts what was drawn and
									// keeps the surface free for the next lockCanvas.
									sfh.unlockCanvasAndPost(mCanvas);
								}
							}
						} else {
							VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  GetVideoData end videoData.data is null");
							SystemClock.sleep(5);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// True only on the last pass after stopDraw. It paints the surface black once so
				// the final frame does not stay on screen.
				if (isPlaying == false && mBit != null) {
					
					try {
						mCanvas = sfh.lockCanvas();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (mCanvas != null) {
							mCanvas.drawColor(Color.BLACK);
							sfh.unlockCanvasAndPost(mCanvas);
						}
					}
				}
			}
		}
	}

	/**
	 * 把第一次去取子线程的数据告诉主线去刷新相关View显示 只有每次播放时才要关注第一次而已
	 */
	private void sendDrawFirstMsg() {
		// Sends the channel number in arg1 with the first bitmap drawn after each start, then
		// clears the flag. _currHandler must not be null at this point.
		if (isFirstGetData) {
			Message m = new Message();
			m.what = MessageCode.DRAW_FIRST_BITMAP_SUCC;
			m.arg1 = nvrChannel;
			_currHandler.sendMessage(m);
			isFirstGetData = false;
		}
	}

	public boolean getPlayingState() {
		return isPlaying;
	}

	/**
	 * 用于检测是否拿不到数据，连续MAX_COUNT次则通知主线程
	 * 
	 * @param ret
	 */
	private void isOffLine(int ret) {
		// Counts consecutive calls where ret is non-zero; any ret of 0 resets the count. The
		// MAX_COUNT-th failure in a row sends what 123 and restarts the count.
		if (ret == 0) {
			NoDataCount = 0;
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + " GetVideoData end:succ");
		} else {
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + " GetVideoData end:fail");
			NoDataCount++;
			if (NoDataCount == MAX_COUNT) {
				NoDataCount = 0;
				if (_currHandler != null) {
					_currHandler.sendEmptyMessage(123);
				}
			}
		}
	}

	private Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = null;
		try {
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  createBitmap begin , width = " + width + " ,  height = " + height);
			// ARGB_8888 uses 4 bytes per pixel, which is the layout copyPixelsFromBuffer expects
			// from the frame data.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap end ");
		} catch (OutOfMemoryError o) {
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap OutOfMemoryError , run System.gc() ");
			System.gc();
			System.runFinalization();
		}
		return bitmap;
	}

	static class VideoLog {
		public static void i(String tag, String msg) {
			// Logs only while the global video-log switch is on.
			if (Global.isVideoSurfaceViewLog) {
				Log.i(tag, msg);
			}
		}
	}
}
