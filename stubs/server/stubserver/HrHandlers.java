// Stand-in for the app's servers: login, registration, password, upgrade files, punches and attendance reports.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Json;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

final class HrHandlers {

	private HrHandlers() {
	}

	static void routes(Map<String, Route> routes) {
		routes.put("home/xclogin", HrHandlers::login);
		routes.put("branch/getemployee", HrHandlers::employee);
		routes.put("home/xcregister", HrHandlers::register);
		routes.put("home/xcchange", HrHandlers::changePassword);
		routes.put("photo/image", HrHandlers::image);
		routes.put("download/facehr/ver.txt", r -> new Raw("text/plain; charset=utf-8",
				(Store.latestVersion + "\n").getBytes(StandardCharsets.UTF_8)));
		routes.put("download/facehr/facehr.apk", HrHandlers::apk);
		routes.put("duty/getdayduty", HrHandlers::punches);
		routes.put("branch/getsuborstuff", HrHandlers::staff);
		routes.put("check/getdaystat", HrHandlers::dayStats);
		routes.put("check/getmonthstats", HrHandlers::monthStats);
		// SystemNoticeActivity asks the bare host; there are no system notices to give.
		routes.put("", r -> {
			r.user();
			return Json.ok(new ArrayList<>());
		});
	}

	private static Object login(Req r) throws Fail {
		Store.Employee e = Store.byLogin(r.get("CompanyName"), r.get("Name"));
		if (e == null || !e.md5.equalsIgnoreCase(r.get("Password")))
			throw new Fail(1, "Wrong company code, user name or password");
		String token = Store.newToken();
		Store.tokens.put(token, e.id);
		return Json.ok(new Json().put("AppID", e.company.appId).put("AppToken", e.company.appToken)
				.put("Token", token).put("EmployeeID", e.id).put("IsPrivate", 0).put("AllowMaxDistance", 500));
	}

	private static Object employee(Req r) throws Fail {
		Store.Employee e = r.subject();
		boolean enrolled = !e.personId.isEmpty();
		return Json.ok(new Json().put("EmployeeID", e.id).put("Name", e.name).put("IOSPersonID", e.personId)
				.put("CardNO", e.cardNo).put("ImageUrl", StubServer.HOST + (e.photoLost ? "/Photo/Lost" : "/Photo/Image") + "?EmployeeID=" + e.id)
				.put("OffsetX", e.offsetX).put("OffsetY", e.offsetY).put("IsRegister", enrolled)
				.put("Post", List.of(new Json().put("PostName", e.post).put("DiviName", e.division))));
	}

	private static Object register(Req r) throws Fail {
		String name = r.get("CompanyName"), login = r.get("LoginName"), md5 = r.get("Password");
		if (name.isEmpty() || login.isEmpty() || md5.isEmpty())
			throw new Fail(1, "Company name, account and password are required");
		for (Store.Company c : Store.companies.values()) {
			if (c.name.equalsIgnoreCase(name))
				throw new Fail(4, "This company is already registered");
		}
		Store.Company c = Store.addCompany("c" + Store.newId(), name);
		Store.Employee admin = Store.addEmployee(c, login, login, md5.toLowerCase(), null, "Administrator", name,
				LocalDate.now());
		String token = Store.newToken();
		Store.tokens.put(token, admin.id);
		return Json.ok(new Json().put("EnterpriseKey", c.code).put("Token", token).put("EmployeeID", admin.id));
	}

	private static Object changePassword(Req r) throws Fail {
		Store.Employee e = r.user();
		if (!e.md5.equalsIgnoreCase(r.get("OldPassword")))
			throw new Fail(1, "The old password is wrong");
		if (r.get("Password").isEmpty())
			throw new Fail(1, "The new password is empty");
		e.md5 = r.get("Password").toLowerCase();
		return Json.ok("");
	}

	/** An employee's photo, or a face image stored by the face calls. */
	private static Object image(Req r) throws Fail {
		byte[] jpeg = Store.faces.get(r.get("FaceID"));
		Store.Employee e = Store.employees.get(r.get("EmployeeID"));
		if (jpeg == null && e == null)
			throw new Fail(1, "No such image");
		return new Raw("image/jpeg", jpeg != null ? jpeg : StubServer.photo(e));
	}

