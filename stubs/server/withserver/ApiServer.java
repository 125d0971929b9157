// Stand-in for the app's API server, which cannot be had (api.example:8101 and the media, files and
// docs hosts). A JDK HTTP server on 127.0.0.1 that answers every request the app makes, computed
// from the data in Store, with JSON shaped like the app's com.brisabex.with.data Response* classes.
//
// Paths: the app's string api_<x> is "/api/<x>", appended to whatever host; every host is served on
// this one port. GET and DELETE carry their parameters in the query string, POST and PUT in a JSON
// body (the video upload is multipart). Parameter names: a string key_<x> has the value "<x>"; the
// other names the app takes from strings drop their prefix the same way (board_item_title ->
// "item_title", cert_key_phone_no -> "phone_no", param_user_id -> "user_id", tag_vid -> "vid");
// the resource name itself is accepted too.
//
// Start: java -cp <classes>:gson-2.10.1.jar withserver.ApiServer [port]   (default 8101, 0 = any)
// Tests: ApiServer s = ApiServer.start(0); s.port(); s.lastSmsCode("01012345678"); s.stop();
package withserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import withserver.Store.Article;
import withserver.Store.AttachFile;
import withserver.Store.Board;
import withserver.Store.Comment;
import withserver.Store.Device;
import withserver.Store.Group;
import withserver.Store.Invite;
import withserver.Store.ManualNode;
import withserver.Store.Member;
import withserver.Store.Message;
import withserver.Store.PollOption;
import withserver.Store.Receipt;
import withserver.Store.Schedule;
import withserver.Store.SmsCode;
import withserver.Store.User;

/**
 * Routes every request under one HttpServer context: serve parses it into a Req, picks a Handler
 * by method and path, runs it under the store's lock, and turns the Map, JsonObject, Binary,
 * Redirect or null it returns into the HTTP answer.
 */
public final class ApiServer {

	/**
	 * These are milliseconds, the same unit as Store.now() and every *Dttm field compared with
	 * them (Instant.ofEpochMilli is applied to Store.now() below). DAY works out to 86,400,000.
	 */
	private static final long MINUTE = 60L * 1000;
	private static final long DAY = 24 * 60 * MINUTE;
	/**
	 * Shared by newToken and newCode, so device tokens, SMS codes, invite codes and web passwords
	 * all draw from one SecureRandom.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The API address the app knows (NhWithApp.apiBaseUrl), under which the links it is sent are written. */
	private static final String API_ADDRESS = "https://api.example:8101";

	private final HttpServer http;
	/**
	 * Built from the requested port and the port the HttpServer actually bound; port() and stop()
	 * both go through it.
	 */
	private final LenientFront front;
	/**
	 * Four worker threads, but handlers never overlap because serve runs each one inside
	 * synchronized (store).
	 */
	private final ExecutorService executor;
	private final Store store;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Keyed "METHOD name", for example "GET user_verify". Only routes() writes it, from the
	 * constructor and before the server starts, so worker threads only read it.
	 */
	private final Map<String, Handler> routes = new HashMap<>();

	/** Answers one request with a JSON object (a Map or JsonObject) or a Binary. */
	private interface Handler {
		/**
		 * A null result becomes a 404 "찾을 수 없습니다" answer and a Redirect becomes a 302; anything
		 * else is serialized by Gson.
		 */
		Object handle(Req r);
	}

