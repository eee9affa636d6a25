package DordeNor;

/**
 * What a listing of columns includes: the hidden columns and details, the keys, the types and the
 * column that names the API call.
 */
public class ColumnOptions {
	public boolean withDetails;
	public boolean withKeys;
	public boolean withTypes;
	public boolean withApiCall;
}
