/*
 * Exercises company registration reached from the login screen's register link: a valid form must
 * lead to a login with the new company code, and each invalid form must answer with its own toast.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.type;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facehr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyRegistTest {

	/**
	 * Kept so that the registration result can be delivered back to it.
	 */
	private UserLoginActivity loginScreen;
	private CompanyRegistActivity regist;

	@Before
	public void openTheForm() {
		startServer();
		loginScreen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(loginScreen, R.id.tvRegist);
		regist = next(loginScreen, CompanyRegistActivity.class);
	}

	private void fill(String name, String account, String password, String again) {
		type(regist, R.id.et_company_name, name);
		type(regist, R.id.et_company_account, account);
		type(regist, R.id.et_company_password, password);
		type(regist, R.id.et_company_password_again, again);
		// Phone, mail and address are the same in every call, so the tests vary only the name and
		// the passwords.
		type(regist, R.id.et_company_tel, "010-5550000");
		type(regist, R.id.et_company_mail, "admin@acme.example");
		type(regist, R.id.et_company_address, "2 Acme Street");
		click(regist, R.id.btn_request_commit);
	}

	@Test
	public void registeredCompanyCanLogIn() {
		fill("Acme Works", "admin", "secret1", "secret1");
		waitFor(() -> alert() != null);
		// The success alert's message is kept, since it must contain the new company code.
		String message = press(AlertDialog.BUTTON_POSITIVE);

		click(regist, R.id.btn_hr_return);
		// Hands the registration screen's result to the login screen as the answer to the activity
		// it started for a result, which is what fills its fields.
		shadowOf(loginScreen).receiveResult(shadowOf(loginScreen).getNextStartedActivityForResult().intent,
				shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		// The plain password must not appear among the saved preference values.
		assertFalse(regist.getSharedPreferences("face_attendance", 0).getAll().containsValue("secret1"));
		String code = ((EditText) loginScreen.findViewById(R.id.et_company_code)).getText().toString();
		// The code filled into the login form must be non-empty and must appear in the alert
		// message.
		assertTrue(message, message.contains(code) && !code.isEmpty());
		assertEquals("admin", ((TextView) loginScreen.findViewById(R.id.et_user_name)).getText().toString());
		assertEquals("secret1", ((TextView) loginScreen.findViewById(R.id.et_user_password)).getText().toString());

		login(code, "admin", "secret1");
		assertCredentialsOverHttps();
	}

	@Test
	public void formChecksAnswerWithTheirToasts() {
		fill("", "admin", "secret1", "secret1");
		waitForToast(regist.getString(R.string.msg_company_name_is_empty));
		// Five characters is one short of the six the form requires.
		fill("Acme Works", "admin", "12345", "12345");
		waitForToast(regist.getString(R.string.msg_company_password_is_little_six));
		fill("Acme Works", "admin", "secret1", "secret2");
		waitForToast(regist.getString(R.string.msg_input_password_not_same));
	}
}
