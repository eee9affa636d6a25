package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class CompressionStreamTest {

	private static final byte[] DATA = new byte[70000];

	static {
		Random random = new Random(7);
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) ('a' + random.nextInt(10));
		}
	}

	private static byte[] write(OutputStream out, ByteArrayOutputStream bytes) throws Exception {
		out.write(DATA, 0, 1000);
		out.write(DATA, 1000, DATA.length - 1000);
		out.close();
		return bytes.toByteArray();
	}

	@Test
	void zlibAndGzipOutputIsReadByTheJdk() throws Exception {
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		byte[] z = write(new ZlibOutputStream(zlib), zlib);
		assertArrayEquals(DATA, new InflaterInputStream(new ByteArrayInputStream(z)).readAllBytes());
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		byte[] g = write(new GzipEncodingStream(gzip), gzip);
		assertArrayEquals(DATA, new GZIPInputStream(new ByteArrayInputStream(g)).readAllBytes());
	}

	@Test
	void jdkOutputIsReadAndItsChecksumChecked() throws Exception {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		byte[] g = write(new GZIPOutputStream(gzip), gzip);
		GzipDecodingStream in = new GzipDecodingStream(new ByteArrayInputStream(g));
		in.readHeader("");
		assertArrayEquals(DATA, in.readAllBytes());
		in.close();

		g[g.length - 6] ^= 1;
		GzipDecodingStream bad = new GzipDecodingStream(new ByteArrayInputStream(g));
		bad.readHeader("");
		bad.readAllBytes();
		assertEquals("The CRC checksum is incorrect.", assertThrows(CertStoreException.class, bad::close).getMessage());

		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		byte[] z = write(new DeflaterOutputStream(zlib), zlib);
		DeflateDecodingStream inflated = new DeflateDecodingStream(new ByteArrayInputStream(z), true);
		assertArrayEquals(DATA, inflated.readAllBytes());
		inflated.close();

		DeflateDecodingStream cut = new DeflateDecodingStream(new ByteArrayInputStream(Arrays.copyOf(z, z.length / 2)), true);
		assertThrows(CertStoreException.class, cut::readAllBytes);
	}
}
