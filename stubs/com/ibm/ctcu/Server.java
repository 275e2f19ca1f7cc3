// Stand-in for the outside upgrade library: serves an upgrade zip to older clients.
// Protocol, one exchange per connection:
//   client sends "<clientVersion>\n"
//   server answers "UPGRADE <serverVersion> <length> <fileName>\n" followed by <length> bytes,
//   or "NOUPGRADE <serverVersion>\n" when the client is not older.
package com.ibm.ctcu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Server extends Thread {
	final Object owner;
	final ServerSocket serverSocket;
	final File zip;
	final String version;

	public Server(Object owner, int port, String zipFile, String version) throws IOException {
		super("ctcu-server-" + port);
		zip = new File(zipFile);
		if (!zip.isFile()) {
			throw new IOException("Upgrade file not found: " + zipFile);
		}
		this.owner = owner;
		this.version = version;
		serverSocket = new ServerSocket(port);
		setDaemon(true);
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "ctcu-serve");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				System.out.println("Upgrade server: " + e.getMessage());
				if (serverSocket.isClosed()) {
					return;
				}
			}
		}
	}

	void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(30000);
			String clientVersion = readLine(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			if (clientVersion != null && isNewer(version, clientVersion.trim())) {
				long length = zip.length();
				out.write(("UPGRADE " + version + " " + length + " " + zip.getName() + "\n")
						.getBytes(StandardCharsets.UTF_8));
				try (InputStream in = new FileInputStream(zip)) {
					in.transferTo(out);
				}
			} else {
				out.write(("NOUPGRADE " + version + "\n").getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
		} catch (IOException e) {
			System.out.println("Upgrade server: " + e.getMessage());
		}
	}

	// True when dotted version a (e.g. "1.40.05") is newer than b, comparing parts as numbers.
	public static boolean isNewer(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? number(pa[i]) : 0;
			long y = i < pb.length ? number(pb[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	// Leading digits of a part, 0 if none.
	private static long number(String part) {
		long n = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && n < Long.MAX_VALUE / 10 - 9; i++) {
			n = n * 10 + (part.charAt(i) - '0');
		}
		return n;
	}

	// Reads bytes up to '\n' without reading past it; null at end of stream with nothing read.
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (line.size() > 4096) {
				throw new IOException("line too long");
			}
			line.write(c);
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.UTF_8).replace("\r", "");
	}
}
