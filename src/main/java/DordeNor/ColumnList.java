package DordeNor;

/**
 * The named values a statement of a client session runs with.
 */
final class ColumnList
	extends ParameterList
{
}
