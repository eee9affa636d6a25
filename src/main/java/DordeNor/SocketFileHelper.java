/*
 * Declares socket, datagram, multicast, file, settings and text operations as one interface, so
 * callers reach these through an implementation rather than calling the platform classes
 * themselves. The methods are grouped by the kind of object they act on. None of them depends on
 * another, so no call order is implied.
 */
package DordeNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface SocketFileHelper {

	// Socket
	public void setSocketTimeout(Socket socket, int timeout) throws SocketException;
	public int getSocketTimeout(Socket socket) throws SocketException;
	public void setSocketReceiveBufferSize(Socket socket, int soRcvBufSize) throws SocketException;
	public int getSocketReceiveBufferSize(Socket socket) throws SocketException;

	// DatagramSocket
	public boolean isBroadcast(DatagramSocket dts);
	/**
	 * Address reuse is chosen when the socket is created, which is why it is a creation parameter
	 * rather than a separate setter.
	 */
	public DatagramSocket createDatagramSocket(InetAddress ina, int port, boolean reuseAddress) throws IOException;
	public void connectDatagram(DatagramSocket dts, InetAddress address, int port) throws IllegalArgumentException, SecurityException;
	public void setDatagramTimeout(DatagramSocket dts, int timeout) throws SocketException;
	public int getDatagramTimeout(DatagramSocket dts) throws SocketException;
	public void setDatagramReceiveBufferSize(DatagramSocket dts, int size) throws SocketException;
	public int getDatagramReceiveBufferSize(DatagramSocket dts) throws SocketException;

	// MulticastSocket
	public MulticastSocket createMulticastSocket(InetAddress ina, int port, boolean reuseAddress) throws IOException;
	/**
	 * The time-to-live methods throw IOException rather than SocketException.
	 */
	public void setTimeToLive(MulticastSocket mcs, int ttl) throws IOException;
	public int getTimeToLive(MulticastSocket mcs) throws IOException;

	/**
	 * Points the packet at a region of the given buffer, given by offset and length.
	 */
	public void setPacketData(DatagramPacket dpkt, byte[] buffer, int offset, int length);

	// File
	public File getDefaultDirectory() throws ApplicationException;
	public File getFile(String name) throws ApplicationException;

	public String getCanonicalPath(String fileName) throws IOException;
	public String getSetting(String chars, String defaultvalue, String field);
	public File[] listRoots();
	public RandomAccessFile openRandomAccessFile(String string, long l) throws IOException;

	// Text
	public String urlEncode(String source) throws IOException;
	public String replaceAll(String source, String regex, String replacement);
}
