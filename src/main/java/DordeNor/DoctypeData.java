package DordeNor;

/**
 * The document type declaration a serializer writes.
 */
interface DoctypeData
{
}