	/** A refusal the app's handlers read as success=false with this message. */
	private static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * Thrown anywhere inside a handler or while parsing a Req. serve catches it and answers
		 * with status 200 and success false, so the app reads it as an ordinary refusal and not as
		 * an HTTP error.
		 */
		ApiError(String message) {
			super(message);
		}
	}

	/** A redirect, as a browser follows it. */
	private static final class Redirect {
		final String location;

		Redirect(String location) {
			this.location = location;
		}
	}

	/** A non-JSON answer: an image or a file. */
	private static final class Binary {
		/**
		 * Sent as the Content-Type header exactly as given.
		 */
		final String type;
		final byte[] data;

		Binary(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private ApiServer(int port, Store store) throws IOException {
		this.store = store;
		// Binds an ephemeral loopback port. Backlog 0 lets the system pick its default queue
		// length.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		front = new LenientFront(port, http.getAddress().getPort());
		// Daemon threads, all named "with-api-server" so they are easy to spot in a thread dump.
		executor = Executors.newFixedThreadPool(4, runnable -> {
			Thread t = new Thread(runnable, "with-api-server");
			t.setDaemon(true);
			return t;
		});
		// Contexts and routes are set before start() is called, so the first request already finds
		// the full table.
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		routes();
	}

	/** Starts a server with the seeded data on 127.0.0.1:port (0 = any free port). */
	public static ApiServer start(int port) throws IOException {
		// Each server gets a freshly seeded Store of its own, so two servers started in one test
		// never share data.
		ApiServer server = new ApiServer(port, Store.seeded());
		server.http.start();
		return server;
	}

	public int port() {
		return front.port();
	}

	/**
	 * Front first, then the HttpServer with no grace period, then shutdownNow interrupts any
	 * worker still running.
	 */
	public void stop() {
		front.stop();
		http.stop(0);
		executor.shutdownNow();
	}

	/** The data, for tests that want to look at or change it (hold its lock while doing so). */
	public Store store() {
		return store;
	}

	/** The SMS code last sent to a phone number (digits only), or null. */
	public String lastSmsCode(String phone) {
		// Takes the same lock serve holds around handlers, so the read never overlaps a request
		// that is changing the codes. digits turns "010-1234-5678" into "01012345678", the same
		// key sendSmsCode stored under.
		synchronized (store) {
			SmsCode sc = store.smsCodes.get(digits(phone));
			return sc == null ? null : sc.code;
		}
	}

	public static void main(String[] args) throws IOException {
		// With no argument the port is 8101, and "0" asks for any free port. A non-numeric
		// argument throws NumberFormatException before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8101;
		ApiServer server = start(port);
		System.out.println("With API stand-in listening on http://127.0.0.1:" + server.port() + "/api/");
	}

	// ------------------------------------------------------------------ routing

	private void routes() {
		// certification and device
		on("GET", "auth_use_policy", this::usePolicy);
		// One resource name can carry several methods: POST user_verify sends a code and GET
		// user_verify checks it, because the key includes the method.
		on("POST", "user_verify", this::sendSmsCode);
		on("GET", "user_verify", this::checkSmsCode);
		on("GET", "user_validate_1", this::validateUser);
		on("GET", "user_validate_2", this::validateUserType);
		on("POST", "user_register", this::register);
		on("PUT", "device_check", this::deviceCheck);
		on("POST", "device_password", this::setDevicePassword);
		on("POST", "device_password_verify", this::verifyDevicePassword);
		on("POST", "unlock_time", this::unlockTime);
		on("GET", "auth_double_check", this::authDoubleCheck);
		on("POST", "media_system_check", this::systemCheck);
		on("PUT", "user_privacy_chgdttm", this::privacyConsent);
		on("DELETE", "service_leave", this::leaveService);
		// Each of these serves a fixed Store.docs entry through doc, so the key passed here must
		// exist in the seeded docs.
		on("GET", "service_use_leave", r -> doc(r, "leave"));
		on("GET", "more_use_terms", r -> doc(r, "use_terms"));
		on("GET", "more_privacy", r -> doc(r, "privacy"));
		on("GET", "more_help", r -> doc(r, "help"));
		on("GET", "more_guide", r -> doc(r, "guide"));
		on("POST", "web_pwd_reset", this::resetWebPassword);
		on("GET", "user_push_settings", this::pushSettings);
		on("PUT", "user_push_settings", this::changePushSetting);
		// people and organisation
		on("GET", "user", this::getUser);
		on("PUT", "user", this::updateUser);
		on("GET", "contact_photo", this::contactPhoto);
		on("PUT", "contact_photo_change", this::changePhoto);
		on("POST", "base_image", this::resetPhoto);
		on("GET", "contacts", this::contacts);
		on("GET", "members", this::memberDelta);
		on("POST", "members", this::addMembers);
		on("GET", "contact_search", this::searchContacts);
		on("GET", "area_users", this::areaUsers);
		on("GET", "office_address_2", this::officeAddress2);
		on("GET", "ideology_groups", this::ideologyGroups);
		on("GET", "ideology_users", this::ideologyUsers);
		on("POST", "org_chart", this::orgCharts);
		on("GET", "org_names", this::orgNames);
		on("GET", "org_members", this::orgMembers);
		// home and groups
		on("POST", "home_arrange", this::homeArrange);
		on("POST", "home_menus", this::homeMenus);
		on("POST", "home_banners", this::homeBanners);
		on("POST", "popup_close", this::closePopups);
		on("POST", "more", this::moreMenus);
		on("GET", "home_group_categories", this::categories);
		on("POST", "home_groups", this::publicGroups);
		on("GET", "group", this::getGroup);
		on("POST", "group", this::saveGroup);
		on("GET", "groups", this::groupsSince);
		on("POST", "group_invite", this::invite);
		on("GET", "group_invitation", this::invitation);
		on("POST", "group_join", this::joinGroup);
		on("GET", "join", this::joinLink);
		on("PUT", "group_leader", this::changeLeader);
		on("PUT", "group_member_conversion", this::convertMember);
		on("PUT", "group_open_change", this::changeOpen);
		on("POST", "group_subscribe", this::subscribe);
		// Deleting a group, leaving it and un-pinning it are confirmed in GroupInfoDialogListener
		// (kinds 2, 3, 1), a class the source lacks, so no request is visible; these three DELETEs
		// on the group's own paths are what it is expected to send (groupId).
		on("DELETE", "group", this::deleteGroup);
		on("DELETE", "group_users", this::leaveGroup);
		on("DELETE", "group_subscribe", this::unsubscribe);
		// Both routes share groupPeople; the flag keeps only role S for subscribers and keeps
		// every role for users.
		on("GET", "group_subscribers", r -> groupPeople(r, true));
		on("GET", "group_users", r -> groupPeople(r, false));
		on("GET", "post_type_list", this::boards);
		on("POST", "post", this::saveBoard);
		on("DELETE", "post", this::deleteBoard);
		// articles
		on("POST", "post_articles", this::articles);
		on("POST", "post_search", this::searchArticles);
		on("GET", "post_item", this::readArticle);
		// true lets saveArticle also replace files and the poll. The sns_share route below passes
		// false, so a shared link leaves those untouched.
		on("POST", "post_item", r -> saveArticle(r, true));
		on("POST", "sns_share", r -> {
			// The app shows the answer's message after a share (ShareCallback), so it tells where.
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) saveArticle(r, false);
			// The board name comes from the request's boardId parameter, not from the saved
			// article.
			m.put("message", "'" + store.boards.get(r.s("boardId")).boardName + "' 게시판에 공유했습니다.");
			return m;
		});
		on("GET", "sns_share", this::shareUrl);
		on("DELETE", "post_item", this::deleteArticle);
		on("PUT", "post_pin", this::pinArticle);
		on("POST", "post_comment", this::saveComment);
		// The comment number is read from board_comment_no for a comment and from replyNo for a
		// reply; both then go through the same deleteComment.
		on("DELETE", "post_comment", r -> deleteComment(r, r.i("board_comment_no")));
		on("DELETE", "post_reply", r -> deleteComment(r, r.i("replyNo")));
		on("GET", "post_evaluate", this::pollResult);
		on("POST", "post_evaluate", this::evaluate);
		on("GET", "poll_members", this::pollMembers);
		on("GET", "post_file", this::attachment);
		on("POST", "extra_plugin", this::extraPlugin);
		on("POST", "book", this::manualNodes);
		on("POST", "book_search", this::searchManual);
		on("POST", "file_upload", this::uploadVideo);
		on("POST", "file_delete", this::deleteVideo);
		// messages
		on("POST", "message", this::sendMessage);
		on("GET", "message", this::readMessage);
		on("GET", "message_receive", r -> messageList(r, false));
		on("GET", "message_send", r -> messageList(r, true));
		on("PUT", "message_receive", r -> deleteMessages(r, false));
		on("PUT", "message_send", r -> deleteMessages(r, true));
		on("PUT", "message_send_cancel", this::cancelMessage);
		on("GET", "message_receivers", this::messageReceivers);
		// schedules and QR attendance
		on("POST", "schedule", this::saveSchedule);
		on("DELETE", "schedule", this::deleteSchedule);
		on("GET", "schedules", this::monthSchedules);
		on("GET", "schedule_members", this::scheduleMembers);
		on("POST", "qr_code_read", this::readQrCode);
		on("POST", "qr_code_list", this::attendanceList);
	}

	/**
	 * A second call with the same method and name replaces the earlier handler.
	 */
	private void on(String method, String name, Handler handler) {
		routes.put(method + " " + name, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod().toUpperCase();
		// Only paths under /api/ are routed, and the Host is ignored, so the media, files and docs
		// hosts share one table. substring(5) strips "/api/", turning "/api/post_item" into
		// "post_item".
		Handler handler = path.startsWith("/api/") ? routes.get(method + " " + path.substring(5)) : null;
		Object answer;
		int status = 200;
		if (handler == null) {
			status = 404;
			answer = fail("알 수 없는 요청입니다: " + method + " " + path);
		} else {
			try {
				// Building the Req inside the try means a malformed JSON body (ApiError) becomes a
				// success=false answer. An IOException while reading the body still leaves serve.
				Req req = new Req(ex, method);
				// Every handler runs under this lock, so handlers read and change Store without
				// locking of their own, and tests that hold the lock see a consistent store.
				synchronized (store) {
					answer = handler.handle(req);
				}
			} catch (ApiError e) {
				answer = fail(e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				answer = fail("서버 오류: " + e);
			}
		}
		// Reached when a handler returns null, for example a missing photo or attachment.
		if (answer == null) {
			status = 404;
			answer = fail("찾을 수 없습니다.");
		}
		// A 302 carries no body (length -1); the browser follows Location, as joinLink expects.
		if (answer instanceof Redirect) {
			System.out.println(method + " " + path + " -> 302");
			ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		byte[] body;
		String type;
		if (answer instanceof Binary) {
			body = ((Binary) answer).data;
			type = ((Binary) answer).type;
		} else {
			// Maps, JsonObjects and Lists nested in them all go through one Gson, so field names
			// of Store objects appear in the JSON as they are.
			body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		// Logs one line per request and appends the message when the answer is a Map with success
		// false.
		System.out.println(method + " " + path + " -> " + status
				+ (answer instanceof Map && Boolean.FALSE.equals(((Map<?, ?>) answer).get("success"))
						? " " + ((Map<?, ?>) answer).get("message") : ""));
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpExchange there is no body. Only an empty Binary reaches it, because a JSON
		// answer is never empty.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ------------------------------------------------------------------ request parameters

	/**
	 * The parameters of one request: query string plus JSON, form or multipart body. Names that
	 * come from the app's strings (key_, board_, cert_key_, param_, tag_, popup_ids) are looked up
	 * by their value (the name without the prefix) and by the name itself.
	 */
	private static final class Req {
		/**
		 * host is the raw Host header (it may be null) and is used only to build shareUrl's link.
		 */
		final String method, host;
		/**
		 * Values are Strings from the query, form or multipart fields; from a JSON body they may
		 * also be a List, a JsonObject or null (see plain).
		 */
		final Map<String, Object> p = new HashMap<>();
		/**
		 * Set only by a multipart part with a filename; when several are sent, the last one wins.
		 */
		String fileName;
		byte[] file;

		/**
		 * The query string is read first and the body second, so a body key overwrites a query key
		 * of the same name.
		 */
		Req(HttpExchange ex, String method) throws IOException {
			this.method = method;
			this.host = ex.getRequestHeaders().getFirst("Host");
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			// A missing header gives the string "null" rather than throwing, so such a request
			// falls through to the JSON or form branch.
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			} else if (body.length > 0) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				// A body starting with '{' is taken as JSON and anything else as form encoding; an
				// empty body adds nothing.
				if (text.startsWith("{")) {
					JsonObject json;
					try {
						// Text that starts with '{' but does not parse as an object becomes a "요청
						// 형식" refusal instead of a 500.
						json = JsonParser.parseString(text).getAsJsonObject();
					} catch (RuntimeException e) {
						throw new ApiError("요청 형식이 올바르지 않습니다.");
					}
					for (Map.Entry<String, JsonElement> e : json.entrySet()) {
						p.put(e.getKey(), plain(e.getValue()));
					}
				} else {
					parseForm(text);
				}
			}
		}

		/**
		 * "a=1&b" yields a="1" and b="". s() later reads "" as absent, while has() counts it as
		 * sent. A repeated key keeps its last value.
		 */
		private void parseForm(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				p.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		/** The app's upload: "--*****" parts, text fields and one "files[]" file. */
		private void parseMultipart(byte[] body, String type) {
			// Without a boundary the body is ignored entirely, so neither fields nor the file are
			// set.
			int b = type.indexOf("boundary=");
			if (b < 0) {
				return;
			}
			// Parts in the body are separated by "--" plus the boundary, so that prefix is what
			// the split uses.
			String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
			// ISO-8859-1 maps each byte to exactly one char and back, so file bytes survive the
			// string split and substring unchanged.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote(boundary))) {
				// Headers end at the first blank line. The preamble and the closing "--" fragment
				// have none and are skipped.
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4);
				// Drops the CRLF that sits in front of the next boundary, so it does not become
				// part of the field value or file.
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (filename.find()) {
					// Headers were read as ISO-8859-1; re-reading their bytes as UTF-8 restores a
					// Korean file name.
					fileName = new String(filename.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					file = bytes;
				} else {
					// Text fields are UTF-8 and are then URL-decoded as well, so a value sent
					// percent-encoded arrives plain.
					p.put(name.group(1), decode(new String(bytes, StandardCharsets.UTF_8)));
				}
			}
		}

		/**
		 * JSON numbers and booleans become their string form ("3", "true"), so s, b and l read
		 * JSON and form requests alike. Nested objects stay JsonObject for objects() and field().
		 */
		private static Object plain(JsonElement e) {
			if (e == null || e.isJsonNull()) {
				return null;
			}
			if (e.isJsonPrimitive()) {
				return e.getAsString();
			}
			if (e.isJsonArray()) {
				List<Object> list = new ArrayList<>();
				for (JsonElement x : e.getAsJsonArray()) {
					list.add(plain(x));
				}
				return list;
			}
			return e.getAsJsonObject();
		}

		/**
		 * For a name with one of these prefixes, the stripped name is tried first, then the full
		 * name. For example "key_user_name" looks up "user_name", then "key_user_name". The first
		 * matching prefix decides, and other names such as "popup_ids" are looked up as they are.
		 */
		Object raw(String name) {
			String[] prefixes = {"key_", "cert_key_", "board_", "param_", "tag_"};
			for (String prefix : prefixes) {
				if (name.startsWith(prefix)) {
					Object v = p.get(name.substring(prefix.length()));
					return v != null ? v : p.get(name);
				}
			}
			return p.get(name);
		}

		/**
		 * Returns null for a missing key, a blank value, the text "null", or a non-string value
		 * such as a list, so callers treat all of these as "not sent".
		 */
		String s(String name) {
			Object v = raw(name);
			if (v instanceof String) {
				String s = ((String) v).trim();
				return s.isEmpty() || s.equals("null") ? null : s;
			}
			return null;
		}

		String text(String name, String otherwise) {
			String v = s(name);
			return v == null ? otherwise : v;
		}

		/**
		 * Only "true", "1" or "Y" (case ignored for true and Y) count as true; "false", "N", "0",
		 * a blank value or a missing key all give false.
		 */
		boolean b(String name) {
			String v = s(name);
			return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("Y"));
		}

		/**
		 * Unlike s(), a key sent with an empty value counts. updateUser relies on this: sending
		 * key_job_title="" clears the job title to null.
		 */
		boolean has(String name) {
			return raw(name) != null;
		}

		/**
		 * parseDouble accepts "1700000000000", "1.7E12" or "3.9"; the cast truncates, so "3.9"
		 * gives 3. Missing or unparseable values give 0, which callers treat as "none" (no end
		 * time, first sync, default month).
		 */
		long l(String name) {
			String v = s(name);
			if (v == null) {
				return 0;
			}
			try {
				return (long) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * The narrowing cast keeps only the low 32 bits, so a value past int range wraps.
		 */
		int i(String name) {
			return (int) l(name);
		}

		/** A list of ids: a JSON array, or a string "a,b" or "[\"a\",\"b\"]". */
		List<String> list(String name) {
			// A JSON array keeps its non-null elements as strings. "[\"a\",\"b\"]" is parsed as
			// JSON, and "a, b,,c" gives [a, b, c]. Anything else gives an empty list.
			Object v = raw(name);
			List<String> out = new ArrayList<>();
			if (v instanceof List) {
				for (Object x : (List<?>) v) {
					if (x != null) {
						out.add(x.toString());
					}
				}
			} else if (v instanceof String && !((String) v).isBlank()) {
				String s = ((String) v).trim();
				if (s.startsWith("[")) {
					for (JsonElement x : JsonParser.parseString(s).getAsJsonArray()) {
						out.add(x.getAsString());
					}
				} else {
					for (String x : s.split(",")) {
						if (!x.isBlank()) {
							out.add(x.trim());
						}
					}
				}
			}
			return out;
		}

		/** A list of JSON objects (board_files, board_poll_items). */
		List<JsonObject> objects(String name) {
			// A JSON array sent as a string is parsed first; elements that are not objects are
			// dropped.
			Object v = raw(name);
			List<JsonObject> out = new ArrayList<>();
			if (v instanceof String && ((String) v).trim().startsWith("[")) {
				v = plain(JsonParser.parseString((String) v));
			}
			if (v instanceof List) {
				for (Object x : (List<?>) v) {
					if (x instanceof JsonObject) {
						out.add((JsonObject) x);
					}
				}
			}
			return out;
		}

		/**
		 * A missing, zero or negative limit means 20 per page.
		 */
		int limit() {
			int limit = i("key_board_list_limit");
			return limit <= 0 ? 20 : limit;
		}

		/**
		 * A negative offset is treated as the start of the list.
		 */
		int offset() {
			return Math.max(0, i("key_board_list_offset"));
		}
	}

	/** A field of one element of board_files or board_poll_items, by its string's name. */
	private static String field(JsonObject o, String name) {
		// "board_attach_file_name" reads "attach_file_name" when the object has that key and
		// otherwise keeps the full name. The "key_" check runs on the name left after the "board_"
		// step.
		String[] prefixes = {"board_", "key_"};
		for (String prefix : prefixes) {
			if (name.startsWith(prefix) && o.has(name.substring(prefix.length()))) {
				name = name.substring(prefix.length());
			}
		}
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/**
	 * '+' becomes a space; a malformed percent sequence makes the text come back unchanged rather
	 * than failing the request.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * Strips everything but digits, so phone numbers match whatever separators the app sends; null
	 * stays null.
	 */
	private static String digits(String phone) {
		return phone == null ? null : phone.replaceAll("[^0-9]", "");
	}

	// ------------------------------------------------------------------ answers

	private static Map<String, Object> ok() {
		// LinkedHashMap keeps "success" as the first key in the JSON, ahead of anything callers
		// add.
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", true);
		return m;
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = ok();
		m.put(key, value);
		return m;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", false);
		m.put("message", message);
		return m;
	}

	/** A paged list answer: total of all, records of the page. */
	private static Map<String, Object> page(List<?> all, Req r) {
		// total counts the whole list before paging, so the app can tell how many pages remain.
		Map<String, Object> m = ok("total", all.size());
		m.put("records", slice(all, r.offset(), r.limit()));
		return m;
	}

	/**
	 * With 25 items, offset 20 and limit 20 the result is items 20 to 24; with offset 30 it is
	 * empty. The sublist is copied, so later changes to all do not reach the answer.
	 */
	private static <T> List<T> slice(List<T> all, int offset, int limit) {
		if (offset >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
	}

	/**
	 * Serializes a Store object into a tree, so callers can add or remove properties before it is
	 * sent.
	 */
	private JsonObject tree(Object o) {
		return gson.toJsonTree(o).getAsJsonObject();
	}

	/**
	 * 16 random bytes written as two lowercase hex digits each, giving 32 characters.
	 */
	private static String newToken() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/**
	 * Each character is picked independently and uniformly from the alphabet; sendSmsCode uses 6
	 * digits and invite uses 8 characters.
	 */
	private static String newCode(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ who is asking

	/** The user of a request: known userId, a device registered to them, and that device's token. */
	private User me(Req r) {
		// A request is accepted only if userId names a user in use, deviceId is one of that user's
		// devices, and token equals that device's token. The errors come in that order. A missing
		// token fails the equals and reads as expired.
		User u = r.s("userId") == null ? null : store.users.get(r.s("userId"));
		if (u == null || !u.inUse) {
			throw new ApiError("등록되지 않은 사용자입니다. 다시 인증해 주세요.");
		}
		Device d = device(u, r);
		if (!d.token.equals(r.s("token"))) {
			throw new ApiError("인증 정보가 만료되었습니다. 다시 인증해 주세요.");
		}
		return u;
	}

	private Device device(User u, Req r) {
		// Looks only at the given user's devices, so a deviceId registered to someone else is
		// refused as unknown.
		Device d = r.s("deviceId") == null ? null : u.devices.get(r.s("deviceId"));
		if (d == null) {
			throw new ApiError("등록되지 않은 기기입니다. 다시 인증해 주세요.");
		}
		return d;
	}

	private User userParam(String userId) {
		// A user who is not in use, for example after leaving the service, reads as not found.
		User u = userId == null ? null : store.users.get(userId);
		if (u == null || !u.inUse) {
			throw new ApiError("사용자 정보를 찾을 수 없습니다.");
		}
		return u;
	}

	private Group groupParam(Req r) {
		String id = r.s("groupId");
		// A deleted group keeps its entry with inUse false and is refused here as not found.
		Group g = id == null ? null : store.groups.get(id);
		if (g == null || !g.inUse) {
			throw new ApiError("그룹 정보를 찾을 수 없습니다.");
		}
		return g;
	}

	private Article articleParam(Req r, User me) {
		String id = r.s("articleId");
		// Existence is checked before rights, so a missing article and an unreadable one give
		// different messages.
		Article a = id == null ? null : store.articles.get(id);
		if (a == null) {
			throw new ApiError("게시글을 찾을 수 없습니다.");
		}
		if (!canRead(a, me)) {
			throw new ApiError("그룹 멤버만 볼 수 있는 게시글입니다.");
		}
		return a;
	}

	private boolean canRead(Group g, User me) {
		// A public group is readable by anyone; any other group needs a role other than V (leader,
		// member or subscriber).
		return g.publicGroup || !"V".equals(store.role(g.groupId, me.userId));
	}

	private boolean canRead(Article a, User me) {
		// An article with no board, such as a manual document, is readable by anyone. One whose
		// board's group is gone or deleted is hidden from everyone.
		Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
		return a.boardId == null || (g != null && g.inUse && canRead(g, me));
	}

	private boolean isLeader(Group g, User me) {
		return "A".equals(store.role(g.groupId, me.userId));
	}

	private boolean pushAllowed(User u, String key) {
		// Keys are "DEVICE", "MESSAGE", "CALENDAR", "ARTICLE" or "ARTICLE:" plus a groupId. A key
		// that was never set counts as allowed, so notifications start switched on.
		return u.push.getOrDefault(key, true);
	}

	// ------------------------------------------------------------------ views (app's data classes)

	/**
	 * ContactItem; a mobile number the person keeps private is left out for others. Name and job
	 * title are the person's to edit (editable) unless the company verified them as its employee.
	 */
	private JsonObject contact(User u, User viewer) {
		// Starts from every serialized field of the user and then adjusts it for the app.
		// installed is true once the person has any registered device.
		JsonObject o = tree(u);
		o.addProperty("installed", !u.devices.isEmpty());
		o.addProperty("editable", !u.verifiedEmployee);
		if (u.photo != null) {
			// The stored photo bytes go out base64-encoded, the same encoding changePhoto reads
			// back.
			o.addProperty("thumbnail", Base64.getEncoder().encodeToString(u.photo));
		}
		// The number is removed only for a different viewer; a null viewer, or the person viewing
		// themselves, sees it.
		if (viewer != null && viewer != u && !u.mobilePhoneNoOpenAgree) {
			o.remove("mobilePhoneNo");
		}
		return o;
	}

	private List<JsonObject> contacts(List<User> users, User viewer) {
		List<JsonObject> list = new ArrayList<>();
		for (User u : users) {
			list.add(contact(u, viewer));
		}
		return list;
	}

	/** ImageItem of a person's photo (type T, kept in the app's tb_photo). */
	private Map<String, Object> userImage(User u) {
		// inUse false with null content is how a removed photo is reported after resetPhoto.
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("imageId", u.userId);
		m.put("imageType", "T");
		m.put("content", u.photo == null ? null : Base64.getEncoder().encodeToString(u.photo));
		m.put("chgDttm", u.photoDttm);
		m.put("inUse", u.photo != null);
		return m;
	}

	/** ImageItem of a group's picture (type P, kept in the app's tb_photo_group). */
	private Map<String, Object> groupImage(Group g) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("imageId", g.groupId);
		m.put("imageType", "P");
		// A group picture is stored as the base64 text saveGroup received, so it goes out
		// unchanged, unlike a user photo, which is kept as bytes.
		m.put("content", g.photo);
		m.put("chgDttm", g.photoDttm);
		m.put("inUse", g.photo != null);
		return m;
	}

	/** GroupItem as seen by one user; inUse false tells the app to drop a group it has left. */
	private JsonObject groupView(Group g, User viewer, boolean inUse) {
		JsonObject o = tree(g);
		// The caller's inUse (for example a membership that has ended) and the group's own inUse
		// must both be true; a deleted group shows false to its former members.
		o.addProperty("inUse", inUse && g.inUse);
		// Leader plus members; subscribers are counted separately on the next line.
		o.addProperty("memberCount", store.groupMembers(g.groupId, "A").size() + store.groupMembers(g.groupId, "M").size());
		o.addProperty("subscriberCount", store.groupMembers(g.groupId, "S").size());
		User leader = store.users.get(g.userId);
		o.addProperty("groupOwner", leader == null ? null : leader.name);
		o.addProperty("lastArticleDttm", store.lastArticleDttm(g.groupId));
		// Inverted from the push setting: a group whose article push is switched off reports true.
		o.addProperty("isPushCutOff", !pushAllowed(viewer, "ARTICLE:" + g.groupId));
		return o;
	}

	/** Rights of a user on a board: the leader has the M rights, members the G rights. */
	private boolean right(Board b, User me, char what) {
		// Subscribers and visitors get false for 'w', 'r' and 'a'. Any other letter returns the
		// board's share flag whatever the role. Example: writeG false and writeM true lets the
		// leader write but not members.
		String role = store.role(b.groupId, me.userId);
		boolean leader = role.equals("A"), member = role.equals("M");
		switch (what) {
			case 'w':
				return leader ? b.writeM : member && b.writeG;
			case 'r':
				return leader ? b.replyM : member && b.replyG;
			case 'a':
				return leader ? b.attachM : member && b.attachG;
			default:
				return b.share;
		}
	}

	/** BoardItem with the viewer's rights. */
	private Map<String, Object> boardItem(Board b, User me) {
		// The viewer-specific rights come from right(), while the G flags and share are the
		// board's own settings. The hidden-writer, end-date and alarm flags are fixed.
		Group g = store.groups.get(b.groupId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("boardId", b.boardId);
		m.put("boardName", b.boardName);
		m.put("displayOrder", b.displayOrder);
		m.put("attachAllowed", right(b, me, 'a'));
		m.put("attachAllowedG", b.attachG);
		m.put("replyAllowedG", b.replyG);
		m.put("writeAllowed", right(b, me, 'w'));
		m.put("writeAllowedG", b.writeG);
		m.put("shareAllowed", b.share);
		m.put("writerHidden", false);
		m.put("replyWriterHidden", false);
		m.put("enddateAllowed", true);
		m.put("alarmAllowed", true);
		m.put("groupId", b.groupId);
		m.put("groupName", g == null ? null : g.groupName);
		m.put("evalType", b.evalType);
		return m;
	}

	private static String pollStatus(Article a) {
		// An endDttm of 0 means no end. Otherwise a started poll whose end time has passed is
		// CLOSED, and one not yet started is PREPARING whatever its end time.
		if (a.poll == null) {
			return null;
		}
		if (!a.poll.started) {
			return "PREPARING";
		}
		if (a.poll.endDttm > 0 && Store.now() > a.poll.endDttm) {
			return "CLOSED";
		}
		return "PROCEEDING";
	}

	private static Set<String> voters(Article a) {
		// The union across all options, in first-seen order; a user counted under two options
		// appears once.
		Set<String> all = new LinkedHashSet<>();
		for (PollOption o : a.options) {
			all.addAll(o.voters);
		}
		return all;
	}

	/** Likes for LIKE and VOTE articles, voters for a POLL. */
	private static int likeCount(Article a) {
		// For a POLL the count is distinct voters; LIKE and VOTE articles count likers.
		return "POLL".equals(a.evalType) ? voters(a).size() : a.likers.size();
	}

	private static boolean evaluated(Article a, User me) {
		return "POLL".equals(a.evalType) ? voters(a).contains(me.userId) : a.likers.contains(me.userId);
	}

	/** PollItem list; counts show when results are open, to the writer, or once the poll is closed. */
	private List<Map<String, Object>> pollItems(Article a, User me) {
		// Others get a count of 0 on every item while results are hidden, but evaluated still
		// marks their own choice.
		boolean show = a.poll != null && (a.poll.openResult || me.userId.equals(a.userId) || "CLOSED".equals(pollStatus(a)));
		List<Map<String, Object>> list = new ArrayList<>();
		for (PollOption o : a.options) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("itemId", o.itemId);
			m.put("itemValue", o.itemValue);
			m.put("evaluated", o.voters.contains(me.userId));
			m.put("count", show ? o.voters.size() : 0);
			list.add(m);
		}
		return list;
	}

	/**
	 * Only double-quoted absolute http or https sources are picked up; relative or single-quoted
	 * src values are skipped.
	 */
	private static List<String> images(String html) {
		List<String> list = new ArrayList<>();
		if (html != null) {
			Matcher m = Pattern.compile("<img[^>]+src=\"(https?://[^\"]+)\"").matcher(html);
			while (m.find()) {
				list.add(m.group(1));
			}
		}
		return list;
	}

	/** PostItem: one row of an article list. */
	private JsonObject postItem(Article a, User me) {
		// Rows are built from the store on each call, with rights and read state as seen by me.
		Board b = a.boardId == null ? null : store.boards.get(a.boardId);
		Group g = b == null ? null : store.groups.get(b.groupId);
		User writer = store.users.get(a.userId);
		JsonObject o = new JsonObject();
		o.addProperty("articleId", a.articleId);
		// An article tied to a known manual node shows the node's name instead of the writer's.
		o.addProperty("name", a.nodeId != null && store.manualNodes.containsKey(a.nodeId)
				? store.manualNodes.get(a.nodeId).nodeName : writer == null ? null : writer.name);
		o.addProperty("writer", writer == null ? null : writer.name);
		o.addProperty("userId", a.userId);
		o.addProperty("orgName", writer == null ? null : Store.orgName(writer));
		o.addProperty("title", a.title);
		o.addProperty("content", a.content);
		o.addProperty("boardId", a.boardId);
		o.addProperty("boardName", b == null ? null : b.boardName);
		o.addProperty("groupName", g == null ? null : g.groupName);
		o.addProperty("boardType", g == null ? null : g.boardType);
		// no nodeId: in the e-manual list an entry with one is a folder, a document has none
		List<String> images = images(a.content);
		// A stored thumbnail wins; otherwise the first image found in the content is used, and
		// null if there is none.
		o.addProperty("thumbnailUrl", a.thumbnailUrl != null ? a.thumbnailUrl : images.isEmpty() ? null : images.get(0));
		o.add("images", gson.toJsonTree(images));
		o.addProperty("status", pollStatus(a));
		o.addProperty("evalType", a.evalType);
		o.addProperty("likeCnt", likeCount(a));
		o.addProperty("evaluated", evaluated(a, me));
		o.addProperty("readCnt", a.readers.size());
		o.addProperty("read", a.readers.contains(me.userId));
		o.addProperty("replyCnt", a.replies.size());
		o.addProperty("fileCnt", a.files.size());
		o.addProperty("regDttm", a.regDttm);
		o.addProperty("pinned", a.pinned);
		o.addProperty("readCntHidden", a.readCntHidden);
		o.addProperty("isOg", a.ogUrl != null);
		o.addProperty("ogUrl", a.ogUrl);
		o.addProperty("ogTitle", a.ogTitle);
		o.addProperty("ogImage", a.ogImage);
		o.addProperty("ogDescription", a.ogDescription);
		User recipient = a.recipientId == null ? null : store.users.get(a.recipientId);
		if (recipient != null) {
			o.addProperty("recipientId", recipient.userId);
			o.addProperty("recipientName", recipient.name);
			o.addProperty("recipientOrg", Store.orgName(recipient));
		}
		// Rights are added only for an article on a board; manual documents carry none.
		if (b != null) {
			o.addProperty("attachAllowed", right(b, me, 'a'));
			o.addProperty("replyAllowed", right(b, me, 'r'));
			o.addProperty("shareAllowed", b.share);
		}
		return o;
	}

	/** BoardArticleContents; a POLL also carries "poll" and the items in article.evaluation. */
	private Map<String, Object> articleContents(Article a, User me) {
		// The article's own serialized fields are extended with computed counts, while rights and
		// group names sit beside it in the outer record.
		Board b = a.boardId == null ? null : store.boards.get(a.boardId);
		Group g = b == null ? null : store.groups.get(b.groupId);
		User writer = store.users.get(a.userId);
		JsonObject article = tree(a);
		article.addProperty("writer", writer == null ? null : writer.name);
		article.addProperty("orgName", writer == null ? null : Store.orgName(writer));
		article.addProperty("readCnt", a.readers.size());
		article.addProperty("likeCnt", likeCount(a));
		article.addProperty("evaluated", evaluated(a, me));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("isGroupOwner", g != null && isLeader(g, me));
		m.put("attachAllowed", b != null && right(b, me, 'a'));
		m.put("replyAllowed", b != null && right(b, me, 'r'));
		m.put("shareAllowed", b != null && b.share);
		m.put("article", article);
		m.put("files", a.files);
		m.put("replies", a.replies);
		m.put("groupId", g == null ? null : g.groupId);
		m.put("groupName", g == null ? null : g.groupName);
		m.put("boardName", b == null ? null : b.boardName);
		// Poll items are computed for the viewer by pollItems, so hidden counts stay 0 for others
		// here too.
		if (a.poll != null) {
			article.add("evaluation", gson.toJsonTree(pollItems(a, me)));
			article.addProperty("bOpenMember", a.poll.openParticipant);
			m.put("poll", a.poll);
		}
		return m;
	}

	/** A document written as ResponseArticleContent. */
	private Map<String, Object> doc(Req r, String key) {
		// The user is authenticated only to refuse unregistered callers; its result is not used.
		// The key must exist in Store.docs.
		me(r);
		Store.Doc d = store.docs.get(key);
		Map<String, Object> article = new LinkedHashMap<>();
		article.put("articleId", key);
		article.put("title", d.title);
		article.put("content", d.content);
		article.put("regDttm", d.chgDttm);
		article.put("chgDttm", d.chgDttm);
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("article", article);
		return ok("record", record);
	}

	// ------------------------------------------------------------------ certification

	private Object usePolicy(Req r) {
		// There is no me(r) here: the terms are answered before the person has a userId or token.
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("terms", store.docs.get("use_terms").content);
		record.put("privacy", store.docs.get("privacy").content);
		record.put("privacy_guide", store.docs.get("privacy_guide").content);
		return ok("record", record);
	}

	/** POST api_user_verify: makes a new SMS code for the phone; record null means "sent". */
	private Object sendSmsCode(Req r) {
		// After stripping separators the phone needs at least 10 digits; "010-1234-5678" gives 11.
		// A phone already registered must come with its registered name.
		String name = r.s("name");
		String phone = digits(r.s("cert_key_phone_no"));
		if (name == null || phone == null || phone.length() < 10) {
			throw new ApiError("이름과 휴대폰 번호를 정확히 입력해 주세요.");
		}
		User known = store.userByPhone(phone);
		if (known != null && !known.name.equals(name)) {
			throw new ApiError("등록된 이름과 휴대폰 번호가 일치하지 않습니다.");
		}
		// Storing under the phone replaces any earlier code for it, together with its verified
		// flag, so only the newest code counts.
		SmsCode sc = new SmsCode();
		sc.phone = phone;
		sc.name = name;
		sc.code = newCode(6, "0123456789");
		sc.expires = Store.now() + 5 * MINUTE;
		store.smsCodes.put(phone, sc);
		// Printing the code, together with lastSmsCode, is how a tester learns it.
		System.out.println("SMS code for " + phone + ": " + sc.code);
		return ok();
	}

	/** The SMS code of a phone once it was confirmed with GET api_user_verify. */
	private SmsCode verifiedCode(String phone) {
		// Only a code that checkSmsCode marked verified passes. Its expiry is not checked again
		// here.
		SmsCode sc = phone == null ? null : store.smsCodes.get(phone);
		if (sc == null || !sc.verified) {
			throw new ApiError("휴대폰 인증을 먼저 완료해 주세요.");
		}
		return sc;
	}

	/** GET api_user_verify: checks the code the user typed. */
	private Object checkSmsCode(Req r) {
		// Expiry is tested before the code itself, so an expired code is reported as expired even
		// when it is wrong.
		String phone = digits(r.s("cert_key_phone_no"));
		SmsCode sc = phone == null ? null : store.smsCodes.get(phone);
		if (sc == null) {
			throw new ApiError("인증번호를 먼저 요청해 주세요.");
		}
		if (Store.now() > sc.expires) {
			throw new ApiError("인증 시간이 지났습니다. 인증번호를 다시 요청해 주세요.");
		}
		if (!sc.code.equals(r.s("cert_key_verify_code"))) {
			throw new ApiError("인증번호가 일치하지 않습니다.");
		}
		// The entry stays in the store after this; validate_1, validate_2 and register read the
		// verified flag, and register finally removes it.
		sc.verified = true;
		return ok();
	}

	/**
	 * One choice shown on the app's user-type screen: its code, label and the prompt for the
	 * number it asks for.
	 */
	private static Map<String, Object> userType(String type, String value, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userType", type);
		m.put("value", value);
		m.put("message", message);
		return m;
	}

	/** GET api_user_validate_1: who this phone is (UserValidation) and which user types it may take. */
	private Object validateUser(Req r) {
		// The phone must be verified first, and a known phone must match the typed name.
		String name = r.s("key_user_name");
		String phone = digits(r.s("cert_key_phone_no"));
		verifiedCode(phone);
		User u = store.userByPhone(phone);
		if (u != null && !u.name.equals(name)) {
			throw new ApiError("등록된 이름과 휴대폰 번호가 일치하지 않습니다.");
		}
		Map<String, Object> record = new LinkedHashMap<>();
		List<Map<String, Object>> types = new ArrayList<>();
		// userId only for a person who registered before (a new device): the app then goes on to
		// api_user_validate_2 at once with it; others choose their type and enter a number or code.
		if (u != null && "E".equals(u.userType)) {
			// The userId is given only when terms were agreed before, which marks a returning
			// registration; someone seeded but never registered gets null and is asked for the
			// employee number.
			record.put("userId", u.termsAgree ? u.userId : null);
			record.put("userType", "E");
			record.put("privacy3rdOfferAgreement", store.privacy3rdOfferAgreement);
			types.add(userType("E", "임직원", "사번을 입력해 주세요."));
		} else {
			if (u != null) {
				record.put("userId", u.termsAgree ? u.userId : null);
				record.put("userType", u.userType);
			}
			types.add(userType("G", "일반 회원", null));
			types.add(userType("P", "그룹 초대 회원", "그룹 초대코드를 입력해 주세요."));
		}
		record.put("userTypes", types);
		return ok("record", record);
	}

	private Invite validInvite(String code) {
		// Codes are uppercased first, so "abcd2345" finds the stored "ABCD2345" that newCode
		// produced. An invite whose end time has passed, or whose group id is not in the store, is
		// refused.
		Invite inv = code == null ? null : store.invites.get(code.toUpperCase());
		if (inv == null || inv.endDttm < Store.now() || !store.groups.containsKey(inv.groupId)) {
			throw new ApiError("초대코드가 올바르지 않거나 기간이 지났습니다.");
		}
		return inv;
	}

	/** GET api_user_validate_2: checks the employee number or invite code; record is the person to register. */
	private Object validateUserType(Req r) {
		// A missing user type reads as "" and falls to the default branch's refusal.
		String name = r.s("key_user_name");
		String phone = digits(r.s("cert_key_phone_no"));
		String type = r.text("cert_key_user_type", "");
		verifiedCode(phone);
		User known = store.userByPhone(phone);
		if (known != null && !known.name.equals(name)) {
			throw new ApiError("등록된 이름과 휴대폰 번호가 일치하지 않습니다.");
		}
		// A person who registered before comes back with the userId of api_user_validate_1.
		boolean again = known != null && known.termsAgree && known.userId.equals(r.s("userId"));
		switch (type) {
			case "E":
				if (known == null || !"E".equals(known.userType)) {
					throw new ApiError("임직원 정보를 찾을 수 없습니다.");
				}
				// The employee number is compared ignoring case.
				if (!again && !known.employeeNo.equalsIgnoreCase(r.text("cert_key_sabeon", ""))) {
					throw new ApiError("사번이 일치하지 않습니다.");
				}
				return ok("record", contact(known, known));
			case "P":
				if (!again) {
					validInvite(r.s("key_group_invite_code"));
				}
				break;
			case "G":
				break;
			default:
				throw new ApiError("회원 유형을 선택해 주세요.");
		}
		// Someone stored as an employee cannot register as a general or invited member.
		if (known != null && "E".equals(known.userType)) {
			throw new ApiError("임직원으로 인증해 주세요.");
		}
		// The draft is not stored; a new person only exists once register runs.
		User draft = new User();
		if (known != null) {
			draft = known;
		} else {
			draft.name = name;
			draft.mobilePhoneNo = phone;
		}
		JsonObject record = contact(draft, draft);
		record.addProperty("userType", type);
		return ok("record", record);
	}

	/** POST api_user_register: creates or updates the person and registers this device with a new token. */
	private Object register(Req r) {
		// Registration needs, in order: a verified phone, the same SMS code again, a deviceId, and
		// both required agreements.
		String phone = digits(r.s("cert_key_phone_no"));
		SmsCode sc = verifiedCode(phone);
		if (!sc.code.equals(r.s("cert_key_verify_code"))) {
			throw new ApiError("인증번호가 일치하지 않습니다. 다시 인증해 주세요.");
		}
		String deviceId = r.s("deviceId");
		if (deviceId == null) {
			throw new ApiError("기기 정보를 확인할 수 없습니다.");
		}
		if (!r.b("key_terms_agree") || !r.b("key_privacy_agree")) {
			throw new ApiError("필수 약관에 동의해 주세요.");
		}
		String type = r.text("userType", "G");
		User u = store.userByPhone(phone);
		// A userId, if sent, must belong to the phone's user, so a device cannot register itself
		// under someone else's id.
		if (r.s("userId") != null && (u == null || !u.userId.equals(r.s("userId")))) {
			throw new ApiError("사용자 정보가 일치하지 않습니다.");
		}
		long t = Store.now();
		Group joinGroup = null;
		if (u != null && "E".equals(u.userType)) {
			// An employee must accept third-party provision only while the store has an agreement
			// text; the profile fields of employees are left as stored.
			if (store.privacy3rdOfferAgreement != null && !r.b("cert_key_3rd_offer")) {
				throw new ApiError("제3자 정보 제공에 동의해 주세요.");
			}
			u.privacy3rdOfferAgree = true;
		} else {
			if (type.equals("E")) {
				throw new ApiError("임직원 정보를 찾을 수 없습니다.");
			}
			// A person registered before (api_user_validate_2 took their userId) sends no code again.
			if (type.equals("P") && !(u != null && u.termsAgree)) {
				joinGroup = store.groups.get(validInvite(r.s("key_group_invite_code")).groupId);
			}
			if (u == null) {
				u = new User();
				// The short id is the userId with its first character replaced by "W".
				// displayOrder is taken before the put, so a store with 5 users gives 6.
				u.userId = store.nextId("u");
				u.shortUserId = "W" + u.userId.substring(1);
				u.mobilePhoneNo = phone;
				u.regDttm = t;
				u.displayOrder = store.users.size() + 1;
				store.users.put(u.userId, u);
			}
			// Every non-employee registration overwrites these fields, so a field the request
			// leaves out becomes null.
			u.userType = type;
			u.name = r.text("name", sc.name);
			u.jobTitle = r.s("jobTitle");
			u.level1 = r.s("level1");
			u.level2 = r.s("level2");
			u.level3 = r.s("level3");
			u.level4 = r.s("level4");
			u.level5 = r.s("level5");
		}
		u.inUse = true;
		u.termsAgree = true;
		u.privacyAgree = true;
		u.teenagerCertification = r.b("key_teenager_certification");
		u.privacyAgreeSelect = r.b("key_privacy_agree_select");
		u.mobilePhoneNoOpenAgree = r.b("cert_key_phone_open");
		u.pushAgree = r.b("key_push_agree");
		u.chgDttm = t;
		// A device belongs to one person: an earlier registration of it goes away.
		for (User other : store.users.values()) {
			other.devices.remove(deviceId);
		}
		Device d = new Device();
		d.deviceId = deviceId;
		d.token = newToken();
		d.pushToken = r.s("pushToken");
		d.appVersion = r.s("key_app_version");
		d.model = r.s("key_device_model");
		d.osType = r.s("key_os_type");
		d.osVersion = r.s("key_os_version");
		d.marketType = r.s("key_market_type");
		d.regDttm = t;
		u.devices.put(deviceId, d);
		noteVersion(d.appVersion);
		// Joining happens only for someone not yet in the group, so an existing member or leader
		// keeps their role.
		if (joinGroup != null && "V".equals(store.role(joinGroup.groupId, u.userId))) {
			store.join(joinGroup.groupId, u.userId, "M");
		}
		// The code cannot be reused: a second registration must request and verify a new one.
		store.smsCodes.remove(phone);
		Map<String, Object> m = ok("token", d.token);
		m.put("record", contact(u, u));
		return m;
	}

	private void noteVersion(String version) {
		// Versions are compared as decimal numbers; one such as "1.2.3" that does not parse counts
		// as 0 and so never becomes the latest.
		if (version != null && versionNumber(version) > versionNumber(store.appVersionLatest)) {
			store.appVersionLatest = version;
		}
	}

	private static double versionNumber(String version) {
		try {
			return Double.parseDouble(version);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** PUT api_device_check: the device's token and the person's app settings (AppInfo). */
	private Object deviceCheck(Req r) {
		// The token is unchanged; this only refreshes the push token and app version, if sent, and
		// reports settings.
		User u = me(r);
		Device d = device(u, r);
		if (r.s("pushToken") != null) {
			d.pushToken = r.s("pushToken");
		}
		if (r.s("key_app_version") != null) {
			d.appVersion = r.s("key_app_version");
			noteVersion(d.appVersion);
		}
		boolean employee = "E".equals(u.userType);
		// Every search and manual option follows the employee flag; csManual is always false.
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("searchAddress", employee);
		options.put("searchOrg", employee);
		options.put("searchName", employee);
		options.put("eManual", employee);
		options.put("ideologyGroupSearch", employee);
		options.put("csManual", false);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("appVersion", store.appVersionLatest);
		info.put("appVersionLeast", store.appVersionLeast);
		info.put("userType", u.userType);
		info.put("options", options);
		info.put("isLock", u.locked);
		info.put("isDormant", u.dormant);
		info.put("verifiedEmployee", u.verifiedEmployee);
		info.put("jobTitle", u.jobTitle);
		info.put("level1", u.level1);
		info.put("level2", u.level2);
		info.put("level3", u.level3);
		info.put("level4", u.level4);
		info.put("level5", u.level5);
		info.put("shortUserId", u.shortUserId);
		info.put("orgName", Store.orgName(u));
		info.put("passwordDisabled", false);
		Map<String, Object> m = ok("token", d.token);
		m.put("record", info);
		return m;
	}

	private Object setDevicePassword(Req r) {
		// The password is kept per device exactly as sent, and setting it counts as an unlock at
		// this moment.
		Device d = device(me(r), r);
		String password = r.s("devicePassword");
		if (password == null) {
			throw new ApiError("비밀번호를 입력해 주세요.");
		}
		d.password = password;
		d.unlockDttm = Store.now();
		return ok();
	}

	/** Without devicePassword: whether one is set (record.devicePassword); with it: whether it matches. */
	private Object verifyDevicePassword(Req r) {
		// Without a password, the stored one (or null) is returned so the app can tell whether one
		// is set; with one, a mismatch or an unset password is refused.
		User u = me(r);
		Device d = device(u, r);
		String password = r.s("devicePassword");
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("userId", u.userId);
		record.put("userType", u.userType);
		if (password == null) {
			record.put("devicePassword", d.password);
			return ok("record", record);
		}
		if (d.password == null) {
			throw new ApiError("등록된 비밀번호가 없습니다.");
		}
		if (!d.password.equals(password)) {
			throw new ApiError("비밀번호가 일치하지 않습니다.");
		}
		d.unlockDttm = Store.now();
		return ok("record", record);
	}

	/** POST api_unlock_time: record is when this device was last unlocked through the server. */
	private Object unlockTime(Req r) {
		// Reports the device's unlockDttm as stored; it changes only through setDevicePassword and
		// a successful verification.
		return ok("record", device(me(r), r).unlockDttm);
	}

	private Object authDoubleCheck(Req r) {
		// Only the presence of both values is checked; their contents are not examined.
		if (r.s("sid") == null || r.s("adata") == null) {
			throw new ApiError("앱 무결성 정보를 확인할 수 없습니다.");
		}
		return ok();
	}

	/** POST api_media_system_check (media host): status 0 = service open, else url is a notice page. */
	private Object systemCheck(Req r) {
		// Needs no user. status is 1 exactly when the store holds a notice URL.
		Map<String, Object> m = ok("status", store.systemNoticeUrl == null ? 0 : 1);
		m.put("url", store.systemNoticeUrl);
		return m;
	}

	private Object privacyConsent(Req r) {
		// Accepting again updates the consent time; nothing is ever set back to false here.
		User u = me(r);
		u.privacyChgDttm = Store.now();
		u.privacyAgree = true;
		return ok();
	}

	/** DELETE api_service_leave: the person's devices go; a non-employee also leaves every group. */
	private Object leaveService(Req r) {
		// Clearing devices ends every session of the person. An employee keeps the account and
		// memberships; anyone else leaves each group and is marked not in use.
		User u = me(r);
		u.devices.clear();
		u.chgDttm = Store.now();
		if (!"E".equals(u.userType)) {
			for (Group g : store.groupsOf(u.userId)) {
				store.leave(g.groupId, u.userId);
			}
			u.inUse = false;
		}
		return ok();
	}

	private Object resetWebPassword(Req r) {
		User u = me(r);
		// The password is only generated and printed; nothing stores it, so the success answer is
		// the whole effect here.
		String password = newCode(8, "abcdefghjkmnpqrstuvwxyz23456789");
		System.out.println("Web password for " + u.userId + " (" + u.mobilePhoneNo + "): " + password);
		return ok("message", "임시 비밀번호를 휴대폰 문자로 보냈습니다.");
	}

	/**
	 * One row of the push-settings list; groupId is null for the four global kinds.
	 */
	private static Map<String, Object> push(String type, String groupId, String from, boolean allowed) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("pushType", type);
		m.put("groupId", groupId);
		m.put("from", from);
		m.put("allowed", allowed);
		return m;
	}

	private Object pushSettings(Req r) {
		// The four global kinds come first, then one ARTICLE row per group the user is in.
		User u = me(r);
		List<Map<String, Object>> list = new ArrayList<>();
		// the app tells the fixed entries apart by their "from" label (Push.PUSH_FROM_*)
		list.add(push("DEVICE", null, "전체", pushAllowed(u, "DEVICE")));
		list.add(push("MESSAGE", null, "메시지", pushAllowed(u, "MESSAGE")));
		list.add(push("CALENDAR", null, "일정", pushAllowed(u, "CALENDAR")));
		list.add(push("ARTICLE", null, "게시글", pushAllowed(u, "ARTICLE")));
		for (Group g : store.groupsOf(u.userId)) {
			list.add(push("ARTICLE", g.groupId, g.groupName, pushAllowed(u, "ARTICLE:" + g.groupId)));
		}
		Map<String, Object> m = ok("total", list.size());
		m.put("records", list);
		return m;
	}

	private Object changePushSetting(Req r) {
		User u = me(r);
		// Only the four global kinds are accepted; any other value, or none, is refused.
		String type = r.s("key_push_type");
		if (type == null || !List.of("DEVICE", "MESSAGE", "CALENDAR", "ARTICLE").contains(type)) {
			throw new ApiError("알림 종류를 확인해 주세요.");
		}
		String groupId = r.s("groupId");
		if (groupId != null && "V".equals(store.role(groupId, u.userId))) {
			throw new ApiError("가입한 그룹의 알림만 바꿀 수 있습니다.");
		}
		// With a group the key becomes type plus ":" plus groupId, for example "ARTICLE:g3", the
		// key groupView and boards read.
		u.push.put(groupId == null ? type : type + ":" + groupId, r.b("key_push_allowed"));
		return ok();
	}

	// ------------------------------------------------------------------ people

	private Object getUser(Req r) {
		User me = me(r);
		// Without key_contact_id the caller's own profile is returned.
		return ok("record", contact(userParam(r.text("key_contact_id", me.userId)), me));
	}

	/** PUT api_user: the profile fields that were sent. */
	private Object updateUser(Req r) {
		User u = me(r);
		// A field changes only if its key was sent (has); the name may not be cleared, while other
		// fields can be cleared by sending an empty value. The phone uses s(), so an empty one
		// leaves it as it was.
		if (r.has("key_user_name")) {
			if (r.s("key_user_name") == null) {
				throw new ApiError("이름을 입력해 주세요.");
			}
			u.name = r.s("key_user_name");
		}
		if (r.has("key_job_title")) {
			u.jobTitle = r.s("key_job_title");
		}
		if (r.s("cert_key_phone_no") != null) {
			u.mobilePhoneNo = digits(r.s("cert_key_phone_no"));
		}
		if (r.has("cert_key_phone_open")) {
			u.mobilePhoneNoOpenAgree = r.b("cert_key_phone_open");
		}
		if (r.has("key_office_no")) {
			u.officePhoneNo = r.s("key_office_no");
		}
		if (r.has("key_profile_birthday")) {
			u.birthday = r.s("key_profile_birthday");
		}
		if (r.has("key_profile_solar")) {
			u.solar = r.b("key_profile_solar");
		}
		if (r.has("key_profile_motto")) {
			u.motto = r.s("key_profile_motto");
		}
		// Sending level1 replaces all nine levels at once, so a level the request leaves out
		// becomes null.
		if (r.has("level1")) {
			u.level1 = r.s("level1");
			u.level2 = r.s("level2");
			u.level3 = r.s("level3");
			u.level4 = r.s("level4");
			u.level5 = r.s("level5");
			u.level6 = r.s("level6");
			u.level7 = r.s("level7");
			u.level8 = r.s("level8");
			u.level9 = r.s("level9");
		}
		u.chgDttm = Store.now();
		return ok("record", contact(u, u));
	}

	private Object contactPhoto(Req r) {
		User me = me(r);
		User u = userParam(r.text("key_contact_id", me.userId));
		// No photo makes serve answer 404.
		if (u.photo == null) {
			return null;
		}
		// Bytes 1 to 3 of a PNG file are "PNG" in its signature; anything else is served as JPEG.
		boolean png = u.photo.length > 3 && u.photo[1] == 'P' && u.photo[2] == 'N' && u.photo[3] == 'G';
		return new Binary(png ? "image/png" : "image/jpeg", u.photo);
	}

	private Object changePhoto(Req r) {
		User u = me(r);
		byte[] photo;
		try {
			// The photo comes in the key_group_image parameter. The MIME decoder skips line breaks
			// in the base64; invalid or empty input ends as the same refusal.
			photo = Base64.getMimeDecoder().decode(r.text("key_group_image", ""));
		} catch (IllegalArgumentException e) {
			photo = new byte[0];
		}
		if (photo.length == 0) {
			throw new ApiError("사진을 읽을 수 없습니다.");
		}
		u.photo = photo;
		u.photoDttm = u.chgDttm = Store.now();
		return ok("record", userImage(u));
	}

	private Object resetPhoto(Req r) {
		User u = me(r);
		// Only the caller's own photo can be removed; a different key_contact_id is refused.
		if (!u.userId.equals(r.text("key_contact_id", u.userId))) {
			throw new ApiError("본인 사진만 바꿀 수 있습니다.");
		}
		u.photo = null;
		u.photoDttm = u.chgDttm = Store.now();
		return ok("record", userImage(u));
	}

	/** Everyone who shares a group with the user, and the user. */
	private List<User> visibleUsers(User me) {
		// Built from every group the user is in, all roles included. The set drops people met in
		// several groups, and the caller is always listed.
		Set<String> ids = new LinkedHashSet<>();
		ids.add(me.userId);
		for (Group g : store.groupsOf(me.userId)) {
			for (Member m : store.groupMembers(g.groupId, null)) {
				ids.add(m.userId);
			}
		}
		List<User> list = new ArrayList<>();
		for (String id : ids) {
			User u = store.users.get(id);
			if (u != null) {
				list.add(u);
			}
		}
		// Sorted by displayOrder, with name breaking ties.
		list.sort(Comparator.comparingInt((User u) -> u.displayOrder).thenComparing(u -> u.name));
		return list;
	}

	/** GET api_contacts: people and photos changed since the app's last sync (ResponseUsers). */
	private Object contacts(Req r) {
		User me = me(r);
		// A timestamp of 0 (first sync) returns every visible person and photo. After that, only
		// entries whose change time is later than the one sent are returned.
		long chg = r.l("key_chg_dttm"), imageChg = r.l("key_image_chg_dttm");
		List<JsonObject> users = new ArrayList<>();
		List<Map<String, Object>> images = new ArrayList<>();
		for (User u : visibleUsers(me)) {
			if (u.chgDttm > chg) {
				users.add(contact(u, me));
			}
			if (u.photoDttm > imageChg) {
				images.add(userImage(u));
			}
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("users", users);
		record.put("images", images);
		Map<String, Object> m = ok("total", users.size());
		m.put("record", record);
		return m;
	}

	/** GET api_members: memberships (MemberItem) of the user's groups changed since the last sync. */
	private Object memberDelta(Req r) {
		// A group is included if the user is still in it or their membership changed since chg.
		// That lets a group just left send its final rows too.
		User me = me(r);
		long chg = r.l("key_chg_dttm");
		String only = r.s("groupId");
		Set<String> groupIds = new LinkedHashSet<>();
		for (Member m : store.members) {
			if (m.userId.equals(me.userId) && (m.inUse || m.chgDttm > chg)) {
				groupIds.add(m.groupId);
			}
		}
		List<Member> list = new ArrayList<>();
		for (Member m : store.members) {
			// Every changed row of those groups goes out, the user's own and other people's,
			// optionally narrowed to one groupId.
			if (groupIds.contains(m.groupId) && m.chgDttm > chg && (only == null || only.equals(m.groupId))) {
				list.add(m);
			}
		}
		Map<String, Object> m = ok("total", list.size());
		m.put("records", list);
		return m;
	}

	/** POST api_members: a member adds people to a group. */
	private Object addMembers(Req r) {
		// Leaders and members may add people; subscribers and visitors may not.
		User me = me(r);
		Group g = groupParam(r);
		String role = store.role(g.groupId, me.userId);
		if (!role.equals("A") && !role.equals("M")) {
			throw new ApiError("그룹 멤버만 초대할 수 있습니다.");
		}
		List<String> ids = r.list("key_group_user_ids");
		if (ids.isEmpty()) {
			throw new ApiError("추가할 멤버를 선택해 주세요.");
		}
		for (String id : ids) {
			User u = store.users.get(id);
			String current = store.role(g.groupId, id);
			// Only visitors and subscribers become members; ids that are unknown, not in use or
			// already members or leaders are skipped silently.
			if (u != null && u.inUse && (current.equals("V") || current.equals("S"))) {
				store.join(g.groupId, id, "M");
			}
		}
		return ok();
	}

	/**
	 * Null-safe, so a missing field never matches; an empty part matches any non-null value, so an
	 * empty search returns everyone with that field.
	 */
	private static boolean contains(String value, String part) {
		return value != null && value.contains(part);
	}

	private List<User> activeUsers() {
		// Users not in use are left out; the result is sorted by name.
		List<User> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u.inUse) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparing((User u) -> u.name));
		return list;
	}

	private Object searchContacts(Req r) {
		// Searches all active users, not just those who share a group with the caller. The match
		// is case-sensitive on name, job title or organisation name.
		User me = me(r);
		String q = r.text("key_search_user", "");
		List<User> found = new ArrayList<>();
		for (User u : activeUsers()) {
			if (contains(u.name, q) || contains(u.jobTitle, q) || contains(Store.orgName(u), q)) {
				found.add(u);
			}
		}
		return page(contacts(found, me), r);
	}

	private Object areaUsers(Req r) {
		User me = me(r);
		// People with no province are always left out, even when no filter is sent.
		String addr1 = r.s("key_addr_1"), addr2 = r.s("key_addr_2");
		List<User> found = new ArrayList<>();
		for (User u : activeUsers()) {
			if ((addr1 == null || addr1.equals(u.addr1)) && (addr2 == null || addr2.equals(u.addr2)) && u.addr1 != null) {
				found.add(u);
			}
		}
		return page(contacts(found, me), r);
	}

	/** GET api_office_address_2: the districts of a province where someone works. */
	private Object officeAddress2(Req r) {
		// No me(r): answered without a user. The TreeSet sorts the districts and drops duplicates.
		String addr1 = r.s("key_addr_1");
		TreeSet<String> set = new TreeSet<>();
		for (User u : activeUsers()) {
			if (u.addr2 != null && (addr1 == null || addr1.equals(u.addr1))) {
				set.add(u.addr2);
			}
		}
		Map<String, Object> m = ok("total", set.size());
		m.put("records", new ArrayList<>(set));
		return m;
	}

	private Object ideologyGroups(Req r) {
		User me = me(r);
		List<Map<String, Object>> groups = new ArrayList<>();
		// The groups offered are those the caller belongs to.
		for (Group g : store.groupsOf(me.userId)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("groupId", g.groupId);
			m.put("groupName", g.groupName);
			groups.add(m);
		}
		Map<String, Integer> titles = new LinkedHashMap<>();
		TreeSet<String> addr1 = new TreeSet<>();
		List<User> users = activeUsers();
		// Sorting by level first and using putIfAbsent gives each title the lowest level any user
		// with it has; titles with level 0 or less are skipped.
		users.sort(Comparator.comparingInt(u -> u.jobLevel));
		for (User u : users) {
			if (u.jobTitle != null && u.jobLevel > 0) {
				titles.putIfAbsent(u.jobTitle, u.jobLevel);
			}
			if (u.addr1 != null) {
				addr1.add(u.addr1);
			}
		}
		List<Map<String, Object>> levels = new ArrayList<>();
		for (Map.Entry<String, Integer> e : titles.entrySet()) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("jobTitle", e.getKey());
			// From and To are the same level, so each title stands for exactly one level.
			m.put("jobLevelFrom", e.getValue());
			m.put("jobLevelTo", e.getValue());
			levels.add(m);
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("ideologyGroups", groups);
		record.put("jobTitleLevel", levels);
		record.put("officeAddr1", new ArrayList<>(addr1));
		return ok("record", record);
	}

	private Object ideologyUsers(Req r) {
		User me = me(r);
		String groupId = r.s("groupId"), addr1 = r.s("key_addr_1"), addr2 = r.s("key_addr_2");
		// 0 or less means no bound on that side; with neither bound every level matches.
		int from = r.i("key_job_level_from"), to = r.i("key_job_level_to");
		List<User> found = new ArrayList<>();
		for (User u : activeUsers()) {
			boolean inGroup = groupId == null || !"V".equals(store.role(groupId, u.userId));
			boolean inArea = (addr1 == null || addr1.equals(u.addr1)) && (addr2 == null || addr2.equals(u.addr2));
			boolean inLevel = (from <= 0 || u.jobLevel >= from) && (to <= 0 || u.jobLevel <= to);
			if (inGroup && inArea && inLevel) {
				found.add(u);
			}
		}
		return page(contacts(found, me), r);
	}

	/** POST api_org_chart: one chart entry (MoreOrgChart) per organisation; no chart images are kept. */
	private Object orgCharts(Req r) {
		// The caller is authenticated, but the answer does not depend on who asks.
		me(r);
		TreeSet<String> orgs = new TreeSet<>();
		for (User u : activeUsers()) {
			if ("E".equals(u.userType) && u.level1 != null) {
				orgs.add(u.level1);
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (String name : orgs) {
			list.add(Map.of("name", name));
		}
		return ok("record", Map.of("org", list));
	}

	private static String[] levels(User u) {
		return new String[] {u.level1, u.level2, u.level3, u.level4, u.level5, u.level6, u.level7, u.level8, u.level9};
	}

	/** The node path sent as level1..level9; empty levels end it. */
	private static List<String> path(Req r) {
		// Stops at the first missing level. level1=A, no level2 and level3=C gives [A].
		List<String> path = new ArrayList<>();
		for (int i = 1; i <= 9; i++) {
			String v = r.s("level" + i);
			if (v == null) {
				break;
			}
			path.add(v);
		}
		return path;
	}

	/**
	 * Compares level by level; an empty path matches everyone.
	 */
	private static boolean under(User u, List<String> path) {
		String[] lv = levels(u);
		for (int i = 0; i < path.size(); i++) {
			if (!path.get(i).equals(lv[i])) {
				return false;
			}
		}
		return true;
	}

	private List<User> employees() {
		List<User> list = new ArrayList<>();
		for (User u : activeUsers()) {
			if ("E".equals(u.userType) && u.level1 != null) {
				list.add(u);
			}
		}
		// The list arrives sorted by name and List.sort is stable, so people with equal job levels
		// stay in name order.
		list.sort(Comparator.comparingInt(u -> u.jobLevel));
		return list;
	}

	/** GET api_org_names: the child departments (OrgNode) and the people of one node (OrgTree). */
	private Object orgNames(Req r) {
		// depth is the number of levels already fixed by the path; each employee under it is
		// either a person at this node or the start of a child node.
		User me = me(r);
		List<String> path = path(r);
		int depth = path.size();
		Map<String, Boolean> children = new LinkedHashMap<>();
		List<User> people = new ArrayList<>();
		for (User u : employees()) {
			if (!under(u, path)) {
				continue;
			}
			String[] lv = levels(u);
			// With all nine levels fixed there is no deeper level, so everyone left is listed as a
			// person.
			String child = depth < 9 ? lv[depth] : null;
			if (child == null || child.isEmpty()) {
				people.add(u);
			} else {
				// hasSub is true when any employee under the child has a further level. For path
				// [HQ], "HQ/Sales/East" makes Sales a node with hasSub true, and someone at just
				// "HQ" appears under users.
				boolean deeper = depth + 1 < 9 && lv[depth + 1] != null && !lv[depth + 1].isEmpty();
				children.merge(child, deeper, Boolean::logicalOr);
			}
		}
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (Map.Entry<String, Boolean> e : children.entrySet()) {
			Map<String, Object> node = new LinkedHashMap<>();
			List<String> childPath = new ArrayList<>(path);
			childPath.add(e.getKey());
			// nodeId joins the whole path with "/", for example "HQ/Sales".
			node.put("nodeId", String.join("/", childPath));
			for (int i = 0; i < childPath.size(); i++) {
				node.put("level" + (i + 1), childPath.get(i));
			}
			node.put("hasSub", e.getValue());
			nodes.add(node);
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("nodes", nodes);
		record.put("users", contacts(people, me));
		return ok("record", record);
	}

	private Object orgMembers(Req r) {
		User me = me(r);
		List<String> path = path(r);
		List<User> found = new ArrayList<>();
		// Everyone under the path at any depth, paged, unlike orgNames, which lists only people at
		// the node itself.
		for (User u : employees()) {
			if (under(u, path)) {
				found.add(u);
			}
		}
		return page(contacts(found, me), r);
	}

	// ------------------------------------------------------------------ home and groups

	/** The user's groups changed since chg (GroupItem), a group left comes with inUse false. */
	private List<JsonObject> groupDelta(User me, long chg) {
		List<JsonObject> list = new ArrayList<>();
		// Goes over membership rows, so a group the user has left still appears, with the
		// membership's inUse false, when the row changed after chg.
		for (Member m : store.members) {
			Group g = store.groups.get(m.groupId);
			if (m.userId.equals(me.userId) && g != null && (g.chgDttm > chg || m.chgDttm > chg)) {
				list.add(groupView(g, me, m.inUse));
			}
		}
		return list;
	}

	private List<Map<String, Object>> groupImages(User me, long imageChg) {
		List<Map<String, Object>> list = new ArrayList<>();
		// Only groups the user is in now send pictures changed after imageChg.
		for (Group g : store.groupsOf(me.userId)) {
			if (g.photoDttm > imageChg) {
				list.add(groupImage(g));
			}
		}
		return list;
	}

	/** Articles flagged as popup or banner in groups the user can read. */
	private List<Map<String, Object>> notices(User me, boolean popups) {
		List<Map<String, Object>> list = new ArrayList<>();
		// Only articles on a board whose group the user has joined with some role count; an
		// endDttm of 0 means the notice never ends.
		for (Article a : store.articles.values()) {
			Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
			// Popups the user closed are left out; banners ignore closedPopups.
			boolean flagged = popups ? a.popup && !me.closedPopups.contains(a.articleId) : a.banner;
			if (flagged && g != null && !"V".equals(store.role(g.groupId, me.userId))
					&& (a.endDttm == 0 || a.endDttm > Store.now())) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("image", a.thumbnailUrl);
				m.put("articleId", a.articleId);
				list.add(m);
			}
		}
		return list;
	}

	/** POST api_home_arrange: HomeGroup for the home screen. */
	private Object homeArrange(Req r) {
		// One call gives the home screen its group changes, pictures, last-article times, open
		// popups and ORG groups.
		User me = me(r);
		List<Map<String, Object>> last = new ArrayList<>();
		List<String> orgGroupIds = new ArrayList<>();
		for (Group g : store.groupsOf(me.userId)) {
			last.add(Map.of("groupId", g.groupId, "lastArticleDttm", store.lastArticleDttm(g.groupId)));
			if ("ORG".equals(g.memberType)) {
				orgGroupIds.add(g.groupId);
			}
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("groups", groupDelta(me, r.l("key_chg_dttm")));
		record.put("images", groupImages(me, r.l("key_image_chg_dttm")));
		record.put("lastArticles", last);
		record.put("popups", notices(me, true));
		record.put("orgGroupIds", orgGroupIds);
		return ok("record", record);
	}

	private List<Store.Menu> menusFor(User me, List<Store.Menu> menus) {
		List<Store.Menu> list = new ArrayList<>();
		for (Store.Menu m : menus) {
			// Menus marked for employees only reach users of type E.
			if (!m.employeesOnly || "E".equals(me.userType)) {
				list.add(m);
			}
		}
		return list;
	}

	private Object homeMenus(Req r) {
		List<Store.Menu> list = menusFor(me(r), store.homeMenus);
		Map<String, Object> m = ok("total", list.size());
		m.put("records", list);
		return m;
	}

	private Object homeBanners(Req r) {
		// Banners are the article notices with the banner flag; notices(…, false) ignores closed
		// popups.
		List<Map<String, Object>> list = notices(me(r), false);
		Map<String, Object> m = ok("total", list.size());
		m.put("records", list);
		return m;
	}

	private Object closePopups(Req r) {
		User me = me(r);
		// Closed ids collect per user and are never removed, so a popup stays closed for good.
		me.closedPopups.addAll(r.list("popup_ids"));
		return ok();
	}

	/** POST api_more: the More tab's menus and recommended apps (MoreRemote). */
	private Object moreMenus(Req r) {
		// Apps go to everyone; the menus are filtered by menusFor.
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("apps", store.apps);
		record.put("menus", menusFor(me(r), store.moreMenus));
		return ok("record", record);
	}

	private Object categories(Req r) {
		// The caller is authenticated; the categories are the same for everyone.
		me(r);
		Map<String, Object> m = ok("total", store.categories.size());
		m.put("records", store.categories);
		return m;
	}

	/** POST api_home_groups: open groups of a category or matching a search word. */
	private Object publicGroups(Req r) {
		User me = me(r);
		String category = r.s("key_group_category"), q = r.text("key_group_search", "");
		List<Group> found = new ArrayList<>();
		for (Group g : store.groups.values()) {
			// A group is listed when flagged public or when its memberType is PUBLIC or HOME;
			// deleted groups are left out further down.
			boolean open = g.publicGroup || "PUBLIC".equals(g.memberType) || "HOME".equals(g.memberType);
			// From a portal's screen the category is '#' + its board type: the whole portal, all of whose
			// categories are the ones api_home_group_categories gives.
			boolean inCategory = category == null || "NONE".equals(category) || category.startsWith("#")
					|| category.equals(g.category);
			// An empty search word matches every group that has a name or a description.
			if (g.inUse && open && inCategory && (contains(g.groupName, q) || contains(g.description, q))) {
				found.add(g);
			}
		}
		String order = r.text("orderBy", "DATE");
		// POPULARITY and FAVORITE sort by total people in any role, most first; any other order is
		// newest registration first.
		if (order.equals("POPULARITY") || order.equals("FAVORITE")) {
			found.sort(Comparator.comparingInt((Group g) -> -store.groupMembers(g.groupId, null).size()));
		} else {
			found.sort(Comparator.comparingLong((Group g) -> -g.regDttm));
		}
		List<JsonObject> list = new ArrayList<>();
		for (Group g : found) {
			list.add(groupView(g, me, true));
		}
		return page(list, r);
	}

	private Object getGroup(Req r) {
		User me = me(r);
		// A group the caller cannot read is still described; only deleted or unknown groups are
		// refused.
		Group g = groupParam(r);
		return ok("record", groupView(g, me, true));
	}

	/** POST api_group: creates a group (empty groupId) with one board, or changes one (leader only). */
	private Object saveGroup(Req r) {
		User me = me(r);
		long t = Store.now();
		Group g;
		// An empty or missing groupId creates a group; otherwise only its leader may change it.
		boolean create = r.s("groupId") == null;
		if (create) {
			if (r.s("key_group_name") == null) {
				throw new ApiError("그룹 이름을 입력해 주세요.");
			}
			g = new Group();
			g.groupId = store.nextId("g");
			g.userId = me.userId;
			g.regDttm = t;
			// New groups start with template "100", memberType USER and boardType LIST unless
			// boardType is sent.
			g.template = "100";
			g.memberType = "USER";
			g.boardType = r.text("boardType", "LIST");
			g.displayOrder = store.groups.size() + 1;
			store.groups.put(g.groupId, g);
		} else {
			g = groupParam(r);
			if (!isLeader(g, me)) {
				throw new ApiError("그룹 리더만 그룹 정보를 바꿀 수 있습니다.");
			}
		}
		if (r.s("key_group_name") != null) {
			g.groupName = r.s("key_group_name");
		}
		if (r.has("key_group_des")) {
			g.description = r.s("key_group_des");
		}
		if (r.s("key_group_member_type") != null) {
			g.memberType = r.s("key_group_member_type");
		}
		if (r.has("key_group_category")) {
			g.category = r.s("key_group_category");
		}
		if (r.has("key_group_use_store")) {
			g.useStore = r.b("key_group_use_store");
		}
		// Choosing a template drops any custom picture, and the change still counts as a picture
		// change for image sync.
		if (r.s("key_group_temp") != null) {
			g.template = r.s("key_group_temp");
			g.photo = null;
			g.photoDttm = t;
		}
		if (r.s("key_group_image") != null) {
			g.photo = r.s("key_group_image");
			g.photoDttm = t;
		}
		// Recomputed on every save from memberType, so the public flag cannot disagree with it.
		g.publicGroup = "PUBLIC".equals(g.memberType) || "HOME".equals(g.memberType);
		g.chgDttm = t;
		// A new group gets its creator as leader, one default LIKE board, and every listed, known
		// and active user as a member.
		if (create) {
			store.join(g.groupId, me.userId, "A");
			store.board(store.nextId("b"), g.groupId, "게시판", "LIKE", true, true);
			for (String id : r.list("key_group_user_ids")) {
				User u = store.users.get(id);
				if (u != null && u.inUse && !id.equals(me.userId)) {
					store.join(g.groupId, id, "M");
				}
			}
		}
		List<Map<String, Object>> images = new ArrayList<>();
		if (g.photo != null) {
			images.add(groupImage(g));
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("groups", List.of(groupView(g, me, true)));
		record.put("images", images);
		return ok("record", record);
	}

	/** GET api_groups: Groups changed since the app's last sync. */
	private Object groupsSince(Req r) {
		// Same delta as the groups part of homeArrange, without popups or last-article times.
		User me = me(r);
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("groups", groupDelta(me, r.l("key_chg_dttm")));
		record.put("images", groupImages(me, r.l("key_image_chg_dttm")));
		return ok("record", record);
	}

	/** POST api_group_invite: a new invite code, valid for 7 days, and the text to share (Invitation). */
	private Object invite(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		// Leaders and members may invite; subscribers and visitors may not.
		String role = store.role(g.groupId, me.userId);
		if (!role.equals("A") && !role.equals("M")) {
			throw new ApiError("그룹 멤버만 초대할 수 있습니다.");
		}
		Invite inv = new Invite();
		inv.code = newCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
		inv.groupId = g.groupId;
		inv.inviterId = me.userId;
		inv.regDttm = Store.now();
		// The code expires 7 days (7 × 86,400,000 ms) after it is made.
		inv.endDttm = inv.regDttm + 7 * DAY;
		store.invites.put(inv.code, inv);
		// A link to api_join on the API host is what the app's web views treat as a join link.
		String url = API_ADDRESS + "/api/join?groupId=" + g.groupId + "&inviteCode=" + inv.code;
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("url", url);
		record.put("text", "[위드] " + me.name + "님이 '" + g.groupName + "' 그룹에 초대했습니다.\n초대코드: "
				+ inv.code + "\n" + url);
		return ok("record", record);
	}

	private Object invitation(Req r) {
		// The caller must be registered, though not yet in the group.
		me(r);
		Invite inv = validInvite(r.s("key_group_invite_code"));
		Group g = store.groups.get(inv.groupId);
		User inviter = store.users.get(inv.inviterId);
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("name", inviter == null ? null : inviter.name);
		record.put("groupId", g.groupId);
		record.put("groupName", g.groupName);
		record.put("description", g.description);
		record.put("regDttm", inv.regDttm);
		record.put("endDttm", inv.endDttm);
		return ok("record", record);
	}

	/** GET api_join: an invitation link opened in a browser goes on to the app's join:// link. */
	private Object joinLink(Req r) {
		// No me(r): a browser follows the link without a token. A bad or expired code gives a JSON
		// refusal instead of the redirect.
		Invite inv = validInvite(r.s("inviteCode"));
		return new Redirect("join://group?groupId=" + inv.groupId + "&inviteCode=" + inv.code);
	}

	private Object joinGroup(Req r) {
		User me = me(r);
		Invite inv = validInvite(r.s("key_group_invite_code"));
		Group g = store.groups.get(inv.groupId);
		if (r.s("groupId") != null && !r.s("groupId").equals(g.groupId)) {
			throw new ApiError("초대코드가 이 그룹의 것이 아닙니다.");
		}
		// Visitors and subscribers may join through an invite and become members; leaders and
		// members are refused.
		String role = store.role(g.groupId, me.userId);
		if (role.equals("A") || role.equals("M")) {
			throw new ApiError("이미 가입한 그룹입니다.");
		}
		store.join(g.groupId, me.userId, "M");
		return ok("message", "'" + g.groupName + "' 그룹에 가입했습니다.");
	}

	private Object changeLeader(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 리더를 넘길 수 있습니다.");
		}
		String target = r.s("key_group_user_id");
		// Only a current member can take over; subscribers cannot.
		if (target == null || !"M".equals(store.role(g.groupId, target))) {
			throw new ApiError("그룹 멤버에게만 리더를 넘길 수 있습니다.");
		}
		// The target is promoted before the old leader is demoted, and g.userId follows so
		// groupView reports the new owner.
		store.join(g.groupId, target, "A");
		store.join(g.groupId, me.userId, "M");
		g.userId = target;
		return ok();
	}

	/** PUT api_group_member_conversion: the leader switches a member between subscriber and member. */
	private Object convertMember(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 멤버 유형을 바꿀 수 있습니다.");
		}
		String target = r.text("key_group_member_id", "");
		// An id with no membership falls to the default refusal.
		switch (store.role(g.groupId, target)) {
			case "S":
				store.join(g.groupId, target, "M");
				return ok();
			case "M":
				store.join(g.groupId, target, "S");
				return ok();
			case "A":
				throw new ApiError("그룹 리더는 구독자로 바꿀 수 없습니다.");
			default:
				throw new ApiError("그룹 멤버가 아닙니다.");
		}
	}

	private Object changeOpen(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 공개 설정을 바꿀 수 있습니다.");
		}
		// Changing memberType recomputes the public flag in the same way saveGroup does.
		if (r.s("key_group_member_type") != null) {
			g.memberType = r.s("key_group_member_type");
			g.publicGroup = "PUBLIC".equals(g.memberType) || "HOME".equals(g.memberType);
		}
		if (r.has("key_group_category")) {
			g.category = r.s("key_group_category");
		}
		g.chgDttm = Store.now();
		return ok();
	}

	private Object subscribe(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		// GroupActivity's menu_pin sends this for a visitor of a group that is neither public nor open.
		if (!"V".equals(store.role(g.groupId, me.userId))) {
			throw new ApiError("이미 가입한 그룹입니다.");
		}
		store.join(g.groupId, me.userId, "S");
		return ok("message", "'" + g.groupName + "' 그룹을 구독했습니다.");
	}

	private Object deleteGroup(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 그룹을 삭제할 수 있습니다.");
		}
		// Every membership ends before the group is marked deleted. Its boards and articles stay
		// stored, and canRead hides them because the group is no longer in use.
		for (Member m : store.groupMembers(g.groupId, null)) {
			store.leave(g.groupId, m.userId);
		}
		g.inUse = false;
		g.chgDttm = Store.now();
		return ok();
	}

	private Object leaveGroup(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		String role = store.role(g.groupId, me.userId);
		// Leaving is refused for non-members. A leader with others still in the group must hand
		// over first. An ORG group cannot be left.
		if (role.equals("V")) {
			throw new ApiError("가입한 그룹이 아닙니다.");
		}
		if (role.equals("A") && store.groupMembers(g.groupId, null).size() > 1) {
			throw new ApiError("그룹 리더는 리더를 넘긴 뒤 탈퇴할 수 있습니다.");
		}
		if ("ORG".equals(g.memberType)) {
			throw new ApiError("조직 그룹은 탈퇴할 수 없습니다.");
		}
		store.leave(g.groupId, me.userId);
		// A leader who was alone leaves behind an empty group, which is then marked deleted.
		if (role.equals("A")) {
			g.inUse = false;
			g.chgDttm = Store.now();
		}
		return ok();
	}

	private Object unsubscribe(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		// Only subscribers can unsubscribe; members leave through group_users.
		if (!"S".equals(store.role(g.groupId, me.userId))) {
			throw new ApiError("구독 중인 그룹이 아닙니다.");
		}
		store.leave(g.groupId, me.userId);
		return ok();
	}

	/**
	 * GET api_group_subscribers / api_group_users: people of a group, memberType = their role. The
	 * users list (the leader's member-type screen) holds members and subscribers alike.
	 */
	private Object groupPeople(Req r, boolean subscribers) {
		User me = me(r);
		Group g = groupParam(r);
		// Readers of the group may list its people; for a private group that means anyone with a
		// role.
		if (!canRead(g, me)) {
			throw new ApiError("그룹 멤버만 볼 수 있습니다.");
		}
		String q = r.text("key_user_name", "");
		List<JsonObject> list = new ArrayList<>();
		for (Member m : store.groupMembers(g.groupId, null)) {
			User u = store.users.get(m.userId);
			boolean wanted = !subscribers || m.role.equals("S");
			if (u != null && u.inUse && wanted && contains(u.name, q)) {
				JsonObject o = contact(u, me);
				o.addProperty("memberType", m.role);
				list.add(o);
			}
		}
		// Role codes sort "A" < "M" < "S", so the leader comes first, then members, then
		// subscribers; the sort is stable within each role.
		list.sort(Comparator.comparing((JsonObject o) -> o.get("memberType").getAsString()));
		return page(list, r);
	}

	/** GET api_post_type_list: the viewer's place in the group (GroupBoard) and its boards (BoardItem). */
	private Object boards(Req r) {
		User me = me(r);
		Group g = groupParam(r);
		String role = store.role(g.groupId, me.userId);
		// Counts people in any role but subscriber who have at least one registered device.
		int devices = 0;
		for (Member m : store.groupMembers(g.groupId, null)) {
			User u = store.users.get(m.userId);
			if (u != null && !u.devices.isEmpty() && !m.role.equals("S")) {
				devices++;
			}
		}
		Map<String, Object> record = new LinkedHashMap<>();
		// Leaders and members may invite, except in ORG groups.
		record.put("invitable", (role.equals("A") || role.equals("M")) && !"ORG".equals(g.memberType));
		record.put("pushAlertArticle", pushAllowed(me, "ARTICLE:" + g.groupId));
		record.put("usePush", pushAllowed(me, "ARTICLE"));
		record.put("menus", groupMenus(g, me));
		record.put("showMemberCnt", !"PUBLIC".equals(g.memberType));
		record.put("storeUrl", g.storeUrl);
		record.put("userMemberType", role);
		record.put("memberCount", store.groupMembers(g.groupId, "A").size() + store.groupMembers(g.groupId, "M").size());
		record.put("subscriberCount", store.groupMembers(g.groupId, "S").size());
		record.put("deviceCount", devices);
		List<Map<String, Object>> list = new ArrayList<>();
		// The group's own information is answered to anyone, but its boards only to someone who
		// can read the group.
		if (canRead(g, me)) {
			for (Board b : store.boardsOf(g.groupId)) {
				list.add(boardItem(b, me));
			}
		}
		Map<String, Object> m = ok("total", list.size());
		m.put("record", record);
		m.put("records", list);
		return m;
	}

	/** The group's side menu (GroupBoard.menus); "vote" only for a viewer who may write on one of its boards. */
	private List<Store.Menu> groupMenus(Group g, User me) {
		// writer becomes true if any board of the group grants 'w' to me.
		boolean writer = false;
		for (Board b : store.boardsOf(g.groupId)) {
			writer |= right(b, me, 'w');
		}
		List<Store.Menu> list = new ArrayList<>();
		for (Store.Menu m : menusFor(me, store.groupMenus.getOrDefault(g.groupId, new ArrayList<>()))) {
			if (writer || !"vote".equals(m.id)) {
				list.add(m);
			}
		}
		return list;
	}

	/** POST api_post: the leader creates (empty boardId) or changes a board. */
	private Object saveBoard(Req r) {
		// An empty boardId creates a board; a given one must belong to this group.
		User me = me(r);
		Group g = groupParam(r);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 게시판을 관리할 수 있습니다.");
		}
		String name = r.s("key_board_name");
		if (name == null) {
			throw new ApiError("게시판 이름을 입력해 주세요.");
		}
		Board b;
		if (r.s("boardId") == null) {
			b = store.board(store.nextId("b"), g.groupId, name, null, true, true);
		} else {
			b = store.boards.get(r.s("boardId"));
			if (b == null || !b.groupId.equals(g.groupId)) {
				throw new ApiError("게시판을 찾을 수 없습니다.");
			}
		}
		b.boardName = name;
		// Member (G) rights default to false when not sent, while leader (M) rights default to
		// true. Sending nothing therefore lets only the leader write, reply and attach.
		b.writeG = r.b("key_board_write_auth_g");
		b.replyG = r.b("key_board_reply_auth_g");
		b.attachG = r.b("key_board_attach_auth_g");
		b.writeM = !r.has("key_board_write_auth_m") || r.b("key_board_write_auth_m");
		b.replyM = !r.has("key_board_reply_auth_m") || r.b("key_board_reply_auth_m");
		b.attachM = !r.has("key_board_attach_auth_m") || r.b("key_board_attach_auth_m");
		b.share = r.b("key_board_share_auth");
		// The evaluation type is replaced on every save; omitting it clears it.
		b.evalType = r.s("evalType");
		g.chgDttm = Store.now();
		return ok("record", b.boardId);
	}

	private Object deleteBoard(Req r) {
		User me = me(r);
		// The board is looked up directly, not through groupParam, so its group is taken from the
		// board.
		Board b = r.s("boardId") == null ? null : store.boards.get(r.s("boardId"));
		if (b == null) {
			throw new ApiError("게시판을 찾을 수 없습니다.");
		}
		Group g = store.groups.get(b.groupId);
		if (!isLeader(g, me)) {
			throw new ApiError("그룹 리더만 게시판을 관리할 수 있습니다.");
		}
		store.boards.remove(b.boardId);
		// Deleting a board also deletes its articles.
		store.articles.values().removeIf(a -> b.boardId.equals(a.boardId));
		g.chgDttm = Store.now();
		return ok();
	}

	// ------------------------------------------------------------------ articles

	/**
	 * ResponseArticles: newest first (pinned first inside one board), up to the list's snapshot time
	 * currDttm; offset is where the next page starts.
	 */
	private Map<String, Object> articlePage(List<Article> found, Req r, User me, boolean pinnedFirst) {
		// currDttm freezes the list. Articles written after it are left out, so a later page keeps
		// the same order even while new posts arrive. 0 or absent means now.
		long current = r.l("key_group_board_current_dttm");
		if (current <= 0) {
			current = Store.now();
		}
		List<Article> list = new ArrayList<>();
		for (Article a : found) {
			if (a.regDttm <= current) {
				list.add(a);
			}
		}
		Comparator<Article> order = Comparator.comparingLong((Article a) -> -a.regDttm);
		if (pinnedFirst) {
			// With pinnedFirst, pinned articles come before the others; inside each part the
			// newest comes first.
			order = Comparator.comparing((Article a) -> !a.pinned).thenComparing(order);
		}
		list.sort(order);
		List<Article> page = slice(list, r.offset(), r.limit());
		List<JsonObject> records = new ArrayList<>();
		long from = 0, to = 0;
		for (Article a : page) {
			records.add(postItem(a, me));
			// fromDttm and toDttm are the oldest and newest times on this page, and 0 for an empty
			// page.
			from = from == 0 ? a.regDttm : Math.min(from, a.regDttm);
			to = Math.max(to, a.regDttm);
		}
		Map<String, Object> m = ok("total", list.size());
		m.put("records", records);
		m.put("fromDttm", from);
		m.put("toDttm", to);
		m.put("currDttm", current);
		// The offset to send for the next page; for 20 rows from offset 40 it is 60.
		m.put("offset", r.offset() + page.size());
		return m;
	}

	/** The boards a list covers: one board, one group's boards, or all groups of the user. */
	private Set<String> boardScope(Req r, User me) {
		Set<String> boards = new LinkedHashSet<>();
		// With groupId, the group's boards, optionally narrowed to boardId; a boardId from another
		// group then gives nothing. With only boardId, that board if its group is readable. With
		// neither, every board of the caller's groups.
		String boardId = r.s("boardId");
		if (r.s("groupId") != null) {
			Group g = groupParam(r);
			if (!canRead(g, me)) {
				throw new ApiError("그룹 멤버만 볼 수 있습니다.");
			}
			for (Board b : store.boardsOf(g.groupId)) {
				if (boardId == null || boardId.equals(b.boardId)) {
					boards.add(b.boardId);
				}
			}
		} else if (boardId != null) {
			Group g = store.groupOfBoard(boardId);
			if (g == null || !canRead(g, me)) {
				throw new ApiError("게시판을 찾을 수 없습니다.");
			}
			boards.add(boardId);
		} else {
			for (Group g : store.groupsOf(me.userId)) {
				for (Board b : store.boardsOf(g.groupId)) {
					boards.add(b.boardId);
				}
			}
		}
		return boards;
	}

	private Object articles(Req r) {
		User me = me(r);
		Set<String> boards = boardScope(r, me);
		// The pinned filter applies only when board_pinned was sent; then only articles with that
		// pinned state remain.
		boolean pinnedFilter = r.has("board_pinned");
		List<Article> found = new ArrayList<>();
		for (Article a : store.articles.values()) {
			if (a.boardId != null && boards.contains(a.boardId) && (!pinnedFilter || a.pinned == r.b("board_pinned"))) {
				found.add(a);
			}
		}
		// Pinned articles come first only in a group's list.
		return articlePage(found, r, me, r.s("groupId") != null);
	}

	private Object searchArticles(Req r) {
		User me = me(r);
		Set<String> boards = boardScope(r, me);
		// Matches the word in title or content, case-sensitively; an empty word matches every
		// article that has either.
		String q = r.text("key_search_article", "");
		List<Article> found = new ArrayList<>();
		for (Article a : store.articles.values()) {
			if (a.boardId != null && boards.contains(a.boardId) && (contains(a.title, q) || contains(a.content, q))) {
				found.add(a);
			}
		}
		return articlePage(found, r, me, false);
	}

	/** GET api_post_item: the article with files and comments; reading it counts once per person. */
	/** GET api_sns_share: the link under which a post is shared outside the app. */
	private Object shareUrl(Req r) {
		Article a = articleParam(r, me(r));
		return ok("record", "http://" + (r.host == null ? "127.0.0.1" : r.host) + "/api/post_item?articleId=" + a.articleId);
	}

	private Object readArticle(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		// Opening in edit mode does not count as a read.
		if (!r.b("board_edit_mode")) {
			a.readers.add(me.userId);
		}
		return ok("record", articleContents(a, me));
	}

	/**
	 * POST api_post_item (full editor: files and polls) and api_sns_share (shared links): writes a
	 * new article when articleId is empty, else changes it. record is the articleId.
	 */
	private Object saveArticle(Req r, boolean editor) {
		User me = me(r);
		long t = Store.now();
		Article a;
		Board b;
		// A new article needs a board where the caller has write rights; an existing one may be
		// changed by its writer or by the group's leader.
		if (r.s("articleId") == null) {
			b = r.s("boardId") == null ? null : store.boards.get(r.s("boardId"));
			if (b == null) {
				throw new ApiError("게시판을 찾을 수 없습니다.");
			}
			if (!right(b, me, 'w')) {
				throw new ApiError("이 게시판에 글을 쓸 권한이 없습니다.");
			}
			a = new Article();
			a.articleId = store.nextId("a");
			a.userId = me.userId;
			a.boardId = b.boardId;
			a.regDttm = t;
		} else {
			a = articleParam(r, me);
			b = a.boardId == null ? null : store.boards.get(a.boardId);
			if (b == null) {
				throw new ApiError("게시판을 찾을 수 없습니다.");
			}
			if (!me.userId.equals(a.userId) && !isLeader(store.groups.get(b.groupId), me)) {
				throw new ApiError("작성자만 게시글을 고칠 수 있습니다.");
			}
			// The article can move only to another board of the same group; any other boardId is
			// ignored.
			if (r.s("boardId") != null && store.boards.containsKey(r.s("boardId"))
					&& store.boards.get(r.s("boardId")).groupId.equals(b.groupId)) {
				a.boardId = r.s("boardId");
			}
		}
		String title = r.s("board_item_title");
		if (title == null) {
			throw new ApiError("제목을 입력해 주세요.");
		}
		// Every save rewrites these fields, so an omitted og field or end time is cleared.
		// recipientId is only ever set, never cleared.
		a.title = title;
		a.content = r.text("board_content", "");
		// Only the group leader's save can pin. A save by anyone else unpins the article.
		a.pinned = r.b("board_pinned") && isLeader(store.groups.get(b.groupId), me);
		a.pushAlertReply = r.b("board_use_push_reply");
		a.evalType = r.s("evalType");
		a.endDttm = r.l("board_end_dttm");
		a.thumbnailUrl = r.s("key_thumbnail_url");
		a.ogUrl = r.s("board_og_url");
		a.ogTitle = r.s("board_og_title");
		a.ogImage = r.s("board_og_image");
		a.ogDescription = r.s("board_og_des");
		if (r.s("recipientId") != null && store.users.containsKey(r.s("recipientId"))) {
			a.recipientId = r.s("recipientId");
		}
		if (editor) {
			saveFiles(a, r.objects("board_files"), t);
			savePoll(a, r);
		}
		a.chgDttm = t;
		store.articles.put(a.articleId, a);
		return ok("record", a.articleId);
	}

	/** Files listed without content are kept from before, those with content are new; others go. */
	private void saveFiles(Article a, List<JsonObject> files, long t) {
		// Files are matched by name: a known name without content keeps the old file, a name with
		// content replaces or adds it, and a stored file not listed is dropped. Entries with no
		// name are skipped.
		List<AttachFile> kept = new ArrayList<>();
		for (JsonObject f : files) {
			String name = field(f, "board_attach_file_name");
			String content = field(f, "board_attach_file_content");
			if (name == null) {
				continue;
			}
			AttachFile old = null;
			for (AttachFile x : a.files) {
				if (x.fileName.equals(name)) {
					old = x;
				}
			}
			if (content == null && old != null) {
				kept.add(old);
			} else if (content != null) {
				AttachFile n = new AttachFile();
				n.articleId = a.articleId;
				n.fileName = name;
				n.fileType = field(f, "board_attach_file_type");
				n.content = content;
				// The size is that of the decoded bytes, not of the base64 text.
				n.fileSize = Base64.getMimeDecoder().decode(content).length;
				n.regDttm = n.chgDttm = t;
				kept.add(n);
			}
		}
		a.files.clear();
		a.files.addAll(kept);
	}

	/** Poll items keep their id and votes; new items (empty id) get one. */
	private void savePoll(Article a, Req r) {
		// Switching away from POLL removes the poll and every vote with it.
		if (!"POLL".equals(a.evalType)) {
			a.poll = null;
			a.options.clear();
			return;
		}
		if (a.poll == null) {
			a.poll = new Store.Poll();
		}
		// A poll starts at once unless board_poll_started is sent as false.
		a.poll.started = !r.has("board_poll_started") || r.b("board_poll_started");
		a.poll.openResult = r.b("board_poll_open_result");
		a.poll.openParticipant = r.b("board_poll_chamyeo_open");
		a.poll.endDttm = r.l("board_poll_end_time");
		List<PollOption> options = new ArrayList<>();
		for (JsonObject item : r.objects("board_poll_items")) {
			String id = field(item, "board_poll_item_id");
			String value = field(item, "board_poll_item_value");
			PollOption o = null;
			// Items are matched by id, so votes stay with an item whose text changes. An unknown
			// or missing id gets a new "p" id and no votes.
			for (PollOption x : a.options) {
				if (x.itemId.equals(id)) {
					o = x;
				}
			}
			if (o == null) {
				o = new PollOption();
				o.itemId = store.nextId("p");
			}
			o.itemValue = value;
			// An item without a value is dropped together with its votes.
			if (value != null) {
				options.add(o);
			}
		}
		// At least two items are needed. For example, three items with one empty value leaves two
		// and passes.
		if (options.size() < 2) {
			throw new ApiError("투표 항목을 두 개 이상 입력해 주세요.");
		}
		a.options.clear();
		a.options.addAll(options);
	}

	private Object deleteArticle(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
		// The writer or the group's leader may delete; an article without a board can be deleted
		// only by its writer.
		if (!me.userId.equals(a.userId) && (g == null || !isLeader(g, me))) {
			throw new ApiError("작성자만 게시글을 지울 수 있습니다.");
		}
		store.articles.remove(a.articleId);
		return ok();
	}

	private Object pinArticle(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
		// Only the leader of the article's group can pin or unpin.
		if (g == null || !isLeader(g, me)) {
			throw new ApiError("그룹 리더만 게시글을 고정할 수 있습니다.");
		}
		a.pinned = r.b("board_pinned");
		a.chgDttm = Store.now();
		return ok();
	}

	/** POST api_post_comment: comment number 0 writes a new comment, another number changes it. */
	private Object saveComment(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		Board b = a.boardId == null ? null : store.boards.get(a.boardId);
		// Commenting needs the board's reply right ('r'), so subscribers and visitors cannot
		// comment.
		if (b == null || !right(b, me, 'r')) {
			throw new ApiError("댓글을 쓸 권한이 없습니다.");
		}
		String content = r.s("board_content");
		if (content == null) {
			throw new ApiError("댓글 내용을 입력해 주세요.");
		}
		int no = r.i("board_comment_no");
		// Number 0 writes a new comment and answers its number; any other number edits that
		// comment, and only its writer may do so.
		if (no == 0) {
			return ok("record", store.comment(a, me.userId, content, Store.now()).replyNo);
		}
		Comment c = comment(a, no);
		if (!me.userId.equals(c.userId)) {
			throw new ApiError("본인 댓글만 고칠 수 있습니다.");
		}
		c.content = content;
		c.chgDttm = a.chgDttm = Store.now();
		return ok("record", c.replyNo);
	}

	/**
	 * An unknown number is refused rather than answered with null.
	 */
	private static Comment comment(Article a, int no) {
		for (Comment c : a.replies) {
			if (c.replyNo == no) {
				return c;
			}
		}
		throw new ApiError("댓글을 찾을 수 없습니다.");
	}

	private Object deleteComment(Req r, int no) {
		User me = me(r);
		Article a = articleParam(r, me);
		Comment c = comment(a, no);
		Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
		// The comment's writer or the group's leader may delete it.
		if (!me.userId.equals(c.userId) && (g == null || !isLeader(g, me))) {
			throw new ApiError("본인 댓글만 지울 수 있습니다.");
		}
		a.replies.remove(c);
		a.chgDttm = Store.now();
		return ok();
	}

	/** GET api_post_evaluate: the poll's items with counts (PollEvaluation). */
	private Object pollResult(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		// Only an article with a poll has results; counts are hidden from others by pollItems.
		if (a.poll == null) {
			throw new ApiError("투표가 없는 게시글입니다.");
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("evaluation", pollItems(a, me));
		record.put("bOpenMember", a.poll.openParticipant);
		return ok("record", record);
	}

	/**
	 * POST api_post_evaluate: LIKE and VOTE toggle the user's like (evaluation {"like": count});
	 * POLL casts the user's one vote for board_poll_item_id (evaluation = the items).
	 */
	private Object evaluate(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		Group g = a.boardId == null ? null : store.groupOfBoard(a.boardId);
		// Only people with a role in the article's group may take part; articles without a board
		// cannot be evaluated.
		if (g == null || "V".equals(store.role(g.groupId, me.userId))) {
			throw new ApiError("그룹에 가입해야 참여할 수 있습니다.");
		}
		// The evalType sent wins over the article's own, so a LIKE request on a POLL article
		// toggles a like.
		String type = r.text("evalType", a.evalType == null ? "" : a.evalType);
		Map<String, Object> record = new LinkedHashMap<>();
		if (type.equals("POLL")) {
			if (a.poll == null || !"PROCEEDING".equals(pollStatus(a))) {
				throw new ApiError("지금은 투표할 수 없습니다.");
			}
			String itemId = r.s("board_poll_item_id");
			PollOption chosen = null;
			for (PollOption o : a.options) {
				if (o.itemId.equals(itemId)) {
					chosen = o;
				}
			}
			if (chosen == null) {
				throw new ApiError("투표 항목을 선택해 주세요.");
			}
			// Removing the user from every option first means voting again moves the single vote
			// to the new item.
			for (PollOption o : a.options) {
				o.voters.remove(me.userId);
			}
			chosen.voters.add(me.userId);
			record.put("evaluation", pollItems(a, me));
		} else if (type.equals("LIKE") || type.equals("VOTE")) {
			// remove returning false means there was no like yet, so one is added; a second call
			// takes it back.
			if (!a.likers.remove(me.userId)) {
				a.likers.add(me.userId);
			}
			record.put("evaluation", Map.of("like", a.likers.size()));
		} else {
			throw new ApiError("평가할 수 없는 게시글입니다.");
		}
		record.put("evaluated", evaluated(a, me));
		return ok("record", record);
	}

	private Object pollMembers(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		// Voters are shown when participants are open, and always to the article's writer.
		if (a.poll == null || (!a.poll.openParticipant && !me.userId.equals(a.userId))) {
			throw new ApiError("참여자를 공개하지 않는 투표입니다.");
		}
		String itemId = r.s("board_poll_item_id");
		List<User> found = new ArrayList<>();
		for (PollOption o : a.options) {
			// Without an item id, the voters of every item are listed.
			if (itemId == null || o.itemId.equals(itemId)) {
				for (String id : o.voters) {
					found.add(store.users.get(id));
				}
			}
		}
		return page(contacts(found, me), r);
	}

	private Object attachment(Req r) {
		User me = me(r);
		Article a = articleParam(r, me);
		String name = r.s("key_attach_file_name");
		// The first file with the exact name is served. An unknown name returns null, which serve
		// answers with 404.
		for (AttachFile f : a.files) {
			if (f.fileName.equals(name)) {
				// A stored type without '/' is not a MIME type, so the bytes go out as
				// octet-stream.
				String type = f.fileType != null && f.fileType.contains("/") ? f.fileType : "application/octet-stream";
				return new Binary(type, Base64.getMimeDecoder().decode(f.content));
			}
		}
		return null;
	}

	/** POST api_extra_plugin: record "1" while video upload is offered, "0" would hide it. */
	private Object extraPlugin(Req r) {
		// The caller is authenticated; the answer is always "1".
		me(r);
		return ok("record", "1");
	}

	private List<ManualNode> children(String type, String parentId) {
		List<ManualNode> list = new ArrayList<>();
		for (ManualNode n : store.manualNodes.values()) {
			// A null parentId selects the top-level nodes of that type.
			if (n.nodeType.equals(type) && (parentId == null ? n.parentNodeId == null : parentId.equals(n.parentNodeId))) {
				list.add(n);
			}
		}
		return list;
	}

	private User employee(Req r) {
		User me = me(r);
		// Only users of type E pass.
		if (!"E".equals(me.userType)) {
			throw new ApiError("임직원만 이용할 수 있습니다.");
		}
		return me;
	}

	/** POST api_book: the child nodes of a manual node and its documents (ETaskNodes). */
	private Object manualNodes(Req r) {
		User me = employee(r);
		String type = r.text("key_node_type", "eManual");
		String nodeId = r.s("nodeId");
		List<JsonObject> files = new ArrayList<>();
		// Documents are articles whose nodeId equals the requested node, so the top level (no
		// nodeId) lists nodes but no documents.
		for (Article a : store.articles.values()) {
			if (a.nodeId != null && a.nodeId.equals(nodeId)) {
				files.add(postItem(a, me));
			}
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("nodes", children(type, nodeId));
		record.put("files", files);
		return ok("record", record);
	}

	private Object searchManual(Req r) {
		User me = employee(r);
		String type = r.text("key_node_type", "eManual");
		// The search word comes from key_search_user, as in contact search.
		String q = r.text("key_search_user", "");
		List<JsonObject> found = new ArrayList<>();
		for (Article a : store.articles.values()) {
			ManualNode n = a.nodeId == null ? null : store.manualNodes.get(a.nodeId);
			if (n != null && n.nodeType.equals(type) && (contains(a.title, q) || contains(a.content, q))) {
				found.add(postItem(a, me));
			}
		}
		Map<String, Object> m = page(found, r);
		// The offset for the next page is added as in articlePage.
		m.put("offset", r.offset() + ((List<?>) m.get("records")).size());
		return m;
	}

	/** POST api_file_upload (files host): keeps the video and answers the HTML to put in the article. */
	private Object uploadVideo(Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		// No me(r): the uploader is trusted by uid alone, provided that user has a registered
		// device, and a file must come in the multipart body.
		User u = r.s("uid") == null ? null : store.users.get(r.s("uid"));
		if (u == null || u.devices.isEmpty() || r.file == null || r.file.length == 0) {
			// A refusal here carries no message, only success false.
			m.put("success", false);
			return m;
		}
		Store.Video v = new Store.Video();
		v.videoId = store.nextId("v");
		v.fileName = r.fileName;
		v.userId = u.userId;
		v.boardId = r.s("bid");
		v.groupId = r.s("gid");
		v.data = r.file;
		store.videos.put(v.videoId, v);
		String html = "<div id=\"videoViewer\"><nhvideo thumbnail_url=\"\" vid=\"" + v.videoId + "\" title=\""
				+ v.fileName + "\"></nhvideo></div>";
		m.put("success", true);
		m.put("fileName", v.fileName);
		m.put("videoId", v.videoId);
		// URLEncoder writes spaces as '+', so the app must form-decode the HTML before inserting
		// it.
		m.put("content", URLEncoder.encode(html, StandardCharsets.UTF_8));
		return m;
	}

	/** POST api_file_delete (docs host): the uploader removes a video. */
	private Object deleteVideo(Req r) {
		Store.Video v = r.s("tag_vid") == null ? null : store.videos.get(r.s("tag_vid"));
		if (v == null || !v.userId.equals(r.s("param_user_id"))) {
			throw new ApiError("동영상을 찾을 수 없습니다.");
		}
		store.videos.remove(v.videoId);
		return ok();
	}

	// ------------------------------------------------------------------ messages

	private Object sendMessage(Req r) {
		User me = me(r);
		// Recipients come from the chosen people and from whole groups (without their
		// subscribers). The sender is removed, and at least one recipient must remain.
		String content = r.s("board_content");
		if (content == null) {
			throw new ApiError("쪽지 내용을 입력해 주세요.");
		}
		Set<String> to = new LinkedHashSet<>();
		for (String id : r.list("key_group_user_ids")) {
			User u = store.users.get(id);
			if (u != null && u.inUse) {
				to.add(id);
			}
		}
		for (String groupId : r.list("key_group_ids")) {
			// Sending to a group needs membership in it; one such group refuses the whole message.
			if ("V".equals(store.role(groupId, me.userId))) {
				throw new ApiError("가입한 그룹에만 쪽지를 보낼 수 있습니다.");
			}
			for (Member m : store.groupMembers(groupId, null)) {
				if (!m.role.equals("S")) {
					to.add(m.userId);
				}
			}
		}
		to.remove(me.userId);
		if (to.isEmpty()) {
			throw new ApiError("받는 사람을 선택해 주세요.");
		}
		Message m = new Message();
		m.messageId = store.nextId("m");
		m.senderId = me.userId;
		m.title = r.text("board_item_title", "제목없음");
		m.content = content;
		m.illegal = r.b("key_illegal");
		m.encrypted = r.b("encrypted");
		m.expirationDttm = r.l("expirationDttm");
		m.regDttm = m.chgDttm = Store.now();
		// Each recipient gets a receipt that records reading, deletion and its own change time.
		for (String id : to) {
			Receipt rc = new Receipt();
			rc.chgDttm = m.chgDttm;
			m.receipts.put(id, rc);
		}
		store.messages.put(m.messageId, m);
		return ok("record", m.messageId);
	}

	/** MessageItem for one side: type 0 received (userId = sender), 1 sent (userId = first receiver). */
	private Map<String, Object> messageItem(Message m, User me, boolean sent, boolean withContent) {
		// In the sent view the first receiver stands for all: with three receivers the receiver
		// text is that person's name plus " 외 2명".
		User sender = store.users.get(m.senderId);
		Receipt mine = m.receipts.get(me.userId);
		List<String> receivers = new ArrayList<>(m.receipts.keySet());
		User first = receivers.isEmpty() ? null : store.users.get(receivers.get(0));
		boolean allRead = true;
		for (Receipt rc : m.receipts.values()) {
			// A sent message counts as read only when every remaining receipt has a confirm time.
			allRead &= rc.recvConfirmDttm != 0;
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("messageId", m.messageId);
		o.put("type", sent ? 1 : 0);
		o.put("userId", sent ? (first == null ? null : first.userId) : m.senderId);
		o.put("sender", sender == null ? null : sender.name);
		o.put("orgName", sent ? (first == null ? null : Store.orgName(first)) : sender == null ? null : Store.orgName(sender));
		String receiver = sent ? (first == null ? null : first.name) : me.name;
		if (sent && receivers.size() > 1) {
			receiver += " 외 " + (receivers.size() - 1) + "명";
		}
		o.put("receiver", receiver);
		o.put("title", m.title);
		if (withContent) {
			o.put("content", m.content);
		}
		o.put("receiverCnt", receivers.size());
		o.put("isRead", sent ? allRead : mine != null && mine.recvConfirmDttm != 0);
		o.put("recvConfirmDttm", sent || mine == null ? 0 : mine.recvConfirmDttm);
		o.put("expirationDttm", m.expirationDttm);
		// For a receiver, the later of the message change and their own receipt change is
		// reported, so reading or deleting counts as a change.
		o.put("chgDttm", Math.max(m.chgDttm, mine == null || sent ? 0 : mine.chgDttm));
		o.put("illegal", m.illegal);
		o.put("canceled", m.canceled);
		o.put("encrypted", m.encrypted);
		return o;
	}

	private static boolean expired(Message m) {
		// An expirationDttm of 0 means the message never expires.
		return m.expirationDttm > 0 && m.expirationDttm < Store.now();
	}

	/** GET api_message_receive / api_message_send: messages changed since the app's last sync. */
	private Object messageList(Req r, boolean sent) {
		User me = me(r);
		long chg = r.l("key_chg_dttm");
		List<Map<String, Object>> list = new ArrayList<>();
		List<Message> all = new ArrayList<>(store.messages.values());
		// Newest messages are listed first.
		all.sort(Comparator.comparingLong((Message m) -> -m.regDttm));
		for (Message m : all) {
			Receipt rc = m.receipts.get(me.userId);
			// Sent lists hold the caller's messages not deleted on the sender side; received lists
			// hold those with an undeleted receipt. Expired messages are left out of both.
			boolean mine = sent ? m.senderId.equals(me.userId) && !m.senderDeleted : rc != null && !rc.deleted;
			if (mine && !expired(m) && Math.max(m.chgDttm, rc == null || sent ? 0 : rc.chgDttm) > chg) {
				list.add(messageItem(m, me, sent, false));
			}
		}
		return page(list, r);
	}

	private Object deleteMessages(Req r, boolean sent) {
		User me = me(r);
		// Unknown ids, and messages not on the caller's side of the list, are skipped silently.
		List<String> ids = r.list("key_msg_ids");
		if (ids.isEmpty()) {
			throw new ApiError("지울 쪽지를 선택해 주세요.");
		}
		for (String id : ids) {
			Message m = store.messages.get(id);
			if (m == null) {
				continue;
			}
			if (sent && m.senderId.equals(me.userId)) {
				m.senderDeleted = true;
			} else if (!sent && m.receipts.containsKey(me.userId)) {
				Receipt rc = m.receipts.get(me.userId);
				rc.deleted = true;
				// The receipt's change time moves, so the deletion appears in the next sync.
				rc.chgDttm = Store.now();
			}
		}
		return ok();
	}

	/** PUT api_message_send_cancel: recalls a sent message from everyone who has not read it. */
	private Object cancelMessage(Req r) {
		User me = me(r);
		Message m = r.s("messageId") == null ? null : store.messages.get(r.s("messageId"));
		// Only the sender may recall a message, and only once.
		if (m == null || !m.senderId.equals(me.userId)) {
			throw new ApiError("보낸 쪽지만 회수할 수 있습니다.");
		}
		if (m.canceled) {
			throw new ApiError("이미 회수한 쪽지입니다.");
		}
		// Receivers who already read the message keep it; unread receipts are removed.
		m.receipts.values().removeIf(rc -> rc.recvConfirmDttm == 0);
		m.canceled = true;
		m.chgDttm = Store.now();
		return ok();
	}

	/** GET api_message: one message with its content; the receiver's first reading is recorded. */
	private Object readMessage(Req r) {
		User me = me(r);
		// The sender may read their own message without a receipt. A receiver needs an undeleted
		// receipt. An expired message is hidden from both.
		Message m = r.s("messageId") == null ? null : store.messages.get(r.s("messageId"));
		Receipt rc = m == null ? null : m.receipts.get(me.userId);
		boolean sender = m != null && m.senderId.equals(me.userId);
		if (m == null || (!sender && (rc == null || rc.deleted)) || expired(m)) {
			throw new ApiError("쪽지를 찾을 수 없습니다.");
		}
		// Only the first reading sets the confirm time; later readings leave it unchanged.
		if (rc != null && rc.recvConfirmDttm == 0) {
			rc.recvConfirmDttm = rc.chgDttm = Store.now();
		}
		return ok("record", messageItem(m, me, sender, true));
	}

	private Object messageReceivers(Req r) {
		User me = me(r);
		// Only the sender may see who received the message and when each read it.
		Message m = r.s("messageId") == null ? null : store.messages.get(r.s("messageId"));
		if (m == null || !m.senderId.equals(me.userId)) {
			throw new ApiError("보낸 쪽지만 확인할 수 있습니다.");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, Receipt> e : m.receipts.entrySet()) {
			User u = store.users.get(e.getKey());
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("messageId", m.messageId);
			o.put("userId", e.getKey());
			o.put("receiver", u == null ? null : u.name);
			o.put("orgName", u == null ? null : Store.orgName(u));
			o.put("recvConfirmDttm", e.getValue().recvConfirmDttm);
			list.add(o);
		}
		Map<String, Object> result = ok("total", list.size());
		result.put("records", list);
		return result;
	}

	// ------------------------------------------------------------------ schedules and attendance

	private Schedule scheduleParam(Req r) {
		// A missing id is refused as not found.
		String id = r.s("key_schedule_calendar_id");
		Schedule s = id == null ? null : store.schedules.get(id);
		if (s == null) {
			throw new ApiError("일정을 찾을 수 없습니다.");
		}
		return s;
	}

	/** POST api_schedule: a new schedule (empty calendarId) or a change by its writer. */
	private Object saveSchedule(Req r) {
		User me = me(r);
		long t = Store.now();
		Schedule s;
		// An empty calendar id creates a schedule; otherwise only its writer may change it.
		if (r.s("key_schedule_calendar_id") == null) {
			s = new Schedule();
			s.calendarId = store.nextId("c");
			s.userId = me.userId;
			s.regDttm = t;
		} else {
			s = scheduleParam(r);
			if (!s.userId.equals(me.userId)) {
				throw new ApiError("작성자만 일정을 고칠 수 있습니다.");
			}
		}
		String title = r.s("board_item_title");
		if (title == null) {
			throw new ApiError("일정 제목을 입력해 주세요.");
		}
		long start = r.l("key_schedule_start_dttm"), end = r.l("key_schedule_end_dttm");
		// The start must be set, and the end may not come before it; a start equal to the end
		// passes.
		if (start <= 0 || end < start) {
			throw new ApiError("일정 시간을 확인해 주세요.");
		}
		s.title = title;
		s.content = r.s("board_content");
		s.startDttm = start;
		s.endDttm = end;
		s.allDay = r.b("key_schedule_all_day");
		s.location = r.s("key_schedule_location");
		s.color = r.s("key_schedule_color");
		s.usePush = r.b("board_use_push");
		s.wakeUpPush = r.b("key_schedule_wake_up_push");
		// The alarm is kept only when wake-up push is on and is 0 otherwise.
		s.alarm = s.wakeUpPush ? r.i("key_schedule_alarm") : 0;
		// Participants are rebuilt on each save from known ids, without duplicates and without the
		// writer.
		s.participants.clear();
		for (String id : r.list("key_group_user_ids")) {
			if (store.users.containsKey(id) && !id.equals(me.userId) && !s.participants.contains(id)) {
				s.participants.add(id);
			}
		}
		s.chgDttm = t;
		store.schedules.put(s.calendarId, s);
		return ok("record", s.calendarId);
	}

	private Object deleteSchedule(Req r) {
		User me = me(r);
		Schedule s = scheduleParam(r);
		if (!s.userId.equals(me.userId)) {
			throw new ApiError("작성자만 일정을 지울 수 있습니다.");
		}
		store.schedules.remove(s.calendarId);
		return ok();
	}

	/** Fixed-date public holidays of Korea (Holiday) that fall in the month. */
	private static List<Map<String, Object>> holidays(ZonedDateTime month) {
		// Only the fixed month-day holidays are listed; holidays whose date moves from year to
		// year are not.
		String[][] days = {{"1-1", "신정"}, {"3-1", "삼일절"}, {"5-5", "어린이날"}, {"6-6", "현충일"},
				{"8-15", "광복절"}, {"10-3", "개천절"}, {"10-9", "한글날"}, {"12-25", "성탄절"}};
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] d : days) {
			String[] md = d[0].split("-");
			if (Integer.parseInt(md[0]) == month.getMonthValue()) {
				// The date is midnight of that day in the given zone; March 1 gives 삼일절 at
				// midnight.
				LocalDate date = LocalDate.of(month.getYear(), month.getMonthValue(), Integer.parseInt(md[1]));
				Map<String, Object> h = new LinkedHashMap<>();
				h.put("anniversaryDate", date.atStartOfDay(month.getZone()).toInstant().toEpochMilli());
				h.put("anniversaryName", d[1]);
				h.put("holiday", true);
				list.add(h);
			}
		}
		return list;
	}

	/** GET api_schedules: the user's and shared schedules of the month starting at schedule_month (Schedule). */
	private Object monthSchedules(Req r) {
		User me = me(r);
		long month = r.l("key_schedule_month");
		// Any instant in a month, or now when none is sent, becomes 00:00 on the first of that
		// month in the system zone; to is the first of the next month.
		ZonedDateTime start = Instant.ofEpochMilli(month > 0 ? month : Store.now()).atZone(ZoneId.systemDefault())
				.withDayOfMonth(1).toLocalDate().atStartOfDay(ZoneId.systemDefault());
		long from = start.toInstant().toEpochMilli(), to = start.plusMonths(1).toInstant().toEpochMilli();
		List<JsonObject> calendars = new ArrayList<>();
		List<Schedule> all = new ArrayList<>(store.schedules.values());
		all.sort(Comparator.comparingLong(s -> s.startDttm));
		for (Schedule s : all) {
			boolean mine = s.userId.equals(me.userId) || s.participants.contains(me.userId);
			// Overlap test: a schedule from January 30 to February 2 appears in both the January
			// and the February answer.
			if (mine && s.startDttm < to && s.endDttm >= from) {
				User writer = store.users.get(s.userId);
				JsonObject o = tree(s);
				o.addProperty("writer", writer == null ? null : writer.name);
				o.addProperty("orgName", writer == null ? null : Store.orgName(writer));
				o.addProperty("participantCount", s.participants.size());
				calendars.add(o);
			}
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("calendars", calendars);
		record.put("anniversaries", holidays(start));
		Map<String, Object> m = ok("total", calendars.size());
		m.put("record", record);
		return m;
	}

	private Object scheduleMembers(Req r) {
		User me = me(r);
		Schedule s = scheduleParam(r);
		// Only the writer and the participants may see the participant list.
		if (!s.userId.equals(me.userId) && !s.participants.contains(me.userId)) {
			throw new ApiError("일정을 찾을 수 없습니다.");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : s.participants) {
			User u = store.users.get(id);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("participantId", id);
			o.put("name", u == null ? null : u.name);
			o.put("orgName", u == null ? null : Store.orgName(u));
			list.add(o);
		}
		Map<String, Object> m = ok("total", list.size());
		m.put("records", list);
		return m;
	}

	/** POST api_qr_code_read: the first scan of a place's code checks in, the next one checks out. */
	private Object readQrCode(Req r) {
		User me = me(r);
		Store.QrPlace place = r.s("qrcode") == null ? null : store.qrPlaces.get(r.s("qrcode"));
		if (place == null) {
			throw new ApiError("등록되지 않은 QR 코드입니다.");
		}
		List<Store.Attendance> list = store.attendances.computeIfAbsent(me.userId, k -> new ArrayList<>());
		long t = Store.now();
		for (Store.Attendance a : list) {
			// An open check-in at the same place less than a day old is closed as a check-out;
			// otherwise a new check-in is made.
			if (a.location.equals(place.location) && a.leaveDttm == 0 && t - a.attendanceDttm < DAY) {
				a.leaveDttm = t;
				Map<String, Object> m = ok("message", place.className + " 퇴실이 확인되었습니다.");
				m.put("record", a);
				return m;
			}
		}
		// The seat is the next one of the place's check-ins of the day.
		int seat = 1;
		for (List<Store.Attendance> l : store.attendances.values()) {
			for (Store.Attendance x : l) {
				if (x.location.equals(place.location) && t - x.attendanceDttm < DAY) {
					seat++;
				}
			}
		}
		Store.Attendance a = new Store.Attendance();
		// attendanceSeq counts this user's own attendances, so the fourth one is 4.
		a.attendanceSeq = list.size() + 1;
		a.seatNo = seat + "번";
		a.location = place.location;
		a.className = place.className;
		a.attendanceDttm = t;
		list.add(a);
		Map<String, Object> m = ok("message", place.className + " 출석이 확인되었습니다.");
		m.put("record", a);
		return m;
	}

	/** POST api_qr_code_list: the user's attendances, newest first (ResponseAttendance). */
	private Object attendanceList(Req r) {
		User me = me(r);
		// The copy keeps sorting from changing the stored order; an empty list comes back for
		// someone who never checked in.
		List<Store.Attendance> list = new ArrayList<>(store.attendances.getOrDefault(me.userId, new ArrayList<>()));
		list.sort(Comparator.comparingLong((Store.Attendance a) -> -a.attendanceDttm));
		return page(list, r);
	}
}
