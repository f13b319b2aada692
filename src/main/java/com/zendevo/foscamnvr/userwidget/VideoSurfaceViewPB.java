/*
 * Shows playback video from an NVR channel on a SurfaceView. init stores the SDK handle, channel,
 * start time and a Handler. startDraw then runs a DrawThread that, while isPlaying holds, pulls
 * frames through FosNVRJNI.GetPBVideoData into one reused FrameData, copies their pixel bytes into
 * an ARGB_8888 Bitmap and draws it over the surface. TimeStamp paces that loop by comparing
 * frame-time progress with wall-clock progress. stopDraw clears isPlaying and joins the thread,
 * surfaceDestroyed calls it, and an optional listener receives frames and a finish signal.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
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

/****************************************************************************************************/
// ********************************************回放的surfaceView
/****************************************************************************************************/

public class VideoSurfaceViewPB extends SurfaceView implements SurfaceHolder.Callback  {

	private SurfaceHolder sfh;
	static final String TAG = "VideoSurfaceViewPB";
	private Canvas mCanvas;
	final int maxWidth = 2000;
	final int maxHeight = 2000;
	final int MAX_COUNT = 2000;
	private boolean isFirstGetData = true; // 是否是第一次进行draw
	public Handler _currHandler;// 用于回调的handler
	public int nvrSDKHandler = -1;
	public int nvrChannel = 0; // 第几通道
	private FrameData videoData = null;
	private ByteBuffer buffer = null;
	private long sleepTime;
	public Lock mLock = new ReentrantLock();
	private DrawThread mDrawThread = null;
	/**
	 * Written by startDraw and stopDraw and read by the draw thread on every pass; volatile so the
	 * thread sees a stop promptly.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Last frame's bitmap, reused while the frame size stays the same; stopDraw(true) keeps it so
	 * refreshPosition can still redraw it.
	 */
	private Bitmap mBit = null;
	private Bitmap mDrawBit = null;

	/**
	 * dst is the drawing rectangle; src is filled in but the draw calls pass a null source, so the
	 * whole bitmap is always drawn.
	 */
	private Rect src, dst;
	public int surfaceWidth = 0;
	public int surfaceHeight = 0;
	private int imgWidth = 0;
	private int imgHeight = 0;
	private int NoDataCount = 0;
	private Context context = null;

	private OnFrameDataChangeListener mOnFrameDataChangeListener;
	private TimeStamp mTimeStamp = null;

	private long startDecodeTime=0;
	private long endDecodeTime=0;
	private long decodeTime=0;
	public VideoSurfaceViewPB(Context context) {
		super(context);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceViewPB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceViewPB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoSurfaceView(context);
	}

	/**
	 * Producer loop that fetches, draws and paces frames until isPlaying turns false; only one
	 * instance runs at a time.
	 */
	class DrawThread extends Thread {

		public DrawThread() {

		}

