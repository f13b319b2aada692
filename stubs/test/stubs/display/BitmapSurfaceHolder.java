// Stands in for the phone's display surface behind a SurfaceView's holder: two bitmaps the size of
// the surface, one drawn on through lockCanvas() while the other holds the last posted frame.
package stubs.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locking works as the framework's holder does: lockCanvas() takes the surface lock and keeps it
 * until unlockCanvasAndPost(), and returns null while there is no surface. Callbacks run on the
 * thread that changes the surface (the main thread), without the lock held, and the surface stays
 * valid until every surfaceDestroyed() has returned.
 */
final class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {

	private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
	private final ReentrantLock surfaceLock = new ReentrantLock();
	private final Object frameLock = new Object();
	private volatile boolean valid;
	private int width;
	private int height;
	private Bitmap front;
	private Bitmap back;
	private Canvas lockedCanvas;
	private int posted;

	private final Surface surface = new Surface() {
		@Override
		public boolean isValid() {
			return valid;
		}
	};

	/** Creates, resizes or removes the surface to match the view. */
	void update(boolean visible, int w, int h) {
		if (!visible || w <= 0 || h <= 0) {
			if (valid) {
				for (Callback c : callbacks) {
					c.surfaceDestroyed(this);
				}
				surfaceLock.lock();
				try {
					valid = false;
					back = null;
				} finally {
					surfaceLock.unlock();
				}
			}
			return;
		}
		if (valid && w == width && h == height) {
			return;
		}
		boolean created = !valid;
		surfaceLock.lock();
		try {
			width = w;
			height = h;
			back = null;
			valid = true;
		} finally {
			surfaceLock.unlock();
		}
		if (created) {
			for (Callback c : callbacks) {
				c.surfaceCreated(this);
			}
		}
		// Callback2.surfaceRedrawNeeded() is never called here. After creating or resizing the
		// surface, the framework's SurfaceView also calls it on callbacks that implement
		// Callback2.
		for (Callback c : callbacks) {
			c.surfaceChanged(this, getRequestedFormat(), w, h);
		}
	}

	Bitmap lastFrame() {
		synchronized (frameLock) {
			return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	int framesPosted() {
		synchronized (frameLock) {
			return posted;
		}
	}

	@Override
	public void addCallback(Callback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		super.addCallback(callback);
	}

	@Override
	public Canvas lockCanvas() {
		surfaceLock.lock();
		if (!valid) {
			surfaceLock.unlock();
			return null;
		}
		if (back == null || back.isRecycled()) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(back);
		lockedCanvas = canvas;
		return canvas;
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		if (!surfaceLock.isHeldByCurrentThread() || canvas != lockedCanvas) {
			throw new IllegalArgumentException("canvas object must be the same instance that was previously returned by lockCanvas");
		}
		synchronized (frameLock) {
			Bitmap shown = front;
			front = back;
			back = shown != null && shown.getWidth() == width && shown.getHeight() == height ? shown : null;
			posted++;
		}
		lockedCanvas = null;
		surfaceLock.unlock();
	}

	@Override
	public Surface getSurface() {
		return surface;
	}
}
