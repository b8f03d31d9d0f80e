/*
 * Shows the signed-in employee's register records for one selected month as table rows, and lets
 * the user change the month, open a record's detail or create a new request. onCreate reads the
 * token and employee ID from mSP, builds two query URLs and starts GetLeaveRecordThread. Each
 * background Runnable fetches with HttpSend, fills mListRecord or mListUpdateRecord through
 * JsonParse and posts a message to MyHandler, which rebuilds or patches the rows.
 * mYearMonthSelect, read as a four-digit year, one separator character and a month, sets the date
 * range of both fetches. Results from the detail and new-request screens arrive in
 * onActivityResult, which sets mRequestID and starts GetUpdatedApprovalThread to refresh that one
 * record.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.ID_View;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterRequestActivity extends BaseActivity{
	private TableLayout tlLeaveRecord;
	private Button mBtnDateSelect;
	private Button mBtnHrReturn;
	private Button btnLeaveRequestNew;
	private String mToken;
	
	/**
	 * The list URL carries EmployeeID, so it returns this employee's records;
	 * mGetUpdatedApprovalUrl leaves it out and is narrowed later by SignatureID.
	 */
	private String mRegisterRecordGetUrl;
	private String mGetUpdatedApprovalUrl;
	private String mStartTime;
	private String mEndTime;
	private String mEmployeeID;
	private String mEmployeeName;
	/**
	 * Request codes for startActivityForResult; they share values with the handler message codes
	 * below, but the two sets are never compared with each other.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	public static final int NEW_REQUEST = 3;
	/**
	 * Written on the UI thread by the month dialog and read by both fetch threads to build the
	 * StartTime and EndTime range.
	 */
	private String mYearMonthSelect;
	private static final int GET_LEAVE_RECORD_SUCCESS = 1;
	private static final int GET_LEAVE_RECORD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;
	
	/**
	 * Pairs each request ID with its row view so onActivityResult can find a row by ID; cleared
	 * and refilled whenever the table is rebuilt.
	 */
	private ArrayList<ID_View> mListIDView;
	private List<SupperRecord> mListRecord = new ArrayList<SupperRecord>();
	private List<SupperRecord> mListUpdateRecord;
	/**
	 * The single ID GetUpdatedApprovalThread queries; set on the UI thread before the thread
	 * starts and reset to "" after a successful fetch.
	 */
	private String mRequestID;
	/**
	 * Created during field initialisation, so the no-argument Handler binds to the looper of the
	 * thread that builds the activity, where the view updates then run.
	 */
	private Handler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.leave_request_main);
			mListIDView = new ArrayList<ID_View>();
			// Missing preferences give empty strings, so both URLs are still built.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mToken = mSP.getString("HR_TOKEN", "");
			
			// The token is URI-encoded, but EmployeeID is appended as stored.
			mRegisterRecordGetUrl = "https://www.attendance.example/Duty/GetSignatures"
					+ "?Token=" + URIencode.encodeURIComponent(mToken)
					+ "&EmployeeID=" + mEmployeeID;
			
			mGetUpdatedApprovalUrl = "https://www.attendance.example/Duty/GetSignatures"
					+ "?Token=" + URIencode.encodeURIComponent(mToken);
			
			initView();
			// The record fetch runs off the calling thread; its result comes back through
			// myHandler.
			Thread thread = new Thread(new GetLeaveRecordThread());
			thread.start();

		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	private void initView() {
		
		btnLeaveRequestNew = (Button) findViewById(R.id.btn_leave_request_new);
		btnLeaveRequestNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterRequestActivity.this,
						RegisterRequestNewActivity.class);
				startActivityForResult(intent, NEW_REQUEST);
			}
		});
		
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// The picker starts on the current month in CommonData.MonthFormat's format.
		mYearMonthSelect = CommonData.MonthFormat.format(new Date());
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(
				R.string.msg_date_select)
				+ mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeaveDateSelect();
			}

		});

		tlLeaveRecord = (TableLayout) findViewById(R.id.tl_leave_request_record);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clears the table and the ID index first, so an empty result leaves no stale rows and only
	 * shows the no-record toast. Rows are added from the last record to the first: with three
	 * records, row 0 shows record 2. Each entry is cast to RegisterRecord, so the list must hold
	 * only that type.
	 */
	private void updateLeaveRecordList(final List<SupperRecord> listRecord,
			ViewGroup container) {
		container.removeAllViews();
		mListIDView.clear();
		// 初始化列表
		if (listRecord == null || listRecord.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// newest first: the list is shown in reverse order
			for (int i = listRecord.size() - 1; i >= 0; i--) {
				final RegisterRecord record = (RegisterRecord) listRecord.get(i);

				View view = inflater.inflate(R.layout.leave_request_row, null);
				
				TextView tvApprovalStatus = (TextView) view
						.findViewById(R.id.tv_approval_status);
				tvApprovalStatus.setText(record.mApprovalStatusDisp);
				
				TextView tvEmployee = (TextView) view
						.findViewById(R.id.tv_leave_request_employee);
				tvEmployee.setText(record.mEmployeeName);

				TextView tvLeaveType = (TextView) view
						.findViewById(R.id.tv_leave_request_type);
				tvLeaveType.setText(record.mRegisterType);

				TextView tvLeaveTime = (TextView) view
						.findViewById(R.id.tv_leave_request_time);
				tvLeaveTime.setText(record.mRegisterTime);

				TextView tvLeaveReason = (TextView) view
						.findViewById(R.id.tv_leave_request_reason);
				tvLeaveReason.setText(record.mRequestReason);
				
				container.addView(view);
				
				ID_View idView = new ID_View();
				idView.ID = record.mRequestID;
				idView.view = view;
				mListIDView.add(idView);

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RegisterRequestActivity.this,
								RegisterRequestDetailActivity.class);
						intent.putExtra("IsMy", true);
						// record is a final per-iteration local, so each row opens its own record.
						intent.putExtra("RECORD", record);
						startActivityForResult(intent, SINGLE_REQUEST_CODE);
					}
				});
				
			}
		}
	}

	/**
	 * For each refreshed record, finds the entry with the same ID and re-binds that row so it
	 * opens the fresh copy. The child index mirrors the reversed order: with five records, a match
	 * at i = 1 is row 5 - 1 - 1 = 3. Only the first match is used.
	 */
	private void updateApprovalControl(final List<SupperRecord> listUpdatateRecord,
			final List<SupperRecord> listRecord, ViewGroup container) {
		// 未审批的变为可查到审批意见
		if (listUpdatateRecord==null) return;
		if (listUpdatateRecord.size()==0) return;
			for (final SupperRecord updateRecord : listUpdatateRecord) {
				for (int i = 0; i < listRecord.size(); i++) {
					if (updateRecord.mRequestID.equals(
							listRecord.get(i).mRequestID)) {
						// rows were added in reverse order of listRecord
						View view = container.getChildAt(listRecord.size() - 1 - i);
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										RegisterRequestActivity.this,
										RegisterRequestDetailActivity.class);
								intent.putExtra("IsMy", true);
								intent.putExtra("RECORD", updateRecord);
								startActivityForResult(intent, SINGLE_REQUEST_CODE);
							}
						});
						break;
					}
				}
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail result carries an ID_Approval; an empty or null ID leaves the list untouched.
		if (requestCode == SINGLE_REQUEST_CODE) {
			ID_Approval operation = (ID_Approval) data.getParcelableExtra("ID_OPERATION");
			if (operation.mRequestID == null
					|| operation.mRequestID.isEmpty())
				return;
			for (ID_View idView : mListIDView) {
				// IDs are compared ignoring case; the matching row is relabelled with the revoke
				// text, and its fresh record is fetched so its click target is updated.
				if (idView.ID.equalsIgnoreCase(operation.mRequestID)) {
					mRequestID = operation.mRequestID;
					Thread thread = new Thread(
							new GetUpdatedApprovalThread());
					thread.start();
					((TextView) idView.view.findViewById(
							R.id.tv_approval_status))
							.setText(R.string.msg_have_revoke);
					break;
				}
			}
			return;
		}else if (requestCode == NEW_REQUEST)
		{
			
			RegisterRecord record = (RegisterRecord) data.getParcelableExtra("RECORD");
			if (record != null) {
				
				// Inserting at index 0 while adding the row at the bottom of the table keeps the
				// reversed mapping used by updateApprovalControl: index 0 maps to the last row,
				// size - 1.
				mListRecord.add(0, record);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.leave_request_row, null);
				
				TextView tvApprovalStatus = (TextView) view
						.findViewById(R.id.tv_approval_status);
				tvApprovalStatus.setText(record.mApprovalStatusDisp);
				
				TextView tvEmployee = (TextView) view
						.findViewById(R.id.tv_leave_request_employee);
				tvEmployee.setText(record.mEmployeeName);

				TextView tvLeaveType = (TextView) view
						.findViewById(R.id.tv_leave_request_type);
				tvLeaveType.setText(record.mRegisterType);

				TextView tvLeaveTime = (TextView) view
						.findViewById(R.id.tv_leave_request_time);
				tvLeaveTime.setText(record.mRegisterTime);

				TextView tvLeaveReason = (TextView) view
						.findViewById(R.id.tv_leave_request_reason);
				tvLeaveReason.setText(record.mRequestReason);
				
				tlLeaveRecord.addView(view);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RegisterRequestActivity.this,
								RegisterRequestDetailActivity.class);
						intent.putExtra("IsMy", true);
						intent.putExtra("RECORD", record);
						startActivityForResult(intent, SINGLE_REQUEST_CODE);
					}
				});
				
				ID_View idView = new ID_View();
				idView.ID = record.mRequestID;
				idView.view = view;
				mListIDView.add(idView);

				// Fetches the stored form of the new request right away so its row is re-bound to
				// the server's copy.
				mRequestID = record.mRequestID;
				Thread thread = new Thread(
						new GetUpdatedApprovalThread());
				thread.start();
			}	
		}
		
	}

	/**
	 * Offers 30 years, 2015 through 2044, and months zero-padded as "01" to "12". The wheels start
	 * at the current selection: "2017-03" gives year index 2017 - 2015 = 2 and month index 3 - 1 =
	 * 2.
	 */
	private void onLeaveDateSelect() {
		final String[] years = new String[30];
		for (int i = 0; i < 30; i++) {
			years[i] = String.valueOf(2015 + i);
		}

		final String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
			if (months[i].length() < 2)
				months[i] = "0" + months[i];
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.picker_month, null);

		int yearSelect = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		int monthSelect = Integer.parseInt(mYearMonthSelect.substring(5));
		// 创建打开列表选项的窗口对象
		final WheelView yearWheel = (WheelView) view
				.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) view
				.findViewById(R.id.monthwheel);

		// 构建一个对话框，用于放置列表选项，时间布局
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				RegisterRequestActivity.this);
		builder.setView(view);

		yearWheel.setAdapter(new StrericWheelAdapter(years));
		yearWheel.setCurrentItem(yearSelect - 2015);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());

		monthWheel.setAdapter(new StrericWheelAdapter(months));
		monthWheel.setCurrentItem(monthSelect - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

		// 为对话框设置标题
		builder.setTitle(R.string.msg_time_select);

		// 为“确定”按钮绑定事件监听器
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds the new selection as year, "-", month, e.g. "2016-07", matching
						// the layout the substring parsing expects.
						StringBuffer sb = new StringBuffer();
						sb.append(yearWheel.getCurrentItemValue()).append("-");
						sb.append(monthWheel.getCurrentItemValue());
						// Only a changed month triggers a refetch; choosing the same month just
						// closes the dialog.
						if (!mYearMonthSelect
								.equalsIgnoreCase(sb.toString())) {
							mYearMonthSelect = sb.toString();
							mBtnDateSelect
									.setText(getResources().getString(
											R.string.msg_date_select)
											+ mYearMonthSelect);
							Thread thread = new Thread(
									new GetLeaveRecordThread());
							thread.start();
						}
						dialog.cancel();
					}
				});
		// 为“取消”按钮绑定事件监听器
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// 创建并显示对话框
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed to super.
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

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any exception in a UI update is only logged, so one bad record does not end the
				// activity.
				switch (msg.what) {
				case GET_LEAVE_RECORD_SUCCESS:
					// Reads mListRecord as just replaced by GetLeaveRecordThread.
					updateLeaveRecordList(mListRecord, tlLeaveRecord);
					hideProgress();
					break;
				case GET_LEAVE_RECORD_FAIL:
					// The progress indicator is hidden on both the success and the failure
					// message.
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				case GET_UPDATED_RECORD_SUCCESS:
					updateApprovalControl(mListUpdateRecord, mListRecord, tlLeaveRecord);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取请假记录
	 */
	private class GetLeaveRecordThread implements Runnable {
		@Override
		public void run() {
			try {
				
				// The progress shown here is hidden by MyHandler when either result message
				// arrives.
				showProgress(R.string.msg_data_reading);
				CommonData.MonthFormat.format(new Date());
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int month = Integer.parseInt(mYearMonthSelect.substring(5));
				// The range covers the whole month. For "2016-02" with 29 days: start "2016-02-01"
				// and end "2016-02-29", each followed by the encoded space and a time, "00:00:00"
				// or "23:59:59".
				mEndTime = mYearMonthSelect + "-"
						+ String.valueOf(CommonData.getDaysByYearMonth(year, month))
						+ URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				final String textResult = HttpSend.get(mRegisterRecordGetUrl
						+ "&StartTime=" + mStartTime + "&EndTime="
						+ mEndTime  + "&Category=5");
				// A new list is assigned before parsing, so mListRecord is not shared with the
				// list the table was last built from.
				mListRecord = new ArrayList<SupperRecord>();
				JsonParse.getRequestRecord(textResult, mListRecord);
				myHandler.sendEmptyMessage(GET_LEAVE_RECORD_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_LEAVE_RECORD_FAIL);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取可以查看审批意见的请假记录
	 */
	private class GetUpdatedApprovalThread implements Runnable {
		@Override
		public void run() {
			try {
				// An empty ID means there is nothing to refresh; after a successful fetch the ID
				// is reset so a stray start does nothing.
				if (mRequestID.isEmpty())
					return;
				// Uses the same month range as GetLeaveRecordThread, so a record outside the
				// selected month is not returned.
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int month = Integer.parseInt(mYearMonthSelect.substring(5));
				mEndTime = mYearMonthSelect + "-"
						+ String.valueOf(CommonData.getDaysByYearMonth(year, month))
						+ URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				final String textResult = HttpSend.get(mGetUpdatedApprovalUrl
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime
						+ "&SignatureID=" + mRequestID);
				mListUpdateRecord = new ArrayList<SupperRecord>();
				JsonParse.getRequestRecord(textResult, mListUpdateRecord);
				// The message is posted before mRequestID is cleared; the handler reads only
				// mListUpdateRecord, so the order does not affect the update.
				myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);
				mRequestID = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
