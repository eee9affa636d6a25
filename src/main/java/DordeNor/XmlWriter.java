package DordeNor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Output goes to the file when a name is set, else to the given stream, else to an in-memory
 * buffer read by getBytes. The target is opened on the first write.
 */
public class XmlWriter extends ComponentBase {
	private LogSink listener;

	private String fileName = "";
	private String indent = "\t";
	private String newLine = "\r\n";
	private OutputStream outputStream = null;
	private OutputStream bufferedStream = null;
	/**
	 * Applies only to a caller-supplied stream; a file opened here is always closed.
	 */
	private boolean closeStream = true;
	private boolean autoFlush = true;
	private ByteAccumulator buffer = new ByteAccumulator();

	/**
	 * push adds at the front, so index 0 and peek are always the innermost open element.
	 */
	private LinkedList elementStack = new LinkedList();
	/**
	 * Holds the state code of the last write, as listed at updateState, not a count.
	 */
	private int openCount = 0;
	private int depth = 0;
	private char quoteChar = '"';
	/**
	 * Stays false until the first bytes go out, so the document never starts with a newline.
	 */
	private boolean wroteOutput = false;


	public XmlWriter(Object interop, Object control) {
		super(control);
		if (interop instanceof LogSink) {
			this.listener = (LogSink) interop;
		}

		String charSet = "utf-8";
		this.setCharset(charSet);
	}


	/**
	 *  Gets the name of the output file.
	 *
	 */
	public String getFileName() {
		return(fileName);
	}

	/**
	 *  Sets the name of the output file.
	 *
	 * @param  value  The output file name.
	 */
	public void setFileName(String value) {
		// Takes effect only while no output is open; an empty name keeps the current stream.
		fileName = (value != null) ? value : "";
		if (fileName.length() > 0) {
			outputStream = null;
		}
	}

	/**
	 *  Gets the string used for one level of indentation in the XML file.
	 *
	 */
	public String getIndent() {
		return(indent);
	}


	public void setIndent(String value) {
		indent = (value != null) ? value : "";
	}


	public String getNewLine() {
		return(newLine);
	}


	public void setNewLine(String value) {
		newLine = (value != null) ? value : "";
	}


	/**
	 * Gets a value indicating whether the output stream will be closed after output has been written or the stream has been reset.
	 *
	 */
	public boolean getCloseStream() {
		return(closeStream);
	}


	public void setCloseStream(boolean value) {
		closeStream = value;
	}


	/**
	 * Gets the quote character used to enclose attribute values.
	 *
	 */
	public char getQuoteChar() {
		return(quoteChar);
	}


	public void setQuoteChar(char value) {
		quoteChar = value;
	}


	/**
	 * Gets the bytes that have been written.
	 *
	 */
	public byte[] getBytes() {
		return(buffer.toByteArray());
	}


	/**
	 *  Gets or sets a configurable property.
	 *
	 * @param  property              The configurable property.
	 */
	@Override
	protected String getProperty(ConfigEntry property)
		throws CertStoreException {
		String value = "";

		if (property.hasName("CloseStream")) {
			if (property.isGet()) {
				value = ("" + (this.getCloseStream()));
			}
			else {
				this.setCloseStream(property.getBoolean());
			}
		}
		else
			if (property.hasName("QuoteChar")) {
				if (property.isGet()) {
					value = ("" + (this.getQuoteChar()));
				}
				else {
					// Only the first character is used; an empty string throws.
					this.setQuoteChar(property.getString().charAt(0));
				}
			}
			else {
				value = super.getProperty(property);
			}

		return(value);
	}


	/**
	 *  Resets the writer.
	 *
	 */
	public void reset() {
		// Errors from closing are ignored. The buffer is cleared, so getBytes returns nothing
		// afterwards.
		try {
			closeOutput();
		}
		catch (CertStoreException ex) {}
		buffer.clear();
		elementStack.clear();
		openCount = 0;
		depth = 0;
		wroteOutput = false;
	}


	/**
	 *  Closes all open elements and the output.
	 *
	 */
	public void endDocument() {

		// The output is closed even when closing an element failed, and the first such error is
		// rethrown afterwards. The in-memory buffer is kept.
		CertStoreException error = null;
		try {
			while (elementStack.size() > 0) {
				writeEndElement();
			}
		}
		catch (CertStoreException ex) {
			error = ex;
		}
		closeOutput();
		elementStack.clear();
		openCount = 0;
		depth = 0;
		if (error != null) {
			throw error;
		}
	}


	/**
	 *  Sets the output stream.
	 *
	 * @param  stream  The stream.
	 */
	public void setOutputStream(OutputStream stream) {
		// A null stream keeps the current file name.
		outputStream = stream;
		if (outputStream != null) {
			fileName = "";
		}
	}


