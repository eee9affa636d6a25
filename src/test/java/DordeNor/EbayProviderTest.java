package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ebay.EbayServer;

/**
 * The eBay tables and procedures run through the system scripts (sys_data.rsd, sys_call.rsd), their
 * table and procedure scripts and the eBay operations, against the eBay stand-in.
 */
public class EbayProviderTest {

	static EbayServer ebay;

	@BeforeAll
	static void start() throws Exception {
		ebay = new EbayServer(0);
	}

	@AfterAll
	static void stop() {
		ebay.stop();
	}

	static Request2 connection(String... extra) {
		Map<String, String> p = new HashMap<String, String>();
		String base = ebay.getBaseUrl();
		p.put("OAuthClientId", EbayServer.CLIENT_ID);
		p.put("OAuthClientSecret", EbayServer.CLIENT_SECRET);
		p.put("DevID", EbayServer.DEV_ID);
		p.put("RuName", EbayServer.RU_NAME);
		p.put("OAuthAccessToken", EbayServer.USER_TOKEN);
		p.put("Other", "TraidingApiUrl=" + base + "/ws/api.dll;FeedbackApiUrl=" + base + "/FeedbackService;BulkDataApiUrl=" + base + "/BulkDataExchangeService;FileTransferApiUrl=" + base
				+ "/FileTransferService;access_token_url=" + base + "/identity/v1/oauth2/token;authorize_url=" + base + "/oauth2/authorize");
		for (int i = 0; i + 1 < extra.length; i += 2) {
			p.put(extra[i], extra[i + 1]);
		}
		return new Request2(p);
	}

	static List<ConfigSource> select(Request2 conn, String tableName, String sql, String next) throws Exception {
		ItemData in = new ItemData(RequestContext.INPUT);
		in.set("Table", tableName);
		in.set("rows@next", next);
		Request3 context = new Request3(in);
		context.setObject("connection", conn);
		context.setObject("query", Statement2.parse(sql));
		ScriptFiles.compile("sys_data.rsd").execute(context);
		return context.getRows();
	}

	static ConfigSource call(Request2 conn, String procedure, String... inputs) throws Exception {
		ItemData in = new ItemData(RequestContext.INPUT);
		in.set("Table", procedure);
		for (int i = 0; i + 1 < inputs.length; i += 2) {
			in.set(inputs[i], inputs[i + 1]);
		}
		Request3 context = new Request3(in);
		context.setObject("connection", conn);
		ScriptFiles.compile("sys_call.rsd").execute(context);
		return context.getRows().isEmpty() ? null : context.getRows().get(0);
	}

