package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time, as UTCTime (tag 23) or GeneralizedTime (tag 24) when decoded; {@link #time} is its text
 * (yyMMddHHmmssZ or yyyyMMddHHmmssZ).
 */
class UtcTime extends AsnElement
{
	public String time = "";

	public UtcTime()
	{
		tag = 0;
	}

	/**
	 * Sets the time to now, as a UTCTime.
	 */
	public void setToNow()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		time = format.format(new Date());
		tag = 23;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		if (tag != 23 && tag != 24)
		{
			throw new CertStoreException(222, "Unexpected ASN.1 tag " + tag + " for a time.");
		}
		time = CodecUtil.toRawText(value);
		return finishDecode(data, offset + contentLength);
	}

	@Override
	public void encode(DerReader writer)
	{
		value = CodecUtil.stringToBytes(time);
		super.encode(writer);
	}
}
