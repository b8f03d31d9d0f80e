/*
 * Shows one month of daily attendance for one employee as a table of day rows. When the viewer is
 * looking at their own record, a second ViewFlipper page lists their subordinates. onCreate reads
 * the employee, token and month, builds empty day rows through initView, and starts
 * GetDayReportThread, which fetches the month with HttpSend, parses it with JsonParse and posts
 * the list to MyHandler; the handler then fills the matching rows on the UI thread through
 * updateDayReportList. The subordinate list is fetched by GetSubEmployeeThread when the second
 * page is opened, by button or swipe, until one fetch succeeds. Picking another month rebuilds the
 * rows and starts a new fetch, and mReadCount numbers each fetch so only the newest result is
 * drawn; the month chosen in the own view is shared through the TIME_SELECT preference.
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.DayReport;
import com.lannelix.facehr.model.DayReportDetail;
import com.lannelix.facehr.model.SubEmployeeInfo;
import com.lannelix.facehr.sortlistview.SortListView;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own gesture listener; dispatchTouchEvent feeds every touch to the detector so
 * horizontal flings switch between the flipper pages.
 */
public class DayReportActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	
	/**
	 * Child 0 holds the day table; pageIndex tracks which child is shown.
	 */
	private ViewFlipper vfHrRecord;
	private String mHRRecordGetUrl;
	private Animation leftInAnimation, leftOutAnimation, rightInAnimation, rightOutAnimation;
	/**
	 * Number of flipper pages a swipe may move between; onFling keeps pageIndex within 0..pages-1.
	 */
	private int pages = 2;
	/**
	 * beforeIndex keeps the page shown before a button press so the slide direction can be chosen
	 * from the two values.
	 */
	private int pageIndex = 0, beforeIndex = 0;
	private GestureDetector detector;
	private Button mBtnMy, mBtnUnder, mBtnHrReturn, mBtnDateSelect;
	private TextView tvUnderName;
	/**
	 * isMyHR true means the viewer's own record plus the subordinate page; false shows one
	 * subordinate passed in the intent. isRunGetSub stops another subordinate fetch from starting
	 * while one runs or after one has succeeded.
	 */
	private Boolean isMyHR = true, isRunGetSub = false;
	/**
	 * mStartTime and mEndTime are rewritten by each day-report fetch just before it builds its
	 * request.
	 */
	private String mEmployeeID, mEmployeeName, mYearMonthSelect, mStartTime, mEndTime;
	private Thread mGetHRThread, mGetSubThread;
	/**
	 * Last day-report list that passed the mReadCount check in the handler.
	 */
	private List<DayReport> mListRecord;
	private TableLayout tlHrRecord, tlUnderEmployee;
	private SortListView mSubView;
	/**
	 * Filled by JsonParse on the fetch thread, then handed to mSubView by the handler.
	 */
	private ArrayList<SubEmployeeInfo> mListSub;
	/**
	 * Subordinate-list request URL, built in onCreate once mEmployeeID is known.
	 */
	private String mGetSubEmployee;
	private Context mContext;
	private int mReadCount = 0;// 读取日统计的次数, 只显示最后一次读取的结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.day_report_view);
			mContext = this;
			mListSub = new ArrayList<SubEmployeeInfo>();
			// Defaults to the own view when the intent carries no flag.
			isMyHR = getIntent().getBooleanExtra("IsMyHR", true);
			pageIndex = 0;
			detector = new GestureDetector(this);
			if(isMyHR){
				// The own view opens on the current month whatever TIME_SELECT holds.
				mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
				mYearMonthSelect = CommonData.MonthFormat.format(new Date());
			}else{
				mEmployeeID = getIntent().getStringExtra("EmployeeID");
				mEmployeeName = getIntent().getStringExtra("EmployeeName");
				// A subordinate's view follows the month last picked in the own view, or the
				// current month when none is stored.
				mYearMonthSelect = mSP.getString("TIME_SELECT", CommonData.MonthFormat.format(new Date()));
			}
			String strToken = mSP.getString("HR_TOKEN", "");
			// The token is URI-encoded before it goes into the query string.
			mHRRecordGetUrl = "https://www.attendance.example/Check/GetDayStat?Token=" +
					URIencode.encodeURIComponent(strToken);
			// initView has to run before the fetch starts: it creates tlHrRecord and the empty day
			// rows that the handler later matches results against.
			initView();
			mGetHRThread = new Thread(new GetDayReportThread());
			mGetHRThread.start();
			mGetSubEmployee = "https://www.attendance.example/Branch/GetSuborStuff?Token=" +
					URIencode.encodeURIComponent(strToken) + "&EmployeeID=" + mEmployeeID;
		}catch(Exception e){
			// Any setup failure goes to showError rather than propagating out of onCreate.
			showError(e.getMessage());
		}
	}

	/**
	 * Sets up either the page buttons (own view) or the subordinate's name (other view), then the
	 * return and month buttons, the slide animations, the flipper content and the empty day rows
	 * for mYearMonthSelect.
	 */
	private void initView(){
		tvUnderName = (TextView)findViewById(R.id.tv_under_name);
		mBtnMy = (Button)findViewById(R.id.btn_hr_my);
		mBtnUnder = (Button)findViewById(R.id.btn_hr_under);
		if(isMyHR){
			mBtnMy.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mBtnMy.setEnabled(false);
					mBtnUnder.setEnabled(true);	
					// Page 0 can never be past beforeIndex, so this listener ends up with the
					// right-in and right-out animations.
					beforeIndex = pageIndex;
					pageIndex = 0;
					if(pageIndex > beforeIndex){
						vfHrRecord.setInAnimation(leftInAnimation);
						vfHrRecord.setOutAnimation(leftOutAnimation);
					}else{						
						vfHrRecord.setInAnimation(rightInAnimation );
						vfHrRecord.setOutAnimation(rightOutAnimation );						
					}
					vfHrRecord.setDisplayedChild(pageIndex);		
				}});
			
			mBtnUnder.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mBtnUnder.setEnabled(false);
					mBtnMy.setEnabled(true);
					// The subordinate list is fetched on the first visit; later visits reuse
					// mListSub.
					if(!isRunGetSub){
						mGetSubThread = new Thread(new GetSubEmployeeThread());
		        		mGetSubThread.start();
					}
					beforeIndex = pageIndex;
					pageIndex = 1;
					// Coming from page 0 this slides left; pressing it while already on page 1
					// falls to the right animations.
					if(pageIndex > beforeIndex){
						vfHrRecord.setInAnimation(leftInAnimation);
						vfHrRecord.setOutAnimation(leftOutAnimation);
					}else{						
						vfHrRecord.setInAnimation(rightInAnimation );
						vfHrRecord.setOutAnimation(rightOutAnimation );						
					}
		        	vfHrRecord.setDisplayedChild(pageIndex);
		        	
				}});
			
			// The screen starts on page 0, so the own-page button starts disabled.
			mBtnMy.setEnabled(false);
			mBtnMy.setVisibility(View.VISIBLE);
			mBtnUnder.setVisibility(View.VISIBLE);
			tvUnderName.setVisibility(View.GONE);
		}else{
			mBtnMy.setVisibility(View.GONE);
			mBtnUnder.setVisibility(View.GONE);			
			tvUnderName.setVisibility(View.VISIBLE);
			tvUnderName.setText(mEmployeeName);
		}
		
		mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}});
		
		mBtnDateSelect = (Button)findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select)+mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onHrDateSelect();			
			}});

		this.leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		this.leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		this.rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		this.rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		
		vfHrRecord = (ViewFlipper)this.findViewById(R.id.vf_hr_record);
		createVFContent(vfHrRecord);	
		// Day rows live in the table inside the flipper's first child.
		tlHrRecord = (TableLayout)vfHrRecord.getChildAt(0).findViewById(R.id.tl_hr_record);
		
		String strCurrentMonth = CommonData.MonthFormat.format(new Date());
		int lastDay = 0;
		// For the current month the last row is CommonData.getCurrentDay(), so later days get no
		// row; any other month gets rows up to its last day.
		if (mYearMonthSelect.equalsIgnoreCase(strCurrentMonth)) 
			lastDay = CommonData.getCurrentDay();
		else {
			// Expects a four-digit year first and the month from index 5 on, e.g. "2016-02" gives
			// 2016 and 2.
			int year = Integer.parseInt(mYearMonthSelect.substring(0,4));
			int month = Integer.parseInt(mYearMonthSelect.substring(5));
			lastDay = CommonData.getDaysByYearMonth(year, month);
		}

		createDayReportList(1, lastDay, mYearMonthSelect, tlHrRecord);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the own view clears the shared month, so a subordinate's view closing leaves the
		// choice in place for later subordinate views.
		if(isMyHR){
			SharedPreferences.Editor ed = mSP.edit();
			ed.remove("TIME_SELECT");
			ed.commit();
		}		
	}
	
	/**
	 * Replaces all flipper children with a freshly inflated day table at index 0; in the own view
	 * it also builds the subordinate list view over the same flipper and mListSub.
	 */
	private void createVFContent(ViewGroup vg){
        // 移除之前的View信息
        vg.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        vg.addView(inflater.inflate(R.layout.hr_table, null));
        if(isMyHR){
        	mSubView = new SortListView(mContext,vg,mListSub);
        }
	}
	
	/**
	 * Rows are added from last down to first, so the newest day is the table's first child. The
	 * day text is zero-padded to two digits, e.g. 5 becomes "05", which updateDayReportList relies
	 * on when matching dates.
	 */
	private void createDayReportList(int first, int last, String yearMonth, ViewGroup vg){		
        // 移除之前的View信息
        vg.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        for(int i = last; i >=first; i--){
        	 	View dayReportRowView = inflater.inflate(R.layout.day_report_row, null);
	             TextView tvDate = (TextView)dayReportRowView.findViewById(R.id.tv_day_report_date);
	             String strDay = String.valueOf(i);
	             if(i < 10)
	            	 strDay = "0"+strDay;
	            tvDate.setText(strDay);
	            
	            // Sun, Mon, Tue, Wed, Thu, Fri, Sat
	            String strWeek = CommonData.getDayOfWeekByDate(yearMonth+"-"+strDay);
	            TextView tvWeek = (TextView) dayReportRowView.findViewById(R.id.tv_day_report_week);
	            tvWeek.setText(strWeek);
	            
	            
	            vg.addView(dayReportRowView);
	         
        }
	}
	
	/**
	 * For each record, finds the row whose day text equals the record's date from index 8 on (e.g.
	 * "05"), marks it as a workday, writes the status and reason summary, builds any extra shift
	 * rows and fills each shift's on and off times. Records with no matching row change nothing.
	 */
	private void updateDayReportList(List<DayReport> records, ViewGroup vg){
		// Null or empty results leave the blank rows untouched.
		if(records == null || records.size() == 0)
			return;
		
		int childCount = vg.getChildCount();
		for(DayReport record:records){
			String strDate = record.mHrDate.substring(8);
			// Scans from the last child, that is from day 1 upward.
			for(int i=childCount-1; i >= 0; i--){
				View row = vg.getChildAt(i);
				TextView hrDate = (TextView) row.findViewById(R.id.tv_day_report_date);
				LinearLayout ll = (LinearLayout)row.findViewById(R.id.ll_day_report_date);
				if(strDate.equals(hrDate.getText().toString())){
					ll.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.textview_green_border_corner));
					TextView workday = (TextView)row.findViewById(R.id.tv_day_report_day_status);
					workday.setText(R.string.msg_workday);
					
					TextView tvStatus = (TextView) row.findViewById(R.id.tv_hr_status);
					TextView tvReason = (TextView) row.findViewById(R.id.tv_hr_reason);
					// The status reads normal only when lateness, early leave and absence are all
					// zero; any non-zero one switches it to the red abnormal text.
					if(record.mLateCount == 0 && record.mEarlyCount == 0 && record.mAbsenseHours == 0){
						tvStatus.setText(R.string.msg_normal);
				}
				// The reason joins its parts in the order late, early, absence with commas, e.g.
				// late 2 and absence 3 gives the late text, 2, the times text, a comma, then the
				// absence text, 3 and the hour text.
				if(record.mLateCount != 0){
					tvStatus.setText(R.string.msg_unnormal);
					tvStatus.setTextColor(getResources().getColor(R.color.red));
					tvReason.setText(getResources().getString(R.string.msg_late)+record.mLateCount+
							getResources().getString(R.string.msg_times));
					if(record.mEarlyCount != 0)
						tvReason.setText(tvReason.getText()+","+getResources().getString(R.string.msg_leave_early)+
								record.mEarlyCount+getResources().getString(R.string.msg_times));
				}else{
					if(record.mEarlyCount != 0){
						tvStatus.setText(R.string.msg_unnormal);
						tvStatus.setTextColor(getResources().getColor(R.color.red));
						if(record.mLateCount != 0)
							tvReason.setText(tvReason.getText()+","+getResources().getString(R.string.msg_leave_early)+
									record.mEarlyCount+getResources().getString(R.string.msg_times));
						else
							tvReason.setText(getResources().getString(R.string.msg_leave_early)+
									record.mEarlyCount+getResources().getString(R.string.msg_times));
					}
				}
				if(record.mAbsenseHours != 0){
					tvStatus.setText(R.string.msg_unnormal);
					tvStatus.setTextColor(getResources().getColor(R.color.red));
					// A comma is needed only when a late or early part was already written.
					if(record.mLateCount != 0 || record.mEarlyCount != 0){
						tvReason.setText(tvReason.getText()+","+getResources().getString(R.string.msg_absenteeism)+
								record.mAbsenseHours+getResources().getString(R.string.msg_hour));
					}else{
						tvReason.setText(getResources().getString(R.string.msg_absenteeism)+
								record.mAbsenseHours+getResources().getString(R.string.msg_hour));
					}
				}
					int detailSize = record.mListDetail.size();
					final LinearLayout layout_more = (LinearLayout)row.findViewById(R.id.layout_more);
					// 多余4的次数，大于0表示可以展开显示更多的信息
					int row_4 = 0;
					// The first three shifts have fixed cells in the row; shifts from the fourth
					// on go into extra rows of four inside layout_more. With 9 details: 9-4=5, so
					// row_4 = 5/4+1 = 2 and col_offset = 5%4+1 = 2, giving slots 4 to 7 on the
					// first extra row and 8 to 9 on the second.
					if (detailSize > 3){
						detailSize = detailSize - 4;
						row_4 = detailSize/4 + 1;
						// 最后一行显示的列数
						int col_offset = detailSize%4 + 1;
						LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
								for(int k=0; k < row_4; k++){
									View rowView = inflater.inflate(R.layout.day_report_row_more, null);
									// Full rows label all four columns with shift numbers k*4+4 to
									// k*4+7.
									if(k != row_4-1){
						        		((TextView)rowView.findViewById(R.id.tv_work_on_4_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+4));
										((TextView)rowView.findViewById(R.id.tv_work_off_4_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+4));
						                ((TextView)rowView.findViewById(R.id.tv_work_on_5_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+5));
										((TextView)rowView.findViewById(R.id.tv_work_off_5_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+5));
									    ((TextView)rowView.findViewById(R.id.tv_work_on_6_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+6));
										((TextView)rowView.findViewById(R.id.tv_work_off_6_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+6));
									    ((TextView)rowView.findViewById(R.id.tv_work_on_7_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+7));
										((TextView)rowView.findViewById(R.id.tv_work_off_7_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+7));
										layout_more.addView(rowView);
									}else if(col_offset>0){
										// The last row labels only its first col_offset columns;
										// the rest keep the layout's own text.
										for(int j=0; j < col_offset; j++){
											if(j==0){
												((TextView)rowView.findViewById(R.id.tv_work_on_4_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+4+j));
												((TextView)rowView.findViewById(R.id.tv_work_off_4_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+4+j));
											}else if(j==1){
												((TextView)rowView.findViewById(R.id.tv_work_on_5_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+4+j));
												((TextView)rowView.findViewById(R.id.tv_work_off_5_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+4+j));
											}else if(j==2){
												((TextView)rowView.findViewById(R.id.tv_work_on_6_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+4+j));
												((TextView)rowView.findViewById(R.id.tv_work_off_6_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+4+j));
											}else if(j==3){
												((TextView)rowView.findViewById(R.id.tv_work_on_7_disp)).setText(getResources().getString(R.string.msg_work_on)+(k*4+4+j));
												((TextView)rowView.findViewById(R.id.tv_work_off_7_disp)).setText(getResources().getString(R.string.msg_work_off)+(k*4+4+j));
											}
						        		}
										layout_more.addView(rowView);
									}
								}						
					}
					TextView btnMore = (TextView) row.findViewById(R.id.tv_more);
					// The expand toggle is enabled only when extra rows exist; the extra rows
					// start hidden in both cases.
					if(row_4 > 0){
						btnMore.setEnabled(true);
						btnMore.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if(layout_more.getVisibility() == View.VISIBLE)
									layout_more.setVisibility(View.GONE);
								else
									layout_more.setVisibility(View.VISIBLE);
							}
							
						});
					}
					else
						btnMore.setEnabled(false);
					layout_more.setVisibility(View.GONE);
					
	            for(DayReportDetail detail:record.mListDetail){
	            	// Shifts are placed by their own mIndex, not their list position; indices 1 to
	            	// 3 use the fixed cells.
	            	switch(detail.mIndex){
		            	case 1:
		            		TextView tvOnTime1 = (TextView)row.findViewById(R.id.tv_work_on_1);
		            		// A non-zero status turns that time red. A time string is cut to its
		            		// first five characters, e.g. "08:30:00" shows "08:30"; with no time,
		            		// status 11 shows the leave text and any other status leaves the cell
		            		// blank.
		            		if(detail.mOnWorkAttStatus != 0){
		            			tvOnTime1.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String onTime = "";
		            		if(!detail.mOnWorkTime.isEmpty())
		            			onTime = detail.mOnWorkTime.substring(0, 5);
		            		else if(detail.mOnWorkAttStatus == 11)
		            			onTime = getResources().getString(R.string.msg_leave_time);
		            			
		            		tvOnTime1.setText(onTime);
		            		TextView tvOffTime1 = (TextView)row.findViewById(R.id.tv_work_off_1);
		            		if(detail.mOffWorkAttStatus != 0){
		            			tvOffTime1.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String offTime ="";
		            		if(!detail.mOffWorkTime.isEmpty())
		            			offTime = detail.mOffWorkTime.substring(0, 5);
		            		else if(detail.mOffWorkAttStatus == 11)
		            			offTime = getResources().getString(R.string.msg_leave_time);
		            		tvOffTime1.setText(offTime);
		            		break;
		            	case 2:
		            		TextView tvOnTime2 = (TextView)row.findViewById(R.id.tv_work_on_2);
		            		if(detail.mOnWorkAttStatus != 0){
		            			tvOnTime2.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String onTime2 = "";
		            		if(!detail.mOnWorkTime.isEmpty())
		            			onTime2 = detail.mOnWorkTime.substring(0, 5);
		            		else if(detail.mOnWorkAttStatus == 11)
		            			onTime2 = getResources().getString(R.string.msg_leave_time);
		            		tvOnTime2.setText(onTime2);
		            		TextView tvOffTime2 = (TextView)row.findViewById(R.id.tv_work_off_2);
		            		if(detail.mOffWorkAttStatus != 0){
		            			tvOffTime2.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String offTime2 = "";
		            		if(!detail.mOffWorkTime.isEmpty())
		            			offTime2 = detail.mOffWorkTime.substring(0, 5);
		            		else if(detail.mOffWorkAttStatus == 11)
		            			offTime2 = getResources().getString(R.string.msg_leave_time);
		            		tvOffTime2.setText(offTime2);
		            		break;
		            	case 3:
		            		TextView tvOnTime3 = (TextView)row.findViewById(R.id.tv_work_on_3);
		            		if(detail.mOnWorkAttStatus != 0){
		            			tvOnTime3.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String onTime3 = "";
		            		if(!detail.mOnWorkTime.isEmpty())
		            			onTime3 = detail.mOnWorkTime.substring(0, 5);
		            		else if(detail.mOnWorkAttStatus == 11)
		            			onTime3 = getResources().getString(R.string.msg_leave_time);
		            		tvOnTime3.setText(onTime3);
		            		TextView tvOffTime3 = (TextView)row.findViewById(R.id.tv_work_off_3);
		            		if(detail.mOffWorkAttStatus != 0){
		            			tvOffTime3.setTextColor(this.getResources().getColor(R.color.red));
		            		}
		            		String offTime3 = "";
		            		if(!detail.mOffWorkTime.isEmpty())
		            			offTime3 = detail.mOffWorkTime.substring(0, 5);
		            		else if(detail.mOffWorkAttStatus == 11)
		            			offTime3 = getResources().getString(R.string.msg_leave_time);
		            		tvOffTime3.setText(offTime3);
		            		break;
		            	default:
		            		if(detail.mIndex > 3){
		            			// An index of 4 or more maps to extra row (mIndex-4)/4 and column
		            			// (mIndex-4)%4, e.g. mIndex 9 gives row 1, column 1, the
		            			// fifth-column ids. The index has to fall within the rows built
		            			// above from the list size, or getChildAt has no row to return.
		            			int rowIndex = (detail.mIndex - 4)/4;
		            			int colIndex = (detail.mIndex - 4)%4;
		            			
		            			View moreView = layout_more.getChildAt(rowIndex);
		            			if(colIndex == 0){
		            				TextView tvOnTime4 = (TextView)moreView.findViewById(R.id.tv_work_on_4);
				            		if(detail.mOnWorkAttStatus != 0){
				            			tvOnTime4.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String onTime4 = "";
				            		if(!detail.mOnWorkTime.isEmpty())
				            			onTime4 = detail.mOnWorkTime.substring(0, 5);
				            		else if(detail.mOnWorkAttStatus == 11)
				            			onTime4 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOnTime4.setText(onTime4);
				            		TextView tvOffTime4 = (TextView)moreView.findViewById(R.id.tv_work_off_4);
				            		if(detail.mOffWorkAttStatus != 0){
				            			tvOffTime4.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String offTime4 = "";
				            		if(!detail.mOffWorkTime.isEmpty())
				            			offTime4 = detail.mOffWorkTime.substring(0,5);
				            		else if(detail.mOffWorkAttStatus == 11)
				            			offTime4 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOffTime4.setText(offTime4);				            		
		            			}else if(colIndex == 1){
		            				TextView tvOnTime5 = (TextView)moreView.findViewById(R.id.tv_work_on_5);
				            		if(detail.mOnWorkAttStatus != 0){
				            			tvOnTime5.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String onTime5 = "";
				            		if(!detail.mOnWorkTime.isEmpty())
				            			onTime5 = detail.mOnWorkTime.substring(0, 5);
				            		else if(detail.mOnWorkAttStatus == 11)
				            			onTime5 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOnTime5.setText(onTime5);
				            		TextView tvOffTime5 = (TextView)moreView.findViewById(R.id.tv_work_off_5);
				            		if(detail.mOffWorkAttStatus != 0){
				            			tvOffTime5.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String offTime5 = "";
				            		if(!detail.mOffWorkTime.isEmpty())
				            			offTime5 = detail.mOffWorkTime.substring(0,5);
				            		else if(detail.mOffWorkAttStatus == 11)
				            			offTime5 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOffTime5.setText(offTime5);	
		            			}else if(colIndex == 2){
		            				TextView tvOnTime6 = (TextView)moreView.findViewById(R.id.tv_work_on_6);
				            		if(detail.mOnWorkAttStatus != 0){
				            			tvOnTime6.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String onTime6 = "";
				            		if(!detail.mOnWorkTime.isEmpty())
				            			onTime6 = detail.mOnWorkTime.substring(0, 5);
				            		else if(detail.mOnWorkAttStatus == 11)
				            			onTime6 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOnTime6.setText(onTime6);
				            		TextView tvOffTime6 = (TextView)moreView.findViewById(R.id.tv_work_off_6);
				            		if(detail.mOffWorkAttStatus != 0){
				            			tvOffTime6.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String offTime6 = "";
				            		if(!detail.mOffWorkTime.isEmpty())
				            			offTime6 = detail.mOffWorkTime.substring(0,5);
				            		else if(detail.mOffWorkAttStatus == 11)
				            			offTime6 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOffTime6.setText(offTime6);				            			
		            			}else if(colIndex == 3){
		            				TextView tvOnTime7 = (TextView)moreView.findViewById(R.id.tv_work_on_7);
				            		if(detail.mOnWorkAttStatus != 0){
				            			tvOnTime7.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String onTime7 = "";
				            		if(!detail.mOnWorkTime.isEmpty())
				            			onTime7 = detail.mOnWorkTime.substring(0, 5);
				            		else if(detail.mOnWorkAttStatus == 11)
				            			onTime7 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOnTime7.setText(onTime7);
				            		TextView tvOffTime7 = (TextView)moreView.findViewById(R.id.tv_work_off_7);
				            		if(detail.mOffWorkAttStatus != 0){
				            			tvOffTime7.setTextColor(this.getResources().getColor(R.color.red));
				            		}
				            		String offTime7 = "";
				            		if(!detail.mOffWorkTime.isEmpty())
				            			offTime7 = detail.mOffWorkTime.substring(0,5);
				            		else if(detail.mOffWorkAttStatus == 11)
				            			offTime7 = getResources().getString(R.string.msg_leave_time);				            			
				            		tvOffTime7.setText(offTime7);
		            			}
		            		}
		            		break;
	            	}
	            }
				// Each record fills one row, so the scan ends at the first match.
				break;							
				}
			}
		}		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// ViewFlipper里少于2个View时不做滑动处理
		if(vfHrRecord.getChildCount() < 2){
			return true;
		}		
		// A fling changes page only when its horizontal travel exceeds 120 pixels; moving left
		// goes forward, moving right goes back.
		if (e1.getX() - e2.getX() > 120) {			
			this.pageIndex++;
			// pageIndex is incremented first and undone if it would pass the last page, keeping it
			// in 0..pages-1.
			if(this.pageIndex < this.pages){
				this.vfHrRecord.setInAnimation(leftInAnimation);
				this.vfHrRecord.setOutAnimation(leftOutAnimation);
		        this.vfHrRecord.showNext();
		        this.mBtnUnder.setEnabled(false);
		        this.mBtnMy.setEnabled(true);
		        
		        // Same first-visit fetch rule as the subordinate button.
		        if(!isRunGetSub){
					mGetSubThread = new Thread(new GetSubEmployeeThread());
	        		mGetSubThread.start();
				}
			}else{
				this.pageIndex--;
			}
	        return true;
	    } else if (e1.getX() - e2.getX() < -120) {	    	
	    	this.pageIndex--;
	    	// Going below zero resets to 0 without flipping.
	    	if(this.pageIndex >= 0){
				this.vfHrRecord.setInAnimation(rightInAnimation );
				this.vfHrRecord.setOutAnimation(rightOutAnimation );
				this.vfHrRecord.showPrevious();
				this.mBtnUnder.setEnabled(true);
				this.mBtnMy.setEnabled(false);
	    	}else{
	    		this.pageIndex = 0;
	    	}		       
	        return true;
	    }
		// Shorter or vertical flings are left unhandled.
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
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; focus and camera keys are consumed so nothing else reacts to
		// them; menu opens the options menu and still passes the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){
            return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
            super.openOptionsMenu();

		}
        return super.onKeyDown(keyCode, event);
 	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views get the event first so buttons and lists keep working; the value returned is
		// the detector's.
		super.dispatchTouchEvent(ev);
		// 让GestureDetector响应onTouchEvent
		return detector.onTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child consumed also reach the detector.
		return detector.onTouchEvent(event);
	}

	/**
	 * Shows a year and month wheel dialog starting on mYearMonthSelect. Confirming a different
	 * month stores it, relabels the month button, rebuilds the day rows and starts a new fetch.
	 */
	private void onHrDateSelect() {
		// Thirty year labels, 2015 to 2044.
		final String[] year = new String[30];
		for (int i = 0; i < year.length; i++) {
			year[i] = String.valueOf(2015+i);
		}
		final String[] month = new String[12];
		for (int i = 0; i < month.length; i++) {
			month[i] = String.valueOf(i+1);
		}
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_month, null);				// 由布局文件导入
		
		int yearCurrent = Integer.parseInt(mYearMonthSelect.substring(0,4));
		int monthCurrent = Integer.parseInt(mYearMonthSelect.substring(5));
		final WheelView wvYear = (WheelView)view.findViewById(R.id.yearwheel);
		final WheelView wvMonth = (WheelView)view.findViewById(R.id.monthwheel);
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
		dialogBuilder.setView(view);

		StrericWheelAdapter yearAdapter = new StrericWheelAdapter(year);
		wvYear.setAdapter(yearAdapter);
		// The wheel item is the year minus 2015, e.g. 2017 is item 2, so the current year has to
		// lie in 2015..2044; the month item is the month minus 1.
		wvYear.setCurrentItem(yearCurrent-2015);
		wvYear.setCyclic(true);// 可循环滚动
		wvYear.setInterpolator(new AnticipateOvershootInterpolator());
		StrericWheelAdapter monthAdapter = new StrericWheelAdapter(month);
		wvMonth.setAdapter(monthAdapter);
		wvMonth.setCurrentItem(monthCurrent-1);
		wvMonth.setCyclic(true);// 可循环滚动
		wvMonth.setInterpolator(new AnticipateOvershootInterpolator());
		
		dialogBuilder.setTitle(R.string.msg_time_select);
		
		dialogBuilder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String monthSelect = wvMonth.getCurrentItemValue();
				// Single-digit months are padded, e.g. 4 becomes "04", so the result such as
				// "2017-04" has the shape the substring parsing expects.
				if(monthSelect.length()==1)
					monthSelect = "0"+monthSelect;
				StringBuffer sb = new StringBuffer();
				sb.append(wvYear.getCurrentItemValue()).
					   append("-").append(monthSelect);
				// Picking the month already shown only closes the dialog.
				if(!mYearMonthSelect.equalsIgnoreCase(sb.toString())){
					mYearMonthSelect = sb.toString();
					// Only the own view publishes its month for subordinate views.
					if(isMyHR){
						SharedPreferences.Editor ed = mSP.edit();
						ed.putString("TIME_SELECT", mYearMonthSelect);
						ed.commit();
					}
					mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select)+mYearMonthSelect);
					int lastDay = 0;
					String strCurrentMonth = CommonData.MonthFormat.format(new Date());
					if (mYearMonthSelect.equalsIgnoreCase(strCurrentMonth)) 
						lastDay = CommonData.getCurrentDay();
					else{
						int year = Integer.parseInt(mYearMonthSelect.substring(0,4));
						int month = Integer.parseInt(mYearMonthSelect.substring(5));
						lastDay = CommonData.getDaysByYearMonth(year, month);
					}
					// Rows are rebuilt empty before the fetch, so the previous month's results
					// cannot stay on screen.
					createDayReportList(1, lastDay, mYearMonthSelect, tlHrRecord);				
					tlHrRecord.invalidate();
					// Creating the runnable bumps mReadCount, which makes any fetch still in
					// flight stale.
					mGetHRThread = new Thread(new GetDayReportThread());
					mGetHRThread.start();
				}
				dialog.cancel();
				}
			});
			dialogBuilder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}});

			dialogBuilder.show();	
	}
	
	/**
	 * Runs on the thread the activity was created on, so all view updates requested by the fetch
	 * threads happen here.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what)
				{					
					// Only the fetch whose number equals the latest mReadCount is drawn: after
					// picking month A (fetch 2) and then B (fetch 3), A's list arriving with arg1
					// 2 is ignored, but the progress indicator is hidden either way.
					case GET_DAY_REPORT_SUCCESS:
						if(msg.arg1 == mReadCount){// 之前所选月份的结果来迟了, 不显示
							mListRecord = (List<DayReport>) msg.obj;
							updateDayReportList(mListRecord, tlHrRecord);
						}
						hideProgress();
						break;
					// Sent for both day-report and subordinate-list failures, and not checked
					// against mReadCount.
					case GET_DAY_REPORT_FAIL:
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;			
	                case GET_SUB_EMPLOYEE_SUCCESS:
	                	// mListSub was already filled by the fetch thread; the view is refreshed
	                	// from it.
	                	mSubView.UpdateView(mListSub);
	                	if(pageIndex == 1)// 用户已返回自己的页面时不跳转
	                		vfHrRecord.setDisplayedChild(1);
	                	hideProgress();
	                	break;
				}
			} 
			catch (Exception e) {
				// A failure while drawing is logged and the progress indicator is still hidden.
				e.printStackTrace();
				hideProgress();
			}
		}
	}
	
	/**
	 * Message codes for MyHandler, sent by the fetch threads through myHandler.
	 */
	private final static int GET_DAY_REPORT_SUCCESS = 1;
	private final static int GET_DAY_REPORT_FAIL = 2;
	
	/**
	 * Created along with the activity, so its default looper is the UI thread's.
	 */
	private Handler myHandler = new MyHandler();
	private  final static int GET_SUB_EMPLOYEE_SUCCESS = 3;
	
	/**
	 * Fetches one month of day reports for mEmployeeID and posts the parsed list with its fetch
	 * number in arg1.
	 */
	private class GetDayReportThread implements Runnable{
		/**
		 * Set when the runnable is created on the UI thread, not when run starts, so the numbers
		 * follow the order of month picks.
		 */
		private int readIndex = ++mReadCount;// 本次读取的序号
		
		@Override
		public void run() {
			try {
			    showProgress(R.string.msg_data_reading);
				String strCurrentMonth = CommonData.MonthFormat.format(new Date());
				// End time is today at 23:59:59 for the current month, else the month's last day;
				// start is the first at 00:00:00. For "2017-02" outside the current month this
				// gives "2017-02-01 00:00:00" to "2017-02-28 23:59:59", with the space
				// URI-encoded.
				if (mYearMonthSelect.equalsIgnoreCase(strCurrentMonth)) 
					mEndTime = CommonData.DateFormat.format(new Date()) +
							URIencode.encodeURIComponent(" ") + "23:59:59";
				else{
					int year = Integer.parseInt(mYearMonthSelect.substring(0,4));
					int month = Integer.parseInt(mYearMonthSelect.substring(5));
					int lastDay = CommonData.getDaysByYearMonth(year, month);
					mEndTime = mYearMonthSelect+"-"+String.valueOf(lastDay)+
							URIencode.encodeURIComponent(" ") + "23:59:59";
				}
				mStartTime = mYearMonthSelect+"-"+"01"+
						URIencode.encodeURIComponent(" ") + "00:00:00";
	            // The request is the token URL plus the employee and the time range.
	            String strJson = HttpSend.get(mHRRecordGetUrl+"&EmployeeID="+mEmployeeID+"&StartTime="+mStartTime+"&EndTime="+mEndTime); 
	            List<DayReport> listRecord = new ArrayList<DayReport>();
	            // A parse that returns false and any exception both end in GET_DAY_REPORT_FAIL.
	            if(JsonParse.getDayReport(strJson, listRecord))
	            	myHandler.obtainMessage(GET_DAY_REPORT_SUCCESS, readIndex, 0, listRecord).sendToTarget();
	            else
	            	myHandler.sendEmptyMessage(GET_DAY_REPORT_FAIL);
	        } catch (Exception e) {
	        	myHandler.sendEmptyMessage(GET_DAY_REPORT_FAIL);
				e.printStackTrace();
	        } 
		}
	}

	/**
	 * Fetches the subordinate list into mListSub and signals the handler. isRunGetSub stays true
	 * after success, so the list loads once, and is cleared on failure so a later visit retries.
	 */
	private class GetSubEmployeeThread implements Runnable{
		
		@Override
		public void run() {
			try {
				isRunGetSub = true;
			    showProgress(R.string.msg_data_reading);				
	            String strJson = HttpSend.get(mGetSubEmployee);
	            // Parsed straight into the shared mListSub that mSubView displays.
	            JsonParse.getSubEmployee(strJson,mListSub);
	            myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);	            
	        } catch (Exception e) {
	        	isRunGetSub = false;// 读取失败, 下次可再读取
	        	myHandler.sendEmptyMessage(GET_DAY_REPORT_FAIL);
				e.printStackTrace();
	        } 
		}
	}
}
