/*
 * Declares an empty abstract class with no fields or methods.
 */
package DordeNor;

public abstract class AbstractSignatureBase
{
}
