package DordeNor;

import java.util.Vector;

/**
 * Provides list and utility methods relating to RFC 822 headers. <code>HeaderList</code> 
 * also provides additional read transformations of a headers block without creating an object graph.
 */
class HeaderList {

	/**
	 * Starts as empty text, so parseHeaders() on a list built with no arguments yields no headers.
	 */
	private String headerText = "";
	/** @exclude */
	private Vector headers = new Vector();

	private static boolean isSpaceOrTab(char c) {
		return (c == ' ' || c == '\t');
	}

	/** @exclude */
	HeaderList() {
	}

	/** @exclude */
	HeaderList(String headers) {
		// The text must be set before parsing, because parseHeaders() reads the field.
		this.setHeaderText(headers);
		this.parseHeaders();
	}

	/**
	 * Sets the original text representation to be parsed.
	 * 
	 * @param headerText The header text.
	 */
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public String getHeaderName(int index) {
		// The index must be within 0..getHeaderCount()-1, or elementAt throws.
		return ((TextToken) headers.elementAt(index)).getName();
	}

	public String getHeaderValue(int index) {
		return ((TextToken) headers.elementAt(index)).getValue();
	}

	/** Parses all headers from the text representation. */
	public void parseHeaders() {
		parseHeaders(headers, this.headerText);
	}

	/**
	 * Extracts a header name from a header line. A header name contains any character
	 * between the start of line and the first colon (':') character.
	 *
	 * @param line The header line.
	 * @return The header name.
	 */
	static String extractName(String line) {
		// Empty lines and lines starting with a space or tab (continuations) have no name.
		if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
			return "";
		int pEndName = line.indexOf(':');
		// With no colon, the whole line is the name.
		if (pEndName == -1)
			pEndName = line.length();
		return line.substring(0, pEndName);
	}

	/**
	 * Extracts a header value from a header line. A header value contains any character that
	 * follows the first character sequence of ": " or the first colon (':') character if
	 * the character sequence thereof is not found.
	 *
	 * @param line The header line.
	 * @return The header value.
	 */
	static String extractValue(String line) {
		if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
			return line.substring(0);
		// ": " is preferred so the single separating space is dropped. For example, "A: b" and
		// "A:b" both give "b".
		int pStartValue = line.indexOf(": ");
		if (pStartValue != -1)
			return line.substring(pStartValue + 2);
		else {
			pStartValue = line.indexOf(':');
			if (pStartValue == -1)
				return "";
			return line.substring(pStartValue + 1);
		}
	}

	/**
	 * Parses headers block into a vector of individual headers. The string representation
	 * should contain headers as described by RFC822 including headers folding. The string
	 * representation may contain a set of headers. RFC822 requires that headers be separated
	 * each from other by a single CRLF. Any subsequent sequences of CRLFs will be treated
	 * as having two headers on both sides of the separating sequence of CRLFs.
	 *
	 * @param headers     A vector to receive the parsed headers.
	 * @param headerBlock A text representation of the headers to be parsed.
	 */
	public static void parseHeaders(Vector headers, String headerBlock) {
		parseHeaders(headers, headerBlock, null);
	}

	/**
	 * Parses headers block into a vector of individual headers. The string representation
	 * should contain headers as described by RFC822 including headers folding. The string
	 * representation may contain a set of headers. RFC822 requires that headers be separated
	 * each from other by a single CRLF. Any subsequent sequences of CRLFs will be treated
	 * as having two headers on both sides of the separating sequence of CRLFs.
	 *
	 * @param headers     A vector to receive the parsed headers.
	 * @param headerBlock A text representation of the headers to be parsed.
	 * @param errors      A String array whose first element receives the message of a
	 *                    malformed header line. If this parameter is null, errors are not reported.
	 */
	public static void parseHeaders(Vector headers, String headerBlock, String[] errors) {
		// The vector is always cleared first, so a null or empty block leaves it empty.
		headers.clear();
		if (headerBlock == null || headerBlock.length() == 0)
			return;

		int pBlock = 0;
		while (pBlock < headerBlock.length()) {
			String headerLine = "";

			// retrieve line buffering headers if necessary
			while (pBlock < headerBlock.length()) {
				int pEOL = headerBlock.indexOf("\r\n", pBlock);
				if (pEOL == -1) {
					// last line without a terminator
					int pTemp = pBlock;
					pBlock = headerBlock.length();
					headerLine += headerBlock.substring(pTemp);
					break;
				}
				headerLine += headerBlock.substring(pBlock, pEOL);
				pBlock = pEOL + 2;

				// check if the header is folded
				if (pBlock == headerBlock.length() || !isSpaceOrTab(headerBlock.charAt(pBlock)))
					break;

				// this is a folded header line, preserve the terminator in line
				headerLine += "\r\n";
			}
			// skip blank line
			if (headerLine.length() == 0)
				continue;

			// process this token
			int pColon = 0;
			// b tracks whether the scan is inside double quotes, so a quoted colon does not end
			// the name.
			boolean b = false;
			while (pColon < headerLine.length()) {
				char c = headerLine.charAt(pColon);
				if (c == '\"')
					b = !b;
				if (c == ':' && b == false)
					break;
				pColon++;
			}
			// A line with no unquoted colon is dropped. errors[0] holds only the last such
			// message.
			if (pColon >= headerLine.length()) {
				// a malformed header line
				if (errors != null)
					errors[0] = "Invalid header line '" + headerLine + "'.";
				continue;
			}

			// pColon++ steps past the colon. Leading spaces and tabs of the value are skipped, and
			// trim removes the rest.
			String name = headerLine.substring(0, pColon++).trim();
			while (pColon < headerLine.length() && isSpaceOrTab(headerLine.charAt(pColon))) {
				pColon++;
			}
			String value = headerLine.substring(pColon).trim();

			// A line with an empty name continues the previous header. It is rejected only if no
			// header has been parsed yet.
			if (name.length() == 0) {
				if (headers.isEmpty()) {
					// a malformed header line
					if (errors != null)
						errors[0] = "Invalid header line '" + headerLine + "'.";
					continue;
				}
				// no name, append the value to the previous header value
				((TextToken) headers.lastElement()).appendValue(value);
			} else {
				headers.addElement(new TextToken(name, value));
			}
		}
	}

