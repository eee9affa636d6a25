package DordeNor;

/**
 * A catalog, schema or object name is not valid.
 */
public class QualifiedNameException extends ConfigException
{
	public QualifiedNameException(String message)
	{
		super("MalformedSQL", message);
	}
}
