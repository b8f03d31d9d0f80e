package com.lannelix.facehr.face;

import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.main.FaceEnrollRequestActivity;
import com.lannelix.facehr.main.HrRecordActivity;
import com.lannelix.facehr.main.MainActivity;
import com.lannelix.facehr.main.OutSideAttRequestActivity;
import com.lannelix.facehr.util.FileUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.FaceApi;

/**
 * The face screens against the stub server. The shadows are the device: a front camera whose preview frames the
 * test hands in (ShadowCamera), and a GPS whose position the test sets (ShadowLocationManager).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

	private static final int WIDTH = 640, HEIGHT = 480; // the shadow camera's preview size
	private static final double WORK_LAT = 39.909, WORK_LNG = 116.397; // the seed's place of work

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		startServer();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, front);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	// --- the device ---

	/** A face as the stub's photos draw one: a skin-coloured oval on a background. */
	private static Bitmap face(int background) {
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(background);
		Paint skin = new Paint();
		skin.setColor(0xFFF0D0B0);
		canvas.drawOval(WIDTH / 4f, HEIGHT * 10 / 64f, WIDTH * 3 / 4f, HEIGHT * 52 / 64f, skin);
		return picture;
	}

	/** The camera sees the picture: the surface comes up (once) and the preview hands on the frame in NV21. */
	private static void show(Activity screen, Bitmap picture) {
		if (ReflectionHelpers.getField(screen, "mCamera") == null) {
			SurfaceView view = screen.findViewById(R.id.camera_surfaceview);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
				callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		Bitmap frame = Bitmap.createScaledBitmap(picture, WIDTH, HEIGHT, true);
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int j = 0; j < HEIGHT; j++) {
			for (int i = 0; i < WIDTH; i++) {
				int c = frame.getPixel(i, j), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				nv21[j * WIDTH + i] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
				int uv = WIDTH * HEIGHT + (j / 2) * WIDTH + (i & ~1);
				nv21[uv] = (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128);
				nv21[uv + 1] = (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The GPS has a fix here. */
	private static void stand(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/** Lets the check-in countdown run out. */
	private static void countDown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private FaceEnrollActivity openEnrol(String user) {
		MainActivity main = login("demo", user, "123456");
		click(main, R.id.btn_face_enroll);
		return next(main, FaceEnrollActivity.class);
	}

	private FaceIdentifyActivity openCheckIn() {
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_face_hr);
		return next(main, FaceIdentifyActivity.class);
	}

	// --- enrolment ---

	@Test
	public void enrolsTheFaceAndFilesTheEnrolmentRequest() {
		FaceEnrollActivity enrol = openEnrol("staff1");
		assertEquals(enrol.getResources().getStringArray(R.array.msg_face_enroll_hint)[0], text(enrol, R.id.tv_face_hint));
		stand(WORK_LAT, WORK_LNG);
		show(enrol, face(Color.rgb(32, 128, 64)));
		click(enrol, R.id.btn_face_capture);

		waitForToast(enrol.getString(R.string.msg_face_enroll_success));
		waitFor(enrol::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(enrol).getResultCode());
		assertTrue(prefs.getBoolean("IS_HAVE_ENROLL", false));
		assertFalse(prefs.getString("PERSON_ID", "").isEmpty());
		assertNotNull(FileUtil.GetImage(enrol, prefs.getString("EMPLOYEE_ID", "") + ".jpg"));

		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_enroll_approval);
		FaceEnrollRequestActivity list = next(main, FaceEnrollRequestActivity.class);
		waitFor(() -> list.findViewById(R.id.tv_face_enroll_address) != null);
		assertEquals(FaceEnrollActivity.place(location(WORK_LAT, WORK_LNG)), text(list, R.id.tv_face_enroll_address));
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void noFaceAndAFullOrExpiredSubscriptionAreRefused() {
		FaceEnrollActivity enrol = openEnrol("staff1");
		show(enrol, face(Color.BLUE));
		String[] hints = enrol.getResources().getStringArray(R.array.msg_face_enroll_hint);

		show(enrol, face(0xFFF0D0B0)); // nothing but skin colour: no face
		click(enrol, R.id.btn_face_capture);
		waitForToast(enrol.getString(R.string.msg_face_enroll_fail));
		waitFor(() -> hints[1].equals(text(enrol, R.id.tv_face_hint)));

		show(enrol, face(Color.BLUE));
		FaceApi.subscribe("demo", 1, LocalDate.now().plusYears(1).toString()); // the manager fills it
		click(enrol, R.id.btn_face_capture);
		waitForToast(enrol.getString(R.string.msg_capacity_is_full));

		FaceApi.subscribe("demo", 10, LocalDate.now().minusDays(1).toString());
		click(enrol, R.id.btn_face_capture);
		waitForToast(enrol.getString(R.string.msg_out_of_date));
		assertFalse(enrol.isFinishing());
		assertFalse(prefs.getBoolean("IS_HAVE_ENROLL", false));
	}

	@Test
	public void switchingToAMissingCameraSays() {
		FaceEnrollActivity enrol = openEnrol("staff1");
		show(enrol, face(Color.BLUE));
		click(enrol, R.id.btn_switch_camera);
		waitForToast(enrol.getString(R.string.msg_no_rear_camera));
	}

	// --- check-in ---

	@Test
	public void checksInWithinRangeAndThePunchShowsInTheRecords() {
		FaceIdentifyActivity checkIn = openCheckIn();
		Bitmap photo = FileUtil.GetImage(checkIn, prefs.getString("EMPLOYEE_ID", "") + ".jpg");
		stand(WORK_LAT + 0.001, WORK_LNG);
		show(checkIn, photo);
		String before = clock();
		countDown();
		waitForToast(checkIn.getString(R.string.msg_hr_success));
		String after = clock();
		assertTrue(checkIn.isFinishing());

		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_hr_record);
		HrRecordActivity records = next(main, HrRecordActivity.class);
		TableLayout table = records.findViewById(R.id.tl_hr_record);
		String today = new SimpleDateFormat("dd", Locale.US).format(new Date());
		waitFor(() -> {
			for (int i = 0; i < table.getChildCount(); i++) {
				View row = table.getChildAt(i);
				if (text(row, R.id.tv_hr_record_date).equals(today))
					return text(row, R.id.tv_hr_time).contains(before) || text(row, R.id.tv_hr_time).contains(after);
			}
			return false;
		});
	}

	private static String clock() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	@Test
	public void aFaceThatDoesNotMatchIsRefused() {
		FaceIdentifyActivity checkIn = openCheckIn();
		stand(WORK_LAT, WORK_LNG);
		show(checkIn, face(Color.BLACK));
		countDown();
		waitForToast(checkIn.getString(R.string.Failure_of_attendance));
		assertFalse(checkIn.isFinishing());
	}

	@Test
	public void outOfRangeAsksAndFilesAnOutsideAttendanceRequest() {
		FaceIdentifyActivity checkIn = openCheckIn();
		Bitmap photo = FileUtil.GetImage(checkIn, prefs.getString("EMPLOYEE_ID", "") + ".jpg");
		stand(WORK_LAT + 0.02, WORK_LNG);
		show(checkIn, photo);
		countDown();

		String prompt = checkIn.getString(R.string.msg_hr_out_range_request_prompt);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(checkIn.getString(R.string.msg_hr_success_out_range));

		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_outside_approval);
		OutSideAttRequestActivity list = next(main, OutSideAttRequestActivity.class);
		waitFor(() -> list.findViewById(R.id.tv_outside_att_address) != null);
		assertEquals(FaceEnrollActivity.place(location(WORK_LAT + 0.02, WORK_LNG)), text(list, R.id.tv_outside_att_address));
	}
}
