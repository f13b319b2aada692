/*
 * Builds the paged live-video grid from two counts read once in the constructor: the per-page
 * count from XML and the NVR's channel count from Global.currentNVRInfo. Tiles are kept in
 * vsf_play by channel number. Toggling the full view moves a tile between its page cell and
 * ll_one_channel, and fullParent, fullIndex and fullParams record where to put it back. Touches on
 * a tile set currChannels and feed one shared GestureDetector, while page changes from
 * UIScrollLayout reset currChannels through pageChanged.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.EMediaType;
import com.quatelio.xpyguardian.R;

/**
 * Base of the self-contained live grid (MultiChannelSurfaceView_test). It makes one
 * VideoSurfaceRelativeLayout per NVR channel before the subclass constructor runs, lays them
 * channelsNumber to a page (1, 4 or 9, from the channels:number attribute) into a UIScrollLayout
 * and follows the pages with the dots of rg_index_control. A double tap on a tile shows that
 * channel alone (isFullShow); another double tap puts it back into its page.
 */
public class BaseMultiChannelSurfaceView_test extends FrameLayout implements UIScrollLayout.MoveListener {
	private static final String TAG = "BaseMultiChannelSurfaceView_test";

	/** One tile per channel; index = channel number. */
	public VideoSurfaceRelativeLayout[] vsf_play = null;
	protected boolean isLogined = false;
	/** True while one channel is shown alone. */
	protected boolean isFullScreen = false;
	/** Channels per page: 1, 4 or 9. */
	protected int channelsNumber;
	/** The channel last touched, the one isFullShow enlarges. */
	protected int currChannels = 0;

	private UIScrollLayout ui_scroll_layout = null;
	private LinearLayout ll_one_channel = null;
	private IndexControlRadioGroup rg_index_control = null;
	private GestureDetector gestureDetector = null;
	/** Where the enlarged tile came from, so it can be put back. */
	private ViewGroup fullParent = null;
	/**
	 * Stays -1 until the first enlargement and is only read while isFullScreen is true.
	 */
	private int fullIndex = -1;
	private ViewGroup.LayoutParams fullParams = null;

