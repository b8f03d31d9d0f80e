/*
 * Runs the screen for filing a new leave request: it loads the leave types and the day/hour totals
 * from the server, lets the user pick a type and a start and end time on wheel dialogs, checks the
 * form and submits it. Each network call runs on its own worker thread, and that thread reports
 * back only by posting one of the message codes below to MyHandler, which updates the widgets and
 * hides the progress indicator. Worker threads fill shared fields (mListType, mDayHour, mResult,
 * mRecord) before they post, so the handler reads them only after they are set. On leaving, the
 * activity returns mRecord under result code NEW_REQUEST, and mRecord stays null unless a
 * submission succeeded.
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
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.timewheel.OnWheelChangedListener;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class LeaveRequestNewActivity extends BaseActivity {

	/**
	 * Values for Message.what that worker threads post to MyHandler; each one picks a single
	 * branch of handleMessage, so they must stay distinct.
	 */
	private static final int GET_LEAVE_TYPE_SUCCESS = 1;// 获取请假类型成功
	private static final int GET_LEAVE_TIME_SUCCESS = 2;// 获取请假时长成功
	private static final int COMMIT_LEAVE_REQUEST_SUCCESS = 3;// 提交请假申请成功
	private static final int SERVER_DATA_EXCEPTION = 4;// 服务器返回数据异常
	private static final int COMMIT_LEAVE_REQUEST_FAIL = 5;// 提交请假申请失败
	private static final int MSG_NETWORK_EXCEPTION = 8;// 通用网络异常
	private static final int GET_LEAVE_TYPE_FAIL = 11;// 获取请假类型失败
	private static final int GET_LEAVE_TIME_FAIL = 12;// 获取请假时长失败

	/**
	 * Result code passed to setResult on both exits (the return button and the back key), with the
	 * "RECORD" extra attached.
	 */
	public static final int NEW_REQUEST = 3;
	
	private TextView tvLeaveName;
	private TextView tvLeaveTime;
	private TextView tvLeaveType;
	private TextView tvLeaveStartTime;
	private TextView tvLeaveEndTime;
	private EditText etRequestReason;
	private EditText etRequestDays;
	private EditText etRequestHours;
	private Button mBtnHrReturn;
	private Button mBtnRequestCommit;
	/**
	 * Display names shown in the type wheel, in the same order as mListType, so a wheel index is
	 * also a list index; it stays null until the type list has loaded, and onLeaveTypeSelect
	 * relies on that.
	 */
	String[] mLeaveTypes = null;
	/**
	 * Filled by JsonParse.getRequestType on the worker thread and read on the main thread only
	 * after GET_LEAVE_TYPE_SUCCESS arrives.
	 */
	private ArrayList<DetailRequestType> mListType;
	/**
	 * Filled by JsonParse.getDayHour; its mDays and mHours strings are copied into the two edit
	 * boxes when GET_LEAVE_TIME_SUCCESS arrives.
	 */
	private DayHour mDayHour;
	private String mDays;
	private String mHours;
	/**
	 * Code of the chosen leave type, sent as TypeID; set to the first type's code on load and
	 * changed by the type dialog.
	 */
	private String mSubTypeID;
	String mEmployeeID;
	String mEmployeeName;
	String mBranchName;
	String mGetLeaveTypesUrl;
	String mGetLeaveTimeUrl;
	String mCommitLeaveRequestUrl;
	/**
	 * Reply to the last submission; the failure branch of the handler reads its code and error
	 * text.
	 */
	private RequestResult mResult;
	/**
	 * Stays null until a submission succeeds; whatever it holds is handed back to the calling
	 * screen.
	 */
	private LeaveRecord mRecord;

	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * thread where widgets may be changed.
	 */
	private Handler myHandler = new MyHandler();

	/**
	 * Reads the employee data and token from preferences, builds the three base request addresses
	 * with the token URI-encoded, and then starts both loads; any exception is shown through
	 * showError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.leave_request_new);

			// An empty default means a missing preference gives an empty name, ID or token rather
			// than null.
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mBranchName = mSP.getString("BRANCH_NAME", "");
			String token = mSP.getString("HR_TOKEN", "");
			mListType = new ArrayList<DetailRequestType>();
			mGetLeaveTimeUrl = "https://www.attendance.example/Duty/GetTotalDayAndHour?Token="
					+ URIencode.encodeURIComponent(token) + "&EmployeeID=" + mEmployeeID;
			mGetLeaveTypesUrl = "https://www.attendance.example/Check/GetAttendType?Token="
					+ URIencode.encodeURIComponent(token);
			mCommitLeaveRequestUrl = "https://www.attendance.example/Signature/AddSignature?Token="
					+ URIencode.encodeURIComponent(token) + "&EmployeeID=" + mEmployeeID;

			// Views must be bound before the threads start, because GetLeaveTimeThread reads the
			// start and end text views to build its query.
			initView();
			mDayHour = new DayHour();
			new Thread(new GetLeaveTypesThread()).start();
			new Thread(new GetLeaveTimeThread()).start();

		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Binds the widgets, fills in defaults and hooks up the buttons; the start and end defaults
	 * cover today from 00:00 to 23:59.
	 */
	private void initView() {
		tvLeaveName = (TextView) findViewById(R.id.tv_leave_request_name);
		tvLeaveName.setText(mEmployeeName);
		tvLeaveTime = (TextView) findViewById(R.id.tv_leave_request_time);
		tvLeaveTime.setText(CommonData.TimeFormat.format(new Date()));
		tvLeaveType = (TextView) findViewById(R.id.tv_leave_type);
		tvLeaveStartTime = (TextView) findViewById(R.id.tv_start_time);
		// onTimeSelect later parses this text by fixed character positions, so it must stay in the
		// "yyyy-MM-dd HH:mm" layout.
		tvLeaveStartTime.setText(CommonData.DateFormat.format(new Date()) + " 00:00");
		tvLeaveEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvLeaveEndTime.setText(CommonData.DateFormat.format(new Date()) + " 23:59");
		etRequestReason = (EditText) findViewById(R.id.et_request_reason_post);
		etRequestDays = (EditText) findViewById(R.id.et_request_day);
		// Defaults of "0.0" let the numeric check in OnRequestCommit pass before the server totals
		// arrive.
		etRequestDays.setText("0.0");
		etRequestHours = (EditText) findViewById(R.id.et_request_hour);
		etRequestHours.setText("0.0");

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		// Sends mRecord back (null if nothing was submitted) and closes, exactly as the back key
		// does.
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("RECORD", mRecord);
				setResult(NEW_REQUEST, intent);
				finish();
			}
		});

		mBtnRequestCommit = (Button) findViewById(R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnRequestCommit();
			}
		});

		ImageButton ibTypeSelect = (ImageButton) findViewById(R.id.ibtn_leave_type_select);
		ibTypeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLeaveTypeSelect();
			}
		});

		ImageButton ibStartTimeSelect = (ImageButton) findViewById(R.id.ibtn_start_time_select);
		ibStartTimeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTimeSelect(tvLeaveStartTime, tvLeaveStartTime.getText().toString());
			}
		});
		ImageButton ibEndTimeSelect = (ImageButton) findViewById(R.id.ibtn_end_time_select);
		ibEndTimeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTimeSelect(tvLeaveEndTime, tvLeaveEndTime.getText().toString());
			}
		});
	}

	/**
	 * Back returns the same result as the return button and then still falls through to the
	 * default handling; focus and camera keys are consumed; the menu key opens the options menu
	 * before the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("RECORD", mRecord);
			setResult(NEW_REQUEST, intent);
			finish();
		} else {
			if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
				return true;
			} else {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					super.openOptionsMenu();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Builds the wheel labels from mListType and selects the first entry; it does nothing when the
	 * list is null or empty, which leaves mLeaveTypes null.
	 */
	private void updateLeaveTypeControl() {
		int i, itemcount;
		String item;
		if (mListType == null || mListType.size() == 0) {
			return;
		}

		// 更新请假类型列表
		itemcount = mListType.size();
		mLeaveTypes = new String[itemcount];
		for (i = 0; i < itemcount; i++) {
			item = mListType.get(i).mDesc;
			mLeaveTypes[i] = item;
		}

		// With types A and B loaded, the label shows A and mSubTypeID takes A's code until the
		// user picks another type.
		tvLeaveType.setText(mLeaveTypes[0]);
		mSubTypeID = mListType.get(0).mCode;
	}

	/**
	 * Puts the server's totals into the edit boxes, where the user may still change them before
	 * submitting.
	 */
	private void updateLeaveTimeControl() {
		etRequestDays.setText(mDayHour.mDays);
		etRequestHours.setText(mDayHour.mHours);
	}

	/**
	 * Fetches the leave types with Category=2, lets JsonParse fill mListType, and posts success or
	 * failure; any exception is reported as a network error.
	 */
	private class GetLeaveTypesThread implements Runnable {
		public void run() {
			try {
				String strResult = null;
				showProgress(R.string.msg_data_reading);
				strResult = HttpSend.get(mGetLeaveTypesUrl + "&Category=2");
				if (JsonParse.getRequestType(strResult, mListType)) {
					myHandler.sendEmptyMessage(GET_LEAVE_TYPE_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_LEAVE_TYPE_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for the day and hour totals between the current start and end times and lets
	 * JsonParse fill mDayHour; it runs at startup and again after each valid time pick.
	 */
	private class GetLeaveTimeThread implements Runnable {
		public void run() {
			try {
				String strResult = null;
				String url = "";

				showProgress(R.string.msg_data_reading);
				url = mGetLeaveTimeUrl + "&Category=2";
				// The times are URI-encoded because the text contains a space and a colon.
				url += "&StartTime=" + URIencode.encodeURIComponent(tvLeaveStartTime.getText().toString());
				url += "&EndTime=" + URIencode.encodeURIComponent(tvLeaveEndTime.getText().toString());
				strResult = HttpSend.get(url);
				if (JsonParse.getDayHour(strResult, mDayHour)) {
					myHandler.sendEmptyMessage(GET_LEAVE_TIME_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_LEAVE_TIME_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a toast instead of a dialog until the types have loaded; otherwise it opens a wheel
	 * over mLeaveTypes that always starts at the first entry.
	 */
	private void onLeaveTypeSelect() {
		if (mLeaveTypes == null) {
			showToast(R.string.msg_no_leave_type_select);
			return;
		}

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.leave_types, null);

		final WheelView leave_types = (WheelView) textEntryView.findViewById(R.id.leave_type);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);

		leave_types.setAdapter(new StrericWheelAdapter(mLeaveTypes));
		leave_types.setCurrentItem(0);
		leave_types.setCyclic(false);
		leave_types.setInterpolator(new AnticipateOvershootInterpolator());

		builder.setTitle(R.string.msg_leave_type);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				tvLeaveType.setText(leave_types.getCurrentItemValue());
				// The wheel index is used directly in mListType because both arrays were filled in
				// the same order.
				mSubTypeID = mListType.get(leave_types.getCurrentItem()).mCode;
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Checks the form in order (type chosen, start before end, reason filled in, days and hours
	 * numeric) and stops at the first failure with a toast; only a fully valid form starts the
	 * submit thread.
	 */
	private void OnRequestCommit() {
		if (tvLeaveType.getText().toString().isEmpty()) {
			showToast(R.string.msg_leave_type_can_not_empty);
			return;
		}

		// Only a positive difference from CommonData.CalTimeDiff is accepted, so equal start and
		// end times are rejected as well.
		long timeinterval = CommonData.CalTimeDiff(tvLeaveStartTime.getText().toString(), tvLeaveEndTime.getText()
				.toString());
		if (timeinterval <= 0) {
			showToast(R.string.msg_start_time_little_end_time);
			return;
		}

		if (etRequestReason.getText().toString().isEmpty()) {
			showToast(R.string.msg_request_reason_post);
			return;
		}
		// the record is built from the days and hours once the server has taken the request
		try {
			// The parsed values are thrown away; this only makes sure the later Float.valueOf
			// calls in the submit thread will get numbers.
			Float.valueOf(etRequestDays.getText().toString());
			Float.valueOf(etRequestHours.getText().toString());
		} catch (NumberFormatException e) {
			showToast(R.string.msg_request_day_hour_not_number);
			return;
		}

		new Thread(new CommitLeaveRequestThread()).start();
	}

	/**
	 * Sends the form as query parameters, with the times and reason URI-encoded and the day and
	 * hour text sent as typed; on approval it builds mRecord from the form before posting success.
	 */
	private class CommitLeaveRequestThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String url = "";
				String requestResult = "";
				url = mCommitLeaveRequestUrl;
				url += "&StartTime=" + URIencode.encodeURIComponent(tvLeaveStartTime.getText().toString());
				url += "&EndTime=" + URIencode.encodeURIComponent(tvLeaveEndTime.getText().toString());
				url += "&TypeID=" + mSubTypeID;
				url += "&TotalDay=" + etRequestDays.getText().toString();
				url += "&TotalHour=" + etRequestHours.getText().toString();
				url += "&Describe=" + URIencode.encodeURIComponent(etRequestReason.getText().toString());

				requestResult = HttpSend.get(url);

				mResult = new RequestResult();
				// mResult is created before parsing, so the failure branch of the handler always
				// has an object to read.
				if (JsonParse.getRequestApproval(requestResult, mResult)) {
					mRecord = new LeaveRecord();
					mRecord.mRequestID = mResult.mSignatureID;
					mRecord.mInstanceID = mResult.mInstanceID;
					mRecord.mEmployeeID = mEmployeeID;
					mRecord.mEmployeeName = mEmployeeName;
					mRecord.mBranchName = mBranchName;
					mRecord.mApprovalStatusDisp = getResources().getString(R.string.msg_unapproved);
					// A new record starts unapproved, with request status 1 and the unapproved
					// label from resources.
					mRecord.mRequestStatus = 1;
					mRecord.mRequestReason = etRequestReason.getText().toString();
					mRecord.mLeaveType = tvLeaveType.getText().toString();
					mRecord.mLeaveStartTime = tvLeaveStartTime.getText().toString();
					mRecord.mLeaveEndTime = tvLeaveEndTime.getText().toString();
					// Rounds the typed value half-up to two decimals; for example "0.125" becomes
					// 0.13 and "1.5" stays 1.5.
					BigDecimal bigNum = new BigDecimal(Float.valueOf(etRequestDays.getText().toString()));
					mRecord.mLeaveDays = bigNum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					bigNum = new BigDecimal(Float.valueOf(etRequestHours.getText().toString()));
					mRecord.mLeaveHours = bigNum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					myHandler.sendEmptyMessage(COMMIT_LEAVE_REQUEST_SUCCESS);

				} else {
					myHandler.sendEmptyMessage(COMMIT_LEAVE_REQUEST_FAIL);
				}

			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the current text by fixed positions, so "2016-03-07 09:05" gives year 2016, month 3,
	 * day 7, hour 9 and minute 5, then opens a five-wheel dialog starting at that time; on OK it
	 * writes the new time back into tv and, if start is still before end, fetches the totals
	 * again.
	 */
	private void onTimeSelect(final TextView tv, String timeoriginal) {
		int i;
		int pos;

		// 拾取时间
		int year = Integer.parseInt(timeoriginal.substring(0, 4));
		int month = Integer.parseInt(timeoriginal.substring(5, 7));
		int day = Integer.parseInt(timeoriginal.substring(8, 10));
		int hour = Integer.parseInt(timeoriginal.substring(11, 13));
		int minute = Integer.parseInt(timeoriginal.substring(14));

		// The year wheel holds 30 entries, 2015 to 2044; a year of 2016 gives wheel index 2016 -
		// 2015 = 1.
		int beginYear = 2015;
		int endYear = 2044;

		String[] years = new String[endYear - beginYear + 1];
		for (i = 0; i < endYear - beginYear + 1; i++) {
			years[i] = String.valueOf(beginYear + i);
		}

		String[] months = new String[12];
		for (i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}

		// The day wheel's length follows the starting year and month, for example 29 entries for a
		// month that CommonData.getDaysByYearMonth reports as 29 days long.
		int dayCount = CommonData.getDaysByYearMonth(year, month);
		String[] days = new String[dayCount];
		for (i = 0; i < dayCount; i++) {
			days[i] = String.valueOf(i + 1);
		}

		String[] hours = new String[24];
		for (i = 0; i < 24; i++) {
			hours[i] = String.valueOf(i);
		}

		String[] minutes = new String[60];
		for (i = 0; i < 60; i++) {
			minutes[i] = String.valueOf(i);
		}

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.picker_time, null);

		final WheelView yearWheel = (WheelView) textEntryView.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) textEntryView.findViewById(R.id.monthwheel);
		final WheelView dayWheel = (WheelView) textEntryView.findViewById(R.id.daywheel);
		final WheelView hourWheel = (WheelView) textEntryView.findViewById(R.id.hourwheel);
		final WheelView minuteWheel = (WheelView) textEntryView.findViewById(R.id.minutewheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);

		yearWheel.setAdapter(new StrericWheelAdapter(years));
		pos = year - beginYear;
		yearWheel.setCurrentItem(pos);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// Changing the year rebuilds the day wheel for the newly selected year and month, so a
		// leap-year February gains or loses its last day.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int y = Integer.parseInt(yearWheel.getCurrentItemValue());
				int m = Integer.parseInt(monthWheel.getCurrentItemValue());
				int dc = CommonData.getDaysByYearMonth(y, m);
				String[] d = new String[dc];
				for (int j = 0; j < dc; j++) {
					d[j] = String.valueOf(j + 1);
				}
				dayWheel.setAdapter(new StrericWheelAdapter(d));
			}
		});

		monthWheel.setAdapter(new StrericWheelAdapter(months));
		pos = month - 1;
		monthWheel.setCurrentItem(pos);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// Same rebuild as for the year wheel, so moving from a 31-day month to a 30-day month
		// drops day 31.
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int y = Integer.parseInt(yearWheel.getCurrentItemValue());
				int m = Integer.parseInt(monthWheel.getCurrentItemValue());
				int dc = CommonData.getDaysByYearMonth(y, m);
				String[] d = new String[dc];
				for (int j = 0; j < dc; j++) {
					d[j] = String.valueOf(j + 1);
				}
				dayWheel.setAdapter(new StrericWheelAdapter(d));
			}
		});

		// Wheel positions are zero-based, hence day - 1 and month - 1, while hours and minutes
		// start at 0 and map one to one.
		dayWheel.setAdapter(new StrericWheelAdapter(days));
		pos = day - 1;
		dayWheel.setCurrentItem(pos);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

		hourWheel.setAdapter(new StrericWheelAdapter(hours));
		pos = hour;
		hourWheel.setCurrentItem(pos);
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());

		minuteWheel.setAdapter(new StrericWheelAdapter(minutes));
		pos = minute;
		minuteWheel.setCurrentItem(pos);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());

		builder.setTitle(R.string.msg_time_select);

		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String itemtext;

				itemtext = monthWheel.getCurrentItemValue();
				// Pads single-digit values so the result keeps the fixed layout that this method
				// parses next time; for example, a month of "3" becomes "03".
				if (itemtext.length() == 1) {
					itemtext = "0" + itemtext;
				}
				String month = itemtext;

				itemtext = dayWheel.getCurrentItemValue();
				if (itemtext.length() == 1) {
					itemtext = "0" + itemtext;
				}
				String day = itemtext;

				itemtext = hourWheel.getCurrentItemValue();
				if (itemtext.length() == 1) {
					itemtext = "0" + itemtext;
				}
				String hour = itemtext;

				itemtext = minuteWheel.getCurrentItemValue();
				if (itemtext.length() == 1) {
					itemtext = "0" + itemtext;
				}
				String minute = itemtext;

				StringBuffer sb = new StringBuffer();
				// Builds a string such as "2016-03-07 09:05".
				sb.append(yearWheel.getCurrentItemValue()).append("-").append(month).append("-").append(day)
						.append(" ").append(hour).append(":").append(minute);

				tv.setText(sb.toString());

				// The check compares both text views, so it also catches an end time moved before
				// the start; no new totals are fetched in that case.
				long timeinterval = CommonData.CalTimeDiff(tvLeaveStartTime.getText().toString(), tvLeaveEndTime
						.getText().toString());
				if (timeinterval <= 0) {
					showToast(R.string.msg_start_time_little_end_time);
				} else {
					// 获取请假的天数和小时
					new Thread(new GetLeaveTimeThread()).start();
				}
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();

	}
	
	/**
	 * Runs on the main thread and is the only place that widgets change after a load; every branch
	 * hides the progress indicator, and an exception in a branch is printed rather than thrown.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_LEAVE_TYPE_SUCCESS:
					updateLeaveTypeControl();
					hideProgress();
					break;
				case GET_LEAVE_TIME_SUCCESS:
					updateLeaveTimeControl();
					hideProgress();
					break;
				case COMMIT_LEAVE_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;

				case GET_LEAVE_TYPE_FAIL:
					hideProgress();
					showToast(R.string.msg_get_type_fail);
					break;
				case GET_LEAVE_TIME_FAIL:
					hideProgress();
					showToast(R.string.msg_get_time_fail);
					break;
				case COMMIT_LEAVE_REQUEST_FAIL:
					hideProgress();
					// The toast adds the server's code and error text to the failure message, for
					// example ":(12)" followed by the description.
					showToast(getResources().getString(R.string.msg_commit_fail)+":(" + mResult.mCode + ")" + mResult.mErrorDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			}
		}
	}

}
