package DordeNor;

/**
 * A request for something the data source does not do.
 */
public class FeatureException extends ConfigException {

	public FeatureException(String message) {
		super("FeatureException", message);
	}
}
