/*
 * Stand-in for eBay's web services, for tests and trials without network. It is not eBay: a small HTTP server
 * on 127.0.0.1 that holds its own data in memory (a seller, buyers, items, orders with transactions and
 * payments, bids, categories, eBay details, feedback ratings, bulk data jobs and files, OAuth applications
 * and tokens) and answers the calls the driver makes from that data, filtering and paging it by the fields
 * of each request:
 *   POST /ws/api.dll                 Trading API (XML), by X-EBAY-API-CALL-NAME
 *   POST /MerchandisingService       getMostWatchedItems, getTopSellingProducts (X-EBAY-SOA-OPERATION-NAME)
 *   POST /FeedbackService            createDSRSummaryByPeriod/Category/ShippingDetail/Transaction, getDSRSummary
 *   POST /BulkDataExchangeService    startDownloadJob, getJobStatus
 *   POST /FileTransferService        downloadFile (multipart/related XOP answer with the zip file)
 *   POST /identity/v1/oauth2/token   OAuth token endpoint (authorization_code, refresh_token)
 *   GET  /oauth2/authorize           OAuth consent: redirects to the application's accept URL with a code;
 *                                    with RUName and SessID, the Auth'n'Auth sign-in of a session
 *   GET  /ws/eBayISAPI.dll?SignIn    Auth'n'Auth sign-in of a session (GetSessionID / FetchToken)
 *
 * Run: java stubs/ebay/EbayServer.java [port]   (127.0.0.1, default port 8090)
 * Point a connection at it with its URL settings, e.g. (Other=...):
 *   TraidingApiUrl=http://127.0.0.1:8090/ws/api.dll; MerchandisingApiUrl=http://127.0.0.1:8090/MerchandisingService;
 *   FeedbackApiUrl=http://127.0.0.1:8090/FeedbackService; BulkDataApiUrl=http://127.0.0.1:8090/BulkDataExchangeService;
 *   FileTransferApiUrl=http://127.0.0.1:8090/FileTransferService;
 *   access_token_url=http://127.0.0.1:8090/identity/v1/oauth2/token; authorize_url=http://127.0.0.1:8090/oauth2/authorize
 * The application: OAuthClientId=StandIn-App-PRD, OAuthClientSecret=PRD-stand-in-secret, DevId=stand-in-dev,
 * RuName=Stand_In-StandIn-App-runame; a user token that does not expire: v^1.1#stand-in-user-token.
 */
