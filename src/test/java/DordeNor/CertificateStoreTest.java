package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The daemon's and the HTTPS client's certificates: PKCS#12 and PEM stores made with keytool, read through
 * the project's stores, selected by subject, and used for a TLS handshake.
 */
class CertificateStoreTest {

	@TempDir
	static Path dir;

	static File modern;
	static File legacy;
	static PrivateKey serverKey;
	static X509Certificate serverCert;

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		assertEquals(0, process.waitFor());
	}

	static void generate(File store, String alias, String name, String... options) throws Exception {
		String[] args = { "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", name, "-validity", "2",
			"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1" };
		String[] all = new String[options.length + args.length];
		System.arraycopy(options, 0, all, 0, options.length);
		System.arraycopy(args, 0, all, options.length, args.length);
		keytool(all);
	}

	@BeforeAll
	static void makeStores() throws Exception {
		modern = dir.resolve("modern.pfx").toFile();
		generate(modern, "other", "CN=other.example");
		generate(modern, "server", "CN=localhost, O=Daemon");
		legacy = dir.resolve("legacy.pfx").toFile();
		generate(legacy, "server", "CN=legacy.example", "-J-Dkeystore.pkcs12.legacy");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(modern.toPath()), "secret1".toCharArray());
		serverKey = (PrivateKey) keys.getKey("server", "secret1".toCharArray());
		serverCert = (X509Certificate) keys.getCertificate("server");
	}

	private static String pem(String label, byte[] der, String headers) {
		return "-----BEGIN " + label + "-----\n" + headers + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
			+ "\n-----END " + label + "-----\n";
	}

	private static File write(String name, String text) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	void pfxStoresGiveTheKeyAndCertificateOfTheSubject() throws Exception {
		Certificate2 server = new Certificate2(2, modern.getPath(), "secret1", "localhost");
		assertEquals(serverCert, server.getCertificateChain()[0]);
		assertArrayEquals(serverKey.getEncoded(), server.getPrivateKey().getEncoded());
		Certificate2 other = new Certificate2(2, modern.getPath(), "secret1", "CN=other.example");
		assertTrue(other.getSubject().contains("other.example"));

		Certificate2 old = new Certificate2(2, legacy.getPath(), "secret1", "*");
		assertTrue(old.getSubject().contains("legacy.example"));
		assertNotNull(old.getPrivateKey());
	}

	@Test
	void wrongPasswordAndUnknownSubjectAreRefused() {
		assertThrows(CodedException.class, () -> new Certificate2(2, modern.getPath(), "nope", "*"));
		assertThrows(CodedException.class, () -> new Certificate2(2, legacy.getPath(), "nope", "*"));
		CodedException missing = assertThrows(CodedException.class, () -> new Certificate2(6, write("cert-only.pem",
			pem("CERTIFICATE", serverCert.getEncoded(), "")).getPath(), "", "CN=nobody"));
		assertEquals(272, missing.getCode());
	}

	@Test
	void pemStoresWithPlainAndEncryptedKeys() throws Exception {
		String certificate = pem("CERTIFICATE", serverCert.getEncoded(), "");
		File plain = write("plain.pem", certificate + pem("PRIVATE KEY", serverKey.getEncoded(), ""));
		Certificate2 fromPlain = new Certificate2(6, plain.getPath(), "", "O=Daemon");
		assertEquals(serverCert, fromPlain.getCertificateChain()[0]);
		assertArrayEquals(serverKey.getEncoded(), fromPlain.getPrivateKey().getEncoded());

		// OpenSSL's legacy encryption: DES-EDE3-CBC, the key from MD5 over the password and the IV's first 8 bytes
		byte[] pkcs1 = new DerReader(serverKey.getEncoded()).get(0).getBytes(2);
		byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("pw".getBytes());
		md5.update(iv);
		byte[] d1 = md5.digest();
		md5.update(d1);
		md5.update("pw".getBytes());
		md5.update(iv);
		byte[] key = new byte[24];
		System.arraycopy(d1, 0, key, 0, 16);
		System.arraycopy(md5.digest(), 0, key, 16, 8);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		File encrypted = write("encrypted.pem", certificate + pem("RSA PRIVATE KEY", des.doFinal(pkcs1),
			"Proc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,0102030405060708\n\n"));
		assertArrayEquals(serverKey.getEncoded(), new Certificate2(6, encrypted.getPath(), "pw", "*").getPrivateKey().getEncoded());
		assertThrows(CodedException.class, () -> new Certificate2(6, encrypted.getPath(), "wrong", "*"));

		// SSH Communications Security: e, d, n, u, p, q as bit counts and bytes, in 3DES-CBC with a zero IV
		// under the key MD5(password) then MD5(password, the first hash)
		RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) serverKey;
		ByteArrayOutputStream numbers = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(numbers);
		for (BigInteger n : new BigInteger[] { rsa.getPublicExponent(), rsa.getPrivateExponent(), rsa.getModulus(), rsa.getCrtCoefficient(), rsa.getPrimeP(), rsa.getPrimeQ() }) {
			byte[] bytes = n.toByteArray();
			out.writeInt(n.bitLength());
			out.write(bytes, bytes.length - (n.bitLength() + 7) / 8, (n.bitLength() + 7) / 8);
		}
		ByteArrayOutputStream plainKey = new ByteArrayOutputStream();
		new DataOutputStream(plainKey).writeInt(numbers.size());
		plainKey.write(numbers.toByteArray());
		plainKey.write(new byte[8 - plainKey.size() % 8]);
		d1 = md5.digest("pw".getBytes());
		md5.update("pw".getBytes());
		md5.update(d1);
		System.arraycopy(d1, 0, key, 0, 16);
		System.arraycopy(md5.digest(), 0, key, 16, 8);
		des = Cipher.getInstance("DESede/CBC/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		DataOutputStream ssh = new DataOutputStream(blob);
		ssh.writeInt(0x3f6ff9eb);
		ssh.writeInt(0);
		for (byte[] field : new byte[][] { "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}".getBytes(), "3des-cbc".getBytes(), des.doFinal(plainKey.toByteArray()) }) {
			ssh.writeInt(field.length);
			ssh.write(field);
		}
		File sshCom = write("sshcom.key", certificate + "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\n"
			+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(blob.toByteArray()) + "\n---- END SSH2 ENCRYPTED PRIVATE KEY ----\n");
		assertArrayEquals(serverKey.getEncoded(), new Certificate2(13, sshCom.getPath(), "pw", "*").getPrivateKey().getEncoded());

		// one ssh-keygen key under "pw": its default aes256-ctr, and re-encrypted with -Z aes256-cbc
		String ctr = new File(CertificateStoreTest.class.getResource("openssh-ctr.key").toURI()).getPath();
		String cbc = new File(CertificateStoreTest.class.getResource("openssh-cbc.key").toURI()).getPath();
		assertArrayEquals(new Certificate2(13, cbc, "pw", "*").getPrivateKey().getEncoded(), new Certificate2(13, ctr, "pw", "*").getPrivateKey().getEncoded());
	}

	@Test
	void tlsHandshakeWithTheStoreCertificate() throws Exception {
		Certificate2 certificate = new Certificate2(2, modern.getPath(), "secret1", "localhost");
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(certificate.getKeyManagers(), null, null);
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("server", serverCert);
		TrustManagerFactory trusting = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trusting.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trusting.getTrustManagers(), null);
		try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0)) {
			Thread accept = new Thread(() -> {
				try (SSLSocket socket = (SSLSocket) listener.accept()) {
					socket.getOutputStream().write(7);
					socket.getInputStream().read();
				} catch (Exception ex) {
					// the client reports the failure
				}
			});
			accept.start();
			try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", listener.getLocalPort())) {
				assertEquals(7, socket.getInputStream().read());
				assertEquals(serverCert, socket.getSession().getPeerCertificates()[0]);
				socket.getOutputStream().write(1);
			}
			accept.join();
		}
	}

	@Test
	void redirectToAnotherHostGoesWithoutCredentialsAndCookies() throws Exception {
		List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestHeaders().getFirst("Host").split(":")[0] + " " + exchange.getRequestHeaders().getFirst("Authorization")
				+ " " + exchange.getRequestHeaders().getFirst("Cookie"));
			if (exchange.getRequestURI().getPath().equals("/start")) {
				exchange.getResponseHeaders().add("Location", "http://localhost:" + exchange.getLocalAddress().getPort() + "/moved");
			}
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/start") ? 302 : 200, -1);
			exchange.close();
		});
		server.start();
		try {
			HttpClient client = new HttpClient(null);
			client.setFollowRedirects(HttpClient.REDIRECT_ALWAYS);
			client.setAuthorization("Bearer token");
			client.addCookie("session", "s1");
			client.doGet("http://127.0.0.1:" + server.getAddress().getPort() + "/start");
			assertEquals(List.of("127.0.0.1 Bearer token session=s1", "localhost null null"), seen);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void httpsClientTrustsTheServerCertificateGivenAndPresentsItsOwn() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(new Certificate2(2, modern.getPath(), "secret1", "localhost").getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				params.setWantClientAuth(true);
			}
		});
		server.createContext("/", exchange -> {
			byte[] body = ((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertThrows(EngineRuntimeException.class, () -> new HttpClient(null).doGet(url));
			HttpClient client = new HttpClient(null);
			client.setServerCert(9, pem("CERTIFICATE", serverCert.getEncoded(), "").getBytes(StandardCharsets.US_ASCII), "", "*");
			client.setClientCert(2, modern.getPath(), "secret1", "other.example");
			client.doGet(url);
			assertEquals("CN=other.example", new String(client.getResponseBody(), StandardCharsets.US_ASCII));
			// trusted through SSLServerCACerts but issued to localhost, not 127.0.0.1: another certificate given does not waive the host check
			HttpClient otherHost = new HttpClient(null);
			otherHost.config("SSLServerCACerts=" + write("ca.pem", pem("CERTIFICATE", serverCert.getEncoded(), "")).getPath());
			otherHost.setServerCert(9, pem("CERTIFICATE", new Certificate2(2, modern.getPath(), "secret1", "other.example").getX509Certificate().getEncoded(), "")
				.getBytes(StandardCharsets.US_ASCII), "", "*");
			otherHost.setClientCert(2, modern.getPath(), "secret1", "other.example");
			assertThrows(EngineRuntimeException.class, () -> otherHost.doGet(url));
		} finally {
			server.stop(0);
		}
	}
}
