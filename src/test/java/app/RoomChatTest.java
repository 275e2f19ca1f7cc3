/*
 * Tests room chat against a real ngircd, with the program connected as alice and a plain socket
 * Peer, bob, as the other party. Bob joins #chat before the program connects, so he is the room's
 * host and has set its topic by the time alice arrives. The server, bob, the client and the room
 * window are static and shared by all tests, and no test resets them. For that reason a test that
 * changes state puts it back (alice's nick) or removes what it adds (carol quits). Server replies
 * arrive on other threads, so most checks poll with waitFor, which retries every 100 ms for up to
 * 15 s.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J2 connect and join, J3 room chat, J5 nick change, against ngircd with a second plain client. */
public class RoomChatTest {
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob;

	@BeforeClass
	public static void connect() throws Exception {
		IrcTestSupport.startServer();
		bob = new IrcTestSupport.Peer("bob");
		bob.send("JOIN #chat");
		// Waiting for the 366 end-of-NAMES reply makes sure bob is in the room before he sends
		// TOPIC for it.
		bob.expect("366");
		bob.send("TOPIC #chat :all about tests");
		IrcTestSupport.startProgram();
		// connect types the server, room and nick into the registration window and returns only
		// once the room window is visible.
		irc = IrcTestSupport.connect("#chat", "alice");
		room = IrcTestSupport.room(irc, "#chat");
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.close();
		IrcTestSupport.stopServer();
	}

	@Test
	public void joinShowsTopicAndAudienceWithHostMark() throws Exception {
		IrcTestSupport.waitFor("title with topic", () -> room.getTitle().equals("Room: #chat [Topic: all about tests]"));
		// Two entries: alice and bob. Carol, added in another test, has quit by its end.
		IrcTestSupport.waitFor("audience", () -> room.audienceList.getItemCount() == 2);
		assertTrue(room.audienceList.findUser("bob").isHost());
		assertFalse(room.audienceList.findUser("alice").isHost());
	}

	@Test
	public void enterSendsToTheRoomAndOthersAreShown() throws Exception {
		IrcTestSupport.onEdt(() -> {
			room.audienceList.clearSelection();
			room.entryField.setText("hello room");
			room.entryField.actionPerformed(new ActionEvent(room.entryField, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		// expect returns the first line bob receives that holds "PRIVMSG #chat", waiting up to 10
		// s, and the text must be exactly what was typed.
		assertTrue(bob.expect("PRIVMSG #chat").endsWith(":hello room"));
		bob.send("PRIVMSG #chat :hi alice");
		IrcTestSupport.waitForText(room, "<bob> hi alice");
	}

	@Test
	public void modeNickAndKickKeepTheAudienceList() throws Exception {
		// A third client joins, and bob, as host, gives her voice; the audience entry must then
		// follow her nick change, the kick, the rejoin and the quit.
		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		carol.send("JOIN #chat");
		IrcTestSupport.waitFor("carol joined", () -> room.isNickInAudience("carol"));
		bob.send("MODE #chat +v carol");
		IrcTestSupport.waitFor("carol speaker", () -> room.audienceList.findUser("carol").isSpeaker());
		carol.send("NICK carla");
		IrcTestSupport.waitFor("nick followed", () -> room.isNickInAudience("carla") && !room.isNickInAudience("carol"));
		bob.send("KICK #chat carla :bye");
		IrcTestSupport.waitFor("carla kicked", () -> !room.isNickInAudience("carla"));
		IrcTestSupport.waitForText(room, "has kicked carla");
		// After the kick, carol's socket is still connected under the nick carla, so the rejoin
		// shows carla again.
		carol.send("JOIN #chat");
		IrcTestSupport.waitFor("carla back", () -> room.isNickInAudience("carla"));
		carol.send("QUIT :gone");
		IrcTestSupport.waitFor("carla quit", () -> !room.isNickInAudience("carla"));
		IrcTestSupport.waitForText(room, "carla has quit");
	}

	@Test
	public void nickFieldChangesOwnNick() throws Exception {
		// Enter in the nick field sends a NICK. irc.nick changes only once the server's reply has
		// been handled, so the checks poll instead of asserting at once.
		IrcTestSupport.onEdt(() -> {
			room.nickField.setText("alicia");
			room.nickField.actionPerformed(new ActionEvent(room.nickField, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		IrcTestSupport.waitFor("own nick", () -> irc.nick.equals("alicia") && room.isNickInAudience("alicia"));
		IrcTestSupport.onEdt(() -> {
			room.nickField.setText("alice");
			room.nickField.actionPerformed(new ActionEvent(room.nickField, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		IrcTestSupport.waitFor("own nick back", () -> irc.nick.equals("alice"));
		// bob is taken, so the server refuses the change; the error is shown in the room and the
		// own nick stays alice.
		IrcTestSupport.onEdt(() -> {
			room.nickField.setText("bob");
			room.nickField.actionPerformed(new ActionEvent(room.nickField, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		IrcTestSupport.waitForText(room, "bob: Nickname already in use");
		assertEquals("alice", irc.nick);
	}

	@Test
	public void toolbarButtonRunsItsCommand() throws Exception {
		bob.send("PRIVMSG #chat :before clearing");
		IrcTestSupport.waitForText(room, "before clearing");
		IrcTestSupport.onEdt(() -> {
			Toolbar bar = room.toolbar;
			// Scans the toolbar at height 5, one pixel at a time, until indexAt finds an item
			// whose command is "Clear window". It then sends a move and a click at that point, as
			// a pointer would.
			for (int x = 1; x < bar.getSize().width; x++) {
				int i = bar.indexAt(x, 5);
				if (i >= 0 && "Clear window".equals(((AdEntry) bar.items.elementAt(i)).command)) {
					bar.dispatchEvent(new java.awt.event.MouseEvent(bar, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false));
					bar.dispatchEvent(new java.awt.event.MouseEvent(bar, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
					return null;
				}
			}
			throw new AssertionError("no Clear window button");
		});
		// Clearing leaves the display area with no text at all.
		assertEquals("", IrcTestSupport.text(room));
	}
}