		@Override
		public void run() {

			isFirstGetData = true; // 开始回放的标志为true,第一次画图后发送首帧消息
			if (mTimeStamp == null) {
				mTimeStamp = new TimeStamp();
			}
			mTimeStamp.startSystemTime = System.currentTimeMillis();
			while (isPlaying) {

				// 如果surfaceView不可用，继续判断
				if (!sfh.getSurface().isValid()) {
					// With no valid surface the thread polls every 300 ms instead of locking a
					// canvas that cannot be drawn.
					VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface\u4e0d\u53ef\u7528");

					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				try {
					int result = 0;
					// Frames are fetched only while the global NVR handle is positive; otherwise
					// the pass does nothing and the loop repeats without sleeping.
					if (Global.currentNVRInfo.nvrSDKHandler > 0) {
						if (videoData != null) {
							NoDataCount = 0;
							if(Global.isVideoSurfaceViewLog){
								startDecodeTime =System.currentTimeMillis();
							}
							// Fills the shared videoData in place; a result above 0 means usable
							// frame data arrived.
							result = FosNVRJNI.GetPBVideoData(nvrSDKHandler, nvrChannel, videoData, 5);
							if(Global.isVideoSurfaceViewLog){
								endDecodeTime =System.currentTimeMillis();
							}
							// Stored before the result check, so pacing always uses the latest pts
							// the SDK reported.
							mTimeStamp.nowFrameTime = videoData.pts;
							if (videoData.data != null && result > 0) {
							if (mOnFrameDataChangeListener != null && videoData.dataLen>0) {
									mOnFrameDataChangeListener.onFrameDataChange(videoData);
								}
							// A return value of 69 makes the listener's onFrameDataFinish run
							// after the frame itself has been handed over.
							if(mOnFrameDataChangeListener!=null  && result==69){
							    mOnFrameDataChangeListener.onFrameDataFinish();
								}
								if (Global.isVideoSurfaceViewLog) {
									if(Global.isVideoSurfaceViewLog) {
										VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  GetVideoData end" + " data length=="
												+ videoData.data.length + ",videoData.pts==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.time)
										+ ",startDecodeTime=="+DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime)+",endDecodeTime=="+DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime)+",decodeTime=="+(endDecodeTime-startDecodeTime));
									}
								}
								try {
									mCanvas = sfh.lockCanvas();
									buffer = ByteBuffer.wrap(videoData.data);
									if (buffer != null && buffer.capacity() > 0) {
										// The bitmap is rebuilt only when the frame size changes
										// or no bitmap exists, which avoids allocating on every
										// frame.
										if (mBit == null || mBit.getWidth() != videoData.VWidth || mBit.getHeight() != videoData.VHeight) {
											if (mBit != null) {
												if (!mBit.isRecycled()) {
													mBit.recycle();
												}
											}
											mBit = null;
											// Frames wider or taller than 2000 get no bitmap, so
											// they are neither drawn nor followed by a pacing
											// sleep.
											if (videoData.VWidth <= maxWidth && videoData.VHeight <= maxHeight) {
												mBit = createBitmap(videoData.VWidth, videoData.VHeight);
											} else {
												mBit = null;
											}
										}

										if (mBit != null) {
											// Sends the first-frame message before the pixels are
											// copied, so the Handler from init must already be
											// set.
											sendDrawFirstMsg();
											// For ARGB_8888 the buffer must hold at least width ×
											// height × 4 bytes (1280×720 needs 3,686,400). A
											// shorter buffer throws, and the catch below drops the
											// bitmap.
											mBit.copyPixelsFromBuffer(buffer);
											buffer.rewind();
											calcImgSize(mBit.getWidth(), mBit.getHeight());
											mCanvas.drawColor(Color.BLACK);
											mCanvas.drawBitmap(mBit, null, dst, null);
											try {
												mTimeStamp.nowSystemTime = System.currentTimeMillis();
												// 按帧时间与系统时间的差值控制播放节奏
												sleepTime = mTimeStamp.getSleepTime();
												sleep(sleepTime);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

										}
									}
								} catch (Exception e) {
									// Dropping the bitmap after any drawing error makes the next
									// frame allocate a fresh one.
									e.printStackTrace();
									if (mBit != null) {
										if (!mBit.isRecycled()) {
											mBit.recycle();
											System.gc();
										}
									}
									mBit = null;
								} finally {
									// Posting in finally means the surface is never left locked,
									// even when drawing fails.
									if (mCanvas != null) {
										sfh.unlockCanvasAndPost(mCanvas);
									}
								}
							} else {
								NoDataCount++;
								if (NoDataCount == MAX_COUNT) {
									NoDataCount = 0;
								}
								VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  GetVideoData end==videoData.data is null");

							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 停止播放时再锁定并提交一次画布
				if (!isPlaying) {
					if (mBit != null) {
						try {
							mCanvas = sfh.lockCanvas();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (mCanvas != null) {
								sfh.unlockCanvasAndPost(mCanvas);
							}
						}
					}

				}
			}
		}
	}

	private void initVideoSurfaceView(Context context) {
		sfh = this.getHolder();
		sfh.addCallback(this);
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		this.context = context;

		src = new Rect();
		dst = new Rect();
		// Before layout the view reports 0 × 0; surfaceChanged replaces these sizes with the real
		// ones.
		initVideoSurfaceViewWH();
	}

	private void initVideoSurfaceViewWH() {
		surfaceWidth = this.getWidth();
		surfaceHeight = this.getHeight();
	}

	/**
	 * Because imgWidth and imgHeight equal the surface size, dst always starts at 0,0 and covers
	 * the whole surface. A 1080×607 surface gives dst (0,0,1080,607) for any picture size, so the
	 * frame is stretched and its aspect ratio is not kept.
	 */
	private void calcImgSize(int srcPicWidth, int srcPicHeight) {

		imgWidth = surfaceWidth;
		imgHeight = surfaceHeight;

		src.left = 0;
		src.top = 0;
		src.right = srcPicWidth;
		src.bottom = srcPicHeight;

		dst.left = (surfaceWidth - imgWidth) / 2;
		dst.top = (surfaceHeight - imgHeight) / 2;
		dst.right = dst.left + imgWidth;
		dst.bottom = dst.top + imgHeight;
	}

	/**
	 * Must be called before startDraw: the pacing base startFrameTime comes from playTime × 1000
	 * to match the frame pts scale, and the first-frame message is sent through currHandler.
	 */
	public void init(int nvrSDKHandler,long playTime, int nvrChannel,Handler currHandler) {
		if (mTimeStamp == null) {
			mTimeStamp = new TimeStamp();
		}
		this.nvrSDKHandler = nvrSDKHandler;
		mTimeStamp.startFrameTime = playTime * 1000;
		this.nvrChannel = nvrChannel;
		_currHandler = currHandler;
		
	}

	/**
	 * Creates a new draw thread only if none is held; stopDraw nulls the old one, so each start
	 * after a stop gets a fresh Thread.
	 */
	public void startDraw() {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  startDraw");
		isPlaying = true;
		if (videoData == null) {
			videoData = new FrameData();
		}

		if (mDrawThread == null) {
			mDrawThread = new DrawThread();
		}
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		// A thread still running keeps drawing, and no second one starts; it reports its next
		// frame as the first of this start.
		if (!mDrawThread.isAlive()){
			mDrawThread.start();
		} else {
			isFirstGetData = true;
			Logs.i(TAG, "mDrawThread have already run");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceChanged");
		initVideoSurfaceViewWH();
		if (mBit != null) {
			calcImgSize(mBit.getWidth(), mBit.getHeight());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Logs.e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceDestroyed");
		stopDraw(false);

	}

	/**
	 * Blocks the caller until the draw thread has finished its current pass, then releases the
	 * frame and buffer.
	 */
	public void stopDraw(boolean isPause) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw begin");
		isPlaying = false;
		if (mDrawThread != null) {
			while (true) {

				try {
					// Retries the join after an interrupt, so the fields cleared below are never
					// still in use by the draw thread.
					mDrawThread.join();
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		mDrawThread = null;
		if (videoData != null) {
			videoData.data = null;
			videoData = null;
		}
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw end");

		if (buffer != null) {
			buffer.clear();
		}
		buffer = null;

		// A pause keeps the last bitmap for redrawing; a full stop recycles it.
		if (!isPause) {
			if (mBit != null && !mBit.isRecycled()) {
				mBit.recycle();
				System.gc();
			}
			mBit = null;
		}

		if (mCanvas != null)
			mCanvas = null;
	}

	/**
	 * Holds the wall-clock and frame-time bases that the draw thread uses to decide how long to
	 * sleep after each frame.
	 */
	class TimeStamp {
		long startSystemTime = 0L;
		long nowSystemTime = 0L;
		long startFrameTime = 0L;
		long nowFrameTime = 0L;

		public long getSleepTime() {
			long sleepTime = 0L;

			if (isPlaying) {
				if (nowFrameTime != 0) {
					// Example: the frame is 1200 ahead of the start, and 1000 ms have passed, so
					// the result is 200 and the thread sleeps 200 ms.
					sleepTime = (nowFrameTime - startFrameTime) - (nowSystemTime - startSystemTime);
					if(sleepTime > 0) {
						// If the frame is 500 or more ahead, startSystemTime moves back by that
						// gap so the next comparison starts in sync, and the sleep is capped at
						// 300 ms.
						if(sleepTime >= 500) {
							startSystemTime -= sleepTime;
							sleepTime = 300;
						}
						VideoLog.i(TAG, "sleepTime==" + sleepTime);
					}else if(sleepTime <= -500){
						startSystemTime -= sleepTime;
						sleepTime = 300;
						VideoLog.i(TAG, "sleepTime==" + sleepTime);
					}
					else {
						sleepTime = 0;
						VideoLog.i(TAG, "sleepTime==" + sleepTime);
					}
				} else {
					// A frame time of 0 gives no basis for timing, so a fixed 10 ms sleep is used.
					sleepTime = 10;
					VideoLog.i(TAG, "sleepTime==" + sleepTime);
				}
			}
			return sleepTime;
		}
	}

	static class VideoLog {

		public static void i(String tag, String string) {
			if(Global.isVideoSurfaceViewLog) {
				Log.i(tag, string);
			}
		}
	}
	/**
	 * Fires once per start: isFirstGetData is reset by run and by startDraw, and cleared here.
	 * arg1 tells the receiver which channel drew.
	 */
	private void sendDrawFirstMsg() {
		if (isFirstGetData) {
			Message msg = new Message();
			msg.what = MessageCode.PLAY_BACK_DRAW_FIRST_BITMAP_SUCC;
            msg.arg1 = nvrChannel;
			_currHandler.sendMessage(msg);
			isFirstGetData = false;

		}
	}

	public boolean getPlayingState() {
		return isPlaying;
	}

	/**
	 * Returns null after an OutOfMemoryError, so the draw loop skips that frame and tries to
	 * allocate again on the next one.
	 */
	private Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = null;
		try {
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  createBitmap begin , width = " + width + " ,  height = " + height);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap end ");
		} catch (OutOfMemoryError ex1) {
			VideoLog.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap OutOfMemoryError , run System.gc() ");
			System.gc();
			System.runFinalization();
		}
		return bitmap;
	}

	/**
	 * Full screen sets dst to Global.screenHeight wide by Global.screenWidth high, then redraws
	 * the held bitmap once and resizes the view to dst.
	 */
	public void refreshPosition(boolean isFullScreen) {
		if (isFullScreen) {
			src.left = dst.left = 0;
			src.top = dst.top = 0;
			src.right = dst.right = Global.screenHeight;
			src.bottom = dst.bottom = Global.screenWidth;
		} else {
			if (mBit != null) {
				calcImgSize(mBit.getWidth(), mBit.getHeight());
			}
		}

		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		try {
			mCanvas = sfh.lockCanvas();

			if (mBit != null && mCanvas != null) {
				mCanvas.drawBitmap(mBit, null, dst, null);
			}
			// The view is laid out to dst's size, so in full screen it takes the swapped screen
			// dimensions.
			layout(0, 0, dst.right, dst.bottom);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCanvas != null) {
				sfh.unlockCanvasAndPost(mCanvas);
			}
		}

	}
    public void setOnFrameDataChangeListener(OnFrameDataChangeListener onFrameDataChange) {
        mOnFrameDataChangeListener = onFrameDataChange;
    }
}
