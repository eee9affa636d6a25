package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {

	@TempDir
	Path dir;

	private List<ConfigSource> run(String file, ItemData input) throws Exception {
		RequestContext context = new RequestContext(input);
		ScriptFiles.compile(dir.resolve(file).toString()).execute(context);
		return context.getRows();
	}

	private void write(String file, String body) throws Exception {
		Files.writeString(dir.resolve(file), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n" + body + "</rsb:script>\n");
	}

	@Test
	void setsFormatsAndPushesItems() throws Exception {
		FormatterRegistry.register("bold", BoldFormatter.class);
		write("rows.rsd",
				"  <rsb:set attr=\"row.name\" value=\"[_input.who | bold]\"/>\n"
				+ "  <rsb:setc attr=\"row.raw\" value=\"[_input.who]\"/>\n"
				+ "  <rsb:set attr=\"row.tag#\" value=\"a\"/><rsb:set attr=\"row.tag#\" value=\"b\"/>\n"
				+ "  <rsb:set attr=\"row.count\" value=\"[row.tag#]\"/>\n"
				+ "  <rsb:enum list=\"x,y\"><rsb:set attr=\"row.last\" value=\"[_value]\"/></rsb:enum>\n"
				+ "  <rsb:push item=\"row\"/>\n");
		ItemData input = new ItemData();
		input.set("who", "Ann");
		List<ConfigSource> rows = run("rows.rsd", input);
		assertEquals(1, rows.size());
		assertEquals("<b>Ann</b>", rows.get(0).get("name"));
		assertEquals("[_input.who]", rows.get(0).get("raw"));
		assertEquals("2", rows.get(0).get("count"));
		assertEquals("b", rows.get(0).getAt("tag", 1));
		assertEquals("y", rows.get(0).get("last"));
	}

	@Test
	void includesAScriptNamedByAnInput() throws Exception {
		write("Inner.rsd", "  <rsb:set attr=\"out.table\" value=\"[_input.Table]\"/>\n  <rsb:push item=\"out\"/>\n");
		write("outer.rsd", "  <rsb:include file=\"[_input.Table].rsd\"/>\n");
		ItemData input = new ItemData();
		input.set("Table", "Inner");
		List<ConfigSource> rows = run("outer.rsd", input);
		assertEquals(1, rows.size());
		assertEquals("Inner", rows.get(0).get("table"));
	}

	@Test
	void reportsErrorsWithFileAndLine() throws Exception {
		write("bad.rsd", "  <rsb:set attr=\"a\" value=\"1\"/>\n  <rsb:set attr=\"b\" value=\"[missing]\"/>\n");
		ErrorWithLocation error = assertThrows(ErrorWithLocation.class, () -> run("bad.rsd", new ItemData()));
		assertEquals("bad.rsd", error.file);
		assertEquals(3, error.line);
		assertTrue(error.getDetailMessage().contains("Line: 3"), error.getDetailMessage());

		write("unclosed.rsd", "  <rsb:set attr=\"a\" value=\"1\">\n");
		error = assertThrows(ErrorWithLocation.class, () -> run("unclosed.rsd", new ItemData()));
		assertEquals("unclosed.rsd", error.file);

		write("unknown.rsd", "\n  <rsb:frobnicate/>\n");
		error = assertThrows(ErrorWithLocation.class, () -> run("unknown.rsd", new ItemData()));
		assertEquals(3, error.line);
	}

	@Test
	void tableScriptsAreListedThroughTheSystemTables() throws Exception {
		Files.writeString(dir.resolve("Widgets.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
				+ "  <rsb:info title=\"Widgets\" desc=\"Test widgets.\">\n"
				+ "    <attr name=\"WidgetId\" xs:type=\"int\" key=\"true\" readonly=\"true\" other:xpath=\"Id\"/>\n"
				+ "    <attr name=\"Label\" xs:type=\"string\" columnsize=\"40\"/>\n"
				+ "    <input name=\"Colour\" xs:type=\"string\"/>\n"
				+ "  </rsb:info>\n"
				+ "  <rsb:script method=\"GET,POST\"><rsb:push op=\"ebayPaymentBatchReader\"/></rsb:script>\n</rsb:script>\n");
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("Location", dir.toString());
		try (Connection c = new SessionContext(new Request2(props), null)) {
			Statement st = c.createStatement();
			List<String> tables = JdbcTest.rows(st.executeQuery("SELECT TableName, TableType FROM sys_tables"));
			assertTrue(tables.contains("Widgets|TABLE"), tables.toString());
			assertTrue(tables.contains("Orders|VIEW"), tables.toString());
			assertEquals(List.of("WidgetId|4|true", "Label|12|false"), JdbcTest.rows(st.executeQuery(
					"SELECT ColumnName, DataType, IsKey FROM sys_tablecolumns WHERE TableName = 'Widgets' ORDER BY Ordinal")));
			assertEquals(List.of("Colour"), JdbcTest.rows(st.executeQuery(
					"SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Widgets' AND IsPseudoColumn = 'true'")));
			assertEquals(List.of("GetOAuthAuthorizationURL|PROCEDURE"), JdbcTest.rows(st.executeQuery(
					"SELECT ProcedureName, ProcedureType FROM sys_procedures WHERE ProcedureName = 'GetOAuthAuthorizationURL'")));
			assertTrue(JdbcTest.rows(st.executeQuery("SELECT ProcedureName FROM sys_procedures"))
					.containsAll(List.of("GetOAuthAuthorizationURL", "SetUserNotes")));
		}
	}
}
