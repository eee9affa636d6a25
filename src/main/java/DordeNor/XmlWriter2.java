/*
 * Writes XML step by step to a file, a caller-supplied stream or an in-memory buffer. Each public
 * write first calls changeState, which opens the output on first use and finishes any pending
 * start tag with its xmlns declarations. It also checks that the call may follow the previous one
 * and writes the indentation. Open elements and their namespace mappings live on elementStack,
 * depth drives indentation, and wroteBytes prevents a line break before the first output. endAll
 * closes every open element and the output, while reset discards everything.
 */
package DordeNor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter2 extends OptionHandler
{
  public static final int ERROR_BASE                    = 400;
  public static final int ERROR_INVALID_NAME_PREFIX     = ERROR_BASE + 1;
  public static final int ERROR_INVALID_NAME            = ERROR_BASE + 2;
  
  private ErrorListener2 listener;
  
  private String fileName = "";
  private String indent = "\t";
  private String newLine = "\r\n";
  
  private OutputStream outputStream = null;
  private OutputStream activeStream = null;
  /**
   * closeStream is the caller's choice for a supplied stream; ownsStream is set when output opens
   * and decides whether closeOutput closes it, and a file is always owned.
   */
  private boolean closeStream = true;
  private boolean ownsStream = true;
  
  private ByteArrayBuffer byteBuffer = new ByteArrayBuffer();
  private ElementStack elementStack = new ElementStack();
  
  private static final int STATE_NONE = 0;
  private static final int STATE_START_ELEMENT = 1;
  private static final int STATE_END_ELEMENT = 2;
  private static final int STATE_ATTRIBUTE = 3;
  private static final int STATE_TEXT = 4;
  private static final int STATE_COMMENT = 5;
  private static final int STATE_CDATA = 6;
  private static final int STATE_DECLARATION = 7;
  private static final int STATE_RAW = 8;
  
  /**
   * Last operation done, one of the STATE_ constants; changeState checks each new call against it.
   */
  private int state = STATE_NONE;
  private int depth = 0;
  private char quoteChar = '\"';
  
  /**
   * True once any bytes have been written since the output opened; writeIndent uses it to skip a
   * leading line break.
   */
  private boolean wroteBytes = false;
  
  public XmlWriter2(Object l, Object optionHolder)
  {
    super(optionHolder);
    if (l instanceof ErrorListener2)
      listener = (ErrorListener2)l;
    
    setEncoding("utf-8");
  }
  
  // setListener
  public void setListener(Object l)
  {
    if (l instanceof ErrorListener2)
      listener = (ErrorListener2)l;
  }
  
  // getFileName
  public String getFileName()
  {
    return fileName;
  }
  
  // setFileName
  public void setFileName(String v)
  {
    fileName = v != null ? v : "";
    // A non-empty file name takes over from a supplied stream when output next opens; a stream
    // that is already open stays active until closeOutput.
    if (fileName.length() > 0)
      outputStream = null;
  }
  
  // getIndent
  public String getIndent()
  {
    return indent;
  }
  
  // setIndent
  public void setIndent(String v)
  {
    indent = v != null ? v : "";
  }
  
  // getNewLine
  public String getNewLine()
  {
    return newLine;
  }
  
  // setNewLine
  public void setNewLine(String v)
  {
    newLine = v != null ? v : "";
  }
  
  // isCloseStream
  public boolean isCloseStream()
  {
    return closeStream;
  }
  
  // setCloseStream
  public void setCloseStream(boolean v)
  {
    closeStream = v;
  }
  
  // getQuoteChar
  public char getQuoteChar()
  {
    return quoteChar;
  }
  
  // setQuoteChar
  public void setQuoteChar(char v)
  {
    quoteChar = v;
  }
  
  // getBytes
  public byte[] getBytes()
  {
    // Holds output only while no stream was open, because writeBytes appends here only then.
    return byteBuffer.toByteArray();
  }
  
  // size
  public int size()
  {
    // Number of currently open elements.
    return elementStack.size();
  }
  
  @Override
  protected String lookupOption(ConfigEntry entry) throws ApplicationException
  {
    if (entry.hasName("CloseStream"))
    {
      if (entry.isGet())
        return "" + isCloseStream();
      else
        setCloseStream(entry.getBoolean());
    }
    else if (entry.hasName("QuoteChar"))
    {
      if (entry.isGet())
        return "" + getQuoteChar();
      else
        setQuoteChar(entry.getString().charAt(0));
    }
    else
      return super.lookupOption(entry);
    
    return "";
  }
  
  // reset
  public void reset()
  {
    try
    {
      // Close errors are ignored so the rest of the state is always cleared. fileName is kept, so
      // the next write reopens and truncates that file, while a supplied stream must be set again
      // because closeOutput drops it.
      closeOutput();
    }
    catch (ApplicationException ex) {}
    
    byteBuffer.reset();
    elementStack.clear();
    state = STATE_NONE;
    depth = 0;
    wroteBytes = false;
  }
  
  // endAll
  public void endAll()
  {
    ApplicationException ae = null;
    
    try
    {
      // The loop stops at the first failing endElement; the output is still closed and the state
      // cleared before that error is rethrown.
      while (elementStack.size() > 0)
        endElement();
    }
    catch (ApplicationException ex)
    {
      ae = ex;
    }
    
    closeOutput();
    elementStack.clear();
    state = STATE_NONE;
    depth = 0;
    
    if (ae != null)
      throw ae;
  }
  
  // setOutputStream
  public void setOutputStream(OutputStream os)
  {
    outputStream = os;
    if (outputStream != null)
      fileName = "";
  }
  
  // flush
  public void flush()
  {
    // Only the caller-supplied stream is flushed; a file opened from fileName is not touched here.
    if (outputStream != null)
    {
      try
      {
        outputStream.flush();
      }
      catch (IOException ioe)
      {
        throw new ApplicationException(ioe);
      }
    }
  }
  
  // startElement
  public void startElement(String name, String uri)
  {
    String[] prefix = new String[1];
    String[] localName = new String[1];
    
    splitQualifiedName(name, prefix, localName);
    
    changeState(STATE_START_ELEMENT);
    
    Element newElement = new Element(prefix[0], localName[0], uri);
    
    // The first element gets an already-written mapping of the empty prefix to the empty URI, so
    // the lookup below can find a default mapping without writing one.
    if (elementStack.isEmpty())
    {
      // The root element always has a default namespace
      newElement.addNamespace("", "").setWritten(true);
    }
    
    // Pushed before the lookup so the new element's own mappings are searched too; a new mapping
    // is only recorded here and written out by closeStartTag.
    elementStack.push(newElement);
    
    if (findNamespaceMapping(prefix[0], uri, true) == null)
      newElement.addNamespace(prefix[0], uri);
    
    write("<" + name);
  }
  
  // endElement
  public void endElement()
  {
    changeState(STATE_END_ELEMENT);
    // Popped only after changeState, which needs this element on top for the closing tag name.
    elementStack.pop();
  }
  
  // writeElement
  public void writeElement(String name, String uri, String text)
  {
    startElement(name, uri);
    // Empty text writes nothing, so writeElement("a", "", "") produces <a /> rather than <a></a>.
    writeText(text);
    endElement();
  }
  
  // writeAttribute
  public void writeAttribute(String name, String uri, String value)
  {
    String[] prefix = new String[1];
    String[] localName = new String[1];
    
    splitQualifiedName(name, prefix, localName);
    changeState(STATE_ATTRIBUTE);
    
    // Attributes with the xml prefix are written with no namespace bookkeeping. xmlns and xmlns:p
    // declarations are not written here; they are recorded on the current element for
    // closeStartTag unless an enclosing mapping already matches. Every other attribute is written
    // and, when prefixed or given a URI, gets a mapping; an unprefixed one uses the element's
    // prefix.
    if (isXmlPrefix(prefix[0], localName[0]))
    {
      write(" " + name + "=");
      writeQuoted(value);
    }
    else if (isNamespaceDeclaration(prefix, localName))
    {
      if (findNamespaceMapping(localName[0], value, true) == null)
        ((Element)elementStack.peek()).addNamespace(localName[0], value);
    }
    else
    {
      // The attribute text goes out before the mapping check, which may throw on a prefix already
      // bound to another URI.
      write(" " + name + "=");
      writeQuoted(value);
      
      if (!isEmptyString(prefix[0]) || !isEmptyString(uri))
      {
        String pfx = isEmptyString(prefix[0]) ? ((Element)elementStack.peek()).prefix : prefix[0];
        
        if (findNamespaceMapping(pfx, uri, false) == null)
          ((Element)elementStack.peek()).addNamespace(pfx, uri);
      }
    }
  }
  
  // writeText
  public void writeText(String s)
  {
    // Null or empty text is skipped without a state change, so an open start tag stays open.
    if (s != null && s.length() > 0)
    {
      changeState(STATE_TEXT);
      writeString(s, true);
    }
  }
  
  // writeRaw
  public void writeRaw(String s)
  {
    if (s != null && s.length() > 0)
    {
      changeState(STATE_RAW);
      // Raw text is written without escaping.
      writeString(s, false);
    }
  }
  
  // writeComment
  public void writeComment(String s)
  {
    if (s != null && s.length() > 0)
    {
      changeState(STATE_COMMENT);
      write("<!-- ");
      // The comment body is escaped like text.
      writeString(s, true);
      write(" -->");
    }
  }
  
  // writeCdata
  public void writeCdata(String s)
  {
    if (s != null && s.length() > 0)
    {
      changeState(STATE_CDATA);
      // Content goes out unescaped between the CDATA markers.
      writeString("<![CDATA[" + s + "]]>", false);
    }
  }
  
  // writeDeclaration
  public void writeDeclaration(String version, boolean writeEncoding, boolean isStandAlone)
  {
    changeState(STATE_DECLARATION);
    write("<?xml version=");
    writeQuoted(version);
    
    if (writeEncoding)
    {
      write(" encoding=");
      writeQuoted(EncodingUtil.getEncodingName());
    }
    
    if (isStandAlone)
    {
      write(" standalone=");
      writeQuoted("yes");
    }
    
    write("?>");
  }
  
  private boolean isEmptyString(String s)
  {
    return (s == null) || (s.length() == 0);
  }
  
  // splitQualifiedName
  private void splitQualifiedName(String name, String[] prefix, String[] localName)
  {
    prefix[0] = "";
    localName[0] = name;
    
    boolean isValid = false;
    int colonPos = name.indexOf(':');
    
    // A colon at index 0 matches neither branch and is rejected. With several colons the local
    // part keeps a colon, which isValidName rejects, as with "a:b:c".
    if (colonPos > 0)
    {
      prefix[0] = name.substring(0, colonPos);
      localName[0] = name.substring(colonPos + 1);
      isValid = isValidName(prefix[0]) && isValidName(localName[0]);
    }
    else if (colonPos < 0)
    {
      isValid = isValidName(localName[0]);
    }
    
    if (!isValid)
      throw new ApplicationException(ERROR_INVALID_NAME, "Invalid XML name: \"" + name + "\".");
  }
  
  // isValidName
  private boolean isValidName(String s)
  {
    // The first character must be an ASCII letter or underscore; later ones may also be a hyphen,
    // period, digit, middle dot or any letter. So "_x1" passes, "1x" fails, and a non-ASCII letter
    // passes only after the first character.
    if (s.length() == 0)
      return false;
    
    if (isNameStartChar(s.charAt(0)) == false)
      return false;
    
    for (int i = 1 ; i < s.length() ; i++)
    {
      char c = s.charAt(i);
      
      if (isNameStartChar(c) == false &&
          c != '-' &&
          c != '.' &&
          (c < '0' || c > '9') &&
          c != 0xB7 &&         // MIDDLE DOT
          Character.isLetter(c) == false)
        return false;
    }
    
    return true;
  }
  
  // isNameStartChar
  private boolean isNameStartChar(char c)
  {
    if (c >= 'A' && c <= 'Z')
      return true;
    else if (c >= 'a' && c <= 'z')
      return true;
    else if (c == '_')
      return true;

    return false;
  }
  
  private boolean isNamespaceDeclaration(String[] prefix, String[] localName)
  {
    // A bare xmlns declares the default namespace, so localName is cleared to the empty prefix for
    // the caller.
    if (prefix[0].equals("xmlns"))
      return true;
    else if (prefix[0].length() == 0 && localName[0].equals("xmlns"))
    {
      localName[0] = "";
      return true;
    }
    
    return false;
  }
  
  private boolean isXmlPrefix(String prefix, String localName)
  {
    return prefix.equals("xml");
  }

  private void changeState(int newState)
  {
    // Output opens on the first write: fileName wins over outputStream, and with neither set
    // activeStream stays null and bytes go to byteBuffer. A supplied stream is owned only if
    // closeStream is set.
    if (activeStream == null)
    {
      if (fileName.length() > 0)
      {
        try
        {
          activeStream = new FileOutputStream(fileName);
          ownsStream = true;
          wroteBytes = false;
        }
        catch (IOException ioe)
        {
          String msg = "Cannot open file \"" + fileName + "\".";
          throw new ApplicationException(306, msg);
        }
      }
      else if (outputStream != null)
      {
        activeStream = outputStream;
        ownsStream = closeStream;
        wroteBytes = false;
      }
    }
    
    Element currentElement = elementStack.isEmpty() ? null : (Element)elementStack.peek();
    
    switch (newState)
    {
      case STATE_END_ELEMENT:
        if (elementStack.isEmpty())
          throw new ApplicationException(ERROR_INVALID_NAME_PREFIX, "No elements are currently open.");
        else if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
        {
          // Self-closing element.
          closeStartTag(true);
          --depth;
        }
        else
        {
          --depth;
          writeIndent();
          write("</" + currentElement.getName() + '>');
        }
        
        break;
        
      case STATE_ATTRIBUTE:
        // Attributes are allowed only while the start tag is still open.
        if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
        {
        }
        else
          throw new ApplicationException(ERROR_INVALID_NAME_PREFIX, "Attributes cannot be written at this time.");
        
        break;
        
      case STATE_TEXT:
        if (elementStack.isEmpty())
          throw new ApplicationException(ERROR_INVALID_NAME_PREFIX, "Can't write content text here.");
        else if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
          closeStartTag(false);
        
        // Marking content stops writeIndent inside this element, so added line breaks do not split
        // mixed text.
        currentElement.hasContent = true;
        break;
        
      case STATE_START_ELEMENT:
        if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
          closeStartTag(false);
        
        // The parent's start tag is closed first, and the indent uses the parent's depth before it
        // grows.
        writeIndent();
        ++depth;
        break;
        
      case STATE_RAW:
        if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
          closeStartTag(false);
        
        if (currentElement != null)
          currentElement.hasContent = true;
        
        break;
        
      case STATE_COMMENT:
        if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
          closeStartTag(false);
        
        writeIndent();
        break;
        
      case STATE_CDATA:
        if (state == STATE_START_ELEMENT || state == STATE_ATTRIBUTE)
          closeStartTag(false);
        
        currentElement.hasContent = true;
        break;
        
      case STATE_DECLARATION:
        // A declaration is allowed only at the very start or right after an end tag.
        if (state != STATE_NONE && state != STATE_END_ELEMENT)
          throw new ApplicationException(ERROR_INVALID_NAME_PREFIX, "Cannot write an XML declaration at this time.");
        
        break;
    }
    
    state = newState;
  }
  
  // closeStartTag
  private void closeStartTag(boolean selfClosing)
  {
    Element e = (Element)elementStack.peek();
    
    // Each pending mapping is emitted once, in insertion order, and marked written so it is not
    // repeated. Example: p:a with p mapped to urn:p gives <p:a xmlns:p="urn:p">.
    for (int i = 0 ; i < e.namespaces.size() ; i++)
    {
      Namespace ns = (Namespace)e.namespaces.get(i);
      
      if (ns.isWritten() == false)
      {
        ns.setWritten(true);
        write(" xmlns");
        
        if (ns.getPrefix().length() > 0)
          write(":" + ns.getPrefix());
        
        write("=");
        writeQuoted(ns.getUri());
      }
    }
    
    write(selfClosing ? " />" : ">");
  }
  
  // findNamespaceMapping
  private Namespace findNamespaceMapping(String prefix, String uri, boolean ignoreNew)
  {
    // Searches the open elements in elementStack.get order and returns the first mapping of prefix
    // to uri. A prefix bound to another URI ends the search with null, except at index 0 with
    // ignoreNew false, where it throws.
    for (int i = 0 ; i < elementStack.size() ; i++)
    {
      Element e = (Element)elementStack.get(i);
      Namespace ns = e.findNamespace(prefix);
      
      if (ns != null)
      {
        if (ns.hasUri(uri))
          return ns;
        else if (i == 0 && !ignoreNew)
        {
          String msg = "The prefix \"" + prefix + "\"" +
              " cannot be mapped to namespace \"" + uri + "\"" +
              " because it has already been mapped to \"" + ns.getUri() + "\".";
          
          throw new ApplicationException(ERROR_INVALID_NAME_PREFIX, msg);
        }
        else
          break;
      }
    }
    
    return null;
  }
  
  // writeIndent
  private void writeIndent()
  {
    // No indent is written before the first byte, so output never starts with a line break, nor
    // inside an element that already has content. Otherwise depth 2 with the defaults gives
    // \r\n\t\t.
    if (!wroteBytes)
      return;
    
    if (!elementStack.isEmpty() && ((Element)elementStack.peek()).hasContent)
      return;
    
    if (newLine.length() > 0)
      write(newLine);
    
    if (indent.length() > 0)
    {
      for (int i = 0 ; i < depth ; i++)
        write(indent);
    }
  }
  
  // writeQuoted
  private void writeQuoted(String s)
  {
    // Both quote kinds are escaped, so with ' or " as quoteChar the value cannot end the attribute
    // early.
    write(quoteChar + escapeXml(s) + quoteChar);
  }
  
  // write
  private void write(String s)
  {
    writeString(s, false);
  }
  
  // writeString
  private void writeString(String s, boolean escape)
  {
    if (s != null && s.length() > 0)
    {
      String outStr = escape ? escapeXml(s) : s;
      byte[] outBytes = EncodingUtil.encode(outStr);
      writeBytes(outBytes);
    }
  }
  
  // writeBytes
  private void writeBytes(byte[] buffer)
  {
    // Set even when buffering, so indentation begins after the first byte either way.
    wroteBytes = true;
    
    if (activeStream != null)
    {
      try
      {
        activeStream.write(buffer, 0, buffer.length);
      }
      catch (IOException ioe)
      {
        throw new ApplicationException(ioe);
      }
    }
    else
      byteBuffer.append(buffer);
  }
  
  private void closeOutput()
  {
    ApplicationException ae = null;
    // Only an owned stream is closed, but both stream references are dropped either way, so the
    // next write reopens from fileName or buffers. A close error is rethrown after this cleanup.
    if (ownsStream && activeStream != null)
    {
      try
      {
        activeStream.close();
      }
      catch (IOException ioe)
      {
        ae = new ApplicationException(ioe);
      }
    }
    
    activeStream = null;
    outputStream = null;
    wroteBytes = false;
    if (ae != null)
      throw ae;
  }
  
  private String escapeXml(String s)
  {
    // & is replaced first so the entities added by the later replacements are not escaped again;
    // for example a<b becomes a&lt;b.
    return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
        .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
  }
  
  // handleError
  @Override
  public void handleError(int code, String s)
  {
    // Errors are dropped when no ErrorListener2 was given.
    if (listener != null)
      listener.onError(code, s);
  }
}
