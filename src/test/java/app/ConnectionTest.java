/*
 * Drives the connection features through the program's menus against the test IRC server. It uses
 * one room window, #conn, and a scripted peer, bob, both shared by every test. Class setup joins
 * the room once and teardown stops the server. Tests therefore reuse one connection and undo
 * changes the others could see, such as option toggles and the extra connection.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J11 server list, J17 file menu, J28 option toggles, J30 server password. */
public class ConnectionTest {
	/**
	 * The connection behind the shared room; tests read its fields to see what a menu action
	 * changed.
	 */
	static IrcClient irc;
	static RoomWindow room;
	/**
	 * Scripted second user in the room, used to send lines to the program and to expect what it
	 * sends back.
	 */
	static IrcTestSupport.Peer bob;

	@BeforeClass
	public static void connect() throws Exception {
		room = IrcTestSupport.startInRoom("#conn");
		irc = room.connection;
		bob = IrcTestSupport.joinedPeer(room, "bob");
	}

	@AfterClass
	public static void stop() throws Exception {
		IrcTestSupport.stopServer();
	}

	static void toggle(java.awt.Menu menu, String label) throws Exception {
		IrcTestSupport.toggle(room, menu, label);
	}

	@Test
	public void serverPasswordIsSentOnTheNextConnectToAnotherServer() throws Exception {
		// The dialog opens asynchronously, so the test waits for its title before filling the
		// field on the event thread.
		IrcTestSupport.menu(room, "Server password");
		IrcTestSupport.waitFor("dialog", () -> IrcTestSupport.window("Set server connection password") != null);
		IrcTestSupport.onEdt(() -> {
			((ButtonDialog) IrcTestSupport.window("Set server connection password")).textField.setText("secret");
			return null;
		});
		IrcTestSupport.press("Set server connection password", "Ok");
		// Read back before any new connection is made, so it shows the value Ok stored on the
		// current connection.
		assertEquals("secret", irc.serverPassword);

		// A listening socket on a system-chosen port acts as a second server, so the test can read
		// the raw registration lines the program sends there.
		try (ServerSocket other = new ServerSocket(0)) {
			// File > Connect: add the other server, choose it and connect
			IrcTestSupport.menu(room, "Connect...");
			ServerListFrame list = IRC.mainWindow;
			IrcTestSupport.waitFor("server list", list::isShowing);
			IrcTestSupport.onEdt(() -> {
				list.addressField.setText("localhost:" + other.getLocalPort());
				list.actionPerformed(new ActionEvent(list.addButton, ActionEvent.ACTION_PERFORMED, "Add"));
				list.actionPerformed(new ActionEvent(list.connectButton, ActionEvent.ACTION_PERFORMED, "Connect"));
				return null;
			});
			// accept blocks until the program connects; the lines read back show PASS with the
			// stored password sent before NICK and USER.
			try (Socket s = other.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				assertEquals("PASS secret", in.readLine());
				assertEquals("NICK alice", in.readLine());
				assertTrue(in.readLine().startsWith("USER guest "));
			}
			// Connecting elsewhere adds a second connection rather than replacing the first;
			// removing index 1 leaves only the shared connection for later tests.
			assertEquals(2, IRC.connections.size());
			assertEquals("localhost", ((IrcClient) IRC.connections.lastElement()).host);
			IRC.connections.removeElementAt(1);
		}
	}

	@Test
	public void serverListRemoveDropsTheEntry() throws Exception {
		ServerListFrame list = IRC.mainWindow;
		// Runs on the event thread because it drives the AWT list directly; the assertion shows
		// Add also selects the new entry, which is the entry Remove acts on.
		IrcTestSupport.onEdt(() -> {
			list.addressField.setText("irc.example:7000");
			list.actionPerformed(new ActionEvent(list.addButton, ActionEvent.ACTION_PERFORMED, "Add"));
			assertEquals("irc.example:7000", list.serverList.getSelectedItem());
			list.actionPerformed(new ActionEvent(list.removeButton, ActionEvent.ACTION_PERFORMED, "Remove"));
			for (String item : list.serverList.getItems()) {
				assertFalse(item.equals("irc.example:7000"));
			}
			return null;
		});
	}

	@Test
	public void serverStatusClearAndSaveProfile() throws Exception {
		IrcTestSupport.menu(room, "Server status");
		// The status reply arrives from the server later, so the test waits for it before
		// clearing; otherwise late lines could refill the window after the clear.
		IrcTestSupport.waitForText(room, "users");
		IrcTestSupport.menu(room, "Clear window");
		assertEquals("", IrcTestSupport.text(room));

		IrcTestSupport.menu(room, "Save profile");
		IniFile saved = new IniFile(new File(IrcTestSupport.home, ".irc.ini").getPath());
		assertEquals("default.irc.config", saved.getValue("Global", "LastServer"));
		assertEquals("alice", saved.getValue("default.irc.config", "Nick"));
		assertTrue(saved.getValue("default.irc.config", "Rooms").contains("#conn"));
		// The Server section is keyed by host:port of the server this connection uses.
		assertNotNull(saved.getSection("Server").get("127.0.0.1:6667"));
	}

	@Test
	public void optionTogglesChangeWhatTheyName() throws Exception {
		// Each option is flipped and later flipped back, because the connection is shared with the
		// other tests.
		toggle(room.otherOptionsMenu, "Timestamp");
		assertTrue(irc.timestamp);
		bob.send("PRIVMSG #conn :stamped");
		// (?s) lets .* cross line breaks, so the stamped line is found anywhere in the window
		// text.
		IrcTestSupport.waitFor("timestamped line", () -> IrcTestSupport.text(room).matches("(?s).*\\[\\d\\d:\\d\\d\\] <bob> stamped.*"));
		toggle(room.otherOptionsMenu, "Timestamp");

		// If the two requests below were answered, their NOTICE replies would come before the PING
		// reply expected after CTCP is turned back on.
		toggle(room.otherOptionsMenu, "Enable CTCP");
		bob.send("PRIVMSG alice :\001VERSION\001");
		bob.send("PRIVMSG alice :\001TIME\001");
		bob.send("PRIVMSG #conn :ctcp is off");
		IrcTestSupport.waitForText(room, "ctcp is off");
		toggle(room.otherOptionsMenu, "Enable CTCP");
		bob.send("PRIVMSG alice :\001PING 42\001");
		assertTrue(bob.expect("NOTICE bob").endsWith("\001PING 42\001"));

		toggle(room.optionsMenu, "Audio");
		assertFalse(irc.audioEnabled);
		toggle(room.optionsMenu, "Private message audio prompt");
		assertTrue(irc.privateAudioPrompt);

		// Turning identd off drops the server object, and the wait only succeeds once a new socket
		// can bind the freed port.
		toggle(room.otherOptionsMenu, "Identd");
		assertNull(IRC.identdServer);
		IrcTestSupport.waitFor("identd port closed", () -> {
			try (java.net.ServerSocket free = new java.net.ServerSocket(IRC.identdPort)) {
				return true;
			}
		});
		toggle(room.otherOptionsMenu, "Identd");
		try (Socket s = new Socket("127.0.0.1", IRC.identdPort)) {
			assertNotNull(IRC.identdServer);
		}
	}
}
