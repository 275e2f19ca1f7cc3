// Stand-in for the outside upgrade library: asks a peer's upgrade Server for a newer release
// and saves it into the working folder (protocol described in Server).
package com.ibm.ctcu;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Client extends Thread {
	final Upgradable target;
	final String host;
	final String version;
	int port = 14999;

	public Client(Upgradable target, String host, String version) {
		super("ctcu-client");
		this.target = target;
		this.host = host;
		this.version = version;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void run() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 15000);
		} catch (IOException e) {
			target.ctcuError(host, -1);
			try {
				socket.close();
			} catch (IOException e2) {
			}
			return;
		}
		File file = null;
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			OutputStream out = s.getOutputStream();
			out.write((version + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = Server.readLine(in);
			String[] f = line == null ? new String[0] : line.split(" ", 4);
			if (f.length == 2 && f[0].equals("NOUPGRADE")) {
				target.noNeedToUpgrade(f[1]);
				return;
			}
			if (f.length != 4 || !f[0].equals("UPGRADE")) {
				throw new IOException("bad reply: " + line);
			}
			String serverVersion = f[1];
			long length = Long.parseLong(f[2]);
			String name = new File(f[3]).getName(); // no folders from the peer
			file = new File(System.getProperty("user.dir"), name);
			target.setFileName(name);
			target.percentReceived(0);
			long got = 0;
			long lastPercent = 0;
			byte[] buf = new byte[8192];
			try (OutputStream fileOut = new FileOutputStream(file)) {
				while (got < length) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, length - got));
					if (n == -1) {
						throw new IOException("connection closed after " + got + " of " + length + " bytes");
					}
					fileOut.write(buf, 0, n);
					got += n;
					long percent = got * 100 / length;
					if (percent != lastPercent) {
						lastPercent = percent;
						target.percentReceived(percent);
					}
				}
			}
			if (length == 0) {
				target.percentReceived(100);
			}
			file = null; // complete, keep it
			target.install(serverVersion);
		} catch (IOException | RuntimeException e) {
			System.out.println("Upgrade client: " + e.getMessage());
			if (file != null) {
				file.delete();
			}
			target.ctcuError(host, -2);
		}
	}
}
