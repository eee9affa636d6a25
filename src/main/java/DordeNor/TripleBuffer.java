/*
 * Holder of three public Part slots; the no-argument constructor fills each with a new Part, the
 * other stores the given ones.
 */
package DordeNor;

class TripleBuffer
{
	public Part first;
	public Part second;
	public Part third;

	public TripleBuffer()
	{
		first = new Part();
		second = new Part();
		third = new Part();
	}

	public TripleBuffer(Part first, Part second, Part third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
