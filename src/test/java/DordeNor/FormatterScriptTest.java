package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormatterScriptTest {

	@TempDir
	Path dir;

	@Test
	void formattersRenderInAScript() throws Exception {
		Files.writeString(dir.resolve("f.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
				+ "  <rsb:set attr=\"row.n#\" value=\"1.5\"/><rsb:set attr=\"row.n#\" value=\"2\"/>\n"
				+ "  <rsb:set attr=\"row.sum\" value=\"[row.n | arraysum]\"/>\n"
				+ "  <rsb:set attr=\"row.b\" value=\"[_input.s | tolower | bold]\"/>\n"
				+ "  <rsb:set attr=\"row.t\" value=\"[_input.s | truncate(2)]\"/>\n"
				+ "  <rsb:set attr=\"row.up\" value=\"[_input.s | isupper(yes, no)] [_input.x | isupper]\"/>\n"
				+ "  <rsb:set attr=\"row.ends\" value=\"[_input.s | endswith(C)] [_input.s | notequals(ABC)]\"/>\n"
				+ "  <rsb:set attr=\"row.num\" value=\"[_input.f | floor] [_input.f | pow] [_input.m | monthname]\"/>\n"
				+ "  <rsb:set attr=\"row.dir\" value=\"[_input.p | dirname] [_input.e | xmldecode]\"/>\n"
				+ "  <rsb:push item=\"row\"/>\n</rsb:script>\n");
		ItemData input = new ItemData();
		input.set("s", "ABC");
		input.set("x", "A 1");
		input.set("f", "2.5");
		input.set("m", "2");
		input.set("p", "/a/b/c.txt");
		input.set("e", "&lt;x&gt; &amp; &#65;");
		RequestContext context = new RequestContext(input);
		ScriptFiles.compile(dir.resolve("f.rsd").toString()).execute(context);
		List<ConfigSource> rows = context.getRows();
		assertEquals("3.5", rows.get(0).get("sum"));
		assertEquals("<b>abc</b>", rows.get(0).get("b"));
		assertEquals("AB", rows.get(0).get("t"));
		assertEquals("yes true", rows.get(0).get("up"));
		assertEquals("true false", rows.get(0).get("ends"));
		assertEquals("2 6.25 February", rows.get(0).get("num"));
		assertEquals("/a/b <x> & A", rows.get(0).get("dir"));

		RequestContext empty = new RequestContext(input);
		assertTrue(assertThrows(ServiceException.class, () -> empty.evaluate("[_input.s | truncate]")).getMessage().contains("one parameter"));
		assertThrows(ConfigException.class, () -> empty.evaluate("[_input.s | nosuchformatter]"));
	}
}
