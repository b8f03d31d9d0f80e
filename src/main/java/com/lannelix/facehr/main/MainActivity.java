/*
 * Runs the app's main screen: a ViewFlipper holding four pages (home, workflow, notices, settings)
 * that the user switches with the bottom buttons or with horizontal flings, plus launchers for the
 * attendance, report, request and face screens. Profile values, notice counts and settings come
 * from the inherited preferences object mSP, and a "Notice" broadcast makes the notice badges
 * reload from it. Worker threads for the push service, the password change and the update check
 * report back through myHandler, which runs on the UI thread and updates views or shows toasts.
 * The update path reads a version text and the package length from the server, asks the user,
 * downloads the package to external storage and opens the installer only when the package's
 * signing certificates match the installed app.
 */
package com.lannelix.facehr.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.FaceEnrollActivity;
import com.lannelix.facehr.face.FaceIdentifyActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.service.MqttV3Service;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.FileUtil;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.ImageButtonText;
import com.lannelix.facehr.util.MD5Encoder;
import com.lannelix.facehr.util.PermissionChecker;
import com.lannelix.facehr.util.URIencode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements OnGestureListener so that the GestureDetector built in onCreate reports gestures back
 * here; only onDown and onFling do any work.
 */
public class MainActivity extends BaseActivity implements OnGestureListener {

	// 系统通知的数量
	private int mSystemNoticeNum;
	// 流程审批的数量
	private int mApprovalNoticeNum;

	/**
	 * Starts at 4, but initView overwrites it with the flipper's child count once all pages are
	 * added; onFling uses it as the exclusive upper bound for pageIndex.
	 */
	private int pages = 4; // 页面数量
	/**
	 * Must always equal the child that vfMain is showing and stay within 0..pages-1, because
	 * updateControls and the fling logic both step from it.
	 */
	private int pageIndex = 0; // 当前页面索引
	/**
	 * Used only inside a bottom-button click, to compare the old page with the new one and pick
	 * the slide direction.
	 */
	private int beforeIndex = 0; // 之前页面索引

	/**
	 * Reloaded from IS_HAVE_ENROLL on each face button click, so the field holds only the latest
	 * read, never a cached truth.
	 */
	private boolean isHaveEnroll = false;

	// 底部四个切换按钮
	private ImageButtonText btnMainHome;
	private ImageButtonText btnMainFlow;
	private ImageButtonText btnMainNotice;
	private ImageButtonText btnMainSetting;

	// 首页的按钮
	private ImageButtonText btnHRRecord;
	private ImageButtonText btnDayReport;
	private ImageButtonText btnMonthReport;
	private ImageButtonText btnFaceHR;
	private ImageButtonText btnFaceEnroll;
	private ImageButtonText btnHRException;

	/**
	 * Holds the four pages as children 0 to 3, in the order initView adds them.
	 */
	private ViewFlipper vfMain;

	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;

	//系统通知条数
	private TextView tvNewNoticNum;
	private TextView tvSystemNoticNum;
	private TextView tvApprovalNoticNum;

	// 广播
	private CommandReceiver cmdReceiver;
	/**
	 * Message codes for MyHandler: NOTICE_ARRIVED and NEW_VERSION_ARRIVED come from
	 * CommandReceiver, START_PUSH_SERVICE from onCreate, and the rest from worker threads.
	 */
	private static final int NOTICE_ARRIVED = 1;
	private static final int START_PUSH_SERVICE = 2;
	private static final int NEW_VERSION_ARRIVED = 3;
	private static final int GET_VERSION_CODE_SUCCESS = 4;

	private static final int MSG_NETWORK_EXCEPTION = 5;

	// 0,静音 1,有声
	private boolean voice;
	/**
	 * Together with voice, holds the toggle state while the notice-setting dialog is open; both
	 * are reloaded from preferences when the dialog opens and written back on every toggle.
	 */
	private boolean vibrate;
	// 系统账号
	private String mHRToken;
	/**
	 * The profile fields are read once in onCreate; later preference changes are not shown until
	 * the activity is recreated.
	 */
	private String mEmployeeID;
	private String mEmployeeName;
	private String mPostName;
	private String mBranchName;
	private String mCardID;

	/**
	 * Both codes use the digit-weighted form produced by getServerVerCode and getVerCode. The
	 * server value is written on a worker thread and read on the UI thread after
	 * GET_VERSION_CODE_SUCCESS.
	 */
	private int mServerVersionCode = 0;
	private int mLocalVersionCode = 0;

	/**
	 * Assigned in doVersionUpgrade; the update dialogs read strings through it, so they must not
	 * run before that assignment.
	 */
	Resources res;

	private Context mContext;

	private GestureDetector detector;

	private ImageView ivFaceImage;

	// 版本更新文件
	Handler handler = new Handler();
	String newVerName = "";
	/**
	 * Length in bytes reported for the update package. doVersionUpgrade needs it above zero, and
	 * downFile divides by newSize / 102 to compute progress.
	 */
	int newSize = 0;
	ProgressDialog pBar;
	/**
	 * Base address: UPDATE_VERJSON is appended to it for the version text, and UPDATE_APKNAME for
	 * the package.
	 */
	String UPDATE_SERVER = "http://www.app-updates.example/download/FaceHR/";
	String UPDATE_APKNAME = "FaceHR.apk";
	String UPDATE_VERJSON = "ver.txt";
	/**
	 * Built in doVersionUpgrade; downFile and update read the package file name from it, so it
	 * must be set before any download starts.
	 */
	Config config;
	static final String TAG = "Update";

	private static final int SET_PASSWORD_ERROR = 6;
	private static final int SET_PASSWORD_SUCCESS = 7;

