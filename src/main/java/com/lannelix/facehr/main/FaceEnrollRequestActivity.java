/*
 * Shows one month of face-enrollment requests as table rows, each with a status, employee name,
 * address and images loaded from a comma-separated URL list. A worker thread fetches the selected
 * month's category-8 records, and MyHandler rebuilds the table on the UI thread. The month dialog
 * changes mYearMonthSelect and fetches again. Tapping a row opens the detail screen for a result.
 * On return, the matching row is marked revoked, and a second thread fetches that one record so
 * updateApprovalControl can rebind the row's click to the fresh data. Rows are added in reverse
 * list order, and the rebinding depends on that mapping.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.ID_View;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.ImageLoader;
import com.lannelix.facehr.util.URIencode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 脸部图像请求一览画面
 */
public class FaceEnrollRequestActivity extends BaseActivity {
	/**
	 * Values of msg.what posted by the two worker threads and handled by MyHandler.
	 */
	private static final int GET_FACE_ENROLL_RECORD_SUCCESS = 1;
	private static final int GET_FACE_ENROLL_RECORD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;

	// 详细画面的请求码
	public static final int SINGLE_REQUEST_CODE = 1;

	private Context mContext;

	// HR的token
	private String mToken;

	// 选择的月
	private String mYearMonthSelect;

	// 选择月的1号的日期String
	private String mStartTime;
	/**
	 * Rebuilt by each fetch to cover the last second of the selected month.
	 */
	private String mEndTime;
	// 请求获得各种状态的请假记录的网络路径
	private String mRequestRecordGetUrl;
	/**
	 * Has no EmployeeID and is combined with SignatureID to fetch a single record.
	 */
	private String mGetUpdatedApprovalUrl;
	// 登录者的员工id
	private String mEmployeeID;
	// 登录者的员工姓名
	private String mEmployeeName;
	/**
	 * Set in onActivityResult and cleared by GetUpdatedApprovalThread after it posts its result.
	 */
	private String mRequestID;

	private Button mBtnHrReturn;
	// 请假类别 新建申请
	private Button btnLeaveRequestNew;

	// 选择月的按钮
	private Button mBtnDateSelect;

	// 请假记录的列表布局
	private TableLayout tlLeaveRecord;

	/**
	 * Replaced by each month fetch; its order is the reverse of the table rows, and
	 * updateApprovalControl relies on that.
	 */
	private List<SupperRecord> mListRecord;

	/**
	 * Holds the single refreshed record fetched after the detail screen returns.
	 */
	private List<SupperRecord> mListUpdateRecord;

	// 请假记录detail和解散的id对应表
	private ArrayList<ID_View> mListIDView;

