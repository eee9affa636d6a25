package DordeNor;

/**
 * Converts the characters a serializer writes.
 */
interface CharConverter
{
}