	@Test
	void ordersFilteredByCreationDateComeInPages() throws Exception {
		Instant to = Instant.now().truncatedTo(ChronoUnit.SECONDS), from = to.minus(75, ChronoUnit.DAYS);
		String sql = "SELECT * FROM Orders WHERE CreateTimeFrom = '" + from + "' AND CreateTimeTo = '" + to + "'";
		long expected = ebay.orders.stream().filter(o -> !o.created.isBefore(from) && !o.created.isAfter(to)).count();
		Request2 conn = connection();

		List<ConfigSource> page1 = select(conn, "Orders", sql, null);
		assertEquals(100, page1.size());
		String next = page1.get(99).get("rows@next");
		assertEquals("2|100", next);
		List<ConfigSource> page2 = select(conn, "Orders", sql, next);
		assertEquals(expected - 100, page2.size());
		assertNull(page2.get(page2.size() - 1).get("rows@next"));
		for (ConfigSource row : page2) {
			Instant created = Instant.parse(row.get("CreatedTime"));
			assertTrue(!created.isBefore(from) && !created.isAfter(to));
		}
		long recent = ebay.orders.stream().filter(o -> o.created.isAfter(Instant.now().minus(90, ChronoUnit.DAYS))).count();
		assertEquals(recent, JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery("SELECT * FROM Orders")).size());
		assertEquals(expected, JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery(sql)).size());
	}

	@Test
	void transactionPaymentsSplitOneRowPerPayment() throws Exception {
		EbayServer.Order order = ebay.orders.get(2);
		List<ConfigSource> rows = select(connection(), "TransactionPayments", "SELECT * FROM TransactionPayments WHERE OrderID = '" + order.id + "'", null);
		int payments = 0;
		for (EbayServer.Transaction t : order.transactions) {
			payments += t.payments.size();
		}
		assertEquals(payments, rows.size());
		assertEquals(order.transactions.get(1).payments.get(1).referenceId, rows.get(2).get("ReferenceID"));
		assertEquals(order.id, rows.get(2).get("OrderID"));
	}

	@Test
	void ebayErrorBecomesTheDriversError() {
		ServiceException ex = assertThrows(ServiceException.class,
				() -> select(connection(), "ItemListing", "SELECT * FROM ItemListing WHERE ItemID = '999'", null));
		assertTrue(ex.getMessage().contains("Item \"999\" is invalid, not activated, or no longer in our database."), ex.getMessage());
		ServiceException refused = assertThrows(ServiceException.class,
				() -> select(connection("OAuthAccessToken", "not-a-token"), "Categories", "SELECT * FROM Categories", null));
		assertTrue(refused.getMessage().contains("Auth token is invalid."), refused.getMessage());
	}

	@Test
	void feedbackAndFileTransferErrorsKeepTheirText(@TempDir Path dir) {
		ServiceException dsr = assertThrows(ServiceException.class, () -> select(connection(), "DSRSummary", "SELECT * FROM DSRSummary WHERE JobID = 'DSR-nope'", null));
		assertTrue(dsr.getMessage().contains("The DSR summary job DSR-nope is not found."), dsr.getMessage());
		ServiceException file = assertThrows(ServiceException.class,
				() -> call(connection(), "GetReport", "DownloadPath", dir.toString(), "FileReferenceId", "1", "TaskReferenceId", "nope"));
		assertTrue(file.getMessage().contains("The file 1 of the task nope is not found."), file.getMessage());
	}

	@Test
	void authorizationUrlWithoutScope() throws Exception {
		String url = call(connection("UseOAuth", "true"), "GetOAuthAuthorizationURL").get("URL");
		String page = new String(new URL(url).openConnection().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("Authorization successful. code="), page);
	}

	@Test
	void throttledRequestIsRetried() throws Exception {
		ebay.callsOverLimit.set(1);
		Request2 conn = connection("RetryWaitTime", "10");
		assertEquals(4, JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery("SELECT * FROM Categories")).size());
		assertEquals(0, ebay.callsOverLimit.get());
	}

	@Test
	void refusedTokenOfTheOAuthSettingsFileIsRefreshed(@TempDir Path dir) throws Exception {
		File settings = new File(dir.toFile(), "OAuthSettings.txt");
		Files.write(settings.toPath(), ("_persist_credentialstoken=OAuthAccessToken=revoked;OAuthRefreshToken=" + ebay.issueRefreshToken()
				+ "\n_persist_expiresin=7200\n_persist_credentials_timestamp=" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
		Request2 conn = connection("InitiateOAuth", "GETANDREFRESH", "OAuthSettingsLocation", settings.getPath());

		assertEquals(4, JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery("SELECT * FROM Categories")).size());
		assertTrue(ebay.accessTokens.containsKey(conn.getProperty("OAuthAccessToken")));
	}

	@Test
	void oauthAccessTokenAndRefresh() throws Exception {
		Request2 conn = connection("UseOAuth", "true");
		String url = call(conn, "GetOAuthAuthorizationURL", "Scope", "https://api.ebay.com/oauth/api_scope", "State", "s1").get("URL");
		HttpURLConnection consent = (HttpURLConnection) new URL(url).openConnection();
		String page = new String(consent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String code = page.substring(page.indexOf("code=") + 5, page.indexOf(" state="));

		ConfigSource tokens = call(conn, "GetOAuthAccessToken", "AuthMode", "WEB", "Verifier", code);
		assertTrue(ebay.accessTokens.containsKey(tokens.get("OAuthAccessToken")));
		assertEquals(String.valueOf(ebay.accessTokenLifetime), tokens.get("ExpiresIn"));

		ConfigSource refreshed = call(conn, "RefreshOAuthAccessToken", "OAuthRefreshToken", tokens.get("OAuthRefreshToken"));
		assertNotEquals(tokens.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
		assertTrue(ebay.accessTokens.containsKey(refreshed.get("OAuthAccessToken")));
		assertThrows(ServiceException.class, () -> call(conn, "RefreshOAuthAccessToken", "OAuthRefreshToken", "revoked"));
	}

	@Test
	void sessionSignInAndFetchToken() throws Exception {
		Request2 conn = connection();
		String url = call(conn, "GetOAuthAuthorizationURL").get("URL");
		String session = java.net.URLDecoder.decode(url.replaceAll(".*SessID=([^&]*).*", "$1"), StandardCharsets.UTF_8);
		assertThrows(ServiceException.class, () -> call(conn, "GetOAuthAccessToken", "SessionId", session));
		new URL(url).openConnection().getInputStream().readAllBytes();
		ConfigSource token = call(conn, "GetOAuthAccessToken", "SessionId", session);
		assertTrue(ebay.accessTokens.containsKey(token.get("OAuthAccessToken")));
	}

	@Test
	void expiredTokenOfTheOAuthSettingsFileIsRefreshed(@TempDir Path dir) throws Exception {
		File settings = new File(dir.toFile(), "OAuthSettings.txt");
		Files.write(settings.toPath(), ("_persist_credentialstoken=OAuthAccessToken=expired;OAuthRefreshToken=" + ebay.issueRefreshToken()
				+ "\n_persist_expiresin=3600\n_persist_credentials_timestamp=" + (System.currentTimeMillis() - 7200 * 1000L) + "\n").getBytes(StandardCharsets.UTF_8));
		Request2 conn = connection("InitiateOAuth", "REFRESH", "OAuthSettingsLocation", settings.getPath(), "UseOAuth", "true", "OAuthAccessToken", "expired");

		List<String> rows = JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery("SELECT * FROM Categories"));
		String token = conn.getProperty("OAuthAccessToken");
		assertTrue(ebay.accessTokens.containsKey(token));
		assertTrue(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8).contains(token));
		assertEquals(4, rows.size());
	}

	@Test
	void preparedExecGivesEachValueToTheParameterNamedBeforeIt() throws Exception {
		String id = ebay.items.get(7).id;
		java.sql.Connection c = new SessionContext(connection(), null);
		PreparedStatement set = c.prepareStatement("EXEC SetUserNotes @Action = 'AddOrUpdate', @ItemId = ?, @NoteText = ?");
		set.setString(1, id);
		set.setString(2, "first note");
		set.execute();
		PreparedStatement notes = c.prepareStatement("SELECT PrivateNotes FROM ItemListing WHERE ItemId = ?");
		notes.setString(1, id);
		assertEquals(List.of("first note"), JdbcTest.rows(notes.executeQuery()));
		PreparedStatement change = c.prepareStatement("EXEC SetUserNotes @NoteText = ?, @ItemId = ?, @Action = 'AddOrUpdate'");
		change.setString(1, "changed note");
		change.setString(2, id);
		change.execute();
		assertEquals(List.of("changed note"), JdbcTest.rows(notes.executeQuery()));
		PreparedStatement delete = c.prepareStatement("EXEC SetUserNotes @ItemId = ?, @Action = ?");
		delete.setString(1, id);
		delete.setString(2, "Delete");
		delete.execute();
		assertEquals(List.of("null"), JdbcTest.rows(notes.executeQuery()));
	}

	@Test
	void downloadJobAndItsFile(@TempDir Path dir) throws Exception {
		Request2 conn = connection();
		String jobId = call(conn, "CreateReport", "DownloadJobType", "SoldReport", "UUID", "uuid-" + System.nanoTime()).get("jobId");
		String fileId = JdbcTest.rows(new SessionContext(conn, null).createStatement().executeQuery("SELECT FileReferenceId FROM JobStatus WHERE JobID = '" + jobId + "'")).get(0);
		ConfigSource result = call(conn, "GetReport", "DownloadPath", dir.toString(), "FileReferenceId", fileId, "TaskReferenceId", jobId);
		assertEquals("True", result.get("Success"));
		byte[] written = Files.readAllBytes(new File(dir.toFile(), fileId + ".zip").toPath());
		assertTrue(java.util.Arrays.equals(ebay.jobs.get(jobId).file, written));
	}
}
