package DordeNor;

/**
 * A {@link ScriptVisitor} that writes a script as Java source: each keyword element appends
 * the statements that do its work at run time.
 */
public class CodeWriter implements ScriptVisitor {

	private final StringBuilder code = new StringBuilder();
	private String contextName = "context";

	public CodeWriter() {
	}

	public CodeWriter(String contextName) {
		this.contextName = contextName;
	}

	public CodeWriter append(String text) {
		code.append(text);
		return this;
	}

	/**
	 * Appends a comment that names the script line of the node.
	 */
	public CodeWriter appendSource(OperationNode node) {
		code.append("// ").append(node.getTagName());
		if (node.source != null && node.source.fileName != null) {
			code.append(" (").append(PathUtil.getFileName(node.source.fileName)).append(':').append(node.lineNumber).append(')');
		}
		return this;
	}

	/**
	 * Appends <code>new type(args)</code>, writing strings as literals and others as they are.
	 */
	public CodeWriter appendNew(String type, Object... args) {
		code.append("new ").append(type).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				code.append(", ");
			}
			appendValue(args[i]);
		}
		code.append(')');
		return this;
	}

	public CodeWriter appendContext() {
		code.append(contextName);
		return this;
	}

	public CodeWriter newLine() {
		code.append('\n');
		return this;
	}

	public CodeWriter endStatement() {
		code.append(";\n");
		return this;
	}

	@Override
	public void visitTag(String keyword) {
		code.append("// ").append(keyword).append('\n');
	}

	@Override
	public String toString() {
		return code.toString();
	}

	private void appendValue(Object value) {
		if (value == null) {
			code.append("null");
		} else if (value instanceof String || value instanceof AttributeValue) {
			String s = value.toString();
			code.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append('"');
		} else {
			code.append(value);
		}
	}
}
