package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP response of a script served by the web host: status, headers and body, written to the
 * client's stream. While buffering is on (the default) the body is kept until {@link #flush()} and
 * sent with its length; with it off the head goes out at the first write and the body follows as it
 * comes, the end of the connection ending it.
 */
public class ScriptResponse {

	private final OutputStream out;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private int statusCode = 200;
	private String statusDescription = "OK";
	private String redirect = null;
	private boolean buffer = true;
	private boolean committed = false;

	public ScriptResponse(OutputStream out) {
		this.out = out;
	}

	/**
	 * Sets a header, replacing one of the same name in any case.
	 */
	public void setHeader(String name, String value) {
		for (Iterator<String> it = headers.keySet().iterator(); it.hasNext();) {
			if (it.next().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		headers.put(name, value);
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	/**
	 * The URL the client was sent to, or null.
	 */
	public String getRedirect() {
		return redirect;
	}

	/**
	 * Sends the client to the URL (302 with a Location header) instead of the body written so far.
	 */
	public void redirect(String url) throws IOException {
		if (committed) {
			throw new IOException("The response has already been sent.");
		}
		redirect = url;
		statusCode = 302;
		statusDescription = "Found";
		setHeader("Location", url);
		body.reset();
		flush();
	}

	public boolean getBuffer() {
		return buffer;
	}

	/**
	 * Turns buffering on or off; once it is off, the next write sends what is buffered first.
	 */
	public void setBuffer(boolean buffer) {
		this.buffer = buffer;
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		if (buffer) {
			body.write(data, offset, length);
		} else {
			commit(-1);
			body.writeTo(out);
			body.reset();
			out.write(data, offset, length);
		}
	}

	/**
	 * Writes the content of the file.
	 */
	public void writeFile(String path) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(path));
		write(data, 0, data.length);
	}

	/**
	 * Sends the head, if not yet sent, and what is buffered.
	 */
	public void flush() throws IOException {
		commit(body.size());
		body.writeTo(out);
		body.reset();
		out.flush();
	}

	private void commit(int length) throws IOException {
		if (committed) {
			return;
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(' ').append(statusDescription).append("\r\n");
		for (Map.Entry<String, String> h : headers.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		head.append(length >= 0 ? "Content-Length: " + length : "Connection: close").append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		committed = true;
	}
}