	/** Not a real package: a few kilobytes of text, so that the download has a length and fails the signer check. */
	private static Object apk(Req r) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 4096)
			sb.append("Stand-in update package, version ").append(Store.latestVersion).append('\n');
		return new Raw("application/vnd.android.package-archive", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The punches between StartTime and EndTime, latest first. CheckCode 1 marks a punch that is not valid:
	 * a repeat, less than REPEAT_MINUTES after the employee's punch before it; 0 the others.
	 */
	private static Object punches(Req r) throws Fail {
		Store.Employee e = r.subject();
		LocalDateTime from = Store.time(r.get("StartTime")), to = Store.time(r.get("EndTime"));
		List<LocalDateTime> list = new ArrayList<>();
		for (LocalDateTime t : Store.punches.getOrDefault(e.id, List.of())) {
			if ((from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to)))
				list.add(t);
		}
		Collections.sort(list, Collections.reverseOrder());
		List<Json> result = new ArrayList<>();
		for (LocalDateTime t : list)
			result.add(new Json().put("Date", t.format(Store.DAY)).put("Time", t.format(Store.CLOCK))
					.put("CheckCode", repeat(e, t) ? 1 : 0));
		return Json.ok(result);
	}

	private static final int REPEAT_MINUTES = 5;

	private static boolean repeat(Store.Employee e, LocalDateTime t) {
		for (LocalDateTime p : Store.punches.getOrDefault(e.id, List.of())) {
			if (p.isBefore(t) && p.plusMinutes(REPEAT_MINUTES).isAfter(t))
				return true;
		}
		return false;
	}

	private static Object staff(Req r) throws Fail {
		List<Json> result = new ArrayList<>();
		for (Store.Employee e : Store.staffOf(r.subject()))
			result.add(new Json().put("EmployeeID", e.id).put("Name", e.name));
		return Json.ok(result);
	}

	/** One working day against the schedule. Codes: 0 normal, 1 late (on) or early (off), 2 missing, 11 on leave. */
	static final class Day {
		LocalDate date;
		String onTime = "", offTime = "";
		int onCode, offCode, late, early, absent;
		double absentHours;
		boolean present;
	}

	/** The working days from..to (not before hiring, not after today) of an employee. */
	static List<Day> days(Store.Employee e, LocalDate from, LocalDate to) {
		List<Day> days = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now();
		LocalDate last = to.isAfter(now.toLocalDate()) ? now.toLocalDate() : to;
		for (LocalDate d = from.isBefore(e.hired) ? e.hired : from; !d.isAfter(last); d = d.plusDays(1)) {
			if (!Store.workday(d))
				continue;
			List<LocalTime> times = new ArrayList<>();
			for (LocalDateTime t : Store.punches.getOrDefault(e.id, List.of())) {
				if (t.toLocalDate().equals(d))
					times.add(t.toLocalTime());
			}
			for (Store.Request q : Store.requests.values()) {
				if (q.employee == e && q.state == Store.AGREED && (q.category == 5 || q.category == 9)
						&& q.start.toLocalDate().equals(d))
					times.add(q.start.toLocalTime());
			}
			Collections.sort(times);
			LocalTime in = null, out = null;
			if (times.size() >= 2) {
				in = times.get(0);
				out = times.get(times.size() - 1);
			} else if (times.size() == 1 && times.get(0).isBefore(LocalTime.of(13, 30))) {
				in = times.get(0);
			} else if (times.size() == 1) {
				out = times.get(0);
			}
			boolean leaveOn = onLeave(e, d.atTime(Store.ON)), leaveOff = onLeave(e, d.atTime(Store.OFF));
			Day day = new Day();
			day.date = d;
			day.present = !times.isEmpty();
			if (in != null) {
				day.onTime = in.format(Store.CLOCK);
				day.onCode = in.withSecond(0).isAfter(Store.ON) && !leaveOn ? 1 : 0;
			} else {
				day.onCode = leaveOn ? 11 : d.atTime(Store.ON).isAfter(now) ? 0 : 2;
			}
			if (out != null) {
				day.offTime = out.format(Store.CLOCK);
				day.offCode = out.isBefore(Store.OFF) && !leaveOff ? 1 : 0;
			} else {
				day.offCode = leaveOff ? 11 : d.atTime(Store.OFF).isAfter(now) ? 0 : 2;
			}
			day.late = day.onCode == 1 ? 1 : 0;
			day.early = day.offCode == 1 ? 1 : 0;
			day.absent = (day.onCode == 2 ? 1 : 0) + (day.offCode == 2 ? 1 : 0);
			day.absentHours = day.absent * Store.DAY_HOURS / 2;
			days.add(day);
		}
		return days;
	}

	private static boolean onLeave(Store.Employee e, LocalDateTime t) {
		for (Store.Request q : Store.requests.values()) {
			if (q.employee == e && q.state == Store.AGREED && q.category == 2 && !t.isBefore(q.start)
					&& !t.isAfter(q.end))
				return true;
		}
		return false;
	}

	private static Object dayStats(Req r) throws Fail {
		Store.Employee e = r.subject();
		List<Json> result = new ArrayList<>();
		for (Day d : days(e, date(r, "StartTime"), date(r, "EndTime"))) {
			Json detail = new Json().put("DutyOnCheckCode", d.onCode).put("DutyOnTime", d.onTime)
					.put("DutyOffCheckCode", d.offCode).put("DutyOffTime", d.offTime);
			result.add(new Json().put("Date", d.date.format(Store.DAY))
					.put("DayStatCode", d.late + d.early + d.absent > 0 ? 1 : 0).put("LateTimes", d.late)
					.put("EarlyTimes", d.early).put("AbsenseTimes", d.absent)
					.put("AbsenceTotalHour", d.absentHours).put("DayStatInfoes", List.of(detail)));
		}
		return Json.ok(result);
	}

	private static Object monthStats(Req r) throws Fail {
		Store.Employee e = r.subject();
		LocalDate from = date(r, "StartTime"), to = date(r, "EndTime");
		int planned = 0;
		for (LocalDate d = from.isBefore(e.hired) ? e.hired : from; !d.isAfter(to); d = d.plusDays(1)) {
			if (Store.workday(d))
				planned++;
		}
		int actual = 0, late = 0, early = 0;
		double absentHours = 0;
		for (Day d : days(e, from, to)) {
			actual += d.present ? 1 : 0;
			late += d.late;
			early += d.early;
			absentHours += d.absentHours;
		}
		int fillChecks = 0;
		double overtime = 0, leave = 0, annual = 0, trip = 0;
		for (Store.Request q : Store.requests.values()) {
			LocalDate d = q.start.toLocalDate();
			if (q.employee != e || q.state != Store.AGREED || d.isBefore(from) || d.isAfter(to))
				continue;
			if (q.category == 5)
				fillChecks++;
			else if (q.category == 1)
				overtime += q.hours;
			else if (q.category == 2 && q.type.id.equals(Store.BUSINESS_TRIP))
				trip += q.days;
			else if (q.category == 2) {
				leave += q.days;
				annual += q.type.id.equals(Store.ANNUAL_LEAVE) ? q.days : 0;
			}
		}
		return Json.ok(List.of(new Json().put("ShouldOnDays", planned).put("ActualOnDays", actual)
				.put("LateTotal", late).put("EarlyTotal", early).put("FillCheckTimes", fillChecks)
				.put("AbsenceTotal", absentHours / Store.DAY_HOURS).put("OTTotalHour", overtime)
				.put("LTTotalDay", leave).put("AnnualLeave", annual).put("BTTotalDay", trip)));
	}

	private static LocalDate date(Req r, String name) throws Fail {
		LocalDateTime t = Store.time(r.get(name));
		if (t == null)
			throw new Fail(1, name + " is missing or not a time");
		return t.toLocalDate();
	}
}
