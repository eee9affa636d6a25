package DordeNor;

/**
 * Base of the named, documented objects.
 */
abstract class BaseObject
{
}
