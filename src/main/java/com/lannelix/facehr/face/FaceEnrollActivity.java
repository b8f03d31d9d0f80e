/*
 * Enrollment screen: the capture button converts the latest preview frame into a bitmap and passes
 * it to a background EnrollThread, with the button disabled until the thread ends. The thread
 * uploads the JPEG to the face service to get a face id. It then creates a person named by the
 * employee id, or adds the face to the existing person. Next it stores PERSON_ID and
 * IS_HAVE_ENROLL, saves the photo locally, and files a face-enroll HR request carrying the face
 * image address and the place. The switch button swaps between the front and rear cameras.
 */
package com.lannelix.facehr.face;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.util.FileUtil;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

/****************************************************************************
 * 人脸采集: 摄像头预览, 拍照后在人脸服务登记本人, 并向 HR 提交人脸录入申请 (类型 8)
 ***************************************************************************/
public class FaceEnrollActivity extends FaceCameraActivity {

	/**
	 * Facing of the open camera; it changes only after startPreview succeeds.
	 */
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private TextView tvFaceHint;
	private Button btnCapture;
	private String[] mHints;
	private int mHintIndex;
	private String mEmployeeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithPreview(R.layout.face_enroll_surface_view);

		mEmployeeID = mSP.getString("EMPLOYEE_ID", "");

		mHints = getResources().getStringArray(R.array.msg_face_enroll_hint);
		tvFaceHint = (TextView) findViewById(R.id.tv_face_hint);
		tvFaceHint.setText(mHints[0]);

		Button btnReturn = (Button) findViewById(R.id.btn_face_enroll_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSwitch = (Button) findViewById(R.id.btn_switch_camera);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (!openCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
						showToast(R.string.msg_no_rear_camera);
				} else {
					if (!openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT))
						showToast(R.string.msg_no_front_camera);
				}
			}
		});

		btnCapture = (Button) findViewById(R.id.btn_face_capture);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored until the first preview frame has arrived.
				if (mFrame != null) {
					btnCapture.setEnabled(false);
					new Thread(new EnrollThread(toBitmap(mFrame, mPreviewSize))).start();
				}
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Tries the current facing (front at first), then the rear; the toast appears only if
		// neither camera exists.
		if (!openCamera(mFacing) && !openCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
			showToast(R.string.no_camera);
	}

	/** 打开指定朝向的摄像头并开始预览; 没有该摄像头时返回 false */
	private boolean openCamera(int facing) {
		int id = findCamera(facing);
		if (id < 0)
			return false;
		// The old camera is released only after the new one is known to exist, so a missing camera
		// leaves the current preview running.
		releaseCamera();
		try {
			startPreview(id);
			mFacing = facing;
		} catch (Exception e) {
			showError(e.getMessage());
		}
		// The result only tells whether a camera with that facing exists; if starting it fails,
		// the error is shown in a dialog instead.
		return true;
	}

	/**
	 * 采集线程: 人脸服务检测人脸, 新建或更新人员; 保存照片, 向 HR 提交人脸录入申请
	 */
	private class EnrollThread implements Runnable {
		private Bitmap mBitmap;

		EnrollThread(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				byte[] jpeg = toJpeg(mBitmap);

				String faceID = JsonParse.getFaceID(HttpSend.post(faceUrl(mSP, "Face/Detect"), jpeg));
				// No face was detected. The hint text advances to the next array entry, wrapping
				// at the end, and the user can capture again.
				if (faceID.isEmpty()) {
					showToast(R.string.msg_face_enroll_fail);
					runOnUiThread(new Runnable() {
						public void run() {
							mHintIndex = (mHintIndex + 1) % mHints.length;
							tvFaceHint.setText(mHints[mHintIndex]);
						}
					});
					return;
				}

				// A stored PERSON_ID skips the lookup by name; the person's name on the face
				// service is the employee id.
				String personID = mSP.getString("PERSON_ID", "");
				if (personID.isEmpty()) {
					personID = JsonParse.getPersonIDByName(HttpSend.get(faceUrl(mSP, "Person/GetByName") + "&PersonName="
							+ mEmployeeID));
				}
				if (personID.isEmpty()) { // 新建人员
					JsonResult result = JsonParse.parsePersonCreate(HttpSend.get(faceUrl(mSP, "Person/Create")
							+ "&PersonName=" + mEmployeeID + "&FaceID=" + faceID));
					if (result.mCode != 0) {
						showToast(faceError(String.valueOf(result.mCode), R.string.msg_face_enroll_fail));
						return;
					}
					// On success, the create result carries the new person id in mDesc.
					personID = result.mDesc;
				} else { // 更新人员的人脸
					String json = HttpSend.get(faceUrl(mSP, "Person/AddFace") + "&PersonID=" + personID + "&FaceID="
							+ faceID);
					if (JsonParse.getPersonID(json).isEmpty()) {
						showToast(faceError(JsonParse.getCode(json), R.string.msg_face_enroll_fail));
						return;
					}
				}

				SharedPreferences.Editor editor = mSP.edit();
				editor.putString("PERSON_ID", personID);
				editor.putBoolean("IS_HAVE_ENROLL", true);
				// commit writes synchronously; this code runs on the worker thread, not the UI
				// thread.
				editor.commit();
				FileUtil.SaveImage(FaceEnrollActivity.this, mBitmap, mEmployeeID + ".jpg");

				// 人脸录入申请: 图片与地点
				String url = requestUrl(mSP, RequestType.FACE_ENROLL, place(mLocation)) + "&ImageUrl="
						+ URIencode.encodeURIComponent(faceImageUrl(faceID));
				if (JsonParse.getRequestApproval(HttpSend.get(url), new RequestResult())) {
					showToast(R.string.msg_face_enroll_success);
					setResult(RESULT_OK);
					// RESULT_OK tells the calling screen that enrollment went through.
					finish();
				} else {
					showToast(R.string.msg_commit_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.msg_network_exception);
			} finally {
				// Runs on every exit, including the early returns, so the progress dialog always
				// closes and capture is re-enabled.
				hideProgress();
				runOnUiThread(new Runnable() {
					public void run() {
						btnCapture.setEnabled(true);
					}
				});
			}
		}
	}
}
