package DordeNor;

/**
 * Receives the parts of an XML stream (XMPP): the text of the stream's open tag, of each stanza, and of
 * the close tag.
 */
interface StreamListener
{
	void onStreamOpen(String text);

	void onStanza(String text);

	void onStreamClose(String text);
}
