/*
 * A page indicator made of nine dot images from an inflated layout, one dot per page of camera
 * channels. showAmount must run first: it works out the page count from channels per page and the
 * total, and hides the dots it does not need. Until then amount is 0, so choseIndex, nextIndex and
 * previousIndex change no dots. choseIndex paints the chosen dot as selected and the rest as
 * plain, and nextIndex and previousIndex step the selection by one while keeping it inside 0 to
 * amount - 1.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.quatelio.xpyguardian.R;

public class IndexControlRadioGroup extends RadioGroup {

	private ImageView[] rb;
	private int _choseIndex = 0;
	private int amount;
	private int numChannels;

	public IndexControlRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}

	public IndexControlRadioGroup(Context context) {
		super(context);
		initControl(context);
	}

	public IndexControlRadioGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		initControl(context);
	}

	private void initControl(Context context) {
		rb = new ImageView[9];
		LayoutInflater.from(context).inflate(R.layout.index_control_radiogroup,
				this, true);

		rb[0] = (ImageView) findViewById(R.id.rb_0);
		rb[1] = (ImageView) findViewById(R.id.rb_1);
		rb[2] = (ImageView) findViewById(R.id.rb_2);
		rb[3] = (ImageView) findViewById(R.id.rb_3);
		rb[4] = (ImageView) findViewById(R.id.rb_4);
		rb[5] = (ImageView) findViewById(R.id.rb_5);
		rb[6] = (ImageView) findViewById(R.id.rb_6);
		rb[7] = (ImageView) findViewById(R.id.rb_7);
		rb[8] = (ImageView) findViewById(R.id.rb_8);
	}

	/**
	 * The index is stored even when it falls outside 0 to amount - 1, and then no dot is drawn as
	 * selected.
	 */
	public void choseIndex(int index) {
		_choseIndex = index;
		for (int i = 0; i < amount; i++) {
			if (i == _choseIndex)
				rb[i].setImageResource(R.drawable.page_dot_selected);
			else
				rb[i].setImageResource(R.drawable.page_dot_nor);
		}
	}

	// channels=1 mediatype=1
	// channels=1 mediatype=4
	// channels=1 mediatype=9
	// channels=4 mediatype=4
	// channels=4 mediatype=9
	// channels=9 mediatype=9
	public void showAmount(int channels, int mediatype) {
		this.numChannels = channels;
		// Ceiling division: 4 channels per page with mediatype 9 gives 9 / 4 = 2, remainder 1, so
		// 3 pages.
		amount = mediatype / channels;
		if (mediatype % channels != 0)
			amount++;

		// A single page needs no indicator, so every dot is hidden and nextIndex and previousIndex
		// cannot move.
		if (amount == 1)
			amount = 0;

		for (int i = 0; i < 9; i++) {
			if (i < amount) {
				rb[i].setVisibility(View.VISIBLE);
			} else
				rb[i].setVisibility(View.GONE);
		}

	}

	public void nextIndex() {
		if (_choseIndex >= 0 && _choseIndex < amount - 1) {
			_choseIndex = _choseIndex + 1;
			choseIndex(_choseIndex);
		}
	}

	public void previousIndex() {
		if (_choseIndex > 0 && _choseIndex < amount) {
			_choseIndex = _choseIndex - 1;
			choseIndex(_choseIndex);
		}
	}

	public int getChoseIndex() {
		return _choseIndex;
	}

	public int getNumChannels() {
		return numChannels;
	}

}
