package app;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Shared set-up for the tests: an ngircd on a free loopback port, the program started as IRC.main
 * starts it (from the install folder, with a fresh home folder), a plain socket client as the
 * other party, and small helpers to wait for the windows.
 */
public class IrcTestSupport {
	static Process ngircd;
	static int ircPort;
	static File home;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts ngircd on a free loopback port with a config written here. */
	static void startServer() throws Exception {
		ircPort = freePort();
		File dir = Files.createTempDirectory("ngircd").toFile();
		File conf = new File(dir, "ngircd.conf");
		try (PrintWriter w = new PrintWriter(conf)) {
			w.println("[Global]\nName = irc.test\nInfo = test\nListen = 127.0.0.1\nPorts = " + ircPort);
			w.println("PidFile = " + new File(dir, "pid"));
			w.println("MotdPhrase = hello\n[Options]\nIdent = no\nPAM = no\nDNS = no\nRequireAuthPing = no");
			w.println("[Limits]\nMaxNickLength = 30\nMaxJoins = 20\n");
		}
		ngircd = new ProcessBuilder("ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "log")).start();
		waitFor("ngircd listening", () -> {
			try (Socket s = new Socket("127.0.0.1", ircPort)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static void stopServer() {
		if (ngircd != null) {
			ngircd.destroy();
			ngircd = null;
		}
	}

	/** Runs IRC.main in the install folder with an empty home folder and a free identd port. */
	static void startProgram(String... settings) throws Exception {
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		if (settings.length > 0) { // ~/.irc.ini: default.ini with these "Key=value" in its default.irc.config
			IniFile ini = new IniFile("default.ini");
			for (String s : settings) {
				ini.setValue("default.irc.config", s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
			}
			ini.save(new File(home, ".irc.ini").getPath());
		}
		IRC.identdPort = freePort();
		IRC.main(new String[0]);
	}

	/** Types the server, room and nick into the registration window and presses Connect. */
	static IrcClient connect(String room, String nick) throws Exception {
		onEdt(() -> {
			IRC.registrationPanel.serverField.setText("127.0.0.1:" + ircPort);
			IRC.registrationPanel.roomField.setText(room);
			IRC.registrationPanel.nickField.setText(nick);
			IRC.registrationPanel.actionPerformed(new ActionEvent(IRC.registrationPanel.connectButton,
					ActionEvent.ACTION_PERFORMED, "Connect"));
			return null;
		});
		IrcClient irc = (IrcClient) IRC.connections.firstElement();
		waitFor("room window", () -> irc.findRoomIndex(room) >= 0 && irc.rooms[irc.findRoomIndex(room)].isVisible());
		return irc;
	}

	/** The server started, the program started and connected as alice in this room. */
	static RoomWindow startInRoom(String room) throws Exception {
		startServer();
		startProgram();
		return room(connect(room, "alice"), room);
	}

	/** A plain client that has joined the room and is seen in its audience list. */
	static Peer joinedPeer(RoomWindow room, String nick) throws Exception {
		Peer p = new Peer(nick);
		p.send("JOIN " + room.roomName);
		waitFor(nick + " in " + room.roomName, () -> room.isNickInAudience(nick));
		return p;
	}

	/** Types the text into the window's entry line and presses Enter. */
	static void type(ChatFrame f, String text) throws Exception {
		onEdt(() -> {
			f.entryField.setText(text);
			f.entryField.actionPerformed(new ActionEvent(f.entryField, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	/** Selects only this nick in the room's audience list. */
	static void select(RoomWindow rw, String nick) throws Exception {
		onEdt(() -> {
			rw.audienceList.clearSelection();
			for (int i = 0; i < rw.audienceList.getItemCount(); i++) {
				if (rw.audienceList.getNickAt(i).equals(nick)) {
					rw.audienceList.select(i);
				}
			}
			return null;
		});
	}

	/** Clicks a check box menu item of the room, as AWT does: state toggled, then the item event. */
	static void toggle(RoomWindow rw, java.awt.Menu menu, String label) throws Exception {
		onEdt(() -> {
			java.awt.CheckboxMenuItem c = (java.awt.CheckboxMenuItem) find(menu, label);
			c.setState(!c.getState());
			rw.itemStateChanged(new java.awt.event.ItemEvent(c, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, label,
					c.getState() ? java.awt.event.ItemEvent.SELECTED : java.awt.event.ItemEvent.DESELECTED));
			return null;
		});
	}

	static RoomWindow room(IrcClient irc, String name) {
		return irc.rooms[irc.findRoomIndex(name)];
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Chooses a menu item of the window by its label, as a click does. */
	static void menu(RoomWindow rw, String label) throws Exception {
		onEdt(() -> {
			for (int m = 0; m < rw.getMenuBar().getMenuCount(); m++) {
				MenuItem item = find(rw.getMenuBar().getMenu(m), label);
				if (item != null) {
					rw.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
					return null;
				}
			}
			throw new AssertionError("no menu item " + label);
		});
	}

	static MenuItem find(java.awt.Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item instanceof java.awt.Menu) {
				MenuItem inner = find((java.awt.Menu) item, label);
				if (inner != null) {
					return inner;
				}
			} else if (label.equals(item.getLabel())) {
				return item;
			}
		}
		return null;
	}

	/** Presses the button with this label in the showing window of this title. */
	static void press(String title, String label) throws Exception {
		waitFor("window " + title, () -> window(title) != null);
		onEdt(() -> {
			Button b = button(window(title), label);
			for (java.awt.event.ActionListener l : b.getActionListeners()) {
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
			}
			return null;
		});
	}

	/**
	 * Answers the next java.awt.FileDialog of this title as a user would: returns at once, and a
	 * daemon thread waits for the dialog to show, sets its folder and file and closes it, so
	 * FileDialog.show() returns with that choice (null: cancelled). Call it before the action
	 * that opens the dialog, which may block the event thread until the dialog is answered.
	 */
	static void answerFileDialog(String title, File choice) {
		Thread t = new Thread(() -> {
			try {
				waitFor("file dialog " + title, () -> window(title) instanceof java.awt.FileDialog);
				Thread.sleep(1000); // a native (GTK) dialog must be in its own loop before it is closed
				EventQueue.invokeLater(() -> {
					java.awt.FileDialog d = (java.awt.FileDialog) window(title);
					d.setDirectory(choice == null ? null : choice.getParent());
					d.setFile(choice == null ? null : choice.getName());
					d.setVisible(false);
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static Window window(String title) {
		for (Window w : Window.getWindows()) {
			String t = w instanceof Frame ? ((Frame) w).getTitle()
					: w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
			if (w.isShowing() && title.equals(t)) {
				return w;
			}
		}
		return null;
	}

	static Button button(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) {
				return (Button) k;
			}
			if (k instanceof Container) {
				Button b = button((Container) k, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static String text(ChatFrame f) throws Exception {
		return onEdt(() -> f.displayArea.getAllText());
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Boolean ok = false;
			try {
				ok = c.call();
			} catch (Exception e) {
			}
			if (ok) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits until the window's display area shows this text. */
	static void waitForText(ChatFrame f, String s) throws Exception {
		waitFor("'" + s + "' in " + f.getTitle(), () -> text(f).contains(s));
	}

	/** A plain socket IRC client: the other party in the chat tests. */
	static class Peer {
		Socket socket;
		PrintWriter out;
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

		Peer(String nick) throws Exception {
			socket = new Socket("127.0.0.1", ircPort);
			out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Thread t = new Thread(() -> {
				try {
					String l;
					while ((l = in.readLine()) != null) {
						if (l.startsWith("PING")) {
							out.print("PONG" + l.substring(4) + "\r\n");
							out.flush();
						}
						lines.add(l);
					}
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
			send("NICK " + nick);
			send("USER " + nick + " 0 * :" + nick);
			expect(" 001 ");
		}

		void send(String line) {
			out.print(line + "\r\n");
			out.flush();
		}

		/** The next line that holds this text, within ten seconds. */
		String expect(String s) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			String l;
			while ((l = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				if (l.contains(s)) {
					return l;
				}
			}
			throw new AssertionError("peer did not get '" + s + "'");
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
