package DordeNor;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

/**
 * The socket and file operations of {@link SocketFileHelper} that are the same on every platform,
 * done with the JDK's socket and file classes.
 */
abstract class DefaultPlatform implements SocketFileHelper
{
	public void setSocketTimeout(Socket socket, int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	public int getSocketTimeout(Socket socket) throws SocketException
	{
		return socket.getSoTimeout();
	}

	public void setSocketReceiveBufferSize(Socket socket, int soRcvBufSize) throws SocketException
	{
		socket.setReceiveBufferSize(soRcvBufSize);
	}

	public int getSocketReceiveBufferSize(Socket socket) throws SocketException
	{
		return socket.getReceiveBufferSize();
	}

	public void connectDatagram(DatagramSocket dts, InetAddress address, int port)
	{
		dts.connect(address, port);
	}

	public void setDatagramTimeout(DatagramSocket dts, int timeout) throws SocketException
	{
		dts.setSoTimeout(timeout);
	}

	public int getDatagramTimeout(DatagramSocket dts) throws SocketException
	{
		return dts.getSoTimeout();
	}

	public void setDatagramReceiveBufferSize(DatagramSocket dts, int size) throws SocketException
	{
		dts.setReceiveBufferSize(size);
	}

	public int getDatagramReceiveBufferSize(DatagramSocket dts) throws SocketException
	{
		return dts.getReceiveBufferSize();
	}

	public void setTimeToLive(MulticastSocket mcs, int ttl) throws IOException
	{
		mcs.setTimeToLive(ttl);
	}

	public int getTimeToLive(MulticastSocket mcs) throws IOException
	{
		return mcs.getTimeToLive();
	}

	public void setPacketData(DatagramPacket dpkt, byte[] buffer, int offset, int length)
	{
		dpkt.setData(buffer, offset, length);
	}

	/**
	 * The working directory of the process.
	 */
	public File getDefaultDirectory() throws ApplicationException
	{
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * The file of the name; a relative name is taken from the default directory.
	 */
	public File getFile(String name) throws ApplicationException
	{
		File file = new File(name);
		return file.isAbsolute() ? file : new File(getDefaultDirectory(), name);
	}

	public String getCanonicalPath(String fileName) throws IOException
	{
		return getFile(fileName).getCanonicalPath();
	}

	/**
	 * The value of the setting field in the settings text chars (Name=Value pairs separated by ';'), or
	 * defaultvalue when the text does not set it.
	 */
	public String getSetting(String chars, String defaultvalue, String field)
	{
		Hashtable<String, String> settings = ItemCollector.parse(chars);
		String value = settings.get(field);
		return value == null ? defaultvalue : value;
	}
}
