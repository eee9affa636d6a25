package DordeNor;

import java.nio.charset.Charset;

/**
 * Base of the components that write text: the charset text is encoded in, the settings a
 * subclass does not know, and the errors it reports.
 */
public abstract class ComponentBase extends BaseStore
{
	private Charset charset = Charset.forName("utf-8");

	public ComponentBase(Object control)
	{
		super(control);
	}

	public void setCharset(String name)
	{
		this.charset = Charset.forName(name);
	}

	public String getCharset()
	{
		return charset.name();
	}

	/**
	 * Encodes <code>text</code> in the charset.
	 */
	protected byte[] toBytes(String text)
	{
		return text.getBytes(charset);
	}

	/**
	 * Gets or sets the setting named by <code>property</code>; subclasses handle their own settings
	 * and pass the others here.
	 */
	protected String getProperty(ConfigEntry property) throws CertStoreException
	{
		throw new CertStoreException(702, "Unknown configuration setting: " + property.getName() + ".");
	}

	public abstract void reportError(int code, String message);
}
