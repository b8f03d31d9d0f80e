/*
 * Collects a company registration form, checks it on the UI thread, then sends it from a worker
 * thread as one GET query and parses the JSON reply into a CompanyRegist. The worker reports the
 * outcome to MyHandler by message code, and MyHandler re-enables the commit button and shows
 * success or failure. On success the returned company code and the login name are saved in
 * preferences, and the password is kept in mPassword. When the user leaves by the return button or
 * the back key, mPassword is handed back to the calling screen in the result intent.
 */
package com.lannelix.facehr.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.CompanyRegist;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.MD5Encoder;
import com.lannelix.facehr.util.URIencode;

/**
 * 申请企业注册
 */
public class CompanyRegistActivity extends BaseActivity {
	/**
	 * Values of msg.what that MyHandler switches on; they only need to differ from each other and
	 * from MSG_NETWORK_EXCEPTION.
	 */
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int COMMIT_REQUEST_FAIL = 5;

	// 网络异常消息
	private static final int MSG_NETWORK_EXCEPTION = 8;

	private EditText etCompanyName;
	private EditText etCompanyAccount;
	private EditText etCompanyPassword;
	private EditText etCompanyPasswordAgain;
	private EditText etCompanyTel;
	private EditText etCompanyMail;
	private EditText etCompanyAddress;
	private Button mBtnHrReturn;
	private Button mBtnRequestCommit;
	/**
	 * Replaced by each commit thread before it posts a message, so MyHandler reads the company
	 * code or the error code and description of the latest reply.
	 */
	private CompanyRegist mResult;
	private String mCommitUrl;
	/**
	 * Assigned only after a successful reply, so the USER_PASSWORD extra is null if the user
	 * leaves before registering.
	 */
	private String mPassword; // 注册成功的密码, 只在返回时交给登录界面, 不存入设置

	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.company_register);

			mCommitUrl = "https://www.hr-attendance.example/Home/XCRegister";
			// 显示
			this.initView();
		} catch (Exception ex) {
			// Setup errors are shown to the user instead of ending the activity; if initView
			// fails, the buttons stay without listeners.
			this.showError(ex.getMessage());
		}

	}

	private void initView() {
		// 公司名称
		etCompanyName = (EditText) findViewById(R.id.et_company_name);
		// 账号
		etCompanyAccount = (EditText) findViewById(R.id.et_company_account);
		// 密码
		etCompanyPassword = (EditText) findViewById(R.id.et_company_password);
		// 再次输入密码
		etCompanyPasswordAgain = (EditText) findViewById(R.id.et_company_password_again);
		// 联系电话
		etCompanyTel = (EditText) findViewById(R.id.et_company_tel);
		// 邮箱
		etCompanyMail = (EditText) findViewById(R.id.et_company_mail);
		// 地址
		etCompanyAddress = (EditText) findViewById(R.id.et_company_address);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code is RESULT_CANCELED even after a successful registration; the
				// caller gets the password only through the extra.
				Intent data = new Intent();
				data.putExtra("USER_PASSWORD", mPassword);
				CompanyRegistActivity.this.setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
		});

		mBtnRequestCommit = (Button) findViewById(R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnRequestCommit();
			}
		});
	}

	/**
	 * Back repeats the return button's handoff, focus and camera keys are consumed so nothing else
	 * reacts to them, and menu opens the options menu before default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			Intent data = new Intent();
			data.putExtra("USER_PASSWORD", mPassword);
			CompanyRegistActivity.this.setResult(Activity.RESULT_CANCELED, data);
			finish();
		} else if ((keyCode == KeyEvent.KEYCODE_FOCUS) || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 申请提交
	private void OnRequestCommit() {
		// Spaces are stripped and written back into the field, so the user sees, and the worker
		// later sends, the same value; "Acme Co" becomes "AcmeCo". Only the space character is
		// removed.
		etCompanyName.setText(etCompanyName.getText().toString().replaceAll(" ", ""));
		if (etCompanyName.getText().toString().isEmpty()) {
			this.showToast(R.string.msg_company_name_is_empty);
			return;
		}
		// 账号
		etCompanyAccount.setText(etCompanyAccount.getText().toString().replaceAll(" ", ""));
		if (etCompanyAccount.getText().toString().isEmpty()) {
			this.showToast(R.string.msg_company_account_is_empty);
			return;
		}
		// 密码
		if (etCompanyPassword.getText().toString().isEmpty()) {
			this.showToast(R.string.msg_company_password_is_empty);
			return;
		}
		if (etCompanyPassword.getText().toString().length() < 6) {
			this.showToast(R.string.msg_company_password_is_little_six);
			return;
		}
		if (!etCompanyPassword.getText().toString().equals(etCompanyPasswordAgain.getText().toString())) {
			this.showToast(R.string.msg_input_password_not_same);
			return;
		}
		// 联系电话
		etCompanyTel.setText(etCompanyTel.getText().toString().replaceAll(" ", ""));
		if (etCompanyTel.getText().toString().isEmpty()) {
			this.showToast(R.string.msg_company_tel_is_empty);
			return;
		}
		// 邮箱
		etCompanyMail.setText(etCompanyMail.getText().toString().replaceAll(" ", ""));
		if (etCompanyMail.getText().toString().isEmpty()) {
			this.showToast(R.string.msg_company_mail_is_empty);
			return;
		}

		// MyHandler re-enables the button for every message it receives, including unknown codes.
		mBtnRequestCommit.setEnabled(false); // 提交完成前不能再次提交
		Thread mCommitRequest = new Thread(new CommitRequestThread());
		mCommitRequest.start();
	}

	/**
	 * 处理消息的Handler
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Done before the switch so that any outcome, and any exception in showing it, still
			// unlocks the commit button.
			mBtnRequestCommit.setEnabled(true);
			try {
				switch (msg.what) {
					// 公司注册成功
					case CompanyRegistActivity.COMMIT_REQUEST_SUCCESS:
						hideProgress();
						// The company code from the reply is placed between two prompt strings.
						showInfo(getResources().getString(R.string.msg_company_regist_success_prompt) + mResult.mCompanyCode
								+ getResources().getString(R.string.msg_company_regist_success_prompt_2));
						break;
					// 公司注册失败
					case CompanyRegistActivity.COMMIT_REQUEST_FAIL:
						hideProgress();
						showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mErrorDesc);
						break;
					// 网络异常
					case MSG_NETWORK_EXCEPTION:
						CompanyRegistActivity.this.showToast(R.string.msg_can_not_access_server);
						CompanyRegistActivity.this.hideProgress();
						break;
					default:
						break;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CommitRequestThread implements Runnable {
		@Override
		public void run() {

			String mAccess;
			try {
				showProgress(R.string.msg_commiting);
				// Text fields are percent-encoded. The password goes through MD5Encoder and is
				// appended without URI encoding.
				mAccess = mCommitUrl + "?CompanyName=" + URIencode.encodeURIComponent(etCompanyName.getText().toString());
				mAccess += "&LoginName=" + URIencode.encodeURIComponent(etCompanyAccount.getText().toString());
				mAccess += "&Password=" + MD5Encoder.encode(etCompanyPassword.getText().toString());
				mAccess += "&TelPhone=" + URIencode.encodeURIComponent(etCompanyTel.getText().toString());
				mAccess += "&Email=" + URIencode.encodeURIComponent(etCompanyMail.getText().toString());
				mAccess += "&Address=" + URIencode.encodeURIComponent(etCompanyAddress.getText().toString());

				// A failing request or a parse exception falls through to the catch block and is
				// reported as a network exception.
				String json = HttpSend.get(mAccess);
				mResult = new CompanyRegist();

				// JsonParse fills mResult and returns false when the reply reports a failure; that
				// case shows mCode and mErrorDesc.
				if (JsonParse.getCompanyRegist(json, mResult)) {
					// mSP is BaseActivity's preferences. Only COMPANY_CODE and USER_NAME are
					// stored, and commit() writes them before the success message is posted.
					SharedPreferences.Editor editor = mSP.edit();
					editor.putString("COMPANY_CODE", mResult.mCompanyCode);
					editor.putString("USER_NAME", etCompanyAccount.getText().toString());
					mPassword = etCompanyPassword.getText().toString();
					editor.commit();
					// 公司注册成功
					myHandler.sendEmptyMessage(CompanyRegistActivity.COMMIT_REQUEST_SUCCESS);
				} else {
					// 公司注册失败
					myHandler.sendEmptyMessage(CompanyRegistActivity.COMMIT_REQUEST_FAIL);
				}

			} catch (Exception e) {
				myHandler.sendEmptyMessage(CompanyRegistActivity.MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
}
