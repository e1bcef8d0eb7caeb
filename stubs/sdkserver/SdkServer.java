// Stand-in for the SDK's servers (sdk-server, version, gift box, notice, ads, coupon, push,
// reward shop and terms hosts, and the Amazon receipt sandbox): one small HTTP server on a free
// loopback port. start() points the JVM's proxy settings at it, so the code's fixed URLs reach
// it unchanged; https comes through CONNECT and TLS with the key pair that the build makes. It
// answers from the request and its own state (games, devices, charge keys, gifts), decrypting
// what the code encrypts with CryptoManager's scheme; an unknown game gets "99".
package sdkserver;

import com.belnenex.defender.CryptoManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the SDK's HTTP and HTTPS calls in-process for tests. start() builds one instance and
 * points the JVM proxy properties at its loopback port, and each accepted connection runs serve on
 * its own thread. serve reads the request and opens a CONNECT tunnel into TLS. answer then gathers
 * the query and form parameters, logs the URL and, under the instance lock, gets a reply from
 * route. route dispatches by host and path to handlers that read and change the fake state, which
 * tests fill and inspect through the synchronized methods. A null reply, or the down flag, becomes
 * a 404 whose body is "not found".
 */
public class SdkServer {
	/**
	 * Set once by start() and shared by every later call in the same class loader.
	 */
	private static SdkServer s_server = null;

	private final ServerSocket m_socket;
	/**
	 * Built on the first CONNECT by tls() and reused for every later tunnel.
	 */
	private SSLContext m_tls = null;

	// state
	final Map<String, Game> m_games = new HashMap<String, Game>();
	/**
	 * Each new pmid gets the next number, starting at 1, and keeps it on every later registration.
	 */
	final Map<String, Integer> m_seqByPmid = new HashMap<String, Integer>();
	final Map<String, String> m_chargeKeys = new HashMap<String, String>(); // key -> game id
	final Map<String, Gift> m_gifts = new LinkedHashMap<String, Gift>(); // seq -> gift
	/**
	 * Gift seqs are never reused, even after receive.php removes a gift.
	 */
	int m_nextGiftSeq = 1;
	final Map<String, String> m_terms = new HashMap<String, String>(); // flag/lang -> page
	final Map<String, String> m_pushTokens = new HashMap<String, String>(); // app name/pmid -> token
	final List<Map<String, String>> m_pushMessages = new ArrayList<Map<String, String>>();
	/**
	 * Written before routing, so requests() also counts requests that got the 404 while the server
	 * was down.
	 */
	final List<String> m_requests = new ArrayList<String>(); // every request, as scheme://host + path + query
	final Map<String, String[]> m_notices = new LinkedHashMap<String, String[]>(); // idx -> game, html, disptoday
	final Map<String, String> m_couponEvents = new HashMap<String, String>(); // game -> event page
	final Map<String, Object[]> m_crossBanners = new HashMap<String, Object[]>(); // game id -> html, width, height
	final List<String[]> m_mintOffers = new ArrayList<String[]>(); // package, title, reward code, value, kept when installed
	final List<String> m_mintInstalls = new ArrayList<String>(); // pmid/package reported installed
	final List<String> m_mintRewarded = new ArrayList<String>(); // pmid/package rewarded
	final Map<String, String> m_termsAgreed = new HashMap<String, String>(); // pmid/game -> sms permission
	boolean m_down = false; // while down, every request gets the "not found" error page

	/**
	 * A game as the routes see it: the codes returned at registration, its product rows and its
	 * version and exit-banner settings.
	 */
	static class Game {
		final String id;
		final String marketAppCode;
		final String armCode;
		final List<String[]> products = new ArrayList<String[]>(); // code, quantity, price, type, desc
		int newestVersion = 0;
		int lowestVersion = 0;
		String updateUrl = null;
		String exitLink = null;
		String exitImage = null;

		Game(String id, String marketAppCode, String armCode) {
			this.id = id;
			this.marketAppCode = marketAppCode;
			this.armCode = armCode;
		}

