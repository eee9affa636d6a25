package DordeNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a file for reading; a relative path is taken from the base directory (null: the working directory).
 */
class FileStreamOpener
{
	private final String baseDirectory;

	public FileStreamOpener(String baseDirectory)
	{
		this.baseDirectory = baseDirectory;
	}

	/**
	 * The content of the file; mode must be "r"; the content is read as bytes, binary or not.
	 */
	public InputStream open(String path, String mode, boolean binary) throws IOException
	{
		if (!"r".equals(mode))
		{
			throw new IOException("The file " + path + " can only be opened for reading.");
		}
		File file = new File(path);
		if (!file.isAbsolute() && baseDirectory != null)
		{
			file = new File(baseDirectory, path);
		}
		return new FileInputStream(file);
	}
}
