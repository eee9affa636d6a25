package DordeNor;

/**
 * Describes the type of a value.
 */
public class TypeDescriptor
{
}
