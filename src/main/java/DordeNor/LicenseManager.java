package DordeNor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Product keys, node ids and the licence file.
 * <p>
 * A licence file (cdata.jdbc.ebay.lic beside the jar) is the REGEDIT4 text the licence server sends:
 * "Name"="Value" lines with Product, NodeId, Edition, SNO, Expires (yyyy-MM-dd, or empty) and
 * Signature, the licence server's Ed25519 signature over the other lines in file order, each
 * written as name=value and a line feed. Failures are reported as codes, shown as letters 'A' + code.
 */
public class LicenseManager {

	public static final int LIC_OK = 0;
	public static final int LIC_KEY_FORMAT = 1;
	public static final int LIC_KEY_CHECK = 2;
	public static final int LIC_NO_FILE = 1;
	public static final int LIC_MALFORMED = 2;
	public static final int LIC_PRODUCT = 3;
	public static final int LIC_NODE = 4;
	public static final int LIC_SIGNATURE = 5;
	public static final int LIC_EXPIRED = 6;

	private static final String[] PRODUCTS = { EbayDriverInfo.productCode };
	private static final String SERVER_KEY = "MCowBQYDK2VwAyEAHwQd+fZpcqe58cQ4bhKNfZ8PXpw+CRA9mZ4s0JgYE0g=";
	private static final String KEY_CHARS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private static Map<String, String> cachedLicense;