package ebay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EbayServer {

	public static final String CLIENT_ID = "StandIn-App-PRD";
	public static final String CLIENT_SECRET = "PRD-stand-in-secret";
	public static final String DEV_ID = "stand-in-dev";
	public static final String RU_NAME = "Stand_In-StandIn-App-runame";
	public static final String USER_TOKEN = "v^1.1#stand-in-user-token";
	public static final String SELLER = "stand_in_seller";

	static final String TRADING_NS = "urn:ebay:apis:eBLBaseComponents";
	static final String SOA_NS = "http://www.ebay.com/marketplace/services";

	/* ============================================================================================= */
	/* Data.                                                                                         */
	/* ============================================================================================= */

	public static class Item {
		public String id, title, sku, categoryId, listingType = "FixedPriceItem", currency = "USD", site = "US", productId;
		public double price;
		public int quantity, quantitySold, watchCount;
		public Instant start, end;
		public Map<String, String> specifics = new LinkedHashMap<>();
		public List<String[]> compatibility = new ArrayList<>();
		public List<Bid> bids = new ArrayList<>();
		public List<Variation> variations = new ArrayList<>();
		public String note;
	}

	public static class Variation {
		public String sku;
		public double price;
		public int quantity, quantitySold;
		public Map<String, String> specifics = new LinkedHashMap<>();
	}

	public static class Bid {
		public String bidder;
		public double amount;
		public Instant time;
	}

	public static class Payment {
		public String referenceId, status = "Succeeded";
		public double amount;
		public Instant time;
	}

	public static class Transaction {
		public String id, itemId;
		public int quantity;
		public double price;
		public List<Payment> payments = new ArrayList<>();
	}

	public static class Order {
		public String id, buyer, status = "Completed", shippingService = "USPSPriority";
		public Instant created, modified, paidTime, shippedTime;
		public double shippingCost;
		public List<Transaction> transactions = new ArrayList<>();
		public List<Payment> payments = new ArrayList<>();

		double total() {
			double t = shippingCost;
			for (Transaction tr : transactions) {
				t += tr.price * tr.quantity;
			}
			return Math.round(t * 100) / 100.0;
		}
	}

	public static class Category {
		public String id, name, parentId;
		public int level;
		public boolean leaf;
		public Map<String, List<String>> specifics = new LinkedHashMap<>();
	}

	public static class Rating {
		public String itemId, transactionId, categoryId;
		public Instant time;
		public int accuracy, communication, shippingTime, shippingCharges;
	}

	public static class Job {
		public String id, type, uuid, fileReferenceId, status = "Completed";
		public Instant created;
		public byte[] file;
	}

	public final List<Item> items = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Category> categories = new ArrayList<>();
	public final List<Rating> ratings = new ArrayList<>();
	public final Map<String, Job> jobs = new ConcurrentHashMap<>();
	public final Map<String, Instant> accessTokens = new ConcurrentHashMap<>();
	public final Map<String, Instant> refreshTokens = new ConcurrentHashMap<>();
	public final Map<String, String> authCodes = new ConcurrentHashMap<>();
	public final Map<String, Boolean> sessions = new ConcurrentHashMap<>();
	public final Map<String, List<Rating>> dsrJobs = new ConcurrentHashMap<>();
	/** Seconds an access token from the token endpoint lives. */
	public volatile int accessTokenLifetime = 7200;
	/** The page the OAuth consent redirects to (the accept URL of the RuName), or null to show the code. */
	public volatile String acceptUrl = null;
	/** How many of the next API calls are refused with 429 Too Many Requests, as over the application's call limit. */
	public final AtomicInteger callsOverLimit = new AtomicInteger();

	private final HttpServer server;
	private final Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
	private int nextId = 1000;

	public EbayServer(int port) throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ws/api.dll", ex -> handle(ex, this::trading));
		server.createContext("/MerchandisingService", ex -> handle(ex, this::merchandising));
		server.createContext("/FeedbackService", ex -> handle(ex, this::feedback));
		server.createContext("/BulkDataExchangeService", ex -> handle(ex, this::bulkData));
		server.createContext("/FileTransferService", this::fileTransfer);
		server.createContext("/identity/v1/oauth2/token", this::token);
		server.createContext("/oauth2/authorize", this::authorize);
		server.createContext("/ws/eBayISAPI.dll", this::signIn);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		EbayServer s = new EbayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("eBay stand-in listening on http://127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String newId() {
		return String.valueOf(++nextId);
	}

	private void seed() {
		accessTokens.put(USER_TOKEN, Instant.MAX);
		String[][] cats = { { "267", "Books", null }, { "11450", "Clothing, Shoes & Accessories", null }, { "6000", "eBay Motors", null },
				{ "1", "Collectibles", null }, { "171228", "Fiction & Literature", "267" }, { "1059", "Men's Clothing", "11450" },
				{ "6028", "Parts & Accessories", "6000" }, { "33707", "Headlights", "6028" }, { "13877", "Coins", "1" } };
		for (String[] c : cats) {
			Category cat = new Category();
			cat.id = c[0];
			cat.name = c[1];
			cat.parentId = c[2] == null ? c[0] : c[2];
			cat.level = c[2] == null ? 1 : 2;
			categories.add(cat);
		}
		Category headlights = category("33707");
		headlights.level = 3;
		for (Category c : categories) {
			c.leaf = categories.stream().noneMatch(o -> !o.id.equals(c.id) && o.parentId.equals(c.id));
		}
		category("1059").specifics.put("Size", List.of("S", "M", "L", "XL"));
		category("1059").specifics.put("Color", List.of("Black", "Blue", "Red"));
		category("33707").specifics.put("Brand", List.of("Depo", "TYC", "Eagle Eyes"));
		category("171228").specifics.put("Author", List.of("Austen", "Dickens", "Tolstoy"));

		String[] leafs = { "171228", "1059", "33707", "13877" };
		for (int i = 0; i < 150; i++) {
			Item it = new Item();
			it.id = String.valueOf(110000000000L + i);
			it.categoryId = leafs[i % leafs.length];
			it.title = "Stand-in item " + i + " (" + category(it.categoryId).name + ")";
			it.sku = "SKU-" + i;
			it.price = 5 + (i * 37 % 200) + 0.99;
			it.quantity = 1 + i % 10;
			it.watchCount = (i * 13) % 50;
			it.start = now.minus(i, ChronoUnit.DAYS);
			it.end = it.start.plus(30, ChronoUnit.DAYS);
			it.listingType = i % 5 == 0 ? "Chinese" : "FixedPriceItem";
			it.productId = "EPID" + (i % 12);
			for (Map.Entry<String, List<String>> s : category(it.categoryId).specifics.entrySet()) {
				it.specifics.put(s.getKey(), s.getValue().get(i % s.getValue().size()));
			}
			if (it.categoryId.equals("1059")) {
				for (String size : List.of("M", "L")) {
					for (String color : List.of("Black", "Blue")) {
						Variation v = new Variation();
						v.sku = it.sku + "-" + size + "-" + color;
						v.price = it.price + (size.equals("L") ? 2 : 0);
						v.quantity = 1 + (i + size.length() + color.length()) % 5;
						v.specifics.put("Size", size);
						v.specifics.put("Color", color);
						it.variations.add(v);
					}
				}
			}
			if (it.categoryId.equals("33707")) {
				it.compatibility.add(new String[] { "Make", "Ford", "Model", "F-150", "Year", String.valueOf(2000 + i % 20) });
				it.compatibility.add(new String[] { "Make", "Chevrolet", "Model", "Silverado", "Year", String.valueOf(2001 + i % 20) });
			}
			if (it.listingType.equals("Chinese")) {
				for (int b = 0; b < 3; b++) {
					Bid bid = new Bid();
					bid.bidder = "buyer_" + ((i + b) % 7);
					bid.amount = it.price + b * 2.5;
					bid.time = it.start.plus(b + 1, ChronoUnit.HOURS);
					it.bids.add(bid);
				}
			}
			items.add(it);
		}
		for (int i = 0; i < 260; i++) {
			Order o = new Order();
			o.id = (200000 + i) + "-" + (300000 + i);
			o.buyer = "buyer_" + (i % 7);
			o.created = now.minus(i * 12L, ChronoUnit.HOURS).minus(5, ChronoUnit.MINUTES);
			o.modified = o.created.plus(1, ChronoUnit.HOURS);
			o.status = i % 17 == 0 ? "Cancelled" : (i % 5 == 0 ? "Active" : "Completed");
			o.shippingCost = i % 3 == 0 ? 0 : 4.5;
			int lines = 1 + i % 3;
			for (int l = 0; l < lines; l++) {
				Item it = items.get((i * 7 + l * 11) % items.size());
				Transaction t = new Transaction();
				t.id = String.valueOf(900000000L + i * 10 + l);
				t.itemId = it.id;
				t.quantity = 1 + (i + l) % 2;
				t.price = it.price;
				it.quantitySold += t.quantity;
				if (!o.status.equals("Active")) {
					for (int p = 0; p < 1 + (i + l) % 2; p++) {
						Payment pay = new Payment();
						pay.referenceId = "PAY-" + t.id + "-" + p;
						pay.amount = Math.round(t.price * t.quantity / (1 + (i + l) % 2) * 100) / 100.0;
						pay.time = o.created.plus(10 + p, ChronoUnit.MINUTES);
						t.payments.add(pay);
					}
				}
				o.transactions.add(t);
				if (i % 2 == 0) {
					Rating r = new Rating();
					r.itemId = it.id;
					r.transactionId = t.id;
					r.categoryId = it.categoryId;
					r.time = o.created.plus(3, ChronoUnit.DAYS);
					r.accuracy = 3 + i % 3;
					r.communication = 4 + i % 2;
					r.shippingTime = 2 + i % 4;
					r.shippingCharges = 5 - i % 2;
					ratings.add(r);
				}
			}
			if (!o.status.equals("Active")) {
				Payment pay = new Payment();
				pay.referenceId = "ORDPAY-" + o.id;
				pay.amount = o.total();
				pay.time = o.created.plus(10, ChronoUnit.MINUTES);
				o.payments.add(pay);
				o.paidTime = pay.time;
			}
			orders.add(o);
		}
	}

	public Category category(String id) {
		for (Category c : categories) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Item item(String id) {
		for (Item i : items) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		return null;
	}

	public Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/* ============================================================================================= */
	/* Requests and answers.                                                                         */
	/* ============================================================================================= */

	interface Service {
		String answer(HttpExchange ex, Element request, String call) throws Fault;
	}

	/** An error answer of a call: its code, short message and (long) message. */
	static class Fault extends Exception {
		final String code;
		final String shortMessage;

		Fault(String code, String message) {
			this(code, null, message);
		}

		Fault(String code, String shortMessage, String message) {
			super(message);
			this.code = code;
			this.shortMessage = shortMessage;
		}
	}

	/** The request of a call: its XML root and helpers to read its fields. */
	static class Req {
		final Element root;

		Req(Element root) {
			this.root = root;
		}

		String get(String path) {
			List<Element> all = all(path);
			return all.isEmpty() ? null : all.get(0).getTextContent().trim();
		}

		List<String> values(String path) {
			List<String> out = new ArrayList<>();
			for (Element e : all(path)) {
				out.add(e.getTextContent().trim());
			}
			return out;
		}

		List<Element> all(String path) {
			List<Element> level = new ArrayList<>();
			level.add(root);
			for (String step : path.split("/")) {
				List<Element> next = new ArrayList<>();
				for (Element e : level) {
					for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element && localName(n).equalsIgnoreCase(step)) {
							next.add((Element) n);
						}
					}
				}
				level = next;
			}
			return level;
		}

		int getInt(String path, int def) {
			String v = get(path);
			try {
				return v == null || v.isEmpty() ? def : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		Instant getTime(String path) throws Fault {
			String v = get(path);
			if (v == null || v.isEmpty()) {
				return null;
			}
			try {
				return Instant.parse(v);
			} catch (Exception e) {
				throw new Fault("37", "Input data for tag <" + path + "> is invalid or missing: " + v);
			}
		}
	}

	static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	static String esc(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String el(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String money(String name, double value, String currency) {
		return "<" + name + " currencyID=\"" + currency + "\">" + String.format(java.util.Locale.ROOT, "%.2f", value) + "</" + name + ">";
	}

	private void handle(HttpExchange ex, Service service) throws IOException {
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			boolean soa = !ex.getRequestURI().getPath().startsWith("/ws/");
			String call = soa ? ex.getRequestHeaders().getFirst("X-EBAY-SOA-OPERATION-NAME") : ex.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME");
			if (call == null || call.isEmpty()) {
				send(ex, 400, "text/plain", "The call name header is missing.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (callsOverLimit.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				send(ex, 429, "text/plain", ("The call limit of the application is reached: " + call + " was not run.").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Element root;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Document d = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
				root = d.getDocumentElement();
			} catch (Exception e) {
				sendXml(ex, failure(soa, call, new Fault("5", "XML Parse error: " + e.getMessage())));
				return;
			}
			String answer;
			try {
				answer = service.answer(ex, root, call);
			} catch (Fault fault) {
				answer = failure(soa, call, fault);
			}
			sendXml(ex, answer);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", ("Internal error of the stand-in: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The error answer of a call, in the shape its caller reads: Errors for the Trading API and for the SOA calls
	 * read as tables (getDSRSummary, getJobStatus), errorMessage/error for the other SOA calls.
	 */
	private String failure(boolean soa, String call, Fault f) {
		String errors = "<Errors><ShortMessage>" + esc(f.shortMessage != null ? f.shortMessage : shortOf(f.getMessage())) + "</ShortMessage><LongMessage>" + esc(f.getMessage())
				+ "</LongMessage><ErrorCode>" + esc(f.code) + "</ErrorCode><SeverityCode>Error</SeverityCode><ErrorClassification>RequestError</ErrorClassification></Errors>";
		if (soa) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"" + SOA_NS + "\"><ack>Failure</ack>"
					+ (call.equals("getDSRSummary") || call.equals("getJobStatus") ? errors : "<errorMessage><error><errorId>" + esc(f.code) + "</errorId><domain>Marketplace</domain><severity>Error</severity>"
							+ "<category>Request</category><message>" + esc(f.getMessage()) + "</message><subdomain>" + esc(call) + "</subdomain></error></errorMessage>")
					+ "<version>1.0.0</version><timestamp>" + Instant.now() + "</timestamp></" + call + "Response>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"" + TRADING_NS + "\"><Timestamp>" + Instant.now()
				+ "</Timestamp><Ack>Failure</Ack>" + errors + "<Version>967</Version><Build>E967_STANDIN</Build></" + call + "Response>";
	}

	private static String shortOf(String message) {
		int dot = message.indexOf(". ");
		return dot > 0 ? message.substring(0, dot + 1) : "Invalid input data.";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static void sendXml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> form(String text) {
		Map<String, String> out = new LinkedHashMap<>();
		if (text == null) {
			return out;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private void checkToken(String token) throws Fault {
		Instant expiry = token == null ? null : accessTokens.get(token);
		if (expiry == null) {
			throw new Fault("931", "Auth token is invalid.", "Validation of the authentication token in API request failed.");
		}
		if (expiry.isBefore(Instant.now())) {
			throw new Fault("932", "Auth token is hard expired.", "User needs to generate a new token for this application.");
		}
	}

	private String head(String call) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"" + TRADING_NS + "\"><Timestamp>" + Instant.now()
				+ "</Timestamp><Ack>Success</Ack><Version>967</Version><Build>E967_STANDIN</Build>";
	}

	private static String tail(String call) {
		return "</" + call + "Response>";
	}

	/* ============================================================================================= */
	/* Trading API.                                                                                  */
	/* ============================================================================================= */

	private String trading(HttpExchange ex, Element root, String call) throws Fault {
		Req r = new Req(root);
		if (!localName(root).equals(call + "Request")) {
			throw new Fault("2", "The root element " + localName(root) + " does not match the call " + call + ".");
		}
		if (call.equals("GetSessionID") || call.equals("FetchToken")) {
			if (!DEV_ID.equals(ex.getRequestHeaders().getFirst("X-EBAY-API-DEV-NAME")) || !CLIENT_ID.equals(ex.getRequestHeaders().getFirst("X-EBAY-API-APP-NAME"))
					|| !CLIENT_SECRET.equals(ex.getRequestHeaders().getFirst("X-EBAY-API-CERT-NAME"))) {
				throw new Fault("10007", "Invalid application keys: the developer, application or certificate name is not valid.");
			}
			return call.equals("GetSessionID") ? getSessionId(r) : fetchToken(r);
		}
		String token = ex.getRequestHeaders().getFirst("X-EBAY-API-IAF-TOKEN");
		if (token == null) {
			token = r.get("RequesterCredentials/eBayAuthToken");
		}
		checkToken(token);
		switch (call) {
		case "GetOrders":
			return getOrders(r);
		case "GetSellerList":
			return getSellerList(r);
		case "GetItem":
			return getItem(r);
		case "GeteBayDetails":
			return getEbayDetails(r);
		case "GetCategories":
			return getCategories(r);
		case "GetCategoryFeatures":
			return getCategoryFeatures(r);
		case "GetCategorySpecifics":
			return getCategorySpecifics(r);
		case "GetAllBidders":
			return getAllBidders(r);
		case "GetItemShipping":
			return getItemShipping(r);
		case "GetItemTransactions":
			return getItemTransactions(r);
		case "CompleteSale":
			return completeSale(r);
		case "SetUserNotes":
			return setUserNotes(r);
		default:
			throw new Fault("1", "Unsupported API call: " + call + ".");
		}
	}

	private String getSessionId(Req r) throws Fault {
		if (!RU_NAME.equals(r.get("RuName"))) {
			throw new Fault("21916", "The RuName " + r.get("RuName") + " is not valid for this application.");
		}
		String id = "SESSION-" + UUID.randomUUID();
		sessions.put(id, false);
		return head("GetSessionID") + el("SessionID", id) + tail("GetSessionID");
	}

	private String fetchToken(Req r) throws Fault {
		String id = r.get("SessionID");
		Boolean signedIn = id == null ? null : sessions.get(id);
		if (signedIn == null) {
			throw new Fault("21917", "The session ID " + id + " is not valid.");
		}
		if (!signedIn) {
			throw new Fault("21916016", "The end user has not completed Auth & Auth sign in flow.");
		}
		sessions.remove(id);
		String token = "AgAAAA**" + UUID.randomUUID();
		Instant hard = Instant.now().plus(548, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
		accessTokens.put(token, hard);
		return head("FetchToken") + el("eBayAuthToken", token) + el("HardExpirationTime", hard.toString()) + tail("FetchToken");
	}

	/** Pages a list by Pagination/EntriesPerPage and Pagination/PageNumber. */
	private static <T> List<T> page(List<T> all, int perPage, int pageNumber) {
		int from = Math.max(0, (pageNumber - 1) * perPage);
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + perPage));
	}

	private static String pagination(int total, int perPage) {
		int pages = total == 0 ? 0 : (total + perPage - 1) / perPage;
		return "<PaginationResult>" + el("TotalNumberOfPages", pages) + el("TotalNumberOfEntries", total) + "</PaginationResult>";
	}

	private static boolean between(Instant t, Instant from, Instant to) {
		return (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
	}

	private String getOrders(Req r) throws Fault {
		List<String> ids = r.values("OrderIDArray/OrderID");
		Instant createFrom = r.getTime("CreateTimeFrom"), createTo = r.getTime("CreateTimeTo");
		Instant modFrom = r.getTime("ModTimeFrom"), modTo = r.getTime("ModTimeTo");
		int days = r.getInt("NumberOfDays", 0);
		if (ids.isEmpty() && createFrom == null && modFrom == null && days == 0) {
			throw new Fault("20136", "Date range filter (CreateTimeFrom, ModTimeFrom or NumberOfDays) is required when no OrderID is given.");
		}
		if (createFrom != null && createTo != null && createTo.isBefore(createFrom)) {
			throw new Fault("10019", "The CreateTimeTo date is before CreateTimeFrom.");
		}
		String status = r.get("OrderStatus") == null ? "All" : r.get("OrderStatus");
		String role = r.get("OrderRole") == null ? "Seller" : r.get("OrderRole");
		Instant daysFrom = days > 0 ? Instant.now().minus(days, ChronoUnit.DAYS) : null;
		List<Order> found = new ArrayList<>();
		for (Order o : orders) {
			if (!ids.isEmpty()) {
				if (ids.contains(o.id)) {
					found.add(o);
				}
				continue;
			}
			boolean ok = between(o.created, createFrom, createTo) && between(o.modified, modFrom, modTo) && (daysFrom == null || o.modified.isAfter(daysFrom));
			ok = ok && (status.equals("All") || o.status.equalsIgnoreCase(status) || (status.equals("Inactive") && !o.status.equals("Active")));
			ok = ok && (role.equals("Seller") || !o.buyer.isEmpty());
			if (ok) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparing((Order o) -> o.created));
		int perPage = Math.min(100, Math.max(1, r.getInt("Pagination/EntriesPerPage", 100)));
		int pageNumber = Math.max(1, r.getInt("Pagination/PageNumber", 1));
		List<Order> page = page(found, perPage, pageNumber);
		StringBuilder sb = new StringBuilder(head("GetOrders"));
		sb.append(pagination(found.size(), perPage));
		sb.append(el("HasMoreOrders", pageNumber * perPage < found.size()));
		sb.append("<OrderArray>");
		for (Order o : page) {
			sb.append(orderXml(o));
		}
		sb.append("</OrderArray>").append(el("OrdersPerPage", perPage)).append(el("PageNumber", pageNumber)).append(el("ReturnedOrderCountActual", page.size()));
		return sb.append(tail("GetOrders")).toString();
	}

	private String orderXml(Order o) {
		StringBuilder sb = new StringBuilder("<Order>");
		sb.append(el("OrderID", o.id)).append(el("OrderStatus", o.status));
		sb.append(money("AdjustmentAmount", 0, "USD")).append(money("AmountPaid", o.paidTime == null ? 0 : o.total(), "USD"));
		sb.append("<CheckoutStatus>").append(el("Status", o.paidTime == null ? "Incomplete" : "Complete")).append("</CheckoutStatus>");
		sb.append("<ShippingDetails><ShippingServiceOptions>").append(el("ShippingService", o.shippingService)).append(money("ShippingServiceCost", o.shippingCost, "USD"))
				.append(el("ShippingServicePriority", 1)).append("</ShippingServiceOptions>").append(el("SellingManagerSalesRecordNumber", o.id.substring(0, 6)))
				.append("</ShippingDetails>");
		sb.append(el("CreatedTime", o.created)).append(el("SellerUserID", SELLER)).append(el("BuyerUserID", o.buyer));
		if (o.paidTime != null) {
			sb.append(el("PaidTime", o.paidTime));
		}
		if (o.shippedTime != null) {
			sb.append(el("ShippedTime", o.shippedTime));
		}
		sb.append("<ShippingAddress>").append(el("Name", o.buyer.replace('_', ' '))).append(el("Street1", (10 + o.id.hashCode() % 90 + 90) % 100 + " Stand-in Street"))
				.append(el("CityName", "San Jose")).append(el("StateOrProvince", "CA")).append(el("Country", "US")).append(el("PostalCode", "95125")).append("</ShippingAddress>");
		sb.append("<ShippingServiceSelected>").append(el("ShippingService", o.shippingService)).append("</ShippingServiceSelected>");
		double subtotal = o.total() - o.shippingCost;
		sb.append(money("Subtotal", subtotal, "USD")).append(money("Total", o.total(), "USD"));
		if (!o.payments.isEmpty()) {
			sb.append("<MonetaryDetails><Payments>");
			for (Payment p : o.payments) {
				sb.append(paymentXml(p));
			}
			sb.append("</Payments></MonetaryDetails>");
		}
		sb.append("<TransactionArray>");
		for (Transaction t : o.transactions) {
			Item it = item(t.itemId);
			sb.append("<Transaction>").append("<Buyer>").append(el("UserID", o.buyer)).append(el("Email", o.buyer + "@buyers.example")).append("</Buyer>");
			sb.append(el("CreatedDate", o.created)).append("<Item>").append(el("ItemID", it.id)).append(el("Site", it.site)).append(el("Title", it.title))
					.append(el("SKU", it.sku)).append("</Item>");
			sb.append(el("QuantityPurchased", t.quantity)).append(el("TransactionID", t.id)).append(money("TransactionPrice", t.price, "USD"));
			sb.append(el("OrderLineItemID", it.id + "-" + t.id));
			if (!t.payments.isEmpty()) {
				sb.append("<MonetaryDetails><Payments>");
				for (Payment p : t.payments) {
					sb.append(paymentXml(p));
				}
				sb.append("</Payments></MonetaryDetails>");
			}
			sb.append("</Transaction>");
		}
		sb.append("</TransactionArray>").append(el("BuyerCheckoutMessage", "")).append(el("EIASToken", "nY+sHZ2PrBmdj6wVnY+sEZ2PrA2dj6w" + o.id.substring(0, 6)));
		sb.append(el("PaymentHoldStatus", "None")).append(el("IsMultiLegShipping", false)).append(el("SellerEmail", SELLER + "@sellers.example"));
		return sb.append("</Order>").toString();
	}

	private static String paymentXml(Payment p) {
		return "<Payment>" + el("PaymentStatus", p.status) + "<Payer type=\"eBayUser\">buyer</Payer>" + money("PaymentAmount", p.amount, "USD")
				+ "<ReferenceID type=\"ExternalTransactionID\">" + esc(p.referenceId) + "</ReferenceID>" + el("PaymentTime", p.time) + money("FeeOrCreditAmount", 0, "USD")
				+ "</Payment>";
	}

	private String itemXml(Item it, boolean details) {
		StringBuilder sb = new StringBuilder("<Item>");
		sb.append(el("ItemID", it.id)).append(el("Title", it.title)).append(el("SKU", it.sku)).append(el("Currency", it.currency)).append(el("Country", "US"));
		sb.append(el("ListingType", it.listingType)).append(el("Quantity", it.quantity)).append(el("Site", it.site));
		sb.append("<PrimaryCategory>").append(el("CategoryID", it.categoryId)).append(el("CategoryName", category(it.categoryId).name)).append("</PrimaryCategory>");
		sb.append("<ListingDetails>").append(el("StartTime", it.start)).append(el("EndTime", it.end)).append(el("ViewItemURL", "https://www.ebay.com/itm/" + it.id))
				.append("</ListingDetails>");
		sb.append("<SellingStatus>").append(money("CurrentPrice", it.price, it.currency)).append(el("QuantitySold", it.quantitySold)).append(el("BidCount", it.bids.size()))
				.append(el("ListingStatus", it.end.isAfter(Instant.now()) ? "Active" : "Completed")).append("</SellingStatus>");
		sb.append(money("StartPrice", it.price, it.currency)).append(el("WatchCount", it.watchCount));
		sb.append("<Seller>").append(el("UserID", SELLER)).append(el("FeedbackScore", 1234)).append("</Seller>");
		if (details) {
			sb.append(el("Description", "Description of " + it.title));
			sb.append("<ItemSpecifics>");
			for (Map.Entry<String, String> s : it.specifics.entrySet()) {
				sb.append("<NameValueList>").append(el("Name", s.getKey())).append(el("Value", s.getValue())).append("</NameValueList>");
			}
			sb.append("</ItemSpecifics>");
			if (!it.compatibility.isEmpty()) {
				sb.append("<ItemCompatibilityList>");
				for (String[] c : it.compatibility) {
					sb.append("<Compatibility>");
					for (int i = 0; i < c.length; i += 2) {
						sb.append("<NameValueList>").append(el("Name", c[i])).append(el("Value", c[i + 1])).append("</NameValueList>");
					}
					sb.append(el("CompatibilityNotes", "Fits " + c[1] + " " + c[3])).append("</Compatibility>");
				}
				sb.append("</ItemCompatibilityList>");
			}
			sb.append("<ShippingDetails><ShippingServiceOptions>").append(el("ShippingService", "USPSPriority")).append(money("ShippingServiceCost", 4.5, "USD"))
					.append("</ShippingServiceOptions></ShippingDetails>");
			if (!it.variations.isEmpty()) {
				sb.append("<Variations>");
				for (Variation v : it.variations) {
					sb.append("<Variation>").append(el("SKU", v.sku)).append(money("StartPrice", v.price, it.currency)).append(el("Quantity", v.quantity))
							.append("<SellingStatus>").append(el("QuantitySold", v.quantitySold)).append("</SellingStatus><VariationSpecifics>");
					for (Map.Entry<String, String> e : v.specifics.entrySet()) {
						sb.append("<NameValueList>").append(el("Name", e.getKey())).append(el("Value", e.getValue())).append("</NameValueList>");
					}
					sb.append("</VariationSpecifics></Variation>");
				}
				sb.append("</Variations>");
			}
		}
		if (it.note != null) {
			sb.append(el("PrivateNotes", it.note));
		}
		return sb.append("</Item>").toString();
	}

	private String getSellerList(Req r) throws Fault {
		Instant startFrom = r.getTime("StartTimeFrom"), startTo = r.getTime("StartTimeTo");
		Instant endFrom = r.getTime("EndTimeFrom"), endTo = r.getTime("EndTimeTo");
		if (startFrom == null && endFrom == null) {
			throw new Fault("1012", "Either the StartTimeFrom/StartTimeTo or the EndTimeFrom/EndTimeTo range is required.");
		}
		if (startFrom != null && startTo != null && ChronoUnit.DAYS.between(startFrom, startTo) > 120) {
			throw new Fault("1013", "The time range StartTimeFrom to StartTimeTo may not exceed 120 days.");
		}
		String user = r.get("UserID");
		if (user != null && !user.equals(SELLER)) {
			throw new Fault("21", "The user " + user + " is not found.");
		}
		List<String> skus = r.values("SKUArray/SKU");
		List<Item> found = new ArrayList<>();
		for (Item it : items) {
			if (between(it.start, startFrom, startTo) && between(it.end, endFrom, endTo) && (skus.isEmpty() || skus.contains(it.sku))) {
				found.add(it);
			}
		}
		found.sort(Comparator.comparing((Item i) -> i.start));
		int perPage = Math.min(200, Math.max(1, r.getInt("Pagination/EntriesPerPage", 200)));
		int pageNumber = Math.max(1, r.getInt("Pagination/PageNumber", 1));
		boolean details = "ItemReturnDescription".equals(r.get("GranularityLevel")) || "Fine".equals(r.get("GranularityLevel")) || "ReturnAll".equals(r.get("DetailLevel"));
		List<Item> page = page(found, perPage, pageNumber);
		StringBuilder sb = new StringBuilder(head("GetSellerList"));
		sb.append(pagination(found.size(), perPage)).append(el("HasMoreItems", pageNumber * perPage < found.size())).append("<ItemArray>");
		for (Item it : page) {
			sb.append(itemXml(it, details));
		}
		sb.append("</ItemArray>").append(el("ItemsPerPage", perPage)).append(el("PageNumber", pageNumber)).append(el("ReturnedItemCountActual", page.size()));
		sb.append("<Seller>").append(el("UserID", SELLER)).append("</Seller>");
		return sb.append(tail("GetSellerList")).toString();
	}

	private Item requireItem(Req r) throws Fault {
		String id = r.get("ItemID");
		if (id == null || id.isEmpty()) {
			throw new Fault("10019", "The ItemID is missing.");
		}
		Item it = item(id);
		if (it == null) {
			throw new Fault("17", "Item not found.", "Item \"" + id + "\" is invalid, not activated, or no longer in our database.");
		}
		return it;
	}

	private String getItem(Req r) throws Fault {
		Item it = requireItem(r);
		return head("GetItem") + itemXml(it, true) + tail("GetItem");
	}

	private String getEbayDetails(Req r) throws Fault {
		List<String> names = r.values("DetailName");
		Predicate<String> want = n -> names.isEmpty() || names.contains(n);
		StringBuilder sb = new StringBuilder(head("GeteBayDetails"));
		if (want.test("CountryDetails")) {
			for (String[] c : new String[][] { { "US", "United States" }, { "GB", "United Kingdom" }, { "DE", "Germany" }, { "AU", "Australia" }, { "CA", "Canada" } }) {
				sb.append("<CountryDetails>").append(el("Country", c[0])).append(el("Description", c[1])).append(el("DetailVersion", 4)).append("</CountryDetails>");
			}
		}
		if (want.test("CurrencyDetails")) {
			for (String[] c : new String[][] { { "USD", "US Dollar" }, { "GBP", "Pound Sterling" }, { "EUR", "Euro" }, { "AUD", "Australian Dollar" } }) {
				sb.append("<CurrencyDetails>").append(el("Currency", c[0])).append(el("Description", c[1])).append("</CurrencyDetails>");
			}
		}
		if (want.test("ShippingCarrierDetails")) {
			for (String[] c : new String[][] { { "1", "UPS", "UPS" }, { "2", "USPS", "USPS" }, { "3", "FedEx", "FedEx" }, { "4", "DHL", "DHL" } }) {
				sb.append("<ShippingCarrierDetails>").append(el("ShippingCarrierID", c[0])).append(el("Description", c[1])).append(el("ShippingCarrier", c[2]))
						.append("</ShippingCarrierDetails>");
			}
		}
		if (want.test("ShippingServiceDetails")) {
			for (String[] c : new String[][] { { "USPSPriority", "USPS Priority Mail", "101", "USPS" }, { "UPSGround", "UPS Ground", "102", "UPS" },
					{ "FedExHomeDelivery", "FedEx Home Delivery", "103", "FedEx" } }) {
				sb.append("<ShippingServiceDetails>").append(el("ShippingService", c[0])).append(el("Description", c[1])).append(el("ShippingServiceID", c[2]))
						.append(el("ShippingCarrier", c[3])).append(el("ValidForSellingFlow", true)).append("</ShippingServiceDetails>");
			}
		}
		if (want.test("ShippingLocationDetails")) {
			for (String[] c : new String[][] { { "Worldwide", "Worldwide" }, { "Americas", "N. and S. America" }, { "Europe", "Europe" }, { "Asia", "Asia" } }) {
				sb.append("<ShippingLocationDetails>").append(el("ShippingLocation", c[0])).append(el("Description", c[1])).append("</ShippingLocationDetails>");
			}
		}
		if (want.test("ShippingCategoryDetails")) {
			for (String[] c : new String[][] { { "STANDARD", "Standard services" }, { "EXPEDITED", "Expedited services" }, { "ECONOMY", "Economy services" } }) {
				sb.append("<ShippingCategoryDetails>").append(el("ShippingCategory", c[0])).append(el("Description", c[1])).append("</ShippingCategoryDetails>");
			}
		}
		if (want.test("SiteDetails")) {
			for (String[] c : new String[][] { { "US", "0" }, { "UK", "3" }, { "Australia", "15" }, { "Germany", "77" }, { "eBayMotors", "100" } }) {
				sb.append("<SiteDetails>").append(el("Site", c[0])).append(el("SiteID", c[1])).append("</SiteDetails>");
			}
		}
		return sb.append(tail("GeteBayDetails")).toString();
	}

	private String getCategories(Req r) throws Fault {
		int levelLimit = r.getInt("LevelLimit", 99);
		List<String> parents = r.values("CategoryParent");
		List<Category> found = new ArrayList<>();
		for (Category c : categories) {
			boolean under = parents.isEmpty() || parents.contains(c.id) || isUnder(c, parents);
			int level = c.level;
			if (!parents.isEmpty()) {
				int base = 99;
				for (String p : parents) {
					Category pc = category(p);
					if (pc != null) {
						base = Math.min(base, pc.level);
					}
				}
				level = c.level - base + 1;
			}
			if (under && level <= levelLimit) {
				found.add(c);
			}
		}
		StringBuilder sb = new StringBuilder(head("GetCategories")).append("<CategoryArray>");
		for (Category c : found) {
			sb.append("<Category>").append(el("CategoryID", c.id)).append(el("CategoryLevel", c.level)).append(el("CategoryName", c.name))
					.append(el("CategoryParentID", c.parentId)).append(el("LeafCategory", c.leaf)).append("</Category>");
		}
		sb.append("</CategoryArray>").append(el("CategoryCount", found.size())).append(el("CategoryVersion", 118)).append(el("UpdateTime", now));
		return sb.append(tail("GetCategories")).toString();
	}

	private boolean isUnder(Category c, List<String> parents) {
		Category cur = c;
		while (cur != null && !cur.parentId.equals(cur.id)) {
			if (parents.contains(cur.parentId)) {
				return true;
			}
			cur = category(cur.parentId);
		}
		return false;
	}

	private String getCategoryFeatures(Req r) throws Fault {
		String id = r.get("CategoryID");
		StringBuilder sb = new StringBuilder(head("GetCategoryFeatures")).append(el("CategoryVersion", 118));
		for (Category c : categories) {
			if (id != null && !id.equals(c.id)) {
				continue;
			}
			sb.append("<Category>").append(el("CategoryID", c.id)).append(el("ConditionEnabled", "Enabled")).append(el("ItemSpecificsEnabled", "Enabled"))
					.append(el("VariationsEnabled", c.id.equals("1059"))).append(el("BestOfferEnabled", !c.id.equals("13877")))
					.append(el("ItemCompatibilityEnabled", c.id.equals("33707") ? "ByApplication" : "Disabled")).append("</Category>");
		}
		if (id != null && category(id) == null) {
			throw new Fault("87", "The category ID " + id + " is not valid.");
		}
		return sb.append(tail("GetCategoryFeatures")).toString();
	}

	private String getCategorySpecifics(Req r) throws Fault {
		List<String> ids = r.values("CategoryID");
		if (ids.isEmpty()) {
			throw new Fault("38", "A CategoryID is required.");
		}
		StringBuilder sb = new StringBuilder(head("GetCategorySpecifics"));
		for (String id : ids) {
			Category c = category(id);
			if (c == null) {
				throw new Fault("87", "The category ID " + id + " is not valid.");
			}
			sb.append("<Recommendations>").append(el("CategoryID", c.id));
			for (Map.Entry<String, List<String>> s : c.specifics.entrySet()) {
				sb.append("<NameRecommendation>").append(el("Name", s.getKey()));
				sb.append("<ValidationRules>").append(el("ValueType", "Text")).append(el("MaxValues", 1)).append(el("SelectionMode", "FreeText")).append("</ValidationRules>");
				for (String v : s.getValue()) {
					sb.append("<ValueRecommendation>").append(el("Value", v)).append("</ValueRecommendation>");
				}
				sb.append("</NameRecommendation>");
			}
			sb.append("</Recommendations>");
		}
		return sb.append(tail("GetCategorySpecifics")).toString();
	}

	private String getAllBidders(Req r) throws Fault {
		Item it = requireItem(r);
		String mode = r.get("CallMode") == null ? "ViewAll" : r.get("CallMode");
		List<Bid> bids = new ArrayList<>(it.bids);
		bids.sort(Comparator.comparing((Bid b) -> -b.amount));
		if (mode.equals("EndedListing") && it.end.isAfter(Instant.now())) {
			bids.clear();
		}
		StringBuilder sb = new StringBuilder(head("GetAllBidders")).append("<BidArray>");
		for (Bid b : bids) {
			sb.append("<Offer>").append(el("Action", "Bid")).append(el("Currency", it.currency)).append(money("MaxBid", b.amount, it.currency)).append(el("Quantity", 1))
					.append(el("TimeBid", b.time)).append("<User>").append(el("UserID", b.bidder)).append(el("FeedbackScore", 10 + b.bidder.length())).append("</User>")
					.append("</Offer>");
		}
		sb.append("</BidArray>");
		if (!bids.isEmpty()) {
			sb.append(el("HighBidder", bids.get(0).bidder)).append(money("HighestBid", bids.get(0).amount, it.currency));
		}
		sb.append(el("ListingStatus", it.end.isAfter(Instant.now()) ? "Active" : "Completed"));
		return sb.append(tail("GetAllBidders")).toString();
	}

	private String getItemShipping(Req r) throws Fault {
		Item it = requireItem(r);
		String country = r.get("DestinationCountryCode") == null ? "US" : r.get("DestinationCountryCode");
		int qty = r.getInt("QuantitySold", 1);
		double cost = (country.equals("US") ? 4.5 : 19.0) + (qty - 1) * 1.5;
		StringBuilder sb = new StringBuilder(head("GetItemShipping")).append("<ShippingDetails>");
		sb.append("<ShippingServiceOptions>").append(el("ShippingService", country.equals("US") ? "USPSPriority" : "USPSPriorityMailInternational"))
				.append(money("ShippingServiceCost", cost, it.currency)).append(el("ShippingServicePriority", 1))
				.append(el("ShippingTimeMin", country.equals("US") ? 1 : 6)).append(el("ShippingTimeMax", country.equals("US") ? 3 : 10)).append("</ShippingServiceOptions>");
		sb.append(el("ShippingType", "Flat")).append("</ShippingDetails>");
		return sb.append(tail("GetItemShipping")).toString();
	}

	private String getItemTransactions(Req r) throws Fault {
		Item it = requireItem(r);
		Instant modFrom = r.getTime("ModTimeFrom"), modTo = r.getTime("ModTimeTo");
		List<Object[]> found = new ArrayList<>();
		for (Order o : orders) {
			for (Transaction t : o.transactions) {
				if (t.itemId.equals(it.id) && between(o.modified, modFrom, modTo)) {
					found.add(new Object[] { o, t });
				}
			}
		}
		int perPage = Math.min(200, Math.max(1, r.getInt("Pagination/EntriesPerPage", 100)));
		int pageNumber = Math.max(1, r.getInt("Pagination/PageNumber", 1));
		List<Object[]> page = page(found, perPage, pageNumber);
		StringBuilder sb = new StringBuilder(head("GetItemTransactions"));
		sb.append(pagination(found.size(), perPage)).append(el("HasMoreTransactions", pageNumber * perPage < found.size()));
		sb.append(el("TransactionsPerPage", perPage)).append(el("PageNumber", pageNumber)).append(el("ReturnedTransactionCountActual", page.size()));
		sb.append(itemXml(it, false)).append("<TransactionArray>");
		for (Object[] ot : page) {
			Order o = (Order) ot[0];
			Transaction t = (Transaction) ot[1];
			sb.append("<Transaction>").append(money("AmountPaid", o.paidTime == null ? 0 : t.price * t.quantity, "USD")).append("<Buyer>").append(el("UserID", o.buyer))
					.append("</Buyer>").append(el("CreatedDate", o.created)).append(el("QuantityPurchased", t.quantity)).append(el("TransactionID", t.id))
					.append(money("TransactionPrice", t.price, "USD")).append(el("OrderLineItemID", it.id + "-" + t.id))
					.append("<ContainingOrder>").append(el("OrderID", o.id)).append(el("OrderStatus", o.status)).append("</ContainingOrder>");
			if (o.paidTime != null) {
				sb.append(el("PaidTime", o.paidTime));
			}
			sb.append("</Transaction>");
		}
		sb.append("</TransactionArray>");
		return sb.append(tail("GetItemTransactions")).toString();
	}

	private String completeSale(Req r) throws Fault {
		String orderId = r.get("OrderID");
		Order target = null;
		if (orderId != null) {
			target = order(orderId);
		} else {
			String itemId = r.get("ItemID"), transactionId = r.get("TransactionID");
			for (Order o : orders) {
				for (Transaction t : o.transactions) {
					if (t.itemId.equals(itemId) && t.id.equals(transactionId)) {
						target = o;
					}
				}
			}
		}
		if (target == null) {
			throw new Fault("21919188", "The order or transaction was not found.");
		}
		if ("true".equalsIgnoreCase(r.get("Paid")) && target.paidTime == null) {
			target.paidTime = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		}
		if ("true".equalsIgnoreCase(r.get("Shipped"))) {
			target.shippedTime = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		}
		target.modified = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		return head("CompleteSale") + tail("CompleteSale");
	}

	private String setUserNotes(Req r) throws Fault {
		Item it = requireItem(r);
		String action = r.get("Action");
		if ("AddOrUpdate".equals(action)) {
			if (r.get("NoteText") == null || r.get("NoteText").isEmpty()) {
				throw new Fault("21916583", "NoteText is required when Action is AddOrUpdate.");
			}
			it.note = r.get("NoteText");
		} else if ("Delete".equals(action)) {
			it.note = null;
		} else {
			throw new Fault("37", "Input data for tag <Action> is invalid or missing: " + action + ". Use AddOrUpdate or Delete.");
		}
		return head("SetUserNotes") + tail("SetUserNotes");
	}

	/* ============================================================================================= */
	/* SOA services.                                                                                 */
	/* ============================================================================================= */

	private static String soaHead(String op) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + op + "Response xmlns=\"" + SOA_NS + "\"><ack>Success</ack><version>1.5.0</version><timestamp>"
				+ Instant.now() + "</timestamp>";
	}

	private static String soaTail(String op) {
		return "</" + op + "Response>";
	}

	private String merchandising(HttpExchange ex, Element root, String op) throws Fault {
		if (!CLIENT_ID.equals(ex.getRequestHeaders().getFirst("EBAY-SOA-CONSUMER-ID"))) {
			throw new Fault("1.20", "Invalid consumer ID: the EBAY-SOA-CONSUMER-ID header must name a registered application.");
		}
		Req r = new Req(root);
		int max = Math.max(1, Math.min(100, r.getInt("maxResults", 20)));
		if (op.equals("getMostWatchedItems")) {
			String cat = r.get("categoryId");
			List<Item> found = new ArrayList<>();
			for (Item it : items) {
				if (cat == null || cat.equals(it.categoryId) || cat.equals(category(it.categoryId).parentId)) {
					found.add(it);
				}
			}
			found.sort(Comparator.comparing((Item i) -> -i.watchCount).thenComparing(i -> i.id));
			StringBuilder sb = new StringBuilder(soaHead(op)).append("<itemRecommendations>");
			for (Item it : found.subList(0, Math.min(max, found.size()))) {
				sb.append("<item>").append(el("itemId", it.id)).append(el("title", it.title)).append(el("viewItemURL", "https://www.ebay.com/itm/" + it.id))
						.append(el("globalId", "EBAY-US")).append(el("primaryCategoryId", it.categoryId)).append(el("primaryCategoryName", category(it.categoryId).name))
						.append(money("buyItNowPrice", it.price, it.currency)).append(el("watchCount", it.watchCount)).append(el("country", "US"))
						.append(el("timeLeft", "P" + Math.max(0, ChronoUnit.DAYS.between(Instant.now(), it.end)) + "D")).append("</item>");
			}
			return sb.append("</itemRecommendations>").append(soaTail(op)).toString();
		}
		if (op.equals("getTopSellingProducts")) {
			Map<String, int[]> sold = new LinkedHashMap<>();
			Map<String, double[]> range = new LinkedHashMap<>();
			for (Item it : items) {
				sold.computeIfAbsent(it.productId, k -> new int[1])[0] += it.quantitySold;
				double[] pr = range.computeIfAbsent(it.productId, k -> new double[] { Double.MAX_VALUE, 0 });
				pr[0] = Math.min(pr[0], it.price);
				pr[1] = Math.max(pr[1], it.price);
			}
			List<String> ids = new ArrayList<>(sold.keySet());
			ids.sort(Comparator.comparing((String p) -> -sold.get(p)[0]).thenComparing(p -> p));
			StringBuilder sb = new StringBuilder(soaHead(op)).append("<productRecommendations>");
			for (String p : ids.subList(0, Math.min(max, ids.size()))) {
				sb.append("<product>").append("<productId type=\"Reference\">").append(esc(p)).append("</productId>").append(el("title", "Stand-in product " + p))
						.append(money("priceRangeMin", range.get(p)[0], "USD")).append(money("priceRangeMax", range.get(p)[1], "USD")).append(el("reviewCount", sold.get(p)[0]))
						.append(el("catalogName", "Stand-in catalog")).append("</product>");
			}
			return sb.append("</productRecommendations>").append(soaTail(op)).toString();
		}
		throw new Fault("2000", "Unsupported operation " + op + ".");
	}

	private String feedback(HttpExchange ex, Element root, String op) throws Fault {
		checkToken(ex.getRequestHeaders().getFirst("X-EBAY-SOA-SECURITY-TOKEN"));
		Req r = new Req(root);
		if (!localName(root).equals(op + "Request")) {
			throw new Fault("2001", "The root element " + localName(root) + " does not match the operation " + op + ".");
		}
		if (op.startsWith("createDSRSummaryBy")) {
			List<Rating> found = new ArrayList<>();
			Instant from = null, to = null;
			String kind = op.substring("createDSRSummaryBy".length());
			if (kind.equals("Period")) {
				from = r.getTime("dateRange/dateFrom");
				to = r.getTime("dateRange/dateTo");
				if (from == null || to == null) {
					throw new Fault("100001", "dateRange with dateFrom and dateTo is required.");
				}
			}
			for (Rating x : ratings) {
				boolean ok = kind.equals("Period") ? between(x.time, from, to)
						: kind.equals("Category") ? r.values("categoryId").contains(x.categoryId)
								: kind.equals("Transaction") ? x.itemId.equals(r.get("transactionKey/itemId")) && x.transactionId.equals(r.get("transactionKey/transactionId"))
										: kind.equals("ShippingDetail");
				if (ok) {
					found.add(x);
				}
			}
			if (!kind.equals("Period") && !kind.equals("Category") && !kind.equals("Transaction") && !kind.equals("ShippingDetail")) {
				throw new Fault("2000", "Unsupported operation " + op + ".");
			}
			String jobId = "DSR-" + newId();
			dsrJobs.put(jobId, found);
			return soaHead(op) + el("jobId", jobId) + soaTail(op);
		}
		if (op.equals("getDSRSummary")) {
			List<Rating> found = dsrJobs.get(String.valueOf(r.get("jobId")));
			if (found == null) {
				throw new Fault("100002", "The DSR summary job " + r.get("jobId") + " is not found.");
			}
			StringBuilder sb = new StringBuilder(soaHead(op)).append(el("jobId", r.get("jobId")));
			String[] types = { "ItemAsDescribed", "Communication", "ShippingTime", "ShippingAndHandlingCharges" };
			for (int t = 0; t < types.length; t++) {
				int[] counts = new int[6];
				double sum = 0;
				for (Rating x : found) {
					int v = t == 0 ? x.accuracy : t == 1 ? x.communication : t == 2 ? x.shippingTime : x.shippingCharges;
					counts[v]++;
					sum += v;
				}
				sb.append("<DSRSummary>").append(el("DSRType", types[t]))
						.append(el("DSRAverage", found.isEmpty() ? "0" : String.format(java.util.Locale.ROOT, "%.2f", sum / found.size())))
						.append(el("totalRatingCount", found.size()));
				for (int k = 1; k <= 5; k++) {
					sb.append(el("rating" + k + "Count", counts[k]));
				}
				sb.append("</DSRSummary>");
			}
			return sb.append(soaTail(op)).toString();
		}
		throw new Fault("2000", "Unsupported operation " + op + ".");
	}

	private String bulkData(HttpExchange ex, Element root, String op) throws Fault {
		checkToken(ex.getRequestHeaders().getFirst("X-EBAY-SOA-SECURITY-TOKEN"));
		Req r = new Req(root);
		if (op.equals("startDownloadJob")) {
			if (!localName(root).equals("startDownloadJobRequest")) {
				throw new Fault("2001", "The root element " + localName(root) + " does not match the operation startDownloadJob.");
			}
			String type = r.get("downloadJobType"), uuid = r.get("UUID");
			if (type == null || type.isEmpty()) {
				throw new Fault("9", "downloadJobType is required.");
			}
			if (!type.equals("ActiveInventoryReport") && !type.equals("SoldReport") && !type.equals("FeeSettlementReport")) {
				throw new Fault("11", "The downloadJobType " + type + " is not supported.");
			}
			for (Job j : jobs.values()) {
				if (j.uuid.equals(uuid)) {
					throw new Fault("7", "Duplicate UUID: a job was already created with the UUID " + uuid + ".");
				}
			}
			Job job = new Job();
			job.id = newId() + "0";
			job.type = type;
			job.uuid = uuid;
			job.created = Instant.now();
			job.fileReferenceId = newId() + "1";
			job.file = report(type);
			jobs.put(job.id, job);
			return soaHead(op) + el("jobId", job.id) + soaTail(op);
		}
		if (op.equals("getJobStatus")) {
			Job job = jobs.get(String.valueOf(r.get("jobId")));
			if (job == null) {
				throw new Fault("6", "The job " + r.get("jobId") + " is not found.");
			}
			return soaHead(op) + "<jobProfile>" + el("jobId", job.id) + el("jobType", job.type) + el("jobStatus", job.status) + el("creationTime", job.created)
					+ el("percentComplete", "100.0") + el("fileReferenceId", job.fileReferenceId) + "</jobProfile>" + soaTail(op);
		}
		throw new Fault("2000", "Unsupported operation " + op + ".");
	}

	/** The zip file of a report made from the data. */
	private byte[] report(String type) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BulkDataExchangeResponses xmlns=\"" + TRADING_NS + "\">");
		if (type.equals("ActiveInventoryReport")) {
			sb.append("<ActiveInventoryReport>");
			for (Item it : items) {
				if (it.end.isAfter(Instant.now())) {
					sb.append("<SKUDetails>").append(el("SKU", it.sku)).append(money("Price", it.price, it.currency)).append(el("Quantity", it.quantity))
							.append(el("ItemID", it.id)).append("</SKUDetails>");
				}
			}
			sb.append("</ActiveInventoryReport>");
		} else {
			sb.append("<" + type + ">");
			for (Order o : orders) {
				sb.append("<OrderDetails>").append(el("OrderID", o.id)).append(money("Total", o.total(), "USD")).append(el("CreatedTime", o.created)).append("</OrderDetails>");
			}
			sb.append("</" + type + ">");
		}
		sb.append("</BulkDataExchangeResponses>");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry(type + ".xml"));
				zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void fileTransfer(HttpExchange ex) throws IOException {
		String op = ex.getRequestHeaders().getFirst("X-EBAY-SOA-OPERATION-NAME");
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		try {
			checkToken(ex.getRequestHeaders().getFirst("X-EBAY-SOA-SECURITY-TOKEN"));
			if (!"downloadFile".equals(op)) {
				throw new Fault("2000", "Unsupported operation " + op + ".");
			}
			Element root;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				root = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			} catch (Exception e) {
				throw new Fault("5", "XML Parse error: " + e.getMessage());
			}
			Req r = new Req(root);
			Job job = jobs.get(String.valueOf(r.get("taskReferenceId")));
			if (job == null || !job.fileReferenceId.equals(r.get("fileReferenceId"))) {
				throw new Fault("1", "The file " + r.get("fileReferenceId") + " of the task " + r.get("taskReferenceId") + " is not found.");
			}
			String boundary = "MIMEBoundaryurn_uuid_" + UUID.randomUUID().toString().replace("-", "");
			String rootId = "0.urn:uuid:" + UUID.randomUUID();
			String fileId = "urn:uuid:" + UUID.randomUUID();
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><downloadFileResponse xmlns=\"" + SOA_NS + "\"><ack>Success</ack><version>1.1.0</version><timestamp>"
					+ Instant.now() + "</timestamp><fileAttachment><Size>" + job.file.length + "</Size><Data><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"cid:"
					+ fileId + "\"/></Data></fileAttachment><fileFormat>zip</fileFormat></downloadFileResponse>";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=utf-8; type=\"text/xml\"\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <" + rootId
					+ ">\r\n\r\n" + xml + "\r\n--" + boundary + "\r\nContent-Type: application/zip\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <" + fileId + ">\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(job.file);
			out.write(("\r\n--" + boundary + "--").getBytes(StandardCharsets.US_ASCII));
			send(ex, 200, "multipart/related; type=\"application/xop+xml\"; start=\"<" + rootId + ">\"; start-info=\"text/xml\"; boundary=\"" + boundary + "\"", out.toByteArray());
		} catch (Fault f) {
			sendXml(ex, failure(true, op == null ? "downloadFile" : op, f));
		}
	}

	/* ============================================================================================= */
	/* OAuth.                                                                                        */
	/* ============================================================================================= */

	private void token(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 405, "text/plain", new byte[0]);
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(auth)) {
			sendJson(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"client authentication failed\"}");
			return;
		}
		Map<String, String> f = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		String grant = f.get("grant_type");
		if ("authorization_code".equals(grant)) {
			String code = f.get("code");
			if (code == null || authCodes.remove(code) == null) {
				sendJson(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"the provided authorization grant code is invalid or was issued to another client\"}");
				return;
			}
			if (!RU_NAME.equals(f.get("redirect_uri"))) {
				sendJson(ex, 400, "{\"error\":\"invalid_request\",\"error_description\":\"redirect_uri is not valid\"}");
				return;
			}
			String access = "v^1.1#i^1#access-" + UUID.randomUUID();
			String refresh = "v^1.1#i^1#refresh-" + UUID.randomUUID();
			accessTokens.put(access, Instant.now().plusSeconds(accessTokenLifetime));
			refreshTokens.put(refresh, Instant.now().plus(548, ChronoUnit.DAYS));
			sendJson(ex, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":" + accessTokenLifetime + ",\"refresh_token\":\"" + refresh
					+ "\",\"refresh_token_expires_in\":47304000,\"token_type\":\"User Access Token\"}");
			return;
		}
		if ("refresh_token".equals(grant)) {
			String refresh = f.get("refresh_token");
			Instant expiry = refresh == null ? null : refreshTokens.get(refresh);
			if (expiry == null || expiry.isBefore(Instant.now())) {
				sendJson(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"the provided authorization refresh token is invalid or was issued to another client\"}");
				return;
			}
			String access = "v^1.1#i^1#access-" + UUID.randomUUID();
			accessTokens.put(access, Instant.now().plusSeconds(accessTokenLifetime));
			sendJson(ex, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":" + accessTokenLifetime + ",\"token_type\":\"User Access Token\"}");
			return;
		}
		sendJson(ex, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant type " + (grant == null ? "" : grant.replace("\"", "")) + " is not supported\"}");
	}

	/**
	 * Issues a refresh token for tests that start from a stored one.
	 */
	public String issueRefreshToken() {
		String refresh = "v^1.1#i^1#refresh-" + UUID.randomUUID();
		refreshTokens.put(refresh, Instant.now().plus(548, ChronoUnit.DAYS));
		return refresh;
	}

	static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The consent page: the user is taken as having agreed; a code is issued and the browser is sent
	 * to the accept URL (or shown the code).
	 */
	private void authorize(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (q.containsKey("SessID")) {
			signIn(ex);
			return;
		}
		if (!CLIENT_ID.equals(q.get("client_id")) || !RU_NAME.equals(q.get("redirect_uri")) || !"code".equals(q.get("response_type"))) {
			send(ex, 400, "text/html", "<html><body>invalid_request: client_id, redirect_uri (the RuName) and response_type=code are required</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String code = "v^1.1#i^1#code-" + UUID.randomUUID();
		authCodes.put(code, q.get("scope") == null ? "" : q.get("scope"));
		String state = q.get("state");
		String target = acceptUrl;
		if (target == null) {
			send(ex, 200, "text/html", ("<html><body>Authorization successful. code=" + esc(code) + (state == null ? "" : " state=" + esc(state)) + "</body></html>")
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String location = target + (target.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
				+ (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)) + "&expires_in=299";
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/html", new byte[0]);
	}

	/**
	 * The Auth'n'Auth sign-in page: signs the session in (the user is taken as having agreed).
	 */
	private void signIn(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String session = q.get("SessID");
		if (!RU_NAME.equals(q.get("RUName")) || session == null || !sessions.containsKey(session)) {
			send(ex, 400, "text/html", "<html><body>The RUName or the session is not valid.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sessions.put(session, true);
		send(ex, 200, "text/html", "<html><body>You have signed in; the application may now fetch its token.</body></html>".getBytes(StandardCharsets.UTF_8));
	}
}
