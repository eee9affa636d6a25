package DordeNor;

/**
 * An entry of an archive read by {@link ManifestJarWriter}: its name and its content.
 */
class ArchiveEntry
{
	private final String name;
	final byte[] data;

	ArchiveEntry(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}
}
