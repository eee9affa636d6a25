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
		} catch (Exception e) {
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
	
	private void writeTree(OutputStream stream, XPathNode tree)
		throws IOException
	{
		String name = tree.getLocalName();
		writeString(stream,name);
		String ns = tree.getNamespace();
		writeString(stream,ns);
		String value = tree.text.toString();
		writeString(stream,value);
		int size = tree.filters.size();
		writeInt(stream,size);
		for(int i=0;i<size;i++) {
			XPathFilter f = (XPathFilter)tree.filters.get(i);
			writeNode(stream,f);
		}
		size = tree.getChildCount();
		writeInt(stream,size);
		XPathNode node = tree.getFirstChild();
		while(node != null) {
			writeTree(stream,node);
			node = node.getNextSibling();
		}
	}
	
	private void writeNode(OutputStream stream, XPathFilter f)
		throws IOException
	{
		String name = f.getPrefix();
		if(name != null && name.length() > 0) {
			name = name + ':' + f.getName();
			writeString(stream,name);
		}
		else {
			writeString(stream,f.getName());
		}
		writeString(stream,f.getNamespace());
		writeString(stream,f.getValue());
	}
	
	private void writeString(OutputStream stream, String str)
		throws IOException
	{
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
