/*
 * Checks batch approval against the stub server: requests are seeded with StubServer.addRequest
 * and FlowApprovalTest.file, the manager's flow approval screen is opened through FlowApprovalTest
 * helpers, and the batch screen is reached through its overflow menu. After each batch commit the
 * test returns to flow approval and waits until the reloaded tables show the new row counts.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static com.lannelix.facehr.main.FlowApprovalTest.back;
import static com.lannelix.facehr.main.FlowApprovalTest.GONE_PHOTO;
import static com.lannelix.facehr.main.FlowApprovalTest.file;
import static com.lannelix.facehr.main.FlowApprovalTest.open;
import static com.lannelix.facehr.main.FlowApprovalTest.openFlowApproval;
import static com.lannelix.facehr.main.FlowApprovalTest.opinion;
import static com.lannelix.facehr.main.FlowApprovalTest.table;
import static com.lannelix.facehr.main.FlowApprovalTest.text;
import static com.lannelix.facehr.main.FlowApprovalTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.lannelix.facehr.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The manager approves several requests at once: flow approval's menu, then the batch screen. */
@RunWith(RobolectricTestRunner.class)
public class BatchApprovalTest {

	@Before
	public void setUp() {
		// Each test starts from the stub's fresh seed data, so requests added by one test never
		// reach the next.
		startServer();
	}

	private static BatchApprovalActivity openBatch(FlowApprovalActivity flow) {
		click(flow, R.id.btn_more);
		// The overflow menu is a popup window, so its button is found through the latest popup's
		// content view rather than through the activity.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_batch_approve).performClick();
		return next(flow, BatchApprovalActivity.class);
	}

	private static CheckBox box(BatchApprovalActivity batch, int row) {
		return ((TableLayout) batch.findViewById(R.id.tl_record)).getChildAt(row).findViewById(R.id.cb_select);
	}

	/** Commits the selected rows with an opinion and waits for the count the screen shows. */
	private static void commit(BatchApprovalActivity batch, int button, int total, int done, int failed) {
		click(batch, button);
		// The opinion dialog is taken to be the last dialog shown, the one the click just opened.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Dialog dialog = dialogs.get(dialogs.size() - 1);
		((EditText) dialog.findViewById(R.id.et_approval_comment)).setText("Batch");
		dialog.findViewById(R.id.btn_request_commit).performClick();
		// Built from string resources; e.g. total 1, done 1, failed 0 reads msg_total,
		// msg_request_commit, 1, a comma, msg_commit_success, 1, msg_approval_unit, a comma,
		// msg_commit_fail, 0, msg_approval_unit.
		waitForToast(batch.getString(R.string.msg_total) + batch.getString(R.string.msg_request_commit) + total + ","
				+ batch.getString(R.string.msg_commit_success) + done + batch.getString(R.string.msg_approval_unit) + ","
				+ batch.getString(R.string.msg_commit_fail) + failed + batch.getString(R.string.msg_approval_unit));
	}

	@Test
	public void committingWithNothingSelectedAsksForARequest() {
		StubServer.addRequest("demo", "staff1", "201", today("09:00"), today("11:00"), "Dentist");
		BatchApprovalActivity batch = openBatch(openFlowApproval(1));
		// Agree and disagree must both refuse to commit while no box is checked.
		click(batch, R.id.btn_agree);
		waitForToast(batch.getString(R.string.msg_please_select_bill));
		click(batch, R.id.btn_disagree);
		waitForToast(batch.getString(R.string.msg_please_select_bill));
	}

	@Test
	public void selectedRequestsCommitOnceAndTheListComesBackUpdated() throws Exception {
		StubServer.addRequest("demo", "staff1", "201", today("09:00"), today("11:00"), "Dentist");
		StubServer.addRequest("demo", "staff2", "101", today("18:00"), today("20:00"), "Release");
		file(9, today("10:00"), "Customer site");
		FlowApprovalActivity flow = openFlowApproval(3);
		BatchApprovalActivity batch = openBatch(flow);
		TableLayout rows = batch.findViewById(R.id.tl_record);
		// The three rows come in the order the requests were added.
		assertEquals(3, rows.getChildCount());
		assertEquals("Personal leave", text(rows.getChildAt(0), R.id.tv_approval_type));
		assertEquals("Workday overtime", text(rows.getChildAt(1), R.id.tv_approval_type));
		assertEquals("Customer site", text(rows.getChildAt(2), R.id.tv_outside_att_address));
		// Overtime from 18:00 to 20:00 must show its length as 2.0 followed by the hour unit.
		assertTrue(text(rows.getChildAt(1), R.id.tv_leave_request_time)
				.endsWith("2.0" + batch.getString(R.string.msg_hour_unit)));

		box(batch, 0).setChecked(true);
		commit(batch, R.id.btn_agree, 1, 1, 0);
		// The first box is still checked, so the same request is sent again and counts as failed.
		commit(batch, R.id.btn_agree, 1, 0, 1); // already agreed: the stub refuses it
		back(flow, batch, R.id.btn_return);
		// Once back, flow approval reloads with two rows left in the first table and one in the
		// second.
		waitFor(() -> table(flow, 0).getChildCount() == 2 && table(flow, 1).getChildCount() == 1);

		// the reloaded rows approve one by one as before
		OverTimeRequestDetailActivity detail = open(flow, OverTimeRequestDetailActivity.class, table(flow, 0).getChildAt(1));
		opinion(detail, R.id.btn_agree, "Fine", detail.getString(R.string.msg_commit_success));
		back(flow, detail, R.id.btn_hr_return);
		// Agreeing one more by hand moves another row from the first table to the second.
		assertEquals(1, table(flow, 0).getChildCount());
		assertEquals(2, table(flow, 1).getChildCount());

		batch = openBatch(flow);
		Button all = batch.findViewById(R.id.btn_all_select);
		all.performClick();
		// Select-all turns the button's text into msg_cancel and checks the single remaining row.
		assertEquals(batch.getString(R.string.msg_cancel), all.getText().toString());
		assertTrue(box(batch, 0).isChecked());
		commit(batch, R.id.btn_disagree, 1, 1, 0);
		back(flow, batch, R.id.btn_return);
		waitFor(() -> table(flow, 0).getChildCount() == 0 && table(flow, 1).getChildCount() == 3);
		assertCredentialsOverHttps();
	}

	@Test
	public void aPhotoThatFailsToLoadLeavesTheOtherRequestsListed() throws Exception {
		// A request whose photo cannot be loaded must still be listed, with the other request
		// after it.
		file(8, today("08:30"), "Front desk", GONE_PHOTO);
		StubServer.addRequest("demo", "staff1", "201", today("09:00"), today("11:00"), "Dentist");
		TableLayout rows = openBatch(openFlowApproval(2)).findViewById(R.id.tl_record);
		assertEquals(2, rows.getChildCount());
		assertEquals("Front desk", text(rows.getChildAt(0), R.id.tv_face_enroll_address));
	}
}
