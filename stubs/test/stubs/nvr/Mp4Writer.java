// Stands in for the SDK's MP4 muxer (it links mp4v2) when it records a channel to a local file: an
// ISO base media file with one video track of JPEG frames (MPEG-4 object type 0x6C).
package stubs.nvr;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Frames go into the mdat box as they come; close() writes the index (moov) behind them. */
final class Mp4Writer implements Closeable {

	/** Seconds from 1904-01-01, the MP4 epoch, to 1970-01-01. */
	private static final long MP4_EPOCH_OFFSET = 2082844800L;
	private static final int TIMESCALE = 1000;

	private final RandomAccessFile out;
	private final int width;
	private final int height;
	private final long mdatStart;
	private final List<Integer> sizes = new ArrayList<Integer>();
	private final List<Long> times = new ArrayList<Long>();
	private final long created = System.currentTimeMillis() / 1000 + MP4_EPOCH_OFFSET;
	private boolean closed;

	Mp4Writer(File file, int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		out = new RandomAccessFile(file, "rw");
		out.setLength(0);
		out.write(box("ftyp", ascii("isom"), int32(0x200), ascii("isom"), ascii("iso2"), ascii("mp41")));
		mdatStart = out.getFilePointer();
		out.writeInt(8);
		out.write(ascii("mdat"));
	}

	/** Encodes an ARGB frame as JPEG and appends it, stamped with its time in milliseconds. */
	synchronized void addFrame(int[] argb, long timeMs) throws IOException {
		if (closed) {
			return;
		}
		byte[] jpeg = jpeg(argb, width, height);
		out.write(jpeg);
		sizes.add(jpeg.length);
		times.add(timeMs);
	}

	@Override
	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			long end = out.getFilePointer();
			out.seek(mdatStart);
			out.writeInt((int) (end - mdatStart));
			out.seek(end);
			out.write(moov());
		} finally {
			out.close();
		}
	}

	static byte[] jpeg(int[] argb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb[i] & 0xFFFFFF;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (!ImageIO.write(image, "jpg", jpeg)) {
			throw new IOException("no JPEG encoder");
		}
		return jpeg.toByteArray();
	}

	private byte[] moov() throws IOException {
		int n = sizes.size();
		long[] durations = new long[n];
		long total = 0;
		int largest = 0;
		long bytes = 0;
		for (int i = 0; i < n; i++) {
			durations[i] = i + 1 < n ? Math.max(1, times.get(i + 1) - times.get(i)) : (n > 1 ? Math.max(1, (times.get(n - 1) - times.get(0)) / (n - 1)) : 100);
			total += durations[i];
			largest = Math.max(largest, sizes.get(i));
			bytes += sizes.get(i);
		}
		int bitRate = (int) Math.min(Integer.MAX_VALUE, bytes * 8 * 1000 / Math.max(1, total));

		ByteArrayOutputStream stts = new ByteArrayOutputStream();
		int runs = 0;
		for (int i = 0; i < n; ) {
			int j = i;
			while (j < n && durations[j] == durations[i]) {
				j++;
			}
			stts.write(int32(j - i));
			stts.write(int32((int) durations[i]));
			runs++;
			i = j;
		}
		ByteArrayOutputStream stsz = new ByteArrayOutputStream();
		for (int size : sizes) {
			stsz.write(int32(size));
		}

		byte[] esds = fullBox("esds", 0, 0,
				bytes(0x03, 21), int16(1), bytes(0),
				bytes(0x04, 13, 0x6C, 0x11), int24(largest), int32(bitRate), int32(bitRate),
				bytes(0x06, 1, 2));
		byte[] compressor = new byte[32];
		byte[] name = "JPEG".getBytes(StandardCharsets.US_ASCII);
		compressor[0] = (byte) name.length;
		System.arraycopy(name, 0, compressor, 1, name.length);
		byte[] sampleEntry = box("mp4v", new byte[6], int16(1), new byte[16], int16(width), int16(height), int32(0x00480000),
				int32(0x00480000), int32(0), int16(1), compressor, int16(0x18), int16(-1), esds);
		byte[] stbl = box("stbl",
				fullBox("stsd", 0, 0, int32(1), sampleEntry),
				fullBox("stts", 0, 0, int32(runs), stts.toByteArray()),
				fullBox("stsc", 0, 0, int32(1), int32(1), int32(n), int32(1)),
				fullBox("stsz", 0, 0, int32(0), int32(n), stsz.toByteArray()),
				fullBox("stco", 0, 0, int32(1), int32((int) (mdatStart + 8))));
		byte[] minf = box("minf",
				fullBox("vmhd", 0, 1, int16(0), new byte[6]),
				box("dinf", fullBox("dref", 0, 0, int32(1), fullBox("url ", 0, 1))),
				stbl);
		byte[] mdia = box("mdia",
				fullBox("mdhd", 0, 0, int32((int) created), int32((int) created), int32(TIMESCALE), int32((int) total), int16(0x55C4), int16(0)),
				fullBox("hdlr", 0, 0, int32(0), ascii("vide"), new byte[12], "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)),
				minf);
		byte[] tkhd = fullBox("tkhd", 0, 7, int32((int) created), int32((int) created), int32(1), int32(0), int32((int) total),
				new byte[8], int16(0), int16(0), int16(0), int16(0), matrix(), int32(width << 16), int32(height << 16));
		byte[] mvhd = fullBox("mvhd", 0, 0, int32((int) created), int32((int) created), int32(TIMESCALE), int32((int) total),
				int32(0x00010000), int16(0x0100), new byte[10], matrix(), new byte[24], int32(2));
		return box("moov", mvhd, box("trak", tkhd, mdia));
	}

	private static byte[] matrix() {
		return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0), int32(0), int32(0), int32(0x40000000));
	}

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(int32(body.length + 8), ascii(type), body);
	}

	private static byte[] fullBox(String type, int version, int flags, byte[]... parts) {
		return box(type, concat(int32(version << 24 | flags)), concat(parts));
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			all.write(part, 0, part.length);
		}
		return all.toByteArray();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static byte[] int16(int v) {
		return bytes(v >> 8, v);
	}

	private static byte[] int24(int v) {
		return bytes(v >> 16, v >> 8, v);
	}

	private static byte[] int32(int v) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			new DataOutputStream(b).writeInt(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}
}
