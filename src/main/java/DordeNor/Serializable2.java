package DordeNor;

/**
 * A statement-tree object that can be copied deeply.
 */
public interface Serializable2 {
	Object clone();
}
