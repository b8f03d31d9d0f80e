/*
 * Drives staff1's face-enrolment request screens from end to end under Robolectric, against the
 * stub server. Requests are filed and judged straight at the stub through FlowApprovalTest's
 * helpers. The test then logs in and goes from the main screen to the list, and from a row to its
 * detail screen. The first test covers the steps shown, month switching and a revoke. The others
 * check that a photo held back by a gated local server, or one that answers 404, never keeps the
 * list, the detail or its buttons from working.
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
import static com.lannelix.facehr.main.FlowApprovalTest.AGREE;
import static com.lannelix.facehr.main.FlowApprovalTest.back;
import static com.lannelix.facehr.main.FlowApprovalTest.GONE_PHOTO;
import static com.lannelix.facehr.main.FlowApprovalTest.file;
import static com.lannelix.facehr.main.FlowApprovalTest.heldPhoto;
import static com.lannelix.facehr.main.FlowApprovalTest.judge;
import static com.lannelix.facehr.main.FlowApprovalTest.open;
import static com.lannelix.facehr.main.FlowApprovalTest.photo;
import static com.lannelix.facehr.main.FlowApprovalTest.steps;
import static com.lannelix.facehr.main.FlowApprovalTest.text;
import static com.lannelix.facehr.main.FlowApprovalTest.today;
import static com.lannelix.facehr.main.RequestSteps.pickMonth;
import static com.lannelix.facehr.main.RequestSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.lannelix.facehr.R;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A staff member's face-enrolment requests: the work-flow page's list by month and its detail with the steps. */
@RunWith(RobolectricTestRunner.class)
public class FaceEnrollRequestTest {

	@Before
	public void setUp() {
		// Every test files requests and logs in over HTTP, so the stub must be running before any
		// of that.
		startServer();
	}

	@Test
	public void myRequestsAreListedByMonthWithTheirSteps() throws Exception {
		// Only this SignatureID is kept because only this request gets judged; the 08:40 one stays
		// awaiting approval.
		String agreed = file(8, today("08:30"), "Front desk");
		file(8, today("08:40"), "Lobby");
		// The agreement goes to the stub directly, not through the UI, so the list's first load
		// already holds one approved row and one waiting row.
		judge(agreed, AGREE, "Clear photo");
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_enroll_approval);
		FaceEnrollRequestActivity list = next(main, FaceEnrollRequestActivity.class);
		TableLayout rows = list.findViewById(R.id.tl_leave_request_record);
		// Rows are filled in asynchronously, so this polls until both exist before any row is
		// read.
		waitFor(() -> rows.getChildCount() == 2);

		// Row 0 is the 08:40 request, which shows that the newest request comes first.
		assertEquals("Lobby", text(rows.getChildAt(0), R.id.tv_face_enroll_address));
		assertEquals("Awaiting approval", text(rows.getChildAt(0), R.id.tv_approval_status));
		assertEquals("Approved", text(rows.getChildAt(1), R.id.tv_approval_status));
		assertEquals("Li Lei", text(rows.getChildAt(1), R.id.tv_leave_request_employee));
		ImageView photo = photo(rows.getChildAt(1));
		// The photo loads after the row is drawn, so it needs its own wait.
		waitFor(() -> photo.getDrawable() != null);

