package app;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * DCC chat window. In OFFER_MODE it listens and sends a DCC CHAT offer to the nick; in
 * ACCEPT_MODE it connects to the address of an offer "nick ip-as-unsigned-decimal port". Once
 * connected, the entry field (console mode) writes to chatOutput instead of the server.
 */
public class ChatDialog extends ChatFrame implements Runnable, WindowListener, IrcEventSink {
	String nick;
	int mode;
	final static int OFFER_MODE = 0;
	final static int ACCEPT_MODE = 1;
	byte address[];
	int port;
	ServerSocket serverSocket;
	Socket socket;
	BufferedReader chatInput;
	PrintWriter chatOutput;
	Thread worker;

	public ChatDialog(IrcClient connection, String nickOrOffer, int mode) {
		this.addWindowListener(this);
		this.connection = connection;
		this.mode = mode;
		this.nick = nickOrOffer;

		// an accepted offer carries the nick, the address and the port, as DccFrame reads them
		if (mode == ACCEPT_MODE) {
			StringTokenizer parser = new StringTokenizer(nickOrOffer);
			if (parser.hasMoreTokens())
				this.nick = parser.nextToken();
			int numericAddr = 0;
			if (parser.hasMoreTokens())
				numericAddr = (int)Long.parseLong(parser.nextToken());
			address = new byte[4];
			DccFrame.intToBytes(numericAddr, address);
			if (parser.hasMoreTokens())
				port = Integer.parseInt(parser.nextToken());
		}
		logName = nick;
		setTitle("DCC chat with " + nick);

		displayArea = new TextPanel(connection);
		displayArea.setScrollLocked(false);
		displayArea.setFont(connection.fonts[2]);
		displayArea.setBackground(connection.colors[2]);
		displayArea.textColor = connection.textColor;

		// console mode: the text goes as it is, to chatOutput once connected
		entryField = new ChatInputField(connection, ChatInputField.MODE_CONSOLE);
		entryField.setFont(connection.fonts[3]);
		entryField.setBackground(connection.colors[3]);
		entryField.setEnabled(false);

		// same backgrounds as the current room, as in private chats
		int index = -1;
		if ((index = connection.currentRoomIndex()) >= 0) {
			displayArea.textArea.setBackground(connection.rooms[index].displayArea.textArea.getBackground());
			entryField.setBackground(connection.rooms[index].entryField.getBackground());
		}

		add(popupMenu = new ChatPopupMenu(this));
		toolbar = new Toolbar(this);
		toolbar.setItemSize(22);
		toolbar.setLabelBackground(new Color(255, 255, 170));
		toolbar.addItem("gif/record.gif|Recorder|Record");
		toolbar.repaint();

		add("North", toolbar);
		add("Center", displayArea);
		add("South", entryField);
		setSize(340, 260);

		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Records the chat under the nick, as the "auto log all" option asks.
	 */
	public void enableAutoLog() {
		startDefaultRecorder();
	}

	public void run() {
		try {
			if (mode == OFFER_MODE) {
				byte localAddr[] = null;
				if (IRC.firewallEnabled && !connection.directConnection) {
					// the socks server listens for us; the bind writes its address and port back
					localAddr = connection.resolveHost(nick);
					if (localAddr == null) {
						displayArea.printColored("Cannot find the address of " + nick + ".\n", IRC.errorColor);
						return;
					}
					displayArea.printColored("Waiting for socks server to connect ...\n", IRC.greenColor);
					socket = IRC.firewallProxy.socks4Bind(localAddr, 6667);
					if (socket == null) {
						displayArea.printColored("Failed to open DCC chat through the socks server.\n", IRC.errorColor);
						return;
					}
					port = ((localAddr[4]&0xFF) << 8) | (localAddr[5]&0xFF);
				} else {
					try {
						localAddr = InetAddress.getLocalHost().getAddress();
					} catch (Exception ex) { }
					try {
						serverSocket = new ServerSocket(0);
					} catch (Exception ex) {
						displayArea.printColored("Failed to open DCC ServerSocket.\n", IRC.errorColor);
						return;
					}
					port = serverSocket.getLocalPort();
				}

				long numericAddr = 0xFFFFFFFFL & DccFrame.bytesToInt(localAddr);
				connection.serverOutput.println("privmsg " + nick + " :\001DCC CHAT chat " + numericAddr + " " + port + "\001");
				displayArea.printColored("Waiting for " + nick + " to accept the DCC chat ...\n", IRC.greenColor);

				if (serverSocket != null) {
					socket = serverSocket.accept();
					serverSocket.close();
					serverSocket = null;
				} else {
					// the socks server's second reply (8 bytes) tells that the peer has connected
					byte skipped[] = new byte[8];
					new DataInputStream(socket.getInputStream()).readFully(skipped);
				}
			} else {
				if (IRC.firewallEnabled && !connection.directConnection) {
					displayArea.printColored("Waiting for socks server to connect ...\n", IRC.greenColor);
					socket = IRC.firewallProxy.socks4Connect(address, port);
				} else {
					socket = new Socket(DccFrame.bytesToAddress(address), port);
				}
				if (socket == null) {
					displayArea.printColored("Cannot connect to your party.\n", IRC.errorColor);
					return;
				}
			}

			chatInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			chatOutput = new PrintWriter(socket.getOutputStream(), true);
			entryField.serverWriter = chatOutput;
			entryField.setEnabled(true);
			displayArea.printColored("DCC chat with " + nick + " connected.\n", IRC.greenColor);

			String line;
			while ((line = chatInput.readLine()) != null)
				displayArea.appendMessage(connection.timestamp() + "<" + nick + "> " + line + "\n");
			displayArea.printColored("DCC chat with " + nick + " closed.\n", IRC.greenColor);
		} catch (Exception ex) {
			// closing the window closes the socket, which ends up here
			if (worker != null)
				displayArea.printColored("DCC chat with " + nick + " closed: " + ex.getMessage() + "\n", IRC.errorColor);
		}
		entryField.setEnabled(false);
		closeSockets();
	}

	void closeSockets() {
		try {
			if (socket != null) socket.close();
		} catch (Exception ex) { }
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (Exception ex) { }
	}

	public void windowClosed(WindowEvent event) { }
	public void windowIconified(WindowEvent event) { }
	public void windowDeiconified(WindowEvent event) { }
	public void windowActivated(WindowEvent event) { }
	public void windowDeactivated(WindowEvent event) { }
	public void windowOpened(WindowEvent event) { }

	public void windowClosing(WindowEvent event) {
		setVisible(false);
		stopRecorder();
		// a null worker tells the reader thread that the close was ours
		worker = null;
		closeSockets();
		dispose();
	}
}