		/**
		 * A linear scan that compares only the code column (index 0) of each product row.
		 */
		boolean hasProduct(String code) {
			for (String[] p : products)
				if (p[0].equals(code))
					return true;
			return false;
		}
	}

	static class Gift {
		String seq, gameId, pmid, code, from, desc;
		int value;
	}

	/** Starts the server once per class loader and points http and https proxies at it. */
	public static synchronized SdkServer start() throws Exception {
		// Only the first call sets the proxy properties, which the default proxy selector reads
		// for each new URL connection, so fixed http and https URLs in the code reach this server
		// without change.
		if (s_server == null) {
			s_server = new SdkServer();
			String port = Integer.toString(s_server.m_socket.getLocalPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
		}
		return s_server;
	}

	private SdkServer() throws Exception {
		// Port 0 lets the system pick a free port; binding to loopback keeps the server reachable
		// from this machine only.
		m_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				// The loop ends only when accept throws, for instance once the socket is closed;
				// until then each connection is served on a thread of its own.
				while (true) {
					try {
						final Socket s = m_socket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "SdkServer");
		// As a daemon thread, the acceptor does not keep the JVM alive after the tests finish.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	// ------------------------------------------------------------------ state set-up
	public synchronized void addGame(String gameId, String marketAppCode, String armCode) {
		// A second call with the same id replaces the game, dropping its products, versions and
		// exit banner.
		m_games.put(gameId, new Game(gameId, marketAppCode, armCode));
	}

	public synchronized void addProduct(String gameId, String code, int quantity, int price, boolean consumable, String desc) {
		// addGame must come first, or get returns null and this throws. The type column becomes
		// "2" for consumables and "1" otherwise, and the numbers are stored as decimal text.
		m_games.get(gameId).products.add(new String[] { code, Integer.toString(quantity), Integer.toString(price), consumable ? "2" : "1", desc });
	}

	/** Versions below lowest must update; below newest may update. */
	public synchronized void setVersion(String gameId, int newest, int lowest, String updateUrl) {
		// Like addProduct, this needs the game to exist already.
		Game game = m_games.get(gameId);
		game.newestVersion = newest;
		game.lowestVersion = lowest;
		game.updateUrl = updateUrl;
	}

	public synchronized String addGift(String gameId, String pmid, String code, int value, String from, String desc) {
		Gift gift = new Gift();
		// Post-increment: the first gift gets seq "1", the next "2".
		gift.seq = Integer.toString(m_nextGiftSeq++);
		gift.gameId = gameId;
		gift.pmid = pmid;
		gift.code = code;
		gift.value = value;
		gift.from = from;
		gift.desc = desc;
		m_gifts.put(gift.seq, gift);
		return gift.seq;
	}

	/** A notice of the game; its idx. Once-a-day notices offer the "not today" box. */
	public synchronized String addNotice(String gameId, String html, boolean onceADay) {
		// Notices are never removed, so size + 1 stays unique: the third notice added gets idx
		// "3".
		String idx = Integer.toString(m_notices.size() + 1);
		m_notices.put(idx, new String[] { gameId, html, onceADay ? "Y" : "N" });
		return idx;
	}

	/** A new text for a notice, which gives it a new hash. */
	public synchronized void changeNotice(String idx, String html) {
		// notices() hashes the html on each request, so new text changes the hash the client sees.
		// An unknown idx throws.
		m_notices.get(idx)[1] = html;
	}

	/** The banner of the game's exit popup: where it links and its image. */
	public synchronized void setExitBanner(String gameId, String link, String image) {
		m_games.get(gameId).exitLink = link;
		m_games.get(gameId).exitImage = image;
	}

	/** The game's coupon event page. */
	public synchronized void setCouponEvent(String gameId, String html) {
		m_couponEvents.put(gameId, html);
	}

	/** The cross-promotion banner of a game id: its html and size. */
	public synchronized void setCrossBanner(int gameId, String html, int width, int height) {
		// The key is stored as decimal text because the cross-banner route looks it up by the raw
		// gameid parameter.
		m_crossBanners.put(Integer.toString(gameId), new Object[] { html, width, height });
	}

	/** A reward shop offer: install the package, get the reward; kept in the list once installed or not. */
	public synchronized void addMintOffer(String packageName, String title, String rewardCode, int rewardValue, boolean keptWhenInstalled) {
		// Every column is stored as a string: the reward value as decimal and the kept flag as
		// "true" or "false".
		m_mintOffers.add(new String[] { packageName, title, rewardCode, Integer.toString(rewardValue), Boolean.toString(keptWhenInstalled) });
	}

	/** The terms page (flag 1) or SMS-permission page (flag 2) in one language. */
	public synchronized void setTerms(int flag, String lang, String html) {
		// Keys look like "1/ko"; the terms route falls back to the "/en" key of the same flag.
		m_terms.put(flag + "/" + lang, html);
	}

	/** The SMS permission that a device agreed to with the terms of a game, or null. */
	public synchronized String termsAgreed(String pmid, String gameId) {
		return m_termsAgreed.get(pmid + "/" + gameId);
	}

	/** The push token a device registered for an app name, or null. */
	public synchronized String pushToken(String appName, String pmid) {
		return m_pushTokens.get(appName + "/" + pmid);
	}

	/** The push messages sent so far: deviceuid, appname, msg, ticker and title of each. */
	public synchronized List<Map<String, String>> pushMessages() {
		// The list is copied, but each element is the same parameter map that the push-message
		// route stored.
		return new ArrayList<Map<String, String>>(m_pushMessages);
	}

	public synchronized void setDown(boolean down) {
		m_down = down;
	}

	/** How many requests to this scheme://host and path (and query, if given) arrived. */
	public synchronized int requests(String url) {
		// This is a prefix match, so passing a host and path without a query counts every query
		// sent to that path.
		int count = 0;
		for (String request : m_requests)
			if (request.startsWith(url))
				count++;
		return count;
	}

	// ------------------------------------------------------------------ HTTP
	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			// The request line is split into method, target and protocol version.
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			// For a tunnel, the client expects the 200 before its TLS handshake. The same socket
			// is then wrapped in server-mode TLS, and the real request is read inside it.
			if (requestLine[0].equals("CONNECT")) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				tls.setUseClientMode(false);
				in = tls.getInputStream();
				requestLine = readLine(in).split(" ");
				headers = readHeaders(in);
				// The tunnelled request is logged and routed under the https scheme.
				answer(tls, in, requestLine, headers, "https");
				tls.close();
			}
			else {
				answer(socket, in, requestLine, headers, "http");
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(Socket socket, InputStream in, String[] requestLine, Map<String, String> headers, String scheme) throws Exception {
		String target = requestLine[1];
		// A target starting with "/" takes its host from the Host header. Plain http through a
		// proxy sends the absolute URL, which is used as it stands.
		URI uri = target.startsWith("/") ? new URI(scheme + "://" + headers.get("host") + target) : new URI(target);
		Map<String, String> params = parse(uri.getRawQuery());
		String length = headers.get("content-length");
		// Only a body with a Content-Length is read. It is parsed as URL-encoded pairs, which
		// override query pairs of the same name.
		if (length != null) {
			byte[] body = new byte[Integer.parseInt(length)];
			int read = 0;
			while (read < body.length)
				read += in.read(body, read, body.length - read);
			params.putAll(parse(new String(body, "UTF-8")));
		}

		String reply;
		synchronized (this) {
			m_requests.add(scheme + "://" + uri.getHost() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			// Holding the lock lets the handlers change the maps without locks of their own while
			// tests use the synchronized set-up methods.
			reply = m_down ? null : route(uri.getHost(), uri.getPath(), params);
		}
		byte[] content = (reply == null ? "not found" : reply).getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		// Connection: close marks each connection as carrying one request, which serve closes
		// after answering.
		out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
				+ content.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(content);
		out.flush();
	}

	private SSLContext tls() throws Exception {
		if (m_tls == null) {
			// The JKS file named by javax.net.ssl.trustStore is loaded as the key store of the
			// server's own key pair. A built-in default password applies when the property is
			// unset.
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			FileInputStream file = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			keys.load(file, password);
			file.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			m_tls = SSLContext.getInstance("TLS");
			// No trust managers are given, since the server asks for no client certificate.
			m_tls.init(kmf.getKeyManagers(), null, null);
		}
		return m_tls;
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Reads bytes up to LF or end of stream and drops every CR. Each byte maps to one
		// ISO-8859-1 char, so an early end of stream gives a partial or empty line.
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return line.toString("ISO-8859-1");
	}

	private static Map<String, String> readHeaders(InputStream in) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		// An empty line, or the end of the stream, ends the headers. Names are lowercased so
		// lookups such as "host" match any case. A repeated header keeps its last value, and a
		// line without a colon throws.
		while ((line = readLine(in)).length() > 0) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}

	static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Null gives an empty map, but an empty string gives one entry with an empty key and
		// value.
		if (query == null)
			return params;
		// For example, "a=1&b&a=x%20y" gives {a="x y", b=""}: a pair without "=" gets an empty
		// value, and a repeated key keeps its last value in its first position.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// kept as sent
			}
			params.put(key, value);
		}
		return params;
	}

