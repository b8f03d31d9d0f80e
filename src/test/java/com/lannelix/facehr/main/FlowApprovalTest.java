/*
 * Tests the manager's flow approval screen, and doubles as the helper library for the other
 * request tests in this package. Stub data is made over HTTP (session, file, judge), and a gated
 * local server can hold a photo back. View helpers (table, photo, steps, text) and navigation
 * helpers (tap, open, opinion, back) drive the screens. The tests seed requests of several kinds
 * and log in as the manager. They check the order and contents of the rows on page 0, that each
 * row's intent names the right detail screen, and that opinions move rows to page 1. They also
 * check that a slow photo never holds a row back, both through the screen and through the adapter
 * alone.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.adapter.RequestRecordAdapter;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.MD5Encoder;
import com.lannelix.facehr.util.URIencode;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The manager approves the requests of his staff one by one: the notices page's flow approval and the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class FlowApprovalTest {

	/**
	 * These codes go to the stub as ConditionCode when judge records an opinion.
	 */
	static final int AGREE = 128, DISAGREE = 256;

	@Before
	public void setUp() {
		startServer();
	}

	/** Today at a time, as "yyyy-MM-dd HH:mm". */
	static String today(String time) {
		// LocalDate prints as ISO yyyy-MM-dd, so today("08:30") gives today's date, a space and
		// then 08:30.
		return LocalDate.now() + " " + time;
	}

	/** Signs a user of the demo company in at the stub and returns the session (Token, EmployeeID). */
	static JSONObject session(String login) throws Exception {
		// The password is hashed with MD5Encoder before it is sent, and only the response's
		// "Result" object is returned.
		return new JSONObject(HttpSend.get("https://hr-service.example/Home/XCLogin?CompanyName=demo&Name=" + login
				+ "&Password=" + MD5Encoder.encode("123456"))).getJSONObject("Result");
	}

	/** Files a face-enrolment (8, with a photo) or outside-attendance (9) request as staff1; returns its SignatureID. */
	static String file(int category, String time, String place) throws Exception {
		return file(category, time, place, null);
	}

	/** The same, a face-enrolment with the photo at this address (null: staff1's photo at the stub). */
	static String file(int category, String time, String place, String photo) throws Exception {
		// Each call signs staff1 in again and uses that session's token and EmployeeID.
		JSONObject staff = session("staff1");
		// Place and time are URI-encoded because they contain spaces, such as "Front desk" and the
		// space between date and time.
		String url = "https://hr-service.example/Signature/AddSignature?Token=" + staff.getString("Token")
				+ "&Category=" + category + "&AddrDes=" + URIencode.encodeURIComponent(place) + "&StartTime="
				+ URIencode.encodeURIComponent(time);
		// Only category 8 adds ImageUrl, so the photo argument is ignored for other categories; a
		// null photo falls back to staff1's stub photo.
		if (category == 8)
			url += "&ImageUrl=" + URIencode.encodeURIComponent(photo != null ? photo
					: "http://hr-service.example/Photo/Image?EmployeeID=" + staff.getString("EmployeeID"));
		return new JSONObject(HttpSend.get(url)).getJSONObject("Result").getString("SignatureID");
	}

	/** A photo address that the server no longer serves (it answers 404). */
	static final String GONE_PHOTO = "http://hr-service.example/Photo/Gone.jpg";

	/** The address of staff1's photo on a slow server that sends it only once the gate opens (10 s at most). */
	static String heldPhoto(CountDownLatch gate) throws Exception {
		// The real photo bytes are fetched once, up front, so the gated server can send them later
		// without touching the stub.
		byte[] jpeg = new URL("http://hr-service.example/Photo/Image?EmployeeID="
				+ session("staff1").getString("EmployeeID")).openStream().readAllBytes();
		// Port 0 lets the system pick a free port on loopback; the chosen port is read back when
		// the address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			try {
				// Each exchange waits for the latch, but for 10 seconds at most, after which the
				// photo is sent even if no test opened the gate.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(200, jpeg.length);
			x.getResponseBody().write(jpeg);
			x.close();
		});
		// A cached thread pool gives each exchange its own thread, so one waiting request does not
		// hold up another.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The handler is bound to "/", so the path /photo.jpg is only a name and any path gets the
		// same bytes.
		return "http://localhost:" + server.getAddress().getPort() + "/photo.jpg";
	}

	/** The first photo of a face-enrolment row or screen. */
	static ImageView photo(View root) {
		// Photos sit in layout_face_enroll_image, and child 0 is the one the tests wait on.
		return (ImageView) ((LinearLayout) root.findViewById(R.id.layout_face_enroll_image)).getChildAt(0);
	}

	/** The manager's opinion on a request, given straight to the stub. */
	static void judge(String signatureId, int code, String comment) throws Exception {
		// The manager is signed in afresh for each opinion, and the comment is URI-encoded because
		// it may contain spaces.
		HttpSend.get("https://hr-service.example/Check/Aduit?Token=" + session("manager").getString("Token")
				+ "&SignatureID=" + signatureId + "&ConditionCode=" + code + "&Content="
				+ URIencode.encodeURIComponent(comment));
	}

	/** The table of a page of the flow approval screen: 0 to approve, 1 approved. */
	public static TableLayout table(FlowApprovalActivity flow, int page) {
		ViewFlipper pages = flow.findViewById(R.id.vf_flow_approval);
		// The page index is the ViewFlipper child, and each page keeps its own tl_hr_record table.
		return pages.getChildAt(page).findViewById(R.id.tl_hr_record);
	}

	static String text(View root, int id) {
		// Unlike MainActivityTest's own helper, this returns the text whether or not the view is
		// visible.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static FlowApprovalActivity openFlowApproval(int rows) {
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_flow_approval);
		FlowApprovalActivity flow = next(main, FlowApprovalActivity.class);
		// Page 0 is the to-approve table; the wait ends only at the exact row count.
		waitFor(() -> table(flow, 0).getChildCount() == rows);
		return flow;
	}

	/** Taps a row and returns the screen it asks for, not yet opened. */
	static Intent tap(Activity list, View row) {
		// Robolectric records the intent of the started activity without launching it, and
		// getNextStartedActivity consumes it, so each tap yields a new intent.
		row.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Taps a row and opens the screen it starts. */
	public static <T extends Activity> T open(Activity list, Class<T> cls, View row) {
		row.performClick();
		// The click starts the detail screen, and next returns it as the requested class.
		return next(list, cls);
	}

	static String requestId(Intent detail) {
		// Detail intents carry the row's record as a SupperRecord parcelable under "RECORD".
		return ((SupperRecord) detail.getParcelableExtra("RECORD")).mRequestID;
	}

	/** Waits until a detail screen shows its approval steps. */
	static TableLayout steps(Activity detail) {
		TableLayout steps = detail.findViewById(R.id.tl_approval_step);
		waitFor(() -> steps.getChildCount() > 0);
		return steps;
	}

	/** Agrees or disagrees on a detail screen with a comment and waits for the toast that follows. */
	public static void opinion(Activity detail, int button, String comment, String toast) {
		// The screen's request must be loaded before a button is pressed, so this waits for its
		// steps first.
		steps(detail);
		click(detail, button);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The newest shown dialog is the one the button just opened.
		Dialog dialog = dialogs.get(dialogs.size() - 1);
		((EditText) dialog.findViewById(R.id.et_approval_comment)).setText(comment);
		dialog.findViewById(R.id.btn_request_commit).performClick();
		waitForToast(toast);
	}

	/** Leaves a screen by its return button and hands its result to the screen that opened it. */
	static void back(Activity list, Activity detail, int returnButton) {
		click(detail, returnButton);
		assertTrue(detail.isFinishing());
		// Robolectric does not pass results back by itself, so the detail's result code and intent
		// are handed to the list here, and idling the main looper runs what the list posts in
		// response.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestsOfEachTypeAreListedAndOpenTheirDetailForTheApprover() throws Exception {
		String leave = StubServer.addRequest("demo", "staff1", "201", today("09:00"), today("11:00"), "Dentist");
		String card = StubServer.addRequest("demo", "staff1", "501", today("09:00"), null, "Forgot my card");
		String overtime = StubServer.addRequest("demo", "staff2", "101", today("18:00"), today("20:00"), "Release");
		String face = file(8, today("08:30"), "Front desk");
		String outside = file(9, today("10:00"), "Customer site");
		// All five seeded requests must be waiting on page 0 before any row is read.
		FlowApprovalActivity flow = openFlowApproval(5);
		TableLayout rows = table(flow, 0);

		// newest first
		assertEquals("Li Lei", text(rows.getChildAt(0), R.id.tv_leave_request_employee));
		assertEquals(flow.getString(R.string.msg_outside_approval), text(rows.getChildAt(0), R.id.tv_approval_status));
		assertEquals("Customer site", text(rows.getChildAt(0), R.id.tv_outside_att_address));
		assertEquals(flow.getString(R.string.msg_face_enroll), text(rows.getChildAt(1), R.id.tv_approval_status));
		ImageView photo = photo(rows.getChildAt(1));
		waitFor(() -> photo.getDrawable() != null);
		assertEquals("Workday overtime", text(rows.getChildAt(2), R.id.tv_approval_type));
		assertEquals("Han Mei", text(rows.getChildAt(2), R.id.tv_leave_request_employee));
		// The overtime ran from 18:00 to 20:00, so its time text ends in 2.0 followed by the hour
		// unit.
		assertTrue(text(rows.getChildAt(2), R.id.tv_leave_request_time).endsWith("2.0" + flow.getString(R.string.msg_hour_unit)));
		assertEquals("Forgot to punch", text(rows.getChildAt(3), R.id.tv_approval_type));
		assertEquals("Personal leave", text(rows.getChildAt(4), R.id.tv_approval_type));
		assertEquals("Dentist", text(rows.getChildAt(4), R.id.tv_leave_request_reason));
		assertEquals(0, table(flow, 1).getChildCount());

		// Each pair, in row order, gives the request ID and the detail screen that row must start.
		Object[][] details = { { outside, OutSideAttRequestDetailActivity.class },
				{ face, FaceEnrollRequestDetailActivity.class }, { overtime, OverTimeRequestDetailActivity.class },
				{ card, RegisterRequestDetailActivity.class }, { leave, LeaveRequestDetailActivity.class } };
		for (int i = 0; i < details.length; i++) {
			Intent intent = tap(flow, rows.getChildAt(i));
			assertEquals(((Class<?>) details[i][1]).getName(), intent.getComponent().getClassName());
			// The default of true makes a missing IsMy extra fail, so the approver's intents must
			// set it to false.
			assertFalse(intent.getBooleanExtra("IsMy", true));
			assertEquals(details[i][0], requestId(intent));
		}

		// The approved button flips the ViewFlipper to page 1.
		flow.findViewById(R.id.btn_approved).performClick();
		assertEquals(1, ((ViewFlipper) flow.findViewById(R.id.vf_flow_approval)).getDisplayedChild());
		assertCredentialsOverHttps();
	}

	@Test
	public void opinionsCommitMoveTheirRowsAndARepeatIsRefused() throws Exception {
		String leave = StubServer.addRequest("demo", "staff1", "201", today("09:00"), today("11:00"), "Dentist");
		String card = StubServer.addRequest("demo", "staff2", "501", today("09:00"), null, "Forgot my card");
		FlowApprovalActivity flow = openFlowApproval(2);
		TableLayout toApprove = table(flow, 0), approved = table(flow, 1);
		// The card request was added second, so it is newer and sits at row 0.
		View leaveRow = toApprove.getChildAt(1), cardRow = toApprove.getChildAt(0);

		LeaveRequestDetailActivity leaveDetail = open(flow, LeaveRequestDetailActivity.class, leaveRow);
		assertEquals(View.GONE, leaveDetail.findViewById(R.id.btn_revoke).getVisibility());
		opinion(leaveDetail, R.id.btn_agree, "Get well", leaveDetail.getString(R.string.msg_commit_success));
		// The second agree is refused by the stub; the toast is the commit-fail text, a colon,
		// then the server's code in parentheses and its message.
		opinion(leaveDetail, R.id.btn_agree, "Again", leaveDetail.getString(R.string.msg_commit_fail)
				+ ":(5)The request is no longer waiting for this approval");
		back(flow, leaveDetail, R.id.btn_hr_return);
		assertEquals(1, toApprove.getChildCount());
		// The same View object is moved to the approved table rather than drawn anew.
		assertEquals(leaveRow, approved.getChildAt(0));

		RegisterRequestDetailActivity cardDetail = open(flow, RegisterRequestDetailActivity.class, cardRow);
		opinion(cardDetail, R.id.btn_disagree, "Punch in time", cardDetail.getString(R.string.msg_commit_success));
		back(flow, cardDetail, R.id.btn_hr_return);
		assertEquals(0, toApprove.getChildCount());
		assertEquals(2, approved.getChildCount());

		// Once refreshed from the stub (the last one first), each row opens its own request, judged, for the approver.
		String[][] expected = { { leave, "Agreed" }, { card, "Disagreed" } };
		// The loop runs from the last row to the first, the order in which the rows are refreshed
		// from the stub.
		for (int i = 1; i >= 0; i--) {
			View row = approved.getChildAt(i);
			String[] want = expected[i];
			// Each poll taps the row again, and each tap consumes a fresh intent, until the record
			// shows the judged status.
			waitFor(() -> want[1].equals(((SupperRecord) tap(flow, row).getParcelableExtra("RECORD")).mApprovalStatusDisp));
			Intent intent = tap(flow, row);
			assertEquals(want[0], requestId(intent));
			assertFalse(intent.getBooleanExtra("IsMy", true));
		}
		// Approved row 0 is the leave request, agreed earlier with the comment "Get well".
		LeaveRequestDetailActivity judged = open(flow, LeaveRequestDetailActivity.class, approved.getChildAt(0));
		TableLayout steps = steps(judged);
		assertEquals(judged.getString(R.string.msg_agree), text(steps.getChildAt(0), R.id.tv_approval_status));
		assertEquals("Wang Fang", text(steps.getChildAt(0), R.id.tv_approval_name));
		assertEquals("Get well", text(steps.getChildAt(0), R.id.tv_approval_detail));
		assertEquals(View.GONE, judged.findViewById(R.id.btn_agree).getVisibility());
		// Neither agree nor revoke is offered to the approver once the request is judged.
		assertEquals(View.GONE, judged.findViewById(R.id.btn_revoke).getVisibility());
		assertCredentialsOverHttps();
	}

	@Test
	public void aFaceEnrolmentRowShowsWhileItsPhotoIsStillOnItsWay() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		file(8, today("08:30"), "Front desk", heldPhoto(gate));
		FlowApprovalActivity flow = openFlowApproval(1);
		ImageView photo = photo(table(flow, 0).getChildAt(0));
		assertNull(photo.getDrawable());
		gate.countDown();
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void aFaceEnrolmentRowIsBoundWhileItsPhotoIsStillOnItsWay() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// A record built by hand lets the adapter be tested without the stub or a list screen.
		FaceEnrollRecord record = new FaceEnrollRecord();
		record.mRequestType = 8;
		record.mFaceEnrollImageUrl = heldPhoto(gate);
		Activity screen = Robolectric.setupActivity(Activity.class);
		RequestRecordAdapter adapter = new RequestRecordAdapter(screen, 1);
		adapter.addAllData(List.of(record));
		// View type 8 is passed to match the record's mRequestType, and a bare LinearLayout serves
		// as the parent.
		RecyclerView.ViewHolder row = adapter.createViewHolder(new LinearLayout(screen), 8);
		adapter.bindViewHolder(row, 0);
		ImageView photo = photo(row.itemView);
		// The photo is still held at the gate, so a null drawable shows the bind returned without
		// waiting for it.
		assertNull(photo.getDrawable());
		gate.countDown();
		waitFor(() -> photo.getDrawable() != null);
	}
}