	/**
	 * Collapses <code>Vector</code> of headers into a single <code>String</code> representation
	 * according specification of RFC822. Headers are separated each from other by CRLF.
	 *
	 * @param headers A vector of headers to compact into a string.
	 * @return The string representation of the headers were delimited by a single CRLF sequence.
	 */
	public static String formatHeaders(Vector headers) {
		String r = "";
		for (int i = 0; i < headers.size(); i++) {
			TextToken header = (TextToken) headers.elementAt(i);
			// Each header is written as "Name: value" followed by CRLF. A nameless header becomes
			// " value", which parses back as a continuation of the previous line.
			if (header.getName().length() > 0) {
				r += header.getName() + ":";
			}
			r += " " + header.getValue() + "\r\n";
		}
		return r;
	}

	/**
	 * Checks if requested header name is contained in the headers <code>Vector</code>.
	 * If you need to retrieve a specific header, use <code>findHeader</code> method.
	 * The <code>Vector</code> of headers must be non-null.
	 *
	 * @param headers A vector of headers.
	 * @param name    A header name to be checked.
	 * @return true if such header exists, false otherwise.
	 */
	public static boolean containsHeader(Vector headers, String name) {
		for (int i = 0; i < headers.size(); i++) {
			if (((TextToken) headers.elementAt(i)).nameEquals(name))
				return true;
		}
		return false;
	}

	/**
	 * Finds a header that matches the given <code>name</code>. Returns the matching header
	 * or null if none was found.
	 *
	 * @param headers A vector of headers.
	 * @param name    The header name to look for.
	 * @return The matching header or null if not found.
	 */
	public static TextToken findHeader(Vector headers, String name) {
		// A null vector is treated as having no headers.
		if (headers == null)
			return null;
		for (int i = 0; i < headers.size(); i++) {
			TextToken header = (TextToken) headers.elementAt(i);
			if (header.nameEquals(name))
				return header;
		}
		return null;
	}

	/**
	 * Finds a header that matches the given <code>name</code> and returns its value.
	 * Returns the matching header value or an empty string if none was found.
	 *
	 * @param headers A vector of headers.
	 * @param name    The header name to look for.
	 * @return The header value, or an empty string if the header was not found.
	 */
	public static String findHeaderValue(Vector headers, String name) {
		TextToken header = findHeader(headers, name);
		if (header != null)
			return header.getValue();
		return "";
	}

	/**
	 * Unfolds originally folded lines.
	 *
	 * @param lines A text to be unfolded.
	 * @return Unfolded lines.
	 */
	public static String unfoldLines(String lines) {
		String r = "";
		int pLines = 0;
		// A CRLF is removed only when the next line starts with a space or tab, and that
		// whitespace stays. For example, "A: b\r\n c" gives "A: b c". A trailing CRLF at the end
		// is dropped.
		while (pLines < lines.length()) {
			int pEOL = lines.indexOf("\r\n", pLines);
			if (pEOL < 0) {
				// last line
				r += lines.substring(pLines);
				pLines = lines.length();
				continue;
			}
			r += lines.substring(pLines, pEOL);
			pLines = pEOL + 2;
			if (pLines < lines.length() && !isSpaceOrTab(lines.charAt(pLines))) {
				// the next line is not folded, keep the CRLF
				r += "\r\n";
			}
		}
		return r;
	}
}
