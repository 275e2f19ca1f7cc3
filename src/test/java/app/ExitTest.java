/*
 * Takes one connection through Disconnect, a reconnect from the server list and Exit. Scripted
 * peer bob sees the QUIT and JOIN lines. Exit runs under a security manager that records the exit
 * code and refuses to exit. The JVM therefore keeps running and the test can check what the
 * program left behind: no connections and a saved .irc.ini.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Permission;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J17 Disconnect, reconnect from the server list, and Exit with its confirmation. */
public class ExitTest {
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob;

	@BeforeClass
	public static void connect() throws Exception {
		room = IrcTestSupport.startInRoom("#exit");
		irc = room.connection;
		bob = IrcTestSupport.joinedPeer(room, "bob");
	}

	@AfterClass
	public static void stop() {
		IrcTestSupport.stopServer();
	}

	@Test
	@SuppressWarnings("removal")
	public void disconnectReconnectAndExit() throws Exception {
		IrcTestSupport.menu(room, "Disconnect");
		bob.expect("QUIT");
		// Disconnect clears the socket as well as sending QUIT.
		assertNull(irc.socket);
		IrcTestSupport.waitFor("server list", IRC.mainWindow::isShowing);

		// Connect on the same server again: the room is joined again in the same window
		IrcTestSupport.onEdt(() -> {
			// The address is inserted at index 0 and selected, since Connect acts on the selected
			// entry.
			IRC.mainWindow.serverList.add("127.0.0.1:" + IrcTestSupport.ircPort, 0);
			IRC.mainWindow.serverList.select(0);
			IRC.mainWindow.actionPerformed(new java.awt.event.ActionEvent(IRC.mainWindow.connectButton,
					java.awt.event.ActionEvent.ACTION_PERFORMED, "Connect"));
			return null;
		});
		bob.expect("JOIN");
		// The same room object sees alice again, so the room is rejoined in its old window.
		IrcTestSupport.waitFor("rejoined", () -> room.isNickInAudience("alice") && irc.socket != null);

		int[] status = { -1 };
		// checkExit records the code and throws, so System.exit cannot end the JVM;
		// checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			IrcTestSupport.menu(room, "Exit");
			IrcTestSupport.press("Quit confirmation", "Yes");
			bob.expect("QUIT");
			// The exit may come from another thread, so the test waits for the recorded code.
			IrcTestSupport.waitFor("exit", () -> status[0] == 0);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, IRC.connections.size());
		assertTrue(new File(IrcTestSupport.home, ".irc.ini").exists());
	}
}
