// Stands in for the cameras' pictures and sound as the native SDK hands them out decoded: video as
// raw RGBA pixels (4 bytes a pixel, in the byte order of an ARGB_8888 bitmap's memory), sound as
// 16-bit PCM.
package stubs.nvr;

import com.daltavia.nvr.sdk.FrameData;

/**
 * A camera picture is the channel's colour with a black square in the sensor's top left corner and
 * a white bar that moves right with the frame time (25 pixels a second). Mirror and flip turn the
 * whole picture, so the square shows where the camera's corner went. Alarm recordings get a red
 * border.
 */
final class VideoFrames {

	private static final int[] PALETTE = { 0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1,
			0xFFFB8C00, 0xFF6D4C41 };
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int RED = 0xFFFF0000;

	private VideoFrames() {
	}

	static int channelColor(int channel) {
		if (channel < PALETTE.length) {
			return PALETTE[channel];
		}
		float hue = (channel * 47) % 360;
		return android.graphics.Color.HSVToColor(new float[] { hue, 0.8f, 0.8f });
	}

	/** Paints a frame into the FrameData the way the SDK's decoder fills it; returns the data length. */
	static int fill(FrameData frame, int channel, int width, int height, int color, long timeMs, boolean mirror, boolean flip,
			boolean alarm, boolean key, int frameRate, int bitRate) {
		int length = width * height * 4;
		byte[] data = frame.data != null && frame.data.length == length ? frame.data : new byte[length];
		paint(data, width, height, color, timeMs, mirror, flip, alarm);
		frame.data = data;
		frame.dataLen = length;
		frame.channel = channel;
		frame.VWidth = width;
		frame.VHeight = height;
		frame.VFrameRate = frameRate;
		frame.VBitRate = bitRate;
		frame.isKey = key ? 1 : 0;
		frame.frameType = key ? 'I' : 'P';
		frame.pts = timeMs;
		frame.time = timeMs;
		return length;
	}

	static void paint(byte[] rgba, int width, int height, int color, long timeMs, boolean mirror, boolean flip, boolean alarm) {
		int barX = (int) ((timeMs / 40) % width);
		int barWidth = Math.max(1, width / 32);
		int border = alarm ? Math.max(1, height / 24) : 0;
		int i = 0;
		for (int y = 0; y < height; y++) {
			int sy = flip ? height - 1 - y : y;
			for (int x = 0; x < width; x++) {
				int sx = mirror ? width - 1 - x : x;
				int argb;
				if (sx < border || sy < border || sx >= width - border || sy >= height - border) {
					argb = RED;
				} else if (sx < width / 5 && sy < height / 4) {
					argb = BLACK;
				} else if (sx >= barX && sx < barX + barWidth) {
					argb = WHITE;
				} else {
					argb = color;
				}
				rgba[i++] = (byte) (argb >> 16);
				rgba[i++] = (byte) (argb >> 8);
				rgba[i++] = (byte) argb;
				rgba[i++] = (byte) (argb >>> 24);
			}
		}
	}

	/** 60 ms of a quiet tone, a pitch per channel, as 8 kHz mono 16-bit little-endian PCM. */
	static int fillAudio(FrameData frame, int channel, long timeMs) {
		int samples = 480;
		byte[] data = frame.data != null && frame.data.length == samples * 2 ? frame.data : new byte[samples * 2];
		double hz = 440 + 110 * channel;
		long first = timeMs * 8;
		for (int n = 0; n < samples; n++) {
			short v = (short) (1500 * Math.sin(2 * Math.PI * hz * (first + n) / 8000.0));
			data[2 * n] = (byte) v;
			data[2 * n + 1] = (byte) (v >> 8);
		}
		frame.data = data;
		frame.dataLen = data.length;
		frame.channel = channel;
		frame.sampleRate = 8000;
		frame.bitsPerSample = 16;
		frame.pts = timeMs;
		frame.time = timeMs;
		return data.length;
	}
}
