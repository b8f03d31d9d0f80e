// Stand-in for the app's servers: face calls and the face punch. A face service is not rebuilt: images are compared plainly.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Json;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

/**
 * Face/Detect stores an image (the POST body, or a base64 Image parameter) as a face; Face/Match gives the
 * Similarity (0-100) of a face to a person's faces: 100 for equal bytes, else the share of pixels of the two
 * images, at 16x16, whose colours differ by at most 40 in each channel. A picture without contrast (grey levels
 * within 24 of each other, as a covered camera gives) holds no face. The person calls keep to the company's
 * subscription (App/GetAppConfig): Person/Create is refused with 1002 once the company has PersonCapacity persons,
 * and they all are refused with 1003 after ExpireTime. A face-enrolment request (Category 8) whose ImageUrl names
 * faces (Photo/Image?FaceID=...) makes the employee enrolled once it is agreed.
 */
final class FaceHandlers {

	static final int CAPACITY_FULL = 1002, OUT_OF_DATE = 1003;
	private static final Pattern FACE_ID = Pattern.compile("FaceID=([A-Za-z0-9]+)");

	private FaceHandlers() {
	}

	static void routes(Map<String, Route> routes) {
		routes.put("face/detect", FaceHandlers::detect);
		routes.put("person/create", FaceHandlers::createPerson);
		routes.put("person/addface", FaceHandlers::addFace);
		routes.put("person/getbyname", FaceHandlers::byName);
		routes.put("face/match", FaceHandlers::match);
		routes.put("duty/addduty", FaceHandlers::punch);
	}

	private static Object detect(Req r) throws Fail {
		PayHandlers.company(r);
		byte[] image = r.get("Image").isEmpty() ? r.body : image(r.get("Image"));
		List<Json> found = new ArrayList<>();
		int[] pixels = pixels(image);
		if (pixels != null && contrast(pixels) >= 24) {
			String id = "F" + Store.newId();
			Store.faces.put(id, image);
			found.add(new Json().put("FaceID", id));
		}
		return Json.ok(new Json().put("Count", found.size()).put("Face", found));
	}

	/** Base64 as Android writes it (with line breaks), also when a form sent its '+' signs unencoded. */
	private static byte[] image(String base64) throws Fail {
		try {
			return Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			throw new Fail(1, "Image is not base64");
		}
	}

	private static Object createPerson(Req r) throws Fail {
		Store.Company c = subscribed(r);
		if (r.get("PersonName").isEmpty())
			throw new Fail(1, "PersonName is required");
		int persons = 0;
		for (Store.Person p : Store.persons.values())
			persons += p.company == c ? 1 : 0;
		if (persons >= c.capacity)
			throw new Fail(CAPACITY_FULL, "The company already has its " + c.capacity + " persons");
		Store.Person p = Store.addPerson(c, r.get("PersonName"), face(r.get("FaceID")));
		return Json.ok(new Json().put("PersonID", p.id));
	}

	private static Object addFace(Req r) throws Fail {
		Store.Person p = person(r);
		p.faceIds.add(face(r.get("FaceID")));
		return Json.ok(new Json().put("PersonID", p.id));
	}

	private static Object byName(Req r) throws Fail {
		Store.Company c = PayHandlers.company(r);
		List<Json> result = new ArrayList<>();
		for (Store.Person p : Store.persons.values()) {
			if (p.company == c && p.name.equals(r.get("PersonName")))
				result.add(new Json().put("PersonID", p.id));
		}
		return Json.ok(result);
	}

	private static Object match(Req r) throws Fail {
		Store.Person p = person(r);
		byte[] face = Store.faces.get(face(r.get("FaceID")));
		double best = 0;
		for (String id : p.faceIds)
			best = Math.max(best, similarity(face, Store.faces.get(id)));
		return Json.ok(new Json().put("Candidate",
				List.of(new Json().put("PersonID", p.id).put("Similarity", FlowHandlers.round(best)))));
	}

