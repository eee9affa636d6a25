package DordeNor;

/**
 * Kinds of table source in a query.
 */
public enum TableSourceType {
	
	/**
	 * Ordinals follow declaration order, so a constant added in the middle shifts the later ones.
	 */
	NestedJoin, 
	
	NestedQuery, 
	
	SimpleTable, 
	
	JoinPart;

}