	// ------------------------------------------------------------------ routes
	String route(String host, String path, Map<String, String> p) throws Exception {
		// Hosts and decoded paths are matched literally, and the first matching rule wins; a
		// request no rule covers gets null, which answer turns into a 404.
		if (host.equals("sdk-server.example") && path.equals("/APP_DBIN/IN_ANDROID_REGIST.php"))
			return register(p);
		if (host.equals("sdk-server.example") && path.equals("/APP_DBIN/CHARGE_KEY.php"))
			return chargeKey(p);
		if (host.equals("sdk-server.example") && path.equals("/APP_DBIN/android_purchase.php"))
			return purchase(p);
		// The Amazon sandbox is matched by IP host and path prefix; the handler reads its ids from
		// the path segments.
		if (host.equals("203.0.113.10") && path.startsWith("/RVSSandbox/version/1.0/verifyReceiptId/"))
			return amazonReceipt(path.split("/"));
		if (host.equals("version.example") && path.equals("/APP_DBIN/IN_VERSION_CHK.php"))
			return version(p);
		if (host.equals("m.gamestudio.example") && path.startsWith("/tools/gift_box/"))
			return giftBox(path.substring("/tools/gift_box/".length()), p);
		// The check page returns the number of the game's notices as bare text.
		if (host.equals("notice-host.example") && path.equals("/frontpop/chk_banner_v2.php"))
			return Integer.toString(notices(p.get("appname")).length());
		if (host.equals("notice-host.example") && path.equals("/frontpop/banner_v2.php"))
			return new JSONObject().put("banner", notices(p.get("appname"))).toString();
		if (host.equals("ads.example") && path.equals("/frontpop/banner_v2.php")) {
			JSONArray banners = new JSONArray();
			// The game is looked up by the appname parameter; the banner array stays empty without
			// a game or exit link.
			Game game = m_games.get(p.get("appname"));
			if (game != null && game.exitLink != null)
				banners.put(new JSONObject().put("link_url", game.exitLink).put("img_url", game.exitImage));
			return new JSONObject().put("banner", banners).toString();
		}
		if (host.equals("ads.example") && path.equals("/cross/banner.php")) {
			Object[] banner = m_crossBanners.get(p.get("gameid"));
			if (banner == null)
				return "{}";
			// The banner html is sent Base64-encoded in "src", with its width and height as
			// numbers.
			return new JSONObject().put("src", java.util.Base64.getEncoder().encodeToString(((String) banner[0]).getBytes("UTF-8")))
					.put("dwidth", banner[1]).put("dheight", banner[2]).toString();
		}
		if (host.equals("reward-shop.example") && path.startsWith("/mintshop/"))
			return mintShop(path.substring("/mintshop/".length()), p);
		if (host.equals("coupon-server.example") && path.equals("/cp_event/chk_event.php"))
			return m_couponEvents.containsKey(p.get("appname")) ? "1" : "0";
		// Without an event for the game this returns null, so the client gets a 404.
		if (host.equals("coupon-server.example") && path.equals("/cp_event/event2.php"))
			return m_couponEvents.get(p.get("appname"));
		if (host.equals("notify.example") && path.equals("/gcm/gcm.php")) {
			m_pushTokens.put(p.get("appname") + "/" + p.get("clientid"), p.get("devicetoken"));
			return "OK";
		}
		if (host.equals("notify.example") && path.equals("/gcm/gcm_message.php")) {
			// An unknown game gets "99". Otherwise the whole parameter map is kept as the message
			// record.
			if (!m_games.containsKey(p.get("appname")))
				return "99";
			m_pushMessages.add(p);
			return "OK";
		}
		// A flag with neither the requested language nor English gives null and so a 404.
		if (host.equals("m.gamepublisher.example") && path.equals("/link/term/term.php"))
			return m_terms.containsKey(p.get("flag") + "/" + p.get("lang")) ? m_terms.get(p.get("flag") + "/" + p.get("lang")) : m_terms.get(p.get("flag") + "/en");
		if (host.equals("m.gamepublisher.example") && path.equals("/link/term/term_result_proc.php")) {
			m_termsAgreed.put(p.get("pmid") + "/" + p.get("gameid"), p.get("sms_permission"));
			return "OK";
		}
		return null;
	}

