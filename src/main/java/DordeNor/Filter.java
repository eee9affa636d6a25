package DordeNor;

/**
 * A filter a record handler applies to the values it reads at a path.
 */
interface Filter {
}
