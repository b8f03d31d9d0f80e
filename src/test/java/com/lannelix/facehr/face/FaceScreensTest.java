/*
 * Drives face enrolment and check-in end to end: each test logs in against the stub server, opens
 * a face screen from the main screen, gives it a location fix and a camera frame, then checks
 * toasts, saved preferences and the lists other screens load back from the server. Frames come
 * from face, which paints an oval on a chosen background, and show, which turns any bitmap into an
 * NV21 preview frame. setUp must run first: it resets the stub, registers a single front camera
 * and grants camera and location permissions.
 */
package com.lannelix.facehr.face;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.main.FaceEnrollRequestActivity;
import com.lannelix.facehr.main.FaceEnrollRequestDetailActivity;
import com.lannelix.facehr.main.FlowApprovalActivity;
import com.lannelix.facehr.main.FlowApprovalTest;
import com.lannelix.facehr.main.HrRecordActivity;
import com.lannelix.facehr.main.MainActivity;
import com.lannelix.facehr.main.OutSideAttRequestActivity;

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

import stubserver.StubServer;

/**
 * The face screens against the stub server. The shadows are the device: a front camera whose preview frames the
 * test hands in (ShadowCamera), and a GPS whose fix the test sets (ShadowLocationManager).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

	private static final int WIDTH = 640, HEIGHT = 480; // the shadow camera's preview size
	private static final double WORK_LAT = 39.909, WORK_LNG = 116.397; // the seed's place of work
	private static final int BACKGROUND = Color.rgb(200, 40, 200); // unlike every seed photo

	/**
	 * The app's preference file, read to see whether enrolment stored its flag and person id.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		startServer();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Only one camera, front-facing at id 0, exists on the shadow device, which is why
		// switching to a rear camera fails in the refusal test.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, front);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** A face as the stub's photos draw one: a skin-coloured oval on a background. */
	private static Bitmap face(int background) {
		int[] pixels = new int[64 * 64];
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				// Inside an ellipse centred at (32,31) with half-widths 16 across and 21 down;
				// e.g. pixel (2,2) gives 900/256 + 841/441 ≈ 5.4, above 1, so it is background.
				boolean skin = (x - 32) * (x - 32) / 256.0 + (y - 31) * (y - 31) / 441.0 <= 1;
				pixels[y * 64 + x] = skin ? 0xFFF0D0B0 : background;
			}
		}
		return Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
	}

	/** The camera sees the picture: the surface comes up (once), and a preview frame in NV21 arrives. */
	private static void show(Activity screen, Bitmap picture) {
		// The first frame fires surfaceCreated on every registered callback; mCamera is read
		// afterwards, so the screen is expected to have opened its camera there.
		if (ReflectionHelpers.getField(screen, "mCamera") == null) {
			SurfaceView view = screen.findViewById(R.id.camera_surfaceview);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
				callback.surfaceCreated(holder);
		}
		// NV21 holds a full-size luma plane followed by a half-height plane of interleaved V/U
		// pairs: 640*480 + 640*480/2 = 460800 bytes.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int j = 0; j < HEIGHT; j++) {
			for (int i = 0; i < WIDTH; i++) {
				// Nearest-neighbour scaling: each pixel of the 64x64 face covers 10 columns and
				// 7.5 rows of the frame.
				int c = picture.getPixel(i * picture.getWidth() / WIDTH, j * picture.getHeight() / HEIGHT);
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				// The cast keeps the low eight bits, so a skin luma of 213 is stored as -43 and
				// still reads as 213 when the byte is taken unsigned.
				nv21[j * WIDTH + i] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
				// Each 2x2 block shares one pair, at row j/2 of the chroma plane and the block's
				// even column; e.g. pixel (3,5) maps to 307200 + 2*640 + 2 = 308482, and the
				// block's last pixel written wins.
				int uv = WIDTH * HEIGHT + (j / 2) * WIDTH + (i & ~1);
				// NV21 puts V before U, so this Cr value goes first and the Cb value follows it.
				nv21[uv] = (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128);
				nv21[uv + 1] = (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128);
			}
		}
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The GPS gets a fix there. */
	private static void stand(Location location) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String clock() {
		// Hour and minute only, the form searched for in the time text of the record rows.
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
		click(main, button);
		return next(main, screen);
	}

	@Test
	public void enrolsTheFaceFilesTheRequestAndShowsThePhoto() {
		MainActivity main = login("demo", "staff1", "123456");
		FaceEnrollActivity enrol = open(main, R.id.btn_face_enroll, FaceEnrollActivity.class);
		assertEquals(enrol.getResources().getStringArray(R.array.msg_face_enroll_hint)[0], text(enrol, R.id.tv_face_hint));
		Location here = at(WORK_LAT, WORK_LNG);
		// The fix is set before capture so the filed request carries this place.
		stand(here);
		show(enrol, face(BACKGROUND));
		click(enrol, R.id.btn_face_capture);

		waitForToast(enrol.getString(R.string.msg_face_enroll_success));
		waitFor(enrol::isFinishing);
		// Success must finish the screen with RESULT_OK and store the enrolled flag and a
		// non-empty person id.
		assertEquals(Activity.RESULT_OK, shadowOf(enrol).getResultCode());
		assertTrue(prefs.getBoolean("IS_HAVE_ENROLL", false));
		String person = prefs.getString("PERSON_ID", "");
		assertFalse(person.isEmpty());
		// Delivering the result to the main screen lets it show the new photo; pixel (2,2) lies
		// outside the oval, so its red must be the background's 200, give or take 30.
		shadowOf(main).receiveResult(enrol.getIntent(), Activity.RESULT_OK, null);
		Bitmap photo = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_employee_face)).getDrawable()).getBitmap();
		assertEquals(200, Color.red(photo.getPixel(2, 2)), 30);

		FaceEnrollRequestActivity mine = open(main, R.id.btn_enroll_approval, FaceEnrollRequestActivity.class);
		waitFor(() -> mine.findViewById(R.id.tv_face_enroll_address) != null);
		// The staff member's own request list must show the address that FaceEnrollActivity.place
		// builds from the same fix.
		assertEquals(FaceEnrollActivity.place(here), text(mine, R.id.tv_face_enroll_address));
		FlowApprovalActivity approvals = open(login("demo", "manager", "123456"), R.id.btn_flow_approval,
				FlowApprovalActivity.class);
		waitFor(() -> approvals.findViewById(R.id.tv_face_enroll_address) != null);

		// agreed, the enrolment keeps the employee's one person
		FaceEnrollRequestDetailActivity detail = FlowApprovalTest.open(approvals,
				FaceEnrollRequestDetailActivity.class, FlowApprovalTest.table(approvals, 0).getChildAt(0));
		FlowApprovalTest.opinion(detail, R.id.btn_agree, "Clear photo", detail.getString(R.string.msg_commit_success));
		login("demo", "staff1", "123456");
		assertEquals(person, prefs.getString("PERSON_ID", ""));
		assertCredentialsOverHttps();
	}

	@Test
	public void enrolmentRefusesAMissingCameraNoFaceAndAFullOrExpiredSubscription() {
		FaceEnrollActivity enrol = open(login("demo", "staff1", "123456"), R.id.btn_face_enroll,
				FaceEnrollActivity.class);
		// With the background equal to the skin colour the frame is one flat colour, with no oval
		// edge anywhere.
		show(enrol, face(0xFFF0D0B0)); // skin colour alone: no face
		click(enrol, R.id.btn_switch_camera);
		waitForToast(enrol.getString(R.string.msg_no_rear_camera));

		click(enrol, R.id.btn_face_capture);
		// A failed capture also moves the hint to the second entry of the same array.
		waitForToast(enrol.getString(R.string.msg_face_enroll_fail));
		String hint = enrol.getResources().getStringArray(R.array.msg_face_enroll_hint)[1];
		waitFor(() -> hint.equals(text(enrol, R.id.tv_face_hint)));

		show(enrol, face(BACKGROUND));
		// Capacity 1 with a year left, so only the full-capacity toast can answer.
		StubServer.setSubscription("demo", 1, LocalDate.now().plusYears(1).toString()); // the manager's face fills it
		click(enrol, R.id.btn_face_capture);
		waitForToast(enrol.getString(R.string.msg_capacity_is_full));

		// Capacity is now ample but the subscription ended yesterday, so only the date check can
		// refuse.
		StubServer.setSubscription("demo", 10, LocalDate.now().minusDays(1).toString());
		click(enrol, R.id.btn_face_capture);
		waitForToast(enrol.getString(R.string.msg_out_of_date));
		// None of the refusals may finish the screen or set the enrolled flag.
		assertFalse(enrol.isFinishing());
		assertFalse(prefs.getBoolean("IS_HAVE_ENROLL", false));
	}

	@Test
	public void checksInWithinRangeAndThePunchShowsInTheRecords() {
		MainActivity main = login("demo", "manager", "123456");
		FaceIdentifyActivity checkIn = open(main, R.id.btn_face_hr, FaceIdentifyActivity.class);
		ImageView photo = main.findViewById(R.id.iv_employee_face); // the manager's enrolled face, from HR
		// 0.001 degrees of latitude is about 111 m north, which this test expects to count as
		// within range.
		stand(at(WORK_LAT + 0.001, WORK_LNG));
		// The camera is shown the manager's own enrolled photo, taken from the main screen's image
		// view, so it should match.
		show(checkIn, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		String before = clock();
		// Advances the main looper's clock by three seconds so that tasks the screen posted with a
		// delay inside that span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForToast(checkIn.getString(R.string.msg_hr_success));
		// Times taken before and after bracket the punch, so crossing a minute boundary during the
		// wait does not fail the check.
		String after = clock();
		assertTrue(checkIn.isFinishing());

		HrRecordActivity records = open(main, R.id.btn_hr_record, HrRecordActivity.class);
		TableLayout table = records.findViewById(R.id.tl_hr_record);
		String today = new SimpleDateFormat("dd", Locale.US).format(new Date());
		// Only the row whose date text is today's day of the month decides; while no such row
		// exists the wait goes on.
		waitFor(() -> {
			for (int i = 0; i < table.getChildCount(); i++) {
				View row = table.getChildAt(i);
				if (text(row, R.id.tv_hr_record_date).equals(today))
					return text(row, R.id.tv_hr_time).contains(before) || text(row, R.id.tv_hr_time).contains(after);
			}
			return false;
		});
		assertCredentialsOverHttps();
	}

	@Test
	public void aFaceThatDoesNotMatchIsRefused() {
		FaceIdentifyActivity checkIn = open(login("demo", "manager", "123456"), R.id.btn_face_hr,
				FaceIdentifyActivity.class);
		stand(at(WORK_LAT, WORK_LNG));
		// The drawn oval is not the manager's enrolled face, so identification must fail and leave
		// the screen open.
		show(checkIn, face(BACKGROUND));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForToast(checkIn.getString(R.string.Failure_of_attendance));
		assertFalse(checkIn.isFinishing());
	}

	@Test
	public void outOfRangeAsksAndFilesAnOutsideAttendanceRequest() {
		MainActivity main = login("demo", "manager", "123456");
		FaceIdentifyActivity checkIn = open(main, R.id.btn_face_hr, FaceIdentifyActivity.class);
		ImageView photo = main.findViewById(R.id.iv_employee_face);
		Location there = at(WORK_LAT + 0.02, WORK_LNG); // about 2 km off
		stand(there);
		show(checkIn, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		String prompt = checkIn.getString(R.string.msg_hr_out_range_request_prompt);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Accepting the prompt files an outside attendance request, which the manager's list then
		// shows with the address built from the same fix.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(checkIn.getString(R.string.msg_hr_success_out_range));

		OutSideAttRequestActivity mine = open(main, R.id.btn_outside_approval, OutSideAttRequestActivity.class);
		waitFor(() -> mine.findViewById(R.id.tv_outside_att_address) != null);
		assertEquals(FaceEnrollActivity.place(there), text(mine, R.id.tv_outside_att_address));
		assertCredentialsOverHttps();
	}
}
