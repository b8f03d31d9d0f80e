// Stand-in for the app's servers: the company's subscription, its price, pay requests and orders (nothing is ever charged).
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Json;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

/** The subscription costs {@link #RATE} per person per day; calls carry the company's AppID and AppToken as Token. */
final class PayHandlers {

	static final double RATE = 0.1;

	private PayHandlers() {
	}

	static void routes(Map<String, Route> routes) {
		routes.put("branch/getmycompany", PayHandlers::myCompany);
		routes.put("app/getappconfig", PayHandlers::config);
		routes.put("app/pricecalc", PayHandlers::price);
		routes.put("payment/payrequest", PayHandlers::payRequest);
		routes.put("order/create", PayHandlers::createOrder);
		routes.put("order/getbypage", PayHandlers::orders);
	}

	/** The company of AppID and Token (the AppToken), or else of an HR Token. */
	static Store.Company company(Req r) throws Fail {
		for (Store.Company c : Store.companies.values()) {
			if (c.appId.equals(r.get("AppID")) && c.appToken.equals(r.get("Token")))
				return c;
		}
		return r.user().company;
	}

	/** The company as its top division. */
	private static Object myCompany(Req r) throws Fail {
		Store.Company c = r.user().company;
		return Json.ok(new Json().put("DivisionID", c.code).put("ParentID", "").put("Level", 0).put("IsPrivate", 0)
				.put("Sort", 0).put("Name", c.name));
	}

	private static Object config(Req r) throws Fail {
		Store.Company c = company(r);
		int people = 0;
		for (Store.Employee e : Store.employees.values())
			people += e.company == c ? 1 : 0;
		return Json.ok(new Json().put("PersonCapacity", c.capacity).put("PersonCount", people)
				.put("ExpireTime", c.expire.format(Store.DAY)));
	}

	/** More people count from today to the old expiry, every person counts from the old expiry to the new. */
	private static Object price(Req r) throws Fail {
		Store.Company c = company(r);
		int capacity = (int) r.number("PersonCapacity", -1);
		LocalDateTime expire = Store.time(r.get("ExpireTime"));
		if (capacity < c.capacity)
			throw new Fail(1, "The number of people cannot be lower than " + c.capacity);
		if (expire == null || expire.toLocalDate().isBefore(c.expire))
			throw new Fail(1, "The expiry date cannot be earlier than " + c.expire.format(Store.DAY));
		long remaining = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), c.expire));
		long added = ChronoUnit.DAYS.between(c.expire, expire.toLocalDate());
		double price = RATE * (capacity * added + (capacity - c.capacity) * remaining);
		return Json.ok(new Json().put("Price", FlowHandlers.round(price)));
	}

	/** payid wxpay (total in cents) or alipay (total in yuan): the fields the payment SDK would be handed. */
	private static Object payRequest(Req r) throws Fail {
		Store.Company c = company(r);
		double total = r.number("total", 0);
		if (total <= 0)
			throw new Fail(1, "Nothing to pay");
		String nonce = Store.newToken();
		if (r.get("payid").equals("wxpay")) {
			String prepay = "wx" + Store.newId();
			String time = String.valueOf(Instant.now().getEpochSecond());
			return Json.ok(new Json().put("appid", "wx" + c.appId).put("partnerid", c.code).put("prepayid", prepay)
					.put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
					.put("sign", Store.md5(c.appId + prepay + nonce + time).toUpperCase()));
		}
		if (r.get("payid").equals("alipay"))
			return Json.ok(new Json().put("orderInfo", "app_id=" + c.appId + "&out_trade_no=" + Store.newId()
					+ "&total_amount=" + total + "&nonce=" + nonce));
		throw new Fail(1, "Unknown payment method");
	}

	/** Records an order; a paid one (PayStatus 1) renews the subscription to its people and expiry. */
	private static Object createOrder(Req r) throws Fail {
		Store.Company c = company(r);
		LocalDateTime expire = Store.time(r.get("ExpireTime"));
		int capacity = (int) r.number("PersonCapacity", -1);
		if (expire == null || capacity <= 0)
			throw new Fail(1, "PersonCapacity and ExpireTime are required");
		Store.Order o = new Store.Order();
		o.id = "O" + Store.newId();
		o.company = c;
		o.capacity = capacity;
		o.expire = expire.toLocalDate();
		o.payType = r.get("PayType");
		o.payStatus = (int) r.number("PayStatus", 0);
		o.fee = r.number("payTotalFee", 0);
		o.created = LocalDateTime.now();
		Store.orders.add(o);
		if (o.payStatus == 1) {
			c.capacity = o.capacity;
			c.expire = o.expire;
		}
		return Json.ok(o.id);
	}

	/** The company's orders, newest first, PageSize of them from row iStart. */
	private static Object orders(Req r) throws Fail {
		Store.Company c = company(r);
		List<Store.Order> mine = new ArrayList<>();
		for (Store.Order o : Store.orders) {
			if (o.company == c)
				mine.add(0, o);
		}
		int from = (int) Math.max(0, r.number("iStart", 0));
		int size = (int) r.number("PageSize", 20);
		List<Json> result = new ArrayList<>();
		for (int i = from; i < mine.size() && i < from + size; i++) {
			Store.Order o = mine.get(i);
			result.add(new Json().put("OrderID", o.id).put("OrderDay", o.created.format(Store.DAY))
					.put("OrderTime", o.created.toLocalTime().format(Store.CLOCK)).put("PayStatus", o.payStatus)
					.put("PayStatusDesc", o.payStatus == 1 ? "Paid" : "Unpaid")
					.put("ExpireTime", o.expire.format(Store.DAY)).put("PayTotalFee", o.fee)
					.put("MaxPersonCount", o.capacity).put("PayType", o.payType)
					.put("CreateTime", o.created.format(Store.SECOND)));
		}
		return Json.ok(result);
	}
}
