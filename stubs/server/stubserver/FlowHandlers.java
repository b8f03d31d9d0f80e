// Stand-in for the app's servers: requests (overtime, leave, sign-card, face enrolment, outside attendance) and their approval.
package stubserver;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Json;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

/**
 * A request waits for each approver in turn (the employee's managers up the line, or the employee alone at the
 * top). ApproveFlag: 1 awaiting approval, 4 agreed, 3 disagreed, 0 revoked. ProcessFlag: 1 filed, 3 partly
 * approved, 2 finished (agreed or rejected), 4 revoked.
 */
final class FlowHandlers {

	private FlowHandlers() {
	}

	static void routes(Map<String, Route> routes) {
		routes.put("check/getattendtype", FlowHandlers::types);
		routes.put("duty/gettotaldayandhour", FlowHandlers::dayAndHour);
		routes.put("signature/addsignature", FlowHandlers::add);
		routes.put("duty/getsignatures", FlowHandlers::mine);
		routes.put("signature/getsignatures", FlowHandlers::toApprove);
		routes.put("check/getapprovalprocess", FlowHandlers::steps);
		routes.put("check/aduit", FlowHandlers::audit);
		routes.put("duty/cancelsignature", FlowHandlers::cancel);
	}

	private static Object types(Req r) throws Fail {
		r.user();
		List<Json> result = new ArrayList<>();
		for (Store.AttendType t : Store.TYPES) {
			if (String.valueOf(t.category).equals(r.get("Category")))
				result.add(new Json().put("TypeID", t.id).put("Name", t.name));
		}
		return Json.ok(result);
	}

	private static Object dayAndHour(Req r) throws Fail {
		r.subject();
		LocalDateTime start = Store.time(r.get("StartTime")), end = Store.time(r.get("EndTime"));
		checkTimes(start, end);
		double hours = hours((int) r.number("Category", 2), start, end);
		return Json.ok(new Json().put("TotalDay", round(hours / Store.DAY_HOURS)).put("TotalHour", hours));
	}

	/** Leave counts scheduled working hours only; overtime counts the whole span. */
	private static double hours(int category, LocalDateTime start, LocalDateTime end) {
		if (category == 2)
			return round(Store.workHours(start, end));
		if (category == 1)
			return round(Duration.between(start, end).toMinutes() / 60.0);
		return 0;
	}

	private static void checkTimes(LocalDateTime start, LocalDateTime end) throws Fail {
		if (start == null || end == null)
			throw new Fail(1, "Start and end time are required");
		if (!end.isAfter(start))
			throw new Fail(1, "The end time must be after the start time");
	}

	private static Object add(Req r) throws Fail {
		Store.Employee e = r.subject();
		Store.AttendType type = Store.type(r.get("TypeID"));
		int category = type != null ? type.category : (int) r.number("Category", 0);
		if (type == null && category != 8 && category != 9)
			throw new Fail(1, "Unknown attendance type");
		LocalDateTime start = category == 8 ? LocalDateTime.now() : Store.time(r.get("StartTime"));
		LocalDateTime end = null;
		if (category == 1 || category == 2) {
			end = Store.time(r.get("EndTime"));
			checkTimes(start, end);
		} else if (start == null) {
			throw new Fail(1, "The time is required");
		}
		Store.Request q = file(e, category, type, start, end, r.number("TotalHour", -1), r.number("TotalDay", -1),
				r.get("Describe"), r.get("AddrDes"), r.get("ImageUrl"));
		q.turnRest = r.get("IsTurnRest");
		return Json.ok(new Json().put("InstanceID", q.instanceId).put("SignatureID", q.id));
	}

	/** Stores a new request waiting for its first approver; negative hours or days are worked out from the times. */
	static Store.Request file(Store.Employee e, int category, Store.AttendType type, LocalDateTime start,
			LocalDateTime end, double hours, double days, String desc, String addr, String imageUrl) {
		Store.Request q = new Store.Request();
		q.id = "S" + Store.newId();
		q.instanceId = "I" + q.id.substring(1);
		q.employee = e;
		q.category = category;
		q.type = type;
		q.start = start;
		q.end = end;
		q.hours = hours >= 0 ? hours : end == null ? 0 : hours(category, start, end);
		q.days = days >= 0 ? days : round(q.hours / Store.DAY_HOURS);
		q.desc = desc;
		q.addr = addr;
		q.imageUrl = imageUrl;
		q.approvers = Store.approversOf(e);
		Store.requests.put(q.id, q);
		return q;
	}

	/** The caller's requests (or those of EmployeeID) of a Category between StartTime and EndTime, or one by SignatureID. */
	private static Object mine(Req r) throws Fail {
		List<Json> result = new ArrayList<>();
		if (!r.get("SignatureID").isEmpty()) {
			Store.Request q = visible(r.user(), r.get("SignatureID"));
			result.add(record(q, null));
			return Json.ok(result);
		}
		Store.Employee e = r.subject();
		for (Store.Request q : Store.requests.values()) {
			if (q.employee == e && (r.get("Category").isEmpty() || r.get("Category").equals(String.valueOf(q.category)))
					&& inRange(r, q))
				result.add(record(q, null));
		}
		return Json.ok(result);
	}

	/** Requests now waiting for the caller, and those the caller has already judged, or one by SignatureID. */
	private static Object toApprove(Req r) throws Fail {
		Store.Employee me = r.user();
		String id = r.get("SignatureID");
		List<Json> result = new ArrayList<>();
		for (Store.Request q : Store.requests.values()) {
			boolean mine = q.approver() == me || stepOf(q, me) != null;
			if (mine && (id.isEmpty() ? inRange(r, q) : id.equals(q.id)))
				result.add(record(q, me));
		}
		return Json.ok(result);
	}

