package DordeNor;

/**
 * XMLHandler for streams.
 */
class StreamXmlHandler extends ICalProperties
{
	private StreamListener streamListener = null;
	private int depth = 0;
	private StringBuffer textBuffer = null;

	public StreamXmlHandler( StreamListener listener, Object handback )
	{
		super( null, handback );
		setStrict( false );
		streamListener = listener;
		if( listener != null )
			textBuffer = new StringBuffer();
	}

	// Feeds the text one character at a time so stream events are raised as soon as possible.
	@Override
	public void characters( String s ) throws CertStoreException
	{
		if( s == null || s.length() == 0 )
			return;
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( textBuffer != null )
				textBuffer.append( c );
			super.characters( EncodingUtil.substring( s, i, i + 1 ) );
			parsePending();
		}
	}

	@Override
	public void reset()
	{
		depth = 0;
		if( textBuffer != null )
			textBuffer.setLength( 0 );
		super.reset();
	}

	private String takeText()
	{
		String s = textBuffer.toString();
		textBuffer.setLength( 0 );
		return s;
	}

	@Override
	public void startElement( String uri, String localName, String qName, boolean atts )
	{
		if( streamListener != null )
		{
			if( depth == 0 )
			{
				if( !localName.equalsIgnoreCase( "stream" ) ||
						!uri.equalsIgnoreCase( "http://etherx.jabber.org/streams" ) )
				{
					String message = "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\".";
					reportError( new CertStoreException( 603, message ) );
				}
				streamListener.onStreamOpen( takeText() );
			}
			depth++;
		}
	}

	@Override
	public void endElement( String uri, String localName, String qName, boolean atts )
	{
		if( streamListener != null )
		{
			depth--;
			if( depth == 0 )
			{
				if( !localName.equalsIgnoreCase( "stream" ) ||
						!uri.equalsIgnoreCase( "http://etherx.jabber.org/streams" ) )
				{
					String message = "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\".";
					reportError( new CertStoreException( 603, message ) );
				}
				streamListener.onStreamClose( takeText() );
			}
			else if( depth == 1 )
				streamListener.onStanza( takeText() );
		}
	}
}