	/**
	 * Requested on each onCreate by checkPermissions. A denial only shows a toast; nothing in this
	 * class blocks the camera or update features afterwards.
	 */
	private static final String[] RequiredPermissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.REQUEST_INSTALL_PACKAGES };

	/**
	 * Request code for the first enrollment; onActivityResult matches it to reload the face image.
	 */
	private static int FACE_ENROLL = 1;

	/**
	 * Builds the screen in a fixed order: receiver, cached profile values, the push-service start
	 * message, views, a pending update check, then permissions. Any exception is caught and passed
	 * to showError, so the activity stays open even with a partly built screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.main_view);

			// Lifts StrictMode's thread checks on the UI thread, so disk or network work done
			// there is not reported or rejected by StrictMode.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			// 注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("Notice");// 定义请求的Action
			cmdReceiver = new CommandReceiver();
			// Registered without a handler, so onReceive runs on the main thread; it cannot run
			// until onCreate returns, even though registration comes before initView creates the
			// badge views.
			registerReceiver(cmdReceiver, intentFilter);// 注册广播
			pageIndex = 0;
			detector = new GestureDetector(this);// 初始化GestureDetector
			mContext = this;

			// Missing keys give empty strings or zero counts. EMPLOYEE_ID falls back to the device
			// UUID from CommonData and is later used as the face image file name.
			mHRToken = mSP.getString("HR_TOKEN", "");
			mEmployeeID = mSP.getString("EMPLOYEE_ID",
					CommonData.getDeviceUUID(this));
			mPostName = mSP.getString("POST_NAME", "");
			mBranchName = mSP.getString("BRANCH_NAME", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mCardID = mSP.getString("PERSON_CARD_ID", "");
			mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0);
			mApprovalNoticeNum = mSP
					.getInt("APPROVAL_NOTICE_NUM", 0);

			// ACCOUNT_ID is the plain concatenation of company code and user name, e.g. "C01" and
			// "user1" give "C01user1"; commit writes synchronously before the code continues.
			SharedPreferences.Editor editor = mSP.edit();
			editor.putString("ACCOUNT_ID", mSP.getString("COMPANY_CODE", "")
				+ mSP.getString("USER_NAME", ""));
			editor.commit();

			// Sent as a message rather than run directly, so the service is started after onCreate
			// returns, on a later pass of the main looper.
			myHandler.sendEmptyMessage(START_PUSH_SERVICE);

			initView();

			// NEW_VERSION_FIND stays true when an earlier update prompt was closed without a
			// button, so the check repeats on each launch until a button in doNewVersionUpdate
			// clears it.
			if (mSP.getBoolean("NEW_VERSION_FIND", false)) {
				new Thread(new GetNewVersionCodeThread()).start();
			}

			checkPermissions();
		} catch (Exception ex) {
			showError(ex.getMessage());
		}
	}

	protected PermissionChecker permissionChecker = new PermissionChecker();

	private void checkPermissions() {
		// Only the denial path has a visible effect; when every permission is granted the callback
		// does nothing.
		permissionChecker.verifyPermissions(this, RequiredPermissions,
				new PermissionChecker.VerifyPermissionsCallback() {
					@Override
					public void onPermissionAllGranted() {

					}

					@Override
					public void onPermissionDeny(String[] permissions) {
						// 如果有权限被拒绝授权，则提示帮助用户到设置打开
						Toast.makeText(MainActivity.this,
								"Please grant required permissions.",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Stops the push subscription and removes the receiver registered in onCreate; without the
		// unregister call Android reports a leaked receiver when the activity is destroyed.
		super.onDestroy();
		MqttV3Service.unsubscribe();
		unregisterReceiver(cmdReceiver);// 取消注册的CommandReceiver
	}

	/**
	 * The bottom buttons get their listeners before vfMain and the animations are assigned. This
	 * works because the listeners read those fields only when clicked, after initView has
	 * finished.
	 */
	private void initView() {

		// 底部四个主页切换按钮
		btnMainHome = (ImageButtonText) this.findViewById(R.id.btn_main_home);
		// Each bottom button sets pageIndex to its own page. Moving to a higher index uses the
		// left animations, otherwise the right ones: going from page 2 to 0 fails 0 > 2, so the
		// right animations play. Clicking the current page's button is prevented by updateControls
		// disabling it.
		btnMainHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beforeIndex = pageIndex;
				pageIndex = 0;

				if (pageIndex > beforeIndex) {
					vfMain.setInAnimation(leftInAnimation);
					vfMain.setOutAnimation(leftOutAnimation);
				} else {
					vfMain.setInAnimation(rightInAnimation);
					vfMain.setOutAnimation(rightOutAnimation);
				}
				vfMain.setDisplayedChild(pageIndex);

				updateControls(pageIndex);
			}
		});

		btnMainFlow = (ImageButtonText) this.findViewById(R.id.btn_main_flow);
		btnMainFlow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beforeIndex = pageIndex;
				pageIndex = 1;

				if (pageIndex > beforeIndex) {
					vfMain.setInAnimation(leftInAnimation);
					vfMain.setOutAnimation(leftOutAnimation);
				} else {
					vfMain.setInAnimation(rightInAnimation);
					vfMain.setOutAnimation(rightOutAnimation);
				}
				vfMain.setDisplayedChild(pageIndex);

				updateControls(pageIndex);

			}
		});

		btnMainNotice = (ImageButtonText) this
				.findViewById(R.id.btn_main_notice);
		btnMainNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beforeIndex = pageIndex;
				pageIndex = 2;

				if (pageIndex > beforeIndex) {
					vfMain.setInAnimation(leftInAnimation);
					vfMain.setOutAnimation(leftOutAnimation);
				} else {
					vfMain.setInAnimation(rightInAnimation);
					vfMain.setOutAnimation(rightOutAnimation);
				}
				vfMain.setDisplayedChild(pageIndex);

				updateControls(pageIndex);

			}
		});

		btnMainSetting = (ImageButtonText) this
				.findViewById(R.id.btn_main_setting);
		btnMainSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beforeIndex = pageIndex;
				pageIndex = 3;

				if (pageIndex > beforeIndex) {
					vfMain.setInAnimation(leftInAnimation);
					vfMain.setOutAnimation(leftOutAnimation);
				} else {
					vfMain.setInAnimation(rightInAnimation);
					vfMain.setOutAnimation(rightOutAnimation);
				}
				vfMain.setDisplayedChild(pageIndex);

				updateControls(pageIndex);

			}
		});

		vfMain = (ViewFlipper) this.findViewById(R.id.vf_main);

		// The call order fixes the page numbering (0 home, 1 workflow, 2 notices, 3 settings),
		// which the bottom buttons, updateControls and onFling all assume.
		initSubHomeView(vfMain);

		initSubFlowView(vfMain);

		initSubNoticeView(vfMain);

		initSubSettingView(vfMain);

		// Marks the home button as current before any click or swipe.
		updateControls(pageIndex);

		// 注册滑屏动画
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		// Counts the four children just added, so onFling's bound follows the layout.
		pages = vfMain.getChildCount();// 获取页面数量
	}

	/**
	 * Inflates the home page with no parent and appends it to the flipper. Its buttons open the
	 * record, daily and monthly report screens, and the identify or enroll screen depending on the
	 * enrollment flag.
	 */
	private void initSubHomeView(ViewGroup container) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_home, null);
		container.addView(view); // 将页面view加入容器中

		// 功能按钮
		btnHRRecord = (ImageButtonText) view.findViewById(R.id.btn_hr_record);
		btnHRRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						HrRecordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("IsMyHR", true); // 是否是指定用户查询
				startActivity(intent);

			}
		});

		btnDayReport = (ImageButtonText) view.findViewById(R.id.btn_day_report);
		btnDayReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						DayReportActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("IsMyHR", true); // 是否是指定用户查询
				startActivity(intent);

			}
		});

		btnMonthReport = (ImageButtonText) view
				.findViewById(R.id.btn_month_report);
		btnMonthReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MonthReportActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("IsMyHR", true); // 是否是指定用户查询
				startActivity(intent);

			}
		});

		btnFaceHR = (ImageButtonText) view.findViewById(R.id.btn_face_hr);
		btnFaceHR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read on every click, so an enrollment finished moments ago is seen
				// without restarting; without an enrollment the user only gets a prompt.
				isHaveEnroll = mSP.getBoolean("IS_HAVE_ENROLL", false);

				if (isHaveEnroll) {
					// 进入人脸识别考勤
					Intent intent = new Intent(MainActivity.this,
							FaceIdentifyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					// 提示采集人脸
					FaceIdentifyDialogPrompt(getResources().getString(
							R.string.msg_no_face_enroll_prompt));
				}

			}
		});

		btnFaceEnroll = (ImageButtonText) view
				.findViewById(R.id.btn_face_enroll);
		btnFaceEnroll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isHaveEnroll = mSP.getBoolean("IS_HAVE_ENROLL", false);

				// With an existing enrollment the user is asked first. Only the first enrollment
				// is started for a result, so only that path triggers the image reload in
				// onActivityResult.
				if (isHaveEnroll) {
					// 提示更新人脸信息
					FaceEnrollDialogPrompt(getResources().getString(
							R.string.msg_update_face_prompt));

				} else {
					// 进入人脸数据采集
					Intent intent = new Intent(MainActivity.this,
							FaceEnrollActivity.class);
					startActivityForResult(intent, FACE_ENROLL);
				}

			}
		});
	}

	/**
	 * Each workflow button opens its request or approval screen with FLAG_ACTIVITY_NEW_TASK and no
	 * extras.
	 */
	private void initSubFlowView(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_work_flow, null);
		container.addView(view); // 将页面view加入容器中

		ImageButtonText btnLeaveRequest = (ImageButtonText) view
				.findViewById(R.id.btn_leave_request);
		btnLeaveRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						LeaveRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageButtonText btnRegisterRequest = (ImageButtonText) view
				.findViewById(R.id.btn_register_request);
		btnRegisterRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						RegisterRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageButtonText btnOvertimeRequest = (ImageButtonText) view
				.findViewById(R.id.btn_overtime_request);
		btnOvertimeRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						OverTimeRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageButtonText btnEnrollApproval = (ImageButtonText) view
				.findViewById(R.id.btn_enroll_approval);
		btnEnrollApproval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						FaceEnrollRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageButtonText btnOutSideApproval = (ImageButtonText) view
				.findViewById(R.id.btn_outside_approval);
		btnOutSideApproval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						OutSideAttRequestActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	/**
	 * Each badge shows its count only when it is above zero, and the total badge shows the sum: 3
	 * system and 2 approval notices show "3", "2" and "5"; with 0 and 0 all three badges are GONE.
	 */
	private void initSubNoticeView(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_notice, null);
		container.addView(view); // 将页面view加入容器中
		
		tvSystemNoticNum = (TextView) view.findViewById(R.id.tv_system_notice_num);
		tvApprovalNoticNum = (TextView) view.findViewById(R.id.tv_approval_notice_num);
		// Found through the activity's whole view tree rather than the inflated page, so this
		// badge is taken from the main layout.
		tvNewNoticNum = (TextView) findViewById(R.id.tv_new_notice_num);
		
		if (mSystemNoticeNum > 0) {
			tvSystemNoticNum.setText(String.valueOf(mSystemNoticeNum));
			tvSystemNoticNum.setVisibility(View.VISIBLE);
		} else {
			tvSystemNoticNum.setVisibility(View.GONE);
		}
		
		if (mApprovalNoticeNum > 0) {
			tvApprovalNoticNum.setText(String.valueOf(mApprovalNoticeNum));
			tvApprovalNoticNum.setVisibility(View.VISIBLE);
		} else {
			tvApprovalNoticNum.setVisibility(View.GONE);
		}
		
		int num = mSystemNoticeNum+mApprovalNoticeNum;
		if (num > 0) {
			tvNewNoticNum.setText(String.valueOf(num));
			tvNewNoticNum.setVisibility(View.VISIBLE);
		} else {
			tvNewNoticNum.setVisibility(View.GONE);
		}
		
		//系统通知
		Button btnSystemNotice = (Button) view
				.findViewById(R.id.btn_system_notice);
		btnSystemNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the in-memory count is cleared; SYSTEM_NOTICE_NUM in preferences is left as
				// is, so the next "1" broadcast or restart loads the stored value again.
				mSystemNoticeNum = 0;
				tvSystemNoticNum.setVisibility(View.GONE);
				int num = mSystemNoticeNum+mApprovalNoticeNum;
				if (num > 0) {
					tvNewNoticNum.setText(String.valueOf(num));
					tvNewNoticNum.setVisibility(View.VISIBLE);
				} else {
					tvNewNoticNum.setVisibility(View.GONE);
				}
				Intent intent = new Intent(MainActivity.this, SystemNoticeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		
		//流程审批
		Button btnFlowApproval = (Button) view
				.findViewById(R.id.btn_flow_approval);
		btnFlowApproval.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the approval count both in memory and in APPROVAL_NOTICE_NUM, so the
				// badge stays hidden after a restart or a later reload from preferences.
				mApprovalNoticeNum = 0;
				tvApprovalNoticNum.setVisibility(View.GONE);
				int num = mSystemNoticeNum+mApprovalNoticeNum;
				if (num > 0) {
					tvNewNoticNum.setText(String.valueOf(num));
					tvNewNoticNum.setVisibility(View.VISIBLE);
				} else {
					tvNewNoticNum.setVisibility(View.GONE);
				}
				
				SharedPreferences.Editor editor = mSP.edit();
				editor.putInt("APPROVAL_NOTICE_NUM", mApprovalNoticeNum);
				editor.commit();
				
				Intent intent = new Intent(MainActivity.this, FlowApprovalActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
	}

	/**
	 * Shows the face image stored as "<employee id>.jpg", plus name, branch, post and card id, and
	 * wires the notice settings, password, about and logout buttons.
	 */
	private void initSubSettingView(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_setting, null);
		container.addView(view); // 将页面view加入容器中

		ivFaceImage = (ImageView) view.findViewById(R.id.iv_employee_face);

		// When FileUtil returns no bitmap, the image defined in the layout stays in place.
		Bitmap bitmap = FileUtil.GetImage(mContext, mEmployeeID + ".jpg");
		if (bitmap != null) {
			ivFaceImage.setImageBitmap(bitmap);
		}

		TextView tvEmployName = (TextView) view
				.findViewById(R.id.tv_employee_name);
		tvEmployName.setText(mEmployeeName);

		TextView tvEmployDept = (TextView) view
				.findViewById(R.id.tv_employee_dept);
		tvEmployDept.setText(mBranchName);

		TextView tvEmployPost = (TextView) view
				.findViewById(R.id.tv_employee_post);
		tvEmployPost.setText(mPostName);

		TextView tvCardID = (TextView) view.findViewById(R.id.tv_card_id);
		tvCardID.setText(mCardID);

		Button btnMessagePost = (Button) view
				.findViewById(R.id.btn_message_post);
		btnMessagePost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeArrivedSetting();
			}
		});

		Button btnReSetPassword = (Button) view
				.findViewById(R.id.btn_reset_password);
		btnReSetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword();
			}
		});

		Button btnAboutHR = (Button) view.findViewById(R.id.btn_about_hr);
		btnAboutHR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						AboutActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		Button btnLoginOut = (Button) view.findViewById(R.id.btn_login_out);
		btnLoginOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_logout_confirm);
				builder.setPositiveButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Logout order: stop the push subscription, clear every preference
								// (token, counts, enrollment flag, notice settings), finish, then
								// open the login screen, which therefore starts with no stored
								// account.
								MqttV3Service.unsubscribe();
								// 清楚用户信息和上次同步时间
								SharedPreferences.Editor editor = mSP.edit();
								editor.clear();
								editor.commit();

								dialog.dismiss();
								finish();

								// 进入登录界面
								Intent intent = new Intent(MainActivity.this,
										UserLoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}
						});
				builder.setNegativeButton(R.string.msg_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();

			}
		});

	}

	/**
	 * Disables both the wrapper and its inner image view for the current page's button and enables
	 * the other three, so the current button cannot be pressed and shows its disabled state. An
	 * index outside 0..3 matches no case and leaves all buttons unchanged.
	 */
	private void updateControls(int index) {
		switch (index) {
		case 0:
			btnMainHome.imageViewbutton.setEnabled(false);
			btnMainFlow.imageViewbutton.setEnabled(true);
			btnMainNotice.imageViewbutton.setEnabled(true);
			btnMainSetting.imageViewbutton.setEnabled(true);

			btnMainHome.setEnabled(false);
			btnMainFlow.setEnabled(true);
			btnMainNotice.setEnabled(true);
			btnMainSetting.setEnabled(true);

			break;
		case 1:
			btnMainHome.setEnabled(true);
			btnMainFlow.setEnabled(false);
			btnMainNotice.setEnabled(true);
			btnMainSetting.setEnabled(true);

			btnMainHome.imageViewbutton.setEnabled(true);
			btnMainFlow.imageViewbutton.setEnabled(false);
			btnMainNotice.imageViewbutton.setEnabled(true);
			btnMainSetting.imageViewbutton.setEnabled(true);
			break;
		case 2:
			btnMainHome.setEnabled(true);
			btnMainFlow.setEnabled(true);
			btnMainNotice.setEnabled(false);
			btnMainSetting.setEnabled(true);

			btnMainHome.imageViewbutton.setEnabled(true);
			btnMainFlow.imageViewbutton.setEnabled(true);
			btnMainNotice.imageViewbutton.setEnabled(false);
			btnMainSetting.imageViewbutton.setEnabled(true);
			break;
		case 3:
			btnMainHome.setEnabled(true);
			btnMainFlow.setEnabled(true);
			btnMainNotice.setEnabled(true);
			btnMainSetting.setEnabled(false);

			btnMainHome.imageViewbutton.setEnabled(true);
			btnMainFlow.imageViewbutton.setEnabled(true);
			btnMainNotice.imageViewbutton.setEnabled(true);
			btnMainSetting.imageViewbutton.setEnabled(false);
			break;
		}
	}

	/**
	 * One-button prompt shown when identification is tried without an enrollment; OK only closes
	 * it.
	 */
	private void FaceIdentifyDialogPrompt(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Confirmation before re-enrollment. OK starts FaceEnrollActivity with startActivity, not for
	 * a result, so onActivityResult is not called for this path.
	 */
	private void FaceEnrollDialogPrompt(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this,
								FaceEnrollActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						dialog.dismiss();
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
	 * For FACE_ENROLL the image is reloaded whatever resultCode says. A cancelled enrollment
	 * therefore shows the existing file again, or leaves the view unchanged if there is none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FACE_ENROLL) {
			Bitmap bitmap = FileUtil.GetImage(mContext, mEmployeeID + ".jpg");
			if (bitmap != null) {
				ivFaceImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Back finishes the activity and still passes the key to super. Focus and camera keys are
	 * consumed by returning true, so nothing else reacts to them. Menu opens the options menu and
	 * then also falls through to super.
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

	/**
	 * Returning true here is needed for GestureDetector to keep tracking the gesture; with false
	 * it would never report onFling.
	 */
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	/**
	 * A fling that moves more than 120 pixels horizontally changes the page by one, whatever the
	 * velocity. Moving the finger left, e.g. x 500 to 300 (difference 200), shows the next page;
	 * moving it right shows the previous one. pageIndex is stepped first and undone when out of
	 * range, which keeps it within 0..pages-1.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 手势事件
		if (e1.getX() - e2.getX() > 120) {// 切换到下一个视图
			pageIndex++;

			if (pageIndex < pages) {// 页面数量
				vfMain.setInAnimation(leftInAnimation);
				vfMain.setOutAnimation(leftOutAnimation);
				vfMain.showNext();
				updateControls(pageIndex);
			} else
				pageIndex--;

			return true;
		} else if (e1.getX() - e2.getX() < -120) {// 切换到上一个视图
			pageIndex--;
			if (pageIndex >= 0) {
				vfMain.setInAnimation(rightInAnimation);
				vfMain.setOutAnimation(rightOutAnimation);
				vfMain.showPrevious();
				updateControls(pageIndex);
			} else
				pageIndex = 0;

			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so child views and buttons still get every event. The detector then
		// sees the same event, which lets a fling that starts over a button still switch pages.
		// The detector's result, not super's, is returned.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Reached only for touches that no child view consumed; it feeds them to the same
		// detector.
		return detector.onTouchEvent(e);
	}

	/* 启动Push服务 */
	private class StartPushServiceThread implements Runnable {

		@Override
		public void run() {
			// Starts the push service from a worker thread; any failure is only printed.
			try {
				Intent intent = new Intent(mContext, MqttV3Service.class);
				mContext.startService(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Acts on "Notice" broadcasts by their Content value. "1" and "2" reload the system or
	 * approval count from preferences, so the sender must store the new count before broadcasting.
	 * "10" starts an update check. Any other value is ignored.
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("Notice".equals(intent.getAction())) {
				String msgContent = intent.getStringExtra("Content");// 接收消息内容
				if ("1".equals(msgContent)) {
					mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0);					
					myHandler.sendEmptyMessage(NOTICE_ARRIVED);
				} else if ("2".equals(msgContent)) {
					mApprovalNoticeNum = mSP.getInt("APPROVAL_NOTICE_NUM", 0);
					myHandler.sendEmptyMessage(NOTICE_ARRIVED);
				} else if ("10".equals(msgContent)) {
					myHandler.sendEmptyMessage(NEW_VERSION_ARRIVED);
				}
			}
		}
	}

	/**
	 * Instantiated while the activity is being constructed on the main thread, so handleMessage
	 * runs there and may touch views. Every exception is printed, so one bad message does not end
	 * the activity.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Repeats the badge logic of initSubNoticeView using the counts just reloaded by
				// CommandReceiver.
				case NOTICE_ARRIVED: {
					if (mSystemNoticeNum > 0) {
						tvSystemNoticNum.setText(String.valueOf(mSystemNoticeNum));
						tvSystemNoticNum.setVisibility(View.VISIBLE);
					} else {
						tvSystemNoticNum.setVisibility(View.GONE);
					}
					
					if (mApprovalNoticeNum > 0) {
						tvApprovalNoticNum.setText(String.valueOf(mApprovalNoticeNum));
						tvApprovalNoticNum.setVisibility(View.VISIBLE);
					} else {
						tvApprovalNoticNum.setVisibility(View.GONE);
					}
					
					int num = mSystemNoticeNum+mApprovalNoticeNum;
					if (num > 0) {
						tvNewNoticNum.setText(String.valueOf(num));
						tvNewNoticNum.setVisibility(View.VISIBLE);
					} else {
						tvNewNoticNum.setVisibility(View.GONE);
					}
				}
					break;

				case START_PUSH_SERVICE: {
					// The service is started from a new thread rather than directly on the
					// handler's thread.
					new Thread() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext,
									MqttV3Service.class);
							mContext.startService(intent);
						}
					}.start();
				}
					break;
				case NEW_VERSION_ARRIVED:
					new Thread(new GetNewVersionCodeThread()).start();
					break;
				// Sent by GetNewVersionCodeThread after it has stored the server code and package
				// size, so doVersionUpgrade reads them on the UI thread.
				case GET_VERSION_CODE_SUCCESS:
					doVersionUpgrade();
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_network_exception);
					break;
				case SET_PASSWORD_ERROR:
					showToast(R.string.msg_password_setting_fail);
					break;
				case SET_PASSWORD_SUCCESS:
					showToast(R.string.msg_password_setting_success);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Declared after the code that uses it, but field initializers run during construction, before
	 * onCreate sends the first message.
	 */
	private MyHandler myHandler = new MyHandler();

	/**
	 * Shows the password dialog and validates its input on OK. The old password is required, the
	 * two new fields may not both be empty, and they must match: new "" with repeat "x" passes the
	 * empty check but fails the match check. Valid input is encoded by MD5Encoder into the two
	 * fields and sent by SetPasswordThread.
	 */
	private void setPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.password_setting, null);
		final EditText tbOldPassword = (EditText) view
				.findViewById(R.id.tbOldPassword);
		final EditText tbPassword = (EditText) view
				.findViewById(R.id.tbPassword);
		final EditText tbPasswordAgain = (EditText) view
				.findViewById(R.id.tbPasswordAgain);
		builder.setView(view);
		builder.setTitle(R.string.msg_password_title);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A failed check only shows a toast. An AlertDialog button closes the
							// dialog by default, so the user must reopen it to retry.
							if (tbOldPassword.getText().toString().isEmpty()) {
								showToast(R.string.msg_input_old_password_empty);
							} else if (tbPassword.getText().toString()
									.isEmpty()
									&& tbPasswordAgain.getText().toString()
											.isEmpty()) {
								showToast(R.string.msg_input_password_empty);
							} else if (!tbPassword.getText()
									.toString()
									.equals(tbPasswordAgain.getText().toString())) {
								showToast(R.string.msg_input_password_not_same);
							} else {
								pwd_encode = MD5Encoder.encode(tbPassword
										.getText().toString());
								old_pwd_encode = MD5Encoder.encode(tbOldPassword
										.getText().toString());

								new Thread(new SetPasswordThread()).start();
								dialog.cancel();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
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
	 * Written on the UI thread in setPassword and read by SetPasswordThread; they hold the encoded
	 * values, never the typed text.
	 */
	private String pwd_encode = null;
	private String old_pwd_encode = null;

	/* 设置密码 */
	private class SetPasswordThread implements Runnable {
		@Override
		public void run() {
			// Sends the token and both encoded passwords as query parameters; only the token is
			// URI-encoded. Code "0" removes USER_PASSWORD and reports success, and any other code
			// reports failure. Any exception, such as a null code, is shown as a network error.
			// hideProgress runs after every outcome.
			try {
				showProgress(R.string.msg_commiting);

				SharedPreferences.Editor editor = mSP.edit();
				String url = "https://www.hr-service.example/Home/XCChange?Token="
						+ URIencode.encodeURIComponent(mHRToken);
				String result = HttpSend.get(url + "&OldPassword="
						+ old_pwd_encode + "&Password=" + pwd_encode);
				String Code = JsonParse.getCode(result);

				if (Code.equals("0")) {
					editor.remove("USER_PASSWORD");// 密码(及其MD5)不存入设置
					editor.commit();
					myHandler.sendEmptyMessage(SET_PASSWORD_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(SET_PASSWORD_ERROR);
				}
			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			}

			hideProgress();
		}
	}

	/**
	 * Builds the dialog with the voice and vibrate toggles, each showing an on or off drawable at
	 * its right edge. Every click flips the field, swaps the drawable and commits at once, so OK
	 * only closes the dialog.
	 */
	private void NoticeArrivedSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.notice_arrived_setting,
				null);

		final Button btnVoice = (Button) view.findViewById(R.id.btn_voice_setting);
		final Button btnVibrate = (Button) view.findViewById(R.id.btn_vibrate_setting);

		// 0,静音 1,有声
		voice = mSP.getBoolean("NOTICE_VOICE_SETTING", true);
		vibrate = mSP.getBoolean("NOTICE_VIBRATE_SETTING", true);

		if (voice) {
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
			// set first; here they are set to its minimum size.
			Drawable Drawable01 = getResources().getDrawable(R.drawable.on);
			Drawable01.setBounds(0, 0, Drawable01.getMinimumWidth(),
					Drawable01.getMinimumHeight());
			btnVoice.setCompoundDrawables(null, null, Drawable01, null);

		} else {
			Drawable Drawable01 = getResources().getDrawable(R.drawable.off);
			Drawable01.setBounds(0, 0, Drawable01.getMinimumWidth(),
					Drawable01.getMinimumHeight());
			btnVoice.setCompoundDrawables(null, null, Drawable01, null);
		}

		if (vibrate) {
			Drawable Drawable02 = getResources().getDrawable(R.drawable.on);
			Drawable02.setBounds(0, 0, Drawable02.getMinimumWidth(),
					Drawable02.getMinimumHeight());
			btnVibrate.setCompoundDrawables(null, null, Drawable02, null);
		} else {
			Drawable Drawable02 = getResources().getDrawable(R.drawable.off);
			Drawable02.setBounds(0, 0, Drawable02.getMinimumWidth(),
					Drawable02.getMinimumHeight());
			btnVibrate.setCompoundDrawables(null, null, Drawable02, null);
		}

		btnVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				voice = !voice;

				if (voice) {
					Drawable Drawable01 = getResources().getDrawable(
							R.drawable.on);
					Drawable01.setBounds(0, 0, Drawable01.getMinimumWidth(),
							Drawable01.getMinimumHeight());
					btnVoice.setCompoundDrawables(null, null, Drawable01, null);

				} else {
					Drawable Drawable01 = getResources().getDrawable(
							R.drawable.off);
					Drawable01.setBounds(0, 0, Drawable01.getMinimumWidth(),
							Drawable01.getMinimumHeight());
					btnVoice.setCompoundDrawables(null, null, Drawable01, null);
				}

				SharedPreferences.Editor editor = mSP.edit();
				editor.putBoolean("NOTICE_VOICE_SETTING", voice);
				editor.commit();

			}
		});

		btnVibrate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrate = !vibrate;

				if (vibrate) {
					Drawable Drawable02 = getResources().getDrawable(
							R.drawable.on);
					Drawable02.setBounds(0, 0, Drawable02.getMinimumWidth(),
							Drawable02.getMinimumHeight());
					btnVibrate
							.setCompoundDrawables(null, null, Drawable02, null);

				} else {
					Drawable Drawable02 = getResources().getDrawable(
							R.drawable.off);
					Drawable02.setBounds(0, 0, Drawable02.getMinimumWidth(),
							Drawable02.getMinimumHeight());
					btnVibrate
							.setCompoundDrawables(null, null, Drawable02, null);
				}

				SharedPreferences.Editor editor = mSP.edit();
				editor.putBoolean("NOTICE_VIBRATE_SETTING", vibrate);
				editor.commit();

			}
		});

		builder.setView(view);
		builder.setTitle(R.string.msg_notice_setting);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * Sets res and config, which the prompt and the download rely on. Then it compares the server
	 * code with the local code and also requires a positive package length. Example: server
	 * "1.3.0" gives 130 and local "1.2.5" gives 125; with a size of 2000000 the flag is stored and
	 * the prompt appears.
	 */
	private void doVersionUpgrade() {
		mLocalVersionCode = getVerCode(this);
		res = getResources();

		config = new Config(UPDATE_SERVER, UPDATE_APKNAME, UPDATE_VERJSON);

		if ((mServerVersionCode > mLocalVersionCode) && (newSize > 0)) {
			// 设置变量NEW_VERSION_FIND为true
			SharedPreferences.Editor editor = mSP.edit();
			editor.putBoolean("NEW_VERSION_FIND", true);
			editor.commit();

			doNewVersionUpdate();
		}
	}

	private class GetNewVersionCodeThread implements Runnable {
		@Override
		public void run() { /* 获取版本号 */
			try {
				mServerVersionCode = getServerVerCode(UPDATE_SERVER,
						UPDATE_VERJSON);
				if (mServerVersionCode > 0) {
					String url = UPDATE_SERVER + UPDATE_APKNAME;
					newSize = getServerFileLength(url);

					myHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/* 文件检查 */
	private int getServerFileLength(String url) {
		// Returns 0 on any exception. The long length is narrowed to int, and a negative "unknown"
		// length passes through and then fails the newSize > 0 check.
		int Length = 0;
		try {
			Length = (int) getContentLength(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Length;
	}

	private int getServerVerCode(String url, String configFile) {
		// Strips CR and LF, splits on dots and weights each part by a power of ten counted from
		// the right: "1.2.3" gives 100 + 20 + 3 = 123. On an exception the sum so far is returned,
		// which is 0 when the first part fails.
		double veriosnCode = 0;
		try {
			String verJson = getContent(url + configFile);
			String verName = verJson.replaceAll("\r|\n", "");
			String[] vers = verName.split("\\.");

			for (int i = 0; i < vers.length; i++) {
				double v = Integer.parseInt(vers[i])
						* Math.pow(10, vers.length - i - 1);
				veriosnCode += v;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return (int) veriosnCode;
	}

	private void notNewVersionShow() {
		// Shows the current code with a "latest version" message; OK finishes the activity. It
		// reads strings through res, so doVersionUpgrade must have set it first.
		int verCode = this.getVerCode(this);
		this.getVerName(this);

		StringBuffer sb = new StringBuffer();

		sb.append(res.getString(R.string.msg_system_upgrade_current_version));
		sb.append(verCode);
		sb.append(res.getString(R.string.msg_system_upgrade_latest_version));

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.msg_system_upgrade_title)
				.setMessage(sb.toString())
				.setPositiveButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	private void doNewVersionUpdate() {
		// Builds the message from the local and server codes. Both buttons clear NEW_VERSION_FIND;
		// OK also creates a horizontal progress dialog and starts the download. Closing the dialog
		// without a button leaves the flag set, so onCreate checks again on the next launch.
		int verCode = this.getVerCode(this);
		this.getVerName(this);

		StringBuffer sb = new StringBuffer();

		sb.append(res.getString(R.string.msg_system_upgrade_current_version));
		sb.append(verCode);
		sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_1));
		sb.append(mServerVersionCode);
		sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_2));

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.msg_system_upgrade_title)
				.setMessage(sb.toString())
				.setPositiveButton(R.string.msg_system_upgrade_button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 设置变量NEW_VERSION_FIND为false
								SharedPreferences.Editor editor = mSP.edit();
								editor.putBoolean("NEW_VERSION_FIND",
										false);
								editor.commit();

								pBar = new ProgressDialog(mContext);
								pBar.setTitle(R.string.msg_system_upgrade_progress_title);
								pBar.setMessage(res
										.getString(R.string.msg_system_upgrade_progress_waiting));
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								downFile(config.UPDATE_SERVER
										+ config.UPDATE_APKNAME);
							}
						})
				.setNegativeButton(R.string.msg_system_upgrade_button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 设置变量NEW_VERSION_FIND为false
								SharedPreferences.Editor editor = mSP.edit();
								editor.putBoolean("NEW_VERSION_FIND",
										false);
								editor.commit();
							}
						}).create().show();
	}

	/**
	 * Shows pBar on the UI thread, then downloads on a new thread into AppUpdate/<package name>
	 * under external storage, creating the folder if needed. It reads in 1 KB chunks and updates
	 * the progress after each one, then calls down() once the stream ends.
	 */
	private void downFile(final String url) {
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					try {

						if (is != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"AppUpdate");

							if (!file.exists()) {
								file.mkdirs();
							}
							file = new File(Environment.getExternalStorageDirectory(),
									"AppUpdate/" + config.UPDATE_APKNAME);

							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Progress is the byte count divided by one 102nd of newSize: with
								// newSize 1,020,000 the divisor is 10,000, so after 510,000 bytes
								// the bar shows 51.
								int prg = count / (newSize / 102);
								System.out.println(prg);
								pBar.setProgress(prg);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						down();
					} finally {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void down() {
		// Posts to handler, which was created during construction on the main thread, so
		// cancelling the dialog and starting the installer happen on the UI thread, not the
		// download thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	private void update() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				"AppUpdate/" + config.UPDATE_APKNAME);
		// The installer opens only when hasSameSigner passes. Otherwise the downloaded file is
		// logged, deleted and nothing else happens.
		if (!hasSameSigner(apk)) {
			Log.e(TAG, "Update package does not match the installed application");
			apk.delete();
			return;
		}
		// ACTION_VIEW on a file URI with the package-archive MIME type hands the file to the
		// system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasSameSigner(File apk) {
		// Returns false when the archive cannot be read, names another package, or carries no
		// signatures, or when the installed app reports none. The two signature arrays are
		// compared as sets, so order and duplicates do not matter. Any exception is logged and
		// gives false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	/**
	 * Plain holder for the base address, the package file name and the version file name;
	 * doVersionUpgrade builds a new one on every update check.
	 */
	private class Config {

		public Config(String aUPDATE_SERVER, String aUPDATE_APKNAME,
				String aUPDATE_VERJSON) {
			this.UPDATE_APKNAME = aUPDATE_APKNAME;
			this.UPDATE_SERVER = aUPDATE_SERVER;
			this.UPDATE_VERJSON = aUPDATE_VERJSON;
		}

		public String UPDATE_SERVER;
		public String UPDATE_APKNAME;
		public String UPDATE_VERJSON;

		public String getUPDATE_SERVER() {
			return UPDATE_SERVER;
		}

		public void setUPDATE_SERVER(String uPDATE_SERVER) {
			UPDATE_SERVER = uPDATE_SERVER;
		}

		public String getUPDATE_APKNAME() {
			return UPDATE_APKNAME;
		}

		public void setUPDATE_APKNAME(String uPDATE_APKNAME) {
			UPDATE_APKNAME = uPDATE_APKNAME;
		}

		public String getUPDATE_VERJSON() {
			return UPDATE_VERJSON;
		}

		public void setUPDATE_VERJSON(String uPDATE_VERJSON) {
			UPDATE_VERJSON = uPDATE_VERJSON;
		}

	}

	private void setConfig(Config info) {
		// Replaces the configuration that downFile and update read the package name from.
		this.config = info;
	}

	/**
	 * 获取软件版本号
	 */
	public static int getVerCode(Context context) {
		// Turns the installed versionName into a code with the same digit weighting as
		// getServerVerCode, so the two compare directly: "2.0" gives 20. An unknown package is
		// logged and gives 0. Only NameNotFoundException is caught, so a non-numeric part makes
		// parseInt throw out of this method.
		double verCode = 0;
		try {
			String pkName = context.getPackageName();
			String verName = context.getPackageManager().getPackageInfo(pkName,
					0).versionName;
			String[] vers = verName.split("\\.");

			for (int i = 0; i < vers.length; i++) {
				double v = Integer.parseInt(vers[i])
						* Math.pow(10, vers.length - i - 1);
				verCode += v;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return (int) verCode;
	}

	/**
	 * 获取版本名称
	 */
	private static String getVerName(Context context) {
		// Returns an empty string when the package cannot be found.
		String verName = "";
		try {
			String pkName = context.getPackageName();
			verName = context.getPackageManager()
					.getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	private String getContent(String path) throws Exception {
		// Uses a GET with a 2 s connect timeout and a 3 s read timeout and reads the body as
		// UTF-8, appending "\n" after every line. A non-empty result therefore always ends with a
		// newline, which getServerVerCode strips. No entity gives an empty string, and errors
		// propagate to the caller.
		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 3000);

		HttpGet get = new HttpGet(path);
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();

		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);

			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			reader.close();
		}
		return builder.toString();
	}

	private long getContentLength(String path) throws Exception {
		// Issues a full GET with 3 s and 5 s timeouts but returns only the entity's declared
		// length, never reading the body. It returns 0 when there is no entity and a negative
		// value when the length is unknown.
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);

		HttpGet get = new HttpGet(path);
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		long length = 0;
		if (entity != null) {
			length = entity.getContentLength();
		}

		return length;
	}

}
