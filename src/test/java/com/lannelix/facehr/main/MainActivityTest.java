/*
 * Tests the main screen after a staff login. It covers paging by tab buttons and flings, notice
 * counters read from SharedPreferences, the buttons that start the other screens, the settings
 * page, the password change checks, logging out and the update check. setUp starts the stub and
 * opens the "face_attendance" preferences, so a test can seed keys before login and inspect them
 * afterwards.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.service.MqttV3Service;
import com.lannelix.facehr.util.ImageButtonText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		startServer();
		// These are the preferences whose keys the tests seed and assert, such as the notice
		// counters, HR_TOKEN and NEW_VERSION_FIND.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	private static boolean tabEnabled(MainActivity main, int id) {
		ImageButtonText tab = main.findViewById(id);
		// The tab and its inner image button must always agree, so every read checks both.
		assertEquals(tab.isEnabled(), tab.imageViewbutton.isEnabled());
		return tab.isEnabled();
	}

	private static String text(View root, int id) {
		TextView view = root.findViewById(id);
		// A hidden view returns null, which lets the tests assert a zero counter with assertNull.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void pagesSwitchByButtonsAndSwipesAndCountersShow() {
		// The counters are seeded before login so the main screen reads them when it is built.
		prefs.edit().putInt("SYSTEM_NOTICE_NUM", 2).putInt("APPROVAL_NOTICE_NUM", 0).commit();
		MainActivity main = login("demo", "staff1", "123456");
		ViewFlipper pages = main.findViewById(R.id.vf_main);
		int[] tabs = { R.id.btn_main_home, R.id.btn_main_flow, R.id.btn_main_notice, R.id.btn_main_setting };

		assertEquals(0, pages.getDisplayedChild());
		// Going from page 3 down to 0 makes every click change the page, including the last one
		// back to page 0.
		for (int page = 3; page >= 0; page--) {
			click(main, tabs[page]);
			assertEquals(page, pages.getDisplayedChild());
			for (int i = 0; i < tabs.length; i++) {
				// Only the current page's tab is disabled; every other tab stays enabled.
				assertEquals(i != page, tabEnabled(main, tabs[i]));
			}
		}
		// Moving from x 400 to x 100 with a velocity of -900 is a leftward fling, which advances
		// from page 0 to page 1.
		main.onFling(MotionEvent.obtain(0, 0, 0, 400, 0, 0), MotionEvent.obtain(0, 0, 0, 100, 0, 0), -900, 0);
		assertEquals(1, pages.getDisplayedChild());
		assertFalse(tabEnabled(main, R.id.btn_main_flow));
		// Two rightward flings from page 1 end on page 0, so the second fling does not wrap round
		// to the last page.
		main.onFling(MotionEvent.obtain(0, 0, 0, 100, 0, 0), MotionEvent.obtain(0, 0, 0, 400, 0, 0), 900, 0);
		main.onFling(MotionEvent.obtain(0, 0, 0, 100, 0, 0), MotionEvent.obtain(0, 0, 0, 400, 0, 0), 900, 0);
		assertEquals(0, pages.getDisplayedChild());

		// System notices show 2, approval notices are hidden at 0, and the new-notice total shows
		// 2 + 0.
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_system_notice_num));
		assertNull(text(main.getWindow().getDecorView(), R.id.tv_approval_notice_num));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_new_notice_num));
		click(main, R.id.btn_system_notice);
		// Opening the system notices hides the new-notice counter before the notice screen is even
		// built.
		assertNull(text(main.getWindow().getDecorView(), R.id.tv_new_notice_num));
		next(main, SystemNoticeActivity.class);
	}

	@Test
	public void pageButtonsOpenTheirScreens() {
		MainActivity main = login("demo", "staff1", "123456");
		Object[][] buttons = { { R.id.btn_hr_record, HrRecordActivity.class },
				{ R.id.btn_day_report, DayReportActivity.class }, { R.id.btn_month_report, MonthReportActivity.class },
				{ R.id.btn_leave_request, LeaveRequestActivity.class },
				{ R.id.btn_register_request, RegisterRequestActivity.class },
				{ R.id.btn_overtime_request, OverTimeRequestActivity.class },
				{ R.id.btn_enroll_approval, FaceEnrollRequestActivity.class },
				{ R.id.btn_outside_approval, OutSideAttRequestActivity.class },
				{ R.id.btn_flow_approval, FlowApprovalActivity.class } };
		for (Object[] b : buttons) {
			click(main, (Integer) b[0]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
		}

		click(main, R.id.btn_face_hr);
		// The account has no enrolled face, so a prompt appears, and accepting it starts no
		// screen.
		assertEquals(main.getString(R.string.msg_no_face_enroll_prompt), press(AlertDialog.BUTTON_POSITIVE));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsPageShowsTheEmployeeAndKeepsNoticeSettings() {
		MainActivity main = login("demo", "staff1", "123456");
		View root = main.getWindow().getDecorView();
		assertEquals("Li Lei", text(root, R.id.tv_employee_name));
		assertEquals("Sales", text(root, R.id.tv_employee_dept));
		assertEquals("Clerk", text(root, R.id.tv_employee_post));
		// The card ID must match what login stored; the "?" default makes a missing key fail the
		// check.
		assertEquals(prefs.getString("PERSON_CARD_ID", "?"), text(root, R.id.tv_card_id));
		assertTrue(((ImageView) main.findViewById(R.id.iv_employee_face)).getDrawable() instanceof BitmapDrawable);

		click(main, R.id.btn_message_post);
		AlertDialog dialog = alert();
		View voice = dialog.findViewById(R.id.btn_voice_setting);
		// Each press flips its setting and saves it at once: voice goes off, vibrate goes off,
		// then voice comes back on.
		voice.performClick();
		assertFalse(prefs.getBoolean("NOTICE_VOICE_SETTING", true));
		dialog.findViewById(R.id.btn_vibrate_setting).performClick();
		assertFalse(prefs.getBoolean("NOTICE_VIBRATE_SETTING", true));
		voice.performClick();
		assertTrue(prefs.getBoolean("NOTICE_VOICE_SETTING", false));

		click(main, R.id.btn_about_hr);
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
	}

	private void changePassword(MainActivity main, String old, String password, String again) {
		click(main, R.id.btn_reset_password);
		AlertDialog dialog = alert();
		((EditText) dialog.findViewById(R.id.tbOldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.tbPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.tbPasswordAgain)).setText(again);
		// Pressing the positive button directly runs the dialog's checks on the three fields.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() {
		MainActivity main = login("demo", "staff1", "123456");
		changePassword(main, "", "abcdef", "abcdef");
		waitForToast(main.getString(R.string.msg_input_old_password_empty));
		changePassword(main, "123456", "", "");
		waitForToast(main.getString(R.string.msg_input_password_empty));
		changePassword(main, "123456", "abcdef", "abcdeg");
		waitForToast(main.getString(R.string.msg_input_password_not_same));
		// Only this case passes every local check and reaches the stub, which rejects the old
		// password.
		changePassword(main, "wrong1", "abcdef", "abcdef");
		waitForToast(main.getString(R.string.msg_password_setting_fail));
		changePassword(main, "123456", "abcdef", "abcdef");
		waitForToast(main.getString(R.string.msg_password_setting_success));

		// Clearing the preferences forces a full login, which then succeeds only with the new
		// password.
		prefs.edit().clear().commit();
		login("demo", "staff1", "abcdef");
		assertCredentialsOverHttps();
	}

	@Test
	public void logOutAsksThenClearsAndOpensTheLoginScreen() {
		// A broker address is seeded so the service below can be created alongside the logged-in
		// screen.
		prefs.edit().putString("MQTT_BROKER_ADDRESS", "127.0.0.1").commit();
		MainActivity main = login("demo", "staff1", "123456");
		Robolectric.buildService(MqttV3Service.class).create();

		click(main, R.id.btn_login_out);
		assertEquals(main.getString(R.string.msg_logout_confirm), press(AlertDialog.BUTTON_POSITIVE));

		assertTrue(main.isFinishing());
		// Logging out removes the stored token and then starts the login screen.
		assertFalse(prefs.contains("HR_TOKEN"));
		next(main, UserLoginActivity.class);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedByItsSigner() {
		StubServer.setLatestVersion("2.0");
		// The flag is set before login so the main screen checks the stub's version, which is
		// newer than the app's 1.0.
		prefs.edit().putBoolean("NEW_VERSION_FIND", true).commit();
		MainActivity main = login("demo", "staff1", "123456");
		waitFor(() -> alert() != null);
		assertTrue(press(AlertDialog.BUTTON_POSITIVE).contains("20"));
		// Accepting the offer clears the flag so it is not offered again.
		assertFalse(prefs.getBoolean("NEW_VERSION_FIND", true));
		// The download is rejected when its signer does not match, so no file is left behind and
		// no install screen starts.
		waitFor(() -> ShadowLog.getLogsForTag("Update").stream().anyMatch(l -> l.msg.contains("does not match")));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "AppUpdate/FaceHR.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void versionNotNewerOffersNothing() throws Exception {
		StubServer.setLatestVersion("1.0");
		prefs.edit().putBoolean("NEW_VERSION_FIND", true).commit();
		login("demo", "staff1", "123456");
		// There is nothing to wait for here, so the main looper is run for three seconds, every 50
		// ms, giving any alert time to appear before checking that none did.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNull(alert());
	}
}
