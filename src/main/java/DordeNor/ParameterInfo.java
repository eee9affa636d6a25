package DordeNor;

/**
 * A parameter of a prepared statement: its name and, once set, its java.sql.Types type.
 */
public class ParameterInfo {

	private final String name;
	private int type;

	public ParameterInfo(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
