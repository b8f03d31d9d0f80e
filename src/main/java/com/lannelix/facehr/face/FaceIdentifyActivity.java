/*
 * Attendance screen: once the camera starts, a 3-second countdown runs, and when it ends the
 * latest preview frame goes to an IdentifyThread. That thread detects a face and matches it
 * against the stored PERSON_ID, then checks GPS. Within HR_DISTANCE metres of the stored point, it
 * records the duty and closes the screen. Otherwise it asks on the UI thread whether to file an
 * outside-work request, which OutsideRequestThread sends with the current time. Failures in
 * IdentifyThread show a message and call retry, which restarts the countdown.
 */
package com.lannelix.facehr.face;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.MatchResult;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.Date;

/****************************************************************************
 * 人脸考勤: 倒计时后拍照, 比对通过且在考勤范围内则打卡; 超出范围时可提交外勤申请 (类型 9)
 ***************************************************************************/
public class FaceIdentifyActivity extends FaceCameraActivity {

	private static final int COUNTDOWN = 3; // 秒
	/**
	 * Compared with the match score; any score below this counts as not matched.
	 */
	private static final double THRESHOLD = 80; // 人脸服务的相似度下限

	private TextView tvCountdown;
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithPreview(R.layout.face_identify_surface_view);

		tvCountdown = (TextView) findViewById(R.id.tv_face_identify_countdown);
		// Ticks each second, and onTick rounds the remaining time up: 2500 ms left shows 3, and 10
		// ms left shows 1.
		mTimer = new CountDownTimer(COUNTDOWN * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				tvCountdown.setText(getString(R.string.msg_face_identify_countdown,
						(int) ((millisUntilFinished + 999) / 1000)));
			}

			public void onFinish() {
				tvCountdown.setText("");
				// With no frame yet, the countdown simply restarts instead of identifying.
				if (mFrame == null) { // 还没有预览画面
					mTimer.start();
				} else {
					new Thread(new IdentifyThread(toBitmap(mFrame, mPreviewSize))).start();
				}
			}
		};

		Button btnReturn = (Button) findViewById(R.id.btn_face_enroll_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		int id = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		if (id < 0)
			id = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		if (id < 0) {
			showToast(R.string.no_camera);
			return;
		}
		try {
			startPreview(id);
			mTimer.start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the countdown; after the camera is released, mFrame is null and onFinish would
		// otherwise keep restarting the timer.
		mTimer.cancel();
		super.surfaceDestroyed(holder);
	}

	/** 再倒计时一次 */
	private void retry() {
		// Posted to the UI thread because the worker threads call retry.
		runOnUiThread(new Runnable() {
			public void run() {
				mTimer.start();
			}
		});
	}

	/**
	 * 考勤线程: 人脸服务比对本人, 再按位置打卡或询问是否提交外勤申请
	 */
	private class IdentifyThread implements Runnable {
		private Bitmap mBitmap;

		IdentifyThread(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public void run() {
			try {
				showProgress(R.string.msg_please_wait);
				String faceID = JsonParse.getFaceID(HttpSend.post(
						faceUrl(mSP, "Face/Detect"), toJpeg(mBitmap)));
				// Default when no face is found: its score of -1 is below THRESHOLD, and code -1
				// maps to the general attendance-failure message.
				MatchResult match = new MatchResult(-1, "");
				if (!faceID.isEmpty()) {
					match = JsonParse.getMatcherResult(HttpSend.get(faceUrl(mSP, "Face/Match")
							+ "&PersonID=" + mSP.getString("PERSON_ID", "") + "&FaceID=" + faceID));
				}
				if (match.mScore < THRESHOLD) {
					showToast(faceError(String.valueOf(match.mCode), R.string.Failure_of_attendance));
					retry();
					return;
				}

				// Copied once so that the checks and the request below all use the same fix, even
				// if onLocationChanged replaces mLocation in the meantime.
				final Location location = mLocation;
				if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showToast(R.string.msg_gps_is_off);
					retry();
					return;
				}
				if (location == null) {
					showToast(R.string.msg_gps_location_fail);
					retry();
					return;
				}

				float[] distance = new float[1];
				// OFFSET_Y is used as the stored latitude and OFFSET_X as the longitude.
				// distanceBetween writes metres into distance[0], which is compared with
				// HR_DISTANCE (default 0).
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), mSP.getFloat("OFFSET_Y", 0),
						mSP.getFloat("OFFSET_X", 0), distance);
				if (distance[0] <= mSP.getInt("HR_DISTANCE", 0)) { // 考勤范围内: 打卡
					JsonResult result = JsonParse.getDutyResult(HttpSend.get("https://www.hr-portal.example/Duty/AddDuty?Token="
							+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", "")) + "&EmployeeID="
							+ mSP.getString("EMPLOYEE_ID", "") + "&OffsetX=" + location.getLongitude() + "&OffsetY="
							+ location.getLatitude()));
					if (result.mCode == 0) {
						showToast(R.string.msg_hr_success);
						finish();
					} else {
						showToast(R.string.msg_hr_add_fail);
						retry();
					}
				} else {
					// The dialog must be built on the UI thread; the place string comes from the
					// copied location.
					runOnUiThread(new Runnable() {
						public void run() {
							askOutsideRequest(place(location));
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.msg_network_exception);
				retry();
			} finally {
				hideProgress();
			}
		}
	}

	/** 超出考勤范围: 询问是否提交外勤申请 */
	private void askOutsideRequest(final String place) {
		// Not cancelable, so the user must choose: OK starts the request thread, and Cancel closes
		// the screen.
		new AlertDialog.Builder(this).setTitle(R.string.msg_prompt).setMessage(R.string.msg_hr_out_range_request_prompt)
				.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new OutsideRequestThread(place)).start();
					}
				}).setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	private class OutsideRequestThread implements Runnable {
		private String mPlace;

		OutsideRequestThread(String place) {
			mPlace = place;
		}

		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String url = requestUrl(mSP, RequestType.OUTSIDE_ATT, mPlace) + "&StartTime="
						+ URIencode.encodeURIComponent(CommonData.TimeFormat.format(new Date()));
				if (JsonParse.getRequestApproval(HttpSend.get(url), new RequestResult())) {
					showToast(R.string.msg_hr_success_out_range);
					finish();
				} else {
					// On failure the screen stays open, and no new countdown starts.
					showToast(R.string.msg_commit_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.msg_network_exception);
			} finally {
				hideProgress();
			}
		}
	}
}