	// the reward shop: its list page, install steps (enData "pmid|package|market|action|value|OK")
	// and the rewards of reported installs, each given once: "OK,code|value,..."
	private String mintShop(String page, Map<String, String> p) {
		// The list page puts the separator before every entry and once more at the end, and
		// alternates the box class a, b, a by offer index.
		if (page.equals("index.php")) {
			String separator = "<!--PICTO SEPERATOR-->";
			StringBuilder html = new StringBuilder("<html><body>");
			for (int i = 0; i < m_mintOffers.size(); i++) {
				String[] offer = m_mintOffers.get(i);
				html.append(separator).append("<div class=\"list_box_").append(i % 2 == 0 ? "a" : "b").append("\" data-kept-installed=\"").append(offer[4])
						.append("\"><a href=\"http://picto_mintshop//").append(offer[0]).append("\">").append(offer[1]).append("</a> +").append(offer[3]).append("</div>");
			}
			return html.append(separator).append("</body></html>").toString();
		}
		if (page.equals("checkStep.mint")) {
			// The step must split into exactly six fields ending in "OK", or the answer is "FAIL".
			// Action "2" records the pmid/package install once; other actions are accepted without
			// effect.
			String[] step = CryptoManager.decrypt("YOUR_CRYPTO_KEY", p.get("enData")).split("\\|");
			if (step.length != 6 || !step[5].equals("OK"))
				return "FAIL";
			if (step[3].equals("2") && !m_mintInstalls.contains(step[0] + "/" + step[1]))
				m_mintInstalls.add(step[0] + "/" + step[1]);
			return "OK";
		}
		// Any other page claims rewards. chkMyReward.mint asks for every offer, while other pages
		// ask only for the offer named by ad_pname. An install is rewarded once, so with offer
		// (pkg, title, GEM, 50) installed, the first claim gives "OK,GEM|50" and the next gives
		// "OK".
		String pmid = p.get("pmid");
		StringBuilder rewards = new StringBuilder("OK");
		for (String[] offer : m_mintOffers) {
			String install = pmid + "/" + offer[0];
			boolean asked = page.equals("chkMyReward.mint") || offer[0].equals(p.get("ad_pname"));
			if (asked && m_mintInstalls.contains(install) && !m_mintRewarded.contains(install)) {
				m_mintRewarded.add(install);
				rewards.append(',').append(offer[2]).append('|').append(offer[3]);
			}
		}
		// Length 2 means only "OK" was written; on chkMyReward.php that becomes "NO".
		if (page.equals("chkMyReward.php") && rewards.length() == 2)
			return "NO";
		return rewards.toString();
	}