	/**
	 *  Writes a start element tag with the specified name.
	 *
	 * @param  localName               The name of the element, optionally prefixed.
	 * @param  namespaceUri  The namespace for the element.
	 */
	public void writeStartElement(String localName, String namespaceUri) {
		String prefix[] = new String[1], local[] = new String[1];

		splitQName(localName, prefix, local);

		// Must run before the push, because closing the parent's pending start tag peeks the top
		// of the stack.
		updateState(1);


		XmlElement namespace = new XmlElement(prefix[0], local[0], namespaceUri);

		// The root gets an empty default mapping already marked as written, so lookups find it but
		// no xmlns="" is emitted.
		if (elementStack.isEmpty()) {
			namespace.addNamespace("", "").setFlag(true);
		}

		elementStack.push(namespace);

		// The prefix is declared on this element only when no open element already binds it to the
		// same URI.
		if (findPrefixMapping(prefix[0], namespaceUri, true) == null) {
			namespace.addNamespace(prefix[0], namespaceUri);
		}

		// The closing ">" is deferred until the next write so that attributes can follow.
		write("<" + localName);
	}


	/**
	 *  Writes an end tag.
	 *
	 */
	public void writeEndElement() {
		// The end tag needs the element still on the stack for its name, so the pop comes after.
		updateState(2);
		elementStack.pop();
	}


	/**
	 *  Writes an element with the specified name, containing the specified value.
	 *
	 * @param  localName               The name of the element, optionally prefixed.
	 * @param  namespaceUri  The namespace for the element.
	 * @param  value                   The text content for the element.
	 */
	public void writeElement(String localName, String namespaceUri,
			String value) {
		writeStartElement(localName, namespaceUri);
		writeText(value);
		writeEndElement();
	}


	/**
	 *  Writes out an attribute with the specified name and value, and with the specified prefix and namespace URI.
	 *
	 * @param  localName               The name of the attribute, optionally prefixed.
	 * @param  namespaceUri  The namespace for the attribute.
	 * @param  value                   The value of the attribute.
	 */
	public void writeAttribute(String localName, String namespaceUri,
			String value) {
		String qName[] = new String[1], local[] = new String[1];

		splitQName(localName, qName, local);

		updateState(3);

		// Attributes with the xml prefix are written as given and never declared.
		if (isXmlPrefix(qName[0], local[0])) {
			write(" " + localName + "=");
			writeQuoted(value);
		}
		else
			if (isNamespaceAttribute(qName, local)) {
				// Namespace attributes are not written here; they are recorded and emitted when
				// the start tag closes.
				if (findPrefixMapping(local[0], value, true) == null) {
					((XmlElement) elementStack.peek()).addNamespace(local[0], value);
				}
			}
			else {
				write(" " + localName + "=");
				writeQuoted(value);

				// An unprefixed attribute with a namespace takes the element's prefix. Binding it
				// to another URI on the current element throws.
				if (!isEmpty(qName[0]) || !isEmpty(namespaceUri)) {
					if (isEmpty(qName[0])) {
						qName[0] = ((XmlElement) elementStack.peek()).prefix;
					}
					if (findPrefixMapping(qName[0], namespaceUri, false)
							== null) {
						((XmlElement) elementStack.peek()).addNamespace(qName[0], namespaceUri);
					}
				}
			}
	}


	/**
	 *
	 * Writes out the specified value as the text content of the current element.
	 *
	 * @param  value  The text content to write.
	 */
	public void writeText(String value) {
		// Empty text writes nothing and leaves the start tag open, so writeElement with an empty
		// value gives "<a />".
		if (value != null && value.length() > 0) {
			updateState(4);
			writeEscaped(value, true);
		}
	}


	/**
	 *  Writes a comment tag.
	 *
	 * @param  text  The comment.
	 */
	public void writeComment(String text) {
		if (text != null && text.length() > 0) {
			updateState(5);
			write("<!-- ");
			writeEscaped(text, true);
			write(" -->");
		}
	}


	/**
	 *  Writes a CDATA section.
	 *
	 * @param  text  The text to write.
	 */
	public void writeCData(String text) {
		if (text != null && text.length() > 0) {
			updateState(6);
			// The section's text is written without escaping.
			writeEscaped("<![CDATA[" + text + "]]>", false);
		}
	}


	/**
	 *  Writes out the raw text content.
	 *
	 * @param  text  The content to write.
	 */
	public void writeRaw(String text) {
		if (text != null && text.length() > 0) {
			updateState(8);
			writeEscaped(text, false);
		}
	}


