/*
 * Stand-in for the SDK's account server (https://api.sdkhost.example): not the real server and not a rebuild of
 * it. A plain in-memory JDK HttpServer (answers written with the platform's org.json) on 127.0.0.1 (reached through com.sdkhost.stub.https.Handler) that answers
 * each address AccountApi calls, in the JSON shapes JsonParser reads ("code" as a string, "reason" when not 0),
 * every answer computed from the request and the data below. Tests or the run may set the public data.
 */
package com.sdkhost.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class AccountServer {
	/** System property holding the port, set by start(). */
	public static final String PORT_PROPERTY = "sdkhost.stub.port";

	/** Answered by /gameusersdk/param/confirm as paramInfoList; "thirdpay" is also pre_pay's result.third_pay. */
	public static final Map<String, String> settings = new ConcurrentHashMap<>();
	/** Goods id to price, for /gamepaysdk/eg_pay/pre_data. */
	public static final Map<String, String> prices = new ConcurrentHashMap<>();
	/** Account uid to EG point balance, for /gamepaysdk/eg_pay/pre_data (absent means "0"). */
	public static final Map<String, String> balances = new ConcurrentHashMap<>();
	/** Ads answered by /gameusersdk/ad/get, each with at least "id". */
	public static final List<Map<String, String>> ads = new CopyOnWriteArrayList<>();
	/** Every feedback request's fields, in arrival order. */
	public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	/** Answered by /gamepaysdk/google_key/get as result.key. */
	public static volatile String googleKey = "";
	/** Accounts by uid. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();

	public static final class Account {
		public final String uid = UUID.randomUUID().toString();
		public final String shortUid = String.valueOf(100000 + accounts.size());
		public final String accessToken = UUID.randomUUID().toString();
		public String password = "";
		public String email = "";
		public boolean visitor;
		/** Bound names by type: "0" EG name, "2" Facebook name, "4" Google name. */
		public final Map<String, String> names = new LinkedHashMap<>();
		/** Third-party ids by type ("2", "4"). */
		public final Map<String, String> thirdIds = new LinkedHashMap<>();
		public final Set<String> deviceIds = new HashSet<>();
	}

	private static HttpServer server;

	/** Starts the server once; returns its port, also published in the system property PORT_PROPERTY. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", AccountServer::handle);
			// started from a daemon thread so its dispatcher thread is a daemon too and never holds the JVM
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
			System.setProperty(PORT_PROPERTY, String.valueOf(s.getAddress().getPort()));
		}
		return server.getAddress().getPort();
	}

	/** Clears all data. */
	public static synchronized void reset() {
		settings.clear();
		prices.clear();
		balances.clear();
		ads.clear();
		feedback.clear();
		accounts.clear();
		googleKey = "";
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> params = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		form(body.toString("UTF-8"), params);
		String json = answer(ex.getRequestURI().getPath(), params);
		byte[] out = json == null ? new byte[0] : json.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(json == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String s, Map<String, String> params) throws java.io.UnsupportedEncodingException {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static synchronized String answer(String path, Map<String, String> params) throws java.io.IOException {
		// Accounts are found by uid alone, and this stub checks no accessToken on any request.
		Account a = accounts.get(param(params, "uid"));
		String type = param(params, "third_type"), id = param(params, "third_id"), name = param(params, "username");
		switch (path) {
		case "/gameusersdk/user/regist":
			if (byName(name) != null) return err(2003, "user exists");
			a = add();
			a.names.put("0", name);
			a.password = param(params, "password");
			return ok(null);
		case "/gameusersdk/login/eg":
			a = byName(param(params, "login_name"));
			if (a == null) return err(2002, "user not exist");
			if (!a.password.equals(param(params, "password"))) return err(2007, "password error");
			return user(a, false);
		case "/gameusersdk/login/android/device/v2": {
			String oldId = param(params, "old_device_id"), newId = param(params, "new_device_id");
			if (oldId.isEmpty() && newId.isEmpty()) return err(2001, "no device id");
			for (Account x : accounts.values())
				if (x.deviceIds.contains(oldId) || x.deviceIds.contains(newId)) a = x;
			boolean created = a == null;
			if (created) {
				a = add();
				a.visitor = true;
			}
			for (String d : new String[] {oldId, newId}) if (!d.isEmpty()) a.deviceIds.add(d);
			return user(a, created);
		}
		case "/gameusersdk/login/id/gene":
			return ok(map("android_id", UUID.randomUUID().toString()));
		case "/gameusersdk/login/fb":
			type = "2"; // Facebook, then as /login/third
		case "/gameusersdk/login/third": {
			if (id.isEmpty() || type.isEmpty()) return err(2001, "no third id");
			a = byThird(type, id);
			boolean created = a == null;
			if (created) {
				a = add();
				a.thirdIds.put(type, id);
				a.names.put(type, param(params, "third_name"));
			}
			return user(a, created);
		}
		case "/gameusersdk/user/email_reset_password":
			a = byName(name);
			if (a == null) return err(2002, "user not exist");
			if (a.email.isEmpty() || !a.email.equals(param(params, "email"))) return err(2017, "email is not the bound one");
			return ok(null);
		case "/gameusersdk/feedback":
			feedback.add(params);
			return ok(null);
		case "/gameusersdk/ad/get":
			return ok(map("ads", ads));
		case "/gameusersdk/param/confirm": {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<String, String> e : settings.entrySet())
				list.add(map("paramKey", e.getKey(), "paramValue", URLEncoder.encode(e.getValue(), "UTF-8")));
			return ok(map("paramInfoList", list));
		}
		case "/gamepaysdk/google_key/get":
			return ok(map("key", googleKey));
		case "/gamepaysdk/purchase_order/pre_pay": {
			String thirdPay = settings.get("thirdpay");
			return ok(map("third_pay", thirdPay == null ? "no" : thirdPay));
		}
		case "/gamepaysdk/google/v3/google_pay":
			String data = param(params, "signed_data").trim();
			// Only checks that signed_data is one complete JSON object, so this stub verifies no
			// signature with googleKey and records no purchase.
			return data.startsWith("{") && skip(data, val(data, 0)) == data.length() ? ok(null) : err(4010, "purchase data does not parse");
		}
		// the rest act on the account of "uid"
		if (a == null) return path.matches("/gameusersdk/(bind/.*|user/regist_bind|email/.*)|/gamepaysdk/eg_pay/pre_data")
				? err(2002, "user not exist") : null;
		switch (path) {
		case "/gameusersdk/bind/info":
			return ok(map("bind_info", a.names));
		case "/gameusersdk/bind/third": {
			Account owner = byThird(type, id);
			if (owner != null && owner != a) return err(2027, "third id belongs to another account");
			a.thirdIds.put(type, id);
			a.names.put(type, param(params, "third_name"));
			return ok(null);
		}
		case "/gameusersdk/bind/rm":
			a.thirdIds.remove(type);
			a.names.remove(type);
			return ok(null);
		case "/gameusersdk/user/regist_bind": {
			Account owner = byName(name);
			if (owner != null && owner != a) return err(2003, "user exists");
			a.names.put("0", name);
			a.password = param(params, "password");
			return ok(null);
		}
		case "/gameusersdk/email/get":
			return a.email.isEmpty() ? err(2016, "no email bound") : ok(map("email", a.email));
		case "/gameusersdk/email/bind":
			a.email = param(params, "email");
			return ok(null);
		case "/gamepaysdk/eg_pay/pre_data": {
			String price = prices.get(param(params, "good_id"));
			if (price == null) return err(4017, "no price for goods");
			String balance = balances.get(a.uid);
			return ok(map("egPoint", balance == null ? "0" : balance, "price", price));
		}
		}
		return null;
	}

	private static String param(Map<String, String> params, String key) {
		String s = params.get(key);
		return s == null ? "" : s;
	}

	private static Account add() {
		Account a = new Account();
		accounts.put(a.uid, a);
		return a;
	}

	private static Account byName(String name) {
		for (Account a : accounts.values()) if (!name.isEmpty() && name.equals(a.names.get("0"))) return a;
		return null;
	}

	private static Account byThird(String type, String id) {
		for (Account a : accounts.values()) if (!id.isEmpty() && id.equals(a.thirdIds.get(type))) return a;
		return null;
	}

	private static String user(Account a, boolean created) {
		Map<String, Object> u = map("shortUid", a.shortUid, "uid", a.uid);
		if (a.names.containsKey("0")) u.put("username", a.names.get("0"));
		u.put("accessToken", a.accessToken);
		u.put("isBindEmail", a.email.isEmpty() ? "0" : "1");
		u.put("isBindEgAccount", a.names.containsKey("0") ? "1" : "0");
		u.put("isRegistEvent", created ? "1" : "0");
		u.put("isVisitor", a.visitor ? "1" : "0");
		return ok(map("userinfo", u));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String ok(Object result) {
		return result == null ? "{\"code\":\"0\"}" : json(map("code", "0", "result", result));
	}

	private static String err(int code, String reason) {
		return json(map("code", String.valueOf(code), "reason", reason));
	}

	private static String json(Map<String, Object> m) {
		return new JSONObject(m).toString();
	}

	private static final Pattern LITERAL = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null");

	private static int skip(String s, int i) {
		while (i >= 0 && i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return i;
	}

	/** Index just past the JSON value at i, or -1 when none parses there. */
	private static int val(String s, int i) {
		i = skip(s, i);
		if (i >= s.length()) return -1;
		char c = s.charAt(i);
		if (c == '"') {
			for (i++; i < s.length(); i++) {
				if (s.charAt(i) == '\\') i++;
				else if (s.charAt(i) == '"') return i + 1;
			}
			return -1;
		}
		if (c == '{' || c == '[') {
			char end = c == '{' ? '}' : ']';
			i = skip(s, i + 1);
			if (i < s.length() && s.charAt(i) == end) return i + 1;
			while (true) {
				if (c == '{') {
					i = skip(s, i);
					if (i >= s.length() || s.charAt(i) != '"') return -1;
					i = skip(s, val(s, i));
					if (i < 0 || i >= s.length() || s.charAt(i) != ':') return -1;
					i++;
				}
				i = skip(s, val(s, i));
				if (i < 0 || i >= s.length()) return -1;
				if (s.charAt(i) == end) return i + 1;
				if (s.charAt(i++) != ',') return -1;
			}
		}
		Matcher m = LITERAL.matcher(s).region(i, s.length());
		return m.lookingAt() ? m.end() : -1;
	}
}
