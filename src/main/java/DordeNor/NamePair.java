package DordeNor;

public class NamePair {
	public String name;
	public String value;

	public NamePair() {
	}
}
