package DordeNor;

/**
 * One clause of a statement's text.
 */
class Part
{
}
