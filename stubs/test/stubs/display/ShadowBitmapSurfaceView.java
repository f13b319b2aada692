// Stands in for the phone's display behind a SurfaceView: a Robolectric shadow of SurfaceView whose
// holder hands out a Canvas on a bitmap the size of the view, takes the posted frames, and tells
// the holder's callbacks when that surface is created, changes size and goes away.
package stubs.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Like the framework, the surface exists while the view is attached and visible and has been laid
 * out with a size; SurfaceView's own updateSurface() is where that is checked, as the framework
 * calls it on every such change. The window's visibility is left out: Robolectric does not keep it
 * up to date (a shown activity's window can report GONE). Tests read what was drawn with
 * lastFrame() and framesPosted(). Under Robolectric's legacy graphics a Canvas records its drawing
 * instead of changing pixels, so there the frames count but the pixels stay blank.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView realView;
	private BitmapSurfaceHolder holder;
	private boolean attached;

	/** A copy of the last frame posted to the view's surface, null before the first. */
	public static Bitmap lastFrame(SurfaceView view) {
		return shadow(view).holder().lastFrame();
	}

	/** How many frames have been posted to the view's surface. */
	public static int framesPosted(SurfaceView view) {
		return shadow(view).holder().framesPosted();
	}

	private static ShadowBitmapSurfaceView shadow(SurfaceView view) {
		return Shadow.extract(view);
	}

	private synchronized BitmapSurfaceHolder holder() {
		if (holder == null) {
			holder = new BitmapSurfaceHolder();
		}
		return holder;
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder();
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		// The real SurfaceView.onAttachedToWindow() never runs here, so the scroll-changed and
		// pre-draw listeners that the framework's version adds to the view tree are left out. Only
		// the surface state follows attachment.
		attached = true;
		updateSurface();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		attached = false;
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
		updateSurface();
	}

	@Implementation
	protected void updateSurface() {
		boolean visible = attached && realView.getVisibility() == View.VISIBLE;
		holder().update(visible, realView.getWidth(), realView.getHeight());
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}
}
