/*
 * Base for the app's screens. onCreate opens the private "face_attendance" preferences into mSP,
 * which subclasses read and write. The toast, progress and message helpers post their work through
 * runOnUiThread, so background threads can call them directly.
 */
package com.lannelix.facehr.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.lannelix.facehr.R;

/**
 * 所有界面的基类: 共用的设置文件, 提示和进度框; 各方法可在任意线程调用
 */
public class BaseActivity extends Activity {

	/**
	 * Set in onCreate, so it is null until a subclass's call to super.onCreate has run.
	 */
	protected SharedPreferences mSP;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSP = getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	public void showToast(int resid) {
		showToast(getString(resid));
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showProgress(final int resid) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Closes any dialog still showing before creating a new one, so the field always
				// holds the latest dialog and hideProgress can close it.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = ProgressDialog.show(BaseActivity.this, "", getString(resid));
			}
		});
	}

	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * showError and showInfo produce the same dialog, titled with the prompt string and with a
	 * single OK button.
	 */
	public void showError(String message) {
		showMessage(R.string.msg_prompt, message);
	}

	public void showInfo(String message) {
		showMessage(R.string.msg_prompt, message);
	}

	private void showMessage(final int title, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.msg_ok, null).show();
			}
		});
	}
}
