package DordeNor;

/**
 * The base of the results without rows: see {@link BaseResultSet}.
 */
public abstract class ResultBase extends BaseResultSet {
}
