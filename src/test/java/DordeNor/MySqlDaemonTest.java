package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ebay.EbayServer;

/**
 * The MySQL daemon served to a MySQL JDBC client: a MySqlServer is created as RemotingServer creates it
 * after the licence check, on a free port.
 */
class MySqlDaemonTest {

	static MySqlServer server;

	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		server = new MySqlServer(null);
		server.registerProviders();
		serveServerCatalogs(server);
		CatalogList catalogs = server.getCatalogs();
		catalogs.setUser("alice", "secret");
		catalogs.setUser("bob", "pw");
		Schema ebay = new Schema("Ebay", "UseSandbox=true");
		catalogs.add(ebay);
		catalogs.add(new Schema("Other", "UseSandbox=true"));
		ebay.getPrivileges().setPrivilege("alice", MysqlPrivilege.All_priv, GrantState.YES);
		server.applyProperty("version_comment", "eBay remoting");
		server.applyProperty("ListeningPort", Integer.valueOf(0));
		server.setManager(catalogs.find("INFORMATION_SCHEMA").getManager());
		server.start();
	}

	/**
	 * The server's own catalogs (INFORMATION_SCHEMA, statements without tables) on a connection made behind the licence check.
	 */
	static void serveServerCatalogs(MySqlServer daemon) {
		daemon.getCommandHandler().addNamedProvider("Server", new ServerSchemaProvider(daemon) {
			@Override
			SessionContext connect() {
				return new SessionContext(new Request2(Map.of("DataContextChain", InformationSchemaTables.class.getName())), null);
			}
		});
	}

	@AfterAll
	static void stopServer() {
		server.stopAll();
	}

	static Connection connect(String database, String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort() + "/" + database, user, password);
	}

	@Test
	void loginAndQueries() throws Exception {
		try (Connection c = connect("Ebay", "alice", "secret"); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("select @@version_comment limit 1");
			assertTrue(rs.next());
			assertEquals("eBay remoting", rs.getString(1));
			rs = s.executeQuery("SHOW DATABASES");
			StringBuilder names = new StringBuilder();
			while (rs.next()) {
				names.append(rs.getString(1)).append(' ');
			}
			assertTrue(names.toString().contains("Ebay "), names.toString());
			assertFalse(names.toString().contains("Other "), names.toString());
			rs = s.executeQuery("SELECT DATABASE()");
			assertTrue(rs.next());
			assertEquals("Ebay", rs.getString(1));
		}
	}

	@Test
	void refusedLogins() {
		SQLException wrong = assertThrows(SQLException.class, () -> connect("Ebay", "alice", "nope"));
		assertEquals(1045, wrong.getErrorCode());
		assertEquals("28000", wrong.getSQLState());
		SQLException denied = assertThrows(SQLException.class, () -> connect("Other", "alice", "secret"));
		assertEquals(1044, denied.getErrorCode());
		SQLException unknown = assertThrows(SQLException.class, () -> connect("Nope", "bob", "pw"));
		assertEquals(1049, unknown.getErrorCode());
	}

	@Test
	void errorsComeBackAsErrPackets() throws Exception {
		try (Connection c = connect("Ebay", "alice", "secret"); Statement s = c.createStatement()) {
			SQLException syntax = assertThrows(SQLException.class, () -> s.executeQuery("SELEC 1"));
			assertEquals(1064, syntax.getErrorCode());
			assertEquals("42000", syntax.getSQLState());
			SQLException use = assertThrows(SQLException.class, () -> s.execute("USE Other"));
			assertEquals(1044, use.getErrorCode());
			assertTrue(s.executeQuery("select @@version_comment").next());
		}
	}

	@Test
	void alterDatabaseKeepsTheGrantsOfEachUser() throws Exception {
		try (Connection c = connect("Ebay", "alice", "secret"); Statement s = c.createStatement()) {
			s.execute("GRANT SELECT ON Ebay.* TO bob");
			s.execute("ALTER DATABASE Ebay DBURL='UseSandbox=true'");
		}
		DatabasePrivileges grants = server.getCatalogs().getDatabasePrivileges("Ebay");
		assertTrue(grants.hasPrivilege("bob", MysqlPrivilege.Select_priv));
		assertFalse(grants.hasPrivilege("bob", MysqlPrivilege.Insert_priv));
		assertTrue(grants.hasPrivilege("alice", MysqlPrivilege.All_priv));
	}

	static MySqlServer tlsServer(SslCertificate cert) throws Exception {
		MySqlServer tls = new MySqlServer(null);
		tls.registerProviders();
		tls.getCatalogs().setUser("alice", "secret");
		tls.applyProperty("SSLCert", cert);
		tls.applyProperty("ListeningPort", Integer.valueOf(0));
		tls.start();
		return tls;
	}

	@Test
	void sslWithAPemOrPfxCertificate(@TempDir Path dir) throws Exception {
		java.io.File pfx = dir.resolve("daemon.pfx").toFile();
		CertificateStoreTest.generate(pfx, "daemon", "CN=localhost");
		String pem = new java.io.File(MySqlDaemonTest.class.getResource("daemon-server.pem").toURI()).getPath();
		for (SslCertificate cert : new SslCertificate[] { new SslCertificate(6, pem, "", "localhost"), new SslCertificate(2, pfx.getPath(), "secret1", "*") }) {
			MySqlServer tls = tlsServer(cert);
			try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + tls.getPort() + "/?sslMode=trust", "alice", "secret");
					Statement s = c.createStatement()) {
				ResultSet rs = s.executeQuery("SELECT USER()");
				assertTrue(rs.next());
				assertEquals("alice", rs.getString(1));
			} finally {
				tls.stopAll();
			}
		}
	}

	@Test
	void userVariablesReadBackBySelect() throws Exception {
		try (Connection c = connect("Ebay", "alice", "secret"); Statement s = c.createStatement()) {
			s.execute("SET @a = 42");
			s.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ COMMITTED, READ ONLY");
			assertEquals(List.of("42|null"), JdbcTest.rows(s.executeQuery("SELECT @a, @nosuch")));
		}
	}

	@Test
	void tlsStartsFromAClientHelloSentWithTheSslRequest() throws Exception {
		String pem = new java.io.File(MySqlDaemonTest.class.getResource("daemon-server.pem").toURI()).getPath();
		MySqlServer tls = tlsServer(new SslCertificate(6, pem, "", "localhost"));
		try (Socket socket = new Socket("127.0.0.1", tls.getPort())) {
			socket.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[4];
			in.readFully(header);
			in.readFully(new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8]);
			SSLEngine client = SSLContext.getDefault().createSSLEngine();
			client.setUseClientMode(true);
			ByteBuffer request = ByteBuffer.allocate(36 + client.getSession().getPacketBufferSize()).order(ByteOrder.LITTLE_ENDIAN);
			request.putInt(32 | 1 << 24).putInt(ServerSession.CLIENT_PROTOCOL_41 | ServerSession.CLIENT_SSL | ServerSession.CLIENT_SECURE_CONNECTION)
				.putInt(1 << 24).put((byte) 33).put(new byte[23]);
			client.wrap(ByteBuffer.allocate(0), request);
			// the SSL request and the ClientHello in one write
			socket.getOutputStream().write(request.array(), 0, request.position());
			in.readFully(header);
			assertEquals(22, header[0], "a TLS handshake record");
			in.readFully(new byte[1]);
			assertEquals(2, in.read(), "a ServerHello");
		} finally {
			tls.stopAll();
		}
	}

	@Test
	void ebayTablesThroughTheDaemon() throws Exception {
		EbayProviderTest.start();
		MySqlServer shop = new MySqlServer(null);
		shop.registerProviders();
		shop.getCommandHandler().addNamedProvider("ProviderBase", new CommandHandler.Provider() {
			@Override
			public Backend open(Session session, Schema database) {
				return database.getConnectionString() == null ? null : new JdbcBackend(new SessionContext(EbayProviderTest.connection(), null));
			}
		});
		serveServerCatalogs(shop);
		shop.getCatalogs().setUser("alice", "secret");
		shop.getCatalogs().add(new Schema("Ebay", "UseSandbox=false"));
		shop.getCatalogs().find("Ebay").getPrivileges().setPrivilege("alice", MysqlPrivilege.All_priv, GrantState.YES);
		shop.applyProperty("ListeningPort", Integer.valueOf(0));
		shop.start();
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + shop.getPort() + "/Ebay", "alice", "secret");
				Statement s = c.createStatement()) {
			List<String> tables = JdbcTest.rows(s.executeQuery("SHOW TABLES"));
			assertTrue(tables.contains("Orders") && tables.contains("Categories"), tables.toString());
			List<String> columns = JdbcTest.rows(s.executeQuery("DESCRIBE Orders"));
			assertTrue(columns.get(0).startsWith("OrderID|"), columns.toString());
			EbayServer.Order order = EbayProviderTest.ebay.orders.get(2);
			ResultSet rs = s.executeQuery("SELECT BuyerUserID, CreatedTime FROM Orders WHERE OrderID = '" + order.id + "'");
			assertTrue(rs.next());
			assertEquals(order.buyer, rs.getString(1));
			assertEquals(order.created, rs.getTimestamp(2).toInstant());
			assertFalse(rs.next());
			assertEquals(List.of("Ebay|28800"), JdbcTest.rows(s.executeQuery("SELECT DATABASE(), @@session.wait_timeout")));
			assertEquals(List.of("Orders|VIEW"), JdbcTest.rows(s.executeQuery(
					"SELECT TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'Ebay' AND TABLE_NAME = 'Orders'")));
			assertEquals(List.of("OrderID|varchar", "OrderStatus|varchar"), JdbcTest.rows(s.executeQuery("SELECT COLUMN_NAME, DATA_TYPE "
					+ "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'Ebay' AND TABLE_NAME = 'Orders' ORDER BY ORDINAL_POSITION LIMIT 2")));
		} finally {
			shop.stopAll();
			EbayProviderTest.stop();
		}
	}

	@Test
	void startRefusedWithoutLicence() throws Exception {
		RemotingServer daemon = new RemotingServer();
		daemon.initializeProtocol();
		daemon.setPort(0);
		ConfigException e = assertThrows(ConfigException.class, daemon::start);
		assertTrue(e.getMessage().startsWith("No license was found"), e.getMessage());
		assertFalse(daemon.getServer().isActive());
	}

	@Test
	void iniFileReadIntoUsersDatabasesAndGrants() throws Exception {
		Path ini = dir.resolve("remoting.ini");
		Files.writeString(ini, "[users]\nalice=secret\nbob=pw\n[databases]\nEbay=UseSandbox=true\nSecond=UseSandbox=false\n"
				+ "[acl]\nSecond=bob\n[mysql_vars]\nversion_comment=from the ini\n");
		RemotingServer daemon = new RemotingServer();
		assertThrows(ConfigException.class, () -> RemotingMain.runRemotingServer(daemon,
				RemotingMain.parseArguments(new String[] { "-f", ini.toString() }), "Daemon"));
		CatalogList catalogs = daemon.getServer().getCatalogs();
		assertEquals("secret", catalogs.getPassword("alice"));
		assertEquals("[INFORMATION_SCHEMA, mysql, Ebay, Second]", java.util.Arrays.toString(catalogs.getDatabases()));
		assertEquals("UseSandbox=false", catalogs.find("Second").getConnectionString());
		assertFalse(catalogs.getDatabasePrivileges("Second").hasPrivilege("alice", MysqlPrivilege.Select_priv));
		assertTrue(catalogs.getDatabasePrivileges("Second").hasPrivilege("bob", MysqlPrivilege.Select_priv));
		assertEquals(0, catalogs.getDatabasePrivileges("Ebay").getUsers().length);
	}
}
