/*
 * Builds a form for filing an attendance request: it fetches the request types from the server,
 * lets the user pick a type and a date and time, then submits the request with a reason. Network
 * calls run on worker threads, each started with `new Thread`, and they report back only by
 * posting message codes to `MyHandler`, which updates the views on the main thread. `mListType` is
 * filled by the fetch thread and read by the type picker, while `mResult` and `mRecord` are filled
 * by the commit thread. When the user leaves through the return button or the back key, `mRecord`
 * is handed back in the result intent under `NEW_REQUEST`; it is null if no commit succeeded.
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
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.DetailRequestType;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.timewheel.OnWheelChangedListener;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Date;

public class RegisterRequestNewActivity extends BaseActivity {
	
	/**
	 * Message codes posted by the worker threads and switched on in `MyHandler`; they share a
	 * number space only with each other, not with `NEW_REQUEST`.
	 */
	private static final int GET_REGISTER_TYPE_SUCCESS = 1;

	private static final int GET_REGISTER_TYPE_FAIL = 2;
	
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	
	private static final int SERVER_DATA_EXCEPTION = 4;
	
	private static final int MSG_NETWORK_EXCEPTION = 8;
	
	private static final int COMMIT_REQUEST_FAIL = 13;
	
	/**
	 * Result code passed to `setResult` on every exit path, whether or not a request was
	 * committed.
	 */
	public static final int NEW_REQUEST = 3;

	private TextView tvRequestName;
	private TextView tvRequestTime;
	private TextView tvRegisterTime;
	private TextView tvRegisterType;
	String mEmployeeName;
	String mEmployeeID;	
	String mBranchName;
	/**
	 * Stays null until types load with at least one entry; `onRegisterTypeSelect` uses the null to
	 * refuse opening the picker.
	 */
	String[] mLeaveTypes = null;
	
	private Button mBtnRequestCommit;
	private Button mBtnHrReturn;
	
	private EditText etRequestReason;
	
	String mGetRegisterTypesUrl;
	String mCommitRegisterRequestUrl;
	
	/**
	 * Null until a commit succeeds, so the caller receives null in the "RECORD" extra if the user
	 * leaves without submitting.
	 */
	private RegisterRecord mRecord;
	/**
	 * Replaced on each commit attempt before parsing, so the failure message in `MyHandler` shows
	 * the code and description from that attempt.
	 */
	private RequestResult mResult;
	/**
	 * Filled by `JsonParse.getRequestType`; its order matches `mLeaveTypes`, so a wheel index
	 * selects the same entry in both.
	 */
	private ArrayList<DetailRequestType> mListType;
	/**
	 * Code of the chosen type, sent as TypeID; set to the first type on load and changed by the
	 * picker's OK button.
	 */
	private String mSubTypeID;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread and may touch views.
	 */
	private Handler myHandler = new MyHandler();

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	// Any setup failure, including a missing view, is reported through `showError` instead of
    	// crashing the activity.
    	try {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.register_request_new);

	        mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
	        mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
	        mBranchName = mSP.getString("BRANCH_NAME", "");
	        
	        String token = mSP.getString("HR_TOKEN", "");
	        
	        mListType = new ArrayList<DetailRequestType>();
	        mGetRegisterTypesUrl = "https://www.checkin.example/Check/GetAttendType?Token=" +
						          URIencode.encodeURIComponent(token);
	        // The token is URI-encoded but the employee ID is appended as stored; the commit
	        // thread later appends further query parameters.
	        mCommitRegisterRequestUrl =  "https://www.checkin.example/Signature/AddSignature?Token=" +
					        		  URIencode.encodeURIComponent(token) + "&" +
					        		  "EmployeeID=" + mEmployeeID;
	        initView();
	        
	        // Started after `initView` so `tvRegisterType` exists by the time the success message
	        // updates it.
	        new Thread(new GetRegisterTypesThread()).start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
    }
    
    private void initView() {
    	this.tvRequestName					= findViewById(R.id.tv_request_name);
    	this.tvRequestName.setText(mEmployeeName);
    	
    	this.tvRequestTime					= findViewById(R.id.tv_request_time);
    	this.tvRequestTime.setText(CommonData.TimeFormat.format(new Date()));
    	
    	this.tvRegisterTime					= findViewById(R.id.tv_register_time);
    	// Defaults to today at 08:30; `onTimeSelect` parses this text by fixed character
    	// positions, so the date part must have the form yyyy-MM-dd.
    	this.tvRegisterTime.setText(CommonData.DateFormat.format(new Date()) + " 08:30");
    	
    	this.tvRegisterType					= findViewById(R.id.tv_register_type);
    	this.etRequestReason				= findViewById(R.id.et_register_reason_post);
    	
    	this.mBtnHrReturn 					= findViewById(R.id.btn_hr_return);
    	this.mBtnHrReturn.setOnClickListener(new View.OnClickListener(){  
        	public void onClick(View v) { 
        		Intent intent = new Intent();
        		// Hands back whatever `mRecord` holds, null or the last committed record, so the
        		// caller can add it to its list.
        		intent.putExtra("RECORD", mRecord);
        		setResult(NEW_REQUEST, intent);
        		RegisterRequestNewActivity.this.finish();
            }  
        });
    	this.mBtnRequestCommit 				= findViewById(R.id.btn_request_commit);
    	this.mBtnRequestCommit.setOnClickListener(new View.OnClickListener(){  
        	public void onClick(View v) { 
        		OnRequestCommit();
            }  
        });
    	
    	ImageButton ibtn_register_type_select		        		= findViewById(R.id.ibtn_register_type_select);
    	ibtn_register_type_select.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){  
        		onRegisterTypeSelect();
            }
        });
    	
    	ImageButton ibtn_register_time_select						= findViewById(R.id.ibtn_register_time_select);
    	ibtn_register_time_select.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){  
        		// The current text is the picker's starting value and the same view receives the
        		// chosen value.
        		onTimeSelect(tvRegisterTime,   tvRegisterTime.getText().toString());
            }
        });
    }
    
	/* 手机按键响应事件  */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the return button; `super.onKeyDown` still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Intent intent = new Intent();
	        
    		intent.putExtra("RECORD", mRecord);
    		setResult(NEW_REQUEST, intent);
    		RegisterRequestNewActivity.this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS) {     //对焦键被消费
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {     //拍照键被消费
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {  //菜单
			super.openOptionsMenu();
		}
    	return super.onKeyDown(keyCode, event);      //其它事件交给OS  
    }
	
	@Override
    public void onResume() {
		super.onResume();
    }
	
	/**
	 * Runs off the main thread and only posts codes; it leaves all view updates to `MyHandler`.
	 */
	private class GetRegisterTypesThread implements Runnable {
		public void run() { 
			try {
				showProgress(R.string.msg_data_reading);
				String url = mGetRegisterTypesUrl + "&" + "Category=5";
				String jsonStr = HttpSend.get(url);
				// Returns false when the server reply is not accepted; a parse exception instead
				// lands in the catch and is reported as a network failure.
				boolean isOK = JsonParse.getRequestType(jsonStr, mListType);
				if (isOK) {
					myHandler.sendEmptyMessage(GET_REGISTER_TYPE_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_REGISTER_TYPE_FAIL);					
				}
			} catch (Exception e)  {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	 			e.printStackTrace();
			}
		}
    }
	
	/**
	 * 获取假期类型成功，更新Text
	 */
	private void updateLeaveTypeControl() {
		// With no types, `mLeaveTypes` stays null and the type label is not set, so the picker
		// shows a toast instead of opening.
		if (mListType == null || mListType.size() == 0)
			return;
		
		int size = mListType.size();
		mLeaveTypes = new String[size];

		for (int i = 0; i < size; i++) {
			mLeaveTypes[i] = mListType.get(i).mDesc;
		}

		// Preselects the first type. For example, a list [(code A1, "Late"), (code B2, "Early")]
		// shows "Late" and sets `mSubTypeID` to A1.
		tvRegisterType.setText(mLeaveTypes[0]);
		mSubTypeID = mListType.get(0).mCode;
	}
	
	/**
	 * 请假类型下拉选择框
	 */
	private void onRegisterTypeSelect() {
		// Guards against opening an empty wheel before the type list has loaded or when it came
		// back empty.
		if (mLeaveTypes == null) {
			showToast(R.string.msg_no_register_type_select);
			return ;
		}
		
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = factory.inflate(R.layout.leave_types, null);
		final WheelView types = (WheelView) contentView.findViewById(R.id.leave_type);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setView(contentView);
		
		StrericWheelAdapter typesAdapter = new StrericWheelAdapter(mLeaveTypes);
		types.setAdapter(typesAdapter);
		types.setCurrentItem(0);
		types.setCyclic(false);
		types.setInterpolator(new AnticipateOvershootInterpolator());

		ad.setTitle(R.string.msg_register_type);
		ad.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int sumthin) {
						// The wheel index maps straight into `mListType` because `mLeaveTypes` was
						// built from it in the same order.
						mSubTypeID = mListType.get(types.getCurrentItem()).mCode;
						tvRegisterType.setText(types.getCurrentItemValue()) ;
						dialog.cancel();
					}
				});
		ad.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int sumthin) {
						dialog.cancel();
					}
				});

		ad.show();	
	}
	
	private class CommitRegisterRequestThread implements Runnable {
		public void run() { 
			try {
				showProgress(R.string.msg_commiting);
				// The time and reason are URI-encoded because they may contain spaces or other
				// reserved characters; the type code is appended as received.
				String commitUrl = mCommitRegisterRequestUrl + "&" +
						"StartTime=" + URIencode.encodeURIComponent(tvRegisterTime.getText().toString()) + "&" +
						"TypeID=" + mSubTypeID;
				commitUrl = commitUrl + "&" +
						"Describe=" + URIencode.encodeURIComponent(etRequestReason.getText().toString());		
				String jsonStr = HttpSend.get(commitUrl);
				mResult = new RequestResult();
				boolean isOK = JsonParse.getRequestApproval(jsonStr, mResult);
				// Builds the record that the caller gets back on exit, marked with status 1 and
				// the unapproved label, from the server IDs and the form values.
				if (isOK) {
					mRecord = new RegisterRecord();
					mRecord.mRequestID = mResult.mSignatureID;
					mRecord.mInstanceID = mResult.mInstanceID;
					mRecord.mEmployeeID = mEmployeeID;
					mRecord.mEmployeeName = mEmployeeName;
					mRecord.mBranchName = mBranchName;
					mRecord.mApprovalStatusDisp = getResources().getString(R.string.msg_unapproved);
					mRecord.mRequestStatus = 1;

					mRecord.mRequestReason = etRequestReason.getText().toString();
					mRecord.mRegisterType = tvRegisterType.getText().toString();
					mRecord.mRegisterTime = tvRegisterTime.getText().toString();
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);					
				}
			} catch (Exception e)  {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	 			e.printStackTrace();
			}
		}
    }
	
	/**
	 * Checks run on the main thread before any network work, and an empty type or reason stops the
	 * commit with a toast.
	 */
	private void OnRequestCommit() {
		String typeStr = tvRegisterType.getText().toString();
		if (typeStr.isEmpty()) {
			showToast(R.string.msg_register_type_can_not_empty);
			return;
		}
		
		String startTime = tvRegisterTime.getText().toString();
		
		String requestReason = etRequestReason.getText().toString();
		if (requestReason.isEmpty()) {
			showToast(R.string.msg_request_reason_post);
			return;
		}
		
		new Thread(new CommitRegisterRequestThread()).start();
	}
	
	/**
	 * 选择时间
	 */
	private void onTimeSelect(final TextView tv, String oldText) {
    	// The year wheel holds 2015 to 2044, 30 entries, because the upper bound is exclusive;
    	// 2025 maps to index 10.
    	int minYear = 2015;
		int maxYear = 2045;
		String[] yearContent = new String[maxYear - minYear];
		for (int i = minYear; i < maxYear; i++)
			yearContent[i - minYear] = String.valueOf(i);

		final String[] monthContent = new String[12];
		for (int i = 0; i < 12; i++)
			monthContent[i] = String.valueOf(i + 1);

		int yearIndex = 0;
		int monthIndex = 0;
		int dayIndex = 0;
		int hourIndex = 0;
		int minuteIndex = 0;
		// Reads the text by position: "2024-03-05 08:30" gives year 2024, month 3, day 5, hour 8
		// and minute 30.
		int year = Integer.parseInt(oldText.substring(0, 4));
		int month = Integer.parseInt(oldText.substring(5, 7));
		int day = Integer.parseInt(oldText.substring(8, 10));
		int hour = Integer.parseInt(oldText.substring(11, 13));
		int minute = Integer.parseInt(oldText.substring(14));

		// The initial day wheel is sized for the parsed month, for example 29 entries for February
		// 2024.
		int dayMaxSize = CommonData.getDaysByYearMonth(year, month);
		final String[] dayContent = new String[dayMaxSize];
		for (int i = 0; i < dayMaxSize; i++)
			dayContent[i] = String.valueOf(i + 1);

		final String[] hourContent = new String[24];
		for (int i = 0; i < 24; i++)
			hourContent[i] = String.valueOf(i);

		final String[] minuteContent = new String[60];
		for (int i = 0; i < 60; i++)
			minuteContent[i] = String.valueOf(i);

		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = factory.inflate(R.layout.picker_time, null);

		final WheelView yearWheel = (WheelView) contentView.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) contentView.findViewById(R.id.monthwheel);
		final WheelView dayWheel = (WheelView) contentView.findViewById(R.id.daywheel);
		final WheelView hourWheel = (WheelView) contentView.findViewById(R.id.hourwheel);
		final WheelView minuteWheel = (WheelView) contentView.findViewById(R.id.minutewheel);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setView(contentView);

		StrericWheelAdapter yearAdapter = new StrericWheelAdapter(yearContent);
		yearWheel.setAdapter(yearAdapter);
		yearIndex = year - minYear;
		yearWheel.setCurrentItem(yearIndex);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// A year change can change February's length, so the day wheel is rebuilt from the
		// currently shown year and month.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int dayMaxSize = CommonData.getDaysByYearMonth(
						Integer.parseInt(yearWheel.getCurrentItemValue()),
						Integer.parseInt(monthWheel.getCurrentItemValue()));
				String[] dayContent = new String[dayMaxSize];
				for (int ii = 0; ii < dayMaxSize; ii++)
					dayContent[ii] = String.valueOf(ii + 1);

				StrericWheelAdapter dayAdapter = new StrericWheelAdapter(dayContent);
				dayWheel.setAdapter(dayAdapter);
			}
		});
		StrericWheelAdapter monthAdapter = new StrericWheelAdapter(monthContent);

		monthWheel.setAdapter(monthAdapter);
		monthIndex = month - 1;
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		// Same rebuild as for the year, since months differ in length, for example 31 days for
		// March and 30 for April.
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int dayMaxSize = CommonData.getDaysByYearMonth(
						Integer.parseInt(yearWheel.getCurrentItemValue()),
						Integer.parseInt(monthWheel.getCurrentItemValue()));
				String[] dayContent = new String[dayMaxSize];
				for (int ii = 0; ii < dayMaxSize; ii++)
					dayContent[ii] = String.valueOf(ii + 1);

				StrericWheelAdapter dayAdapter = new StrericWheelAdapter(dayContent);
				dayWheel.setAdapter(dayAdapter);
			}
		});

		StrericWheelAdapter dayAdapter = new StrericWheelAdapter(dayContent);
		dayWheel.setAdapter(dayAdapter);
		// Wheel indices are zero-based, so day 5 is index 4; hours and minutes start at 0, so
		// their index equals their value.
		dayIndex = day - 1;
		dayWheel.setCurrentItem(dayIndex);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

		StrericWheelAdapter hourAdapter = new StrericWheelAdapter(hourContent);
		hourWheel.setAdapter(hourAdapter);
		hourIndex = hour;
		hourWheel.setCurrentItem(hourIndex);
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		 
		StrericWheelAdapter minuteAdapter = new StrericWheelAdapter(minuteContent);
		minuteWheel.setAdapter(minuteAdapter);
		minuteIndex = minute;
		minuteWheel.setCurrentItem(minuteIndex);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());

		ad.setTitle(R.string.msg_time_select);
		ad.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int sumthin) {
						String month = monthWheel.getCurrentItemValue();
						// Zero-padding keeps the "yyyy-MM-dd HH:mm" layout that the next call to
						// `onTimeSelect` parses by position; month "3" becomes "03".
						if (month.length() == 1) {
							month = "0" + month;
						}
						String day = dayWheel.getCurrentItemValue();
						if (day.length() == 1) {
							day = "0" + day;
					    }
						String hour = hourWheel.getCurrentItemValue();
						if (hour.length() == 1)
							hour = "0" + hour;

						String minute = minuteWheel.getCurrentItemValue();
						if (minute.length() == 1)
							minute = "0" + minute;

						// Produces, for example, "2024-03-05 08:30" from the wheels showing 2024,
						// 3, 5, 8 and 30.
						StringBuffer sBuffer = new StringBuffer();
						sBuffer.append(yearWheel.getCurrentItemValue()).append("-");
						sBuffer.append(month).append("-");
						sBuffer.append(day).append(" ");
						sBuffer.append(hour).append(":");
						sBuffer.append(minute);
						tv.setText(sBuffer.toString()) ;
						dialog.cancel();
					}
				});
		ad.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int sumthin) {
						dialog.cancel();
					}
				});

		ad.show();	
	}
	
	private void updateLeaveTimeControl() {
		
	}

	/**
	 * Runs on the main thread and turns each worker message into view updates, toasts and hiding
	 * the progress indicator.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case GET_REGISTER_TYPE_SUCCESS:{ 
						// Fills the type label and array before hiding the progress indicator.
						updateLeaveTypeControl();
						hideProgress();
						break;
					}
					case GET_REGISTER_TYPE_FAIL:{ 
						hideProgress();
						showToast(R.string.msg_get_type_fail);
						break;
					}
					// Success only shows a toast; the activity stays open, and `mRecord` reaches
					// the caller when the user leaves.
					case COMMIT_REQUEST_SUCCESS:{ 
						hideProgress();
						
						showToast(R.string.msg_commit_success);
						break;
					}
					case COMMIT_REQUEST_FAIL:{ 
						hideProgress();
						// Combines the failure text with the server's code and description, for
						// example "<fail text>:(12)bad type".
						String errInfo = getResources().getString(R.string.msg_commit_fail)  + ":(" +
								mResult.mCode + ")" + mResult.mErrorDesc;
						showToast(errInfo);
						break;
					}
					case MSG_NETWORK_EXCEPTION:{ 
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