	/**
	 * The id of this machine: a digest of its hardware addresses, or of its host name when it has none.
	 */
	public static String LIC_GETNODEID() {
		List<String> parts = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				byte[] mac = nics.nextElement().getHardwareAddress();
				if (mac != null && mac.length > 0) {
					parts.add(Base64.getEncoder().encodeToString(mac));
				}
			}
			if (parts.isEmpty()) {
				parts.add(InetAddress.getLocalHost().getHostName());
			}
		} catch (Exception e) {
			parts.add(String.valueOf(System.getProperty("user.name")));
		}
		Collections.sort(parts);
		byte[] digest = sha256(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			if (i > 0 && i % 4 == 0) {
				id.append('-');
			}
			id.append(KEY_CHARS.charAt((digest[i] & 0xff) % KEY_CHARS.length()));
		}
		return id.toString();
	}

	/**
	 * Mixes the bytes of a key (up to its terminating zero) with two product characters, in turn.
	 */
	protected static void mixKey(byte[] key, byte first, byte second) {
		for (int i = 0; i < key.length && key[i] != 0; i++) {
			key[i] ^= (i % 2 == 0 ? first : second);
		}
	}

	/**
	 * Normalizes zero-terminated key text in place from the given position: letters become upper case,
	 * characters that are neither letters nor digits are dropped, and the freed tail is filled with zeros.
	 */
	protected static void transformBytes(byte[] data, int start) {
		int to = start;
		for (int from = start; from < data.length && data[from] != 0; from++) {
			byte c = data[from];
			if (c >= 'a' && c <= 'z') {
				c -= 32;
			}
			if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				data[to++] = c;
			}
		}
		for (int i = to; i < data.length; i++) {
			data[i] = 0;
		}
	}

	/**
	 * Checks a normalized product key: its last four characters (or the characters of check, when
	 * given) must be the check characters of the key's body keyed with the mixed product key.
	 * Returns LIC_OK, LIC_KEY_FORMAT or LIC_KEY_CHECK.
	 */
	protected static int LIC_VERSIG(byte[] key, byte[] extra, byte[] check, byte[] mixedKey) {
		String text = untilZero(key);
		String given = check != null && check.length > 0 ? untilZero(check) : "";
		String body = text;
		if (given.length() == 0) {
			if (text.length() < 8) {
				return LIC_KEY_FORMAT;
			}
			body = text.substring(0, text.length() - 4);
			given = text.substring(text.length() - 4);
		}
		if (body.length() < 4) {
			return LIC_KEY_FORMAT;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(untilZero(mixedKey).getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256"));
			mac.update(body.getBytes(StandardCharsets.ISO_8859_1));
			byte[] digest = mac.doFinal(extra);
			StringBuilder expected = new StringBuilder();
			for (int i = 0; i < given.length(); i++) {
				expected.append(KEY_CHARS.charAt((digest[i] & 0xff) % KEY_CHARS.length()));
			}
			return MessageDigest.isEqual(expected.toString().getBytes(), given.getBytes()) ? LIC_OK : LIC_KEY_CHECK;
		} catch (Exception e) {
			return LIC_KEY_CHECK;
		}
	}

	public static synchronized void clearLicenseCache() {
		cachedLicense = null;
	}

	/**
	 * Reads and verifies the licence file of a product (an index into the products of this jar).
	 * licenseFile null means the file beside the jar. On success edition[0] is the licence's edition and
	 * daysLeft[0] the days until it expires (-1: it does not). On failure errorCode[0] tells why and,
	 * unless checkOnly, a ConfigException is thrown.
	 */
	public static synchronized void checkMachineKey(int product, String licenseFile, int[] errorCode, String[] edition,
			boolean checkOnly, int[] daysLeft) throws ConfigException {
		Map<String, String> license = licenseFile == null ? cachedLicense : null;
		String failure = null;
		if (license == null) {
			String path = licenseFile != null ? licenseFile : new cdata.jdbc.ebay.ebay2019LicenseInstaller().getLicenseFile();
			license = new LinkedHashMap<String, String>();
			errorCode[0] = readLicense(path, license);
			if (errorCode[0] == LIC_OK) {
				errorCode[0] = verify(license, product);
			}
			if (errorCode[0] == LIC_OK && licenseFile == null) {
				cachedLicense = license;
			}
			if (errorCode[0] == LIC_NO_FILE) {
				failure = Messages.format("No license was found at {0}.", path);
			}
		} else {
			errorCode[0] = LIC_OK;
		}
		long days = -1;
		if (errorCode[0] == LIC_OK && !ConfigUtil.isNullOrEmpty(license.get("expires"))) {
			days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(license.get("expires")));
			if (days < 0) {
				errorCode[0] = LIC_EXPIRED;
				cachedLicense = null;
			}
		}
		if (errorCode[0] != LIC_OK) {
			if (checkOnly) {
				return;
			}
			throw new ConfigException("LicenseException", failure != null ? failure
					: Messages.format("The license is not valid for this machine [code: {0} nodeid: {1}].",
							Character.valueOf((char) ('A' + errorCode[0])), LIC_GETNODEID()));
		}
		if (edition != null && edition.length > 0) {
			edition[0] = license.get("edition");
		}
		if (daysLeft != null && daysLeft.length > 0) {
			daysLeft[0] = (int) days;
		}
	}

	/**
	 * A line that describes the installed licence, or why there is none.
	 */
	public static String getLicenseDesc() {
		int[] code = new int[1];
		String[] edition = new String[1];
		int[] days = new int[1];
		try {
			checkMachineKey(0, null, code, edition, false, days);
		} catch (ConfigException e) {
			return e.getMessage();
		}
		return days[0] < 0 ? Messages.format("{0} license.", edition[0])
				: Messages.format("{0} license, {1} days left.", edition[0], days[0]);
	}

	/**
	 * The serial number of the installed licence.
	 */
	public static String resolveMachineKey(boolean[] trial, boolean[] expiring, int[] daysLeft) throws ConfigException {
		String[] edition = new String[1];
		int[] days = new int[1];
		checkMachineKey(0, null, new int[1], edition, false, days);
		if (trial != null) {
			trial[0] = "TRIAL".equalsIgnoreCase(edition[0]);
		}
		if (expiring != null) {
			expiring[0] = days[0] >= 0;
		}
		if (daysLeft != null) {
			daysLeft[0] = days[0];
		}
		return cachedLicense.get("sno");
	}

	/**
	 * Usage reporting is not part of this build: there is no telemetry sink.
	 */
	public static Telemetry getTelemetryInstance() {
		return null;
	}

	private static int readLicense(String path, Map<String, String> license) {
		if (path == null || !new File(path).isFile()) {
			return LIC_NO_FILE;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			boolean header = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				header |= line.equals("REGEDIT4");
				int eq = line.indexOf("\"=\"");
				if (line.startsWith("\"") && line.endsWith("\"") && eq > 0) {
					license.put(line.substring(1, eq).toLowerCase(), line.substring(eq + 3, line.length() - 1));
				}
			}
			return header && license.containsKey("signature") ? LIC_OK : LIC_MALFORMED;
		} catch (Exception e) {
			return LIC_MALFORMED;
		}
	}

	private static int verify(Map<String, String> license, int product) {
		if (product < 0 || product >= PRODUCTS.length || !PRODUCTS[product].equals(license.get("product"))) {
			return LIC_PRODUCT;
		}
		if (!LIC_GETNODEID().equals(license.get("nodeid"))) {
			return LIC_NODE;
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : license.entrySet()) {
			if (!e.getKey().equals("signature")) {
				signed.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		try {
			PublicKey key = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SERVER_KEY)));
			Signature signature = Signature.getInstance("Ed25519");
			signature.initVerify(key);
			signature.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.getDecoder().decode(license.get("signature"))) ? LIC_OK : LIC_SIGNATURE;
		} catch (Exception e) {
			return LIC_SIGNATURE;
		}
	}

	private static String untilZero(byte[] data) {
		int n = 0;
		while (n < data.length && data[n] != 0) {
			n++;
		}
		return new String(data, 0, n, StandardCharsets.ISO_8859_1);
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
