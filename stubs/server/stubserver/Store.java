// Stand-in for the app's servers: the in-memory data that the stub server answers from.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Companies, employees, punches, requests and orders, re-seeded by {@link #seed()}. */
final class Store {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final DateTimeFormatter PARSE = new DateTimeFormatterBuilder()
			.appendPattern("u-M-d[ H:m[:s]]")
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.toFormatter();

	/** The working schedule: Monday to Friday, 09:00-12:00 and 13:00-18:00. */
	static final LocalTime ON = LocalTime.of(9, 0), OFF = LocalTime.of(18, 0);
	static final LocalTime LUNCH_FROM = LocalTime.of(12, 0), LUNCH_TO = LocalTime.of(13, 0);
	static final double DAY_HOURS = 8;

	// Request states
	static final int PENDING = 1, AGREED = 2, REJECTED = 3, REVOKED = 4;
	// Opinion codes of approval steps
	static final int AGREE = 128, DISAGREE = 256, REVOKE = 4;

	static final class Company {
		String code, name, appId, appToken;
		int capacity;
		LocalDate expire;
	}

	static final class Employee {
		String id, login, name, md5, managerId, post, division, cardNo, personId = "";
		Company company;
		double offsetX, offsetY;
		LocalDate hired;
		int colour;
		boolean photoLost;
	}

	/** A face-service person: a name and the faces stored for it. */
	static final class Person {
		String id, name;
		Company company;
		List<String> faceIds = new ArrayList<>();
	}

	static final class AttendType {
		final String id, name;
		final int category;

		AttendType(String id, int category, String name) {
			this.id = id;
			this.category = category;
			this.name = name;
		}
	}

	static final class Step {
		String actorId, actorName, content;
		int code;
		LocalDateTime time;
	}

	static final class Request {
		String id, instanceId, desc = "", addr = "", imageUrl = "", turnRest = "";
		Employee employee;
		int category, state = PENDING, node;
		AttendType type;
		LocalDateTime start, end;
		double hours, days;
		List<Employee> approvers = new ArrayList<>();
		List<Step> steps = new ArrayList<>();

		Employee approver() {
			return state == PENDING ? approvers.get(node) : null;
		}

		String nodeId() {
			return state == PENDING ? instanceId + "-" + (node + 1) : "";
		}
	}

	static final class Order {
		String id, payType;
		Company company;
		int capacity, payStatus;
		LocalDate expire;
		double fee;
		LocalDateTime created;
	}

	static final List<AttendType> TYPES = List.of(
			new AttendType("101", 1, "Workday overtime"),
			new AttendType("102", 1, "Weekend overtime"),
			new AttendType("103", 1, "Holiday overtime"),
			new AttendType("201", 2, "Personal leave"),
			new AttendType("202", 2, "Sick leave"),
			new AttendType("203", 2, "Annual leave"),
			new AttendType("204", 2, "Business trip"),
			new AttendType("501", 5, "Forgot to punch"),
			new AttendType("502", 5, "Out on business"));
	static final String ANNUAL_LEAVE = "203", BUSINESS_TRIP = "204";

	static final Map<String, Company> companies = new LinkedHashMap<>();
	static final Map<String, Employee> employees = new LinkedHashMap<>();
	static final Map<String, String> tokens = new LinkedHashMap<>();
	static final Map<String, List<LocalDateTime>> punches = new LinkedHashMap<>();
	static final Map<String, Request> requests = new LinkedHashMap<>();
	static final List<Order> orders = new ArrayList<>();
	static final Map<String, byte[]> faces = new LinkedHashMap<>();
	static final Map<String, Person> persons = new LinkedHashMap<>();
	static String latestVersion;
	private static int nextId;
	private static final SecureRandom RANDOM = new SecureRandom();

	private Store() {
	}

