package DordeNor;

import java.io.InputStream;

/**
 * A file variable of a multipart/form-data request: the file is read from its path, or from the
 * stream when one is given, and sent under the file name (the path's name when none is given).
 */
public class FileVar extends FormVar
{
	private String path = "";
	private InputStream input = null;
	private String fileName = "";
	private String contentType = "";

	public FileVar()
	{
	}

	public FileVar(String name, String path, InputStream input, String fileName)
	{
		super(name, "");
		this.path = path == null ? "" : path;
		this.input = input;
		this.fileName = fileName == null ? "" : fileName;
	}

	public String getPath()
	{
		return path;
	}

	public InputStream getInput()
	{
		return input;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType == null ? "" : contentType;
	}
}
