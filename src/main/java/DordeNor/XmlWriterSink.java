/*
 * Declares an XML output target. It takes byte ranges through write and writeAt, hands bytes back
 * through read, and is configured through setters for encoding, output method, escaping, character
 * conversion, doctype and CDATA handling. isReady, getOutput and getTarget expose its state. flush
 * pushes out buffered output. Of all the methods, only write, writeAt and setOutput declare
 * ApplicationException.
 */
package DordeNor;

interface XmlWriterSink {
    public boolean isReady();

    public int read( byte[] buff, int start, int len );
    public void write( byte[] buff, int start, int len )
		throws ApplicationException;
    /**
     * Like write, but the extra off argument places the bytes at a given position.
     */
    public void writeAt( byte[] buff, int start, int len, int off )
		throws ApplicationException;
    public Object getOutput();
    public Object getTarget();
    public void setOutput(OutputTarget output) throws ApplicationException;
	public void setEncoding(String encoding) ;
	public void setMethod(String method) ;
    public void setDisableEscaping(boolean disableEscaping) ;
    public void setCharConverter(CharConverter oca) ;
	public void setContext(Object oc) ;
	public void setLevel(int level);

	public void setMultiplexer(Multiplexer mux) ;
	/**
	 * Escaping is set separately for text and attribute values.
	 */
	public void setEscapeText( boolean escape ) ;
	public void setEscapeAttributes( boolean escape ) ;
	public void setDoctype(DoctypeData dcta) ;

	public void flush() ;
	public void setOutputCdataSections(boolean outputCdataSections) ;
    
}
