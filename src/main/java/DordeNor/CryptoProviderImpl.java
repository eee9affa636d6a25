package DordeNor;

/**
 * The SQL generator of a dialect that the engine writes itself: Sqlite, MySQL or Oracle.
 */
public class CryptoProviderImpl extends CryptoProviderFactory {
	private final String name;

	public CryptoProviderImpl(ApiContext config) {
		this(config, SQLITE_NAME);
	}

	public CryptoProviderImpl(ApiContext config, String name) {
		super(config);
		this.name = name;
	}

	@Override
	public String getProviderName() {
		return name;
	}

	@Override
	public CryptoProviderFactory clone() {
		return new CryptoProviderImpl(getConfig(), name);
	}
}
