package DordeNor;

/**
 * What a generated HTTP test file records of a request and its response (__genhttptestfile and
 * __genhttptestfileparams): the file, its line separator, the line where the new entry starts and
 * which parts are written and checked on replay.
 */
public class ResponseCheck {

	public String fileName;
	public String lineSeparator = "\r\n";
	public int startLine = 1;
	public boolean checkStatusCode;
	public boolean checkRequestHeaders;
	public boolean checkResponseHeaders;
	public boolean checkRequestLines;
	public boolean checkResponseLines;
	public boolean validateUrl;
	public boolean validateHttpMethod;
	public boolean ignoreOrder;
	public boolean caseInsensitive;
	public boolean encodeRequest;
	public boolean encodeResponse;
}
