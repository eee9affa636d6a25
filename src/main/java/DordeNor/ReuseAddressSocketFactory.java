/*
 * Creates datagram and multicast sockets with the reuse-address option set, falling back to the
 * plain constructors when setting it fails. The remaining methods wrap URL encoding, regex
 * replacement, file-system roots and sized random-access files.
 */
package DordeNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URLEncoder;

public class ReuseAddressSocketFactory extends DefaultPlatform implements SocketFileHelper {
    /**
     * Reports the socket's reuse-address flag, and false if it cannot be read.
     */
    @Override
    public boolean isBroadcast(DatagramSocket socket) {
        try {
            return socket.getReuseAddress();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException {
        try {
            // Created unbound because the reuse-address option must be set before bind to take
            // effect.
            DatagramSocket socket = new DatagramSocket((SocketAddress)null);
            boolean reuseValue = reuse;

            socket.setReuseAddress(reuseValue);
            socket.bind(new InetSocketAddress(address, port));

            return socket;
        } catch (Throwable t) {
            // Any failure falls back to a socket bound to the same port and address without the
            // option.
            return new DatagramSocket(port, address);
        }
    }

    @Override
    public MulticastSocket createMulticastSocket(InetAddress address, int port, boolean reuse) throws IOException {
        try {
            MulticastSocket socket = new MulticastSocket(port);
            boolean reuseValue = reuse;

            socket.setReuseAddress(reuseValue);

            return socket;
        } catch (Throwable t) {
            // Any failure falls back to a socket on the same port without the option.
            return new MulticastSocket(port);
        }
    }

    @Override
    public String urlEncode(String source) throws IOException {
        // Encodes with the UTF8 charset name.
        return URLEncoder.encode(source, "UTF8");
    }

    @Override
    public String replaceAll(String source, String regex, String replacement) {
        return source.replaceAll(regex, replacement);
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openRandomAccessFile(String filePath, long length) throws IOException {
        // Mode "rw" creates the file when it is missing; after seek and setLength the file is
        // exactly length bytes long and the pointer sits at its end.
        RandomAccessFile file = new RandomAccessFile(filePath, "rw");
        file.seek(length);
        file.setLength(length);
        return file;
    }
}
