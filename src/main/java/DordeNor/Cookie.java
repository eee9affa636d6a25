package DordeNor;

/**
 * A row or settings bag: see {@link ConfigSource}.
 */
public class Cookie extends ConfigSource {

	public Cookie() {
	}

	public Cookie(String name) {
		super(name);
	}

	public Cookie(String name, ConfigSource data) {
		super(name, data);
	}
}
