/*
 * An int paired with a visited flag that starts false.
 */
package DordeNor;

class IndexedFlag	// package-private
{
	int value;
	boolean visited = false;

	IndexedFlag(int n)
	{
		value = n;
	}
}
