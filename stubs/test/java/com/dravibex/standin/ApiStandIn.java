/*
 * Stand-in for the app's server (test scope): the account, profile, application, favourites and
 * catalogue API that ApiHelper calls, and the site that serves the catalogue's images. A plain
 * JDK HTTP server on 127.0.0.1 and a free port; state lives in memory for the server's run; the
 * catalogue comes from catalogue.txt beside this class. Answers are JSON as JsonParse reads it:
 * code 4000 for success, another code with a msg for a failure.
 *
 * start() sets the system properties taxcar.api (".../api/") and taxcar.site, which ApiHelper and
 * the pages read when their classes load, so call it before any app class loads. Surefire also
 * registers this class as a JUnit RunListener, which starts the server once per test JVM.
 */
package com.dravibex.standin;

import com.dravibex.model.QualificationCheck;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.runner.notification.RunListener;

public class ApiStandIn extends RunListener {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	static class User {
		int uid, provinceId, cityId, gender;
		long graduate, inbound;
		String email, password, nick, token, name, mobile;
		Map<String, String> application;
		Set<Integer> wishlist = new LinkedHashSet<Integer>();
	}

	private static String site;
	private static final Map<Integer, String[]> brands = new LinkedHashMap<Integer, String[]>();
	private static final Map<Integer, String[]> cars = new LinkedHashMap<Integer, String[]>();
	private static final Map<Integer, String[]> styles = new LinkedHashMap<Integer, String[]>();
	private static final Map<Integer, User> users = new HashMap<Integer, User>();
	private static final Map<String, User> byEmail = new HashMap<String, User>();
	private static final List<String> resets = new ArrayList<String>();
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	/** Surefire's listener hook: starts the server before any test class runs. */
	public ApiStandIn() {
		start();
	}

