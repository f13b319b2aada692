/*
 * Collects the parameters for a recording search (channel, record type and date) and stores them
 * in the shared Global.mSearchRecord, which is the only channel back to the caller. initControl
 * restores earlier choices from that object and fills in defaults: channel 0, all record types,
 * and the date from DateAndTimeUtils. The channel and record-type pickers are full-screen
 * PopupWindows that are inflated again on each open. onClick handles clicks on both the activity
 * views and the popup items by view id. The date comes back from CalendarSetActivity through
 * onActivityResult. The search button sets the search flags, clears PlaybackSearchFragment's saved
 * play times and finishes.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.ERecordType;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.quatelio.xpyguardian.R;

/**
 * 选择搜索条件 用于回放选择查询录像的参数
 */
@SuppressLint("CutPasteId")
public class ChoseDatePlayBackActivity extends BaseActivity implements View.OnClickListener
{
	
	private final static String TAG = "ChoseDatePlayBackActivity";
	
	/**
	 * Only the search button sets this flag, and this class never sets it back to false, so code
	 * that reads it has to clear it.
	 */
	public  static boolean isClickSearch = false;
	/**
	 * 通道选择最外层布局
	 */
	private LinearLayout ll_chose_date_playback_all 	= null;
	/**
	 * 点击收起通道
	 */
	private RelativeLayout rl_chose_channel_pop 		= null;
	/**
	 * 显示用户选择通道名TextView
	 */
	private TextView tv_chose_channel 					= null;
	/**
	 * 开始查询录像按钮
	 */
	private Button btn_start_search_record  			= null;
	/**
	 * 选择通道弹出框
	 */
	private PopupWindow channelPopWindow 				= null;
	/**
	 * 选择的通道 显示通道的TextView
	 */
	private TextView[] tv_channel 						= new TextView[Global.MAX_CHANNELS];
	/**
	 * 箭头指示选择的通道
	 */
	private ImageView[] iv_arrow_channel 				= new ImageView[Global.MAX_CHANNELS];
	/**
	 * 选择的通道 显示通道的横线
	 */
	private View[] view_channel_line 					= new View[Global.MAX_CHANNELS];
	/**
	 * 选择通道区域 点击弹出通道选择框
	 */
	private RelativeLayout rl_chose_channel 			= null;
	/**
	 * 选择日期区域 点击打开日历
	 */
	private RelativeLayout rl_search_date  				= null;
	/**
	 * 选择录像类型
	 */
	private RelativeLayout rl_record_type  				= null;
	/**
	 * 选择的频道
	 */
	private int choseChannel 							= 0;
	/**
	 * 选择录像类型PopWindow
	 */
	private PopupWindow recordTypePopWindow 			= null;
	/**
	 * 全部录像
	 */
	private TextView tv_all_record 						= null;
	/**
	 * 普通录像
	 */
	private TextView tv_normal_record 					= null;
	/**
	 * 报警录像
	 */
	private TextView tv_alert_record 					= null;
	/**
	 * 箭头指示选择的录像类型
	 */
	private ImageView[] iv_arrow_record 				= new ImageView[3];
	/**
	 * 选择的录像 tv
	 */
	private TextView tv_record_type 					= null;
	/**
	 * 录像类型选择框 空出现 实现点击收起
	 */
	private RelativeLayout rl_chose_record_type 	    = null;
	/**
	 * 查询日期选择标签
	 */
	private TextView tv_search_date 				    = null;

