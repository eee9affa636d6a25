/*
 * Serializes the root tree of an ICalProperties object to a binary file: two fixed header bytes,
 * then each node depth-first as name, namespace and text. After these come an attribute count with
 * each attribute's name, namespace and value, then a child count followed by the children. Strings
 * are written as a length followed by bytes from EncodingUtil, and integers through EncodingUtil.
 */
package DordeNor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ReportFileWriter
{
	public void writeToFile(ICalProperties ris, String fileName)
			throws CryptoException2
	{
		OutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
			writeHeader(stream);
			writeTree(stream,ris.root);
			stream.flush();
		} catch (Exception e) {
			// Any failure, I/O or otherwise, is wrapped in CryptoException2; the finally block
			// still closes the file.
			throw new CryptoException2(e);
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// do nothing here
				}
			}
		}
	}
	
	private void writeHeader(OutputStream stream)
		throws IOException
	{
		byte buf[] = { 7, 2 };
		stream.write(buf, 0, buf.length);
	}
	
	private void writeTree(OutputStream stream, OperationNode tree)
		throws IOException
	{
		String name = tree.getLocalName();
		writeString(stream,name);
		String ns = tree.getNamespace();
		writeString(stream,ns);
		String value = tree.getText();
		writeString(stream,value);
		int size = tree.attributes.size();
		writeInt(stream,size);
		for(int i=0;i<size;i++) {
			XmlNode2 f = (XmlNode2)tree.attributes.get(i);
			writeNode(stream,tree,f);
		}
		size = tree.getChildCount();
		writeInt(stream,size);
		OperationNode node = tree.getFirstChild();
		while(node != null) {
			writeTree(stream,node);
			node = node.getNextSibling();
		}
	}
	
	private void writeNode(OutputStream stream, OperationNode node, XmlNode2 f)
		throws IOException
	{
		String name = f.getPrefix();
		// A prefixed attribute is written as prefix:localName, otherwise under its local name
		// alone.
		if(name != null && name.length() > 0) {
			name = name + ':' + f.getLocalName();
			writeString(stream,name);
		}
		else {
			writeString(stream,f.getLocalName());
		}
		writeString(stream,node.getNamespace(f));
		writeString(stream,f.getValue());
	}
	
	private void writeString(OutputStream stream, String str)
		throws IOException
	{
		// Null and empty strings both write a length of 0 with no bytes, so a reader cannot tell
		// them apart.
		if(str == null || str.length() == 0) {
			writeInt(stream,0);
		}
		else {
			writeInt(stream,str.length());
			byte[] bytes = EncodingUtil.encodeString(str);
			stream.write(bytes,0,bytes.length);
		}
	}
	
	private void writeInt(OutputStream stream, int val)
		throws IOException
	{
		byte[] bytes = EncodingUtil.encodeInt(val);
		stream.write(bytes,0,bytes.length);
	}
}