	/**
	 *  Writes the XML declaration with the version, the output encoding specified, and whether the output is standalone.
	 *
	 * @param  version      String describing the XML version.
	 * @param  outputEncoding  true to output the document encoding; otherwise, false.
	 * @param  standalone   true to output a standalone document; otherwise, false.
	 */
	public void writeStartDocument(
			String version, boolean outputEncoding, boolean standalone) {
		// Allowed only before any output or directly after an end tag.
		updateState(7);
		write("<?xml version=");
		writeQuoted(version);

		if (outputEncoding) {
			write(" encoding=");
			writeQuoted(getCharset());
		}
		if (standalone) {
			write(" standalone=");
			writeQuoted("yes");
		}

		write("?>");
	}

	//	private methods


	/**
	 *  Checks whether the string is null or empty.
	 *
	 * @return  true if the string is null or zero-length.
	 */
	private boolean isEmpty(String str) {
		return((str == null || str.length() == 0));
	}


	/**
	 * "a:b" splits into "a" and "b". A leading colon, an empty part or a second colon throws 402.
	 */
	private void splitQName(String name, String[] qname, String[] local) {
		int index; boolean valid = false;

		qname[0] = "";
		local[0] = name;

		index = name.indexOf(':');

		if (index > 0) {
			qname[0] = name.substring(0, index);
			local[0] = name.substring(index + 1);
			valid = isValidName(qname[0]) && isValidName(local[0]);
		}
		else
			if (index < 0) {
				valid = isValidName(local[0]);
			}

		if (!valid) {
			throw new CertStoreException(
					402, "Invalid XML name: \"" + name + "\".");
		}
	}


	/**
	 * The first character must be an ASCII letter or underscore; later ones may also be digits,
	 * '-', '.', (char) 183 or any Unicode letter.
	 */
	private boolean isValidName(String name) {
		if (name.length() == 0) {
			return(false);
		}

		if (!isNameChar(name.charAt(0))) {
			return(false);
		}

		for (int i = 1; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (!isNameChar(ch)
					&& ch != '-' && ch != '.'
							&& !(ch >= '0' && ch <= '9')
									&& ch != (char) 183 && !Character.isLetter(ch)) {
				return(false);
			}
		}

		return(true);
	}


	private boolean isNameChar(char ch) {
		if (ch >= 'A' && ch <= 'Z') {
			return(true);
		}

		if (ch >= 'a' && ch <= 'z') {
			return(true);
		}

		if (ch == '_') {
			return(true);
		}

		return(false);
	}


	private boolean isNamespaceAttribute(String[] qname, String[] local) {

		if (qname[0].equals("xmlns")) {
			return(true);
		}

		// A bare "xmlns" declares the default namespace, so the prefix is cleared to "".
		if (qname[0].length() == 0 && local[0].equals("xmlns")) {

			local[0] = "";
			return(true);
		}

		return(false);
	}


	private boolean isXmlPrefix(String qname, String local) {

		return(qname.equals("xml"));
	}


	/**
	 *  Opens the output if needed and moves to the given state.
	 *  States: 0 nothing written, 1 start tag, 2 end tag, 3 attribute, 4 text,
	 *  5 comment, 6 CDATA, 7 XML declaration, 8 raw text.
	 */
	private void updateState(int state) {

		// A file is opened here and always closed by closeOutput; a caller stream is closed only
		// when closeStream is set. With neither, bytes go to the buffer.
		if (bufferedStream == null) {
			if (fileName.length() > 0) {
				try {
					bufferedStream = new BufferedOutputStream(
							new FileOutputStream(fileName));
					autoFlush = true;
					wroteOutput = false;
				}
				catch (IOException e) {
					String message =
							("Cannot open file \"" + fileName + "\".");
					throw new CertStoreException(306, message);
				}
			}
			else
				if (outputStream != null) {
					bufferedStream = outputStream;
					autoFlush = closeStream;
					wroteOutput = false;
				}
		}


		XmlElement namespace =
				elementStack.isEmpty() ? null : ((XmlElement) elementStack.peek());


		switch (state) {
			case 1:
				// States 1 and 3 mean the current start tag has not been closed yet.
				if ((openCount == 1 || openCount == 3)) {
					closeStartTag(false);
				}
				this.writeNewLineAndIndent();
				++depth;
				break;

			case 2:
				if (elementStack.isEmpty()) {
					throw new CertStoreException(
							401, "No elements are currently open.");
				}
				else
					if (openCount == 1 || openCount == 3) {
						// No content was written, so the element closes itself with " />".
						closeStartTag(true);
						--depth;
					}
					else {
						// Depth is lowered first so the end tag lines up with its start tag.
						--depth;
						writeNewLineAndIndent();
						write("</" + namespace.getName() + ">");
					}
				break;

			case 3:
				if ((openCount != 1 && openCount != 3)) {
					throw new CertStoreException(
							401, "Attributes cannot be written at this time.");
				}
				break;

			case 4:
				if (elementStack.isEmpty()) {
					throw new CertStoreException(
							401, "Can't write content text here.");
				}
				else
					if (openCount == 1 || openCount == 3) {
						closeStartTag(false);
					}
				namespace.hasContent = true;
				break;

			case 5:
				if (openCount == 1 || openCount == 3) {
					closeStartTag(false);
				}
				this.writeNewLineAndIndent();
				break;

			case 6:
				if (openCount == 1 || openCount == 3) {
					closeStartTag(false);
				}
				namespace.hasContent = true;
				break;

			case 7:
				if (openCount != 0 && openCount != 2) {
					throw new CertStoreException(
							401, "Cannot write an XML declaration at this time.");
				}
				break;

			case 8:
				if (openCount == 1 || openCount == 3) {
					closeStartTag(false);
				}
				if (namespace != null) {
					namespace.hasContent = true;
				}
				break;

			default:
				break;
		}

		openCount = state;
	}


