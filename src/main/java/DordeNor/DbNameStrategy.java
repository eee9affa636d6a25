package DordeNor;

/**
 * How the database a statement runs on is found.
 */
interface DbNameStrategy
{
	/**
	 * The name of the database.
	 * @throws ConfigException
	 * 			When the statement needs the database in use and there is none.
	 */
	public String getName() throws ConfigException;
}
