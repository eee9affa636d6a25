package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.ebay.ebay2019LicenseInstaller;
import vendor.LicenseServer;

class LicenseTest {

	@TempDir
	Path dir;

	static String install(String answers, StringWriter license) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ebay2019LicenseInstaller installer = new ebay2019LicenseInstaller();
			installer.setResponseReader(new StringReader(answers));
			installer.setLicenseWriter(license);
			installer.install();
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}

	@Test
	void trialIsRefusedByTheLicenseServer() throws Exception {
		LicenseServer server = new LicenseServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			StringWriter license = new StringWriter();
			String out = install("Jane Doe\njane@example.com\nTRIAL\n\n", license);
			assertTrue(out.contains("Error downloading license: No trial license is issued for product BEREV on node "
					+ LicenseManager.LIC_GETNODEID() + "."), out);
			assertTrue(out.contains("&name=Jane+Doe&email=jane%40example.com&a=itrial"), out);
			assertFalse(out.contains("License installation succeeded."), out);
			assertFalse(license.toString().contains("REGEDIT4"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	@Test
	void badOrEmptyProductKeyIsRefusedHere() {
		for (String key : new String[] { "ABCD-EFGH-IJKL-MNOP", "" }) {
			String out = install("Jane Doe\njane@example.com\n" + key + "\n\n", new StringWriter());
			assertTrue(out.contains("Error validating user input: Invalid product key [code: B nodeid: " + LicenseManager.LIC_GETNODEID() + "]."), out);
			assertFalse(out.contains("Downloading license data..."), out);
		}
	}

	@Test
	void onlyALicenseSignedByTheLicenseServerPasses() throws Exception {
		int[] code = new int[1];
		String missing = dir.resolve("none.lic").toString();
		ConfigException e = assertThrows(ConfigException.class, () -> LicenseManager.checkMachineKey(0, missing, code, new String[1], false, new int[1]));
		assertEquals("No license was found at " + missing + ".", e.getMessage());
		assertEquals(LicenseManager.LIC_NO_FILE, code[0]);

		Path forged = dir.resolve("forged.lic");
		String body = "REGEDIT4\r\n\r\n[HKEY_LOCAL_MACHINE\\SOFTWARE\\Northwind\\BEREV]\r\n\"Product\"=\"BEREV\"\r\n\"NodeId\"=\""
				+ LicenseManager.LIC_GETNODEID() + "\"\r\n\"Edition\"=\"PRO\"\r\n\"SNO\"=\"X\"\r\n\"Expires\"=\"\"\r\n\"Signature\"=\"" + "A".repeat(86) + "==\"\r\n";
		Files.writeString(forged, body);
		LicenseManager.checkMachineKey(0, forged.toString(), code, new String[1], true, new int[1]);
		assertEquals(LicenseManager.LIC_SIGNATURE, code[0]);
		Files.writeString(forged, body.replace("\"NodeId\"=\"", "\"NodeId\"=\"OTHER"));
		LicenseManager.checkMachineKey(0, forged.toString(), code, new String[1], true, new int[1]);
		assertEquals(LicenseManager.LIC_NODE, code[0]);
		Files.writeString(forged, body.replace("REGEDIT4", ""));
		LicenseManager.checkMachineKey(0, forged.toString(), code, new String[1], true, new int[1]);
		assertEquals(LicenseManager.LIC_MALFORMED, code[0]);
	}

	@Test
	void daemonDoesNotStartWithoutALicense() {
		ConfigException e = assertThrows(ConfigException.class, () -> new RemotingServer().start());
		assertTrue(e.getMessage().startsWith("No license was found at "), e.getMessage());
	}
}
