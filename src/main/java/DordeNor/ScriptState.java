package DordeNor;

import java.util.Stack;

/**
 * The state of one script run shared by the scripts it includes.
 */
public class ScriptState {

	/**
	 * The paths of the scripts being included, innermost last.
	 */
	public final Stack<String> includeStack = new Stack<String>();

	/**
	 * Objects the caller of the script hands to the operations it runs (the connection, the statement,
	 * the connection string ...), by lower-case name.
	 */
	public final java.util.Hashtable<String, Object> objects = new java.util.Hashtable<String, Object>();

	/**
	 * The <code>rsb:script</code> elements running, innermost on top.
	 */
	public final Stack<ScriptFrame> frames = new Stack<ScriptFrame>();

	/**
	 * The descriptions of the operations served in the run, by their name.
	 */
	public final java.util.Hashtable<String, OperationInfo> operations = new java.util.Hashtable<String, OperationInfo>();
}