	/**
	 * Starts the server once per JVM and returns the API base. A copy of this class in another
	 * class loader (a Robolectric sandbox) finds the property set and reuses the running server.
	 */
	public static synchronized String start() {
		if (System.getProperty("taxcar.api") == null) {
			try {
				loadCatalogue();
				final HttpServer[] box = new HttpServer[1];
				final Exception[] error = new Exception[1];
				// Threads inherit daemon status: made from a daemon thread (and with daemon workers),
				// the server never keeps the JVM alive.
				Thread t = new Thread(() -> {
					try {
						box[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
						box[0].setExecutor(Executors.newCachedThreadPool(r -> {
							Thread worker = new Thread(r);
							worker.setDaemon(true);
							return worker;
						}));
						box[0].createContext("/", ApiStandIn::handle);
						box[0].start();
					} catch (Exception e) {
						error[0] = e;
					}
				});
				t.setDaemon(true);
				t.start();
				t.join();
				if (error[0] != null) throw error[0];
				site = "http://127.0.0.1:" + box[0].getAddress().getPort();
				System.setProperty("taxcar.site", site);
				System.setProperty("taxcar.api", site + "/api/");
			} catch (Exception e) {
				throw new IllegalStateException("API stand-in failed to start", e);
			}
		}
		return System.getProperty("taxcar.api");
	}

	private static void loadCatalogue() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ApiStandIn.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			Map<Integer, String[]> table = f[0].equals("brand") ? brands : f[0].equals("car") ? cars : styles;
			table.put(Integer.valueOf(f[1]), f);
		}
		in.close();
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/api/")) {
				send(ex, 200, "application/json; charset=utf-8", json(api(path.substring(5), p)).getBytes(StandardCharsets.UTF_8));
			} else if (isImage(path)) {
				send(ex, 200, "image/png", image(path));
			} else if (path.matches("/styles/\\d+\\.html") && styles.containsKey(Integer.valueOf(path.replaceAll("\\D", "")))) {
				Map<String, Object> s = style(Integer.parseInt(path.replaceAll("\\D", "")));
				String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + s.get("brand_name") + " "
						+ s.get("model_name") + " " + s.get("name") + "</h3><p>市场指导价 " + s.get("market_price")
						+ " 元</p><p>免税价 " + s.get("dutyfree_price") + " 元</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static synchronized Object api(String name, Map<String, String> p) {
		try {
			String email = p.get("email"), password = p.get("password");
			if (name.equals("register")) {
				if (email == null || !EMAIL.matcher(email).matches()) return fail(4001, "Email is invalid");
				if (byEmail.containsKey(email)) return fail(4001, "Email has already been taken");
				if (password == null || password.length() < 6) return fail(4002, "Password is too short (minimum is 6 characters)");
				User u = new User();
				u.uid = users.size() + 1;
				u.email = email;
				u.password = password;
				u.nick = p.containsKey("nick") ? p.get("nick") : "";
				users.put(u.uid, u);
				byEmail.put(email, u);
				return session(u);
			}
			if (name.equals("login")) {
				User u = email == null ? null : byEmail.get(email);
				if (u == null || !u.password.equals(password)) return fail(4003, "登录失败");
				return session(u);
			}
			if (name.equals("reset_password")) {
				if (email == null || !byEmail.containsKey(email)) return fail(4004, "该邮箱尚未注册");
				resets.add(email);
				return ok("重置密码的邮件已发送");
			}
			if (name.equals("brands")) {
				List<Object> list = new ArrayList<Object>();
				for (String[] b : brands.values()) {
					int count = 0;
					for (String[] c : cars.values()) if (c[2].equals(b[1])) count++;
					list.add(obj("id", Integer.valueOf(b[1]), "title", b[2], "cars_count", count, "image", b[3]));
				}
				return list;
			}
			if (name.equals("cars") || name.equals("suggest_cars")) {
				List<Object> list = new ArrayList<Object>();
				for (String[] c : cars.values()) {
					if (name.equals("suggest_cars")) {
						if (c[5].equals("1")) list.add(obj("id", Integer.valueOf(c[1]), "model_name", c[3], "image", c[4]));
						continue;
					}
					if (!c[2].equals(p.get("brand_id"))) continue;
					int minPrice = Integer.MAX_VALUE, maxPrice = 0, minSave = Integer.MAX_VALUE, maxSave = 0;
					for (String[] s : styles.values()) {
						if (!s[2].equals(c[1])) continue;
						int market = Integer.parseInt(s[4]), save = market - Integer.parseInt(s[5]);
						minPrice = Math.min(minPrice, market);
						maxPrice = Math.max(maxPrice, market);
						minSave = Math.min(minSave, save);
						maxSave = Math.max(maxSave, save);
					}
					list.add(obj("id", Integer.valueOf(c[1]), "model_name", c[3], "brand_id", Integer.valueOf(c[2]),
							"image", c[4], "remark", "", "max_price", maxPrice, "min_price", minPrice,
							"max_save", maxSave, "min_save", minSave));
				}
				return list;
			}
			if (name.equals("styles")) {
				List<Object> list = new ArrayList<Object>();
				for (String[] s : styles.values()) {
					if (s[2].equals(p.get("car_id"))) list.add(style(Integer.parseInt(s[1])));
				}
				return list;
			}
			User u = p.get("uid") == null ? null : users.get(Integer.valueOf(p.get("uid")));
			if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
				return fail(4005, "登录已失效，请重新登录");
			}
			if (name.equals("users/change_password")) {
				if (password == null || password.length() < 6) return fail(4002, "Password is too short (minimum is 6 characters)");
				u.password = password;
				return ok("密码已修改");
			}
			if (name.equals("users/info") || name.equals("users/apply")) {
				if (p.containsKey("nick")) u.nick = p.get("nick");
				if (p.containsKey("gender")) u.gender = Integer.parseInt(p.get("gender"));
				if (p.containsKey("province_id")) u.provinceId = Integer.parseInt(p.get("province_id"));
				if (p.containsKey("city_id")) u.cityId = Integer.parseInt(p.get("city_id"));
				if (p.containsKey("name")) u.name = p.get("name");
				if (p.containsKey("mobile")) u.mobile = p.get("mobile");
				if (name.equals("users/apply")) u.application = new HashMap<String, String>(p);
				return ok(name.equals("users/apply") ? "购车申请已提交" : "资料已更新");
			}
			if (name.equals("users/getinfo")) {
				return obj("email", u.email, "nick", u.nick, "name", u.name, "province_id", u.provinceId,
						"city_id", u.cityId, "mobile", u.mobile, "graduate", u.graduate, "inbound", u.inbound,
						"gender", u.gender);
			}
			if (name.equals("users/applyinfo")) {
				return obj("code", 4000, "apply_status", u.application == null ? "暂无购车申请" : "购车申请已提交");
			}
			if (name.equals("users/qualify")) {
				u.graduate = Long.parseLong(p.get("graduate"));
				u.inbound = Long.parseLong(p.get("inbound"));
				int days = leftDays(u);
				return ok(days > 0 ? "您符合免税车申请资格，购车免税权利还能保留" + days + "天"
						: "您不符合免税车申请的条件");
			}
			if (name.equals("users/left_days")) {
				return obj("code", 4000, "left_days", leftDays(u));
			}
			if (name.equals("wishlist")) {
				if (p.get("style_id") == null || !styles.containsKey(Integer.valueOf(p.get("style_id")))) return fail(4006, "车款不存在");
				u.wishlist.add(Integer.valueOf(p.get("style_id")));
				return ok("已加入我的爱车");
			}
			if (name.equals("remove_style")) {
				u.wishlist.remove(Integer.valueOf(p.get("style_id")));
				return ok("已移除");
			}
			if (name.equals("users/wishlist")) {
				List<Object> list = new ArrayList<Object>();
				for (Integer id : u.wishlist) {
					Map<String, Object> s = style(id);
					list.add(obj("model_name", s.get("model_name"), "style_id", id, "style_name", s.get("name"),
							"market_price", s.get("market_price"), "dutyfree_price", s.get("dutyfree_price"),
							"brand_name", s.get("brand_name"), "brand_logo", s.get("brand_image"),
							"car_id", s.get("car_id"), "url", s.get("url")));
				}
				return list;
			}
			return fail(4040, "Unknown API: " + name);
		} catch (RuntimeException e) {
			return fail(4009, "参数错误");
		}
	}

	/** The days left by the app's own rule, QualificationCheck.checkDays; -1 when none is saved. */
	private static int leftDays(User u) {
		if (u.graduate == 0 || u.inbound == 0) return -1;
		return QualificationCheck.checkDays(new Date(u.graduate * 1000), new Date(u.inbound * 1000));
	}

	private static Map<String, Object> style(int id) {
		String[] s = styles.get(id), c = cars.get(Integer.valueOf(s[2])), b = brands.get(Integer.valueOf(c[2]));
		return obj("id", id, "car_id", Integer.valueOf(c[1]), "name", s[3], "market_price", Integer.valueOf(s[4]),
				"dutyfree_price", Integer.valueOf(s[5]), "url", site + "/styles/" + id + ".html",
				"model_name", c[3], "brand_name", b[2], "brand_image", b[3]);
	}

	private static Map<String, Object> session(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return obj("code", 4000, "token", u.token, "uid", u.uid,
				"expire_date", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
	}

	private static Map<String, Object> ok(String msg) {
		return obj("code", 4000, "msg", msg);
	}

	private static Map<String, Object> fail(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number) return o.toString();
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object v : (List<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : o.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	private static boolean isImage(String path) {
		for (String[] b : brands.values()) if (b[3].equals(path)) return true;
		for (String[] c : cars.values()) if (c[4].equals(path)) return true;
		return false;
	}

	/** A small one-colour PNG, its colour taken from the path. */
	private static byte[] image(String path) throws Exception {
		byte[] png = images.get(path);
		if (png == null) {
			BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(path, png);
		}
		return png;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
