/*
 * Implements an include tag. The constructor reads the node's attributes and can resolve the
 * target script once at construction. At run time the file expression is evaluated against the
 * request, a Script is loaded or compiled, and it runs inside the request context with a bounded
 * include stack. A directive with a language attribute never executes and exposes the file's text
 * through getContent instead. The cache table holds both resolved scripts and file texts.
 * handleEvent either emits equivalent code or reports the tag name.
 */
package DordeNor;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeDirective implements ReplyHandler {
	static final TagNames INCLUDE_TAGS = new TagNames("include", "rsb:include", "api:include", "arc:include");
	private String name = null;
	private OperationNode config;
	private AttributeValue file;
	/**
	 * resolveInclude keys Script values by the path as given, and getContent keys String texts by
	 * the resolved file path.
	 */
	private Hashtable cache = new Hashtable();
	private String language = null;
	private String workingDirectory = null;

	public IncludeDirective(OperationNode e) throws ErrorWithLocation {
		config = e;
		// name is set simply to be used for error messaging
		name = INCLUDE_TAGS.nameOf(e);
		workingDirectory = config.document.workingDirectory;


		Enumeration attrs = config.attributes.elements();
		boolean resolveLocal = false;
		while (attrs.hasMoreElements()) {
			XmlNode2 attr = (XmlNode2) attrs.nextElement();
			String prefix = attr.getName();
			String value = attr.getValue();
			// File and document prefixes are matched case-insensitively, while resolvelocal and
			// language are matched exactly; any other attribute name is rejected.
			if (prefix.toLowerCase().startsWith("file") || prefix.toLowerCase().startsWith("document")) {
				file = new AttributeValue(value, config);
			} else if (prefix.startsWith("resolvelocal")) {
				// Only the text true, in any letter case, turns on construction-time resolution.
				if (value.toLowerCase().equals("true"))
					resolveLocal = true;
			} else if (prefix.startsWith("language")) {
				language = value;
			} else
				throw new ErrorWithLocation(getName(), "Unknown attribute " + prefix + ".", config);
		}

		// getContent reads file.toString() rather than evaluating it per request, so a language
		// include needs a non-empty file.
		if ((language != null) && (file == null || file.toString().equals("")))
			throw new ErrorWithLocation(getName(), "The file to be included must be specified when language is set.", config);

		// resolve the target at compile time
		if (resolveLocal && (language == null && file != null)) {
			// A null context with compile mode makes the script's directory the directive's own,
			// and the resolved path is recorded on the root node.
			Script script = resolveInclude(null, file.toString(), true);

			if (script != null)
				config.getRoot().includedScript = script.getPath();
		}
	}

	@Override
	public void handleResponse(RequestContext rc) throws ServiceException {
		// Language includes do nothing at run time; their content is reached only through
		// getContent.
		if (language != null) {
			return;
		}

		// enter and leave bracket the include so errors are reported against this tag; leave also
		// runs after fail.
		rc.setPosition(config.position);
		rc.enter(this);

		try {
			includeScript(this, rc);
		} catch (ServiceException ex) {
			rc.fail(this, ex);
			throw ex;
		} finally {
			rc.leave(this);
		}
	}

	public static void includeScript(IncludeDirective include, RequestContext rc) throws ServiceException {
		if (include.language != null) {
			return;
		}

		// The file expression is evaluated per request, so the target can differ between calls; an
		// empty path yields null and nothing runs.
		Script s = include.resolveInclude(rc, include.file.evaluate(rc), false);
		if (s != null) {
			// allow up to 200 includes before erroring out
			if (rc.state.includeStack.size() > 200)
				throw new ErrorWithLocation(include.getName(), "Unable to include file because scripts circular references.", include.config);

			// The check runs before the push, so a further nested include fails once more than 200
			// paths are stacked. The pop in finally keeps the stack limited to includes that are
			// still running.
			rc.state.includeStack.push(s.getPath());
			try {
				s.execute(rc);
			} finally {
				rc.state.includeStack.pop();
			}
		}
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Resolves the literal file against the working directory and caches the text under that path,
	 * so the file is read only once. A read failure becomes an ErrorWithLocation carrying this
	 * tag's name.
	 */
	public String getContent() throws ErrorWithLocation {
		String filePath = ScriptFiles.resolvePath(null, workingDirectory, file.toString());
		if (cache.containsKey(filePath))
			return (String) cache.get(filePath);

		String content = null;
		try {
			content = ScriptFiles.readText((RequestParams) null, filePath);
		} catch (ServiceException e) {
			throw new ErrorWithLocation(getName(), "Unable to read the file specified in include." + ApplicationException.messageOf(e), config);
		}

		cache.put(filePath, content);

		return content;
	}

	/**
	 * Tries, in order: the cache, a precompiled script (skipped when MessageConfig flag 1 is set),
	 * findScript, the precompiled lookup again, and finally compiling a FileScript. Any exception,
	 * including a compile error, is rethrown with this tag's name and the path as last rewritten.
	 */
	private Script resolveInclude(RequestContext rc, String includePath, boolean compileContext) throws ErrorWithLocation {
		try {
			String originalUncResolvedPath = includePath;
			String cacheKey = includePath;
			// The key is the path before expansion, so different spellings of one file are cached
			// separately.
			if (cache.containsKey(cacheKey))
				return (Script) cache.get(cacheKey);

			// nothing is here
			if (includePath == null || includePath.equals("")) {
				return null;
			}


			String baseDir = workingDirectory;

			if (includePath.startsWith("compiled://"))
				includePath = includePath.substring("compiled://".length());

			// check for file operator
			// expand url with parameter values
			if (includePath.indexOf('~') != -1) {
				// A path containing a tilde is expanded, and the result also replaces the path
				// handed to findScript. Other paths are resolved against the working directory
				// when one is known.
				includePath = ScriptFiles.expandPath(rc, includePath);
				originalUncResolvedPath = includePath;
			} else if (baseDir != null) {
				includePath = ScriptFiles.resolvePath(rc, baseDir, includePath);
			}

			String resourceName = includePath;
			// This local shadows the field, and findScript below still receives the field value.
			String workingDirectory = ScriptFiles.getDirectory(includePath);
			// With a request, splitPath supplies the directory and resource name; without one, the
			// directory of the resolved path is used.
			if (rc != null) {
				NamePair nl = ScriptFiles.splitPath(rc, includePath);
				workingDirectory = nl.name;
				resourceName = nl.value;
			}

			// In compile mode the directive's own directory overrides the one derived from the
			// path.
			if (compileContext)
				workingDirectory = baseDir;

            Script s = null;
            if (!MessageConfig.isFlagSet(1))
                s = ScriptFiles.loadCompiled(rc, resourceName, workingDirectory);

			if (s == null) {
				s = ScriptFiles.findScript(rc, includePath, this.workingDirectory, originalUncResolvedPath);
			}

			if (s == null) {
				s = ScriptFiles.loadCompiled(rc, resourceName, workingDirectory);
			}

			// if not try for relative path
			if (s == null) {
				FileScript script = new FileScript(resourceName, workingDirectory);
				script.compile();
				s = script;
			}

			// Links the included root node and this tag in both directions. This is skipped when
			// config is null, which happens for directives built by the string constructor.
			if (s instanceof FileScript && config != null) {
				OperationNode backingNode = ((FileScript) s).rootNode;
				// link up the compiled script to the current file's configuration
				config.linkInclude(backingNode);
				backingNode.setIncludedBy(config);
			}

			cache.put(cacheKey, s);
			return s;
		} catch (Exception e) {
			// if that didn't work fail immediately
			throw new ErrorWithLocation(getName(), "Could not include file " + includePath + ". " + ApplicationException.messageOf(e), config);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Builds a directive with no node: attributes are not parsed and config stays null, so the
	 * file text is wrapped in an AttributeValue that has no node.
	 */
	public IncludeDirective(String includeType, String file, String language, String baseDirectory) throws ErrorWithLocation {
		this.name = includeType;

		if (file != null)
			this.file = new AttributeValue(file, null);

		this.language = language;
		this.workingDirectory = baseDirectory;
	}

	@Override
	public void handleEvent(ScriptVisitor event) throws ServiceException {
		if (event instanceof CodeWriter)
			emitInclude((CodeWriter) event);
		else
			event.visitTag(getName());
	}

	/**
	 * Writes the node's source if there is one, then a statement that constructs an
	 * RSBIncludeKeyWord from the name, file, language and the generated working-directory call,
	 * and executes it with the generated context.
	 */
	private void emitInclude(CodeWriter writer) throws ServiceException {
		if (config != null) {
			writer.appendSource(config).newLine();
		}

		writer.append("RSBIncludeKeyWord").append(".Exec(");
		writer.appendNew("RSBIncludeKeyWord", this.getName(), this.file, language, "getWorkingDirectory()").append(", ");
		writer.appendContext().append(")").endStatement();
	}
}
