/*
 * Shows the employee's overtime requests for one chosen month as table rows. The rows are fetched
 * from a web service on a background thread and handed back to the UI thread through a Handler. A
 * month picker changes the month and refetches. One button opens a screen for a new request, and
 * tapping a row opens a detail screen. Results from those screens either append a row or relabel
 * one, and both then refetch that single request by ID so the row's tap opens the fresh copy.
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
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OverTimeRequestActivity extends BaseActivity{

	/**
	 * Request code for the detail screen; its result is read as an ID_Approval stored under
	 * "ID_OPERATION".
	 */
	public final static int SINGLE_REQUEST_CODE = 1;

	/**
	 * Message codes for myHandler. They are separate from the activity request codes, so
	 * GET_UPDATED_RECORD_SUCCESS and NEW_REQUEST both being 3 does not clash.
	 */
	private static final int GET_RECORD_SUCCESS = 1;
	private static final int GET_RECORD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;
	
	private Button btnLeaveRequestNew;
	private Button mBtnHrReturn;
	private Button mBtnDateSelect;
	private TableLayout tlLeaveRecord;
	
	/**
	 * Records of the selected month in server order. Rows sit in the table in reverse order, so
	 * list index i is child size-1-i. A new request is inserted at index 0 and its row appended
	 * last to keep that mapping.
	 */
	private List<SupperRecord> mListRecord = new ArrayList<SupperRecord>();
	/**
	 * Pairs each shown row with its request ID and is rebuilt on every redraw, so a detail-screen
	 * result can find the row to relabel.
	 */
	private ArrayList<ID_View> mListIDView;

	private String mEmployeeID;
	private String mEmployeeName;
	private String mToken;
	
	/**
	 * Query bounds; both worker threads rewrite these fields before each request.
	 */
	private String mStartTime;
	private String mEndTime;
	private String mOverTimeRecordGetUrl;
	private String mGetUpdatedApprovalUrl;
	/**
	 * ID passed from the UI thread to GetUpdatedApprovalThread; it is set before each start and
	 * cleared after a successful fetch.
	 */
	private String mRequestID;
	private String mYearMonthSelect;
	/**
	 * Result of the single-request refetch, read by the handler on GET_UPDATED_RECORD_SUCCESS.
	 */
	private List<SupperRecord>  mListUpdateRecord;
	public static final int NEW_REQUEST = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.leave_request_main);

			mListIDView = new ArrayList<ID_View>();
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME",
					"");

			mToken = mSP.getString("HR_TOKEN", "");
			// Month-list query scoped to this employee; StartTime, EndTime and Category are
			// appended per fetch. Only the token is percent-encoded.
			mOverTimeRecordGetUrl = "https://www.kq-service.example/Duty/GetSignatures"
					+ "?Token=" + URIencode.encodeURIComponent(mToken)
					+ "&EmployeeID=" + mEmployeeID;
			
			// Same endpoint without the employee filter; the fetch instead picks out a request by
			// SignatureID.
			mGetUpdatedApprovalUrl = "https://www.kq-service.example/Duty/GetSignatures"
					+ "?Token=" + URIencode.encodeURIComponent(mToken);

			initView();

			// The first load runs off the UI thread; the table fills only when the handler gets
			// GET_RECORD_SUCCESS.
			new Thread(new GetLeaveRecordThread()).start();
		} catch (Exception e) {
			showError(e.getMessage());
		}

	}

	private void initView() {
		this.btnLeaveRequestNew = (Button) findViewById(R.id.btn_leave_request_new);
		this.btnLeaveRequestNew
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								OverTimeRequestActivity.this,
								OverTimeRequestNewActivity.class);
						startActivityForResult(intent, NEW_REQUEST);
					}
				});

		this.mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		this.mBtnHrReturn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The picker and both fetch threads parse this as a four-digit year, one separator
		// character, then the month, so it must keep that shape.
		mYearMonthSelect = CommonData.MonthFormat.format(new Date());
		
		this.mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		this.mBtnDateSelect
				.setText(getResources().getString(R.string.msg_date_select)
						+ mYearMonthSelect);
		this.mBtnDateSelect
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						onLeaveDateSelect();
					}
				});

		this.tlLeaveRecord = (TableLayout) findViewById(R.id.tl_leave_request_record);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Clears the table and the ID map, then inflates one row per record from last to first, so the
	 * list's last record ends up on top. A null or empty list only shows a toast. Each row's tap
	 * opens the detail screen with its record.
	 */
	private void updateLeaveRecordList(final List<SupperRecord> listRecord,
			ViewGroup parent) {
		parent.removeAllViews();
		mListIDView.clear();
		if (listRecord == null || listRecord.size() == 0) {
			showToast(R.string.msg_no_record);
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = listRecord.size() - 1; i >= 0; i--) {
				final OverTimeRecord record = (OverTimeRecord) listRecord.get(i);
				final View view = inflater.inflate(R.layout.leave_request_row,
						null);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_approval_status);
				textView.setText(record.mApprovalStatusDisp);
				textView = (TextView) view.findViewById(R.id.tv_leave_request_employee);
				textView.setText(record.mEmployeeName);
				textView = (TextView) view
						.findViewById(R.id.tv_leave_request_type);
				textView.setText(record.mOverTimeType);
				textView = (TextView) view
						.findViewById(R.id.tv_leave_request_time);
				StringBuilder sb = new StringBuilder();
				sb.append(record.mOverTimeStartTime);
				sb.append("~");
				sb.append(record.mOverTimeEndTime);
				sb.append(",");
				// The time cell reads start~end, then the total label, the hours and the hour
				// unit; for 8 hours it shows the label, 8, then the unit.
				sb.append(getResources().getString(R.string.msg_total));
				sb.append(record.mOverTimeHours);
				sb.append(getResources().getString(R.string.msg_hour_unit));

				textView.setText(sb.toString());
				textView = (TextView) view
						.findViewById(R.id.tv_leave_request_reason);
				textView.setText(record.mRequestReason);

				parent.addView(view);
				
				ID_View id_view = new ID_View();
				id_view.ID = record.mRequestID;
				id_view.view = view;
				mListIDView.add(id_view);
				// This listener captures the record; updateApprovalControl later replaces it when
				// a refetched copy arrives.
				view.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								OverTimeRequestActivity.this,
								OverTimeRequestDetailActivity.class);
						intent.putExtra("IsMy", true);
						intent.putExtra("RECORD", record);
						startActivityForResult(intent,SINGLE_REQUEST_CODE);
					}
				});
			}	
		}
	}
	
	/**
	 * For each refetched record, finds its index in the full list and swaps that row's tap handler
	 * so the detail screen gets the refetched record. The list and the row's text stay unchanged,
	 * and IDs not in the full list are skipped.
	 */
	private void updateApprovalControl(final List<SupperRecord> listRecord, List<SupperRecord> listRecordAll,
			ViewGroup parent) {
		if (listRecord == null || listRecord.size() == 0) {
			return;
		}
		for (final SupperRecord record : listRecord) {
			for (int i = 0; i < listRecordAll.size();i++) {	
				final SupperRecord recordAll = listRecordAll.get(i);
				if (record.mRequestID.equals(recordAll.mRequestID) ) {
					// rows were added in reverse list order
					final View view = parent.getChildAt(listRecordAll.size() - 1 - i);
					// With 4 records, a match at index 0 is child 3, the last row.
					view.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(
									OverTimeRequestActivity.this,
									OverTimeRequestDetailActivity.class);
							intent.putExtra("IsMy", true);
							intent.putExtra("RECORD", record);
							startActivityForResult(intent,SINGLE_REQUEST_CODE);
						}
					});
					// Only the first match per ID is handled.
					break;
				}
			}
		}
	}
	
	/**
	 * Handles both child screens. For a detail result whose ID matches a shown row, it sets the
	 * row status to msg_have_revoke and refetches the request. For a new request, it adds the
	 * record and its row, then refetches it the same way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SINGLE_REQUEST_CODE) {
			ID_Approval id_approval = (ID_Approval) data.getParcelableExtra("ID_OPERATION");
			// A null or empty ID leaves every row unchanged.
			if (id_approval.mRequestID == null || id_approval.mRequestID.isEmpty()) {
				return;
			}
			for (ID_View id_view : mListIDView) {
				if (id_view.ID.equalsIgnoreCase(id_approval.mRequestID)) {	
					this.mRequestID = id_approval.mRequestID;
					new Thread(new GetUpdatedApprovalThread()).start();
					
					TextView textView = (TextView) id_view.view
							.findViewById(R.id.tv_approval_status);
					// Set at once from the result; the refetch only updates the row's tap handler,
					// not this text.
					textView.setText(R.string.msg_have_revoke);
					break;
				}	
			}
		} else if (requestCode == NEW_REQUEST) {
			final OverTimeRecord record = (OverTimeRecord) data.getParcelableExtra("RECORD");
			if (record == null) {
				return;
			}
			// With 3 existing records, the new row appended below becomes child 3, which is size 4
			// minus 1 minus index 0, matching updateApprovalControl.
			mListRecord.add(0, record);
			final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.leave_request_row,null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_approval_status);
			textView.setText(record.mApprovalStatusDisp);
			textView = (TextView) view.findViewById(R.id.tv_leave_request_employee);
			textView.setText(record.mEmployeeName);
			textView = (TextView) view
					.findViewById(R.id.tv_leave_request_type);
			textView.setText(record.mOverTimeType);
			textView = (TextView) view
					.findViewById(R.id.tv_leave_request_time);
			StringBuilder sb = new StringBuilder();
			sb.append(record.mOverTimeStartTime);
			sb.append("~");
			sb.append(record.mOverTimeEndTime);
			sb.append(",");
			sb.append(getResources().getString(R.string.msg_total));
			sb.append(record.mOverTimeHours);
			sb.append(getResources().getString(R.string.msg_hour_unit));

			textView.setText(sb.toString());
			textView = (TextView) view
					.findViewById(R.id.tv_leave_request_reason);
			textView.setText(record.mRequestReason);

			// Added whatever month the picker currently shows.
			tlLeaveRecord.addView(view);
			view.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							OverTimeRequestActivity.this,
							OverTimeRequestDetailActivity.class);
					intent.putExtra("IsMy", true);
					intent.putExtra("RECORD", record);
					startActivityForResult(intent,SINGLE_REQUEST_CODE);
				}
			});
			
			ID_View id_view = new ID_View();
			id_view.ID = record.mRequestID;
			id_view.view = view;
			mListIDView.add(id_view);
			
			// Set before the thread starts because the thread reads it when it runs.
			this.mRequestID = record.mRequestID;
			new Thread(new GetUpdatedApprovalThread()).start();
		}
	}
	
	/**
	 * Opens a dialog with two cyclic wheels preset to mYearMonthSelect: years 2015 to 2044 and
	 * months 01 to 12. Confirming a different month stores it, updates the button text and
	 * refetches.
	 */
	private void onLeaveDateSelect() {

		final String[] yearItems = new String[30];

		int i = 0;
		int startYear = 2015;
		while (i < 30) {
			yearItems[i] = String.valueOf(startYear + i);
			i++;
		}

		int j = 0;
		final String[] monthItems = new String[12];
		while (j < 12) {
			monthItems[j] = String.valueOf(j + 1);
			// Pads to two digits so the confirmed value has the same shape as the formatted month.
			if (monthItems[j].length() < 2) {
				monthItems[j] = "0" + monthItems[j];
			}
			j++;
		}

		View pickerMonthView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.picker_month, null);
		final WheelView yearWheel = (WheelView) pickerMonthView
				.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) pickerMonthView
				.findViewById(R.id.monthwheel);
		
		int year = Integer.parseInt(this.mYearMonthSelect.substring(0, 4));
		int month = Integer.parseInt(this.mYearMonthSelect.substring(5));
		
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		oBuilder.setView(pickerMonthView);
		// 年份的控制器
		yearWheel.setAdapter(new StrericWheelAdapter(yearItems));
		// The wheel index is the offset from startYear: a year eight past 2015 gives index 8, and
		// month 1 gives index 0.
		yearWheel.setCurrentItem(year - startYear);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// 月份的控制器
		monthWheel.setAdapter(new StrericWheelAdapter(monthItems));
		monthWheel.setCurrentItem(month - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// 设置"日期选择"面板的标题
		oBuilder.setTitle(R.string.msg_time_select);
		// 为"日期选择"面板设置按钮
		oBuilder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						StringBuffer month = new StringBuffer();
						month.append(yearWheel.getCurrentItemValue());
						month.append("-");
						month.append(monthWheel.getCurrentItemValue());

						// An unchanged month skips the network call.
						if (!mYearMonthSelect.equalsIgnoreCase(month.toString())) {
							mYearMonthSelect = month.toString();
							mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
							new Thread(new GetLeaveRecordThread()).start();
						}
						dialog.cancel();// 取消弹出框

					}
				});
		oBuilder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();// 取消弹出框
					}
				});
		oBuilder.show();
	}
	
	/**
	 * Loads the selected month in the background. It builds first-day and last-day bounds, queries
	 * with Category=1, parses into a fresh list and posts success or failure to myHandler.
	 */
	private class GetLeaveRecordThread implements
			Runnable {

		@Override
		public void run() {

			try {
				showProgress(R.string.msg_data_reading);
				DateFormat dfm = CommonData.MonthFormat;
				String CurMonth = dfm.format(new Date());
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int month = Integer.parseInt(mYearMonthSelect.substring(5));
				
				// The last day comes from CommonData.getDaysByYearMonth, and the space between
				// date and time is encoded. For a 30-day month the range runs from day 01 00:00:00
				// to day 30 23:59:59.
				mEndTime = mYearMonthSelect + "-" + String.valueOf(CommonData.getDaysByYearMonth(year, month)) + URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") + "00:00:00";
				
				String responseString = HttpSend.get(mOverTimeRecordGetUrl
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime + "&Category=1");

				// A new list is assigned rather than cleared, so the handler redraws from exactly
				// this response.
				mListRecord = new ArrayList<SupperRecord>();

				JsonParse.getRequestRecord(responseString, mListRecord);

				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			} catch (Exception e) {
				// On failure the handler shows a server toast and hides progress; the table keeps
				// its rows.
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				e.printStackTrace();
			}

		}

	}

	/**
	 * Refetches one request by mRequestID within the selected month and parses it into
	 * mListUpdateRecord. On success it posts GET_UPDATED_RECORD_SUCCESS; errors are only logged
	 * and no message is posted.
	 */
	private class GetUpdatedApprovalThread implements
			Runnable {
		
		@Override
		public void run() {
			try {
				// An empty ID means no refetch is pending.
				if (mRequestID.isEmpty()) {
					return;
				}
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int month = Integer.parseInt(mYearMonthSelect.substring(5));

				mEndTime = mYearMonthSelect
						+ "-"
						+ String.valueOf(CommonData.getDaysByYearMonth(year,
								month)) + URIencode.encodeURIComponent(" ")
						+ "23:59:59";
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				String responseString = HttpSend.get(mGetUpdatedApprovalUrl
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime + "&SignatureID=" + mRequestID);
				mListUpdateRecord = new ArrayList<SupperRecord>();
				JsonParse.getRequestRecord(responseString, mListUpdateRecord);
				myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);
				// Cleared only after the message is sent; after an exception the ID stays set.
				mRequestID = "";
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Created during construction on the activity's thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler myHandler = new MyHandler();

	/**
	 * GET_RECORD_SUCCESS redraws the table and GET_RECORD_FAIL shows a toast; both hide the
	 * loader's progress. Exceptions are logged and dropped.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_RECORD_SUCCESS:
					updateLeaveRecordList(mListRecord,tlLeaveRecord);

					hideProgress();
					break;
				case GET_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
					
				case GET_UPDATED_RECORD_SUCCESS:
					// The refetch showed no progress, so none is hidden here.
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
	 * Back finishes the activity and still passes the key on, focus and camera keys are consumed,
	 * and menu opens the options menu before the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	
}
