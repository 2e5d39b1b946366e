/*
 * Stand-in for the app's own back end, which can't be had: content.example (articles, talks,
 * files), api.example (login, talk upload, new-article count), crash.example (crash reports),
 * update.example (latest version) over HTTP on 127.0.0.1:80, and config.example (hosts config)
 * and graph.qq.com (QQ user info) over HTTPS on :443. Its data is loaded from a folder (data.json and
 * files/) and kept in memory; every answer is computed from it and from the request.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final File SAMPLE = new File("stubs/server/data");
	private static final int PAGE = 10;
	private static final String FILES_URL = "http://content.example/files/";
	/** Articles newest first; each holds its talks. */
	public final List<JSONObject> articles = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> users = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> qqUsers = new CopyOnWriteArrayList<JSONObject>();
	public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();
	public volatile JSONObject hosts;
	public volatile JSONObject latest;
	/** While set, the list is refused with this notice. */
	public volatile String closed;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final File files;
	private HttpServer http;
	private HttpsServer https;

	private StubServer(File dataDir) throws IOException {
		files = new File(dataDir, "files");
		JSONObject data = JSON.parseObject(new String(
				Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
		for (Object article : data.getJSONArray("articles")) {
			articles.add((JSONObject) article);
		}
		articles.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("showtime")).reversed());
		users.addAll(data.getJSONArray("users").toJavaList(JSONObject.class));
		qqUsers.addAll(data.getJSONArray("qqusers").toJavaList(JSONObject.class));
		hosts = data.getJSONObject("hosts");
		latest = data.getJSONObject("latest");
		closed = data.getString("closed");
	}

	/** Starts the server on the data folder, or on the sample when it is null. */
	public static StubServer start(File dataDir) throws Exception {
		StubServer server = new StubServer(dataDir == null ? SAMPLE : dataDir);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.https.createContext("/", server::handle);
		server.https.start();
		return server;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				sendFile(exchange, path.substring("/files/".length()));
				return;
			}
			Object answer;
			switch (path) {
			case "/index.php":
				answer = list(JSON.parseObject(body));
				break;
			case "/content.php":
				answer = detail(JSON.parseObject(body).getIntValue("nid"));
				break;
			case "/login.php":
				answer = login(JSON.parseObject(body));
				break;
			case "/tucaoadd.php":
				answer = addTalk(JSON.parseObject(body));
				break;
			case "/newlist.php":
				answer = ok().fluentPut("num", String.valueOf(newer(JSON.parseObject(body).getLongValue("showtime")).size()));
				break;
			case "/android/hosts.html":
				answer = exchange instanceof HttpsExchange ? hosts : null;
				break;
			case "/android_upload_error.php":
				crashReports.add(form(body));
				answer = ok();
				break;
			case "/check":
				answer = update(Integer.parseInt(query.get("version_code")));
				break;
			case "/user/get_simple_userinfo":
				answer = qqUser(query.get("openid"));
				break;
			default:
				answer = null;
			}
			if (answer == null) {
				send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject ok() {
		return new JSONObject().fluentPut("status", 0);
	}

	private static JSONObject refused(String msg) {
		return new JSONObject().fluentPut("status", 1).fluentPut("msg", msg);
	}

	/** showtime 0: the newest page; isnew 1: all newer than showtime; else the page older. */
	private JSONObject list(JSONObject request) {
		if (closed != null) {
			return refused(closed);
		}
		long showtime = request.getLongValue("showtime");
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		if (showtime != 0 && request.getIntValue("isnew") == 1) {
			chosen = newer(showtime);
		} else {
			for (JSONObject article : articles) {
				if ((showtime == 0 || article.getLongValue("showtime") < showtime) && chosen.size() < PAGE) {
					chosen.add(article);
				}
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject article : chosen) {
			list.add(new JSONObject().fluentPut("nid", article.get("nid"))
					.fluentPut("title", article.get("title"))
					.fluentPut("countnum", article.getJSONArray("talks").size())
					.fluentPut("from", article.get("from"))
					.fluentPut("agotime", ago(article.getLongValue("showtime")))
					.fluentPut("thumbimgurl", article.get("thumbimgurl"))
					.fluentPut("showtime", article.get("showtime"))
					.fluentPut("logo", article.get("logo")));
		}
		return ok().fluentPut("list", list);
	}

	private List<JSONObject> newer(long showtime) {
		List<JSONObject> newer = new ArrayList<JSONObject>();
		for (JSONObject article : articles) {
			if (article.getLongValue("showtime") > showtime) {
				newer.add(article);
			}
		}
		return newer;
	}

	private JSONObject article(int nid) {
		for (JSONObject article : articles) {
			if (article.getIntValue("nid") == nid) {
				return article;
			}
		}
		return null;
	}

	private JSONObject user(String key, String value) {
		for (JSONObject user : users) {
			if (value != null && value.equals(user.getString(key))) {
				return user;
			}
		}
		return null;
	}

	/** The article with its talks in the order they came; the best talk has the most votes. */
	private JSONObject detail(int nid) {
		JSONObject article = article(nid);
		if (article == null) {
			return refused("文章不存在或已删除");
		}
		JSONArray talks = article.getJSONArray("talks");
		JSONArray list = new JSONArray();
		JSONObject answer = ok();
		int best = 0;
		for (int i = 0; i < talks.size(); i++) {
			JSONObject talk = talks.getJSONObject(i);
			JSONObject user = user("uid", talk.getString("uid"));
			JSONObject shown = new JSONObject().fluentPut("tucaourl", talk.get("tucaourl"))
					.fluentPut("faceurl", user.get("faceurl")).fluentPut("nickname", user.get("nickname"))
					.fluentPut("floor", i + 1).fluentPut("saytime", talk.get("saytime"))
					.fluentPut("agotime", ago(talk.getLongValue("showtime")));
			list.add(shown);
			if (talk.getIntValue("sortkv") > best) {
				best = talk.getIntValue("sortkv");
				answer.fluentPut("coolfaceurl", shown.get("faceurl")).fluentPut("coolnickname", shown.get("nickname"))
						.fluentPut("coolsaytime", shown.get("saytime")).fluentPut("coolfloor", i + 1)
						.fluentPut("coolagotime", shown.get("agotime")).fluentPut("coolsortkv", best)
						.fluentPut("cooltucaourl", shown.get("tucaourl"));
			}
		}
		return answer.fluentPut("list", list).fluentPut("title", article.get("title"))
				.fluentPut("countnum", talks.size()).fluentPut("agotime", ago(article.getLongValue("showtime")))
				.fluentPut("content", article.get("content")).fluentPut("imgarr", article.get("imgarr"))
				.fluentPut("shareurl", article.get("shareurl"));
	}

	/** Signs the openid in, registering it on its first visit. */
	private JSONObject login(JSONObject request) {
		String openid = request.getString("openid");
		if (openid == null || openid.isEmpty()) {
			return refused("缺少openid");
		}
		JSONObject user = user("openid", openid);
		if (user != null && user.getBooleanValue("banned")) {
			return refused("账号已被封禁");
		}
		if (user == null) {
			user = new JSONObject().fluentPut("uid", String.valueOf(1000 + users.size())).fluentPut("openid", openid);
			users.add(user);
		}
		user.put("nickname", request.getString("nickname"));
		user.put("faceurl", request.getString("faceurl"));
		return ok().fluentPut("uid", user.get("uid"));
	}

	/** Keeps the voice and adds the talk, when the sign is the MD5 of the voice and the user is known. */
	private JSONObject addTalk(JSONObject request) {
		String fileContent = request.getString("fileContent");
		JSONObject article = article(request.getIntValue("nid"));
		if (fileContent == null || !md5(fileContent).equals(request.getString("sign"))) {
			return refused("签名错误");
		}
		if (user("uid", request.getString("uid")) == null || article == null) {
			return refused("用户或文章不存在");
		}
		String name = "talk" + (uploads.size() + 1) + "_" + request.getString("filename");
		uploads.put(name, Base64.getDecoder().decode(fileContent));
		article.getJSONArray("talks").add(new JSONObject().fluentPut("uid", request.getString("uid"))
				.fluentPut("tucaourl", FILES_URL + name).fluentPut("saytime", request.getIntValue("saytime"))
				.fluentPut("showtime", System.currentTimeMillis() / 1000).fluentPut("sortkv", 0));
		return ok();
	}

	private JSONObject update(int versionCode) {
		return new JSONObject().fluentPut("update", latest.getIntValue("version_code") > versionCode)
				.fluentPut("version", latest.get("version")).fluentPut("update_log", latest.get("update_log"))
				.fluentPut("path", latest.get("path"));
	}

	private JSONObject qqUser(String openid) {
		for (JSONObject user : qqUsers) {
			if (user.getString("openid").equals(openid)) {
				return new JSONObject().fluentPut("ret", 0).fluentPut("msg", "")
						.fluentPut("nickname", user.get("nickname")).fluentPut("figureurl_2", user.get("figureurl_2"));
			}
		}
		return new JSONObject().fluentPut("ret", 1002).fluentPut("msg", "openid不存在");
	}

	private static String ago(long showtime) {
		long seconds = Math.max(0, System.currentTimeMillis() / 1000 - showtime);
		if (seconds < 60) {
			return "刚刚";
		}
		if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		}
		if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		}
		return seconds / 86400 + "天前";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = uploads.get(name);
		File file = new File(files, name);
		if (bytes == null && file.isFile() && file.getParentFile().equals(files)) {
			bytes = Files.readAllBytes(file.toPath());
		}
		if (bytes == null) {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, bytes);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
