/*
 * Logs in through the login screen against the stub server and checks what login leaves behind.
 * That covers name, branch, post and token in the face_attendance preferences, a status of 1, the
 * saved photo and no stored password. Bad or empty input must raise its toast and keep the screen
 * open, and auto login skips the screen only when enabled.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.type;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannelix.facehr.R;
import com.lannelix.facehr.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		startServer();
		// The same preferences file the app writes at login, opened here to read its results.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	@Test
	public void logInOpensTheMainScreenAndKeepsTheEmployee() {
		MainActivity main = login("demo", "staff1", "123456");

		assertNotNull(main);
		assertEquals("Li Lei", prefs.getString("EMPLOYEE_NAME", ""));
		assertEquals("Sales", prefs.getString("BRANCH_NAME", ""));
		assertEquals("Clerk", prefs.getString("POST_NAME", ""));
		assertFalse(prefs.getString("HR_TOKEN", "").isEmpty());
		assertEquals(1, prefs.getInt("LOGIN_STATUS", 0));
		// The photo is stored under the employee ID plus ".jpg".
		assertNotNull(FileUtil.GetImage(main, prefs.getString("EMPLOYEE_ID", "") + ".jpg"));
		assertCredentialsOverHttps();
	}

	@Test
	public void thePasswordIsNotKeptOnTheDevice() {
		login("demo", "staff1", "123456");
		// Fails if any stored preference equals the typed password.
		assertFalse(prefs.getAll().containsValue("123456"));
	}

	@Test
	public void logInGoesOnWhenThePhotoCannotBeFetched() {
		// With the photo gone from the stub, login must still finish and set the status.
		StubServer.losePhoto("demo", "staff1");
		assertNotNull(login("demo", "staff1", "123456"));
		assertEquals(1, prefs.getInt("LOGIN_STATUS", 0));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Each case gives company code, user name, password and the name of the string its toast
		// must show, which getIdentifier turns into a resource ID.
		String[][] cases = {
				{ "", "staff1", "123456", "msg_company_code_is_null" },
				{ "demo", "", "123456", "msg_user_name_is_null" },
				{ "demo", "staff1", "", "msg_user_password_is_null" },
				{ "demo", "staff1", "654321", "msg_user_password_is_error" } };
		for (String[] c : cases) {
			// All three fields are typed every round, so no earlier case's text remains.
			type(login, R.id.et_company_code, c[0]);
			type(login, R.id.et_user_name, c[1]);
			type(login, R.id.et_user_password, c[2]);
			click(login, R.id.btn_user_login);
			waitForToast(login.getString(login.getResources().getIdentifier(c[3], "string", login.getPackageName())));
		}
		assertFalse(login.isFinishing());
		assertEquals(0, prefs.getInt("LOGIN_STATUS", 0));
	}

	@Test
	public void autoLoginGoesStraightToTheMainScreen() {
		// A remembered login plus AUTO_LOGIN makes the screen finish at once and start
		// MainActivity.
		prefs.edit().putInt("LOGIN_STATUS", 1).putBoolean("AUTO_LOGIN", true).commit();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		next(login, MainActivity.class);

		// With AUTO_LOGIN off, the same status leaves the screen open and starts nothing.
		prefs.edit().putBoolean("AUTO_LOGIN", false).commit();
		login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
