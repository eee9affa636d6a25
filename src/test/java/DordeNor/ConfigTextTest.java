package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTextTest {

	@TempDir
	Path dir;

	@Test
	void iniKeepsFileOrderAndSplitsAtTheFirstEquals() throws Exception {
		Path ini = dir.resolve("a.ini");
		Files.writeString(ini, "; comment\n[Databases]\nZed = A=1;B=2\nalpha=C=3\n# other\n[acl]\nZed=alice,bob\n");
		ConfigFile file = ConfigFile.load(ini.toString());
		assertEquals(Arrays.asList("Zed", "alpha"), file.getKeys("databases"));
		assertEquals("A=1;B=2", file.getValue("DATABASES", "zed"));
		assertTrue(file.hasSection("ACL"));
		assertFalse(file.hasSection("users"));
		assertEquals(new Vector<String>(), file.getKeys("users"));
	}

	@Test
	void connectionStringValuesMayBeQuoted() {
		Hashtable<String, String> props = ItemCollector.parse("User=bob; Password='a;b''c' ;Other=\"x\";;Empty=");
		assertEquals("bob", props.get("User"));
		assertEquals("a;b'c", props.get("Password"));
		assertEquals("x", props.get("Other"));
		assertEquals("", props.get("Empty"));
		assertEquals(4, props.size());
		String logged = ConfigUtil.toLogString("User=bob;Password=secret;OAuthEncryptKey=k");
		assertFalse(logged.contains("secret") || logged.contains("=k"), logged);
		assertTrue(logged.contains("User=bob"), logged);
	}

	@Test
	void messagePlaceholders() {
		assertEquals("can't write 'x' {1} {a}", Messages.format("can't write '{0}' {1} {a}", "x"));
		assertEquals("[code: C nodeid: N]", Messages.format("[code: {0} nodeid: {1}]", 'C', "N"));
	}

	@Test
	void logFileRotatesBySizeAndKeepsTheNewestFiles() throws Exception {
		String path = dir.resolve("daemon.log").toString();
		RollingFileLog log = new RollingFileLog(path, 100, 3, null);
		for (int i = 0; i < 40; i++) {
			log.write("line " + i + " of the log", true);
			Thread.sleep(2);
		}
		log.close();
		File[] files = dir.toFile().listFiles();
		assertEquals(3, files.length, Arrays.toString(files));
		assertTrue(Files.readString(Path.of(path)).contains("line 39 of the log"));
	}
}