		FaceEnrollRequestDetailActivity detail = open(list, FaceEnrollRequestDetailActivity.class, rows.getChildAt(1));
		TableLayout steps = steps(detail);
		// A request judged once has exactly one step, and it carries the agree text, the approver,
		// the comment and the finished mark.
		assertEquals(1, steps.getChildCount());
		assertEquals(detail.getString(R.string.msg_agree), text(steps.getChildAt(0), R.id.tv_approval_status));
		assertEquals("Wang Fang", text(steps.getChildAt(0), R.id.tv_approval_name));
		assertEquals("Clear photo", text(steps.getChildAt(0), R.id.tv_approval_detail));
		assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById(R.id.tv_is_finish).getVisibility());
		assertEquals("Front desk", text(detail.getWindow().getDecorView(), R.id.tv_face_enroll_address));
		// Once judged, the request hides the agree button and disables revoke; the waiting request
		// below keeps revoke enabled.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_agree).getVisibility());
		assertFalse(detail.findViewById(R.id.btn_revoke).isEnabled());

		FaceEnrollRequestDetailActivity waiting = open(list, FaceEnrollRequestDetailActivity.class, rows.getChildAt(0));
		steps = steps(waiting);
		assertEquals(1, steps.getChildCount());
		assertEquals(waiting.getString(R.string.msg_unapproved), text(steps.getChildAt(0), R.id.tv_approval_status));
		// The post text of a pending step is "Manager" joined directly to the msg_approval string.
		assertEquals("Manager" + waiting.getString(R.string.msg_approval), text(steps.getChildAt(0), R.id.tv_approval_post));
		assertTrue(waiting.findViewById(R.id.btn_revoke).isEnabled());

		// The previous month holds no requests, so the list shows the no-record toast and empties
		// its table.
		pickMonth(list, LocalDate.now().minusMonths(1));
		waitForToast(list.getString(R.string.msg_no_record));
		assertEquals(0, rows.getChildCount());

		// back on this month, a revoke shows on the row drawn anew
		pickMonth(list, LocalDate.now());
		waitFor(() -> rows.getChildCount() == 2);
		// The row view is kept so the test can later check that this same view is redrawn after
		// the revoke.
		View lobby = rows.getChildAt(0);
		FaceEnrollRequestDetailActivity revoked = open(list, FaceEnrollRequestDetailActivity.class, lobby);
		// Waiting for the steps ensures the detail has loaded its request before revoke is
		// pressed.
		steps(revoked);
		click(revoked, R.id.btn_revoke);
		// press clicks the dialog's positive button and returns the dialog's message, which must
		// be the revoke confirmation.
		assertEquals(revoked.getString(R.string.msg_revoke_confirm), press(AlertDialog.BUTTON_POSITIVE));
		waitForToast(revoked.getString(R.string.msg_revoke_success));
		// back finishes the detail and hands its result to the list, which redraws the kept row
		// with the revoked status.
		back(list, revoked, R.id.btn_hr_return);
		assertEquals(list.getString(R.string.msg_have_revoke), text(lobby, R.id.tv_approval_status));
		assertCredentialsOverHttps();
	}

	/** staff1's list of face-enrolment requests, once it shows this many rows. */
	private static FaceEnrollRequestActivity list(int count) {
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_enroll_approval);
		FaceEnrollRequestActivity list = next(main, FaceEnrollRequestActivity.class);
		// The count must match exactly; a list with more or fewer rows keeps waitFor polling.
		waitFor(() -> rows(list).getChildCount() == count);
		return list;
	}

	@Test
	public void theListShowsWhileAPhotoIsStillOnItsWay() throws Exception {
		// The latch holds the gated photo server until the test opens it with countDown.
		CountDownLatch gate = new CountDownLatch(1);
		file(8, today("08:30"), "Front desk", heldPhoto(gate));
		ImageView photo = photo(rows(list(1)).getChildAt(0));
		// A null drawable here proves the row was drawn before its photo arrived.
		assertNull(photo.getDrawable());
		gate.countDown();
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void aPhotoThatFailsToLoadLeavesTheOtherRequestsListed() throws Exception {
		file(8, today("08:30"), "Front desk");
		// This request's photo address answers 404.
		file(8, today("08:40"), "Lobby", GONE_PHOTO);
		FaceEnrollRequestActivity list = list(2);
		// The front-desk request is the older one, so it sits at index 1 and is still listed
		// although the other row's photo failed.
		assertEquals("Front desk", text(rows(list).getChildAt(1), R.id.tv_face_enroll_address));
	}

	@Test
	public void theDetailShowsWhileAPhotoIsStillOnItsWay() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		file(8, today("08:30"), "Front desk", heldPhoto(gate));
		FaceEnrollRequestActivity list = list(1);
		FaceEnrollRequestDetailActivity detail = open(list, FaceEnrollRequestDetailActivity.class, rows(list).getChildAt(0));
		ImageView photo = photo(detail.getWindow().getDecorView());
		assertNull(photo.getDrawable());
		gate.countDown();
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void theDetailsButtonsWorkWhenAPhotoFailsToLoad() throws Exception {
		file(8, today("08:30"), "Front desk", GONE_PHOTO);
		FaceEnrollRequestActivity list = list(1);
		FaceEnrollRequestDetailActivity detail = open(list, FaceEnrollRequestDetailActivity.class, rows(list).getChildAt(0));
		click(detail, R.id.btn_hr_return);
		// isFinishing shows that the return button still works after the photo failed to load.
		assertTrue(detail.isFinishing());
	}
}
