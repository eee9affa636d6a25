package DordeNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a jar (zip) archive from a stream and extracts those a filter names
 * (<code>name|name|...</code>, without case), to the listener or to files.
 */
class ManifestJarWriter
{
	private static final int CHUNK = 8192;

	private final ExtractListener listener;
	private InputStream input;
	private Vector<ArchiveEntry> entries;
	private boolean extractToStream;
	private boolean overwrite = true;

	/**
	 * An extractor reporting to the listener; owner is the object it works for.
	 */
	public ManifestJarWriter(ExtractListener listener, Object owner)
	{
		this.listener = listener;
	}

	public void setInputStream(InputStream input)
	{
		this.input = input;
		this.entries = null;
	}

	/**
	 * Reads the entries of the archive.
	 */
	public void readEntries()
	{
		if (entries != null)
		{
			return;
		}
		entries = new Vector<ArchiveEntry>();
		try
		{
			ZipInputStream zip = new ZipInputStream(input);
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			{
				if (!e.isDirectory())
				{
					entries.add(new ArchiveEntry(e.getName(), zip.readAllBytes()));
				}
			}
		}
		catch (IOException e)
		{
			throw new CryptoException2(e, 1, "The archive cannot be read: " + e.getMessage());
		}
	}

	public Vector getEntries()
	{
		readEntries();
		return entries;
	}

	/**
	 * Whether the entries go to the listener (onData) rather than to files named as the entries.
	 */
	public void setExtractToStream(boolean extractToStream)
	{
		this.extractToStream = extractToStream;
	}

	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	/**
	 * Extracts the entries the filter names.
	 */
	public void extract(String filter)
	{
		readEntries();
		List<ArchiveEntry> chosen = new ArrayList<ArchiveEntry>();
		for (ArchiveEntry e : entries)
		{
			for (String name : filter.split("\\|"))
			{
				if (name.equalsIgnoreCase(e.getName()))
				{
					chosen.add(e);
					break;
				}
			}
		}
		String[] names = new String[chosen.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = chosen.get(i).getName();
		}
		boolean[] cancel = new boolean[1];
		listener.onNames(names, cancel);
		if (cancel[0])
		{
			return;
		}
		for (int i = 0; i < chosen.size(); i++)
		{
			boolean[] skip = new boolean[1];
			listener.onEntryStart(i, skip);
			if (!skip[0])
			{
				try
				{
					write(chosen.get(i));
				}
				catch (IOException ex)
				{
					boolean[] ignore = new boolean[1];
					listener.onError(ex.getMessage(), i, 0, chosen.get(i).getName(), ignore);
					if (!ignore[0])
					{
						throw new CryptoException2(ex, 2, "The entry " + chosen.get(i).getName() + " cannot be extracted.");
					}
				}
			}
			listener.onEntryEnd(i);
		}
	}

	private void write(ArchiveEntry entry) throws IOException
	{
		byte[] data = entry.data;
		if (extractToStream)
		{
			int done = 0;
			do
			{
				int n = Math.min(CHUNK, data.length - done);
				listener.onData(Arrays.copyOfRange(data, done, done + n), entry.getName(), data.length,
						data.length == 0 ? 100 : (int) ((done + n) * 100L / data.length));
				done += n;
			}
			while (done < data.length);
			return;
		}
		File base = new File(".").getCanonicalFile();
		File file = new File(entry.getName()).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath()))
		{
			throw new IOException("The entry " + entry.getName() + " lies outside the target directory.");
		}
		if (file.exists() && !overwrite)
		{
			throw new IOException("The file " + file + " exists.");
		}
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
	}

	public void close() throws IOException
	{
		entries = null;
	}
}