	/**
	 * The layout must be set before initControl, because initControl looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_date_playback_activity);
		initControl();
	}
	
	/**
	 * In Global.mSearchRecord, -1 for channel or recordType means nothing has been chosen yet. The
	 * default is written back, so later reads see a real value.
	 */
	private void initControl()
	{	
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView)findViewById(R.id.navigate_title)).setText(getResources().getString(R.string.playback_search));
		// 选择通道区域
		rl_chose_channel		 			= (RelativeLayout)findViewById(R.id.rl_chose_channel);
		rl_chose_channel.setOnClickListener(this);
		// 选择日期区域
		rl_search_date					    = (RelativeLayout)findViewById(R.id.rl_search_date);
		rl_search_date.setOnClickListener(this);
		ll_chose_date_playback_all 			= (LinearLayout)findViewById(R.id.ll_chose_date_playback_all);
		// 显示选择通道区域
		tv_chose_channel  					= (TextView)findViewById(R.id.tv_chose_channel);
		// 开始 查询录像按钮
		btn_start_search_record 			= (Button)findViewById(R.id.btn_start_search_record);
		btn_start_search_record.setOnClickListener(this);
		// 查询日期
		tv_search_date						= (TextView)findViewById(R.id.tv_search_date);
		// 选择录像类型
		rl_record_type  					= (RelativeLayout)findViewById(R.id.rl_record_type);
		rl_record_type.setOnClickListener(this);
		tv_record_type 						= (TextView)findViewById(R.id.tv_record_type);
		// 列表的时候查询用户到底想看的什么通道
		if(Global.mSearchRecord.search_record_channel == -1)
		{
			tv_chose_channel.setText(R.string.channel_1);
			// The choseChannel field already starts at 0, so it matches this default without being
			// assigned.
			Global.mSearchRecord.search_record_channel = 0;
		}
		else
		{
			// choseChannel(int) only sets the label, so the field is assigned next as well. Both
			// the popup arrow and the search button read the field.
			choseChannel(Global.mSearchRecord.search_record_channel);
			choseChannel = Global.mSearchRecord.search_record_channel;
		}
		// 如果没有查询用户的录像类型 默认全部类型,否则显示录像详细选择结果
		if(Global.mSearchRecord.recordType == -1)
		{
			tv_record_type.setText(R.string.record_all);
			Global.mSearchRecord.recordType = ERecordType.RECORD_ALL.getValue();
		}
		else
		{
			// recordType is stored as a sum of ERecordType values and is decoded here by comparing
			// it with the three sums set in onClick. A value that matches none of them leaves the
			// label as the layout has it.
			if(Global.mSearchRecord.recordType == ERecordType.RECORD_ALL.getValue())
			{
				tv_record_type.setText(R.string.record_all);
			}
			else if(Global.mSearchRecord.recordType == (ERecordType.RECORD_MANUAL.getValue() + ERecordType.RECORD_IOALARM.getValue() + ERecordType.RECORD_SCHEDULE.getValue()))
			{
				tv_record_type.setText(R.string.record_normal);
			}
			else if(Global.mSearchRecord.recordType == (ERecordType.RECORD_MOTION.getValue() + ERecordType.RECORD_IOALARM.getValue()))
			{
				tv_record_type.setText(R.string.record_alarm);
			}
		}
		// A null date means no date has been set in Global.mSearchRecord yet, so the
		// DateAndTimeUtils value is used and saved.
		if(Global.mSearchRecord.search_record_date == null)
		{
			Global.mSearchRecord.search_record_date = DateAndTimeUtils.getDateStriping();
		}
		tv_search_date.setText(Global.mSearchRecord.search_record_date);
		// isSearch is cleared each time the screen opens, so only pressing the search button marks
		// a new query. Leaving through the back arrow keeps it false.
		Global.mSearchRecord.isSearch = false;
	}
	/**
	 * 显示选择的通道
	 */
	private void showChoseChannelPop()
	{
		LayoutInflater mLayoutInflater = null;
		if(mLayoutInflater == null)
		{
			mLayoutInflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE);
		}
		View choseView  		= mLayoutInflater.inflate(R.layout.chose_channel, null, true);
		choseView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideChoseChannelPop();
			}
		});
		// hideChoseChannelPop sets this field to null, so after every dismiss the next open builds
		// a new window around the view just inflated.
		if(channelPopWindow == null) 
		{
			channelPopWindow = new PopupWindow(choseView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		}
		channelPopWindow.setAnimationStyle(R.style.AnimFade);
		channelPopWindow.setOutsideTouchable(true);      
		// The constructor is given focusable true, but this call turns focus off before the window
		// is shown. Taps on the popup's root view or on rl_chose_channel_pop close it.
		channelPopWindow.setFocusable(false); 
		channelPopWindow.showAtLocation(ll_chose_date_playback_all, Gravity.CENTER, 0, 0);
		// Slots 0 to 8 are filled here, so Global.MAX_CHANNELS must be at least 9 or these
		// assignments throw ArrayIndexOutOfBoundsException.
		tv_channel[0]				 = (TextView)choseView.findViewById(R.id.tv_channel_1);
		tv_channel[1]				 = (TextView)choseView.findViewById(R.id.tv_channel_2);
		tv_channel[2]				 = (TextView)choseView.findViewById(R.id.tv_channel_3);
		tv_channel[3]				 = (TextView)choseView.findViewById(R.id.tv_channel_4);
		tv_channel[4]				 = (TextView)choseView.findViewById(R.id.tv_channel_5);
		tv_channel[5]				 = (TextView)choseView.findViewById(R.id.tv_channel_6);
		tv_channel[6]				 = (TextView)choseView.findViewById(R.id.tv_channel_7);
		tv_channel[7]				 = (TextView)choseView.findViewById(R.id.tv_channel_8);
		tv_channel[8]				 = (TextView)choseView.findViewById(R.id.tv_channel_9);
		tv_channel[0].setOnClickListener(this);
		tv_channel[1].setOnClickListener(this);
		tv_channel[2].setOnClickListener(this);
		tv_channel[3].setOnClickListener(this);
		tv_channel[4].setOnClickListener(this);
		tv_channel[5].setOnClickListener(this);
		tv_channel[6].setOnClickListener(this);
		tv_channel[7].setOnClickListener(this);
		tv_channel[8].setOnClickListener(this);
		iv_arrow_channel[0]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_1);
		iv_arrow_channel[1]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_2);
		iv_arrow_channel[2]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_3);
		iv_arrow_channel[3]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_4);
		iv_arrow_channel[4]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_5);
		iv_arrow_channel[5]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_6);
		iv_arrow_channel[6]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_7);
		iv_arrow_channel[7]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_8);
		iv_arrow_channel[8]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_channel_9);
		view_channel_line[0]		 = choseView.findViewById(R.id.v_chose_channel_line_1);
		view_channel_line[1]		 = choseView.findViewById(R.id.v_chose_channel_line_2);
		view_channel_line[2]		 = choseView.findViewById(R.id.v_chose_channel_line_3);
		view_channel_line[3]		 = choseView.findViewById(R.id.v_chose_channel_line_4);
		view_channel_line[4]		 = choseView.findViewById(R.id.v_chose_channel_line_5);
		view_channel_line[5]		 = choseView.findViewById(R.id.v_chose_channel_line_6);
		view_channel_line[6]		 = choseView.findViewById(R.id.v_chose_channel_line_7);
		view_channel_line[7]		 = choseView.findViewById(R.id.v_chose_channel_line_8);
		view_channel_line[8]		 = choseView.findViewById(R.id.v_chose_channel_line_9);
		// mediaType is used as the channel count: only the first mediaType rows are made visible,
		// and any other rows keep the visibility set in the layout. A mediaType above 9 would
		// reach slots that were never filled.
		if(Global.currentNVRInfo != null)
		{
			for(int i = 0;i < Global.currentNVRInfo.mediaType;i++)
			{
				tv_channel[i].setVisibility(View.VISIBLE);
				view_channel_line[i].setVisibility(View.VISIBLE);
			}
		}
		rl_chose_channel_pop		 		= (RelativeLayout)choseView.findViewById(R.id.rl_chose_channel_pop);
		rl_chose_channel_pop.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideChoseChannelPop();
			}
		});
		// The current choice can only be marked once the arrow views of this new popup have been
		// looked up.
		checkChoseChannel(choseChannel);
	}
	
	/**
	 * 检索当前选择通道的标签 初始化赋值用
	 * @param num
	 */
	private void checkChoseChannel(int num)
	{
		// The loop covers 8 arrows unless the NVR reports mediaType 9. The null check allows a
		// call before any popup has been built. Example: num 3 with mediaType 4 checks slots 0 to
		// 7, shows arrow 3 and hides the rest.
		int _num = 8;
		if(Global.currentNVRInfo != null)
		{
			if(Global.currentNVRInfo.mediaType == 9)
			{
				_num = 9;
			}
		}
		for(int i = 0;i < _num;i ++)
		{
			if(iv_arrow_channel[i] != null)
			{
				if(i == num)
				{
					iv_arrow_channel[i].setVisibility(View.VISIBLE);
				}
				else
				{
					iv_arrow_channel[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 选择通道标签显示
	 * @param channel
	 */
	private void choseChannel(int channel)
	{
		// Maps the 0-based index to its label string. Any value outside 0 to 8 leaves the label
		// unchanged.
		switch (channel)
		{
		case 0:
			tv_chose_channel.setText(R.string.channel_1);
			break;
		case 1:
			tv_chose_channel.setText(R.string.channel_2);
			break;
		case 2:
			tv_chose_channel.setText(R.string.channel_3);
			break;
		case 3:
			tv_chose_channel.setText(R.string.channel_4);
			break;
		case 4:
			tv_chose_channel.setText(R.string.channel_5);
			break;
		case 5:
			tv_chose_channel.setText(R.string.channel_6);
			break;
		case 6:
			tv_chose_channel.setText(R.string.channel_7);
			break;
		case 7:
			tv_chose_channel.setText(R.string.channel_8);
			break;
		case 8:
			tv_chose_channel.setText(R.string.channel_9);
			break;

		default:
			break;
		}
	}
	/**
	 * 收起选择通道栏
	 */
	private void hideChoseChannelPop()
	{
		// Setting the field to null makes the next showChoseChannelPop create a new window.
		if(channelPopWindow != null)
		{
			channelPopWindow.dismiss();
			channelPopWindow = null;
		}
	}
	/**
	 * 显示选择时间栏
	 */
	@SuppressLint("CutPasteId")
	private void showChoseDatePop()
	{
		LayoutInflater mLayoutInflater = null;
		if(mLayoutInflater == null)
		{
			mLayoutInflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The popup item ids only reach this method because the show methods register this
		// activity as the listener on each item.
		switch (v.getId())
		{
		// Each channel case moves the arrow, sets the field, sets the label and closes the popup.
		// Global.mSearchRecord is not written until the search button is pressed, so leaving
		// without searching drops the new channel.
		case R.id.tv_channel_1:
			checkChoseChannel(0);
			choseChannel = 0;
			tv_chose_channel.setText(R.string.channel_1);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_2:
			checkChoseChannel(1);
			choseChannel = 1;
			tv_chose_channel.setText(R.string.channel_2);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_3:
			checkChoseChannel(2);
			choseChannel = 2;
			tv_chose_channel.setText(R.string.channel_3);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_4:
			checkChoseChannel(3);
			choseChannel = 3;
			tv_chose_channel.setText(R.string.channel_4);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_5:
			checkChoseChannel(4);
			choseChannel = 4;
			tv_chose_channel.setText(R.string.channel_5);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_6:
			checkChoseChannel(5);
			choseChannel = 5;
			tv_chose_channel.setText(R.string.channel_6);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_7:
			checkChoseChannel(6);
			choseChannel = 6;
			tv_chose_channel.setText(R.string.channel_7);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_8:
			checkChoseChannel(7);
			choseChannel = 7;
			tv_chose_channel.setText(R.string.channel_8);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_9:
			checkChoseChannel(8);
			choseChannel = 8;
			tv_chose_channel.setText(R.string.channel_9);
			hideChoseChannelPop();
			break;
		case R.id.rl_chose_channel:
			showChoseChannelPop();
			break;
		case R.id.rl_record_type:
			showChoseRecordType();
			break;
		case R.id.rl_search_date:
			// 选择日期
			Intent mDateIntent = new Intent(this, CalendarSetActivity.class);
			// Request code 1 is never checked: onActivityResult only looks at the result code.
			startActivityForResult(mDateIntent, 1);
			break;
		case R.id.btn_start_search_record:
			// Checks the channel, record type and date labels in that order. The first empty one
			// shows its tip and keeps the user on this screen.
			if(tv_chose_channel != null && !TextUtils.isEmpty(tv_chose_channel.getText().toString()))
			{
				if(tv_record_type != null && !TextUtils.isEmpty(tv_record_type.getText().toString()))
				{
					if(tv_search_date != null && !TextUtils.isEmpty(tv_search_date.getText().toString()))
					{
						// Marks the query as an online search that is waiting to run. The static
						// flag below tells the same thing to code that reads the class field
						// rather than the shared object.
						Global.mSearchRecord.isPlayBackOffLine = false;
						Global.mSearchRecord.isSearch = true;
						isClickSearch = true;
						// 跳转到回放查看
						// 点击开始搜索录像将保存的当前播放时间清空
						PlaybackSearchFragment.PLAYEXACTLYVALUE = 0L;
						PlaybackSearchFragment.CURRENTPLAYTIME = 0L;
						// The channel is committed to the shared search object only here.
						Global.mSearchRecord.search_record_channel = choseChannel;
						// No result is set with setResult, so the caller can only see these
						// choices through Global.mSearchRecord and isClickSearch.
						finish();
					}
					else
					{
						Tip.show(this, R.string.no_chose_start_time);
					}
				}
				else
				{
					Tip.show(this, R.string.no_chose_record_type);
				}
			}
			else
			{
				Tip.show(this, R.string.no_chose_channel);
			}
			break;
		case R.id.tv_all_record:
			checkRecordType(0);
			// Unlike the channel, the record type is written to Global at once, so it stays even
			// if the user backs out without searching.
			Global.mSearchRecord.recordType = ERecordType.RECORD_ALL.getValue();
			tv_record_type.setText(R.string.record_all);
			hideChoseRecordType();
			break;
		case R.id.tv_normal_record:
			checkRecordType(1);
			// "Normal" is the sum of the manual, IO-alarm and schedule values. initControl and
			// showChoseRecordType decode by matching exactly this sum.
			Global.mSearchRecord.recordType = ERecordType.RECORD_MANUAL.getValue() + ERecordType.RECORD_IOALARM.getValue() + ERecordType.RECORD_SCHEDULE.getValue();
			tv_record_type.setText(R.string.record_normal);
			hideChoseRecordType();
			break;
		case R.id.tv_alert_record:
			checkRecordType(2);
			// "Alarm" is motion plus IO-alarm, so the IO-alarm value is in both this sum and the
			// normal one.
			Global.mSearchRecord.recordType = ERecordType.RECORD_MOTION.getValue() + ERecordType.RECORD_IOALARM.getValue();
			tv_record_type.setText(R.string.record_alarm);
			hideChoseRecordType();
			break;
		case R.id.navigate_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the calendar's result code 2 is handled. Any other result, including a cancel,
		// leaves the date unchanged.
		switch (resultCode)
		{
		// 日历选择返回
		case 2 :
			onActivityGetDate(data);
			break;
		}
	}
	
	/**
	 * 接收日历返回的intent
	 * 
	 * @param data
	 */
	private void onActivityGetDate(Intent data)
	{
		if(data != null)
		{
			// If the extra is missing, the current time is used, which gives today's date. The
			// formatted string goes both to the label and to Global.
			long currentDate = data.getLongExtra(Constant.CALENDAR_CLICK_DATE, System.currentTimeMillis());
			String ymd = DateAndTimeUtils.getRecodeCurrentDate(currentDate); 
			tv_search_date.setText(ymd);
			Global.mSearchRecord.search_record_date = ymd;
		}
	}
	
	/**
	 * 显示选择录像类型
	 */
	private void showChoseRecordType()
	{
		LayoutInflater mLayoutInflater = null;
		if(mLayoutInflater == null)
		{
			mLayoutInflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE);
		}
		View choseView  		= mLayoutInflater.inflate(R.layout.chose_record_type, null, true);
		// As with the channel popup, hideChoseRecordType sets this field to null, so a new window
		// is built for each open.
		if(recordTypePopWindow == null) 
		{
			recordTypePopWindow = new PopupWindow(choseView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		}
		tv_all_record  				 = (TextView)choseView.findViewById(R.id.tv_all_record);
		tv_all_record.setOnClickListener(this);
		tv_normal_record 			 = (TextView)choseView.findViewById(R.id.tv_normal_record);
		tv_normal_record.setOnClickListener(this);
		tv_alert_record  			 = (TextView)choseView.findViewById(R.id.tv_alert_record);
		tv_alert_record.setOnClickListener(this);
		iv_arrow_record[0]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_all_record);
		iv_arrow_record[1]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_normal_record);
		iv_arrow_record[2]			 = (ImageView)choseView.findViewById(R.id.iv_arrow_alert_record);
		// Restores the arrow from the stored sum. A value that matches none of the three sums
		// leaves every arrow as the layout sets it.
		if(Global.mSearchRecord.recordType == ERecordType.RECORD_ALL.getValue())
		{
			checkRecordType(0);
		}
		else if(Global.mSearchRecord.recordType == (ERecordType.RECORD_MANUAL.getValue() + ERecordType.RECORD_IOALARM.getValue() + ERecordType.RECORD_SCHEDULE.getValue()))
		{
			checkRecordType(1);
		}
		else if(Global.mSearchRecord.recordType == (ERecordType.RECORD_MOTION.getValue() + ERecordType.RECORD_IOALARM.getValue()))
		{
			checkRecordType(2);
		}
		rl_chose_record_type		 = (RelativeLayout)choseView.findViewById(R.id.rl_chose_record_type);
		rl_chose_record_type.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideChoseRecordType();
			}
		});
		recordTypePopWindow.setAnimationStyle(R.style.AnimFade);
		recordTypePopWindow.setOutsideTouchable(true);      
		recordTypePopWindow.setFocusable(false); 
		recordTypePopWindow.showAtLocation(ll_chose_date_playback_all, Gravity.CENTER, 0, 0);
		// A tap anywhere on the popup's root view closes it without changing the selection.
		choseView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideChoseRecordType();
			}
		});
	}
	
	/**
	 * 检索当前选择录像类型的标签
	 * @param num
	 */
	private void checkRecordType(int num) 
	{
		// Arrow slots are fixed: 0 is all, 1 is normal and 2 is alarm, matching the indexes passed
		// from onClick.
		for(int i = 0;i < 3;i++)
		{
			if(iv_arrow_record[i] != null)
			{
				if(i == num)
				{
					iv_arrow_record[i].setVisibility(View.VISIBLE);
				}
				else
				{
					iv_arrow_record[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void hideChoseRecordType()
	{
		// Setting the field to null makes showChoseRecordType create a new window next time.
		if(recordTypePopWindow != null)
		{
			recordTypePopWindow.dismiss();
			recordTypePopWindow = null;
		}
	}
}
