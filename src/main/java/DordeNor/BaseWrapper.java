package DordeNor;

/**
 * Base of the wrappers.
 */
class BaseWrapper
{
}
