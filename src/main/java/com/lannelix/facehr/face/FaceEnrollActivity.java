package com.lannelix.facehr.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.util.FileUtil;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/****************************************************************************
 * 人脸采集: 摄像头预览, 拍照后在人脸服务登记本人, 并向 HR 提交人脸录入申请 (类型 8)
 ***************************************************************************/
public class FaceEnrollActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		LocationListener {

	// 人脸服务的错误码: 人数已满, 服务已过期
	static final String CODE_CAPACITY_FULL = "1002";
	static final String CODE_OUT_OF_DATE = "1003";

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private byte[] mFrame; // 最近一帧预览 (NV21)
	private TextView tvFaceHint;
	private Button btnCapture;
	private String[] mHints;
	private int mHintIndex;
	private LocationManager mLocationManager;
	private Location mLocation;
	private String mEmployeeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_enroll_surface_view);

		mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);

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
				if (mFrame != null) {
					btnCapture.setEnabled(false);
					new Thread(new EnrollThread(toBitmap(mFrame, mPreviewSize))).start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocation = startLocation(mLocationManager, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationManager.removeUpdates(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!openCamera(mFacing) && !openCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
			showToast(R.string.no_camera);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		mFrame = data;
	}

	public void onLocationChanged(Location location) {
		mLocation = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/** 打开指定朝向的摄像头并开始预览; 没有该摄像头时返回 false */
	private boolean openCamera(int facing) {
		int id = findCamera(facing);
		if (id < 0)
			return false;
		releaseCamera();
		try {
			mCamera = Camera.open(id);
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			mFacing = facing;
		} catch (Exception e) {
			showError(e.getMessage());
		}
		return true;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mFrame = null;
		}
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
				editor.commit();
				FileUtil.SaveImage(FaceEnrollActivity.this, mBitmap, mEmployeeID + ".jpg");

				// 人脸录入申请: 图片与地点
				String url = requestUrl(mSP, 8, place(mLocation)) + "&ImageUrl="
						+ URIencode.encodeURIComponent(faceImageUrl(faceID));
				if (JsonParse.getRequestApproval(HttpSend.get(url), new RequestResult())) {
					showToast(R.string.msg_face_enroll_success);
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.msg_commit_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.msg_network_exception);
			} finally {
				hideProgress();
				runOnUiThread(new Runnable() {
					public void run() {
						btnCapture.setEnabled(true);
					}
				});
			}
		}
	}

	/** 人脸服务 (应用平台) 的接口地址, 带 AppID 和 Token */
	static String faceUrl(SharedPreferences sp, String name) {
		return "http://www.payserver.example/" + name + "?Token="
				+ URIencode.encodeURIComponent(sp.getString("FACE_TOKEN", "")) + "&AppID=" + sp.getString("APPID", "");
	}

	/** 向 HR 提交申请 (8 人脸录入, 9 外勤) 的地址, 带地点 */
	static String requestUrl(SharedPreferences sp, int category, String place) {
		return "http://www.hr-service.example/Signature/AddSignature?Token="
				+ URIencode.encodeURIComponent(sp.getString("HR_TOKEN", "")) + "&EmployeeID="
				+ sp.getString("EMPLOYEE_ID", "") + "&Category=" + category + "&AddrDes="
				+ URIencode.encodeURIComponent(place);
	}

	/** 人脸服务保存的人脸图片的地址 */
	static String faceImageUrl(String faceID) {
		return "http://www.payserver.example/Photo/Image?FaceID=" + faceID;
	}

	/** 人脸服务的错误码对应的提示 */
	static int faceError(String code, int otherwise) {
		if (code.equals(CODE_CAPACITY_FULL))
			return R.string.msg_capacity_is_full;
		if (code.equals(CODE_OUT_OF_DATE))
			return R.string.msg_out_of_date;
		return otherwise;
	}

	/** 开始 GPS 定位, 返回上次的位置 (可能为 null) */
	static Location startLocation(LocationManager manager, LocationListener listener) {
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
			return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) { // 没有定位权限或没有 GPS
			e.printStackTrace();
			return null;
		}
	}

	/** 地点: 经度,纬度 */
	static String place(Location location) {
		if (location == null)
			return "";
		return String.format(Locale.US, "%.6f,%.6f", location.getLongitude(), location.getLatitude());
	}

	/** 指定朝向的摄像头编号, 没有时为 -1 */
	static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return -1;
	}

	/** 预览帧 (NV21) 转为位图 */
	static Bitmap toBitmap(byte[] nv21, Camera.Size size) {
		int width = size.width, height = size.height;
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = nv21[j * width + i] & 0xff;
				int uv = width * height + (j >> 1) * width + (i & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(y + 1.402f * v);
				int g = clamp(y - 0.344f * u - 0.714f * v);
				int b = clamp(y + 1.772f * u);
				argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float x) {
		return x < 0 ? 0 : x > 255 ? 255 : (int) x;
	}

	static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
