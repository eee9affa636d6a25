/*
 * BaseStream with no underlying target: flush does nothing and size reports -1.
 */
package DordeNor;

final class NoOpStream extends BaseStream
{
	public NoOpStream()
	{
		super(null);
	}

	@Override
	public void flush() throws RuntimeException
	{
	}

	@Override
	public long size()
	{
		return -1;
	}
}
