/*
 * Lets an employee fill in an overtime request form and submit it to the HR server. On creation it
 * builds request URLs from the stored token and employee ID. It then starts a worker thread that
 * fetches the overtime types; results come back as message codes to a Handler, which updates the
 * form or shows a toast. Start and end times are edited in wheel-picker dialogs that also
 * recompute the hours field. Submitting checks the form, then a second worker sends the request
 * and, on success, builds an OverTimeRecord; the return button or Back key hands that record to
 * the caller with result code NEW_REQUEST.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.DayHour;
import com.lannelix.facehr.model.DetailRequestType;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.timewheel.OnWheelChangedListener;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class OverTimeRequestNewActivity extends BaseActivity {
	
	private TextView tvRequestName;
	private TextView tvRequestTime;
	private TextView tvOverTimeType;
	private TextView tvIsTurnRest;
	private TextView tvOverTimeStartTime;
	private TextView tvOverTimeEndTime;
	private EditText etRequestReason;
	private EditText etRequestHours;
	private Button mBtnHrReturn;
	private Button mBtnRequestCommit;
	private String mDays;
	private String mHours;
	/**
	 * Code of the chosen overtime type, sent as TypeID. It is set to the first type when the types
	 * arrive and changed by the type dialog.
	 */
	private String mSubTypeID;
	/**
	 * Read from shared preferences in onCreate, then reused in the URLs and in the record built
	 * after a successful commit.
	 */
	String mEmployeeID;
	String mEmployeeName;
	String mBranchName;
	
	/**
	 * Base URLs with the token already in the query; each worker thread appends its own parameters
	 * before sending.
	 */
	String mGetTypesUrl;
	String mGetTimeUrl;
	String mCommitRequestUrl;
	
	/**
	 * Filled in place by JsonParse.getRequestType on the worker thread. Its order matches
	 * mLeaveTypes, so a wheel position maps straight back to a type code.
	 */
	private ArrayList<DetailRequestType> mListType;

	//配置几个Message信号
	private static final int GET_TYPE_SUCCESS = 1;//取假类型成功
	private static final int GET_TIME_SUCCESS = 2;//取时间成功
	private static final int GET_TYPE_FAIL = 11;//取假类型失败
	private static final int GET_TIME_FAIL = 12;//取时间失败
	private static final int COMMIT_REQUEST_FAIL = 13;//提交失败
	/**
	 * Has the same value as NEW_REQUEST, but the two never meet: this one is a Handler message
	 * code, while NEW_REQUEST is an activity result code.
	 */
	private static final int COMMIT_REQUEST_SUCCESS = 3;//提交成功
	private static final int SERVER_DATA_EXCEPTION = 4;//服务器返回数据错误
	/**
	 * Passed to setResult whenever the screen is left by the return button or the Back key,
	 * whether or not a request was committed.
	 */
	public static final int NEW_REQUEST = 3;
	/**
	 * Sent by the worker threads for any exception they catch, including parse errors and not only
	 * network faults.
	 */
	private static final int MSG_NETWORK_EXCEPTION = 8;

	/**
	 * Replaced on each commit attempt, so the failure toast shows the server code and description
	 * from this attempt.
	 */
	private RequestResult mResult;
	/**
	 * Stays null until a commit succeeds, so leaving before then returns a "RECORD" extra with no
	 * record in it.
	 */
	private OverTimeRecord mRecord;
	private DayHour mDayHour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs inside one try, so any exception is shown through showError instead of
		// ending the activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.overtime_request_new);
			// Must be loaded before initView, which shows element 0 as the default turn-rest
			// choice.
			mArrayIsTurnRest = getResources().getStringArray(R.array.msg_yes_no);
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mBranchName = mSP.getString("BRANCH_NAME", "");

			// The token is read once here, so a token stored after this activity opens is not used
			// by its requests.
			String token = mSP.getString("HR_TOKEN", "");
			mListType = new ArrayList<DetailRequestType>();

			mGetTimeUrl = "https://www.hrportal.example/Duty/GetTotalDayAndHour?Token="
					+ URIencode.encodeURIComponent(token) + "&EmployeeID="
					+ mEmployeeID;
			mGetTypesUrl = "https://www.hrportal.example/Check/GetAttendType?Token="
					+ URIencode.encodeURIComponent(token);
			mCommitRequestUrl = "https://www.hrportal.example/Signature/AddSignature?Token="
					+ URIencode.encodeURIComponent(token)
					+ "&EmployeeID="
					+ mEmployeeID;

			// Views must exist before the worker thread starts, because the handler writes the
			// loaded types into tvOverTimeType.
			initView();
			mDayHour = new DayHour();

			// The types are fetched only once per activity; until they arrive the type dialog
			// refuses to open.
			new Thread(new GetLeaveTypesThread()).start();
		} catch (Exception ex) {
			showError(ex.getMessage());
		}
	}

	// 控件初始化
	private void initView() {
		// Looks up every view and fills in matching defaults: today 18:00 to today 20:00, with 2
		// hours.
		tvRequestName = (TextView) findViewById(R.id.tv_request_name);
		tvRequestName.setText(mEmployeeName);
		
		tvRequestTime = (TextView)findViewById(R.id.tv_request_time);
		tvRequestTime.setText(CommonData.TimeFormat.format(new Date()));
		
		tvOverTimeType = (TextView) findViewById(R.id.tv_overtime_type);
		
		tvIsTurnRest = (TextView) findViewById(R.id.tv_is_turn_rest);
		tvIsTurnRest.setText(mArrayIsTurnRest[0]);
		
		tvOverTimeStartTime = (TextView) findViewById(R.id.tv_start_time);
		// onTimeSelect reads these texts by fixed character positions (year 0-4, month 5-7, day
		// 8-10, hour 11-13, minute from 14), so any text put here must keep the "yyyy-MM-dd HH:mm"
		// shape.
		tvOverTimeStartTime.setText(CommonData.DateFormat.format(new Date())+" 18:00");
		
		tvOverTimeEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvOverTimeEndTime.setText(CommonData.DateFormat.format(new Date())+" 20:00");
		
		etRequestReason = (EditText)findViewById(R.id.et_request_reason_post);
		etRequestHours = (EditText)findViewById(R.id.et_request_hour);
		// Two hours matches the default 18:00 to 20:00 span set above.
		etRequestHours.setText("2");
		
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		// Does the same as the Back key: returns mRecord under "RECORD" with NEW_REQUEST and
		// closes.
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("RECORD", mRecord);
				setResult(NEW_REQUEST, intent);
				finish();
			}
		});
		
		mBtnRequestCommit = (Button)findViewById(R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnRequestCommit();
			}
		});
		
		ImageButton ibtType = (ImageButton)findViewById(R.id.ibtn_overtime_type_select);
		ibtType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLeaveTypeSelect();
			}
		});
		
		ImageButton ibtIsTurnRest = (ImageButton)findViewById(R.id.ibtn_is_turn_rest_select);
		ibtIsTurnRest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onIsTurnRestSelect();
			}
		});
		
		ImageButton ibtStartTime = (ImageButton)findViewById(R.id.ibtn_start_time_select);
		ibtStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTimeSelect(tvOverTimeStartTime,tvOverTimeStartTime.getText().toString());			
			}
		});
		
		ImageButton ibtEndTime = (ImageButton)findViewById(R.id.ibtn_end_time_select);
		ibtEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTimeSelect(tvOverTimeEndTime,tvOverTimeEndTime.getText().toString());				
			}
		});
	}
	
	// 捕捉数据的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After Back sets the result and calls finish, the key still falls through to
		// super.onKeyDown. Focus and camera keys are consumed here, while Menu opens the options
		// menu and then also falls through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("RECORD", mRecord);
			setResult(NEW_REQUEST, intent);
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA)
			return true;
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			super.openOptionsMenu();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Null until the types have loaded; onLeaveTypeSelect treats null as "not loaded yet".
	 */
	String[] mLeaveTypes = null;
	String[] mArrayIsTurnRest = null;
	/**
	 * Copies the descriptions in list order, so wheel index i maps to mListType.get(i).mCode, and
	 * preselects the first type. An empty list returns early and leaves mLeaveTypes null.
	 */
	private void updateLeaveTypeControl() {
		if (mListType == null || mListType.size() == 0) {
			return;
		}
		mLeaveTypes = new String[mListType.size()];
		int i;
		for (i = 0; i < mListType.size(); i++) {
			mLeaveTypes[i] = mListType.get(i).mDesc;
		}
		tvOverTimeType.setText(mLeaveTypes[0]);
		mSubTypeID = mListType.get(0).mCode;
	}

	private void updateLeaveTimeControl() {
		etRequestHours.setText(mDayHour.mHours);
		return;
	}
	
	/**
	 * 加班类型选择
	 */
	private void onLeaveTypeSelect() {
		// Shows a toast instead of an empty wheel while the types are not loaded, or when the
		// server returned none.
		if (mLeaveTypes == null) {
			this.showToast(R.string.msg_no_overtime_type_select);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View leaveTypesView = inflater.inflate(R.layout.leave_types, null);
		final WheelView leave_types = (WheelView) leaveTypesView
				.findViewById(R.id.leave_type);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(leaveTypesView);

		// The wheel always opens on the first entry, not on the type currently shown.
		leave_types.setAdapter(new StrericWheelAdapter(mLeaveTypes));
		leave_types.setCurrentItem(0);
		leave_types.setCyclic(false);
		leave_types
				.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());


		builder.setTitle(R.string.msg_overtime_type);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The wheel index is used straight as a list index, which holds because
						// mLeaveTypes was built from mListType in the same order.
						mSubTypeID = mListType.get(leave_types.getCurrentItem()).mCode;
						tvOverTimeType.setText(leave_types.getCurrentItemValue());
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	/**
	 * 是否调休选择
	 */
	private void onIsTurnRestSelect() {
		// Reuses the single-wheel layout of the type dialog, filled with the yes/no choices.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View leaveTypesView = inflater.inflate(R.layout.leave_types, null);
		final WheelView leave_types = (WheelView) leaveTypesView.findViewById(R.id.leave_type);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(leaveTypesView);
		
		// Only the shown text is stored; CommitRequestThread compares it with element 0 to decide
		// IsTurnRest.
		leave_types.setAdapter(new StrericWheelAdapter(mArrayIsTurnRest));
		leave_types.setCurrentItem(0);
		leave_types.setCyclic(false);
		leave_types
		.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		
		
		builder.setTitle(R.string.msg_overtime_type);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				tvIsTurnRest.setText(leave_types.getCurrentItemValue());
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * 提交加班申请
	 */
	private void OnRequestCommit() {
		// Checks run in order: type, a positive time span, a reason, and numeric hours. The first
		// failure shows a toast and stops the commit.
		if (tvOverTimeType.getText().toString().isEmpty()) {
			showToast(R.string.msg_overtime_type_can_not_empty);
			return;
		}
		
		// CalTimeDiff is used here as end minus start; zero or less means the end is not after the
		// start.
		long CalTime = CommonData.CalTimeDiff(tvOverTimeStartTime.getText().toString(), tvOverTimeEndTime.getText().toString());
		
		if (CalTime<=0) {
			showToast(R.string.msg_start_time_little_end_time);
			return;
		}
		
		if (etRequestReason.getText().toString().isEmpty()) {
			showToast(R.string.msg_request_reason_post);
			return;
		}
		// the record is built from the hours once the server has taken the request
		try {
			// The hours are parsed only to reject bad text here. CommitRequestThread parses them
			// again when it fills in the record.
			Double.valueOf(etRequestHours.getText().toString());
		} catch (NumberFormatException e) {
			showToast(R.string.msg_request_hour_not_number);
			return;
		}
		/**
		 * 提交申请
		 */
		new Thread(new CommitRequestThread()).start();

	}

	/**
	 * 			选择时间
	 */
	private void onTimeSelect(final TextView tv,String Time) {
		
		//1、计算当年年、月，可选范围
		
		int Year = Integer.parseInt(Time.substring(0,4)),
			Month = Integer.parseInt(Time.substring(5,7)),
			Day = Integer.parseInt(Time.substring(8,10)),
			Hour = Integer.parseInt(Time.substring(11,13)),
			Minute = Integer.parseInt(Time.substring(14));
		// The year wheel covers 30 years, 2015 to 2044, and index = year - 2015. With "2020-03-05
		// 18:30" as input, Year is 2020, Month 3, Day 5, Hour 18 and Minute 30.
		String yearvalue[] = new String[30];
		for (int i = 0; i < 30; i++) {
			yearvalue[i] = String.valueOf(i + 2015);//将i+2015赋给yearvalue[i]
		}
		
		// Months are 1 to 12, so the wheel index is Month - 1.
		String monthvalue[] = new String[12];
		for (int j = 0; j < monthvalue.length; j++) {
			monthvalue[j] = String.valueOf(j + 1);//将j值+1赋给monthvalue[j]
		}
		
		// The day list starts with the length of the month parsed from the text; the change
		// listeners below rebuild it later.
		int daycount = CommonData.getDaysByYearMonth(Year, Month);
		String dayvalue[] = new String[daycount];
		for (int k = 0; k < dayvalue.length; k++) {
			dayvalue[k] = String.valueOf(k + 1);
		}
		
		//可选24小时
		
		String hourvalue[] = new String[24];
		// Hours 0 to 23 are stored unpadded, so the wheel index equals the hour.
		for (int h = 0; h < hourvalue.length; h++) {
			hourvalue[h] = String.valueOf(h);
		}
		//可选60分钟
		
		String minitesvalues[] = new String[60];
		// The minutes 0 to 59 follow the same scheme, so the index equals the minute.
		for (int m = 0; m < minitesvalues.length; m++) {
			minitesvalues[m] = String.valueOf(m);
		}
		
		//2、载入布局
		
		LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View pickerView = infalter.inflate(R.layout.picker_time, null);
		final WheelView yearWheel = (WheelView) pickerView.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) pickerView.findViewById(R.id.monthwheel);
		final WheelView dayWheel = (WheelView) pickerView.findViewById(R.id.daywheel);
		final WheelView hourWheel = (WheelView) pickerView.findViewById(R.id.hourwheel);
		final WheelView minuteWheel = (WheelView) pickerView.findViewById(R.id.minutewheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(pickerView);

		//3、设置Wheel
		
		//3.1年份
		yearWheel.setAdapter(new StrericWheelAdapter(yearvalue));
		// For 2020 the index is 2020 - 2015 = 5.
		yearWheel.setCurrentItem(Year - 2015);//默认选中当前年份
		yearWheel.setCyclic(true);
		yearWheel
				.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		// A year change rebuilds the day list, so February gets 28 or 29 days depending on the
		// year now chosen.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				//根据新年、月更新Wheel
				int daycount = CommonData.getDaysByYearMonth(
						Integer.parseInt(yearWheel.getCurrentItemValue()),
						Integer.parseInt(monthWheel.getCurrentItemValue()));
				String dayvalue[] = new String[daycount];
				for (int k = 0; k < dayvalue.length; k++) {
					dayvalue[k] = String.valueOf(k + 1);
				}
				dayWheel.setAdapter(new StrericWheelAdapter(dayvalue));
			}
		});
		
		//3.2月份
		monthWheel.setAdapter(new StrericWheelAdapter(monthvalue));
		monthWheel.setCurrentItem(Month - 1);//居然是从0开始
		monthWheel.setCyclic(true);
		monthWheel
				.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		// A month change rebuilds the day list in the same way, for example 31 days for month 1
		// and 30 for month 4.
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			// listener
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int daycount = CommonData.getDaysByYearMonth(
						Integer.parseInt(yearWheel.getCurrentItemValue()),
						Integer.parseInt(monthWheel.getCurrentItemValue()));
				String dayvalue[] = new String[daycount];
				for (int k = 0; k < dayvalue.length; k++) {
					dayvalue[k] = String.valueOf(k + 1);
				}
				dayWheel.setAdapter(new StrericWheelAdapter(dayvalue));
			}
		});
		//3.3日期
		dayWheel.setAdapter(new StrericWheelAdapter(dayvalue));
		// Day is 1-based while the wheel index is 0-based, so day 5 is index 4.
		dayWheel.setCurrentItem(Day-1);
		dayWheel.setCyclic(true);
		dayWheel
				.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		
		//3.4小时
		hourWheel.setAdapter(new StrericWheelAdapter(hourvalue));
		hourWheel.setCurrentItem(Hour);
		hourWheel.setCyclic(true);
		hourWheel
				.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		
		//3.5分钟
		minuteWheel.setAdapter(new StrericWheelAdapter(minitesvalues));
		minuteWheel.setCurrentItem(Minute);
		minuteWheel.setCyclic(true);
		minuteWheel
		.setInterpolator(new android.view.animation.AnticipateOvershootInterpolator());
		
		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Each wheel value is padded to two digits, e.g. month "3" becomes "03",
						// so the text keeps the fixed-position shape that this method and the
						// substring(0, 10) date check rely on.
						String mm = monthWheel.getCurrentItemValue();
						if (mm.length() == 1) {
							mm = "0" + mm;
						}
						String dd = dayWheel.getCurrentItemValue();
						if (dd.length() == 1) {
							dd = "0" + dd;
						}
						String hh = hourWheel.getCurrentItemValue();
						if (hh.length() == 1) {
							hh = "0" + hh;
						}
						String min = minuteWheel.getCurrentItemValue();
						if (min.length() == 1) {
							min = "0" + min;
						}
						StringBuffer sb = new StringBuffer();
						sb.append(yearWheel.getCurrentItemValue()).append("-")
								.append(mm).append("-").append(dd).append(" ")
								.append(hh).append(":")
								.append(min);
						// Writes the new time into whichever field opened the picker, then
						// recomputes the hours from both fields.
						tv.setText(sb.toString());
						String startDay = tvOverTimeStartTime.getText().toString();
						String endDay = tvOverTimeEndTime.getText().toString();
						
						long CalTime = CommonData.CalTimeDiff(startDay,endDay);
						// If the end is not after the start, the hours drop to 0 and a toast
						// warns.
						if(CalTime<=0)
						{
							etRequestHours.setText("0");
							showToast(R.string.msg_start_time_little_end_time);
						}else if (!startDay.substring(0, 10).equals(endDay.substring(0, 10))) {
							etRequestHours.setText("0");
							showToast(R.string.msg_start_date_is_not_equal_end_date);
						}
						else {
							// Converts milliseconds to hours with at most two decimals: 18:00 to
							// 20:30 is 9,000,000 ms, shown as 2.5.
							DecimalFormat  df = new DecimalFormat("#.##");
							etRequestHours.setText(df.format((float)(CalTime/1000.0/60.0/60.0)));
						}
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	
	/**
	 * Runs off the main thread and reports only by message codes to myHandler, which does the UI
	 * updates.
	 */
	private class GetLeaveTypesThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String url = mGetTypesUrl + "&Category=1";//1=加班
				String response = HttpSend.get(url);
				// Fills mListType in place; the handler reads it only after GET_TYPE_SUCCESS.
				boolean result = JsonParse.getRequestType(response, mListType);
				if (result == true)
					myHandler.sendEmptyMessage(GET_TYPE_SUCCESS);
				else
					myHandler.sendEmptyMessage(GET_TYPE_FAIL);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	private class GetTimeThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String url = mGetTimeUrl + "&Category=1&StartTime="
						+ URIencode.encodeURIComponent(tvOverTimeStartTime.getText().toString())
						+ "&EndTime="
						+ URIencode.encodeURIComponent(tvOverTimeEndTime.getText().toString());
				String response = HttpSend.get(url);
				boolean result = JsonParse.getDayHour(response, mDayHour);
				if (result == true)
					myHandler.sendEmptyMessage(GET_TIME_SUCCESS);
				else
					myHandler.sendEmptyMessage(GET_TIME_FAIL);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the current form values and sends the whole request as one GET query.
	 */
	private class CommitRequestThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String url = mCommitRequestUrl + "&StartTime="
						+ URIencode.encodeURIComponent(tvOverTimeStartTime.getText().toString())
						+ "&EndTime="
						+ URIencode.encodeURIComponent(tvOverTimeEndTime.getText().toString())
						+ "&TypeID="
						+ mSubTypeID;
				// TotalHour is sent as the text in the hours field, whether typed by the user or
				// computed by the time picker.
				url += "&TotalHour=" + URIencode.encodeURIComponent(etRequestHours.getText().toString()) + "&Describe="
						+ URIencode.encodeURIComponent(etRequestReason.getText().toString());
				// 1: the overtime is turned into time off (the first choice, "Yes"), 0: it is not
				url += "&IsTurnRest=" + (tvIsTurnRest.getText().toString().equals(mArrayIsTurnRest[0]) ? 1 : 0);
				String response = HttpSend.get(url);
				// A new result object per attempt keeps an earlier attempt's error from showing in
				// the failure toast.
				mResult = new RequestResult();
				boolean result = JsonParse.getRequestApproval(response,
						mResult);
				if (!result)
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				else {
					// The record mirrors what was just submitted, with request status 1 and the
					// unapproved label, so the caller can show it without reloading.
					mRecord = new OverTimeRecord();
					mRecord.mRequestID = mResult.mSignatureID;
					mRecord.mInstanceID = mResult.mInstanceID;
					mRecord.mEmployeeID = mEmployeeID;
					mRecord.mEmployeeName = mEmployeeName;
					mRecord.mBranchName = mBranchName;
					mRecord.mApprovalStatusDisp = getResources().getString(R.string.msg_unapproved);
					mRecord.mRequestStatus = 1;
					mRecord.mRequestReason = etRequestReason.getText().toString();
					mRecord.mOverTimeType = tvOverTimeType.getText().toString();
					mRecord.mOverTimeStartTime = tvOverTimeStartTime.getText().toString();
					mRecord.mOverTimeEndTime = tvOverTimeEndTime.getText().toString();
					// This text passed the numeric check in OnRequestCommit before the thread
					// started.
					mRecord.mOverTimeHours = Double.valueOf(etRequestHours.getText().toString());

					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs each message on the looper myHandler was created on. It always hides the progress
	 * indicator before or after the toast or update.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
					
				case GET_TYPE_SUCCESS:
					updateLeaveTypeControl();
					hideProgress();
					break;
				case GET_TYPE_FAIL:
					hideProgress();
					showToast(R.string.msg_get_type_fail);
					break;
				case GET_TIME_SUCCESS:
					updateLeaveTimeControl();
					hideProgress();
					break;
				case GET_TIME_FAIL:
					hideProgress();
					showToast(R.string.msg_get_time_fail);
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					// Adds the server's code and description, read from mResult, to the generic
					// failure text.
					showToast(getResources().getString(R.string.msg_commit_fail)
							+ ":(" + mResult.mCode + ")" + mResult.mErrorDesc);
					break;
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;

				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Created when the activity object is constructed, so the no-argument Handler binds to the
	 * main thread's looper.
	 */
	private Handler myHandler = new MyHandler();
}
