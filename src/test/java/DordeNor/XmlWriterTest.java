package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XmlWriterTest {

	@Test
	void writesEscapedTextAndDeclaresEachNamespaceOnce() throws Exception {
		XmlWriter writer = new XmlWriter(null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.setOutputStream(out);
		writer.setNewLine("\n");
		writer.writeStartDocument("1.0", false, false);
		writer.writeStartElement("p:a", "urn:x");
		writer.writeAttribute("b", "", "<&\"'>");
		writer.writeElement("p:c", "urn:x", "x<y & z");
		writer.endDocument();
		assertEquals("<?xml version=\"1.0\"?>\n<p:a b=\"&lt;&amp;&quot;&apos;&gt;\" xmlns:p=\"urn:x\">\n\t<p:c>x&lt;y &amp; z</p:c>\n</p:a>",
			out.toString("UTF-8"));
	}

	@Test
	void refusesBadNamesAndARemappedPrefix() {
		XmlWriter writer = new XmlWriter(null, null);
		assertEquals(402, assertThrows(CertStoreException.class, () -> writer.writeStartElement("1a", "")).getCode());
		writer.writeStartElement("p:a", "urn:1");
		assertEquals(401, assertThrows(CertStoreException.class, () -> writer.writeAttribute("p:b", "urn:2", "v")).getCode());
	}
}
