package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.HttpSend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps shared by the request tests: the wheels, the list rows, going back with a result, the manager's approval. */
final class RequestSteps {

	private RequestSteps() {
	}

	static TableLayout rows(Activity list) {
		return list.findViewById(R.id.tl_leave_request_record);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static WheelView wheel(int id) {
		return alert().findViewById(id);
	}

	/** Turns the wheel of the picker that the button opens to the item and confirms. */
	static void pickItem(Activity screen, int button, int item) {
		click(screen, button);
		wheel(R.id.leave_type).setCurrentItem(item);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Turns the wheels of the time picker that the button opens to the time and confirms. */
	static void pickTime(Activity screen, int button, LocalDateTime time) {
		click(screen, button);
		wheel(R.id.yearwheel).setCurrentItem(time.getYear() - 2015);
		wheel(R.id.monthwheel).setCurrentItem(time.getMonthValue() - 1);
		wheel(R.id.daywheel).setCurrentItem(time.getDayOfMonth() - 1);
		wheel(R.id.hourwheel).setCurrentItem(time.getHour());
		wheel(R.id.minutewheel).setCurrentItem(time.getMinute());
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Picks the list's month with its month picker. */
	static void pickMonth(Activity list, LocalDate month) {
		click(list, R.id.btn_date_select);
		wheel(R.id.yearwheel).setCurrentItem(month.getYear() - 2015);
		wheel(R.id.monthwheel).setCurrentItem(month.getMonthValue() - 1);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses the screen's return button and hands its result to the screen that opened it. */
	static void back(Activity parent, Activity screen) {
		click(screen, R.id.btn_hr_return);
		assertTrue(screen.isFinishing());
		shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a row of the list until it opens a record that passes the check (the list fetches a changed
	 * request again in the background), and opens that screen.
	 */
	static <T extends Activity> T openRow(Activity list, int row, Class<T> cls, Predicate<SupperRecord> ready) {
		View view = rows(list).getChildAt(row);
		Intent[] intent = new Intent[1];
		waitFor(() -> {
			view.performClick();
			intent[0] = shadowOf(list).getNextStartedActivity();
			assertEquals(cls.getName(), intent[0].getComponent().getClassName());
			return ready.test(intent[0].getParcelableExtra("RECORD"));
		});
		return Robolectric.buildActivity(cls, intent[0]).setup().get();
	}

	/** Opens a row once the list holds the server's copy of its request (a new one has no next approver yet). */
	static <T extends Activity> T openRow(Activity list, int row, Class<T> cls) {
		return openRow(list, row, cls, record -> record.mNextNodeName != null);
	}

	/** The approval steps of a detail screen, once shown. */
	static TableLayout steps(Activity detail, int count) {
		TableLayout steps = detail.findViewById(R.id.tl_approval_step);
		waitFor(() -> steps.getChildCount() == count);
		return steps;
	}

	/** The manager logs in elsewhere and agrees to the request. */
	static void approveAsManager(String signatureId) throws Exception {
		// the password is sent as its MD5, as the login screen does: MD5("123456")
		JSONObject login = new JSONObject(HttpSend.get("https://hr-service.example/Home/XCLogin?CompanyName=demo"
				+ "&Name=manager&Password=e10adc3949ba59abbe56e057f20f883e"));
		String token = login.getJSONObject("Result").getString("Token");
		JSONObject audit = new JSONObject(HttpSend.get("https://hr-service.example/Check/Aduit?Token=" + token
				+ "&SignatureID=" + signatureId + "&ConditionCode=128&Content=ok"));
		assertEquals("0", audit.getString("Code"));
	}
}
