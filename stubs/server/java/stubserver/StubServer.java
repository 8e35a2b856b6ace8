// Plain stand-in for the app's HTTP server (".../yoah/"): keeps users, tokens, books, covers, avatars, comments,
// likes, messages and locations in memory and answers the API the app calls. Fixed data lies in stubs/server/data
// (system property nearby.stubdata points elsewhere). Verification codes go to the console instead of SMS.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Charset UTF8 = StandardCharsets.UTF_8;

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File data = new File(System.getProperty("nearby.stubdata", "stubs/server/data"));
	private final Random random = new Random();
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, Catalog> catalog = new LinkedHashMap<>(); // by isbn
	private final List<Msg> messages = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private int lastId;
	public volatile boolean down;

	private static class User {
		String seq, username, phone, password, gender, birthday, industry, openId, pushUserId;
		Double lng, lat;
		Bytes photo;
		Map<String, Integer> hidden = new HashMap<>(); // partner seq -> last hidden message id
	}

	private static class Book {
		String seq, name, author, comment, isbn, type;
		int id, rate;
		long time;
		User owner;
		Catalog cat;
		Bytes cover;
		Set<User> likes = new HashSet<>();
		List<Comment> comments = new ArrayList<>(); // newest first
	}

	private static class Catalog {
		String seq, name, author;
		Bytes cover;
	}

	private static class Comment {
		User user;
		String content;
		long time;
	}

	private static class Msg {
		int id;
		User from, to; // from null: system message
		String content;
		long time;
	}

	private static class Bytes {
		final byte[] b;
		final String type;

		Bytes(byte[] b, String type) {
			this.b = b;
			this.type = type;
		}
	}

	private static class Fail extends RuntimeException {
		final String code;
		final int http;

		Fail(String code, String message, int http) {
			super(message);
			this.code = code;
			this.http = http;
		}
	}

	private interface H {
		Object on(Req r) throws IOException;
	}

	private static class Route {
		String method;
		Pattern p;
		H h;
	}

	private static class Req {
		Matcher g;
		Map<String, String> q = new HashMap<>();
		byte[] body;
		String type;
		JsonObject json = new JsonObject();

		String g(int i) {
			return g.group(i);
		}
	}

	public static StubServer start(String host, int port) {
		try {
			return new StubServer(host, port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		StubServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("http://127.0.0.1:" + s.port() + "/yoah/");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code "texted" to this phone, as its owner reads it. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private StubServer(String host, int port) throws IOException {
		on("POST", "Login", r -> {
			String name = s(r.json, "nickname", "username", "phone"), pass = s(r.json, "password");
			for (User u : users.values())
				if (name != null && u.password != null && (name.equals(u.username) || name.equals(u.phone))) {
					if (!u.password.equals(pass)) throw fail("密码错误");
					return login(u);
				}
			throw fail("用户不存在");
		});
		on("POST", "ThirdPartLogin", r -> {
			User u = byOpenId(r.json);
			return u == null ? m() : login(u);
		});
		on("PUT", "ThirdPartRegist", r -> {
			User u = byOpenId(r.json);
			if (u == null) {
				u = newUser(s(r.json, "username"), s(r.json, "gender"));
				u.openId = s(r.json, "type") + ":" + s(r.json, "openId");
			}
			return login(u);
		});
		on("POST", "Regist/([^/]+)", r -> {
			if (byPhone(r.g(1)) != null) throw fail("该手机号已注册");
			return sms(r.g(1));
		});
		on("PUT", "RegistStepOne", r -> {
			String phone = s(r.json, "phone");
			if (phone == null || byPhone(phone) != null) throw fail(phone == null ? "手机不能为空" : "该手机号已注册");
			checkCode(phone, s(r.json, "verification"));
			User u = newUser(s(r.json, "nickname"), s(r.json, "sex"));
			u.phone = phone;
			u.password = s(r.json, "password");
			codes.remove(phone);
			return login(u);
		});
		on("POST", "Password/([^/]+)", r -> {
			if (byPhone(r.g(1)) == null) throw fail("该手机号未注册");
			return sms(r.g(1));
		});
		on("PUT", "password", r -> {
			String phone = s(r.json, "phone"), pass = s(r.json, "password", "newPassword", "newpass");
			User u = byPhone(phone);
			if (u == null) throw fail("该手机号未注册");
			checkCode(phone, s(r.json, "verification"));
			if (pass == null || pass.isEmpty()) throw fail("密码不能为空");
			u.password = pass;
			codes.remove(phone);
			return null;
		});
		on("GET", "([^/]+)/Logout", r -> {
			me(r.g(1));
			tokens.remove(r.g(1));
			return null;
		});
		on("GET", "UserInfo/([^/]+)", r -> info(me(r.g(1))));
		on("PUT", "UserBasicInfo/([^/]+)", r -> {
			User u = me(r.g(1));
			String name = s(r.json, "username");
			if (name != null && !name.isEmpty()) {
				User other = named(name);
				if (other != null && other != u) throw fail("昵称已被使用");
				u.username = name;
			}
			u.birthday = or(s(r.json, "birthday"), u.birthday);
			u.gender = or(s(r.json, "gender"), u.gender);
			u.industry = or(s(r.json, "industry"), u.industry);
			return info(u);
		});
		on("POST", "User/Info/([^/]+)/Photo", r -> {
			me(r.g(1)).photo = upload(r);
			return null;
		});
		on("GET", "User/Info/([^/]+)/Photo", r -> {
			User u = users.get(r.g(1));
			return image(u == null ? null : u.photo);
		});
		on("GET", "([^/]+)/UserInfo", r -> {
			me(r.g(1));
			String name = or(r.q.get("username"), "");
			List<Object> out = new ArrayList<>();
			for (User u : users.values())
				if (u.username.contains(name)) out.add(m("seq", u.seq, "username", u.username, "gender", u.gender));
			return page(out, r);
		});
		on("GET", "Dict/INDUSTRY_TYPE", r -> JsonParser.parseString(read("industry.json")));
		on("PUT", "([^/]+)/Location", r -> {
			User u = me(r.g(1));
			u.lng = num(s(r.json, "lng"));
			u.lat = num(s(r.json, "lat"));
			return null;
		});
		on("GET", "([^/]+)/nearBy", r -> {
			User me = me(r.g(1));
			Double lng = num(r.q.get("lng")), lat = num(r.q.get("lat"));
			if (lng == null || lat == null) {
				lng = me.lng;
				lat = me.lat;
			}
			List<Object[]> near = new ArrayList<>();
			for (User u : users.values())
				if (u != me && u.lng != null && u.lat != null && lng != null && lat != null)
					near.add(new Object[]{distance(lng, lat, u.lng, u.lat), u});
			near.sort(Comparator.comparingDouble(a -> (Double) a[0]));
			List<Object> out = new ArrayList<>();
			for (Object[] a : page(near, r)) {
				User u = (User) a[1];
				List<Book> own = booksOf(u);
				out.add(m("userSeq", u.seq, "userName", u.username, "distance", a[0], "bookCount", String.valueOf(own.size()),
						"gender", u.gender, "bookList", seqs(own.subList(0, Math.min(3, own.size())))));
			}
			return out;
		});
		on("POST", "([^/]+)/UserBook", r -> {
			Book b = new Book();
			b.owner = me(r.g(1));
			b.id = ++lastId;
			b.seq = String.valueOf(b.id);
			b.time = System.currentTimeMillis();
			b.name = s(r.json, "name");
			b.author = s(r.json, "author");
			b.rate = toInt(s(r.json, "rate"));
			b.comment = or(s(r.json, "comment"), "");
			b.isbn = s(r.json, "isbn");
			b.type = s(r.json, "type");
			String yz = s(r.json, "yzBookSeq");
			for (Catalog c : catalog.values())
				if (c.seq.equals(yz)) b.cat = c;
			if (b.cat == null && b.isbn != null && !b.isbn.isEmpty()) b.cat = catalog.computeIfAbsent(b.isbn, k -> {
				Catalog c = new Catalog();
				c.seq = String.valueOf(++lastId);
				c.name = b.name;
				c.author = b.author;
				return c;
			});
			books.put(b.seq, b);
			return m("seq", b.seq);
		});
		on("POST", "([^/]+)/UserBook/([^/]+)/Cover", r -> {
			Book b = own(r.g(1), r.g(2));
			b.cover = upload(r);
			if (b.cat != null && b.cat.cover == null) b.cat.cover = b.cover;
			return null;
		});
		on("GET", "UserBook/([^/]+)/Cover", r -> {
			Book b = books.get(r.g(1));
			return image(b == null ? null : b.cover != null ? b.cover : b.cat != null ? b.cat.cover : null);
		});
		on("GET", "([^/]+)/UserBook/([^/]+)", r -> {
			User me = me(r.g(1));
			Book b = book(r.g(2));
			return m("name", b.name, "author", b.author, "rate", b.rate, "createTime", String.valueOf(b.time),
					"uploadUserSeq", b.owner.seq, "username", b.owner.username, "comment", b.comment,
					"isLike", b.likes.contains(me) ? "1" : "0", "likeCount", b.likes.size());
		});
		on("PUT", "([^/]+)/UserBook/([^/]+)", r -> {
			Book b = own(r.g(1), r.g(2));
			b.comment = or(s(r.json, "comment"), b.comment);
			if (s(r.json, "rate") != null) b.rate = toInt(s(r.json, "rate"));
			return null;
		});
		on("DELETE", "([^/]+)/UserBook/([^/]+)", r -> {
			books.remove(own(r.g(1), r.g(2)).seq);
			return null;
		});
		on("GET", "User/([^/]+)/UserBook", r -> {
			List<Book> own = booksOf(users.get(r.g(1)));
			return m("bookCount", own.size(), "bookList", seqs(page(own, r)));
		});
		on("GET", "([^/]+)/UserBook", r -> {
			me(r.g(1));
			String name = or(r.q.get("bookName"), "");
			Double lng = num(r.q.get("lng")), lat = num(r.q.get("lat"));
			List<Object> out = new ArrayList<>();
			for (Book b : booksOf(null))
				if (b.name != null && b.name.contains(name)) {
					User o = b.owner;
					double d = lng == null || lat == null || o.lng == null || o.lat == null ? 0 : distance(lng, lat, o.lng, o.lat);
					out.add(m("seq", b.seq, "name", b.name, "author", b.author, "userSeq", o.seq, "username", o.username, "distance", d));
				}
			return page(out, r);
		});
		on("GET", "RecomendBook", r -> {
			List<Book> all = booksOf(null);
			all.sort(Comparator.comparingInt((Book b) -> -b.likes.size()));
			List<Object> out = new ArrayList<>();
			for (Book b : page(all, r)) out.add(m("seq", b.seq, "userSeq", b.owner.seq, "username", b.owner.username));
			return out;
		});
		on("GET", "Book/CoverImg/([^/]+)", r -> {
			for (Catalog c : catalog.values())
				if (c.seq.equals(r.g(1))) return image(c.cover);
			return image(null);
		});
		on("GET", "Book/([^/]+)", r -> {
			Catalog c = catalog.get(r.g(1));
			return c == null ? null : m("name", c.name, "author", c.author, "yzBookSeq", c.seq);
		});
		on("POST", "([^/]+)/UserBookLike", r -> {
			User me = me(r.g(1));
			Book b = book(s(r.json, "userBookSeq"));
			if (b.likes.add(me) && b.owner != me) message(null, b.owner, me.username + " 赞了你的书《" + b.name + "》");
			return null;
		});
		on("DELETE", "([^/]+)/UserBookLike/([^/]+)", r -> {
			book(r.g(2)).likes.remove(me(r.g(1)));
			return null;
		});
		on("POST", "([^/]+)/UserBook/([^/]+)/comment", r -> {
			User me = me(r.g(1));
			Book b = book(r.g(2));
			Comment c = new Comment();
			c.user = me;
			c.content = s(r.json, "content");
			c.time = System.currentTimeMillis();
			if (c.content == null || c.content.isEmpty()) throw fail("评论内容不能为空");
			b.comments.add(0, c);
			if (b.owner != me) message(null, b.owner, me.username + " 评论了你的书《" + b.name + "》：" + c.content);
			return null;
		});
		on("GET", "UserBook/([^/]+)/Comment", r -> {
			Book b = book(r.g(1));
			List<Object> out = new ArrayList<>();
			for (Comment c : page(b.comments, r))
				out.add(m("content", c.content, "createTime", String.valueOf(c.time), "gender", c.user.gender,
						"userBookSeq", b.seq, "username", c.user.username, "userSeq", c.user.seq));
			return out;
		});
		on("POST", "([^/]+)/Message", r -> {
			User me = me(r.g(1)), to = users.get(or(s(r.json, "toSeq"), ""));
			String content = s(r.json, "content");
			if (to == null) throw fail("用户不存在");
			if (content == null || content.isEmpty()) throw fail("消息内容不能为空");
			return m("seq", String.valueOf(message(me, to, content).id));
		});
		on("GET", "([^/]+)/Message", r -> {
			User me = me(r.g(1));
			Map<String, Msg> last = new HashMap<>();
			for (Msg x : shown(me, null)) last.putIfAbsent(partner(x, me), x);
			List<Msg> list = new ArrayList<>(last.values());
			list.sort(Comparator.comparing((Msg x) -> x.from != null).thenComparingInt(x -> -x.id));
			return json(list);
		});
		on("GET", "([^/]+)/Message/User/([^/]+)", r -> {
			User me = me(r.g(1));
			return json(page(shown(me, r.g(2)), r));
		});
		on("DELETE", "([^/]+)/Chat/([^/]+)", r -> {
			User me = me(r.g(1));
			for (Msg x : messages)
				if ((x.to == me || x.from == me) && partner(x, me).equals(r.g(2))) me.hidden.put(r.g(2), x.id);
			return null;
		});
		on("GET", "([^/]+)/SystemMsg", r -> json(page(shown(me(r.g(1)), "0"), r)));
		on("DELETE", "([^/]+)/SystemMsg/([^/]+)", r -> {
			User me = me(r.g(1));
			messages.removeIf(x -> x.from == null && x.to == me && String.valueOf(x.id).equals(r.g(2)));
			return null;
		});
		on("POST", "([^/]+)/PushInfo", r -> {
			me(r.g(1)).pushUserId = s(r.json, "pushUserId");
			return null;
		});
		on("POST", "([^/]+)/Feedback", r -> {
			User me = me(r.g(1));
			String text = s(r.json, "feedback");
			if (text == null || text.isEmpty()) throw fail("反馈内容不能为空");
			feedback.add(me.seq + ": " + text);
			return null;
		});
		on("GET", "UserContract", r -> m("userContract", read("contract.html")));
		on("GET", "Appversion/0", r -> JsonParser.parseString(read("version.json")));
		on("GET", "(.+)", r -> {
			String url = JsonParser.parseString(read("version.json")).getAsJsonObject().get("url").getAsString();
			if (!r.g(1).equals(url.replaceAll("^/+", ""))) throw new Fail("404", "接口不存在", 404);
			return new Bytes(Files.readAllBytes(new File(data, url).toPath()), "application/vnd.android.package-archive");
		});
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	private void on(String method, String regex, H h) {
		Route r = new Route();
		r.method = method;
		r.p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		r.h = h;
		routes.add(r);
	}

	private void handle(HttpExchange ex) throws IOException {
		int http = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			if (down) throw new Fail("503", "服务不可用", 503);
			Req r = new Req();
			r.body = ex.getRequestBody().readAllBytes();
			r.type = ex.getRequestHeaders().getFirst("Content-Type");
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				for (String kv : query.split("&")) {
					String[] p = kv.split("=", 2);
					r.q.put(URLDecoder.decode(p[0], UTF8), p.length > 1 ? URLDecoder.decode(p[1], UTF8) : "");
				}
			if (r.type == null || !r.type.startsWith("multipart/")) {
				String text = new String(r.body, UTF8).trim();
				JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
				if (e != null && e.isJsonObject()) r.json = e.getAsJsonObject();
			}
			Object answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), r);
			if (answer instanceof Bytes) {
				out = ((Bytes) answer).b;
				type = ((Bytes) answer).type;
			} else {
				out = GSON.toJson(m("code", "200", "message", "成功", "data", answer)).getBytes(UTF8);
			}
		} catch (Fail f) {
			http = f.http;
			out = GSON.toJson(m("code", f.code, "message", f.getMessage(), "data", null)).getBytes(UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			out = GSON.toJson(m("code", "500", "message", "服务器错误", "data", null)).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized Object route(String method, String path, Req r) throws IOException {
		path = path.replaceAll("/+", "/");
		if (!path.toLowerCase().startsWith("/yoah/")) throw new Fail("404", "接口不存在", 404);
		path = path.substring(6).replaceAll("/$", "");
		for (Route rt : routes)
			if (rt.method.equalsIgnoreCase(method) && (r.g = rt.p.matcher(path)).matches()) return rt.h.on(r);
		throw new Fail("404", "接口不存在", 404);
	}

	// ---- helpers ----

	private static Fail fail(String message) {
		return new Fail("400", message, 200);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static String s(JsonObject o, String... keys) {
		for (String k : keys)
			if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
		return null;
	}

	private static String or(String s, String other) {
		return s != null ? s : other;
	}

	private static Double num(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int toInt(String s) {
		Double d = num(s);
		return d == null ? 0 : d.intValue();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), UTF8);
	}

	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return "验证码已发送";
	}

	private void checkCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) throw fail("验证码错误");
	}

	private User me(String token) {
		User u = tokens.get(token);
		if (u == null) throw new Fail("401", "登录已失效", 200);
		return u;
	}

	private Map<String, Object> login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return m("username", u.username, "seq", u.seq, "token", token, "gender", u.gender);
	}

	private User newUser(String name, String gender) {
		if (name == null || name.isEmpty()) throw fail("昵称不能为空");
		if (named(name) != null) throw fail("昵称已被使用");
		User u = new User();
		u.seq = String.valueOf(++lastId);
		u.username = name;
		u.gender = gender;
		users.put(u.seq, u);
		return u;
	}

	private User named(String name) {
		for (User u : users.values())
			if (u.username.equals(name)) return u;
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone != null && u.phone.equals(phone)) return u;
		return null;
	}

	private User byOpenId(JsonObject o) {
		String key = s(o, "type") + ":" + s(o, "openId");
		for (User u : users.values())
			if (key.equals(u.openId)) return u;
		return null;
	}

	private static Map<String, Object> info(User u) {
		return m("username", u.username, "gender", u.gender, "birthday", u.birthday, "industry", u.industry);
	}

	private Book book(String seq) {
		Book b = books.get(seq);
		if (b == null) throw new Fail("404", "书籍不存在", 200);
		return b;
	}

	private Book own(String token, String seq) {
		User me = me(token);
		Book b = book(seq);
		if (b.owner != me) throw new Fail("403", "只能修改自己的书", 200);
		return b;
	}

	/** Books of one user (all users for null), newest first. */
	private List<Book> booksOf(User u) {
		List<Book> list = new ArrayList<>();
		for (Book b : books.values())
			if (u == null || b.owner == u) list.add(b);
		Collections.reverse(list);
		return list;
	}

	private static List<Object> seqs(List<Book> list) {
		List<Object> out = new ArrayList<>();
		for (Book b : list) out.add(m("seq", b.seq));
		return out;
	}

	private static <T> List<T> page(List<T> list, Req r) {
		int from, count = 10;
		if (r.q.containsKey("index")) {
			from = toInt(r.q.get("index"));
			if (r.q.containsKey("count")) count = toInt(r.q.get("count"));
		} else {
			from = (Math.max(1, toInt(r.q.get("page"))) - 1) * 10;
		}
		from = Math.max(0, Math.min(from, list.size()));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, count))));
	}

	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
	}

	private Msg message(User from, User to, String content) {
		Msg x = new Msg();
		x.id = ++lastId;
		x.from = from;
		x.to = to;
		x.content = content;
		x.time = System.currentTimeMillis();
		messages.add(x);
		return x;
	}

	private static String partner(Msg x, User me) {
		return x.from == null ? "0" : x.from == me ? x.to.seq : x.from.seq;
	}

	/** This user's messages not hidden by a deleted conversation (one partner, or all for null), newest first. */
	private List<Msg> shown(User me, String partner) {
		List<Msg> list = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg x = messages.get(i);
			if (x.to != me && x.from != me) continue;
			String p = partner(x, me);
			Integer hidden = me.hidden.get(p);
			if ((partner == null || partner.equals(p)) && (hidden == null || x.id > hidden)) list.add(x);
		}
		return list;
	}

	private static List<Object> json(List<Msg> list) {
		List<Object> out = new ArrayList<>();
		for (Msg x : list)
			out.add(m("seq", String.valueOf(x.id), "content", x.content, "createTime", String.valueOf(x.time),
					"fromSeq", x.from == null ? "0" : x.from.seq, "fromName", x.from == null ? "系统消息" : x.from.username,
					"toSeq", x.to.seq, "toName", x.to.username));
		return out;
	}

	private byte[] part(Req r) {
		int i = r.type == null ? -1 : r.type.indexOf("boundary=");
		if (i >= 0) {
			byte[] delim = ("--" + r.type.substring(i + 9).split(";")[0].replace("\"", "").trim()).getBytes(UTF8);
			for (int p = find(r.body, delim, 0), next; p >= 0; p = next) {
				next = find(r.body, delim, p + delim.length);
				int head = find(r.body, "\r\n\r\n".getBytes(UTF8), p);
				if (next < 0 || head < 0) break;
				if (head < next && new String(r.body, p, head - p, UTF8).contains("name=\"attach\""))
					return Arrays.copyOfRange(r.body, head + 4, next - 2);
			}
		}
		throw fail("上传失败");
	}

	private Bytes upload(Req r) {
		byte[] b = part(r);
		boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		return new Bytes(b, png ? "image/png" : "image/jpeg");
	}

	private static Bytes image(Bytes b) {
		if (b == null) throw new Fail("404", "图片不存在", 404);
		return b;
	}

	private static int find(byte[] a, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (a[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}
}
