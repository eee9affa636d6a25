/*
 * BytesPacket that differs from its base only by using tag 0x16.
 */
package DordeNor;

class ShortTagEncoder extends BytesPacket
{	
	public ShortTagEncoder()
	{
		tag = 0x16;
	}
}
