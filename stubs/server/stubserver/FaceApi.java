// Stand-in for the face service's rules; it does not rebuild a face service: a face is a picture that is not blank.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Json;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

/**
 * The face calls of {@link FaceHandlers} under the company's subscription (App/GetAppConfig): Person/Create is
 * refused with 1002 once the company has PersonCapacity persons, and the person calls with 1003 after ExpireTime.
 * Face/Detect finds no face in a blank picture (grey levels within 24 of each other), as a covered camera gives.
 */
public final class FaceApi {

	static final int CAPACITY_FULL = 1002, OUT_OF_DATE = 1003;

	private FaceApi() {
	}

	/** Put after FaceHandlers.routes: wraps its routes. */
	static void routes(Map<String, Route> routes) {
		Route detect = routes.get("face/detect"), create = routes.get("person/create");
		Route addFace = routes.get("person/addface"), match = routes.get("face/match");
		routes.put("face/detect", r -> blank(r.body) ? Json.ok(new Json().put("Count", 0).put("Face", List.of()))
				: detect.answer(r));
		routes.put("person/create", r -> {
			Store.Company c = current(r);
			int persons = 0;
			for (Store.Person p : Store.persons.values())
				persons += p.company == c ? 1 : 0;
			if (persons >= c.capacity)
				throw new Fail(CAPACITY_FULL, "The company already has its " + c.capacity + " persons");
			return create.answer(r);
		});
		routes.put("person/addface", r -> {
			current(r);
			return addFace.answer(r);
		});
		routes.put("face/match", r -> {
			current(r);
			return match.answer(r);
		});
	}

	/** Sets a company's subscription as a paid order would, ExpireTime as "yyyy-MM-dd" (for tests). */
	public static void subscribe(String company, int capacity, String expireTime) {
		synchronized (Store.class) {
			Store.Company c = Store.companies.get(company);
			c.capacity = capacity;
			c.expire = LocalDate.parse(expireTime);
		}
	}

	/** The caller's company, unless its subscription has expired. */
	private static Store.Company current(Req r) throws Fail {
		Store.Company c = PayHandlers.company(r);
		if (c.expire.isBefore(LocalDate.now()))
			throw new Fail(OUT_OF_DATE, "The subscription expired on " + c.expire.format(Store.DAY));
		return c;
	}

	/** True for a picture without contrast; false also for bytes that are no picture (FaceHandlers answers those). */
	private static boolean blank(byte[] bytes) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null)
				return false;
			int min = 255, max = 0;
			for (int y = 0; y < image.getHeight(); y += 4) {
				for (int x = 0; x < image.getWidth(); x += 4) {
					int rgb = image.getRGB(x, y);
					int grey = ((rgb >> 16 & 0xff) * 30 + (rgb >> 8 & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
					min = Math.min(min, grey);
					max = Math.max(max, grey);
				}
			}
			return max - min < 24;
		} catch (IOException e) {
			return false;
		}
	}
}
