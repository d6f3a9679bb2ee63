/*
 * Stands in for the app's own server (no published counterpart is used): the hosts
 * www.memo-service.example (/app/Account/Login.do, /app/Account/Register.do, /reg.html) and
 * www.server.example (/qrnotes/Account/*.do; ProductService adds /qrnotes/srv/*), and the photo
 * hosts' GET /images/NAME, on the JDK's HTTP server at 127.0.0.1. Every request is a form POST
 * whose field "message" holds the JSON the app's request classes build; every answer is JSON with
 * ResultId, computed from the request and the server's own in-memory account store.
 * Start: see stubs/server/README.md.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {

	/** One account: login name, md5 password as the app sends it, registering device, bound e-mail, profile. */
	static final class Account {
		String name, password, imei, email = "";
		final Map<String, String> profile = new HashMap<String, String>();
	}

	/** The profile fields the login and user-info answers carry (UserName, Address, PostCode URL-encoded). */
	static final String[] PROFILE = { "UserName", "Gender", "MobileTel", "ProvinceId", "CityId", "DistrictId",
			"Address", "PostCode" };

	private static HttpServer server;
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Account> sessions = new HashMap<String, Account>();

	interface Answer {
		JSONObject answer(JSONObject message) throws JSONException;
	}

	/** Starts on 127.0.0.1, port from -Dappserver.port (default 80), with an empty account store. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		synchronized (accounts) {
			accounts.clear();
			sessions.clear();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
				Integer.getInteger("appserver.port", 80)), 0);
		ProductService.register(server);
		post("/app/Account/Register.do", AppServer::register);
		post("/app/Account/Login.do", AppServer::login);
		post("/qrnotes/Account/ForgotPassword.do", AppServer::forgotPassword);
		post("/qrnotes/Account/ModifyPwd.do", AppServer::modifyPassword);
		post("/qrnotes/Account/BindEmail.do", AppServer::bindEmail);
		post("/qrnotes/Account/UnBindEmail.do", AppServer::unbindEmail);
		post("/qrnotes/Account/GetUserInfo.do", AppServer::getUserInfo);
		post("/qrnotes/Account/CompleteUserInfo.do", AppServer::completeUserInfo);
		server.createContext("/reg.html", AppServer::agreement);
		server.createContext("/images/", AppServer::image);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("AppServer on 127.0.0.1:" + Integer.getInteger("appserver.port", 80) + ", images from "
				+ imageFolder());
	}

	private static void post(String path, final Answer answer) {
		server.createContext(path, exchange -> {
			try {
				JSONObject reply;
				synchronized (accounts) {
					reply = answer.answer(readMessage(exchange));
				}
				reply(exchange, reply);
			} catch (JSONException e) {
				send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The JSON in the form field "message" of a POST body (an empty object when the field is missing). */
	static JSONObject readMessage(HttpExchange exchange) throws IOException, JSONException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		for (String field : body.toString("UTF-8").split("&")) {
			if (field.startsWith("message="))
				return new JSONObject(URLDecoder.decode(field.substring(8), "UTF-8"));
		}
		return new JSONObject();
	}

	/** Answers 200 with the JSON. */
	static void reply(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject result(int id) throws JSONException {
		return new JSONObject().put("ResultId", id);
	}

	/** 1 made; 2 name taken; 3 this device (a non-blank IMEI) already made one; -1 a short name or no password. */
	static JSONObject register(JSONObject m) throws JSONException {
		String name = m.optString("LoginName"), imei = m.optString("IMEI").trim();
		if (name.length() < 4 || m.optString("LoginPwd").isEmpty())
			return result(-1);
		if (accounts.containsKey(name))
			return result(2);
		boolean device = !imei.replace("0", "").isEmpty();
		for (Account other : accounts.values()) {
			if (device && imei.equals(other.imei))
				return result(3);
		}
		Account account = new Account();
		account.name = name;
		account.password = m.optString("LoginPwd");
		account.imei = imei;
		accounts.put(name, account);
		return result(1);
	}

	/** 1 with a new UserStateId and the profile; -1 wrong password; 3 unknown name. */
	static JSONObject login(JSONObject m) throws JSONException {
		Account account = accounts.get(m.optString("LoginName"));
		if (account == null)
			return result(3);
		if (!account.password.equals(m.optString("LoginPwd")))
			return result(-1);
		String stateId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(stateId, account);
		return profile(account).put("UserStateId", stateId);
	}

	private static JSONObject profile(Account account) throws JSONException {
		JSONObject json = result(1).put("Email", account.email);
		for (String key : PROFILE) {
			String value = account.profile.containsKey(key) ? account.profile.get(key) : "";
			try {
				json.put(key, key.equals("UserName") || key.equals("Address") || key.equals("PostCode")
						? URLEncoder.encode(value, "UTF-8") : value);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new JSONException(e.toString());
			}
		}
		return json;
	}

	/** 1 when an account has that e-mail bound (the password goes there), 3 otherwise. */
	static JSONObject forgotPassword(JSONObject m) throws JSONException {
		String email = m.optString("Email");
		for (Account account : accounts.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(account.email))
				return result(1);
		}
		return result(3);
	}

	/** 9 unknown UserStateId; 4 no new password; 2 wrong old password; 1 changed. */
	static JSONObject modifyPassword(JSONObject m) throws JSONException {
		Account account = sessions.get(m.optString("UserStateId"));
		if (account == null)
			return result(9);
		if (m.optString("NewPassword").isEmpty())
			return result(4);
		if (!account.password.equals(m.optString("OldPassword")))
			return result(2);
		account.password = m.optString("NewPassword");
		return result(1);
	}

	/** 9 unknown UserStateId; 2 empty; 3 not an e-mail; -1 bound to another account; 1 bound. */
	static JSONObject bindEmail(JSONObject m) throws JSONException {
		Account account = sessions.get(m.optString("UserStateId"));
		String email = m.optString("Email").trim();
		if (account == null)
			return result(9);
		if (email.isEmpty())
			return result(2);
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return result(3);
		for (Account other : accounts.values()) {
			if (other != account && email.equalsIgnoreCase(other.email))
				return result(-1);
		}
		account.email = email;
		return result(1);
	}

	/** 9 unknown UserStateId; -1 that e-mail is not the one bound; 1 unbound. */
	static JSONObject unbindEmail(JSONObject m) throws JSONException {
		Account account = sessions.get(m.optString("UserStateId"));
		if (account == null)
			return result(9);
		if (account.email.isEmpty() || !account.email.equalsIgnoreCase(m.optString("Email").trim()))
			return result(-1);
		account.email = "";
		return result(1);
	}

	/** 9 unknown UserStateId; 1 with the e-mail and profile. */
	static JSONObject getUserInfo(JSONObject m) throws JSONException {
		Account account = sessions.get(m.optString("UserStateId"));
		return account == null ? result(9) : profile(account);
	}

	/** 9 unknown UserStateId; 1 after storing the profile fields the request carries. */
	static JSONObject completeUserInfo(JSONObject m) throws JSONException {
		Account account = sessions.get(m.optString("UserStateId"));
		if (account == null)
			return result(9);
		for (String key : PROFILE) {
			if (m.has(key))
				account.profile.put(key, m.optString(key));
		}
		return result(1);
	}

	private static void agreement(HttpExchange exchange) throws IOException {
		send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>User agreement</title></head>"
				+ "<body><h3>QR Notes user agreement</h3><p>Your account keeps your login name, your password (as an md5 digest) "
				+ "and the e-mail you bind for password recovery. Notes stay on your device.</p></body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	static File imageFolder() {
		return new File(System.getProperty("appserver.images",
				new File(System.getProperty("java.io.tmpdir"), "appserver-images").getPath()));
	}

	/** GET /images/NAME: the file NAME of the image folder, 404 when there is none. */
	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		File file = new File(imageFolder(), name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}
}
