/*
 * Shows one employee's attendance punches for a chosen month, either the signed-in user's own
 * (with a second swipeable page listing subordinates) or a subordinate's, picked by the "IsMyHR"
 * intent extra. onCreate builds the request URLs and starts GetHrRecordThread; initView lays out
 * one table row per day, and the month dialog rebuilds those rows and starts a new fetch.
 * Background runnables post results to MyHandler, which fills rows on the UI thread. mReadCount
 * ties each fetch to its result so only the newest month's reply is drawn, and isRunGetSub keeps
 * the subordinate list from being fetched again once loaded.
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
import com.lannelix.facehr.model.HrRecord;
import com.lannelix.facehr.model.SubEmployeeInfo;
import com.lannelix.facehr.sortlistview.SortListView;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class HrRecordActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private TableLayout tlUnderEmployee;
	private TextView tvUnderName;
	private Button mBtnHrReturn;
	private Button mBtnDateSelect;
	private SortListView mSubView;

	private Button mBtnMy;
	private Button mBtnUnder;
	private TableLayout tlHrRecord;
	private ViewFlipper vfHrRecord;
	private Animation leftInAnimation, leftOutAnimation;
	private Animation rightInAnimation, rightOutAnimation;
	private GestureDetector detector;
	/**
	 * The flipper has two pages: 0 is the punch table, 1 is the subordinate list; beforeIndex
	 * holds the previous page only to pick the slide direction.
	 */
	private int pages = 2, pageIndex = 0, beforeIndex = 0;

	/**
	 * Kept as "yyyy-MM": code reads the year from substring(0, 4) and the month from substring(5).
	 */
	private String mYearMonthSelect;
	private String mEmployeeID;

	private List<HrRecord> mListRecord;
	private String mHRRecordGetUrl;

	private Context mContext;
	private Boolean isMyHR = true;

	private Thread mGetHRThread;
	private Thread mGetSubThread;

	private static final int GET_HR_REOCRD_SUCCESS = 1;
	private static final int GET_HR_REOCRD_FAIL = 2;
	private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;
	private Handler myHandler = new MyHandler();
	/**
	 * Set true when a subordinate fetch starts and cleared only on failure, so after one success
	 * the list is never requested again.
	 */
	private Boolean isRunGetSub = false;
	private int mReadCount = 0;// 读取考勤的次数, 只显示最后一次读取的结果
	private String mStartTime;
	private String mEndTime;// 时间范围
	private String mEmployeeName;
	private String mGetSubEmployee;
	private ArrayList<SubEmployeeInfo> mListSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.hr_record_view);

			mContext = this;
			mListSub = new ArrayList<SubEmployeeInfo>();

			// Without the extra the screen assumes it is showing the user's own records.
			isMyHR = getIntent().getBooleanExtra("IsMyHR", true);

			pageIndex = 0;
			detector = new GestureDetector(this);

			if (isMyHR) {
				mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
				mYearMonthSelect = CommonData.MonthFormat
						.format(new java.util.Date());
			} else {
				mEmployeeID = getIntent().getStringExtra("EmployeeID");
				mEmployeeName = getIntent().getStringExtra("EmployeeName");
				// Opens a subordinate on the month last picked on the own-record screen, which
				// stores it under TIME_SELECT; falls back to the current month.
				mYearMonthSelect = mSP.getString("TIME_SELECT",
						CommonData.MonthFormat.format(new java.util.Date()));
			}

			String token = mSP.getString("HR_TOKEN", "");
			mHRRecordGetUrl = "https://www.hr-portal.example/duty/GetDayDuty?"
					+ "Token=" + URIencode.encodeURIComponent(token);
			initView();

			// The runnable's readIndex is taken here on the UI thread when it is constructed,
			// before the thread runs.
			mGetHRThread = new Thread(new GetHrRecordThread());// 读取考勤
			mGetHRThread.start();

			// Built after the record thread starts; the subordinate thread is only started later
			// by a tap or swipe, so it is set by then.
			mGetSubEmployee = "https://www.hr-portal.example/Branch/GetSuborStuff?"
					+ "Token=" + URIencode.encodeURIComponent(token)
					+ "&EmployeeID=" + mEmployeeID;

		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	private void initView() {
		tvUnderName = (TextView) findViewById(R.id.tv_under_name);
		mBtnMy = (Button) findViewById(R.id.btn_hr_my);
		mBtnUnder = (Button) findViewById(R.id.btn_hr_under);

		if (isMyHR) {
			mBtnMy.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					mBtnMy.setEnabled(false);
					mBtnUnder.setEnabled(true);

					// pageIndex becomes 0 and beforeIndex is never negative, so this branch always
					// slides in from the right.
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

			mBtnUnder.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					mBtnUnder.setEnabled(false);
					mBtnMy.setEnabled(true);

					// Starts the load only if none has run or the last one failed; a load already
					// in flight or done is not repeated.
					if (!isRunGetSub) {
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

			// Own records are shown first, so their button starts disabled to mark the current
			// page.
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
		mBtnHrReturn.setOnClickListener(new Button.OnClickListener() { // 返回键
					public void onClick(View v) {
						finish();
					}
				});

		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources()
				.getString(R.string.msg_date_select) + mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						onHrDateSelect();
					}
				});

		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		vfHrRecord = (ViewFlipper) findViewById(R.id.vf_hr_record);
		createVFContent(vfHrRecord);

		// 获取第一页面上的TableLayout
		View tmpView = vfHrRecord.getChildAt(0);
		// Rows are added to the table inside the flipper's first page, not to the flipper itself.
		tlHrRecord = (TableLayout) tmpView.findViewById(R.id.tl_hr_record);

		
		String currentYearMonth = CommonData.MonthFormat
				.format(new java.util.Date());
		int dayFrom = 1;
		int dayTo = 1;

		// For the current month rows stop at today; for any other month they run to its last day,
		// taken from the year and month parts of the string.
		if (mYearMonthSelect.equalsIgnoreCase(currentYearMonth)) {
			dayTo = CommonData.getCurrentDay();
		} else {
			dayTo = CommonData.getDaysByYearMonth(
					Integer.parseInt(mYearMonthSelect.substring(0, 4)),
					Integer.parseInt(mYearMonthSelect.substring(5)));
		}

		createHrRecordList(dayFrom, dayTo, tlHrRecord);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the month shared with subordinate screens only when the own-record screen closes,
		// so opening a subordinate from here still sees the chosen month.
		if (isMyHR) {
			SharedPreferences.Editor Edit = mSP.edit();
			Edit.remove("TIME_SELECT");
			Edit.commit();
		}
	}

	/**
	 * Rebuilds the flipper from scratch: the punch table always, and the subordinate list only for
	 * the user's own view, which is what gives onFling a second page.
	 */
	private void createVFContent(ViewGroup group) {
		group.removeAllViews();

		LayoutInflater vfInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View table1 = vfInflater.inflate(R.layout.hr_table, null);
		group.addView(table1);

		if (isMyHR) {
			mSubView = new SortListView(mContext, group, mListSub);
		}
	}

	/**
	 * Clears the table and adds one row per day in descending order, labelled with a two-digit
	 * day; dayFrom 1 and dayTo 3 give rows 03, 02, 01, newest first.
	 */
	private void createHrRecordList(int dayFrom, int dayTo, ViewGroup group) {
		group.removeAllViews();

		LayoutInflater hrInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int day = dayTo; day >= dayFrom; day--) {
			View hrRow = hrInflater.inflate(R.layout.hr_record_row, null);
			TextView tvHrDate = (TextView) hrRow
					.findViewById(R.id.tv_hr_record_date);
			String showTime = (day < 10) ? "0" + String.valueOf(day)
					: String.valueOf(day);
			tvHrDate.setText(showTime);

			group.addView(hrRow);
		}
	}

	/**
	 * Writes each punch time into the row whose label matches the record's day. Rows must already
	 * exist from createHrRecordList; an empty or null list leaves them untouched.
	 */
	private void updateHrRecordList(List<HrRecord> listRecord, ViewGroup group) {
		if (listRecord == null || listRecord.size() == 0)
			return;

		String hrDay;
		String hrTime;
		TextView tvDate;
		TextView tvTime;
		int count = group.getChildCount();

		for (HrRecord temp : listRecord) {
			// Everything from index 8 of the date is the day part, already two digits, so it
			// compares directly with the zero-padded row labels.
			hrDay = temp.mHrDate.substring(8);
			// Keeps hours and minutes only, the first five characters of the time.
			hrTime = temp.mHrTime.substring(0, 5);

			for (int i = count - 1; i >= 0; i--) {
				View hrRow = group.getChildAt(i);
				tvDate = (TextView) hrRow.findViewById(R.id.tv_hr_record_date);
				if (hrDay.equals(tvDate.getText().toString())) {
					tvTime = (TextView) hrRow.findViewById(R.id.tv_hr_time);
					String existText = tvTime.getText().toString();
					// Several punches on one day are appended to the same cell, separated by two
					// spaces.
					if (existText.isEmpty()) {
						tvTime.setText(hrTime);
					} else {
						tvTime.setText(existText + "  " + hrTime);
					}

					// A non-zero isValid turns the whole cell red, including times added earlier.
					if (temp.isValid != 0) {
						tvTime.setTextColor(getResources()
								.getColor(R.color.red));
					}

					tvDate.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.textview_green_border_corner));

					// Only the first matching row is updated, since each day label appears once.
					break;
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// The back key finishes the activity and is still passed on to the base class.
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Returning true swallows focus and camera keys so the base class never sees them.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 菜单键
			super.openOptionsMenu();
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, then the detector sees every touch, so a swipe over the
		// table or list still reaches onFling.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With a single page there is nothing to flip to, so the gesture is consumed and ignored.
		if (vfHrRecord.getChildCount() < 2)
			return true;

		// A move of more than 120 pixels to the left counts as a swipe toward the subordinate
		// page.
		if (e1.getX() - e2.getX() > 120) {
			pageIndex++;

			if (pageIndex < pages) {
				vfHrRecord.setInAnimation(leftInAnimation);
				vfHrRecord.setOutAnimation(leftOutAnimation);
				// Flipping wraps round, so with two pages showPrevious reaches the other page.
				vfHrRecord.showPrevious();

				mBtnUnder.setEnabled(false);
				mBtnMy.setEnabled(true);

				if (!isRunGetSub) {
					mGetSubThread = new Thread(new GetSubEmployeeThread());
					mGetSubThread.start();
				}

			} else {
				// Already on the last page: the increment is undone so pageIndex stays within 0 to
				// pages - 1.
				pageIndex--;
			}

			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			pageIndex--;

			if (pageIndex >= 0) {
				vfHrRecord.setInAnimation(rightInAnimation);
				vfHrRecord.setOutAnimation(rightOutAnimation);
				vfHrRecord.showNext();

				mBtnUnder.setEnabled(true);
				mBtnMy.setEnabled(false);

			} else {
				// Swiping right on page 0 leaves the index at 0 and shows nothing new.
				pageIndex = 0;
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Claiming the down event lets the detector keep following the gesture so it can report a
		// fling.
		return true;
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

	private void onHrDateSelect() {
		// Thirty years starting at 2015, so a wheel index is the year minus 2015; the
		// setCurrentItem calls below rely on that offset.
		String items_year[] = new String[30];
		for (int i = 0; i < 30; i++) {
			items_year[i] = String.valueOf(i + 2015);
		}

		String items_month[] = new String[12];
		for (int i = 0; i < 12; i++) {
			items_month[i] = String.valueOf(i + 1);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.picker_month, null);

		int iyear = Integer.parseInt(mYearMonthSelect.substring(0, 4));// 年
		int month = Integer.parseInt(mYearMonthSelect.substring(5));// 月
		final WheelView yearwheel = (WheelView) view
				.findViewById(R.id.yearwheel);
		final WheelView monthwheel = (WheelView) view
				.findViewById(R.id.monthwheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		yearwheel.setAdapter(new StrericWheelAdapter(items_year));
		yearwheel.setCurrentItem(iyear - 2015);
		yearwheel.setCyclic(true);
		yearwheel.setInterpolator(new AnticipateOvershootInterpolator());

		monthwheel.setAdapter(new StrericWheelAdapter(items_month));
		monthwheel.setCurrentItem(month - 1);
		monthwheel.setCyclic(true);
		monthwheel.setInterpolator(new AnticipateOvershootInterpolator());

		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String month = monthwheel.getCurrentItemValue();
						// Month values are unpadded, so a single digit gets a leading zero to keep
						// the "yyyy-MM" shape that substring(5) and the server query expect.
						if (month.length() == 1)
							month = "0" + month;

						StringBuffer sb = new StringBuffer();
						sb.append(yearwheel.getCurrentItemValue()).append("-")
								.append(month);

						// Choosing the month already shown does nothing except close the dialog.
						if (!mYearMonthSelect.equalsIgnoreCase(sb.toString())) {
							mYearMonthSelect = sb.toString();

							// Only the own-record screen stores the month, for subordinate screens
							// opened from it.
							if (isMyHR) {
								SharedPreferences.Editor Edit = mSP.edit();
								Edit.putString("TIME_SELECT", mYearMonthSelect);
								Edit.commit();
							}

							mBtnDateSelect.setText(getResources().getString(
									R.string.msg_date_select)
									+ mYearMonthSelect);

							String currentYearMonth = CommonData.MonthFormat
									.format(new java.util.Date());
							int dayFrom = 1;
							int dayTo = 1;

							if (mYearMonthSelect
									.equalsIgnoreCase(currentYearMonth)) {
								dayTo = CommonData.getCurrentDay();
							} else {
								dayTo = CommonData
										.getDaysByYearMonth(
												Integer.parseInt(mYearMonthSelect
														.substring(0, 4)),
												Integer.parseInt(mYearMonthSelect
														.substring(5)));
							}

							// Rows are rebuilt before the fetch starts, so the result always finds
							// empty rows for the new month.
							createHrRecordList(dayFrom, dayTo, tlHrRecord);
							tlHrRecord.invalidate();

							mGetHRThread = new Thread(new GetHrRecordThread());// 读取考勤
							mGetHRThread.start();
						}

						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class GetHrRecordThread implements Runnable {
		/**
		 * Each new fetch takes the next sequence number; MyHandler draws a result only if its
		 * number still equals mReadCount.
		 */
		private int readIndex = ++mReadCount;// 本次读取的序号

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);

				String currentYearMonth = CommonData.MonthFormat
						.format(new java.util.Date());

				if (mYearMonthSelect.equalsIgnoreCase(currentYearMonth)) {
					// The range ends at 23:59:59 today for the current month, otherwise on the
					// month's last day; the space before the time is encoded for the URL.
					mEndTime = CommonData.DateFormat
							.format(new java.util.Date())
							+ URIencode.encodeURIComponent(" ")
							+ "23:59:59";
				} else {
					int year = Integer.parseInt(mYearMonthSelect.substring(0,
							4));// 年
					int month = Integer.parseInt(mYearMonthSelect.substring(5));// 月
					mEndTime = mYearMonthSelect
							+ "-"
							+ String.valueOf(CommonData.getDaysByYearMonth(
									year, month))
							+ URIencode.encodeURIComponent(" ")
							+ "23:59:59";
				}
				// The range always starts at 00:00:00 on day 01 of the chosen month.
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ")
						+ "00:00:00";

				String strUrl = mHRRecordGetUrl + "&EmployeeID=" + mEmployeeID
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime;
				String returnJSON = HttpSend.get(strUrl);

				List<HrRecord> listRecord = new ArrayList<HrRecord>();
				com.lannelix.facehr.face.JsonParse.getHrRecord(returnJSON,
						listRecord);

				// The sequence number rides in arg1 and the parsed records in obj.
				myHandler
						.obtainMessage(HrRecordActivity.GET_HR_REOCRD_SUCCESS,
								readIndex, 0, listRecord).sendToTarget();

			} catch (Exception e) {
				// Failures send no sequence number, so any failure shows the toast, even one from
				// an older month.
				myHandler
						.sendEmptyMessage(HrRecordActivity.GET_HR_REOCRD_FAIL);
				e.printStackTrace();
			}
		}
	}

	private class GetSubEmployeeThread implements Runnable {
		@Override
		public void run() {
			try {
				isRunGetSub = true;

				showProgress(R.string.msg_data_reading);
				String returnJson = HttpSend.get(mGetSubEmployee);
				// Parses straight into mListSub, the same list the subordinate view was built
				// with.
				JsonParse.getSubEmployee(returnJson, mListSub);

				myHandler
						.sendEmptyMessage(HrRecordActivity.GET_SUB_EMPLOYEE_SUCCESS);

			} catch (Exception e) {
				isRunGetSub = false;// 读取失败, 下次可再读取
				// Reuses the record-failure code, so a failed subordinate load shows the same
				// server message.
				myHandler
						.sendEmptyMessage(HrRecordActivity.GET_HR_REOCRD_FAIL);
				e.printStackTrace();
			}
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_HR_REOCRD_SUCCESS:
					// Example: picking two months in a row makes mReadCount 3; a late reply tagged
					// 2 is dropped, but the progress indicator is still hidden.
					if (msg.arg1 == mReadCount) {// 之前所选月份的结果来迟了, 不显示
						mListRecord = (List<HrRecord>) msg.obj;
						updateHrRecordList(mListRecord, tlHrRecord);
					}
					hideProgress();
					break;

				case GET_HR_REOCRD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;

				case GET_SUB_EMPLOYEE_SUCCESS:
					mSubView.UpdateView(mListSub);
					// Jumps to the list only if the user is still on page 1 when the data arrives.
					if (pageIndex == 1)// 用户已返回自己的页面时不跳转
						vfHrRecord.setDisplayedChild(1);
					hideProgress();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
