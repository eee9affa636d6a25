/*
 * Splits header text into lines and passes each header to a HeaderSink. parseLine splits a line at
 * a colon into name and value, then splits the name part at semicolons. The first piece goes to
 * setValue with the value, and the later name=value pieces go to setParameter. One Tokenizer is
 * reset for each step.
 */
package DordeNor;

import java.util.Vector;
class HeaderParser {
	
	private HeaderSink sink;
	private Tokenizer tok;
	
	public HeaderParser( HeaderSink s ) {
				
		sink = s; 
		tok = new Tokenizer();
		
	} 
	
	public void parse( String forest ) {
		
		// Removing CRLF plus a space joins a folded line to the one before it, so "Subject: a\r\n
		// b" becomes "Subject: ab".
		String branch = forest.replaceAll( "\r\n ", "" ); int limb=0, leaf=0;
		
		while (limb < branch.length() ) { 
			leaf = branch.indexOf("\r\n",limb); if ( leaf == -1  ) leaf = branch.length();
			// Adding 2 steps past the CRLF, and a last line with no CRLF runs to the end of the
			// text.
			parseLine( branch.substring(limb,leaf).trim() ); limb = leaf + 2;
		} 
		
	}
	
	private void parseLine( String line ) { 
		
		tok.setDelimiter(':');	tok.setText(line);
		String aName = tok.nextToken(), aValue = tok.remainder();
		
		tok.setDelimiter(';'); tok.setText(aName);
		if (sink!=null) { 
			if (tok.hasMoreTokens()) sink.setValue( tok.nextToken(), aValue );
			while ( tok.hasMoreTokens() ) {			
				NamePair mPair = splitPair( tok.nextToken(), '=' );
				sink.setParameter(mPair.name,mPair.getValue());
			}	
		}
	} 
	
	private NamePair splitPair( String line, char eval ) {
			
		Tokenizer st = new Tokenizer();
		
		NamePair nPair = new NamePair(); 
		
		st.setDelimiter(eval); st.setText(line); // split {parameter=value} pairs     	  			
		if ( st.hasMoreTokens() ) nPair.name = st.nextToken();
		nPair.value=st.remainder();
		return nPair;
		
	}

	/**
	 * Reads the header lines of the text into the list, as {@link MimeHeader}s.
	 */
	public static void parseHeaders(final Vector headers, String text) {
		// Collects only header names and values as MimeHeaders, and parameters are ignored.
		HeaderSink collector = new HeaderSink() {
			public void setValue(String name, String value) {
				headers.add(new MimeHeader(name, value));
			}

			public void setParameter(String name, String value) {
				// parameters of the value are read from it by HeaderParams
			}
		};
		new HeaderParser(collector).parse(text);
	}
}
