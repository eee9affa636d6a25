/*
 * Empty package-private class with only a no-argument constructor.
 */
package DordeNor;

class ReservedHolder
{

ReservedHolder()
{
}

}
