/*
 * Runs an ident responder on its own thread. start opens the listening socket and launches run,
 * which accepts one client at a time and notes the request in the first connection's current room.
 * It then waits for a request line, answers it with the operating system name and the user name
 * given at construction, and closes the client. stop ends the loop by clearing the thread and
 * closing the listening socket.
 */
package app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class IdentdServer implements Runnable {
	ServerSocket serverSocket;
	Socket clientSocket;
	BufferedReader reader;
	PrintWriter writer;
	static String osName;
	Thread thread;
	String userName;
	int port;

	public IdentdServer(String userName, int port) {
		this.userName = userName;
		this.port = port;
		osName = System.getProperty("os.name");
	}

	public void start() {
		// The socket is opened only when no thread exists, and a failed open returns before any
		// thread starts.
		if (thread == null) {

			try {
				serverSocket = new ServerSocket(port);
			}
			catch (Exception e) {
				System.out.println("Identd ServerSocket open exception: " + e);
				return;
			}

		}

		thread = new Thread(this);

		thread.start();

	}

	public void stop() {
		if (thread != null) {
			thread.interrupt(); // closing the socket below ends its accept; thread == null ends its loop
			thread = null;
			try {
				serverSocket.close();
			} catch (Exception e) {
				System.out.println("Identd server socket closed error:" + e);
			}
		}
	}

	public void run() {
	String	request = null;
		while (thread != null) {
			try {
				// Any accept failure, including the one caused when stop closes the socket, ends
				// the thread.
				clientSocket = serverSocket.accept();

			} catch (Exception e) {
				System.out.println("Server accept exception: " + e);
				return;
			}

			// The notice goes to the first connection's current room, and only when that room
			// exists.
			if (IRC.connections.size() > 0) {
				IrcClient ic = (IrcClient) IRC.connections.elementAt(0);
				int idx = 0;
				if ((idx = ic.currentRoomIndex()) >= 0) {
					if (ic.rooms[idx] != null) {
						ic.rooms[idx].displayArea
								.printColored("Got ident request.\n", ic.infoColor);

					}
				}
			}

			try {
				reader = new BufferedReader(new InputStreamReader(clientSocket
						.getInputStream()));
				writer = new PrintWriter(clientSocket.getOutputStream(), true);

			} catch (Exception e) {
				System.out.println("Identd get I/O streams exception: " + e);
				return;
			}
			if (IRC.debug) {
				System.out.println("Got ident request");

			}
			request = null;
			// Counts one-second sleeps, so a client that sends nothing within 120 polls is dropped
			// without a reply.
			int timeout = 120;
			try {
				// wait up to 120 seconds for the request to arrive
				while (!reader.ready() && timeout > 0) {
					try {
						Thread.sleep(1000);
						timeout--;

					} catch (Exception e) {
					}
				}
				if (timeout == 0) {
					reader.close();
					writer.close();
					continue;
				}
				if ((request = reader.readLine()) != null) {
					// The reply echoes the request, e.g. "6191, 23" becomes "6191, 23 : USERID :
					// Linux : <user>". It ends with a carriage return and a line feed.
					writer.print(request.trim() + " : USERID : " + osName + " : "
							+ userName + "\r\n");
					writer.flush();
					if (IRC.debug) {
						System.out.println("identd reply=" + request.trim()
								+ " : USERID : " + osName + " : " + userName
								+ "\r\n");
					}
				}

			} catch (Exception e) {
			}
			try {
				clientSocket.close(); // one request a client
			} catch (Exception e) {
			}
		}
	}
}