	/**
	 * A punch now for the caller, refused beyond AllowMaxDistance (500 m) of the employee's place when OffsetX
	 * (longitude) and OffsetY (latitude) are given; answers the punch time.
	 */
	private static Object punch(Req r) throws Fail {
		Store.Employee e = r.subject();
		double x = r.number("OffsetX", Double.NaN), y = r.number("OffsetY", Double.NaN);
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			double north = (y - e.offsetY) * 111320;
			double east = (x - e.offsetX) * 111320 * Math.cos(Math.toRadians(e.offsetY));
			if (Math.hypot(north, east) > 500)
				throw new Fail(7, "Too far from the place of work");
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		Store.addPunch(e, now);
		return Json.ok(now.format(Store.SECOND));
	}

	/**
	 * The employee of an agreed face-enrolment request gets the request's faces, on the person that the app's
	 * enrolment made for the employee (named by the employee ID) where there is one.
	 */
	static void enrol(Store.Request q) {
		Store.Person p = Store.persons.get(q.employee.personId);
		for (Store.Person named : Store.persons.values()) {
			if (p == null && named.company == q.employee.company && named.name.equals(q.employee.id))
				p = named;
		}
		Matcher m = FACE_ID.matcher(q.imageUrl);
		while (m.find()) {
			if (!Store.faces.containsKey(m.group(1)))
				continue;
			if (p == null)
				p = Store.addPerson(q.employee.company, q.employee.name, m.group(1));
			else
				p.faceIds.add(m.group(1));
		}
		if (p != null)
			q.employee.personId = p.id;
	}

	/** The caller's company, unless its subscription has expired. */
	private static Store.Company subscribed(Req r) throws Fail {
		Store.Company c = PayHandlers.company(r);
		if (c.expire.isBefore(java.time.LocalDate.now()))
			throw new Fail(OUT_OF_DATE, "The subscription expired on " + c.expire.format(Store.DAY));
		return c;
	}

	private static Store.Person person(Req r) throws Fail {
		Store.Person p = Store.persons.get(r.get("PersonID"));
		if (p == null || p.company != subscribed(r))
			throw new Fail(1, "No such person");
		return p;
	}

	private static String face(String id) throws Fail {
		if (!Store.faces.containsKey(id))
			throw new Fail(1, "No such face");
		return id;
	}

	private static double similarity(byte[] a, byte[] b) {
		if (java.util.Arrays.equals(a, b))
			return 100;
		int[] ga = pixels(a), gb = pixels(b);
		if (ga == null || gb == null)
			return 0;
		int same = 0;
		for (int i = 0; i < ga.length; i += 3) {
			int diff = Math.max(Math.abs(ga[i] - gb[i]), Math.max(Math.abs(ga[i + 1] - gb[i + 1]),
					Math.abs(ga[i + 2] - gb[i + 2])));
			same += diff <= 40 ? 1 : 0;
		}
		return 100.0 * same / (ga.length / 3);
	}

	/** The spread of grey levels over pixels as {@link #pixels} gives them. */
	private static int contrast(int[] rgb) {
		int min = 255, max = 0;
		for (int i = 0; i < rgb.length; i += 3) {
			int grey = (rgb[i] * 30 + rgb[i + 1] * 59 + rgb[i + 2] * 11) / 100;
			min = Math.min(min, grey);
			max = Math.max(max, grey);
		}
		return max - min;
	}

	/** The image's red, green and blue at 16x16, or null when the bytes are no image. */
	private static int[] pixels(byte[] bytes) {
		try {
			BufferedImage image = bytes == null || bytes.length == 0 ? null
					: ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null)
				return null;
			BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_3BYTE_BGR);
			small.getGraphics().drawImage(image, 0, 0, 16, 16, null);
			return small.getRaster().getPixels(0, 0, 16, 16, new int[16 * 16 * 3]);
		} catch (IOException e) {
			return null;
		}
	}
}