	/**
	 * Emits each pending xmlns declaration once, marking it written, then ">" or " />".
	 */
	private void closeStartTag(boolean start) {
		XmlNamespace map;
		XmlElement namespace = ((XmlElement) elementStack.peek());

		for (int i = 0; i < namespace.namespaces.size(); i++) {
			map = (XmlNamespace) namespace.namespaces.get(i);

			if (!map.isFlag()) {
				map.setFlag(true);

				write(" xmlns");
				if (map.getPrefix().length() > 0) {
					write(":" + map.getPrefix());
				}
				write("=");
				writeQuoted(map.getUri());
			}
		}

		write(start ? " />" : ">");
	}


	/**
	 * Scans from the innermost element outward, and the first element that binds the prefix
	 * decides. The same URI returns that mapping. A different URI returns null, so the prefix is
	 * redeclared. When checkAll is false and the conflict is on the current element, it throws 401
	 * instead.
	 */
	private XmlNamespace findPrefixMapping(
			String prefix, String namespaceUri, boolean checkAll) {

		XmlNamespace map = null;
		XmlElement namespace;


		for (int i = 0; i < elementStack.size(); i++) {
			namespace = (XmlElement) elementStack.get(i);

			map = namespace.findNamespace(prefix);
			if (map != null) {
				if (map.matches(namespaceUri)) {
					return(map);
				}
				else
					if (i == 0 && !checkAll) {
						String message = "The prefix \"" + prefix + "\" "
								+ "cannot be mapped to namespace \"" + namespaceUri
								+ "\" " + "because it has already been mapped "
								+ "to \"" + map.getUri() + "\".";
						throw new CertStoreException(
								401, message);
					}
					else {
						return(null);
					}
			}
		}

		return(null);
	}


	private void writeNewLineAndIndent() {
		if (!wroteOutput) {
			return;
		}

		if (!elementStack.isEmpty() && ((XmlElement) elementStack.peek()).hasContent) {
			return;
		}

		if (newLine.length() > 0) {
			write(newLine);
		}
		if (indent.length() > 0) {
			for (int i = 0; i < depth; i++) {
				write(indent);
			}
		}
	}


	private void writeQuoted(String content) {
		write(quoteChar + escape(content) + quoteChar);
	}


	private void write(String content) {
		writeEscaped(content, false);
	}


	private void writeEscaped(String content, boolean escape) {
		if (content != null && content.length() > 0) {
			byte[] bytes;

			if (escape) {
				content = escape(content);
			}
			bytes = toBytes(content);
			writeBytes(bytes);
		}
	}


	private void writeBytes(byte bytes[]) {
		wroteOutput = true;
		if (bufferedStream != null) {
			try {
				bufferedStream.write(bytes, 0, bytes.length);
			}
			catch (IOException e) {
				throw new CertStoreException(e);
			}
		}
		else {
			// With no open target, bytes accumulate here until reset clears them.
			buffer.append(bytes);
		}
	}


	/**
	 * The stream reference is dropped too, so a caller stream must be set again for each document.
	 * A close error is rethrown only after the state is cleared.
	 */
	private void closeOutput() {
		CertStoreException error = null;
		if (autoFlush && bufferedStream != null) {
			try {
				bufferedStream.close();
			}
			catch (IOException ex) {
				error = new CertStoreException(ex);
			}
		}
		bufferedStream = null;
		outputStream = null;
		wroteOutput = false;
		if (error != null) {
			throw error;
		}
	}


	private String escape(String content) {
		return(ConfigUtil.escapeXml(content));
	}


	/**
	 *  Passes an error on to the listener.
	 *
	 * @param  code  The error code.
	 * @param  msg   The error message.
	 */
	@Override
	public void reportError(int code, String msg) {
		if (listener != null) {
			listener.reportError(code, msg);
		}
	}

}