	private static boolean inRange(Req r, Store.Request q) {
		LocalDateTime from = Store.time(r.get("StartTime")), to = Store.time(r.get("EndTime"));
		return (from == null || !q.start.isBefore(from)) && (to == null || !q.start.isAfter(to));
	}

	private static Store.Request visible(Store.Employee me, String id) throws Fail {
		Store.Request q = Store.requests.get(id);
		if (q == null || q.employee.company != me.company)
			throw new Fail(1, "No such request");
		return q;
	}

	private static Store.Step stepOf(Store.Request q, Store.Employee actor) {
		for (Store.Step s : q.steps) {
			if (s.actorId.equals(actor.id) && s.code != Store.REVOKE)
				return s;
		}
		return null;
	}

	/** A request as getRequestRecord reads it; approver is null for the requester's own view. */
	private static Json record(Store.Request q, Store.Employee approver) {
		int flag;
		String flagDesc;
		Store.Step step = approver == null ? null : stepOf(q, approver);
		if (step != null) {
			flag = step.code == Store.AGREE ? 4 : 3;
			flagDesc = step.code == Store.AGREE ? "Agreed" : "Disagreed";
		} else if (q.state == Store.PENDING) {
			flag = 1;
			flagDesc = "Awaiting approval";
		} else if (q.state == Store.AGREED) {
			flag = 4;
			flagDesc = "Approved";
		} else if (q.state == Store.REJECTED) {
			flag = 3;
			flagDesc = "Rejected";
		} else {
			flag = 0;
			flagDesc = "Revoked";
		}
		int process = q.state == Store.REVOKED ? 4 : q.state != Store.PENDING ? 2 : q.node > 0 ? 3 : 1;
		return new Json().put("Category", q.category).put("SignatureID", q.id).put("EmployeeID", q.employee.id)
				.put("EmployeeName", q.employee.name).put("DivisionName", q.employee.division).put("Desc", q.desc)
				.put("ApproveFlag", flag).put("ApproveFlagDes", flagDesc).put("InstanceNodeID", q.nodeId())
				.put("InstanceID", q.instanceId).put("NodeName", q.approver() == null ? "" : q.approver().post)
				.put("ProcessFlag", process).put("AttendanceTypeName", q.type == null ? "" : q.type.name)
				.put("StartTime", q.start.format(Store.MINUTE))
				.put("EndTime", q.end == null ? "" : q.end.format(Store.MINUTE)).put("TotalHour", q.hours)
				.put("TotalDay", q.days).put("AddrDes", q.addr).put("ImageUrl", q.imageUrl)
				.put("IsTurnRest", q.turnRest);
	}

	private static Object steps(Req r) throws Fail {
		Store.Employee me = r.user();
		for (Store.Request q : Store.requests.values()) {
			if (q.instanceId.equals(r.get("InstanceID")) && q.employee.company == me.company) {
				List<Json> result = new ArrayList<>();
				for (Store.Step s : q.steps)
					result.add(new Json().put("ActTime", s.time.format(Store.MINUTE)).put("ConditionCode", s.code)
							.put("ActorName", s.actorName).put("Content", s.content));
				return Json.ok(result);
			}
		}
		throw new Fail(1, "No such approval process");
	}

	/** Agree (128) or disagree (256) with Content: agreeing moves the request to its next approver or finishes it. */
	private static Object audit(Req r) throws Fail {
		Store.Employee me = r.user();
		Store.Request q = visible(me, r.get("SignatureID"));
		int code = (int) r.number("ConditionCode", 0);
		if (code != Store.AGREE && code != Store.DISAGREE)
			throw new Fail(1, "Unknown opinion");
		if (q.state != Store.PENDING
				|| (!r.get("InstanceNodeID").isEmpty() && !r.get("InstanceNodeID").equals(q.nodeId())))
			throw new Fail(5, "The request is no longer waiting for this approval");
		if (q.approver() != me)
			throw new Fail(3, "The request is not waiting for you");
		q.steps.add(step(me, code, r.get("Content")));
		if (code == Store.DISAGREE)
			q.state = Store.REJECTED;
		else if (++q.node == q.approvers.size())
			q.state = Store.AGREED;
		if (q.state == Store.AGREED && q.category == 8)
			FaceHandlers.enrol(q);
		return Json.ok(q.id);
	}

	/** The requester takes back a request that is still in approval. */
	private static Object cancel(Req r) throws Fail {
		Store.Employee me = r.user();
		Store.Request q = visible(me, r.get("SignatureID"));
		if (q.employee != me)
			throw new Fail(3, "Only the requester can revoke a request");
		if (q.state == Store.REVOKED)
			throw new Fail(6, "The request has already been revoked");
		if (q.state != Store.PENDING)
			throw new Fail(6, "The request has finished approval and cannot be revoked");
		q.state = Store.REVOKED;
		q.steps.add(step(me, Store.REVOKE, "Revoked"));
		return Json.ok("");
	}

	private static Store.Step step(Store.Employee actor, int code, String content) {
		Store.Step s = new Store.Step();
		s.actorId = actor.id;
		s.actorName = actor.name;
		s.code = code;
		s.content = content;
		s.time = LocalDateTime.now();
		return s;
	}

	static double round(double x) {
		return Math.round(x * 100) / 100.0;
	}
}
