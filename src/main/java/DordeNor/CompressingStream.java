package DordeNor;

import java.io.InputStream;

import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.ZlibCompressor;

/**
 * Reads a MIME entity (headers and data) as CMS compressed data (RFC 3274, zlib), with Bouncy Castle.
 */
class CompressingStream extends CmsEncodingStream
{
	CompressingStream(InputStream source, String headers)
	{
		super(new ContentSource(headers, source));
	}

	@Override
	protected byte[] encode(ContentSource content) throws Exception
	{
		return new CMSCompressedDataGenerator().generate(new CMSProcessableByteArray(content.readAll()), new ZlibCompressor()).getEncoded();
	}
}
