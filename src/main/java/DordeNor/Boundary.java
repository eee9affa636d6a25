package DordeNor;

/**
 * Positions that can bound a range.
 */
public enum Boundary {
	
	/**
	 * Declaration order fixes the ordinals: BEGIN 0, CURRENT 1, END 2.
	 */
	BEGIN, 
	
	CURRENT, 
	
	END;		

}
