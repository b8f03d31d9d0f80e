/*
 * Files two outside-attendance requests for staff1, one last month and one today, before logging
 * in, then walks the work-flow page. The month picker switches which request the table shows, the
 * detail page revokes today's one, and the kept row shows the revoke at once and, after a refresh,
 * in the record it opens. The helpers come from FlowApprovalTest and RequestSteps, so their steps
 * are shared with those tests.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static com.lannelix.facehr.main.FlowApprovalTest.back;
import static com.lannelix.facehr.main.FlowApprovalTest.file;
import static com.lannelix.facehr.main.FlowApprovalTest.open;
import static com.lannelix.facehr.main.FlowApprovalTest.steps;
import static com.lannelix.facehr.main.FlowApprovalTest.tap;
import static com.lannelix.facehr.main.FlowApprovalTest.text;
import static com.lannelix.facehr.main.FlowApprovalTest.today;
import static com.lannelix.facehr.main.RequestSteps.pickMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.SupperRecord;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A staff member's outside-attendance requests: the work-flow page's list by month, the detail and revoking. */
@RunWith(RobolectricTestRunner.class)
public class OutSideAttRequestTest {

	@Before
	public void setUp() {
		// Only the server is started here; the test logs in itself after filing its requests, so
		// the list sees them when it first loads.
		startServer();
	}

	@Test
	public void myRequestsAreListedByMonthAndOneIsRevoked() throws Exception {
		// A fixed day and time give the exact text the row's time field must show once last month
		// is picked.
		String lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(10) + " 15:20";
		file(9, lastMonth, "Warehouse");
		// The returned id is kept to match the record the row finally opens.
		String mine = file(9, today("10:00"), "Customer site");
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_outside_approval);
		OutSideAttRequestActivity list = next(main, OutSideAttRequestActivity.class);
		TableLayout rows = list.findViewById(R.id.tl_leave_request_record);
		// At first only this month's request is expected, since the page opens on the current
		// month.
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("Customer site", text(rows.getChildAt(0), R.id.tv_outside_att_address));

		pickMonth(list, LocalDate.now().minusMonths(1));
		waitFor(() -> rows.getChildCount() == 1 && "Warehouse".equals(text(rows.getChildAt(0), R.id.tv_outside_att_address)));
		assertEquals(lastMonth, text(rows.getChildAt(0), R.id.tv_outside_att_time));
		// back on this month, the revoke below shows on the row drawn anew
		pickMonth(list, LocalDate.now());
		waitFor(() -> rows.getChildCount() == 1 && "Customer site".equals(text(rows.getChildAt(0), R.id.tv_outside_att_address)));
		// This row view is kept: after the revoke the same view is checked again, so it has to be
		// the one drawn for this month.
		View row = rows.getChildAt(0);
		assertEquals(today("10:00"), text(row, R.id.tv_outside_att_time));
		assertEquals("Awaiting approval", text(row, R.id.tv_approval_status));

		OutSideAttRequestDetailActivity detail = open(list, OutSideAttRequestDetailActivity.class, row);
		assertEquals("Customer site", text(detail.getWindow().getDecorView(), R.id.tv_att_address));
		assertEquals(detail.getString(R.string.msg_unapproved), text(steps(detail).getChildAt(0), R.id.tv_approval_status));
		// On one's own request the agree button is hidden and only revoking is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_agree).getVisibility());
		click(detail, R.id.btn_revoke);
		assertEquals(detail.getString(R.string.msg_revoke_confirm), press(AlertDialog.BUTTON_POSITIVE));
		waitForToast(detail.getString(R.string.msg_revoke_success));
		assertFalse(detail.findViewById(R.id.btn_revoke).isEnabled());
		back(list, detail, R.id.btn_hr_return);
		// The status text of the kept row changes as soon as the detail is left, while the record
		// it carries is refreshed later, which the wait below covers.
		assertEquals(list.getString(R.string.msg_have_revoke), text(row, R.id.tv_approval_status));

		// refreshed from the stub, the row opens the revoked request in the outside-attendance detail
		waitFor(() -> ((SupperRecord) tap(list, row).getParcelableExtra("RECORD")).mRequestStatus == 4);
		Intent intent = tap(list, row);
		assertEquals(OutSideAttRequestDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mine, ((SupperRecord) intent.getParcelableExtra("RECORD")).mRequestID);
		// IsMy is set because the list holds the logged-in staff member's own requests.
		assertTrue(intent.getBooleanExtra("IsMy", false));
		assertCredentialsOverHttps();
	}
}
