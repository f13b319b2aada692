// Stands in for the cameras' pictures and sound as the native SDK hands them out decoded: video as
// raw 32-bit pixels in the memory layout of the platform's ARGB_8888 bitmaps (what the app copies
// them into), sound as 16-bit PCM.
package stubs.nvr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.daltavia.nvr.sdk.FrameData;

import java.nio.ByteBuffer;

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

	/**
	 * Byte positions of alpha, red, green and blue in a pixel. On a phone ARGB_8888 memory is R,G,B,A
	 * (the SDK's RGBA32 output); Robolectric's bitmaps differ by graphics mode and host, so the
	 * layout is found by trying each candidate on a 1x1 bitmap.
	 */
	private static final int[][] LAYOUTS = { { 3, 0, 1, 2 }, { 3, 2, 1, 0 }, { 0, 1, 2, 3 }, { 0, 3, 2, 1 } };
	private static int[] layout;

	private VideoFrames() {
	}

	static int channelColor(int channel) {
		if (channel < PALETTE.length) {
			return PALETTE[channel];
		}
		return Color.HSVToColor(new float[] { (channel * 47) % 360, 0.8f, 0.8f });
	}

	private static synchronized int[] layout() {
		if (layout == null) {
			int probe = 0xFF102030;
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			layout = LAYOUTS[0];
			for (int[] candidate : LAYOUTS) {
				byte[] pixel = new byte[4];
				toBytes(new int[] { probe }, pixel, candidate);
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixel));
				if (bitmap.getPixel(0, 0) == probe) {
					layout = candidate;
					break;
				}
			}
			bitmap.recycle();
		}
		return layout;
	}

	private static void toBytes(int[] argb, byte[] out, int[] at) {
		for (int i = 0, o = 0; i < argb.length; i++, o += 4) {
			int p = argb[i];
			out[o + at[0]] = (byte) (p >>> 24);
			out[o + at[1]] = (byte) (p >> 16);
			out[o + at[2]] = (byte) (p >> 8);
			out[o + at[3]] = (byte) p;
		}
	}

	/** Paints a frame into the FrameData the way the SDK's decoder fills it; returns the data length. */
	static int fill(FrameData frame, int channel, int width, int height, int color, long timeMs, boolean mirror, boolean flip,
			boolean alarm, boolean key, int frameRate, int bitRate) {
		int length = width * height * 4;
		byte[] data = frame.data != null && frame.data.length == length ? frame.data : new byte[length];
		int[] argb = new int[width * height];
		paint(argb, width, height, color, timeMs, mirror, flip, alarm);
		toBytes(argb, data, layout());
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

	/** The picture as ARGB pixels, row by row. */
	static void paint(int[] argb, int width, int height, int color, long timeMs, boolean mirror, boolean flip, boolean alarm) {
		int barX = (int) ((timeMs / 40) % width);
		int barWidth = Math.max(1, width / 32);
		int border = alarm ? Math.max(1, height / 24) : 0;
		int i = 0;
		for (int y = 0; y < height; y++) {
			int sy = flip ? height - 1 - y : y;
			for (int x = 0; x < width; x++) {
				int sx = mirror ? width - 1 - x : x;
				if (sx < border || sy < border || sx >= width - border || sy >= height - border) {
					argb[i++] = RED;
				} else if (sx < width / 5 && sy < height / 4) {
					argb[i++] = BLACK;
				} else if (sx >= barX && sx < barX + barWidth) {
					argb[i++] = WHITE;
				} else {
					argb[i++] = color;
				}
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
