package DordeNor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the connectors of a workspace: the jars in the folder of the script that runs. It lists the
 * jars and the classes in them, then reads which of those classes are operations
 * ({@link #readOperations}), value formatters ({@link #readFragments}) and row functions
 * ({@link #readDetails}). A class is read from the class path, so a connector must be on it.
 */
public class ConnectorReader {

	private ConnectorEntry[] entries = new ConnectorEntry[0];
	private OperationSpec[] specs = null;

	public void init(RequestContext workspace) {
		File folder = new File(RsbUtils.resolvePath(workspace, "."));
		File[] jars = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
		if (jars != null) {
			entries = new ConnectorEntry[jars.length];
			for (int i = 0; i < jars.length; i++) {
				String name = jars[i].getName();
				entries[i] = new ConnectorEntry(name.substring(0, name.length() - 4), jars[i].getPath());
			}
		}
	}

	public ConnectorEntry[] getEntries() {
		return entries;
	}

	/**
	 * Lists the top-level classes of the connectors.
	 */
	public OperationSpec[] getOperationSpecs() throws IOException {
		if (specs == null) {
			List<OperationSpec> found = new ArrayList<OperationSpec>();
			for (ConnectorEntry entry : entries) {
				try (JarFile jar = new JarFile(entry.getPath())) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String name = e.nextElement().getName();
						if (name.endsWith(".class") && name.indexOf('$') < 0) {
							found.add(new OperationSpec(name.substring(0, name.length() - 6).replace('/', '.')));
						}
					}
				}
			}
			specs = found.toArray(new OperationSpec[found.size()]);
		}
		return specs;
	}

	/**
	 * Marks the classes that are script operations.
	 */
	public void readOperations() throws IOException {
		classify(Command2.class, OperationSpec.KIND_OPERATION);
	}

	/**
	 * Marks the classes that format values (<code>[item.attr | name(args)]</code>).
	 */
	public void readFragments() throws IOException {
		classify(Formatter.class, OperationSpec.KIND_FORMATTER);
		classify(TextFormatter.class, OperationSpec.KIND_TEXT_FORMATTER);
	}

	/**
	 * Marks the classes that work out a value from a row.
	 */
	public void readDetails() throws IOException {
		classify(AttributeFunction.class, OperationSpec.KIND_ROW_FUNCTION);
	}

	private void classify(Class<?> kind, int formatType) throws IOException {
		for (OperationSpec spec : getOperationSpecs()) {
			if (spec.getFormatType() != 0) {
				continue;
			}
			try {
				Class<?> c = Class.forName(spec.getClassName(), false, ConnectorReader.class.getClassLoader());
				if (kind.isAssignableFrom(c) && !c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
					spec.setFormatType(formatType);
				}
			} catch (ClassNotFoundException | LinkageError ex) {
				// not on the class path: it stays unread
			}
		}
	}
}
