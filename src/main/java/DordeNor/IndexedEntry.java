package DordeNor;

/**
 * An entry identified by its index within its group.
 */
public interface IndexedEntry
{
	int getIndex();

	int getGroup();
}
