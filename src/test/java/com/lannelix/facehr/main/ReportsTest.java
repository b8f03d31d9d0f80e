/*
 * Drives the record, day report and month report screens as a logged-in user against the stub
 * server. It compares each screen's rows with values rebuilt from the same punch formula the seed
 * uses. seedPunches is the model that expectedRecords, expectedDays and expectedTotals each walk
 * day by day, while records, days and totals read the matching views into strings of the same
 * shape. waitForShown polls until the two agree, and pickMonth and openStaff change month and
 * person as a user would. Each test opens my screen, switches month, then opens a staff member's
 * screen.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facehr.R;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.DayReport;
import com.lannelix.facehr.sortlistview.SortListView;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.HttpSend;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Attendance records, day report and month report, mine and my staff's, against the seed's punches. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	// employees by their place in the seed: 0 manager (Wang Fang), 1 staff1 (Li Lei), 2 staff2 (Han Mei)
	private static final int MANAGER = 0, LI_LEI = 1, HAN_MEI = 2;
	/**
	 * Work runs from ON to OFF: a first punch after ON, counted by the minute, is late. A second
	 * punch before OFF is early, and a lone punch is missed only once OFF has passed on that day.
	 */
	private static final LocalTime ON = LocalTime.of(9, 0), OFF = LocalTime.of(18, 0);

	@Before
	public void setUp() {
		// Runs before every test, so each test logs in against a started stub server.
		startServer();
	}

	/** The punches the seed lays down for employee e on day d, in order. */
	private static List<LocalTime> seedPunches(int e, LocalDate d) {
		List<LocalTime> list = new ArrayList<>();
		LocalDate today = LocalDate.now();
		boolean workday = d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
		// Weekends, days before the first of last month and days after today get no punches, so
		// their rows stay empty.
		if (!workday || d.isBefore(today.withDayOfMonth(1).minusMonths(1)) || d.isAfter(today))
			return list;
		// Today holds only an 08:55 on punch, so its off punch is still to come.
		if (d.equals(today)) {
			list.add(LocalTime.of(8, 55));
			return list;
		}
		// k picks the day's pattern by shifting the day three places per employee. For example,
		// e=1 on day 10 gives k=(10+3)%10=3, a late 09:12 punch. On day 5 it gives k=8, and only
		// employee 1 then lacks an off punch.
		int day = d.getDayOfMonth(), k = (day + e * 3) % 10;
		// Otherwise the on punch falls between 08:50 and 08:57 at 15 seconds, e.g. day 5, e=1
		// gives minute 50+6, so 08:56:15.
		list.add(k == 3 ? LocalTime.of(9, 12) : LocalTime.of(8, 50 + (day + e) % 8, 15));
		if (!(k == 8 && e == 1))
			list.add(k == 6 ? LocalTime.of(17, 40, 5) : LocalTime.of(18, 2 + (day * e) % 20, 30));
		return list;
	}

	/** The days a month's screens list: the current month ends today, another month on its last day. */
	private static int lastDay(YearMonth m) {
		// On the 14th of the current month the screens list days 1 to 14; any other month lists
		// all of its 28 to 31 days.
		return m.equals(YearMonth.now()) ? LocalDate.now().getDayOfMonth() : m.lengthOfMonth();
	}

	/** A missing off punch counts once its time has passed. */
	private static boolean missed(LocalDate d, List<LocalTime> punches) {
		// A single punch today before 18:00 is not yet missed; the same single punch on a past day
		// is.
		return punches.size() == 1 && !d.atTime(OFF).isAfter(LocalDateTime.now());
	}

	private static String hm(LocalTime t) {
		return String.format("%02d:%02d", t.getHour(), t.getMinute());
	}

	private static String shown(TextView view, Context context) {
		// Appends " red" when the text is drawn in R.color.red, so expected strings can carry
		// colour as plain text.
		return view.getText() + (view.getCurrentTextColor() == context.getColor(R.color.red) ? " red" : "");
	}

	private static String text(Activity a, int id) {
		TextView view = a.findViewById(id);
		// Hidden views read as null, so a view that should show a value but is hidden fails the
		// comparison instead of matching stale text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Waits until the screen shows what is expected, then tells the difference if it never does. */
	private static <T> void waitForShown(Callable<T> expected, Callable<T> actual) throws Exception {
		try {
			// If waitFor gives up with an AssertionError, one more comparison through assertEquals
			// reports both values instead of a bare timeout.
			waitFor(() -> expected.call().equals(actual.call()));
		} catch (AssertionError e) {
			assertEquals(expected.call(), actual.call());
		}
	}

	/** Turns the wheels of the month picker by dragging them to the month and presses OK. */
	private static void pickMonth(Activity a, YearMonth m) {
		click(a, R.id.btn_date_select);
		AlertDialog dialog = alert();
		drag(dialog.findViewById(R.id.yearwheel), m.getYear());
		drag(dialog.findViewById(R.id.monthwheel), m.getMonthValue());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the picker's OK handling before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(WheelView wheel, int value) {
		// items is how many positions the wheel must move, e.g. from 5 to 3 it is 2, and the drag
		// moves downward by that many steps, upward when negative.
		int items = Integer.parseInt(wheel.getCurrentItemValue()) - value;
		// One item is taken as a fifth of the wheel's height; t is the down time shared by all
		// three events.
		int step = wheel.getHeight() / 5, t = (int) SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 10 + items * step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10 + items * step, 0));
		// Fails if the drag left the wheel on any other value.
		assertEquals(String.valueOf(value), wheel.getCurrentItemValue());
	}

	/** On a screen of mine: the staff button lists my staff by name, and a tap opens that person's screen. */
	private static <T extends Activity> T openStaff(T mine, Class<T> cls, String name) {
		click(mine, R.id.btn_hr_under);
		// The staff list is the flipper's second child, and the flipper must switch to it once the
		// button is tapped.
		SortListView list = (SortListView) ((ViewFlipper) mine.findViewById(R.id.vf_hr_record)).getChildAt(1);
		// Waits for the manager's two staff to load before reading names, which arrive sorted by
		// name.
		waitFor(() -> list.getCount() == 2);
		assertEquals(1, ((ViewFlipper) mine.findViewById(R.id.vf_hr_record)).getDisplayedChild());
		assertEquals(List.of("Han Mei", "Li Lei"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		// With only two names, any name that isn't first is second.
		int i = list.getItemAtPosition(0).equals(name) ? 0 : 1;
		// performItemClick needs a row view, so one is built from the adapter for that position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);

		T theirs = next(mine, cls);
		assertEquals(name, text(theirs, R.id.tv_under_name));
		// A staff member's screen hides both the mine and staff buttons and shows the same month
		// as the screen it came from.
		assertEquals(View.GONE, theirs.findViewById(R.id.btn_hr_my).getVisibility());
		assertEquals(View.GONE, theirs.findViewById(R.id.btn_hr_under).getVisibility());
		assertEquals(text(mine, R.id.btn_date_select), text(theirs, R.id.btn_date_select));
		return theirs;
	}

	// ---- attendance records

	/** Per day, last first: the day and its punch times, " red" when one of them is a repeat within 5 minutes. */
	private static List<String> expectedRecords(int e, YearMonth m, LocalTime... addedToday) {
		List<String> rows = new ArrayList<>();
		// Rows run from lastDay down to 1 to match the screen's newest-first order.
		for (int day = lastDay(m); day >= 1; day--) {
			List<LocalTime> times = seedPunches(e, m.atDay(day));
			// Punches the test added for today follow the seed's 08:55 one.
			if (m.atDay(day).equals(LocalDate.now()))
				times.addAll(List.of(addedToday));
			StringBuilder row = new StringBuilder(String.format("%02d ", day));
			boolean repeat = false;
			for (int i = 0; i < times.size(); i++) {
				// Times follow "DD " and are joined by two spaces, e.g. "05 08:56  18:07".
				row.append(i == 0 ? "" : "  ").append(hm(times.get(i)));
				// A punch less than 5 minutes after the previous one marks the whole row red, e.g.
				// 12:00 then 12:02, which is before 12:05.
				repeat |= i > 0 && times.get(i).isBefore(times.get(i - 1).plusMinutes(5));
			}
			rows.add(row + (repeat ? " red" : ""));
		}
		return rows;
	}

	private static List<String> records(Activity a) {
		ViewGroup table = a.findViewById(R.id.tl_hr_record);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Each row reads as its date, a space, then the time cell with its colour marker.
			rows.add(((TextView) row.findViewById(R.id.tv_hr_record_date)).getText() + " "
					+ shown(row.findViewById(R.id.tv_hr_time), a));
		}
		return rows;
	}

	@Test
	public void recordsListThisMonthToTodayWithMyPunchesAndARepeatInRed() throws Exception {
		String today = LocalDate.now().toString();
		// Two extra punches two minutes apart today give the current month's first row a repeat.
		StubServer.addPunch("demo", "staff1", today + " 12:00:00");
		StubServer.addPunch("demo", "staff1", today + " 12:02:00");
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_hr_record);
		HrRecordActivity mine = next(main, HrRecordActivity.class);

		waitForShown(() -> expectedRecords(LI_LEI, YearMonth.now(), LocalTime.of(12, 0), LocalTime.of(12, 2)),
				() -> records(mine));
		// Today's row comes first and ends with both added punches in red.
		assertTrue(records(mine).get(0).endsWith("12:00  12:02 red"));
	}

	@Test
	public void recordsOfAnotherMonthAndOfMyStaffInThatMonth() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1);
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_hr_record);
		HrRecordActivity mine = next(main, HrRecordActivity.class);
		// The screen opens on the current month; the picked month must then appear in the date
		// button and the table.
		waitForShown(() -> expectedRecords(MANAGER, YearMonth.now()), () -> records(mine));
		pickMonth(mine, last);
		assertTrue(text(mine, R.id.btn_date_select).endsWith(last.toString()));
		waitForShown(() -> expectedRecords(MANAGER, last), () -> records(mine));

		HrRecordActivity theirs = openStaff(mine, HrRecordActivity.class, "Li Lei");
		waitForShown(() -> expectedRecords(LI_LEI, last), () -> records(theirs));
		assertCredentialsOverHttps();
	}

	/** The read of records that the screen started last. */
	private static Thread readThread(HrRecordActivity a) throws Exception {
		// mGetHRThread is private, so it is read by reflection; it holds the thread of the latest
		// read.
		Field field = HrRecordActivity.class.getDeclaredField("mGetHRThread");
		field.setAccessible(true);
		return (Thread) field.get(a);
	}

	@Test
	public void aMonthPickedWhileThisMonthsRecordsAreSlowShowsItsRecordsAlone() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1);
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_hr_record);
		HrRecordActivity mine;
		Thread first, second;
		synchronized (Class.forName("stubserver.Store")) { // the server answers nothing meanwhile: a slow network
			mine = next(main, HrRecordActivity.class);
			// first is the current month's read, begun as the screen opened and stalled behind the
			// held lock.
			first = readThread(mine);
			pickMonth(mine, last);
			// second is the read that picking last month started, also stalled.
			second = readThread(mine);
		}
		// After the lock is released both reads finish; joining both and idling the main looper
		// runs what they posted, so only last month's rows may remain whichever read ends last.
		first.join();
		second.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expectedRecords(MANAGER, last), records(mine));
	}

	// ---- day report

	@Test
	public void aDayReportWithItsPunchPairsGoesIntoAnIntent() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1);
		login("demo", "staff1", "123456");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance",
				Context.MODE_PRIVATE);
		List<DayReport> reports = new ArrayList<>();
		// The query covers last month from 00:00:00 on its first day to 23:59:59 on its last, with
		// the space sent as %20. The token and employee ID come from what login stored.
		assertTrue(JsonParse.getDayReport(HttpSend.get("https://www.attendance.example/Check/GetDayStat?Token="
				+ sp.getString("HR_TOKEN", "") + "&EmployeeID=" + sp.getString("EMPLOYEE_ID", "") + "&StartTime="
				+ last.atDay(1) + "%2000:00:00&EndTime=" + last.atEndOfMonth() + "%2023:59:59"), reports));
		Parcel parcel = Parcel.obtain();
		// The report rides as a Serializable extra; writing the whole Intent to a Parcel and
		// reading it back checks that its detail list survives.
		new Intent().putExtra("DayReport", reports.get(0)).writeToParcel(parcel, 0);
		// Reading must start from the beginning of the data just written.
		parcel.setDataPosition(0);
		DayReport read = (DayReport) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("DayReport");
		assertEquals(reports.get(0).mListDetail.get(0).mOnWorkTime, read.mListDetail.get(0).mOnWorkTime);
	}

	/** Per day, last first: day and week day, day status, status, reason, first on and off time (" red" when shown red). */
	private static List<String> expectedDays(Context c, int e, YearMonth m) {
		List<String> rows = new ArrayList<>();
		for (int day = lastDay(m); day >= 1; day--) {
			LocalDate d = m.atDay(day);
			// head is the day, the short English weekday and a separator, e.g. "05 Mon|".
			String head = String.format("%02d %s|", day, d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US));
			List<LocalTime> t = seedPunches(e, d);
			if (t.isEmpty()) {
				// A day without punches has all five cells empty.
				rows.add(head + "||||");
				continue;
			}
			LocalTime in = t.get(0), out = t.size() > 1 ? t.get(1) : null;
			// Lateness ignores seconds, so 09:00:59 would not be late while 09:12 is.
			boolean late = in.withSecond(0).isAfter(ON), early = out != null && out.isBefore(OFF), missed = missed(d, t);
			// Only one reason shows, with late taking precedence over early and early over missed.
			// It is one late or early time, or 4.0 hours absent for a missing off punch.
			String reason = late ? c.getString(R.string.msg_late) + 1 + c.getString(R.string.msg_times)
					: early ? c.getString(R.string.msg_leave_early) + 1 + c.getString(R.string.msg_times)
					: missed ? c.getString(R.string.msg_absenteeism) + 4.0 + c.getString(R.string.msg_hour) : "";
			// The status is normal without a reason and a red abnormal with one. The off cell is
			// blank and red when missed, and blank when still to come.
			rows.add(head + c.getString(R.string.msg_workday) + "|"
					+ (reason.isEmpty() ? c.getString(R.string.msg_normal) : c.getString(R.string.msg_unnormal) + " red") + "|" + reason + "|"
					+ hm(in) + (late ? " red" : "") + "|" + (out == null ? (missed ? " red" : "") : hm(out) + (early ? " red" : "")));
		}
		return rows;
	}

	private static List<String> days(Activity a) {
		ViewGroup table = a.findViewById(R.id.tl_hr_record);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.tv_day_report_date)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_day_report_week)).getText());
			// Five cells follow the date and weekday, in the order expectedDays builds them.
			for (int id : new int[] { R.id.tv_day_report_day_status, R.id.tv_hr_status, R.id.tv_hr_reason,
					R.id.tv_work_on_1, R.id.tv_work_off_1 })
				sb.append('|').append(shown(row.findViewById(id), a));
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void dayReportShowsPairsWeekDaysAndStatusOfThisAndAnotherMonthForMeAndMyStaff() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1);
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_day_report);
		DayReportActivity mine = next(main, DayReportActivity.class);
		waitForShown(() -> expectedDays(mine, MANAGER, YearMonth.now()), () -> days(mine));
		pickMonth(mine, last);
		waitForShown(() -> expectedDays(mine, MANAGER, last), () -> days(mine));

		DayReportActivity theirs = openStaff(mine, DayReportActivity.class, "Li Lei");
		waitForShown(() -> expectedDays(theirs, LI_LEI, last), () -> days(theirs));
		assertCredentialsOverHttps();
	}

	// ---- month report

	/** Planned and attended days, late, left early, absent days, sign-cards, annual leave, overtime, leave, trips. */
	private static List<String> expectedTotals(int e, YearMonth m) {
		int planned = 0, late = 0, early = 0;
		double absent = 0;
		for (int day = 1; day <= lastDay(m); day++) {
			LocalDate d = m.atDay(day);
			List<LocalTime> t = seedPunches(e, d);
			// Planned days count Monday to Friday, which getValue numbers 1 to 5.
			planned += d.getDayOfWeek().getValue() <= 5 ? 1 : 0;
			late += !t.isEmpty() && t.get(0).withSecond(0).isAfter(ON) ? 1 : 0;
			early += t.size() > 1 && t.get(1).isBefore(OFF) ? 1 : 0;
			// Each missed off punch counts half a day absent, e.g. employee 1 misses on days 5, 15
			// and 25, up to 1.5 when all are weekdays.
			absent += missed(d, t) ? 0.5 : 0;
		}
		int attended = planned; // the seed punches on every working day
		// Values are written as the screen prints them: planned and attended as doubles such as
		// "22.0" and counts as ints. The last five totals are fixed at zero.
		return List.of(String.valueOf((double) planned), String.valueOf((double) attended), String.valueOf(late),
				String.valueOf(early), String.valueOf(absent), "0", "0.0", "0.0", "0.0", "0.0");
	}

	private static List<String> totals(Activity a) {
		List<String> list = new ArrayList<>();
		// The ten views are read in the order expectedTotals builds its list.
		for (int id : new int[] { R.id.tv_days_plan, R.id.tv_days_actual, R.id.tv_count_late,
				R.id.tv_count_leave_early, R.id.tv_day_absenteeism, R.id.tv_count_register,
				R.id.tv_day_annual_holiday, R.id.tv_hour_overtime, R.id.tv_day_leave, R.id.tv_day_business })
			list.add(text(a, id));
		return list;
	}

	@Test
	public void monthReportTotalsLastMonthByDefaultThisMonthToTodayAndMyStaffs() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1), now = YearMonth.now();
		MainActivity main = login("demo", "manager", "123456");
		click(main, R.id.btn_month_report);
		MonthReportActivity mine = next(main, MonthReportActivity.class);
		// The month report opens on last month, unlike the other two screens.
		assertTrue(text(mine, R.id.btn_date_select).endsWith(last.toString()));
		waitForShown(() -> expectedTotals(MANAGER, last), () -> totals(mine));
		pickMonth(mine, now);
		waitForShown(() -> expectedTotals(MANAGER, now), () -> totals(mine));

		MonthReportActivity theirs = openStaff(mine, MonthReportActivity.class, "Han Mei");
		waitForShown(() -> expectedTotals(HAN_MEI, now), () -> totals(theirs));
		assertCredentialsOverHttps();
	}
}
