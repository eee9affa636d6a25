package DordeNor;

/**
 * A statement-tree object that can be walked by a {@link Visitor}.
 */
public interface Identifiable {
	void accept(Visitor visitor) throws Exception;
}
