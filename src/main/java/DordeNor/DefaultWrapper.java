/*
 * Package-private subclass of BaseWrapper that adds no members of its own.
 */
package DordeNor;

class DefaultWrapper extends BaseWrapper {
	
}
