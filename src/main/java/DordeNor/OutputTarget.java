package DordeNor;

/**
 * The destination a serializer writes its output to.
 */
interface OutputTarget
{
}
