package DordeNor;

/**
 * Receives the entries {@link ManifestJarWriter} extracts.
 */
interface ExtractListener
{
	/**
	 * A piece of the content of the entry being extracted, with the entry's size and how much of it is done.
	 */
	void onData(byte[] data, String entryPath, long totalLength, int progressPercent);

	/**
	 * An entry that cannot be extracted; setting ignoreFlag[0] goes on with the others.
	 */
	void onError(String errText, int index, int expandIndex, String expandText, boolean[] ignoreFlag);

	/**
	 * The names of the entries about to be extracted; setting cancelFlag[0] extracts none.
	 */
	void onNames(String[] fileNames, boolean[] cancelFlag);

	/**
	 * An entry begins; setting flag[0] skips it.
	 */
	void onEntryStart(int count, boolean[] flag);

	void onEntryEnd(int count);
}
