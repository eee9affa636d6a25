/*
 * Declares a package-private subclass of BaseEntry that adds no members of its own.
 */
package DordeNor;

class BasicEntry extends BaseEntry
{
}
