package DordeNor;

/**
 * Schema scripts kept in place of the schema folder (see {@link ScriptSource}): when a connection has one,
 * its <code>Location</code> is not read.
 */
public interface ScriptStore extends ScriptSource {
}
