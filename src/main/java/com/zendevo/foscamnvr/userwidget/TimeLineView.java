/*
 * Draws a horizontally scrolling 24-hour timeline whose centre cursor marks the current time
 * value, held in seconds of the day, with one tick per minute spaced five density-scaled pixels
 * apart. Touch drags and flings build up a pixel offset, which changeMoveAndValue and countMoveEnd
 * turn into whole-minute changes of that value, clamped to 0..86400. Each change is reported
 * through ScruListener. onDraw paints ticks and labels outward from the centre, then recording and
 * alarm bars from two maps keyed by "HH:MM" strings. drawScaleLine records the leftmost visible
 * tick so that drawInvisiblePart can paint a recording that began before the visible window.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.daltavia.nvr.sdk.SearchNodeResp;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class TimeLineView extends View {

	/**
	 * Spacing between adjacent minute ticks in dp; it is multiplied by mDensity wherever it
	 * becomes pixels.
	 */
	private final static int ITEM_HALF_DIVIDER = 5;

	/**
	 * Seconds represented by one tick, so each tick step is one minute.
	 */
	private final static int TIME_INTERVAL = 60;

	/**
	 * Upper bound of the time value in seconds, one full day; drags and flings clamp to it.
	 */
	private int mMaxValue = 24 * 3600;
	private float mLineDivider = ITEM_HALF_DIVIDER;

	private Paint topPaint;
	private Paint longShortPaint;
	private Paint textPaint;
	private Paint transPaint;
	private Paint yellowPaint;
	private Paint videoPaint;
	private Paint redPaint;
	/**
	 * Height in dp used as the lower end of the transparent ticks drawn for minutes that get no
	 * visible mark.
	 */
	private int top_end = 60;
	
	

	private int mWidth;

	private int mMinVelocity;
	private VelocityTracker mVelocityTracker;

	private Scroller mScroller;

	/**
	 * Horizontal centre in pixels, set in onLayout and used for the cursor in drawMiddleLine.
	 */
	private int mMiddlePosition;
	/**
	 * Last touch or fling x; each move adds the difference from it to mTimeBarMove.
	 */
	private int mLastTimeBarX;
	/**
	 * Pixel offset not yet turned into whole minutes; it is positive after dragging left, which
	 * moves time forward, and changeMoveAndValue keeps it below one tick pitch.
	 */
	private int mTimeBarMove;

	/**
	 * Current time in seconds of the day, -1 until set; being static, it is shared by every
	 * TimeLineView instance and read by getDateValue without one.
	 */
	private static long mTimeValue = -1;

	private float mDensity;

	private ScruListener scru_listener;

	/**
	 * Keyed by an "HH:MM" string; a bar is drawn only where a tick's stringForTime label equals a
	 * key.
	 */
	private HashMap<String, SearchNodeResp> recodeMap;
	private HashMap<String, SearchNodeResp> alarmRecodeMap;

	/**
	 * False selects the first-draw order in onDraw, where the scale runs before drawInvisiblePart
	 * so the leftmost-tick fields get filled in.
	 */
	private boolean isdrawinvisible = false;

	/**
	 * Move and end callbacks receive the time in seconds of the day; onScrubbingSide fires from
	 * drawing whenever the value is exactly 0 or 86400.
	 */
	public interface ScruListener {
		void onScrubbingStart();

		void onScrubbingMove(long time);

		void onScrubbingEnd(long time);
		
		void onScrubbingSide(long time);
	}

	enum State{
		 START,MOVE,END
	}
	
	public void setListener(ScruListener listen) {
		scru_listener = listen;
	}

	public TimeLineView(Context context) {
		super(context);
		initPaint();
	}

	public TimeLineView(Context context, AttributeSet attr) {
		super(context, attr, 0);
		initPaint();
	}

	public TimeLineView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initPaint();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		// Density is read before the paints are built because stroke and text sizes are scaled by
		// it.
		mScroller = new Scroller(getContext());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		topPaint = new Paint();
		topPaint.setStrokeWidth(2 * mDensity);
		topPaint.setColor(Color.rgb(180, 180, 180));
		longShortPaint = new Paint();
		longShortPaint.setStrokeWidth(7);
		longShortPaint.setColor(Color.rgb(255, 128, 0));
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(12 * mDensity);
		textPaint.setColor(Color.rgb(100, 100, 100));
		// Fully transparent, so ticks and placeholder text drawn with it leave no visible mark.
		transPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		transPaint.setTextSize(16 * mDensity);
		transPaint.setColor(Color.TRANSPARENT);
		yellowPaint = new Paint();
		yellowPaint.setStrokeWidth(6);
		yellowPaint.setColor(Color.rgb(255, 120, 0));
		videoPaint = new Paint();
		videoPaint.setStrokeWidth(8);
		videoPaint.setColor(Color.rgb(255, 215, 197));
		redPaint = new Paint();
		redPaint.setStrokeWidth(8);
		redPaint.setColor(Color.rgb(255, 55, 50));
	}

	/**
	 * 初始化参数
	 * @param defaultValue
	 */
	public void initViewParam(int defaultValue) {
		mLineDivider = ITEM_HALF_DIVIDER;
		// Unlike updatePosition, this also clears any drag offset and reports the new value to the
		// listener as a MOVE.
		mTimeValue = defaultValue;
		invalidate();
		mLastTimeBarX = 0;
		mTimeBarMove = 0;
		notifyScrubState(State.MOVE);
	}
	
	/**
	 * 更新 位置
	 * @param defaultValue
	 */
	public void updatePosition(int defaultValue) {
	
		// Sets the time silently, with no listener callback and no reset of the drag offset.
		mTimeValue = defaultValue;
		invalidate();

	}
	public long getValue() {
		return mTimeValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = getWidth();
		mMiddlePosition = mWidth / 2;
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // drawInvisiblePart uses the leftmost-tick fields left by the previous drawScaleLine, so
        // the first draw runs the scale first to fill them in. Later draws paint the invisible bar
        // first, so the current pass's ticks and bars lie over it. setIsDrawInvisible(false)
        // restores the first-draw order.
        if(!isdrawinvisible){
        	drawScaleLine(canvas);
        	drawInvisiblePart(canvas);
        	isdrawinvisible = true;
        	drawMiddleLine(canvas);
	    }else{
         	drawInvisiblePart(canvas);
        	drawScaleLine(canvas);
        	drawMiddleLine(canvas);
	    }
		
	}
	/**
	 * Time in seconds and x position of the leftmost visible tick from the last drawScaleLine
	 * pass, read by drawInvisiblePart.
	 */
	private int leftestValue = 0;
	private float leftestPosition = 0;

	private void drawScaleLine(Canvas canvas) {
		canvas.save();

		int width = mWidth;
		int middle = width / 2;
		int drawWidth = 0;

		int top = (int) (top_end * mDensity);
		// Width of one digit, used to shift each label two digits left so the "HH:MM" text sits
		// roughly centred on its tick.
		float scaleTextWidth = Layout.getDesiredWidth("0", (TextPaint) textPaint);
		float xPosition;

		// Fires on every redraw while the value sits at either end of the day, not only when it
		// first gets there.
		if(scru_listener != null && (mTimeValue == (24*3600l) || mTimeValue == 0)){
			scru_listener.onScrubbingSide(mTimeValue);
		}
		canvas.drawLine(0, 40 * mDensity, width, 40 * mDensity, topPaint);
		int i = 0;

		/*
		 * draw the ticks right and left of the middle
		 */
		while (drawWidth <= width) {
			// Tick i right of centre, i minutes later; subtracting the offset makes the scale
			// follow an unfinished drag. Example at density 2 (10px pitch) on a 1080px view with a
			// 4px offset: i = 3 lands at 540 - 4 + 30 = 566.
			xPosition = middle - mTimeBarMove + i * mLineDivider * mDensity;
			if (xPosition + getPaddingRight() < mWidth) {
				int resultRight = (int) (mTimeValue + i * TIME_INTERVAL);
				String currentTimeRight = stringForTime(String.valueOf(resultRight));
				// Minutes divisible by 10 end in "0" and get a long tick and a label; other
				// multiples of 5 end in "5" and get a shorter tick; all other minutes get an
				// invisible tick. Example: 3900 s gives "01:05", a short tick.
				if (currentTimeRight.endsWith("0")) {
					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							52 * mDensity, longShortPaint);

					if (mTimeValue  + i <= mMaxValue ) {
						// Labels appear only up to 86700 s; past that, the transparent placeholder
						// is drawn instead.
						if(resultRight <= 86700){
						canvas.drawText(currentTimeRight, xPosition - 2
								* scaleTextWidth, 65 * mDensity,
								textPaint);
						}else{
							canvas.drawText("xx", 0, 0,
									transPaint);
						}
					}

				} else if (currentTimeRight.endsWith("5")) {
					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							48 * mDensity, longShortPaint);
				} else {

					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							top + 1, transPaint);
				}

				// A recording keyed at this minute becomes a bar starting at the tick, one pitch
				// per minute of its length and at least one minute wide. Example: start and end
				// minutes 600 and 612 give 12 pitches, 60dp.
				if (recodeMap != null && recodeMap.containsKey(currentTimeRight)) {
					SearchNodeResp recode = recodeMap.get(currentTimeRight);
					if (recode != null) {
						long startLeft = timeToMin(recode.tmStart);
						long endLeft = timeToMin(recode.tmEnd);
						long duringleft = endLeft - startLeft;
						if (duringleft < 1) {
							duringleft = 1;
						}
						canvas.drawRect(xPosition, 15 * mDensity, xPosition
								+ duringleft * mLineDivider * mDensity, 39
								* mDensity, videoPaint);
					}
					// Alarms are looked up only inside the recording branch, so an alarm bar
					// appears only where the recording map has the same key; it is painted red
					// over the recording bar.
					if (alarmRecodeMap != null && alarmRecodeMap.containsKey(currentTimeRight)) {
						SearchNodeResp alarmrecode = alarmRecodeMap
								.get(currentTimeRight);
						if (alarmrecode != null) {
							long vvstartLeft = timeToMin(alarmrecode.tmStart);
							long vvendLeft = timeToMin(alarmrecode.tmEnd);
							long vvduringleft = vvendLeft - vvstartLeft;
						
							if (vvduringleft < 1) {
								vvduringleft = 1;
							}
							canvas.drawRect(xPosition, 15 * mDensity,
									xPosition + vvduringleft * mLineDivider
											* mDensity, 39 * mDensity, redPaint);
						}
					}
				}
			}
			// Mirror tick i left of centre, i minutes earlier.
			xPosition = middle - mTimeBarMove - i * mLineDivider * mDensity;
			if (xPosition > this.getPaddingLeft()) {
				// Snaps the shared time value down to a whole minute during drawing, e.g. 3725
				// becomes 3720, so left-hand labels fall on exact minutes.
				mTimeValue = mTimeValue  - mTimeValue%60;
				String currentTime = stringForTime(String.valueOf(mTimeValue - i
						* TIME_INTERVAL));
				// Overwritten on each left tick that passes the padding check, so after the loop
				// these hold the leftmost one.
				leftestValue = (int) (mTimeValue - i * TIME_INTERVAL);
				leftestPosition = xPosition;
				
				if (currentTime.endsWith("0")) {
					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							52 * mDensity, longShortPaint);
					
					if (mTimeValue - i >= 0) {
						// Before midnight the time goes negative and the string gets a minus sign,
						// e.g. -60 formats as "00:-1". Such strings, and any of six or more
						// characters, get the transparent placeholder instead of a label.
						if((currentTime.length() < 6) && (!currentTime.contains("-"))){
							canvas.drawText(currentTime, xPosition - 2
									* scaleTextWidth, 65 * mDensity,
									textPaint);
						}else{
							canvas.drawText("xx", 0, 0,
									   transPaint);
						}
					}

				} else if (currentTime.endsWith("5")) {
					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							48 * mDensity, longShortPaint);
				} else {

					canvas.drawLine(xPosition, 40 * mDensity, xPosition,
							top + 1, transPaint);
				}
				

				// Same bar drawing as on the right side, keyed by this left tick's label.
				if (recodeMap != null && recodeMap.containsKey(currentTime)) {
					SearchNodeResp recode = recodeMap.get(currentTime);
					if (recode != null) {
						long startLeft = timeToMin(recode.tmStart);
						long endLeft = timeToMin(recode.tmEnd);
						long duringleft = endLeft - startLeft;
						if (duringleft < 1) {
							duringleft = 1;
						}
							canvas.drawRect(xPosition, 15 * mDensity, xPosition
									+ duringleft * mLineDivider * mDensity, 39
									* mDensity, videoPaint);
					}
					if (alarmRecodeMap != null && alarmRecodeMap.containsKey(currentTime)) {
						SearchNodeResp alarmrecode = alarmRecodeMap
								.get(currentTime);
						if (alarmrecode != null) {
							long vvstartLeft = timeToMin(alarmrecode.tmStart);
							long vvendLeft = timeToMin(alarmrecode.tmEnd);
							long vvduringleft = vvendLeft - vvstartLeft;
							if (vvduringleft < 1) {
								vvduringleft = 1;
							}
							canvas.drawRect(xPosition, 15 * mDensity,
									xPosition + vvduringleft * mLineDivider
											* mDensity, 39 * mDensity, redPaint);
						}
					}
				}

			}

			// Both sides advance by one pitch per pass, and the loop stops once the summed pitch
			// exceeds the view width.
			drawWidth += mLineDivider * mDensity;

			i++;
		}
		canvas.restore();
	}

	private void drawMiddleLine(Canvas canvas) {
		int lineTop = (int) (40 * mDensity);
		canvas.save();
		int middle = mMiddlePosition;
		// 绘制中间线
		canvas.drawLine(0, lineTop, middle, lineTop, longShortPaint);
		canvas.drawLine(middle, 4 * mDensity, middle, lineTop, yellowPaint);
		canvas.drawCircle(middle, 4 * mDensity, 4 * mDensity, yellowPaint);
		canvas.restore();
	}
	
	
	/**
	 * Draws the bar of a recording still running at the leftmost visible tick, which
	 * drawScaleLine's per-tick lookup misses when the recording's key lies off-screen. Start and
	 * end are turned into seconds of the day to compare with leftestValue. Only the first covering
	 * recording is drawn, and its alarm, if keyed the same and also covering that tick, is painted
	 * red over it.
	 */
	public void drawInvisiblePart(Canvas canvas){
		int scaleSecond;
		if(recodeMap != null){
			 for (Map.Entry<String, SearchNodeResp> entry : recodeMap.entrySet()) {
				 if (recodeMap != null && recodeMap.containsKey(entry.getKey())) {
						SearchNodeResp recode = entry.getValue();
						int startleft = (int) (timeToMin(recode.tmStart)*60);
						int endleft = (int) (timeToMin(recode.tmEnd)*60);

						if((leftestValue >= startleft )&&(leftestValue <= endleft) ){
						  // Remaining length in whole minutes, truncated by the integer division
						  // before ceil; example: end 3600 s and leftmost 3300 s give 300 s, so 5
						  // pitches.
						  long timeSpan = endleft - leftestValue;
						  scaleSecond = (int) Math.ceil((float)(timeSpan /60));
						  if(scaleSecond < 1){
							  scaleSecond = 1;
						  }
						  float x;
						  // The bar starts 5px left of the tick when that still gives a positive
						  // x.
						  if((leftestPosition - 5) > 0 ){
							  x =  leftestPosition - 5;
						  }else{
							  x =  leftestPosition;
						  }
						  float y = 15 * mDensity ;
						  
						  canvas.drawRect(x, y, leftestPosition
									+ scaleSecond * mLineDivider * mDensity, 39
									* mDensity, videoPaint);	
						  

						  if (alarmRecodeMap != null && alarmRecodeMap.containsKey(entry.getKey())) {
								SearchNodeResp alarmrecode = alarmRecodeMap
										.get(entry.getKey());
								if (alarmrecode != null) {
									int vvstartLeft = (int) timeToMin(alarmrecode.tmStart);
									int vvendLeft = (int) timeToMin(alarmrecode.tmEnd);
									int tempstart = vvstartLeft*60;
	          					    int tempend    = vvendLeft*60;
									if((leftestValue >=tempstart)&&(leftestValue <=tempend) ){
										// Alarm length in minutes from the leftmost tick to the
										// alarm end, at least one.
										int vvduringleft = vvendLeft - leftestValue / 60;
										if (vvduringleft < 1) {
											vvduringleft = 1;
										}
										canvas.drawRect(x, 15 * mDensity,
												x + vvduringleft * mLineDivider
														* mDensity, 39 * mDensity, redPaint);
									}
									break;
								}
							}
							
						  break;
						}
					}
			 }
		}
	}
	
	

	public void setIsDrawInvisible(boolean flag){
		isdrawinvisible = flag;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("Recycle")
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN stops any fling and starts a fresh offset. MOVE turns finger movement into offset
		// and whole-minute steps. UP or CANCEL snaps to the nearest minute and may start a fling
		// that computeScroll continues.
		int action = event.getAction();
		int x = (int) event.getX();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			mLastTimeBarX = x;
			mTimeBarMove = 0;
			notifyScrubState(State.START);
			break;
		case MotionEvent.ACTION_MOVE:

			// A finger moving left gives a positive delta, which advances the time.
			mTimeBarMove += (mLastTimeBarX - x);
			changeMoveAndValue();
			notifyScrubState(State.MOVE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			countMoveEnd();
			countVelocityTracker(event);
			notifyScrubState(State.END);
			// Returns before the update below, so mLastTimeBarX stays at the 0 set by
			// countMoveEnd, matching the fling's start x of 0.
			return false;
		}

		mLastTimeBarX = x;
		return true;
	}

	private void countVelocityTracker(MotionEvent event) {
		mVelocityTracker.computeCurrentVelocity(1000);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			// The fling starts at x 0 with an unbounded range; computeScroll runs its positions
			// through the same offset arithmetic as a drag.
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	private void changeMoveAndValue() {
		// Whole pitches contained in the offset, truncated toward zero. Example at a 10px pitch:
		// an offset of 27 gives 2, adding 120 s and leaving 7px.
		int tValue = (int) (mTimeBarMove / (mLineDivider * mDensity));
		if (Math.abs(tValue) > 0) {
			mTimeValue +=  tValue *  TIME_INTERVAL;
			mTimeBarMove -= (tValue * mLineDivider * mDensity);
			// Clamping drops the offset and stops any fling, so the scale cannot run past either
			// end of the day.
			if (mTimeValue <= 0 || mTimeValue > mMaxValue) {
				mTimeValue = mTimeValue <= 0 ? 0 : mMaxValue;
				mTimeBarMove = 0;
				mScroller.forceFinished(true);
			}
		}
		
		postInvalidate();
	}

	/**
	 * 计算滑动停止后变化
	 */
	@SuppressLint("DefaultLocale")
	private void countMoveEnd() {

		// Rounds the leftover offset to the nearest tick: at a 10px pitch, 7px rounds to 1 and
		// adds 60 s, while 4px rounds to 0.
		int roundMove = Math
				.round(mTimeBarMove / (mLineDivider * mDensity));
		mTimeValue +=  roundMove * TIME_INTERVAL;
		mTimeValue = mTimeValue > 0 ? mTimeValue : 0;
		mTimeValue = mTimeValue > mMaxValue ? mMaxValue : mTimeValue;
		mLastTimeBarX = 0;
		mTimeBarMove = 0;
		postInvalidate();
	}

	private void notifyScrubState(State state) {
		if (scru_listener != null) {
			switch (state) {
			case START:
				scru_listener.onScrubbingStart();
				break;
			case MOVE:
				scru_listener.onScrubbingMove(mTimeValue);
				break;
			case END:
				scru_listener.onScrubbingEnd(mTimeValue);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			// Once the fling reaches its final x, the value is snapped and END is reported; before
			// that, each step is handled like a drag move.
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
				notifyScrubState(State.END);
			} else {
				int x = mScroller.getCurrX();
				mTimeBarMove += (mLastTimeBarX - x);
				changeMoveAndValue();
				mLastTimeBarX = x;
				notifyScrubState(State.MOVE);
			}
		}
	}

	public void setCloudVideoMap(final HashMap<String, SearchNodeResp> videoMap,
			final HashMap<String, SearchNodeResp> alarmRecodeMap) {
		recodeMap = videoMap;
		this.alarmRecodeMap = alarmRecodeMap;
		invalidate();
	}

	/**
	 * Static, so it converts the shared time value through DateAndTimeUtils without a view
	 * instance.
	 */
	public static long getDateValue() {
		return DateAndTimeUtils.dateToSecond(DateAndTimeUtils.secForTime(mTimeValue));
	}


	/**
	 * Formats seconds of the day as "HH:MM" with no wrapping of hours, so 90000 gives "25:00", and
	 * negative input yields minus signs.
	 */
	private static String stringForTime(String mill) {

		long millis = Long.parseLong(mill);
		
		int  hour =(int) ((millis)/(60*60));
		int  minute = (int) (((millis)/60)%60);
		return String.format(Locale.US, "%02d:%02d", hour, minute).toString();
		
	}

	/**
	 * Turns an epoch time in seconds into minutes since midnight in the default time zone; a time
	 * that reads 13:45 locally gives 825.
	 */
	private long timeToMin(long time) {
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("HHmm", Locale.US);     
		long   curTime   =    time*  1000;  
		Date   curDate   =   new Date(curTime);//获取timestamp类型对应的Date    
		String str = formatter.format(curDate);  
		long hour = Integer.parseInt(str.substring(0, 2)) * 60;
		long min = Integer.parseInt(str.substring(2));
		return hour + min;
	}
}
