package DordeNor;

import java.util.Vector;

/**
 * An item whose attributes a provider works out instead of storing them (the <code>_response</code>
 * item of the web host is one). Scripts read, list and set them through the item methods, which
 * {@link #getProperty}, {@link #getPropertyNames} and {@link #putProperty} answer.
 */
public abstract class AttributeProviderBase extends ItemData {

	protected String itemName = "";

	/**
	 * Returns the item for the name it is addressed by.
	 */
	public abstract ItemData withName(String name, boolean ignoreCase);

	public abstract String getProperty(String name, boolean prefixed);

	public abstract Vector getPropertyNames(String filter, boolean prefixed);

	public abstract void putProperty(String name, String value) throws ServiceException;

	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public String getAttr(String attrName, boolean parse) throws ConfigException {
		return getProperty(attrName, parse);
	}

	@Override
	public Vector getAttrNames(String pattern, boolean parse) {
		return getPropertyNames(pattern, parse);
	}

	@Override
	public void setAttr(String attrName, String value) throws ConfigException {
		try {
			putProperty(attrName, value);
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}
}
