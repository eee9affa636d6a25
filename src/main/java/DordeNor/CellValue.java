package DordeNor;

/**
 * The value held by a cell.
 */
abstract class CellValue
{
}
