/*
 * Tests staff1's leave requests: the list by month, the new-request form and the detail screen,
 * driven through RequestSteps helpers against the stub. The first test seeds one request last
 * month and one this month. It then fills the form, with its hours worked out from the picked
 * times, and commits it, switches months and revokes the new request. The other tests trigger each
 * form check's toast, a commit refused once the stub forgets the session, and a cleared hours
 * field.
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
import static com.lannelix.facehr.main.RequestSteps.back;
import static com.lannelix.facehr.main.RequestSteps.openRow;
import static com.lannelix.facehr.main.RequestSteps.pickItem;
import static com.lannelix.facehr.main.RequestSteps.pickMonth;
import static com.lannelix.facehr.main.RequestSteps.pickTime;
import static com.lannelix.facehr.main.RequestSteps.rows;
import static com.lannelix.facehr.main.RequestSteps.steps;
import static com.lannelix.facehr.main.RequestSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;

import com.lannelix.facehr.R;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestTest {

	/**
	 * One date per test instance keeps the seeded requests, picked times and month choices in
	 * agreement.
	 */
	private final LocalDate today = LocalDate.now();

	@Before
	public void setUp() {
		startServer();
	}

	private static String reason(LeaveRequestActivity list, int row) {
		return text(rows(list).getChildAt(row), R.id.tv_leave_request_reason);
	}

	private LeaveRequestNewActivity newForm(LeaveRequestActivity list) {
		click(list, R.id.btn_leave_request_new);
		return next(list, LeaveRequestNewActivity.class);
	}

	@Test
	public void newLeaveIsListedByMonthShowsItsStepAndIsRevoked() {
		// The first day of last month always falls in that month, whatever today's date.
		LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(1);
		StubServer.addRequest("demo", "staff1", "203", lastMonth + " 09:00", lastMonth + " 18:00", "Trip home");
		StubServer.addRequest("demo", "staff1", "201", today + " 09:00", today + " 12:00", "Bank");
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_leave_request);
		LeaveRequestActivity list = next(main, LeaveRequestActivity.class);
		// Only this month's request is listed at first; last month's appears only after that month
		// is picked.
		waitFor(() -> rows(list).getChildCount() == 1);
		assertEquals("Bank", reason(list, 0));

		LeaveRequestNewActivity form = newForm(list);
		// The types load asynchronously; until they do, the field cannot show the default first
		// type.
		waitFor(() -> text(form, R.id.tv_leave_type).equals("Personal leave"));
		pickItem(form, R.id.ibtn_leave_type_select, 1);
		assertEquals("Sick leave", text(form, R.id.tv_leave_type));
		pickTime(form, R.id.ibtn_start_time_select, today.atTime(13, 0));
		pickTime(form, R.id.ibtn_end_time_select, today.atTime(18, 0));
		// DayOfWeek runs from MONDAY to SUNDAY, so anything before SATURDAY is a weekday.
		boolean workday = today.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) < 0;
		// 13:00 to 18:00 gives 5 hours and 0.63 days on a weekday, and 0 for both at a weekend.
		waitFor(() -> text(form, R.id.et_request_hour).equals(workday ? "5" : "0"));
		assertEquals(workday ? "0.63" : "0", text(form, R.id.et_request_day));
		type(form, R.id.et_request_reason_post, "Dentist");
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_commit_success));
		back(list, form);
		// Straight after the commit the new row is added at the end, at index 1, before any reload
		// from the stub.
		assertEquals(2, rows(list).getChildCount());
		View added = rows(list).getChildAt(1);
		assertEquals(list.getString(R.string.msg_unapproved), text(added, R.id.tv_approval_status));
		assertEquals("Sick leave", text(added, R.id.tv_leave_request_type));

		pickMonth(list, lastMonth);
		// Picking a month reloads from the stub; after returning to this month the stub's order
		// puts the new request first.
		waitFor(() -> rows(list).getChildCount() == 1 && reason(list, 0).equals("Trip home"));
		pickMonth(list, today);
		waitFor(() -> rows(list).getChildCount() == 2 && reason(list, 0).equals("Dentist"));
		assertEquals("Awaiting approval", text(rows(list).getChildAt(0), R.id.tv_approval_status));

		LeaveRequestDetailActivity detail = openRow(list, 0, LeaveRequestDetailActivity.class);
		assertEquals("Sick leave", text(detail, R.id.tv_leave_type));
		// steps with a count waits until the detail shows that many steps; a new request has only
		// the pending manager step.
		View pending = steps(detail, 1).getChildAt(0);
		assertEquals("Manager approval", text(pending, R.id.tv_approval_post));
		assertEquals(detail.getString(R.string.msg_unapproved), text(pending, R.id.tv_approval_status));
		click(detail, R.id.btn_revoke);
		assertEquals(detail.getString(R.string.msg_revoke_confirm), press(AlertDialog.BUTTON_POSITIVE));
		waitForToast(detail.getString(R.string.msg_revoke_success));
		// After a successful revoke the button is disabled on the same screen, with no reload.
		assertFalse(detail.findViewById(R.id.btn_revoke).isEnabled());
		back(list, detail);
		assertEquals(list.getString(R.string.msg_have_revoke), text(rows(list).getChildAt(0), R.id.tv_approval_status));

		// The predicate makes openRow wait until the list's record for the row has been updated
		// before opening it, so the detail reflects the revoke.
		detail = openRow(list, 0, LeaveRequestDetailActivity.class, record -> record.mRequestStatus == 4);
		assertFalse(detail.findViewById(R.id.btn_revoke).isEnabled());
		// On a revoked request, the single step names the requester.
		assertEquals("Li Lei", text(steps(detail, 1).getChildAt(0), R.id.tv_approval_name));
		detail = openRow(list, 1, LeaveRequestDetailActivity.class);
		assertEquals("Bank", text(detail, R.id.tv_request_reason));
		assertCredentialsOverHttps();
	}

	@Test
	public void formChecksAndARefusedCommitShowTheirToasts() {
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_leave_request);
		LeaveRequestActivity list = next(main, LeaveRequestActivity.class);
		LeaveRequestNewActivity form = newForm(list);
		waitFor(() -> !text(form, R.id.tv_leave_type).isEmpty());

		// A start of 23:59 falls after the form's end time, so the pick itself raises the toast.
		pickTime(form, R.id.ibtn_start_time_select, today.atTime(23, 59));
		waitForToast(form.getString(R.string.msg_start_time_little_end_time));
		type(form, R.id.et_request_reason_post, "Moving house");
		// Clearing the toasts proves the same message is shown again by the commit, not left over
		// from the pick.
		ShadowToast.reset();
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_start_time_little_end_time));

		pickTime(form, R.id.ibtn_start_time_select, today.atTime(9, 0));
		// With a valid time restored, an empty reason is the only fault left.
		type(form, R.id.et_request_reason_post, "");
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_request_reason_post));

		// the server forgets the session: it refuses the commit, and then the types
		StubServer.reset();
		type(form, R.id.et_request_reason_post, "Moving house");
		click(form, R.id.btn_request_commit);
		// The refused commit shows the commit-fail text, a colon, then the server's code in
		// parentheses and its message.
		waitForToast(form.getString(R.string.msg_commit_fail) + ":(2)Not logged in or the session has expired");
		back(list, form);
		// Nothing reached the stub, so the list stays empty after returning.
		assertEquals(0, rows(list).getChildCount());

		LeaveRequestNewActivity again = newForm(list);
		// Both lookups fail against the reset stub, and either toast may come first, so the wait
		// checks both.
		waitFor(() -> ShadowToast.showedToast(again.getString(R.string.msg_get_type_fail))
				&& ShadowToast.showedToast(again.getString(R.string.msg_get_time_fail)));
		click(again, R.id.btn_request_commit);
		// Without loaded types the form refuses the commit before sending anything.
		waitForToast(again.getString(R.string.msg_leave_type_can_not_empty));
	}

	@Test
	public void clearedHoursAreAskedForBeforeTheCommit() {
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_leave_request);
		LeaveRequestActivity list = next(main, LeaveRequestActivity.class);
		LeaveRequestNewActivity form = newForm(list);
		// Waiting past the "0.0" placeholder ensures the computed hours have arrived, so clearing
		// the field is not overwritten afterwards.
		waitFor(() -> !text(form, R.id.tv_leave_type).isEmpty() && !text(form, R.id.et_request_hour).equals("0.0"));
		type(form, R.id.et_request_hour, "");
		type(form, R.id.et_request_reason_post, "Moving house");
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_request_day_hour_not_number));
	}
}