	private JSONArray notices(String gameId) throws Exception {
		JSONArray notices = new JSONArray();
		for (Map.Entry<String, String[]> notice : m_notices.entrySet()) {
			if (!notice.getValue()[0].equals(gameId))
				continue;
			// The hash is the MD5 of the html as unsigned hex; BigInteger drops leading zeros, so
			// it can be shorter than 32 characters.
			byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(notice.getValue()[1].getBytes("UTF-8"));
			notices.put(new JSONObject().put("idx", notice.getKey()).put("hash", new java.math.BigInteger(1, md5).toString(16))
					.put("html", notice.getValue()[1]).put("disptoday", notice.getValue()[2]));
		}
		return notices;
	}

	// device registration (auth): "[usr_desc,][arm code,]market app code,seq,products..."
	private String register(Map<String, String> p) {
		String pmid = p.get("pmid");
		// The encoded parameter is decrypted with the pmid as key into a query string. It must
		// name a known gameid and contain an "OK" key, or the reply is "99".
		Map<String, String> q = parse(CryptoManager.decrypt_md5(p.get("encoded"), pmid));
		Game game = m_games.get(q.get("gameid"));
		if (game == null || !q.containsKey("OK"))
			return "99";

		Integer seq = m_seqByPmid.get(pmid);
		if (seq == null) {
			seq = m_seqByPmid.size() + 1;
			m_seqByPmid.put(pmid, seq);
		}

		StringBuilder reply = new StringBuilder();
		// usr_desc=1 puts URL-encoded JSON first, and arm=1 adds the arm code. For example, market
		// code M1, seq 1 and product (p1, 1, 100, "2") give "M1,1,p1,1,100,2"; desc=1 appends each
		// product's description.
		if ("1".equals(q.get("usr_desc"))) {
			JSONObject desc = new JSONObject();
			try {
				desc.put("seq", seq);
				desc.put("pmid", pmid);
				desc.put("account", q.get("mac"));
				reply.append(URLEncoder.encode(desc.toString(), "UTF-8")).append(',');
			} catch (Exception e) {
				return "99";
			}
		}
		if ("1".equals(q.get("arm")))
			reply.append(game.armCode).append(',');
		reply.append(game.marketAppCode).append(',').append(seq);
		for (String[] product : game.products) {
			reply.append(',').append(product[0]).append(',').append(product[1]).append(',').append(product[2]).append(',').append(product[3]);
			if ("1".equals(q.get("desc")))
				reply.append(',').append(product[4]);
		}
		return reply.toString();
	}