	/** Clears everything and lays down the demo company. */
	static void seed() {
		companies.clear();
		employees.clear();
		tokens.clear();
		punches.clear();
		requests.clear();
		orders.clear();
		faces.clear();
		persons.clear();
		latestVersion = "1.0";
		nextId = 1000;

		Company demo = addCompany("demo", "Demo Company");
		LocalDate hired = LocalDate.now().withDayOfMonth(1).minusMonths(1);
		String password = md5("123456");
		Employee boss = addEmployee(demo, "manager", "Wang Fang", password, null, "Manager", "Sales", hired);
		Employee li = addEmployee(demo, "staff1", "Li Lei", password, boss.id, "Clerk", "Sales", hired);
		Employee han = addEmployee(demo, "staff2", "Han Mei", password, boss.id, "Clerk", "Sales", hired);
		String face = "F" + newId();
		faces.put(face, StubServer.photo(boss));
		boss.personId = addPerson(demo, boss.name, face).id;

		Order paid = new Order();
		paid.id = "O" + newId();
		paid.company = demo;
		paid.capacity = demo.capacity;
		paid.expire = demo.expire;
		paid.payType = "alipay";
		paid.payStatus = 1;
		paid.fee = 365;
		paid.created = LocalDate.now().minusMonths(1).atTime(10, 30);
		orders.add(paid);

		Employee[] all = { boss, li, han };
		LocalDate today = LocalDate.now();
		for (int e = 0; e < all.length; e++) {
			for (LocalDate d = hired; d.isBefore(today); d = d.plusDays(1)) {
				if (!workday(d))
					continue;
				int k = (d.getDayOfMonth() + e * 3) % 10;
				int on = 50 + (d.getDayOfMonth() + e) % 8;
				LocalTime in = k == 3 ? LocalTime.of(9, 12) : LocalTime.of(8, on, 15);
				LocalTime out = k == 6 ? LocalTime.of(17, 40, 5) : LocalTime.of(18, 2 + (d.getDayOfMonth() * e) % 20, 30);
				addPunch(all[e], d.atTime(in));
				if (!(k == 8 && e == 1))
					addPunch(all[e], d.atTime(out));
			}
			if (workday(today))
				addPunch(all[e], today.atTime(8, 55));
		}
	}

	static Company addCompany(String code, String name) {
		Company c = new Company();
		c.code = code;
		c.name = name;
		c.appId = "APP" + newId();
		c.appToken = newToken();
		c.capacity = 10;
		c.expire = LocalDate.now().plusYears(1);
		companies.put(code, c);
		return c;
	}

	static Employee addEmployee(Company c, String login, String name, String md5, String managerId,
			String post, String division, LocalDate hired) {
		Employee e = new Employee();
		e.id = newId();
		e.company = c;
		e.login = login;
		e.name = name;
		e.md5 = md5;
		e.managerId = managerId;
		e.post = post;
		e.division = division;
		e.cardNo = "11010119900101" + e.id;
		e.offsetX = 116.397;
		e.offsetY = 39.909;
		e.hired = hired;
		int[] palette = { 0x203080, 0xE05020, 0x20A040, 0xF0E040, 0x602080, 0x20C0E0 };
		e.colour = palette[Integer.parseInt(e.id) % palette.length];
		employees.put(e.id, e);
		return e;
	}

	static Person addPerson(Company c, String name, String faceId) {
		Person p = new Person();
		p.id = "P" + newId();
		p.company = c;
		p.name = name;
		p.faceIds.add(faceId);
		persons.put(p.id, p);
		return p;
	}

	static void addPunch(Employee e, LocalDateTime t) {
		punches.computeIfAbsent(e.id, k -> new ArrayList<>()).add(t);
	}

	static Employee byLogin(String company, String login) {
		for (Employee e : employees.values()) {
			if (e.company.code.equals(company) && e.login.equals(login))
				return e;
		}
		return null;
	}

	static List<Employee> staffOf(Employee manager) {
		List<Employee> list = new ArrayList<>();
		for (Employee e : employees.values()) {
			if (manager.id.equals(e.managerId))
				list.add(e);
		}
		return list;
	}

	/** True when {@code boss} is {@code e} or one of the managers above it. */
	static boolean manages(Employee boss, Employee e) {
		for (Employee m = e; m != null; m = employees.get(m.managerId)) {
			if (m == boss)
				return true;
		}
		return false;
	}

	/** The approvers of a new request: each manager up the line, or the employee alone at the top. */
	static List<Employee> approversOf(Employee e) {
		List<Employee> list = new ArrayList<>();
		for (Employee m = employees.get(e.managerId); m != null; m = employees.get(m.managerId))
			list.add(m);
		if (list.isEmpty())
			list.add(e);
		return list;
	}

	static AttendType type(String id) {
		for (AttendType t : TYPES) {
			if (t.id.equals(id))
				return t;
		}
		return null;
	}

	static boolean workday(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	/** Scheduled working hours between two times. */
	static double workHours(LocalDateTime from, LocalDateTime to) {
		double minutes = 0;
		for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
			if (!workday(d))
				continue;
			minutes += overlap(from, to, d.atTime(ON), d.atTime(LUNCH_FROM));
			minutes += overlap(from, to, d.atTime(LUNCH_TO), d.atTime(OFF));
		}
		return minutes / 60;
	}

	private static double overlap(LocalDateTime a, LocalDateTime b, LocalDateTime c, LocalDateTime d) {
		LocalDateTime from = a.isAfter(c) ? a : c;
		LocalDateTime to = b.isBefore(d) ? b : d;
		return to.isAfter(from) ? java.time.Duration.between(from, to).toMinutes() : 0;
	}

	static LocalDateTime time(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		try {
			return LocalDateTime.parse(s.trim(), PARSE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String newId() {
		return String.valueOf(++nextId);
	}

	static String newToken() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
