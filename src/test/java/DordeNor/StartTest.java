package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

	@TempDir
	Path dir;

	static String run(String... args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			RemotingMain.main(args);
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}

	@Test
	void helpListsEveryOption() {
		String help = run("--help");
		assertTrue(help.startsWith("usage: Acme.JDBC.Ebay.Remoting"), help);
		for (String option : new String[] { "-d,--database <database>", "-P,--port <port>", "--test [<Database>]", "-F,--logformat <logformat>", "-l,--license", "--version" }) {
			assertTrue(help.contains(option), option);
		}
	}

	@Test
	void versionBuildAndNodeId() {
		assertEquals("Northwind JDBC Driver for eBay 2019 19.0.7354.0", run("--version").trim());
		assertEquals("7354", run("-b").trim());
		String node = run("--nodeid").trim();
		assertTrue(node.matches("[0-9A-Z]{4}(-[0-9A-Z]{4}){3}"), node);
		assertEquals(node, run("-n").trim());
	}

	@Test
	void daemonReadsItsConfigurationAndStopsAtTheLicenseCheck() throws Exception {
		File log = dir.resolve("daemon.log").toFile();
		Path ini = dir.resolve("remoting.ini");
		Files.writeString(ini, "[mysqld]\nport=3407\nverbosity=2\nlogfile=" + log + "\nlogrotationscheme=0\n"
				+ "[users]\nalice=secret\n[databases]\nEbay=UseSandbox=false;Password=p2\nSecond=UseSandbox=true;Password=p1\n");
		ConfigException e = assertThrows(ConfigException.class,
				() -> RemotingMain.runRemotingServer(new RemotingServer(), RemotingMain.parseArguments(new String[] { "-f", ini.toString(), "-d", "Ebay" }), "Daemon"));
		assertEquals("The remoting daemon cannot be started.", e.getMessage());
		String text = Files.readString(log.toPath());
		assertTrue(text.startsWith("Daemon remoting server is starting."), text);
		assertTrue(text.contains("The database [Ebay] connection string is Password=********;UseSandbox=false."), text);
		assertTrue(text.contains("[INFO] Connection test successful."), text);
		assertTrue(text.contains("[ERROR] Error: No license was found at "), text);

		File alone = dir.resolve("alone.log").toFile();
		Files.writeString(ini, "[mysqld]\nverbosity=2\nlogfile=" + alone + "\n");
		assertThrows(ConfigException.class, () -> RemotingMain.runRemotingServer(new RemotingServer(),
				RemotingMain.parseArguments(new String[] { "-f", ini.toString(), "-c", "UseSandbox=true", "-F", "0" }), "Daemon"));
		assertTrue(Files.readString(alone.toPath()).contains("The database [Ebay] connection string is UseSandbox=true."));
	}

	@Test
	void commandLineErrors() throws Exception {
		assertEquals("Unrecognized option: -x", assertThrows(ConfigException.class, () -> RemotingMain.parseArguments(new String[] { "-x" })).getMessage());
		assertEquals("Missing argument for option: P", assertThrows(ConfigException.class, () -> RemotingMain.parseArguments(new String[] { "-P" })).getMessage());
		ParsedOptions options = RemotingMain.parseArguments(new String[] { "--test", "-v", "2", "--port=3310" });
		assertTrue(options.hasOption("test"));
		assertNull(options.getOptionValue("test"));
		assertEquals("2", options.getOptionValue("verbosity"));
		assertEquals("3310", options.getOptionValue("P"));
	}
}