	// a charge key for one purchase, which the receipt is later encrypted with
	private String chargeKey(Map<String, String> p) {
		Map<String, String> q = parse(CryptoManager.decrypt_md5(p.get("encoded"), p.get("pmid")));
		if (!m_games.containsKey(q.get("gameid")) || !q.containsKey("OK"))
			return "99";
		// 16 hex characters taken from a random UUID; the key maps to the game that asked for it.
		String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		m_chargeKeys.put(key, q.get("gameid"));
		return key;
	}

	// a receipt "market|pmid|mdn|product|OK[|store data]" encrypted with a charge key issued for the
	// game verifies once when it names a product of the game: "OK|<verification id>"; else "3"
	private String purchase(Map<String, String> p) {
		Game game = m_games.get(p.get("gameid"));
		if (game == null)
			return "99";
		// Every charge key of the game is tried in turn, and the first that decrypts the receipt
		// to a valid one is removed. Each key therefore verifies a single purchase; the return
		// right after removal ends the iteration.
		for (Map.Entry<String, String> key : m_chargeKeys.entrySet()) {
			if (!key.getValue().equals(game.id))
				continue;
			String[] receipt = CryptoManager.decrypt_md5(p.get("receipt"), key.getKey()).split("\\|");
			// Field 3 must be a product code of the game and field 4 "OK"; anything after is
			// ignored.
			if (receipt.length >= 5 && receipt[4].equals("OK") && game.hasProduct(receipt[3])) {
				m_chargeKeys.remove(key.getKey());
				return "OK|" + UUID.randomUUID().toString().replace("-", "");
			}
		}
		return "3";
	}

