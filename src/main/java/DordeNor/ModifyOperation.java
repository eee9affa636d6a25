/*
 * Enumerates three kinds of modification, declared in the order ADD, REMOVE, STAR.
 */
package DordeNor;

enum ModifyOperation
{
    ADD,
    REMOVE,
    STAR
}
