package DordeNor;

/**
 * A utility class for holding triples. 
 */

public class TripleValue 
{
	/**
	 * Plain public holder; every field starts as null.
	 */
	public String firstValue;
	public String secondValue;
	public String thirdValue;
}
