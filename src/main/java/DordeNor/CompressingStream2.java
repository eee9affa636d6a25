/*
 * Wraps streams for plain, deflate or gzip coding and also runs a push-style encoder and decoder.
 * The mode, level and nowrap settings choose and configure the streams built by createInput and
 * createOutput. To encode, a caller stores bytes with setPendingInput and calls finishOutput,
 * which writes them into a lazily built compressing stream over an in-memory buffer and emits the
 * produced bytes. To decode, processInput feeds pending bytes to a header parser, appends the rest
 * to a buffer stream and reads out whatever decompressed data is available. Both paths pass output
 * to the listener and, while capturing, to a capture buffer.
 */
package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressingStream2 extends BaseStore
{
	/**
	 * Read only when the streams and header parser are first created, so changing it afterward has
	 * no effect on them until reset.
	 */
	public int mode;
	/**
	 * Mode constants; any other mode value makes createInput and createOutput return null.
	 */
	public static int MODE_PLAIN = 0;
	public static int MODE_DEFLATE = 1;
	public static int MODE_GZIP = 2;
	private int level;
	private boolean nowrap;
	private byte[] pendingInput;
	
	private String passphrase = "";   
    
    /**
     * Set only when the constructor's first argument implements CompressionListener; otherwise
     * output is only captured, and only while capturing.
     */
    private CompressionListener listener;
    
    private ByteArrayOutputStream outBuffer;
    private OutputStream outStream;
    
    private BufferInputStream inBuffer;
    private ChecksumInputStream inStream;
    /**
     * Parses the stream header across processInput calls; decompression starts only after it
     * reports completion.
     */
    private StreamHeaderParser compressor;
    
    /**
     * True only while flushCapture or captureDecoded runs; both clear capture first and clear this
     * flag in finally.
     */
    private boolean capturing;
    private ByteBuilder capture;
    
	public CompressingStream2(Object h, Object ris)
	{
		super(ris);
		
		mode = MODE_PLAIN;
		level = 4;
		nowrap = false;
		pendingInput = null;
        
        listener = null;
        if (h instanceof CompressionListener)
        	listener = (CompressionListener)h;
        
        outBuffer = null;
        outStream = null;
        
        inBuffer = null;
        inStream = null;
        compressor = null;
        
        capturing = false;
        capture = new ByteBuilder();
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public boolean getNowrap()
	{
		return nowrap;
	}
	
	public void setNowrap(boolean nowrap)
	{
		this.nowrap = nowrap;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	private ChecksumInputStream createInput(InputStream stream)
	{		
		ChecksumInputStream r = null;
		try
		{			
			if(mode == MODE_GZIP)
			{				
				r = new GzipDecodingStream(stream);
			}
			else if(mode == MODE_DEFLATE)
			{				
				r = new DeflateDecodingStream(stream,false);
				((DeflateDecodingStream)r).setRaw(true);
			}
			else if(mode == MODE_PLAIN)
			{
				r = new ChecksumInputStream(stream);
			}
			
			if(r != null)
			{
				r.setNowrap(nowrap);
			}
		}
		catch(IOException e)
		{
			// createInput declares no checked exceptions, so construction failures leave as
			// ApplicationException.
			throw new ApplicationException(e);
		}
		
		return r;
	}
		
	public InputStream wrapInput(InputStream stream)
		throws ApplicationException
	{		
		InputStream r = createInput(stream);
		
		// Gzip input reads its header with the passphrase field, deflate input reads its header
		// without one, and plain input reads no header.
		if (r instanceof GzipDecodingStream)
		{
			try {
				((GzipDecodingStream)r).readHeader(this.passphrase);
			} catch (IOException e) {
			}
		}
		else if (r instanceof DeflateDecodingStream)
		{
			// read header bytes
			try {
				((DeflateDecodingStream)r).readHeader();
			} catch (IOException e) {
			}
		}

		return r;
	}
	
	private OutputStream createOutput(OutputStream stream)
	{
		CompressingOutputStream r = null;
		if(mode == MODE_GZIP)
		{		
			r = new GzipEncodingStream(stream);
		}
		else if(mode == MODE_DEFLATE)
		{
			r = new ZlibOutputStream(stream);
		}
		else if(mode == MODE_PLAIN)
		{			
			r = new CompressingOutputStream(stream);
		}
		
		if(r != null)
		{
			r.setNowrap(nowrap);
			r.setLevel(level);
		}

		return r;
	}
		
	public OutputStream wrapOutput(OutputStream stream)
		throws ApplicationException
	{						        			
        return createOutput(stream);
	}
    
    /**
     * With a false, the compressor stays open, only bytes it has already pushed into the buffer
     * are emitted, and the buffer is reset for the next call. With a true, it is flushed and
     * closed so trailing data is emitted, and stream and buffer are dropped, so the next call
     * starts a new compressed stream.
     */
    public void finishOutput(boolean a)
        throws ApplicationException
    {
    	try {
    		if (outStream == null)
    		{
    			if (outBuffer == null)
    				outBuffer = new ByteArrayOutputStream();
    			
    			outStream = createOutput(outBuffer);
    		}
    		
	    	if (pendingInput != null && pendingInput.length > 0)
	    	{
	    		outStream.write(pendingInput, 0, pendingInput.length);
	    		pendingInput = null;
	    	}
	    	
            if (a)
            {            	
            	// flush and close
            	outStream.flush();
            	outStream.close();
            	outStream = null;
            }
            
            // notify
            emitOutput(outBuffer.toByteArray());
            
            if (a)
            	outBuffer = null;
            else            	
            	outBuffer.reset(); 
    	}
    	catch (IOException e) {
			throw new ApplicationException(e);
		}
    }
	
	public void processInput()
		throws ApplicationException
	{
		try {
			// create input stream with input buffer
			if (inBuffer == null)           
				inBuffer = new BufferInputStream();
							
			if (compressor == null)
			{
				if (MODE_GZIP == mode)
					compressor = new GzipHeaderParser();
				else if (CompressingStream2.MODE_DEFLATE == mode)
					compressor = new DeflateHeaderParser();
				else
					compressor = new StreamHeaderParser();
			}
			
			// While the header is incomplete, pendingInput must be non-null because its length is
			// read. If parsing still does not finish, the pending bytes are dropped after the
			// parser has seen them, and decoding waits for the next call.
			if (!compressor.isComplete())
			{            
				int l = compressor.parse(pendingInput, 0, pendingInput.length);   
				if (!compressor.isComplete())
				{
					// header still incomplete, wait for more data
					pendingInput = null;
					return;
				}
				
				// The parser's return value is the offset where body data starts: with 12 pending
				// bytes and a return of 10, the last 2 bytes become the first compressed data in
				// inBuffer.
				inBuffer.append(pendingInput, l, pendingInput.length - l);
				pendingInput = null;
			}
			
			// write buffered bytes
			if (pendingInput != null && pendingInput.length > 0)
			{
                inBuffer.append(pendingInput);				
				pendingInput = null;
			}
			
			if (inStream == null)
			{
				// Created once over the shared buffer and kept across calls, so later calls append
				// to inBuffer and continue the same decoder.
				inStream = createInput(inBuffer);
				
				inStream.setStreaming(true);
				inStream.setEofAllowed(true);
			}
			
	        // Decompress the bytes
	        byte[] buf = new byte[1024*1024];
	        
        	// Reads chunks of up to 1 MiB while available reports bytes, stopping at the first
        	// non-positive read count.
        	while (true)
        	{
            	int available = inStream.available();
            	if (available <= 0)
            		break;
            	
	            // read bytes
	            int count = inStream.read(buf, 0, buf.length);
	            if (count <= 0)
	            	break;            	
	       
	            // notify
	            notifyChunk(buf, 0, count);
        	}
	            
	        // cleanup
        	inBuffer.compact();		
		}
		catch (IOException e) {
			throw new ApplicationException(e);
		}
	}
	
	/**
	 * Restores the default mode, level and nowrap and closes and drops the input and output
	 * streams and buffers, ignoring close errors, so the next call rebuilds them with the settings
	 * current at that time.
	 */
	public void reset()
	{
		nowrap = false;
		level = 4;
		mode = MODE_PLAIN;
		
		if (outStream != null)
		{
			try {
				outStream.close();
			} catch (IOException e) {
			}
			outStream = null;
		}
		
		if (outBuffer != null)
		{
			try {
				outBuffer.close();
			} catch (IOException e) {				
			}
			outBuffer = null;
		}

		if (inStream != null)
		{
			try {
				inStream.close();
			} catch (IOException e) {
			}
			inStream = null;
		}
		
		if (inBuffer != null)
		{
			try {
				inBuffer.close();
			} catch (IOException e) {				
			} 
			inBuffer = null;
		}
		
		pendingInput = null;
		
		capture.clear();
		capturing = false;
	}
	
	public void setPendingInput(byte[] b)
	{
		pendingInput = b;
	}
	
	public byte[] getPendingInput()
	{
		return pendingInput;
	}
	
	/**
	 * Ignores null or empty output; otherwise the same array is captured, when capturing, and
	 * passed to the listener.
	 */
	private void emitOutput(byte[] buf)
	{
		if (buf == null || buf.length <= 0)
    		return;
    	
        if (capturing)
        	capture.append(buf);
        
        if (listener != null)
        	listener.onEncodedData(buf);
	}
	
    private void notifyChunk(byte[] a, int offs, int len)
    {
    	if (a == null || a.length <= 0)
    		return;
    	
    	if (len <= 0)
    		return;
    	
        // The read loop reuses its buffer on the next pass, so each chunk is copied into a new
        // array of exactly len bytes.
        byte[] buf = new byte[len];
        System.arraycopy(a, offs, buf, 0, buf.length);
        
        if (capturing)
        	capture.append(buf);
        
        if (listener != null)
        	listener.onDecodedData(buf);
    }
    
    public byte[] getCapturedBytes()
    {
    	return capture.toByteArray();
    }
    
    /**
     * Clears capture and runs one closing finishOutput with capturing on, leaving the produced
     * bytes in getCapturedBytes; captureDecoded does the same around processInput.
     */
    public void flushCapture()
    {
    	try {
    		capturing = true;
            capture.clear();
            
    		finishOutput(true);
    	}
    	finally {
    		capturing = false;
    	}
    }
    
    public void captureDecoded()
    {
    	try {
    		capturing = true;
            capture.clear();
            
    		processInput();
    	}
    	finally {
    		capturing = false;
    	}
    }
}
