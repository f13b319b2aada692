/*
 * Keeps two Calendars. shownMonth is always the first day of the displayed month at midnight, and
 * chosenDay is parsed once from the search date. MonthAdapter reads shownMonth on every call to
 * map grid positions to days, so turning the month only changes shownMonth and asks the grid to
 * rebind. A tap on an enabled cell combines shownMonth with that day into the result and closes
 * the activity.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.quatelio.xpyguardian.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar for the playback search. It opens on the month of the date already chosen
 * (Global.mSearchRecord.search_record_date), or of today; the arrows turn the month. A
 * tap on a day finishes with result code 2 and Constant.CALENDAR_CLICK_DATE = the local midnight
 * of that day in milliseconds. Back returns nothing, so the old date stays.
 */
public class CalendarSetActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CalendarSetActivity";
	/** Result code ChoseDatePlayBackActivity.onActivityResult waits for. */
	private static final int RESULT_DATE = 2;

	private TextView tvCurrentMonth = null;
	private GridView vp_calendar = null;
	private MonthAdapter monthAdapter = null;
	/** First day of the month shown. */
	private Calendar shownMonth = null;
	/** The date chosen before, marked in the grid; null if none. */
	private Calendar chosenDay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_set_activity);
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.select_date);
		findViewById(R.id.btnPreMonth).setOnClickListener(this);
		findViewById(R.id.btnNextMonth).setOnClickListener(this);
		tvCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);
		vp_calendar = (GridView) findViewById(R.id.vp_calendar);

		// A missing or malformed date leaves chosenDay null, so no day is marked and the grid
		// opens on the current month.
		chosenDay = parseDay(Global.mSearchRecord.search_record_date);
		shownMonth = Calendar.getInstance();
		if (chosenDay != null) {
			shownMonth.setTimeInMillis(chosenDay.getTimeInMillis());
		}
		// Must be set to 1 before anything reads shownMonth, because dayAt takes its weekday as
		// the weekday of the 1st.
		shownMonth.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(shownMonth);

		monthAdapter = new MonthAdapter();
		vp_calendar.setAdapter(monthAdapter);
		vp_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = monthAdapter.dayAt(position);
				if (day > 0) {
					onDayClick(day);
				}
			}
		});
		showMonth();
	}

	/**
	 * "yyyy-MM-dd", the form DateAndTimeUtils.getRecodeCurrentDate writes; null if empty or
	 * malformed.
	 */
	private Calendar parseDay(String ymd) {
		if (TextUtils.isEmpty(ymd)) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Strict parsing rejects out-of-range fields, such as a 31st in a 30-day month,
			// instead of rolling them into the next month.
			format.setLenient(false);
			Calendar day = Calendar.getInstance();
			// The parsed value is midnight of that day; only its year, month and day are compared
			// later.
			day.setTime(format.parse(ymd));
			return day;
		} catch (ParseException e) {
			Logs.e(TAG, "not a date: " + ymd);
			return null;
		}
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private void changeMonth(int delta) {
		// Adding months to the 1st keeps the day at 1, so dayAt stays valid, and the year changes
		// with it past December or January.
		shownMonth.add(Calendar.MONTH, delta);
		showMonth();
	}

	private void showMonth() {
		// Shows the full month name in the device language followed by the four-digit year.
		tvCurrentMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
		// The adapter holds no copy of the month, so a rebind is enough to show the new one.
		monthAdapter.notifyDataSetChanged();
	}

	private void onDayClick(int day) {
		// Cloned so that shownMonth stays on the 1st.
		Calendar picked = (Calendar) shownMonth.clone();
		picked.set(Calendar.DAY_OF_MONTH, day);
		clearTime(picked);
		Logs.i(TAG, "date picked " + picked.getTime());
		Intent data = new Intent();
		// The value is the local midnight of the picked day in milliseconds, so its meaning
		// depends on the device time zone.
		data.putExtra(Constant.CALENDAR_CLICK_DATE, picked.getTimeInMillis());
		// The result must be set before finish for it to reach the caller.
		setResult(RESULT_DATE, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.btnPreMonth:
			changeMonth(-1);
			break;
		case R.id.btnNextMonth:
			changeMonth(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Six weeks of cells, Sunday first; the cells before the 1st and after the last day are blank.
	 */
	private class MonthAdapter extends BaseAdapter {
		/**
		 * Six rows of seven cover the longest case, a 31-day month starting on a Saturday: 6 blank
		 * cells plus 31 days is 37.
		 */
		private static final int CELLS = 42;

		/** Day of the month in a cell, or 0 for a blank cell. */
		int dayAt(int position) {
			// A month starting on a Wednesday has DAY_OF_WEEK 4 and SUNDAY 1, so lead is 3:
			// positions 0 to 2 are blank and position 3 is day 1. In a 30-day month, position 32
			// is day 30, and position 33 would be 31, so it is blank.
			int lead = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int day = position - lead + 1;
			if (day < 1 || day > shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				return 0;
			}
			return day;
		}

		@Override
		public int getCount() {
			return CELLS;
		}

		@Override
		public Object getItem(int position) {
			return dayAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Blank cells are disabled, so the grid does not perform clicks on them; onItemClick
			// still checks day > 0.
			return dayAt(position) > 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps the text, typeface and colours of its last day, so every one
			// of these is set again below.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(CalendarSetActivity.this);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(16);
				// 44 dp in pixels, cast down rather than rounded.
				int height = (int) (44 * getResources().getDisplayMetrics().density);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			int day = dayAt(position);
			cell.setText(day > 0 ? String.valueOf(day) : "");
			cell.setTypeface(null, isToday(day) ? Typeface.BOLD : Typeface.NORMAL);
			// The chosen day's highlight takes precedence over today's colour, though today is
			// still bold.
			if (day > 0 && isChosen(day)) {
				cell.setBackgroundColor(getResources().getColor(R.color.calendar_date_background));
				cell.setTextColor(Color.WHITE);
			} else {
				cell.setBackgroundColor(Color.TRANSPARENT);
				cell.setTextColor(isToday(day) ? getResources().getColor(R.color.calendar_date_background) : Color.DKGRAY);
			}
			return cell;
		}

		private boolean isToday(int day) {
			Calendar today = Calendar.getInstance();
			// A new Calendar on every call, so today follows the clock while the screen stays
			// open.
			return day > 0 && sameMonth(today) && today.get(Calendar.DAY_OF_MONTH) == day;
		}

		private boolean isChosen(int day) {
			return chosenDay != null && sameMonth(chosenDay) && chosenDay.get(Calendar.DAY_OF_MONTH) == day;
		}

		private boolean sameMonth(Calendar c) {
			return c.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
					&& c.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
		}
	}
}
