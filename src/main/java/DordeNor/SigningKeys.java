package DordeNor;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The log of the message parts a component builds or reads: each part is appended to the file of the
 * log's base name with the part's extension (".input", ".sign", ".encrypt", ".verify" ...). A log with
 * no base name is off.
 */
class SigningKeys
{
	private final String baseName;

	public SigningKeys(String baseName)
	{
		this.baseName = baseName == null ? "" : baseName;
	}

	public boolean isEnabled()
	{
		return baseName.length() > 0;
	}

	public void log(String extension, byte[] data, int offset, int length)
	{
		if (!isEnabled())
		{
			return;
		}
		try (FileOutputStream out = new FileOutputStream(baseName + extension, true))
		{
			out.write(data, offset, length);
		}
		catch (IOException ex)
		{
			throw new CodedException(ex, 220, "Unable to write the log " + baseName + extension + ": " + ex.getMessage());
		}
	}
}
