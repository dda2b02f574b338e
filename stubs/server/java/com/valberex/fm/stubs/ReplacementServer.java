/*
 * Serves the app's HTTP and HTTPS calls from a JSON data file inside the test JVM. Each call to
 * start() loads the file again and turns every relative "when" into an absolute date; it starts at
 * most one daemon accept thread per port, and that thread gives each connection its own daemon
 * thread. Each connection carries one request. serve() answers a plain request directly; for a
 * CONNECT it opens a TLS tunnel and reads one request inside it. Both kinds go through answer()
 * and route() while holding the server's lock, so the shared data and the request log change one
 * request at a time. Tests read and change that same data through data(), device(), find() and
 * requests().
 */
package com.valberex.fm.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the app's web service (Constants.URL_WS, host tablet.sportsfeed.example, with the
 * PATH_WS_* paths) and for the Dailymotion API (https://api.dailymotion.com/user/CHANNEL/videos),
 * neither of which can be reached from the tests. It runs inside the test JVM on 127.0.0.1 at the
 * port of the "http.proxyPort" property and is reached as the JVM's HTTP and HTTPS proxy: a plain
 * request arrives as "GET http://host/path?query", an https one as "CONNECT host:443", after which
 * the socket is wrapped in TLS with the key of stubs/server/server.jks (the JVM's trust store).
 * It answers every call from its data file (stubs/server/data.json) and the request, keeps what the
 * app sends (devices, their teams, language edition and match subscriptions) and serves the images
 * of stubs/server/images/ under /images/. Any other host or path answers 404.
 */
public class ReplacementServer {

	private static final String WS_HOST = "tablet.sportsfeed.example";
	private static final String DAILYMOTION_HOST = "api.dailymotion.com";
	private static final String IMAGES_DIR = "stubs/server/images";
	private static final String KEYSTORE = "stubs/server/server.jks";
	private static final String KEYSTORE_PASSWORD = "changeit";
	// GetNewsTask asks for page count/24 + 1 once a page is full
	private static final int PAGE_SIZE = 24;
	// "The day's matches" are those within this much of now, so the sample works at any hour
	private static final long DAY_WINDOW = 12 * 60 * 60 * 1000L;

	private static final String[] NEWS_KEYS = { "news_id", "title", "start", "content", "date", "author",
			"image_filename", "web_url", "nb_comments", "video_id", "video_position", "teams" };
	private static final String[] FLASH_KEYS = { "flash_id", "title", "content", "date", "author", "web_url",
			"nb_comments", "video_id", "video_position", "teams" };
	private static final String[] LIVE_MATCH_KEYS = { "match_id", "fm_team_id_1", "fm_team_id_2", "date", "score_1",
			"score_2", "with_prolongations", "with_penalties", "minute", "minute_extra", "half_time", "status",
			"score_pen_1", "score_pen_2", "group" };
	private static final String[] VIDEO_KEYS = { "id", "title", "thumbnail_medium_url", "embed_url", "created_time",
			"views_total" };

	private static final Map<Integer, ReplacementServer> sServers = new HashMap<Integer, ReplacementServer>();

	private final int mPort;
	private final List<String> mRequests = new ArrayList<String>();
	private JSONObject mData;
	private Thread mAcceptThread;
	private SSLContext mSslContext;

	private ReplacementServer(int port) {
		mPort = port;
	}

	/**
	 * Starts the server on the port of "http.proxyPort", or, when it already runs, replaces its data
	 * with a fresh load of the file (and forgets the requests), so a test can begin from the file.
	 */
	public static ReplacementServer start(String dataPath) {
		synchronized (sServers) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
			ReplacementServer server = sServers.get(port);
			if (server == null) {
				server = new ReplacementServer(port);
				sServers.put(port, server);
			}
			try {
				server.load(dataPath);
				server.listen();
			} catch (Exception e) {
				throw new IllegalStateException("replacement server: " + e, e);
			}
			return server;
		}
	}

	/**
	 * The data the answers are made from, dates resolved, with "devices" holding what the app sent.
	 * A test may change it; later answers follow.
	 */
	public synchronized JSONObject data() {
		return mData;
	}

	/**
	 * What the app registered for this device id: user_id, push_id, device_os, app_version,
	 * application_id, teams (fm_team_id, receive_push_news, receive_push_live) and matchs (the match
	 * ids it subscribed to); null when the device never called.
	 */
	public synchronized JSONObject device(String deviceId) {
		for (JSONObject device : objects(mData.optJSONArray("devices"))) {
			if (deviceId.equals(device.optString("device_id"))) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Every request since the last start, as "METHOD scheme://host/path?query".
	 */
	public synchronized List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	private void load(String dataPath) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataPath).toPath()), "UTF-8"));
		long now = System.currentTimeMillis();
		for (String key : new String[] { "matchs", "news", "flashs" }) {
			for (JSONObject item : objects(data.optJSONArray(key))) {
				item.put("date", format(when(item.getJSONObject("when"), now)));
			}
		}
		JSONObject videos = data.optJSONObject("videos");
		if (videos != null) {
			for (String channel : keys(videos)) {
				for (JSONObject video : objects(videos.getJSONArray(channel))) {
					video.put("created_time", when(video.getJSONObject("when"), now) / 1000L);
				}
			}
		}
		JSONObject nextTeamsUpdate = data.optJSONObject("next_teams_update");
		if (nextTeamsUpdate != null) {
			data.put("next_teams_update", format(when(nextTeamsUpdate, now)));
		}
		if (!data.has("devices")) {
			data.put("devices", new JSONArray());
		}
		synchronized (this) {
			mData = data;
			mRequests.clear();
		}
	}

	/**
	 * {"minutes": m} is m minutes from now; {"days": d, "time": "HH:mm"} is that time d days from today.
	 */
	private static long when(JSONObject when, long now) throws JSONException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		if (when.has("time")) {
			String[] time = when.getString("time").split(":");
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		}
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, when.optInt("days"));
		calendar.add(Calendar.MINUTE, when.optInt("minutes"));
		return calendar.getTimeInMillis();
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
	}

	private static long parse(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
	}

	// ---------------------------------------------------------------------------------------------
	// Network

	private void listen() throws IOException, InterruptedException {
		if (mAcceptThread != null && mAcceptThread.isAlive()) {
			return;
		}
		// A server loaded by another class loader (another Robolectric sandbox) may hold the port;
		// it lets go when its accept thread is interrupted.
		String name = "ReplacementServer:" + mPort;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (name.equals(thread.getName())) {
				thread.interrupt();
				thread.join();
			}
		}
		final ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort));
		serverSocket.setSoTimeout(200);
		mAcceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				accept(serverSocket);
			}
		}, name);
		mAcceptThread.setDaemon(true);
		mAcceptThread.start();
	}

	private void accept(ServerSocket serverSocket) {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					final Socket socket = serverSocket.accept();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							serve(socket);
						}
					}, "ReplacementServer connection");
					thread.setDaemon(true);
					thread.start();
				} catch (SocketTimeoutException e) {
					// looks again for an interrupt
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			Request request = Request.read(socket.getInputStream());
			if (request == null) {
				return;
			}
			if (!"CONNECT".equals(request.method)) {
				write(socket.getOutputStream(), answer(request, "http", null));
				return;
			}
			int colon = request.target.lastIndexOf(':');
			String host = colon < 0 ? request.target : request.target.substring(0, colon);
			synchronized (this) {
				mRequests.add("CONNECT " + request.target);
			}
			if (!WS_HOST.equals(host) && !DAILYMOTION_HOST.equals(host)) {
				write(socket.getOutputStream(), error(404, "no such host"));
				return;
			}
			OutputStream out = socket.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			out.flush();
			SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory().createSocket(socket, host, socket.getPort(), true);
			ssl.setUseClientMode(false);
			Request inner = Request.read(ssl.getInputStream());
			if (inner != null) {
				// Only one request is read inside a tunnel, and the socket then closes; the reply
				// says "Connection: close" to match. A tunnel through a real proxy carries bytes
				// both ways until either side closes.
				write(ssl.getOutputStream(), answer(inner, "https", host));
			}
			ssl.close();
		} catch (Exception e) {
			// the client went away or the handshake failed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private synchronized SSLContext sslContext() throws Exception {
		if (mSslContext == null) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD).toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", KEYSTORE));
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			mSslContext = context;
		}
		return mSslContext;
	}

	private Reply answer(Request request, String scheme, String tunnelHost) {
		String target = request.target;
		String host = tunnelHost != null ? tunnelHost : request.headers.get("host");
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int start = target.indexOf("//") + 2;
			int slash = target.indexOf('/', start);
			host = slash < 0 ? target.substring(start) : target.substring(start, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		if (host != null && host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);
		String query = question < 0 ? "" : target.substring(question + 1);
		synchronized (this) {
			mRequests.add(request.method + " " + scheme + "://" + host + target);
			try {
				return route(host, path, params(query), new String(request.body, "UTF-8"));
			} catch (IllegalArgumentException e) {
				return error(400, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return error(500, e.toString());
			}
		}
	}

	private Reply route(String host, String path, Map<String, String> params, String body) throws Exception {
		if (WS_HOST.equals(host)) {
			if (path.startsWith("/images/")) {
				return image(path.substring("/images/".length()));
			}
			String name = path.substring(1);
			if (name.equals("api_list_clubs")) {
				return json(listClubs());
			} else if (name.equals("api_connect_user")) {
				return json(connectUser(body));
			} else if (name.equals("api_change_user_lang")) {
				return json(changeLanguage(params));
			} else if (name.equals("api_list_news")) {
				return json(listNews(params, null));
			} else if (name.equals("api_list_all_myfm")) {
				return json(listNews(params, ids(params.get("teams_id"))));
			} else if (name.equals("api_get_news")) {
				return json(getItem(params, "news", "news_id"));
			} else if (name.equals("api_get_flash")) {
				return json(getItem(params, "flashs", "flash_id"));
			} else if (name.equals("api_get_club")) {
				return json(getClub(params));
			} else if (name.equals("api_list_top_lives")) {
				return json(listTopLives());
			} else if (name.equals("api_list_lives")) {
				return json(listLives());
			} else if (name.equals("api_list_results")) {
				return json(listResults(params));
			} else if (name.equals("api_get_match")) {
				return json(getMatch(params));
			} else if (name.equals("api_get_partner_infos")) {
				JSONObject partner = mData.optJSONObject("partner");
				return json(partner == null ? null : copy(new JSONObject(), partner, "name", "main_page_image_link",
						"main_page_image_url", "main_page_image_portrait_url", "news_html", "flash_html", "match_html",
						"menu_icon_on_url", "menu_icon_off_url"));
			} else if (name.equals("api_push_match_register")) {
				return json(registerMatchPush(params));
			} else if (name.equals("app_help_page") || name.equals("app_infos_page")) {
				JSONObject pages = mData.optJSONObject("pages");
				String html = pages == null ? null : pages.optString(name, null);
				return html == null ? error(404, "no page") : new Reply(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
			}
		} else if (DAILYMOTION_HOST.equals(host)) {
			String[] parts = path.split("/");
			// Only /user/{channel}/videos is answered here. Any other API path gets this server's
			// 404 error body, not the answer the public API would give.
			if (parts.length == 4 && parts[1].equals("user") && parts[3].equals("videos")) {
				return json(listVideos(parts[2], params));
			}
		}
		return error(404, "not found");
	}

	// ---------------------------------------------------------------------------------------------
	// Web service

	private JSONObject listClubs() throws JSONException {
		JSONObject answer = copy(new JSONObject(), mData, "country_img_base_url", "team_img_base_url");
		JSONArray countries = new JSONArray();
		for (JSONObject country : objects(mData.optJSONArray("countries"))) {
			JSONArray championships = new JSONArray();
			for (JSONObject championship : objects(mData.optJSONArray("championships"))) {
				if (championship.getLong("fm_country_id") == country.getLong("fm_country_id")) {
					JSONArray teams = new JSONArray();
					for (long teamId : teamIds(championship, null)) {
						teams.put(copy(new JSONObject(), find("teams", "fm_team_id", teamId), "fm_team_id", "name", "img_filename"));
					}
					championships.put(copy(new JSONObject(), championship, "fm_championship_id", "name", "order", "type")
							.put("teams", teams));
				}
			}
			countries.put(copy(new JSONObject(), country, "fm_country_id", "name", "order", "img_filename")
					.put("championships", championships));
		}
		return answer.put("countries", countries);
	}

	private JSONObject connectUser(String body) throws JSONException {
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			throw new IllegalArgumentException("body: " + e.getMessage());
		}
		JSONObject device = device(request.optString("device_id", null), true);
		copy(device, request, "push_id", "device_os", "app_version", "application_id");
		JSONArray teams = request.optJSONArray("teams");
		// Without "teams" the device keeps its teams: the app sends them only on "validate"
		if (teams != null) {
			JSONArray kept = new JSONArray();
			for (JSONObject team : objects(teams)) {
				kept.put(new JSONObject().put("fm_team_id", team.getLong("fm_team_id"))
						.put("receive_push_news", team.getInt("receive_push_news") != 0 ? 1 : 0)
						.put("receive_push_live", team.getInt("receive_push_live") != 0 ? 1 : 0));
			}
			device.put("teams", kept);
		}
		return new JSONObject().put("user_id", device.getLong("user_id")).put("teams", device.getJSONArray("teams"));
	}

	private JSONObject changeLanguage(Map<String, String> params) throws JSONException {
		JSONObject device = device(params.get("device_id"), true);
		device.put("application_id", params.get("application_id"));
		device.put("push_id", params.get("push_id"));
		device.put("device_os", params.get("device_os"));
		return new JSONObject().put("status", "ok");
	}

	private JSONObject registerMatchPush(Map<String, String> params) throws JSONException {
		String action = params.get("action");
		long matchId = Long.parseLong(params.get("match_id"));
		if (!"subscribe".equals(action) && !"unsubscribe".equals(action)) {
			throw new IllegalArgumentException("action: " + action);
		}
		if (find("matchs", "match_id", matchId) == null) {
			return null;
		}
		JSONObject device = device(params.get("device_id"), true);
		device.put("push_id", params.get("push_id"));
		JSONArray matchs = new JSONArray();
		for (long id : longs(device.getJSONArray("matchs"))) {
			if (id != matchId) {
				matchs.put(id);
			}
		}
		if ("subscribe".equals(action)) {
			matchs.put(matchId);
		}
		device.put("matchs", matchs);
		return new JSONObject().put("status", "ok");
	}

	private JSONObject device(String deviceId, boolean create) throws JSONException {
		if (deviceId == null) {
			throw new IllegalArgumentException("no device_id");
		}
		JSONObject device = device(deviceId);
		if (device == null && create) {
			long userId = 0;
			JSONArray devices = mData.getJSONArray("devices");
			for (JSONObject other : objects(devices)) {
				userId = Math.max(userId, other.getLong("user_id"));
			}
			device = new JSONObject().put("device_id", deviceId).put("user_id", userId + 1)
					.put("teams", new JSONArray()).put("matchs", new JSONArray());
			devices.put(device);
		}
		return device;
	}

	/**
	 * The edition's news and flashes (of the given teams, when teams is not null, and then less the
	 * top news), newest first, one page of each.
	 */
	private JSONObject listNews(Map<String, String> params, Set<Long> teams) throws Exception {
		String edition = params.get("application_id");
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		if (page < 1) {
			throw new IllegalArgumentException("page " + page);
		}
		JSONObject answer = copy(new JSONObject(), mData, "next_teams_update", "news_thumbs_img_base_url",
				"news_img_base_url", "web_base_url");
		for (JSONObject news : items("news", edition, null)) {
			if (news.optBoolean("top")) {
				answer.put("top_news_id", news.getLong("news_id"));
				break;
			}
		}
		List<JSONObject> news = items("news", edition, teams);
		if (teams != null) {
			// My FM's pages are the clubs' news less the top news
			news.removeIf(item -> item.optLong("news_id") == answer.optLong("top_news_id"));
		}
		answer.put("news", page(news, page, NEWS_KEYS));
		answer.put("flashs", page(items("flashs", edition, teams), page, FLASH_KEYS));
		return answer;
	}

	private JSONObject getItem(Map<String, String> params, String list, String idKey) throws JSONException {
		JSONObject item = find(list, idKey, Long.parseLong(params.get(idKey)));
		if (item == null) {
			return null;
		}
		if (list.equals("news")) {
			return copy(new JSONObject(), mData, "news_thumbs_img_base_url", "news_img_base_url", "web_base_url")
					.put("news", copy(new JSONObject(), item, NEWS_KEYS));
		}
		return copy(new JSONObject(), mData, "web_base_url").put("flash", copy(new JSONObject(), item, FLASH_KEYS));
	}

	private JSONObject getClub(Map<String, String> params) throws Exception {
		long teamId = Long.parseLong(params.get("fm_team_id"));
		JSONObject team = find("teams", "fm_team_id", teamId);
		if (team == null) {
			return null;
		}
		JSONObject answer = copy(new JSONObject(), team, "president", "coach", "web_site");
		// previous results newest first, next matches soonest first
		JSONArray previous = new JSONArray();
		JSONArray next = new JSONArray();
		for (boolean finished : new boolean[] { true, false }) {
			for (JSONObject match : byDate(mData.optJSONArray("matchs"), finished)) {
				if ((match.getLong("fm_team_id_1") == teamId || match.getLong("fm_team_id_2") == teamId)
						&& (match.getInt("status") == 2) == finished) {
					(finished ? previous : next).put(copy(new JSONObject(), match, "match_id", "fm_championship_id",
							"fm_team_id_1", "fm_team_id_2", "score_1", "score_2", "date"));
				}
			}
		}
		answer.put("previous_results", previous);
		answer.put("next_match", next);
		// the standing of its league, else of its first championship
		JSONObject main = null;
		for (JSONObject championship : objects(mData.optJSONArray("championships"))) {
			if (teamIds(championship, null).contains(teamId)
					&& (main == null || "championship".equals(championship.optString("type")) && !"championship".equals(main.optString("type")))) {
				main = championship;
			}
		}
		if (main != null && hasStanding(main)) {
			answer.put("standing", standing(main));
		}
		JSONArray players = new JSONArray();
		for (JSONObject player : objects(mData.optJSONArray("players"))) {
			if (player.getLong("fm_team_id") == teamId) {
				players.put(copy(new JSONObject(), player, "player_id", "name", "position", "age", "nb_matchs", "nb_goals"));
			}
		}
		answer.put("players", players);
		Set<Long> teams = Collections.singleton(teamId);
		String edition = params.get("application_id");
		JSONArray news = new JSONArray();
		for (JSONObject item : items("news", edition, teams)) {
			news.put(copy(new JSONObject(), item, NEWS_KEYS));
		}
		JSONArray flashs = new JSONArray();
		for (JSONObject item : items("flashs", edition, teams)) {
			flashs.put(copy(new JSONObject(), item, FLASH_KEYS));
		}
		answer.put("news", copy(new JSONObject(), mData, "news_thumbs_img_base_url", "news_img_base_url", "web_base_url")
				.put("list", news));
		answer.put("flashs", copy(new JSONObject(), mData, "web_base_url").put("list", flashs));
		return answer;
	}

	private JSONObject listTopLives() throws Exception {
		JSONArray matchs = new JSONArray();
		for (JSONObject match : byDate(mData.optJSONArray("matchs"), false)) {
			if (match.getInt("status") == 1) {
				matchs.put(copy(new JSONObject(), match, "match_id", "fm_team_id_1", "fm_team_id_2", "score_1", "score_2"));
			}
		}
		return new JSONObject().put("matchs", matchs);
	}

	/**
	 * The day's matches (within twelve hours of now, and all running ones) by country and
	 * championship, with the running ones counted.
	 */
	private JSONObject listLives() throws Exception {
		long now = System.currentTimeMillis();
		List<JSONObject> day = new ArrayList<JSONObject>();
		for (JSONObject match : byDate(mData.optJSONArray("matchs"), false)) {
			if (match.getInt("status") == 1 || Math.abs(parse(match.getString("date")) - now) <= DAY_WINDOW) {
				day.add(match);
			}
		}
		JSONArray countries = new JSONArray();
		for (JSONObject country : objects(mData.optJSONArray("countries"))) {
			JSONArray championships = new JSONArray();
			int countryLives = 0;
			for (JSONObject championship : objects(mData.optJSONArray("championships"))) {
				if (championship.getLong("fm_country_id") != country.getLong("fm_country_id")) {
					continue;
				}
				JSONArray matchs = new JSONArray();
				int lives = 0;
				for (JSONObject match : day) {
					if (match.getLong("fm_championship_id") == championship.getLong("fm_championship_id")) {
						matchs.put(copy(new JSONObject(), match, LIVE_MATCH_KEYS));
						lives += match.getInt("status") == 1 ? 1 : 0;
					}
				}
				if (matchs.length() > 0) {
					championships.put(new JSONObject().put("fm_championship_id", championship.getLong("fm_championship_id"))
							.put("nb_lives", lives).put("matchs", matchs));
					countryLives += lives;
				}
			}
			if (championships.length() > 0) {
				countries.put(new JSONObject().put("fm_country_id", country.getLong("fm_country_id"))
						.put("nb_lives", countryLives).put("championship", championships));
			}
		}
		return new JSONObject().put("countries", countries);
	}

	/**
	 * A championship's rounds, the matches of the round asked for (else of the latest round that has
	 * begun, else of the first) and its standing. Missing ids are resolved: the country's first
	 * championship, the first country.
	 */
	private JSONObject listResults(Map<String, String> params) throws Exception {
		JSONObject championship = null;
		if (params.containsKey("fm_championship_id")) {
			championship = find("championships", "fm_championship_id", Long.parseLong(params.get("fm_championship_id")));
		} else {
			long countryId = params.containsKey("fm_country_id") ? Long.parseLong(params.get("fm_country_id")) : -1;
			for (JSONObject country : sorted(mData.optJSONArray("countries"), "order")) {
				if (countryId < 0 || country.getLong("fm_country_id") == countryId) {
					countryId = country.getLong("fm_country_id");
					break;
				}
			}
			for (JSONObject candidate : sorted(mData.optJSONArray("championships"), "order")) {
				if (candidate.getLong("fm_country_id") == countryId) {
					championship = candidate;
					break;
				}
			}
		}
		if (championship == null) {
			return null;
		}
		long championshipId = championship.getLong("fm_championship_id");
		List<JSONObject> rounds = new ArrayList<JSONObject>();
		for (JSONObject round : sorted(mData.optJSONArray("rounds"), "fm_round_id")) {
			if (round.getLong("fm_championship_id") == championshipId) {
				rounds.add(round);
			}
		}
		List<JSONObject> matchs = byDate(mData.optJSONArray("matchs"), false);
		long roundId = 0;
		if (params.containsKey("fm_round_id")) {
			roundId = Long.parseLong(params.get("fm_round_id"));
			if (find("rounds", "fm_round_id", roundId) == null
					|| find("rounds", "fm_round_id", roundId).getLong("fm_championship_id") != championshipId) {
				return null;
			}
		} else {
			long now = System.currentTimeMillis();
			for (JSONObject round : rounds) {
				for (JSONObject match : matchs) {
					if (match.getLong("fm_round_id") == round.getLong("fm_round_id") && parse(match.getString("date")) <= now) {
						roundId = round.getLong("fm_round_id");
					}
				}
			}
			if (roundId == 0 && !rounds.isEmpty()) {
				roundId = rounds.get(0).getLong("fm_round_id");
			}
		}
		JSONObject answer = new JSONObject().put("fm_country_id", championship.getLong("fm_country_id"))
				.put("fm_championship_id", championshipId).put("fm_round_id", roundId);
		JSONArray roundList = new JSONArray();
		for (JSONObject round : rounds) {
			roundList.put(copy(new JSONObject(), round, "fm_round_id", "name"));
		}
		answer.put("rounds", roundList);
		JSONArray matchList = new JSONArray();
		for (JSONObject match : matchs) {
			if (match.getLong("fm_round_id") == roundId) {
				matchList.put(copy(new JSONObject(), match, LIVE_MATCH_KEYS));
			}
		}
		answer.put("matchs", matchList);
		if (hasStanding(championship)) {
			answer.put("standing", standing(championship));
		}
		return answer;
	}

	private JSONObject getMatch(Map<String, String> params) throws JSONException {
		JSONObject match = find("matchs", "match_id", Long.parseLong(params.get("match_id")));
		if (match == null) {
			return null;
		}
		JSONObject championship = find("championships", "fm_championship_id", match.getLong("fm_championship_id"));
		JSONObject answer = copy(new JSONObject(), match, LIVE_MATCH_KEYS);
		answer.put("fm_country_id", championship.getLong("fm_country_id"));
		copy(answer, match, "fm_championship_id", "fm_round_id", "nb_comments", "stade", "referee", "period", "web_url");
		JSONArray actions = new JSONArray();
		for (JSONObject action : objects(match.optJSONArray("actions"))) {
			actions.put(copy(new JSONObject(), action, "type", "minute", "minute_extra", "fm_team_id", "player_id", "description"));
		}
		answer.put("actions", actions);
		JSONObject lineups = match.optJSONObject("lineups");
		if (lineups != null) {
			JSONObject players = new JSONObject();
			for (String side : new String[] { "team_1", "team_2" }) {
				JSONArray list = new JSONArray();
				JSONObject lineup = lineups.optJSONObject(side);
				for (String type : new String[] { "titular", "substitute" }) {
					for (long playerId : longs(lineup == null ? null : lineup.optJSONArray(type))) {
						JSONObject player = find("players", "player_id", playerId);
						list.put(copy(new JSONObject(), player, "player_id", "number", "name", "position").put("type", type));
					}
				}
				players.put(side, list);
			}
			answer.put("players", players);
		}
		if (hasStanding(championship)) {
			answer.put("standing", standing(championship));
		}
		return answer;
	}

	private static boolean hasStanding(JSONObject championship) {
		// a league, or a cup played in groups; a knock-out cup has no table
		return "championship".equals(championship.optString("type")) || championship.has("groups");
	}

	/**
	 * The table of each group (or of the whole championship) from its finished matches: 3 points a
	 * win, 1 a draw; ranked by points, goal difference, goals scored.
	 */
	private JSONArray standing(JSONObject championship) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray groups = championship.optJSONArray("groups");
		for (int g = 0; g < (groups == null ? 1 : groups.length()); g++) {
			String group = groups == null ? null : groups.getJSONObject(g).getString("name");
			// played, won, drawn, lost, goals, goals against, points
			final Map<Long, int[]> table = new LinkedHashMap<Long, int[]>();
			for (long teamId : teamIds(championship, group)) {
				table.put(teamId, new int[7]);
			}
			for (JSONObject match : objects(mData.optJSONArray("matchs"))) {
				int[] team1 = table.get(match.getLong("fm_team_id_1"));
				int[] team2 = table.get(match.getLong("fm_team_id_2"));
				if (match.getLong("fm_championship_id") == championship.getLong("fm_championship_id")
						&& match.getInt("status") == 2 && team1 != null && team2 != null) {
					count(team1, match.getInt("score_1"), match.getInt("score_2"));
					count(team2, match.getInt("score_2"), match.getInt("score_1"));
				}
			}
			List<Long> ranking = new ArrayList<Long>(table.keySet());
			Collections.sort(ranking, new Comparator<Long>() {
				@Override
				public int compare(Long a, Long b) {
					int[] x = table.get(a);
					int[] y = table.get(b);
					if (x[6] != y[6]) {
						return y[6] - x[6];
					}
					if (x[4] - x[5] != y[4] - y[5]) {
						return (y[4] - y[5]) - (x[4] - x[5]);
					}
					return y[4] - x[4];
				}
			});
			for (int i = 0; i < ranking.size(); i++) {
				int[] t = table.get(ranking.get(i));
				JSONObject row = new JSONObject().put("fm_team_id", ranking.get(i)).put("ranking", i + 1)
						.put("points", t[6]).put("played", t[0]).put("won", t[1]).put("drawn", t[2]).put("lost", t[3])
						.put("goals", t[4]).put("goals_against", t[5]);
				if (group != null) {
					row.put("group", group);
				}
				rows.put(row);
			}
		}
		return rows;
	}

	private static void count(int[] team, int scored, int conceded) {
		team[0]++;
		team[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
		team[4] += scored;
		team[5] += conceded;
		team[6] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
	}

	/**
	 * The championship's teams, or those of one of its groups.
	 */
	private static List<Long> teamIds(JSONObject championship, String group) throws JSONException {
		JSONArray groups = championship.optJSONArray("groups");
		if (groups == null) {
			return longs(championship.optJSONArray("teams"));
		}
		List<Long> ids = new ArrayList<Long>();
		for (JSONObject g : objects(groups)) {
			if (group == null || group.equals(g.getString("name"))) {
				ids.addAll(longs(g.getJSONArray("teams")));
			}
		}
		return ids;
	}

	// ---------------------------------------------------------------------------------------------
	// Dailymotion

	private JSONObject listVideos(String channel, Map<String, String> params) throws JSONException {
		JSONObject videos = mData.optJSONObject("videos");
		JSONArray list = videos == null ? null : videos.optJSONArray(channel);
		if (list == null) {
			return null;
		}
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 10;
		if (limit < 1 || limit > 100) {
			throw new IllegalArgumentException("limit " + limit);
		}
		// only the fields asked for, as Dailymotion does; id and title by default
		Set<String> fields = new HashSet<String>();
		Collections.addAll(fields, (params.containsKey("fields") ? params.get("fields") : "id,title").split(","));
		List<JSONObject> sorted = sorted(list, "created_time");
		Collections.reverse(sorted);
		JSONArray answer = new JSONArray();
		for (JSONObject video : sorted.subList(0, Math.min(limit, sorted.size()))) {
			JSONObject item = new JSONObject();
			for (String key : VIDEO_KEYS) {
				if (fields.contains(key)) {
					// A field outside the six of VIDEO_KEYS is silently left out, even when it is
					// asked for. The public API returns other valid fields too, such as a video's
					// description or duration.
					copy(item, video, key);
				}
			}
			answer.put(item);
		}
		// The answer always says page 1 and starts from the newest video, because a "page"
		// parameter is never read. The public API returns the page asked for, and there "has_more"
		// refers to that page.
		return new JSONObject().put("page", 1).put("limit", limit).put("total", sorted.size())
				.put("has_more", sorted.size() > limit).put("list", answer);
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	/**
	 * The items of the list in this edition (and of these teams, when not null), newest first.
	 */
	private List<JSONObject> items(String list, String edition, Set<Long> teams) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : byDate(mData.optJSONArray(list), true)) {
			if (!String.valueOf(item.opt("application_id")).equals(edition)) {
				continue;
			}
			boolean linked = teams == null;
			for (long teamId : longs(item.optJSONArray("teams"))) {
				linked |= teams != null && teams.contains(teamId);
			}
			if (linked) {
				items.add(item);
			}
		}
		return items;
	}

	private static JSONArray page(List<JSONObject> items, int page, String[] keys) throws JSONException {
		JSONArray answer = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			answer.put(copy(new JSONObject(), items.get(i), keys));
		}
		return answer;
	}

	/**
	 * Dates are "yyyy-MM-dd HH:mm:ss", so their text sorts as the time does.
	 */
	private static List<JSONObject> byDate(JSONArray array, boolean newestFirst) {
		List<JSONObject> list = objects(array);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("date").compareTo(b.optString("date"));
			}
		});
		if (newestFirst) {
			Collections.reverse(list);
		}
		return list;
	}

	private static List<JSONObject> sorted(JSONArray array, final String key) {
		List<JSONObject> list = objects(array);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong(key), b.optLong(key));
			}
		});
		return list;
	}

	/** The entry of the data's list whose id key holds this id, or null. A test may change it too. */
	public JSONObject find(String list, String idKey, long id) {
		for (JSONObject item : objects(mData.optJSONArray(list))) {
			if (item.optLong(idKey) == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Copies the keys that are present; an absent one stays absent in the answer.
	 */
	private static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static List<Long> longs(JSONArray array) throws JSONException {
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getLong(i));
		}
		return list;
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	private static Set<Long> ids(String csv) {
		Set<Long> ids = new HashSet<Long>();
		for (String id : (csv == null ? "" : csv).split(",")) {
			if (id.trim().length() > 0) {
				ids.add(Long.parseLong(id.trim()));
			}
		}
		return ids;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static Reply image(String name) throws IOException {
		File file = new File(IMAGES_DIR, name);
		if (name.contains("..") || !file.isFile()) {
			return error(404, "no image " + name);
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(file.toPath()));
	}

	private static Reply json(JSONObject answer) throws IOException {
		if (answer == null) {
			return error(404, "not found");
		}
		return new Reply(200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private static Reply error(int status, String message) {
		try {
			return new Reply(status, "application/json; charset=utf-8",
					new JSONObject().put("error", new JSONObject().put("code", status).put("message", message)).toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(OutputStream out, Reply reply) throws IOException {
		String reason = reply.status == 200 ? "OK" : reply.status == 400 ? "Bad Request" : reply.status == 404 ? "Not Found" : "Internal Server Error";
		String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
				+ reply.body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(reply.body);
		out.flush();
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static class Request {
		String method;
		String target;
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body;

		/**
		 * Reads the request line, the headers and a body of Content-Length bytes; null when the
		 * client sent nothing.
		 */
		static Request read(InputStream in) throws IOException {
			String line = line(in);
			String[] parts = line == null ? new String[0] : line.split(" ");
			if (parts.length < 2) {
				return null;
			}
			Request request = new Request();
			request.method = parts[0];
			request.target = parts[1];
			for (String header = line(in); header != null && header.length() > 0; header = line(in)) {
				int colon = header.indexOf(':');
				if (colon > 0) {
					request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
				}
			}
			String length = request.headers.get("content-length");
			request.body = new byte[length == null ? 0 : Integer.parseInt(length)];
			new DataInputStream(in).readFully(request.body);
			return request;
		}

		// byte by byte, so that nothing past the headers is taken from the stream (a CONNECT is
		// followed by the TLS handshake)
		private static String line(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0 && c != '\n') {
				if (c != '\r') {
					bytes.write(c);
				}
			}
			return c < 0 && bytes.size() == 0 ? null : bytes.toString("ISO-8859-1");
		}
	}
}
