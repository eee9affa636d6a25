package DordeNor;

/**
 * The meta queries of a data source that is a real database: the database holds the meta tables itself,
 * so the queries go to it as they are written.
 */
class RealDatabaseResolver implements StringTransformer {

	@Override
	public String transform(String target) {
		return target;
	}
}