	// Amazon's receipt service: .../user/<user id>/receiptId/<receipt id>
	private String amazonReceipt(String[] path) throws Exception {
		// For ".../user/U/receiptId/R" the last segment is R and the third from last is U.
		String userId = path[path.length - 3];
		com.amazon.device.iap.model.Receipt receipt = com.amazon.device.iap.PurchasingService.receipt(path[path.length - 1]);
		JSONObject reply = new JSONObject();
		// An unknown receipt, or a user id other than PurchasingService.USER's, gets only the
		// message.
		if (receipt == null || !userId.equals(com.amazon.device.iap.PurchasingService.USER.getUserId())) {
			reply.put("message", "Invalid receipt or user");
			return reply.toString();
		}
		reply.put("receiptId", receipt.getReceiptId());
		reply.put("productId", receipt.getSku());
		reply.put("productType", receipt.getProductType().toString());
		reply.put("userId", userId);
		// A canceled receipt gets the current time as its cancelDate; otherwise the value is JSON
		// null.
		reply.put("cancelDate", receipt.isCanceled() ? (Object) System.currentTimeMillis() : JSONObject.NULL);
		return reply.toString();
	}

	// {"result":1 up to date, 2 must update, 3 may update, "update_url":...}
	private String version(Map<String, String> p) throws Exception {
		Game game = m_games.get(p.get("gameid"));
		JSONObject reply = new JSONObject();
		if (game == null) {
			reply.put("error", "unknown game");
			return reply.toString();
		}
		// A missing or non-numeric version throws here, so serve prints the error and sends no
		// reply.
		int version = Integer.parseInt(p.get("version"));
		// With lowest 3 and newest 5, version 2 gives 2, version 4 gives 3 and version 5 gives 1.
		reply.put("result", version < game.lowestVersion ? 2 : version < game.newestVersion ? 3 : 1);
		if (game.updateUrl != null)
			reply.put("update_url", game.updateUrl);
		return reply.toString();
	}

	private String giftBox(String page, Map<String, String> p) throws Exception {
		// A gift is taken only when its seq exists and belongs to the asking pmid; the game is not
		// checked, and the gift is removed so it can be taken once.
		if (page.equals("receive.php")) {
			Gift gift = m_gifts.get(p.get("seq"));
			boolean taken = gift != null && gift.pmid.equals(p.get("pmid"));
			if (taken)
				m_gifts.remove(gift.seq);
			return new JSONObject().put("ok", taken ? 1 : 0).toString();
		}
		// The list and count pages need a known gameid and show only that game's gifts for the
		// pmid.
		if (!m_games.containsKey(p.get("gameid")))
			return "99";
		JSONArray gifts = new JSONArray();
		for (Gift gift : m_gifts.values()) {
			if (gift.gameId.equals(p.get("gameid")) && gift.pmid.equals(p.get("pmid"))) {
				JSONObject g = new JSONObject();
				g.put("seq", gift.seq);
				g.put("gift_code", gift.code);
				g.put("gift_value", gift.value);
				g.put("from_pmid", gift.from);
				g.put("user_define_desc", 1);
				g.put("desc", gift.desc);
				gifts.put(g);
			}
		}
		// existMyPresent.php returns the count as text and getPresentList.php the JSON array; any
		// other page gets null, so a 404.
		if (page.equals("existMyPresent.php"))
			return Integer.toString(gifts.length());
		if (page.equals("getPresentList.php"))
			return gifts.toString();
		return null;
	}
}
