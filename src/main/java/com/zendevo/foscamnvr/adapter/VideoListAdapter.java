/*
 * Shows recordings through the photo grid adapter by overriding its hooks. getView lets the parent
 * bind the row, then swaps the parent's placeholder on images that are not cached yet.
 * decodeThumbnail supplies the bitmap the parent caches, and the two click handlers act on taps
 * and long presses before handing them to the parent. Each image view carries a tag whose text
 * after the first underscore is the file path; that path is both the cache key and the file that
 * is played.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.util.FileUtil;
import com.quatelio.xpyguardian.R;

import java.io.File;
import java.util.List;

/**
 * The recordings list of the local album. Rows, checkboxes, selection and the thumbnail cache are
 * PhotoListAdapter's; here a thumbnail is a frame of the recording, the placeholder is
 * default_video, a long press reports OTHER_DELETE_VIDEO and a tap plays the file in a video
 * player.
 */
public class VideoListAdapter extends PhotoListAdapter {
	private static final String TAG = "VideoListAdapter";
	private Context context = null;
	private Handler handler = null;

	public VideoListAdapter(Context context, Handler h, List<Object> arr, ListView list) {
		// No handler for the photo adapter: its own messages are the photo ones (2006 edit
		// mode, 2008 photo browser); the video messages are sent from here.
		super(context, null, arr, list);
		this.context = context;
		this.handler = h;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The video row layout is inflated here, so the view handed to the parent is already this
		// layout.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.video_list_adapter, null);
		}
		view = super.getView(position, view, parent);
		// The photo adapter puts default_photo on every image not cached yet.
		int[] ids = { R.id.imgv1, R.id.imgv2, R.id.imgv3 };
		for (int id : ids) {
			ImageView iv = (ImageView) view.findViewById(id);
			Object tag = iv.getTag();
			// The cache key is the tag text after the first underscore: a tag "2_/sdcard/a.mp4"
			// gives "/sdcard/a.mp4". An image with no tag keeps whatever the parent set.
			if (tag != null && getBitmapFromMemoryCache(tag.toString().split("_", 2)[1]) == null) {
				iv.setImageResource(R.drawable.default_video);
			}
		}
		return view;
	}

	/**
	 * A frame near the start of the recording, scaled so its shorter side is the thumbnail size;
	 * null when the file has no frame to give.
	 */
	@Override
	protected Bitmap decodeThumbnail(String videoPath) {
		Bitmap frame = FileUtil.getFrameFromVideo(videoPath);
		if (frame == null) {
			Logs.i(TAG, "no frame in " + videoPath);
			return null;
		}
		int shorter = Math.min(frame.getWidth(), frame.getHeight());
		// A 1280x720 frame with widthPerImg 180 has a shorter side of 720, so the scale is 0.25
		// and the result is 320x180. A frame that is already small enough comes back unscaled, and
		// so does any frame while widthPerImg is not yet positive.
		if (widthPerImg > 0 && shorter > widthPerImg) {
			float scale = (float) widthPerImg / shorter;
			Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
					Math.max(1, Math.round(frame.getHeight() * scale)), true);
			// createScaledBitmap can return its source when the size does not change, so the
			// source is recycled only when it is a different object from the one returned.
			if (scaled != frame) {
				frame.recycle();
			}
			return scaled;
		}
		return frame;
	}

	@Override
	public boolean onLongClick(View v) {
		// The delete message goes out before the parent handles the press. With no handler, only
		// the parent's handling happens.
		if (handler != null) {
			handler.sendEmptyMessage(MessageCode.OTHER_DELETE_VIDEO);
		}
		return super.onLongClick(v);
	}

	@Override
	public void onClick(View v) {
		// Views other than the three images go straight to the parent.
		switch (v.getId()) {
		case R.id.imgv1:
		case R.id.imgv2:
		case R.id.imgv3:
			// In selection mode, or when the view has no tag, the tap falls through to
			// super.onClick.
			if (!isShowCheckBox && v.getTag() != null) {
				// Outside selection mode a tap plays the recording.
				File f = new File(v.getTag().toString().split("_", 2)[1]);
				Logs.i(TAG, "play " + f.getAbsolutePath());
				try {
					// If no installed app can play the file, a tip is shown instead of the
					// exception escaping.
					context.startActivity(FileUtil.getVideoFileIntent(f));
				} catch (ActivityNotFoundException e) {
					Logs.exception(TAG, "no video player", e);
					Tip.show(context, R.string.no_support_function);
				}
				return;
			}
			break;
		}
		super.onClick(v);
	}
}
