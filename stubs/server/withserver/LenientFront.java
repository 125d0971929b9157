// Part of the stand-in for the app's API server (see ApiServer). The JDK HTTP server refuses with 400
// any request that has a header whose name is not an HTTP token, and the app's video upload sends one
// ("files[]"), which a front web server would ignore. This front takes the app's connections on the
// public port, leaves such header lines out and hands each request on to the JDK server, one request
// per connection ("Connection: close", told to both sides), then passes the answer back as it comes.
package withserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

final class LenientFront {

	private static final Pattern TOKEN = Pattern.compile("[!#$%&'*+.^_`|~0-9A-Za-z-]+");

	private final ServerSocket socket;
	private final int target;

	LenientFront(int port, int target) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.target = target;
		daemon(this::accept, "with-api-front");
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				daemon(() -> relay(client), "with-api-front-connection");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket client) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				String name = colon < 0 ? "" : line.substring(0, colon);
				if (head.length() == 0 || TOKEN.matcher(name).matches() && !name.equalsIgnoreCase("Connection")) {
					head.append(line).append("\r\n");
				}
			}
			head.append("Connection: close\r\n\r\n");
			OutputStream out = server.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the answer is complete and the connection closed
				}
			}, "with-api-front-body");
			// The answer says so too, so that the app does not keep the connection for another request.
			InputStream answer = server.getInputStream();
			StringBuilder answerHead = new StringBuilder();
			for (String line = readLine(answer); line != null && !line.isEmpty(); line = readLine(answer)) {
				answerHead.append(line).append("\r\n");
			}
			answerHead.append("Connection: close\r\n\r\n");
			c.getOutputStream().write(answerHead.toString().getBytes(StandardCharsets.ISO_8859_1));
			answer.transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	/** One line of the request head, without its CRLF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				return null;
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
