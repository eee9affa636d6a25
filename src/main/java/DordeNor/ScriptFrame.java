package DordeNor;

/**
 * <code>rsb:script</code>: runs its children when the script runs for one of the methods in <code>method</code> (any method if none).
 */
public class ScriptFrame extends ConditionElement {

	static final TagNames KEYWORDS = new TagNames("script", "rsb:script", "api:script", "arc:script");

	public ScriptFrame(OperationNode node) throws ErrorWithLocation {
		super(node, KEYWORDS);
	}

	@Override
	protected boolean test(RequestContext context) throws ServiceException {
		String methods = value(context, "method");
		if (methods == null) {
			return true;
		}
		for (String m : ConfigUtil.split(methods, ",")) {
			if (m.trim().equalsIgnoreCase(context.getMethod())) {
				return true;
			}
		}
		return false;
	}

	private OperationInfo info = null;

	@Override
	protected void run(RequestContext context) throws ServiceException {
		context.state.frames.push(this);
		try {
			super.run(context);
		} finally {
			context.state.frames.pop();
		}
	}

	/**
	 * Returns the description (<code>rsb:info</code>) of the script this element is in.
	 */
	public synchronized OperationInfo getOperationInfo() throws ConfigException {
		if (info == null) {
			String fileName = node.document.fileName;
			OperationInfo loaded = new OperationInfo(null, PathUtil.getFileName(fileName));
			try {
				loaded.loadFromText(ScriptFiles.readText(null, fileName));
			} catch (ConfigException ex) {
				throw ex;
			} catch (ServiceException ex) {
				throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
			}
			info = loaded;
		}
		return info;
	}
}
