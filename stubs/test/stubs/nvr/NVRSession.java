// Stands in for one SDK session (a handle from FosNVRJNI.Create) on the simulated NVR: its login,
// its queue of SDK events, and the live streams, local recordings and playback it has open.
package stubs.nvr;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** State of one handle; SimulatedNVR guards it with its own lock, the event queue is safe on its own. */
final class NVRSession {

	/** An SDK event as GetEvent hands it out: its id and its text as bytes. */
	static final class Event {
		final int id;
		final byte[] data;

		Event(int id, String payload) {
			this.id = id;
			this.data = payload.getBytes(StandardCharsets.UTF_8);
		}
	}

	static final class LiveStream {
		final int channel;
		final int streamType;
		long nextFrameAt;
		long frames;

		LiveStream(int channel, int streamType) {
			this.channel = channel;
			this.streamType = streamType;
		}
	}

	/** A playback running through a channel's recordings, position in epoch milliseconds. */
	static final class Playback {
		final int channel;
		final List<SimulatedNVR.Recording> timeline;
		int index;
		long position;
		boolean paused;
		boolean ended;

		Playback(int channel, List<SimulatedNVR.Recording> timeline) {
			this.channel = channel;
			this.timeline = timeline;
		}

		/** Moves to the given time, or to the start of the next recording when it falls in a gap. */
		boolean seek(long millis) {
			for (int i = 0; i < timeline.size(); i++) {
				SimulatedNVR.Recording r = timeline.get(i);
				if (r.end * 1000 > millis) {
					index = i;
					position = Math.max(millis, r.start * 1000);
					ended = false;
					return true;
				}
			}
			return false;
		}

		/** Steps one frame on, across gaps; false when the frame just served was the last one. */
		boolean advance(long frameMs) {
			position += frameMs;
			if (position < timeline.get(index).end * 1000) {
				return true;
			}
			index++;
			if (index >= timeline.size()) {
				ended = true;
				return false;
			}
			position = Math.max(position, timeline.get(index).start * 1000);
			return true;
		}
	}

	final int handle;
	final String user;
	final String password;
	boolean loggedIn;
	SimulatedNVR.Account account;
	/** When the client last made a call on this session (epoch ms). */
	volatile long lastSeen = System.currentTimeMillis();
	final Map<Integer, LiveStream> live = new HashMap<Integer, LiveStream>();
	final Map<Integer, LocalRecording> recorders = new HashMap<Integer, LocalRecording>();
	Playback playback;
	List<SimulatedNVR.Recording> searchResults = Collections.emptyList();
	private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	NVRSession(int handle, String user, String password) {
		this.handle = handle;
		this.user = user;
		this.password = password;
	}

	void queue(int id, String payload) {
		events.add(new Event(id, payload));
	}

	Event poll(long waitMs) {
		try {
			return events.poll(waitMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	void stopRecorders() {
		for (LocalRecording r : new ArrayList<LocalRecording>(recorders.values())) {
			r.stop();
		}
		recorders.clear();
	}

	/** Ends everything the session has open and forgets its pending events. */
	void close() {
		stopRecorders();
		live.clear();
		playback = null;
		searchResults = Collections.emptyList();
		events.clear();
	}
}
