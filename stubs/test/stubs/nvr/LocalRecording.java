// Stands in for the SDK's local recorder (FosNVRJNI.StartRecord/StopRecord): it saves the stream a
// session has open on a channel to an MP4 file on the phone until it is stopped.
package stubs.nvr;

import android.util.Log;

import com.daltavia.nvr.sdk.EventID;

import java.io.File;
import java.io.IOException;

/**
 * Takes the camera's frames on its own thread at the stream's frame rate (at most 10 a second). The
 * first frame is written at once, so a file exists and holds a picture from the start.
 */
final class LocalRecording {

	private static final String TAG = "LocalRecording";
	private static final int MAX_FPS = 10;

	final int streamType;
	private final NVRSession session;
	private final SimulatedNVR.Channel channel;
	private final SimulatedNVR.StreamParams stream;
	private final int width;
	private final int height;
	private final Mp4Writer writer;
	private final Thread thread;
	private volatile boolean running = true;

	LocalRecording(NVRSession session, SimulatedNVR.Channel channel, int streamType, File file) throws IOException {
		this.session = session;
		this.channel = channel;
		this.streamType = streamType;
		this.stream = channel.stream(streamType);
		this.width = stream.frameWidth();
		this.height = stream.frameHeight();
		this.writer = new Mp4Writer(file, width, height);
		try {
			capture();
		} catch (IOException e) {
			writer.close();
			throw e;
		}
		thread = new Thread(this::run, "nvr-record-ch" + channel.index);
		thread.setDaemon(true);
		thread.start();
	}

	private void capture() throws IOException {
		int[] argb = new int[width * height];
		long now = System.currentTimeMillis();
		VideoFrames.paint(argb, width, height, channel.color, now, channel.mirror, channel.flip, false);
		writer.addFrame(argb, now);
	}

	private void run() {
		long interval = 1000 / Math.max(1, Math.min(MAX_FPS, stream.frameRate));
		while (running) {
			SimulatedNVR.pause(interval);
			if (!running) {
				break;
			}
			try {
				// While the camera is away nothing arrives to record.
				if (channel.streamable()) {
					capture();
				}
			} catch (IOException e) {
				Log.w(TAG, "recording channel " + channel.index + " failed: " + e);
				running = false;
				session.queue(EventID.FOSRECORD_ERROR_UNKNOW, "<CGI_Result><chnnl>" + channel.index + "</chnnl></CGI_Result>");
			}
		}
	}

	/** Ends the recording and completes the file. */
	void stop() {
		running = false;
		thread.interrupt();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			writer.close();
		} catch (IOException e) {
			Log.w(TAG, "closing recording of channel " + channel.index + " failed: " + e);
		}
	}
}
