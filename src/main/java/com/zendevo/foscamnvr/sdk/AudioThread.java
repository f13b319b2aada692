/*
 * Plays the live audio of one NVR channel. run() keeps calling FosNVRJNI.GetAudioData and writes
 * each frame to an AudioTrack set up for 8000 Hz mono 16-bit PCM in stream mode. init() builds and
 * starts that track on a helper thread and must be called before anything plays; until it
 * finishes, the loop spins without fetching. PausePlay and ResumePlay toggle the track, and the
 * loop skips fetching while it is paused. StopRun stops and releases the track on another helper
 * thread; the loop itself ends only when isPlayAudio turns false.
 */
package com.zendevo.foscamnvr.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.zendevo.foscamnvr.common.Logs;

public class AudioThread extends Thread {

	private static final String TAG = "AudioThread";
	/**
	 * Shared with the init retry and the loop; setting it false ends run() and stops further init
	 * attempts.
	 */
	public volatile boolean isPlayAudio = true;
	final int sampleRateInHz = 8000;
	final int defalutBufSize = 960;
	private Handler currHandler;
	private AudioTrack mAudioTrack;
	private int nvrSDKHandler = 0;
	/**
	 * Replaced on every pass of the loop; StopRun drops it.
	 */
	private FrameData audioData = null;
	private int nvrChannel = 0;

	public AudioThread(int nvrSDKHandler, int nvrChannel, Handler mHandler) {
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		this.currHandler = mHandler;
	}

	public void init() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					int audioBufSize = AudioTrack.getMinBufferSize(
							sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					// If getMinBufferSize returns AudioTrack.ERROR or 0, defalutBufSize is used
					// instead.
					if (audioBufSize == AudioTrack.ERROR
							|| audioBufSize == 0) {
						audioBufSize = defalutBufSize;
					}

					AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
							sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, audioBufSize,
							AudioTrack.MODE_STREAM);

					// A track that fails to initialize is released, and a new one is tried while
					// audio is still wanted
					if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
						track.release();
						if (isPlayAudio)
							init();
					} else {
						mAudioTrack = track;
						mAudioTrack.play();
					}

				}
			}
		}).start();

	}

	@Override
	public void run() {

		while (isPlayAudio) {

			// While there is no track or it is paused, the loop repeats at once without sleeping
			// or fetching data.
			if (mAudioTrack == null
					|| mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				Logs.i(TAG,
						"mAudioTrack==null or mAudioTrack== AudioTrack.PLAYSTATE_PAUSED");
				continue;
			}

			// A fresh FrameData for each call, so the native side fills a new object every time.
			audioData = new FrameData();

			int re = FosNVRJNI.GetAudioData(nvrSDKHandler, nvrChannel,
					audioData);

			Logs.i(TAG, "GetAudioData  result==" + re + ",nvrChannel=="
					+ nvrChannel + ",dataLen==" + audioData.dataLen);

			// The result code re is only logged; a frame is written whenever data is non-null.
			if (mAudioTrack != null && audioData.data != null)
				mAudioTrack.write(audioData.data, 0, audioData.dataLen);

		}
		super.run();
	}

	public void PausePlay() {

		if (mAudioTrack != null) {
			// Before init has set a track, this does nothing.
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.pause();
			}

		}

	}

	public void ResumePlay() {

		if (mAudioTrack != null) {
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.play();
			}

		}

	}

	public void StopRun() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {

					try {

						if (mAudioTrack != null) {
							if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {

								mAudioTrack.stop();

								mAudioTrack.release();
								// join() here is the enclosing AudioThread's, so the helper waits
								// for run() to return, which happens only once isPlayAudio is
								// false.
								join();
								if (audioData != null) {
									audioData.data = null;
									audioData = null;
								}

								mAudioTrack = null;

								System.gc();

								Logs.i(TAG, "StopRun");
							}
						}

					} catch (Exception e) {
						Logs.e(TAG, e.getMessage());
					}

				}

			}
		}).start();

	}

}