	public BaseMultiChannelSurfaceView_test(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.channels);
		// When the attribute is absent, the four-channel value is used.
		channelsNumber = a.getInt(R.styleable.channels_number, EMediaType.FOUR_CHANNELS.getValue());
		a.recycle();
		// Values below 1 fall back to one per page. Without this, the page count in buildPages
		// would divide by zero.
		if (channelsNumber < 1) {
			channelsNumber = EMediaType.ONE_CHANNELS.getValue();
		}
		// Inflated with attachToRoot true, so the findViewById calls below search this view's own
		// children.
		LayoutInflater.from(context).inflate(R.layout.multi_channel_surface_view, this, true);
		ui_scroll_layout = (UIScrollLayout) findViewById(R.id.ui_scroll_layout);
		ll_one_channel = (LinearLayout) findViewById(R.id.ll_one_channel);
		rg_index_control = (IndexControlRadioGroup) findViewById(R.id.rg_index_control);
		ui_scroll_layout.setMoveListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				isFullShow();
				return true;
			}
		});
		buildPages();
	}

	/**
	 * Makes the tiles and the pages: each page is a square grid of side sqrt(channelsNumber),
	 * filled in channel order; cells past the last channel stay black.
	 */
	private void buildPages() {
		// mediaType is used as the channel count. It sizes vsf_play and decides how many tiles are
		// made.
		int mediaType = Global.currentNVRInfo.mediaType;
		vsf_play = new VideoSurfaceRelativeLayout[mediaType];
		// Rounds up so that a count that is not a square still fits: 1 gives 1, 4 gives 2, 9 gives
		// 3.
		int side = (int) Math.ceil(Math.sqrt(channelsNumber));
		// Pages round up. For example, 10 channels at 4 per page give 10 / 4 = 2 with remainder 2,
		// so 3 pages.
		int pages = mediaType % channelsNumber == 0 ? mediaType / channelsNumber : mediaType / channelsNumber + 1;
		for (int p = 0; p < pages; p++) {
			LinearLayout page = new LinearLayout(getContext());
			page.setOrientation(LinearLayout.VERTICAL);
			page.setBackgroundColor(Color.BLACK);
			for (int r = 0; r < side; r++) {
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				for (int c = 0; c < side; c++) {
					int slot = r * side + c;
					int channel = p * channelsNumber + slot;
					View cell;
					// slot < channelsNumber blanks the extra cells of a non-square count, and
					// channel < mediaType blanks the tail of the last page. With 10 channels at 4
					// per page, page 2 holds channels 8 and 9 and two black cells.
					if (slot < channelsNumber && channel < mediaType) {
						vsf_play[channel] = new VideoSurfaceRelativeLayout(getContext());
						bindTile(channel);
						cell = vsf_play[channel];
					} else {
						cell = new View(getContext());
					}
					// Width 0 with weight 1 splits the row equally among its side cells. Rows
					// split the page height the same way.
					row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				}
				page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			}
			ui_scroll_layout.addView(page);
		}
		// Sizes the dots from both counts and marks the first page, matching the pager's start at
		// screen 0.
		rg_index_control.showAmount(channelsNumber, mediaType);
		rg_index_control.choseIndex(0);
		Logs.i(TAG, mediaType + " channels, " + channelsNumber + " per page, " + pages + " pages");
	}

	private void bindTile(int channel) {
		vsf_play[channel].setTag(channel);
		vsf_play[channel].setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the touch-down sets currChannels, so the double tap that follows acts on
				// the tile that was touched.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					currChannels = Integer.parseInt(v.getTag().toString());
				}
				gestureDetector.onTouchEvent(event);
				// Returning true makes the tile keep the whole gesture. UIScrollLayout still takes
				// over horizontal drags by intercepting them.
				return true;
			}
		});
	}

	/** The page in view. */
	public int getChoseIndex() {
		return ui_scroll_layout.mCurScreen;
	}

	@Override
	public void onMoveLeft() {
		pageChanged();
	}

	@Override
	public void onMoveRight() {
		pageChanged();
	}

	private void pageChanged() {
		// When the listener calls this, mCurScreen already holds the new page, so page 2 at 4 per
		// page makes channel 8 current.
		rg_index_control.choseIndex(ui_scroll_layout.mCurScreen);
		// The first channel of the new page becomes the current one.
		currChannels = ui_scroll_layout.mCurScreen * channelsNumber;
		Logs.i(TAG, "page " + ui_scroll_layout.mCurScreen + ", channel " + currChannels);
	}

	/**
	 * Switches between the grid and currChannels shown alone. With one channel per page every
	 * page already shows one channel, so nothing changes.
	 */
	public void isFullShow() {
		if (channelsNumber == EMediaType.ONE_CHANNELS.getValue()) {
			return;
		}
		if (!isFullScreen) {
			// Nothing is enlarged for a channel out of range, for example channel 0 when the NVR
			// reports no channels.
			if (currChannels < 0 || currChannels >= vsf_play.length || vsf_play[currChannels] == null) {
				return;
			}
			VideoSurfaceRelativeLayout tile = vsf_play[currChannels];
			// Parent, position and layout params are saved so the tile goes back into the same
			// cell with its weight. Re-added without the index, it would land at the end of its
			// row and reorder the channels.
			fullParent = (ViewGroup) tile.getParent();
			fullIndex = fullParent.indexOfChild(tile);
			fullParams = tile.getLayoutParams();
			fullParent.removeView(tile);
			ll_one_channel.addView(tile, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// INVISIBLE rather than GONE keeps the pager's space in the layout while the single
			// tile covers it.
			ui_scroll_layout.setVisibility(View.INVISIBLE);
			rg_index_control.setVisibility(View.INVISIBLE);
			ll_one_channel.setVisibility(View.VISIBLE);
			isFullScreen = true;
		} else {
			if (ll_one_channel.getChildCount() > 0) {
				View tile = ll_one_channel.getChildAt(0);
				ll_one_channel.removeView(tile);
				// Puts the tile back at the index and with the params saved when it was enlarged.
				fullParent.addView(tile, fullIndex, fullParams);
			}
			ll_one_channel.setVisibility(View.GONE);
			ui_scroll_layout.setVisibility(View.VISIBLE);
			rg_index_control.setVisibility(View.VISIBLE);
			isFullScreen = false;
		}
		Logs.i(TAG, "isFullShow " + isFullScreen + " channel " + currChannels);
	}
}
