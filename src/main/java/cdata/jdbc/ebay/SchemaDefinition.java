package cdata.jdbc.ebay;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Serves the schema scripts (<code>.rsd</code> tables and views, <code>.rsb</code> procedures)
 * that the jar holds under <code>cdata/jdbc/ebay/schema/</code>.
 */
public class SchemaDefinition implements ISchemaDefinition {

	static final String FOLDER = "cdata/jdbc/ebay/schema/";

	@Override
	public List<String> listSchemas() {
		List<String> names = new ArrayList<String>();
		try {
			URL url = SchemaDefinition.class.getClassLoader().getResource(FOLDER);
			if (url == null) {
				return names;
			}
			if ("jar".equals(url.getProtocol())) {
				String path = url.getPath();
				String jarPath = new URL(path.substring(0, path.indexOf("!/"))).toURI().getPath();
				try (JarFile jar = new JarFile(jarPath)) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String name = e.nextElement().getName();
						if (name.startsWith(FOLDER) && name.length() > FOLDER.length() && name.indexOf('/', FOLDER.length()) < 0) {
							names.add(name.substring(FOLDER.length()));
						}
					}
				}
			} else {
				String[] files = new File(url.toURI()).list();
				if (files != null) {
					for (String f : files) {
						names.add(f);
					}
				}
			}
		} catch (Exception ex) {
			return names;
		}
		java.util.Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	@Override
	public String getSchema(String name) throws Exception {
		try (InputStream in = SchemaDefinition.class.getClassLoader().getResourceAsStream(FOLDER + name)) {
			if (in == null) {
				return null;
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
