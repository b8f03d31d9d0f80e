/*
 * Shared base for the face screens: it runs a camera preview that stores each preview frame in
 * mFrame, and follows GPS fixes into mLocation while the screen is resumed. A subclass calls
 * setContentViewWithPreview in onCreate, before onResume uses mLocationManager. It starts the
 * camera from surfaceCreated through findCamera and startPreview, and releaseCamera, run when the
 * surface goes away, clears mFrame. The static helpers build face-service and HR request strings
 * from stored preference keys, map face-service error codes to messages, and turn a saved NV21
 * frame into a Bitmap and JPEG bytes for upload.
 */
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

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.util.URIencode;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/****************************************************************************
 * 人脸界面的共同部分: 摄像头预览 (保留最近一帧), GPS 定位, 人脸服务和申请的地址
 ***************************************************************************/
abstract class FaceCameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		LocationListener {

	// 人脸服务的错误码: 人数已满, 服务已过期
	static final String CODE_CAPACITY_FULL = "1002";
	static final String CODE_OUT_OF_DATE = "1003";

	protected SurfaceHolder mHolder;
	protected Camera mCamera;
	protected Camera.Size mPreviewSize;
	/**
	 * Replaced on every preview callback and set to null when the camera is released, so null
	 * means no frame has arrived yet.
	 */
	protected byte[] mFrame; // 最近一帧预览 (NV21)
	protected LocationManager mLocationManager;
	protected Location mLocation;

	/** 载入界面, 并接上其中的预览 (camera_surfaceview) 和定位 */
	protected void setContentViewWithPreview(int layout) {
		setContentView(layout);
		// Must run before onResume, which passes mLocationManager to startLocation.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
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

	/** 打开编号为 id 的摄像头并开始预览 */
	protected void startPreview(int id) throws Exception {
		mCamera = Camera.open(id);
		// Read once here; toBitmap needs this size to read the bytes in mFrame.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewDisplay(mHolder);
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	protected void releaseCamera() {
		if (mCamera != null) {
			// Detaches the callback first so that no frame is delivered for a camera that is being
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mFrame = null;
		}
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

	/** 人脸服务 (应用平台) 的接口地址, 带 AppID 和 Token */
	static String faceUrl(SharedPreferences sp, String name) {
		// The token is URI-encoded, while the name and AppID are appended as stored; missing keys
		// become empty strings.
		return "https://www.payserver.example/" + name + "?Token="
				+ URIencode.encodeURIComponent(sp.getString("FACE_TOKEN", "")) + "&AppID=" + sp.getString("APPID", "");
	}

	/** 向 HR 提交申请 (8 人脸录入, 9 外勤) 的地址, 带地点 */
	static String requestUrl(SharedPreferences sp, int category, String place) {
		// The place is encoded because it contains a comma; the category and employee id are
		// appended as they are.
		return "https://www.hr-service.example/Signature/AddSignature?Token="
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
		// Any other code, such as "-1", returns the caller's fallback message.
		if (code.equals(CODE_CAPACITY_FULL))
			return R.string.msg_capacity_is_full;
		if (code.equals(CODE_OUT_OF_DATE))
			return R.string.msg_out_of_date;
		return otherwise;
	}

	/** 开始 GPS 定位, 返回上次的位置 (可能为 null) */
	static Location startLocation(LocationManager manager, LocationListener listener) {
		try {
			// Asks for updates at most every 1000 ms with no minimum distance; onLocationChanged
			// then keeps mLocation current.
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
		// Longitude comes first, with six decimals; Locale.US keeps the decimal point a dot. For
		// example, longitude 10.5 and latitude 20.25 give "10.500000,20.250000".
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
		// NV21 holds width*height luma bytes, followed by one interleaved V,U pair for each 2x2
		// block. For pixel (i, j), the pair starts at width*height + (j/2)*width + i rounded down
		// to even. In a 4x2 frame, pixel (3,1) reads Y at index 7 and V,U at 8+0+2 = 10 and 11.
		int width = size.width, height = size.height;
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = nv21[j * width + i] & 0xff;
				int uv = width * height + (j >> 1) * width + (i & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				// Widely used YUV-to-RGB coefficients; each channel is clamped to 0..255 before
				// being packed into an opaque ARGB int.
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
		// JPEG quality 90 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
