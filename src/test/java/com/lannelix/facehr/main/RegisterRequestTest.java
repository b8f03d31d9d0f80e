/*
 * Covers staff1's sign-card requests: filing one through the form and seeing it listed as pending,
 * trying to revoke one the manager has approved, and an unreachable server. Each test logs in
 * first; list and newForm open pages from the main activity and then from the list, in that order.
 * In the last test the JVM proxy properties send HTTP and HTTPS traffic to a local port with
 * nothing behind it until the finally block clears them, after which the same list must still file
 * a request.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.type;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static com.lannelix.facehr.main.RequestSteps.approveAsManager;
import static com.lannelix.facehr.main.RequestSteps.back;
import static com.lannelix.facehr.main.RequestSteps.openRow;
import static com.lannelix.facehr.main.RequestSteps.pickItem;
import static com.lannelix.facehr.main.RequestSteps.pickTime;
import static com.lannelix.facehr.main.RequestSteps.rows;
import static com.lannelix.facehr.main.RequestSteps.steps;
import static com.lannelix.facehr.main.RequestSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.lannelix.facehr.R;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterRequestTest {

	/**
	 * Read once per test instance, so the time picked and the row text expected use the same day.
	 */
	private final LocalDate today = LocalDate.now();
	private MainActivity main;

	@Before
	public void setUp() {
		startServer();
		main = login("demo", "staff1", "123456");
	}

	private RegisterRequestActivity list() {
		click(main, R.id.btn_register_request);
		return next(main, RegisterRequestActivity.class);
	}

	private RegisterRequestNewActivity newForm(RegisterRequestActivity list) {
		click(list, R.id.btn_leave_request_new);
		return next(list, RegisterRequestNewActivity.class);
	}

	private static void commit(RegisterRequestNewActivity form, String reason) {
		type(form, R.id.et_register_reason_post, reason);
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_commit_success));
	}

	@Test
	public void newSignCardIsListedWithItsPendingStep() {
		RegisterRequestActivity list = list();
		waitForToast(list.getString(R.string.msg_no_record));
		RegisterRequestNewActivity form = newForm(list);
		waitFor(() -> text(form, R.id.tv_register_type).equals("Forgot to punch"));
		pickItem(form, R.id.ibtn_register_type_select, 1);
		pickTime(form, R.id.ibtn_register_time_select, today.atTime(9, 5));
		commit(form, "Visited a client");
		back(list, form);

		View row = rows(list).getChildAt(0);
		assertEquals("Out on business", text(row, R.id.tv_leave_request_type));
		assertEquals(today + " 09:05", text(row, R.id.tv_leave_request_time));
		assertEquals(list.getString(R.string.msg_unapproved), text(row, R.id.tv_approval_status));
		RegisterRequestDetailActivity detail = openRow(list, 0, RegisterRequestDetailActivity.class);
		assertEquals("Visited a client", text(detail, R.id.tv_request_reason));
		assertEquals("Manager approval", text(steps(detail, 1).getChildAt(0), R.id.tv_approval_post));
		assertCredentialsOverHttps();
	}

	@Test
	public void aRequestTheManagerFinishedCannotBeRevoked() throws Exception {
		// The request is placed on the server directly and approved only once the list has shown
		// it, so the detail opened afterwards is what must show the finished approval.
		String id = StubServer.addRequest("demo", "staff1", "501", today + " 08:30", null, "Forgot my card");
		RegisterRequestActivity list = list();
		waitFor(() -> rows(list).getChildCount() == 1);
		approveAsManager(id);

		RegisterRequestDetailActivity detail = openRow(list, 0, RegisterRequestDetailActivity.class);
		// The first row of the second step holds the approver's name and the agree status.
		View agreed = steps(detail, 2).getChildAt(0);
		assertEquals("Wang Fang", text(agreed, R.id.tv_approval_name));
		assertEquals(detail.getString(R.string.msg_agree), text(agreed, R.id.tv_approval_status));
		click(detail, R.id.btn_revoke);
		press(AlertDialog.BUTTON_POSITIVE);
		// The server's reason, with its code in brackets, follows the revoke-failure text after a
		// colon.
		waitForToast(detail.getString(R.string.msg_revoke_fail)
				+ ":(6)The request has finished approval and cannot be revoked");
		assertFalse(detail.findViewById(R.id.btn_revoke).isEnabled());
		assertCredentialsOverHttps();
	}

	/**
	 * Goes through every dialog shown so far, closed ones included, and answers true while any
	 * progress dialog is still showing.
	 */
	private static boolean progressShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		}
		return false;
	}

	@Test
	public void unreachableServerIsToldAndTheListStillTakesANewRequest() {
		RegisterRequestActivity list;
		// the app's requests go to a proxy that is not there
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			list = list();
			waitForToast(list.getString(R.string.msg_can_not_access_server));
			// The toast record is cleared so that the next wait needs a fresh toast from the form,
			// not the list's.
			ShadowToast.reset();
			RegisterRequestNewActivity form = newForm(list);
			waitForToast(form.getString(R.string.msg_can_not_access_server));
			// The form's progress dialog has to be closed, meaning the failed load is over, before
			// going back.
			waitFor(() -> !progressShown());
			back(list, form);
		} finally {
			// Runs even when an assertion fails, so later requests are not sent to the proxy.
			for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
				System.clearProperty(key);
		}

		// With the proxy gone, the list that was opened offline still opens a form and files a
		// request, which becomes its only row.
		RegisterRequestNewActivity form = newForm(list);
		waitFor(() -> !text(form, R.id.tv_register_type).isEmpty());
		commit(form, "Visited a client");
		back(list, form);
		assertEquals(1, rows(list).getChildCount());
	}
}
