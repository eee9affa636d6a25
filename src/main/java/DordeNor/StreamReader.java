/*
 * Reader of int values with lookahead, acceptance testing and skipping, plus end, ready and closed
 * state checks.
 */
package DordeNor;

public interface StreamReader
{
	boolean accepts(int value) throws Exception;
	
	int nextInt() throws Exception;
	
	void skip(int count) throws Exception;
	
	int peekInt() throws Exception;
	
	boolean isEof() throws Exception;
	
	boolean isReady() throws Exception;
	
	boolean isClosed();
}