	/**
	 * Created on the UI thread, so the workers' messages are handled there.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Permits every operation on this thread, disk and network included.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			setContentView(R.layout.leave_request_main);
			mContext = this;
			mListIDView = new ArrayList<ID_View>();

			// A missing preference gives an empty string, which is sent as it is.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");

			mToken = mSP.getString("HR_TOKEN", "");
			// The token is percent-encoded, but the employee ID is appended unencoded.
			mRequestRecordGetUrl = "https://www.hr-attendance.example/Duty/GetSignatures?Token="
					+ URIencode.encodeURIComponent(mToken) + "&EmployeeID=" + mEmployeeID;
			mGetUpdatedApprovalUrl = "https://www.hr-attendance.example/Duty/GetSignatures?Token="
					+ URIencode.encodeURIComponent(mToken);

			// 显示
			this.initView();
			// 获得请假记录
			Thread mGetRequestRecord = new Thread(new GetLeaveRecordThread());
			// Started after initView, because the thread reads mYearMonthSelect set there and the
			// handler fills tlLeaveRecord.
			mGetRequestRecord.start();
		} catch (Exception ex) {
			this.showError(ex.getMessage());
		}
	}

	private void initView() {
		// 新建申请按钮
		btnLeaveRequestNew = (Button) findViewById(R.id.btn_leave_request_new);

		// 脸型录入申请不需要显示
		btnLeaveRequestNew.setVisibility(View.GONE);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mYearMonthSelect = CommonData.MonthFormat.format(new Date());
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeaveDateSelect();
			}
		});
		// 请假记录
		tlLeaveRecord = (TableLayout) findViewById(R.id.tl_leave_request_record);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 显示请假记录
	private void updateLeaveRecordList(List<SupperRecord> listApproval, ViewGroup tlApproval) {
		try {
			// Rows and ID mappings are cleared first, so an empty result leaves an empty table, a
			// toast and no stale mappings.
			tlApproval.removeAllViews();
			mListIDView.clear();

			if (listApproval == null || listApproval.size() == 0) {
				this.showToast(R.string.msg_no_record);
				return;
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Walks backwards, so the last record becomes row 0; with 3 records, row 0 is index 2
			// and row 2 is index 0.
			for (int a = listApproval.size() - 1; a >= 0; a--) {
				// If an element is not a FaceEnrollRecord, the cast throws, the catch below ends
				// the loop, and only the rows built so far remain.
				final FaceEnrollRecord record = (FaceEnrollRecord) listApproval.get(a);

				View child = inflater.inflate(R.layout.face_enroll_request_row, null);
				TextView tvApprovalStatus = (TextView) child.findViewById(R.id.tv_approval_status);
				tvApprovalStatus.setText(record.mApprovalStatusDisp);
				TextView tvEmployeeName = (TextView) child.findViewById(R.id.tv_leave_request_employee);
				tvEmployeeName.setText(record.mEmployeeName);

				TextView tvFaceEnrollAddress = (TextView) child.findViewById(R.id.tv_face_enroll_address);
				tvFaceEnrollAddress.setText(record.mFaceEnrollAddress);

				// Empty pieces still add an empty ImageView but load nothing. "a,,b" gives three
				// views, and two of them load; an empty string gives one blank view.
				String[] faceEnrollImages = record.mFaceEnrollImageUrl.split(",");
				LinearLayout ll = (LinearLayout) child.findViewById(R.id.layout_face_enroll_image);
				for (int i = 0; i < faceEnrollImages.length; i++) {
					ImageView iv = new ImageView(mContext);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mParams.setMargins(3, 3, 3, 3);
					iv.setLayoutParams(mParams);
					if (!faceEnrollImages[i].isEmpty()) {
						ImageLoader.load(iv, faceEnrollImages[i]);
					}
					ll.addView(iv);
				}

				tlApproval.addView(child);

				// Lets onActivityResult find a row's view by its request ID.
				final ID_View idView = new ID_View();
				idView.ID = record.mRequestID;
				idView.view = child;
				mListIDView.add(idView);
				// 查看detail
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 请假记录的详细画面
						Intent intent = new Intent(FaceEnrollRequestActivity.this, FaceEnrollRequestDetailActivity.class);
						intent.putExtra("IsMy", true);
						intent.putExtra("RECORD", record);
						startActivityForResult(intent, SINGLE_REQUEST_CODE);
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * For each refreshed record, finds its index i in the full list and rebinds the row at
	 * size-1-i to open the new record; with 5 records, i=1 is row 3. Only the click target
	 * changes, not the row's text.
	 */
	private void updateApprovalControl(List<SupperRecord> listUpdateRecord, List<SupperRecord> listAllRecord,
			ViewGroup tlApproval) {
		if (listUpdateRecord == null || listUpdateRecord.size() == 0)
			return;

		for (final SupperRecord updateRecord : listUpdateRecord) {
			for (int i = 0; i < listAllRecord.size(); i++) {

				if (updateRecord.mRequestID.equals(listAllRecord.get(i).mRequestID)) {
					// 重新为Click绑定事件（行是倒序添加的）
					tlApproval.getChildAt(listAllRecord.size() - 1 - i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 请假记录的详细画面
							Intent intent = new Intent(FaceEnrollRequestActivity.this,
									FaceEnrollRequestDetailActivity.class);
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
		// 请假记录的详细画面返回
		if (requestCode == SINGLE_REQUEST_CODE) {
			// The detail screen returns an ID_Approval; a non-empty request ID means that record
			// was acted on.
			ID_Approval approval = data.getParcelableExtra("ID_OPERATION");
			// 撤销不用更新整个画面
			// 只更新此条信息

			if (approval.mRequestID != null && !approval.mRequestID.isEmpty()) {

				// IDs match case-insensitively. The refetch runs in the background while the
				// status text is set to revoked at once.
				for (ID_View idView : mListIDView) {
					if (idView.ID.equalsIgnoreCase(approval.mRequestID)) {
						mRequestID = approval.mRequestID;
						Thread mGetRequestRecord = new Thread(new GetUpdatedApprovalThread());
						mGetRequestRecord.start();

						// 显示为 已撤销
						TextView tvApprovalStatus = (TextView) idView.view.findViewById(R.id.tv_approval_status);
						tvApprovalStatus.setText(R.string.msg_have_revoke);
						break;
					}
				}
			}
		}
	}

	// 点击选择年月
	private void onLeaveDateSelect() {
		// Year wheel entries run from 2015 to 2044 (30 items). Months are zero-padded, "01" to
		// "12", to match the stored format.
		String[] yearData = new String[30];
		int startYear = 2015;
		for (int i = 0; i < 30; i++) {
			yearData[i] = String.valueOf(startYear + i);
		}
		String[] monthData = new String[12];
		for (int i = 0; i < 12; i++) {
			monthData[i] = String.valueOf(i + 1);
			if (monthData[i].length() < 2) {
				monthData[i] = "0" + monthData[i];
			}
		}

		LayoutInflater mDateInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View datePickerView = mDateInflater.inflate(R.layout.picker_month, null);
		// The current selection sets the wheels' start position; year 2020 gives index 5, and
		// month 3 gives index 2.
		final int yearBack = Integer.parseInt(this.mYearMonthSelect.substring(0, 4));
		final int monthBack = Integer.parseInt(this.mYearMonthSelect.substring(5));
		final WheelView yearWheel = (WheelView) datePickerView.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) datePickerView.findViewById(R.id.monthwheel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(datePickerView);

		yearWheel.setAdapter(new StrericWheelAdapter(yearData));
		yearWheel.setCurrentItem(yearBack - startYear);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.setAdapter(new StrericWheelAdapter(monthData));
		monthWheel.setCurrentItem(monthBack - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// Builds "year-month" from the wheels and fetches again only if it differs from
				// the current selection.
				sb.append(yearWheel.getCurrentItemValue());
				sb.append("-");
				sb.append(monthWheel.getCurrentItemValue());
				if (!mYearMonthSelect.equalsIgnoreCase(sb.toString())) {
					mYearMonthSelect = sb.toString();
					// 显示为选择更新过的日期
					mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
					Thread mGetRequestRecord = new Thread(new GetLeaveRecordThread());
					mGetRequestRecord.start();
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
	 * Back closes the screen without a result, and focus and camera keys are consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if ((keyCode == KeyEvent.KEYCODE_FOCUS) || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求获得请假记录的线程
	 */
	private class GetLeaveRecordThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String json;
				// 当前日期取得
				Date date = new Date();
				CommonData.MonthFormat.format(date);

				int yearSelect = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int monthSelect = Integer.parseInt(mYearMonthSelect.substring(5));

				// Covers the whole month: the first day at 00:00:00 to the last day from
				// getDaysByYearMonth at 23:59:59. For a 30-day month the end is "-30", an encoded
				// space, then "23:59:59".
				mEndTime = mYearMonthSelect + "-" + String.valueOf(CommonData.getDaysByYearMonth(yearSelect, monthSelect))
						+ URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") + "00:00:00";

				// Category=8 limits the reply to this screen's request type.
				json = HttpSend.get(mRequestRecordGetUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime
						+ "&Category=8");
				mListRecord = new ArrayList<SupperRecord>();
				// A parse exception goes to the catch block, and the FAIL message shows a toast.
				JsonParse.getRequestRecord(json, mListRecord);
				myHandler.sendEmptyMessage(GET_FACE_ENROLL_RECORD_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_FACE_ENROLL_RECORD_FAIL);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从detail画面返回，只更新请假记录
	 */
	private class GetUpdatedApprovalThread implements Runnable {
		@Override
		public void run() {
			try {
				String json;
				// Does nothing when no ID is pending. Exceptions are only printed and no message
				// is sent, so the row keeps its old click target.
				if (!mRequestID.isEmpty()) {
					int yearSelect = Integer.parseInt(mYearMonthSelect.substring(0, 4));
					int monthSelect = Integer.parseInt(mYearMonthSelect.substring(5));

					mEndTime = mYearMonthSelect + "-"
							+ String.valueOf(CommonData.getDaysByYearMonth(yearSelect, monthSelect))
							+ URIencode.encodeURIComponent(" ") + "23:59:59";
					mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") + "00:00:00";

					json = HttpSend.get(mGetUpdatedApprovalUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime
							+ "&SignatureID=" + mRequestID);
					mListUpdateRecord = new ArrayList<SupperRecord>();
					JsonParse.getRequestRecord(json, mListUpdateRecord);
					myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);
					mRequestID = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理消息的Handler
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 获得请假记录成功
				case GET_FACE_ENROLL_RECORD_SUCCESS:
					// The table is rebuilt before the progress indicator is hidden.
					updateLeaveRecordList(mListRecord, tlLeaveRecord);
					hideProgress();
					break;
				// 获得请假记录失败
				case GET_FACE_ENROLL_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				// Does not call hideProgress, because the single-record thread never shows it.
				case GET_UPDATED_RECORD_SUCCESS:
					// 给原来的请假记录控件，绑定新的listener事件
					updateApprovalControl(mListUpdateRecord, mListRecord, tlLeaveRecord);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				hideProgress();
				e.printStackTrace();
			}
		}
	}
}
