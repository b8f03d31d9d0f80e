/*
 * Drives staff1's overtime pages: the empty list, the new-request form with its type and time
 * pickers, the hour field it fills in, the commit, the listed row and its detail. The form works
 * out the hours from the start and end times and refuses an end on another day. newForm prepares
 * the form for the two shorter tests, which check an emptied hour field and that the time-off
 * choice reaches the server.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.type;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static com.lannelix.facehr.main.RequestSteps.back;
import static com.lannelix.facehr.main.RequestSteps.openRow;
import static com.lannelix.facehr.main.RequestSteps.pickItem;
import static com.lannelix.facehr.main.RequestSteps.pickTime;
import static com.lannelix.facehr.main.RequestSteps.rows;
import static com.lannelix.facehr.main.RequestSteps.steps;
import static com.lannelix.facehr.main.RequestSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.lannelix.facehr.R;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverTimeRequestTest {

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void newOvertimeCountsItsHoursOnTheScreenAndIsListed() {
		LocalDate today = LocalDate.now();
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_overtime_request);
		OverTimeRequestActivity list = next(main, OverTimeRequestActivity.class);
		waitForToast(list.getString(R.string.msg_no_record));
		click(list, R.id.btn_leave_request_new);
		OverTimeRequestNewActivity form = next(list, OverTimeRequestNewActivity.class);
		// The type choices arrive after the form opens, so the first one is awaited before the
		// picker is used.
		waitFor(() -> text(form, R.id.tv_overtime_type).equals("Workday overtime"));
		pickItem(form, R.id.ibtn_overtime_type_select, 1);
		// Picking the second type sets the default times, 18:00 to 20:00 as the row later confirms
		// for the start, which gives 2 hours.
		assertEquals("2", text(form, R.id.et_request_hour));

		// An end on the next day is refused with a toast and the hours drop to 0; picking 20:30 on
		// the same day gives 18:00 to 20:30, which is 2.5 hours.
		pickTime(form, R.id.ibtn_end_time_select, today.plusDays(1).atTime(20, 0));
		waitForToast(form.getString(R.string.msg_start_date_is_not_equal_end_date));
		assertEquals("0", text(form, R.id.et_request_hour));
		pickTime(form, R.id.ibtn_end_time_select, today.atTime(20, 30));
		assertEquals("2.5", text(form, R.id.et_request_hour));
		type(form, R.id.et_request_reason_post, "Stock count");
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_commit_success));
		back(list, form);

		View row = rows(list).getChildAt(0);
		assertEquals("Weekend overtime", text(row, R.id.tv_leave_request_type));
		assertEquals(today + " 18:00~" + today + " 20:30,Total 2.5 hours", text(row, R.id.tv_leave_request_time));
		OverTimeRequestDetailActivity detail = openRow(list, 0, OverTimeRequestDetailActivity.class);
		assertEquals("2.5", text(detail, R.id.tv_request_hour));
		assertEquals("Manager approval", text(steps(detail, 1).getChildAt(0), R.id.tv_approval_post));
		assertCredentialsOverHttps();
	}

	/**
	 * Logs in, opens the form from the list, waits until a type is shown and types a reason, so a
	 * commit can only fail on the field each test changes.
	 */
	private static OverTimeRequestNewActivity newForm() {
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_overtime_request);
		OverTimeRequestActivity list = next(main, OverTimeRequestActivity.class);
		click(list, R.id.btn_leave_request_new);
		OverTimeRequestNewActivity form = next(list, OverTimeRequestNewActivity.class);
		waitFor(() -> !text(form, R.id.tv_overtime_type).isEmpty());
		type(form, R.id.et_request_reason_post, "Stock count");
		return form;
	}

	@Test
	public void clearedHoursAreAskedForBeforeTheCommit() {
		OverTimeRequestNewActivity form = newForm();
		// An empty hour field holds no number, so the commit stops at a toast instead of filing.
		type(form, R.id.et_request_hour, "");
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_request_hour_not_number));
	}

	@Test
	public void theTimeOffChoiceIsSentWithTheRequest() throws Exception {
		OverTimeRequestNewActivity form = newForm();
		// The second entry of the time-off picker is "No", which the server later holds as "0".
		pickItem(form, R.id.ibtn_is_turn_rest_select, 1);
		assertEquals("No", text(form, R.id.tv_is_turn_rest));
		click(form, R.id.btn_request_commit);
		waitForToast(form.getString(R.string.msg_commit_success));
		// Reads the HR token the login stored and asks the server for this user's requests of
		// category 1; the token is URI-encoded so that any reserved characters survive the query
		// string, and the first result is the request just filed.
		String token = form.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).getString("HR_TOKEN", "");
		JSONObject mine = new JSONObject(HttpSend.get("https://hr-service.example/Duty/GetSignatures?Token="
				+ URIencode.encodeURIComponent(token) + "&Category=1"));
		assertEquals("0", mine.getJSONArray("Result").getJSONObject(0).getString("IsTurnRest"));
	}
}
