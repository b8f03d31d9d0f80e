/*
 * Shows one employee's monthly attendance totals for a chosen month and, on the own-record screen,
 * a second page listing subordinates. onCreate picks the employee and month from the intent or
 * shared preferences, builds the request URLs and starts a background read. Worker threads fetch
 * over HTTP, parse the JSON answer and post the result to MyHandler, which updates views on the
 * main thread. The month picker stores a new month, relabels its button and starts a fresh read; a
 * read counter lets only the newest answer reach the screen. Swipes and the two tab buttons move
 * the ViewFlipper between its pages and start the subordinate fetch.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.MonthReport;
import com.lannelix.facehr.model.SubEmployeeInfo;
import com.lannelix.facehr.sortlistview.SortListView;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthReportActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private TableLayout tlUnderEmployee;

	private GestureDetector detector;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	private Button mBtnHrReturn;
	private Button mBtnMy;
	private Button mBtnUnder;
	private TextView tvUnderName;
	private ViewFlipper vfHrRecord;
	private SortListView mSubView;
	private Context mContext;
	
	private Thread mGetHRThread;
	private Thread mGetSubThread;
	
	private Button mBtnDateSelect;
	
	private String mYearMonthSelect;
	private String mHRRecordGetUrl;
	private String mEmployeeID;
	private String mEmployeeName;
	private String mStartTime;
	private String mEndTime;
	private String mGetSubEmployee;
	
	/**
	 * True for the user's own record, with two tab pages; false for a single subordinate's record,
	 * which shows that employee's name instead of tabs.
	 */
	private Boolean isMyHR = true;
	/**
	 * Guards the subordinate fetch so it is started at most once, unless a fetch fails.
	 */
	private Boolean isRunGetSub = false;
	/**
	 * Page count of the flipper and the upper bound for pageIndex in onFling.
	 */
	private int pages = 2;
	private int pageIndex = 0; // default pageIndex
	/**
	 * Page shown before a tab press, compared with the new pageIndex to pick the slide direction.
	 */
	private int beforeIndex = 0;
	
	private MonthReport mRecord;
	/** Counts the report reads started; only the newest read's answer is shown. */
	private int mReadCount = 0;
	private ArrayList<SubEmployeeInfo> mListSub;
	
	private static final int GET_MONTH_REPORT_SUCCESS = 1;
	private static final int GET_MONTH_REPORT_FAIL = 2;
	private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;
	
	private Handler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.month_report_view);

			mContext = MonthReportActivity.this;
			mListSub = new ArrayList<SubEmployeeInfo>();
			
			// A missing extra means the own-record screen.
			isMyHR = getIntent().getBooleanExtra("IsMyHR", true);
			pageIndex = 0;// default pageIndex
			
			detector = new GestureDetector(this);
			
			// The default month is the one before now; Calendar rolls a first-month date back into
			// the previous year's last month.
			if(isMyHR){
				mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.MONTH, -1);
				
				Date month = calendar.getTime();
				mYearMonthSelect = CommonData.MonthFormat.format(month);
			}
			else{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.MONTH, -1);
				
				Date month = calendar.getTime();
				String defaultYearMonth = CommonData.MonthFormat.format(month);

				mEmployeeID = getIntent().getStringExtra("EmployeeID");
				mEmployeeName = getIntent().getStringExtra("EmployeeName");
				
				// A subordinate screen reuses the month saved under TIME_SELECT by an own-record
				// screen that is still alive, falling back to last month.
				mYearMonthSelect = mSP.getString("TIME_SELECT", defaultYearMonth);
			}

			String token = mSP.getString("HR_TOKEN", "");
			
			// Only the token is fixed here; GetMonthReportThread appends the employee and the time
			// range on every read.
			mHRRecordGetUrl = "https://www.attendance.example/Check/GetMonthStats"
					+ "?Token="
					+ URIencode.encodeURIComponent(token);
			
			initView();
			
			// Runs after initView, so the thread reads a month that is already set and shows
			// progress over a built screen.
			mGetHRThread = new Thread(new GetMonthReportThread());
			mGetHRThread.start();
			
			// The subordinate fetch only starts later from a tab press or swipe, so this URL is
			// ready before it is used.
			mGetSubEmployee = "https://www.attendance.example/Branch/GetSuborStuff"
					+ "?Token=" 
					+ URIencode.encodeURIComponent(token)
					+ "&EmployeeID="
					+ mEmployeeID;

		} catch (Exception e) {
			// Any setup failure is shown as an error message rather than ending the activity.
			showError(e.getMessage());
		}
	}

	private void initView() {
		tvUnderName = (TextView) findViewById(R.id.tv_under_name);
		mBtnMy = (Button) findViewById(R.id.btn_hr_my);
		mBtnUnder = (Button) findViewById(R.id.btn_hr_under);
		if (isMyHR) {
			mBtnMy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBtnMy.setEnabled(false);
					mBtnUnder.setEnabled(true);
					
					// Page 0 is the left page, so pressing My from page 1 slides right; when
					// already on page 0 the indices are equal and the right-hand animations are
					// still chosen.
					beforeIndex = pageIndex;
					pageIndex = 0;
					if (pageIndex > beforeIndex) {
						vfHrRecord.setInAnimation(leftInAnimation);
						vfHrRecord.setOutAnimation(leftOutAnimation);
					} else {
						vfHrRecord.setInAnimation(rightInAnimation);
						vfHrRecord.setOutAnimation(rightOutAnimation);
					}
					vfHrRecord.setDisplayedChild(pageIndex);
				}
			});
			mBtnUnder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBtnUnder.setEnabled(false);
					mBtnMy.setEnabled(true);
					
					// Skipped while a fetch is running or after one succeeded, since the flag is
					// only cleared on failure.
					if(!isRunGetSub)
					{
						mGetSubThread = new Thread(new GetSubEmployeeThread());
						mGetSubThread.start();
					}
					
					beforeIndex = pageIndex;
					pageIndex = 1;
					if (pageIndex > beforeIndex) {
						vfHrRecord.setInAnimation(leftInAnimation);
						vfHrRecord.setOutAnimation(leftOutAnimation);
					} else {
						vfHrRecord.setInAnimation(rightInAnimation);
						vfHrRecord.setOutAnimation(rightOutAnimation);
					}
					vfHrRecord.setDisplayedChild(pageIndex);
				}
			});
			// The screen opens on page 0, so the My tab starts disabled as the current one.
			mBtnMy.setEnabled(false);
			mBtnMy.setVisibility(View.VISIBLE);
			mBtnUnder.setVisibility(View.VISIBLE);
			tvUnderName.setVisibility(View.GONE);
		} else {
			mBtnMy.setVisibility(View.GONE);
			mBtnUnder.setVisibility(View.GONE);
			tvUnderName.setVisibility(View.VISIBLE);
			tvUnderName.setText(mEmployeeName);
		}

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		// The label is the resource text followed by the selected month, and onHrDateSelect
		// rewrites it the same way.
		mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) 
				+ mYearMonthSelect);
        mBtnDateSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { 	
        	   onHrDateSelect();
            }
        });
		
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		
		// createVFContent needs the flipper found first, because the list view is attached to it.
		vfHrRecord = (ViewFlipper) findViewById(R.id.vf_hr_record);
		createVFContent(vfHrRecord);
		
		String currentYearMonth = CommonData.MonthFormat.format(new Date());

		if(mYearMonthSelect.equalsIgnoreCase(currentYearMonth)){
			CommonData.getCurrentDay();
		}
		else{
			CommonData.getDaysByYearMonth(
					Integer.parseInt(mYearMonthSelect.substring(0, 4)), 
					Integer.parseInt(mYearMonthSelect.substring(5)));
		}
	}
	
    @Override  
    protected void onDestroy() {  
    	super.onDestroy(); 

    	// Only the own-record screen clears the saved month, so its choice lasts while it lives
    	// and is dropped when it ends.
    	if(isMyHR){
			SharedPreferences.Editor editor = mSP.edit();  
			editor.remove("TIME_SELECT");  
	        editor.commit();  
    	}
    }
    
	private void createVFContent(ViewGroup vfRoot) {
		if(isMyHR){
			// The list view shares mListSub, which the fetch thread fills before the handler asks
			// it to redraw.
			mSubView = new SortListView(mContext, vfRoot, mListSub);
		}
	}

	/**
	 * Rows run from max down to min with two-digit day labels; for min 1 and max 12 it adds 12
	 * rows, the first labelled 12 and the last 01.
	 */
	private void createHrRecordList(int min, int max, ViewGroup vg) {
		vg.removeAllViews();
		
		int startDay = min;
		int endDay = max;
		String dayStr;
		int day;
		
		LayoutInflater inflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(day = endDay; day >= startDay; day--)
		{
			View row = inflater.inflate(R.layout.hr_record_row, null);
			TextView tvHrDate = (TextView) row.findViewById(R.id.tv_hr_record_date);
			if(day < 10){
				dayStr = "0" + String.valueOf(day);
			}
			else{
				dayStr =String.valueOf(day);
			}
			tvHrDate.setText(dayStr);
			vg.addView(row);
		}		
	}
	
	private void updateMonthReportList(MonthReport subItem){
		
		// A null report leaves the current figures on screen.
		if(subItem == null){
			return;
		}

		// Each total is written as its plain numeric value into its own TextView.
		TextView tvPlanDays = (TextView) findViewById(R.id.tv_days_plan);
		tvPlanDays.setText(String.valueOf(subItem.mPlanDays));
		
		TextView tvActualDays = (TextView) findViewById(R.id.tv_days_actual);
		tvActualDays.setText(String.valueOf(subItem.mActualDays));

		TextView tvLateCount = (TextView) findViewById(R.id.tv_count_late);
		tvLateCount.setText(String.valueOf(subItem.mLateCount));
		
		TextView tvEarlyCount = (TextView) findViewById(R.id.tv_count_leave_early);
		tvEarlyCount.setText(String.valueOf(subItem.mEarlyCount));
		
		TextView tvAbsenseDays = (TextView) findViewById(R.id.tv_day_absenteeism);
		tvAbsenseDays.setText(String.valueOf(subItem.mAbsenseDays));
		
		TextView tvRegisterCount = (TextView) findViewById(R.id.tv_count_register);
		tvRegisterCount.setText(String.valueOf(subItem.mRegisterCount));
		
		TextView tvHolidayDays = (TextView) findViewById(R.id.tv_day_annual_holiday);
		tvHolidayDays.setText(String.valueOf(subItem.mAnnualHolidayDays));
		
		TextView tvOvertimeHours = (TextView) findViewById(R.id.tv_hour_overtime);
		tvOvertimeHours.setText(String.valueOf(subItem.mOverTimeHours));
		
		TextView tvLeaveDays = (TextView) findViewById(R.id.tv_day_leave);
		tvLeaveDays.setText(String.valueOf(subItem.mLeaveDays));
		
		TextView tvBusinessDays = (TextView) findViewById(R.id.tv_day_business);
		tvBusinessDays.setText(String.valueOf(subItem.mBusinessDays));
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true keeps the detector tracking the gesture so it can later report a fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With fewer than two pages there is nothing to flip, but the gesture is still consumed.
		if(vfHrRecord.getChildCount() < 2)
		{
			return true;
		}
		
		// Start x minus end x above 120 pixels is a leftward swipe; from 400 to 250 the difference
		// is 150, so the next page is shown.
		if (e1.getX() - e2.getX() > 120) {
			// swipe left
			pageIndex++;
			// From page 0 the index becomes 1 and the flip happens; from page 1 it would reach 2,
			// equal to pages, and is undone.
			if (pageIndex < pages) {
				vfHrRecord.setInAnimation(leftInAnimation);
				vfHrRecord.setOutAnimation(leftOutAnimation);
				vfHrRecord.showNext();
				
				mBtnUnder.setEnabled(false);
				mBtnMy.setEnabled(true);
				
				// isRunGetSub is set by the fetch thread itself and cleared only when the fetch
				// fails, so the subordinate list is read once per screen unless a read fails.
				if(!isRunGetSub)
				{
					mGetSubThread = new Thread(new GetSubEmployeeThread());
					mGetSubThread.start();
				}
			} else {
				pageIndex--;
			}
			return true;

		} else if (e1.getX() - e2.getX() < -120) {
			// swipe right
			pageIndex--;
			// From page 0 the index drops to -1, which is reset to 0 without flipping.
			if (pageIndex >= 0) {
				vfHrRecord.setInAnimation(rightInAnimation);
				vfHrRecord.setOutAnimation(rightOutAnimation);
				vfHrRecord.showPrevious();
				
				mBtnUnder.setEnabled(true);
				mBtnMy.setEnabled(false);
			} else {
				pageIndex = 0;
			}
			return true;
		}

		// Shorter horizontal movements are not consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;	 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity and is still passed on; focus and camera keys are swallowed; menu
		// opens the options menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The superclass runs first so child views still get the event, then the detector's answer
		// is returned so swipes work over those views.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private void onHrDateSelect()
	{
		// Item i holds year 2015 + i, so setCurrentItem(curYear - 2015) selects the stored year; a
		// year 5 past the first entry is item 5.
		String strYears[] = new String[30];
		for (int i = 0; i < strYears.length; i++) {
			strYears[i] = String.valueOf(i + 2015);
		}

		String strMonths[] = new String[12];
		for (int i = 0; i < strMonths.length; i++) {
			strMonths[i] = String.valueOf(i + 1);
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_month, null);
		
		// The first four characters are read as the year and everything from index 5 as the month.
		int curYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		int curMonth = Integer.parseInt(mYearMonthSelect.substring(5));
		
		final WheelView yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) view.findViewById(R.id.monthwheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(MonthReportActivity.this);
		builder.setView(view);
		
		yearWheel.setAdapter(new StrericWheelAdapter(strYears));
		yearWheel.setCurrentItem(curYear - 2015);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		monthWheel.setAdapter(new StrericWheelAdapter(strMonths));
		monthWheel.setCurrentItem(curMonth - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strMonth = monthWheel.getCurrentItemValue();
				// A single-digit month such as 3 becomes 03, so the built string has the same
				// shape that substring(5) parsing and the month comparisons use.
				if(strMonth.length() == 1)
				{
					strMonth = "0" + strMonth;
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append(yearWheel.getCurrentItemValue());
				sb.append("-");
				sb.append(strMonth);
				
				// Picking the month already shown changes nothing and starts no read.
				if(false == mYearMonthSelect.equalsIgnoreCase(sb.toString()))
				{
					mYearMonthSelect = sb.toString();
					// Only the own-record screen saves the month for subordinate screens to pick
					// up.
					if(isMyHR){
						SharedPreferences.Editor editor = mSP.edit();  
						editor.putString("TIME_SELECT", mYearMonthSelect);  
				        editor.commit();
					}
					mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) 
							+ mYearMonthSelect);
					
		    		String currentYearMonth = CommonData.MonthFormat.format(new Date());
		    		
		    		if(mYearMonthSelect.equalsIgnoreCase(currentYearMonth)){
		    			CommonData.getCurrentDay();
		    		}
		    		else{
		    			CommonData.getDaysByYearMonth(
		    					Integer.parseInt(mYearMonthSelect.substring(0, 4)), 
		    					Integer.parseInt(mYearMonthSelect.substring(5)));
		    		}
					
					// The new Runnable takes the next read number, so any answer still on the way
					// for the old month is ignored.
					mGetHRThread = new Thread(new GetMonthReportThread());
					mGetHRThread.start();
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Created as a field of the activity on the main thread, so its messages are handled on that
	 * thread and may touch views.
	 */
	private class MyHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
		    try {
				switch (msg.what) {
				case GET_MONTH_REPORT_SUCCESS:
					// A late answer for an earlier month is not shown.
					if (msg.arg1 == mReadCount) {
						mRecord = (MonthReport) msg.obj;
						updateMonthReportList(mRecord);
					}
					hideProgress();
					break;
					
				case GET_MONTH_REPORT_FAIL:
					// Also sent when the subordinate fetch fails, so both failures toast and hide
					// progress the same way.
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
					
				case GET_SUB_EMPLOYEE_SUCCESS:
					// mListSub was filled by the fetch thread before this message was sent.
					mSubView.UpdateView(mListSub);
					// Shows the subordinate page when the list arrives, unless the user went back.
					if (pageIndex == 1)
						vfHrRecord.setDisplayedChild(1);
					
					hideProgress();
					break;

				default:
					break;
				}
		    } catch (Exception e) {
		    	// A failure while updating the screen is only logged.
		    	e.printStackTrace();  
		    } 
	    }
	}	

	private class GetMonthReportThread implements Runnable 
	{
		/**
		 * Set when the Runnable is built on the main thread, before its thread starts; after one
		 * month pick the reads are numbered 1 and 2, and a late answer for read 1 is dropped
		 * because mReadCount is 2.
		 */
		private int readIndex = ++mReadCount;

		@Override
		public void run() 
		{
			try 
			{
				showProgress(R.string.msg_data_reading);

				String currentTime = CommonData.MonthFormat.format(new Date());
				// For the current month the range ends today at 23:59:59 rather than on the
				// month's last day.
				if(mYearMonthSelect.equalsIgnoreCase(currentTime)){					
					mEndTime = CommonData.DateFormat.format(new Date()) 
							+ URIencode.encodeURIComponent(" ") + "23:59:59";
				}
				else{
					int yearSelect = Integer.parseInt(mYearMonthSelect.substring(0, 4));
					int monthSelect = Integer.parseInt(mYearMonthSelect.substring(5));
					int days = CommonData.getDaysByYearMonth(yearSelect, monthSelect);
					// The day count from CommonData serves as the last day of the month in the end
					// time.
					mEndTime = mYearMonthSelect + "-" + String.valueOf(days)
							+ URIencode.encodeURIComponent(" ") + "23:59:59";
				}
				
				// Every range starts on day 01 at 00:00:00, with the space between date and time
				// encoded for the query string.
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				
				String getUrl = mHRRecordGetUrl 
						+ "&EmployeeID=" + mEmployeeID
						+ "&StartTime=" + mStartTime
						+ "&EndTime=" + mEndTime;

		        String feedback = HttpSend.get(getUrl);
				
				// A fresh object is filled each time and sent with the message. The handler sets
				// mRecord from it on the main thread, only when it answers the newest read.
				MonthReport record = new MonthReport();
				
				if(true == JsonParse.getMonthReport(feedback, record))
				{
					myHandler.obtainMessage(GET_MONTH_REPORT_SUCCESS, readIndex, 0, record).sendToTarget();
				}else{
					// An answer that does not parse is reported as a failure, like a network
					// error.
					myHandler.sendEmptyMessage(GET_MONTH_REPORT_FAIL);
				}
			}
			catch (Exception e) 
			{
				// Network or parse exceptions reach the same failure message.
				myHandler.sendEmptyMessage(GET_MONTH_REPORT_FAIL);
				e.printStackTrace();  
			} 
		}
	}
	
	private class GetSubEmployeeThread implements Runnable 
	{
		@Override
		public void run() {
			try 
			{
				// Set as soon as the thread runs so further tab presses or swipes during the fetch
				// start no second one.
				isRunGetSub = true;
				
				showProgress(R.string.msg_data_reading);
				
		        String feedback = HttpSend.get(mGetSubEmployee);
				
				// The parsed employees go straight into the shared mListSub that the list view
				// redraws from.
				JsonParse.getSubEmployee(feedback, mListSub);
				
				myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);
			}
			catch (Exception e) 
			{
				isRunGetSub = false;
				// Clearing the flag lets the next tab press or swipe try the fetch again; the
				// month failure message is reused for the toast.
				myHandler.sendEmptyMessage(GET_MONTH_REPORT_FAIL);
				e.printStackTrace();
			} 
		}
	}
}
