/*
 * Drives the room features with the program connected as alice in #rooms on a real ngircd, and bob
 * as a plain client who joins after her. Alice created the room, so she is its host, and every
 * host-menu action below sends its MODE, KICK or TOPIC with her rights. Bob sees each of these
 * lines, which is how most effects are checked. The server, client, room and bob are static and
 * shared by all tests. So each test undoes what would upset the others: bob rejoins after being
 * kicked, +m is removed, and the entry line is emptied. The small helpers only wrap IrcTestSupport
 * calls for this room.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J9 rooms, J10 room list, J12 host control, J13 auto host and moderation, J20 shortcut actions. */
public class RoomsTest {
	static IrcClient irc;
	static RoomWindow room;
	static IrcTestSupport.Peer bob;

	@BeforeClass
	public static void connect() throws Exception {
		room = IrcTestSupport.startInRoom("#rooms");
		irc = room.connection;
		bob = IrcTestSupport.joinedPeer(room, "bob");
	}

	@AfterClass
	public static void stop() throws Exception {
		IrcTestSupport.stopServer();
	}

	static void enter(RoomWindow rw, String text) throws Exception {
		IrcTestSupport.type(rw, text);
	}

	static void select(String nick) throws Exception {
		IrcTestSupport.select(room, nick);
	}

	/**
	 * Sends a move, a press and a release at one point on the event thread; clicks is the click
	 * count the events carry, so 2 stands for a double click.
	 */
	static void click(Component c, int x, int y, int clicks) throws Exception {
		IrcTestSupport.onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, clicks, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, clicks, false));
			return null;
		});
	}

	/**
	 * Polls until the client lists the room and its window is visible, then returns that window.
	 */
	static RoomWindow joined(String name) throws Exception {
		IrcTestSupport.waitFor(name, () -> irc.findRoomIndex(name) >= 0 && IrcTestSupport.room(irc, name).isVisible());
		return IrcTestSupport.room(irc, name);
	}

	@Test
	public void joinDialogJoinsChangesAndLeaves() throws Exception {
		// This menu item opens the client's join dialog; its room field is filled and Accept
		// pressed, as a user would.
		IrcTestSupport.menu(room, "New private room");
		MainFrame d = irc.joinDialog;
		IrcTestSupport.onEdt(() -> {
			d.roomField.setText("#second");
			return null;
		});
		IrcTestSupport.press("Join room", "Accept");
		joined("#second");
		// ngircd has no +p: its answer shows that the join dialog asked for it
		IrcTestSupport.waitFor("+p asked", () -> java.util.Arrays.stream(irc.rooms).anyMatch(r -> {
			// text throws checked exceptions, which the stream lambda cannot pass on, so an error
			// counts as "not found yet". Every room window is searched for the server's answer.
			try {
				return r != null && IrcTestSupport.text(r).contains("p is unknown mode char for #second");
			} catch (Exception e) {
				return false;
			}
		}));

		// My rooms: the entries of the myrooms file, as icons and by name; a double click on an icon joins
		IrcTestSupport.menu(room, "Join new room");
		IrcTestSupport.waitFor("join dialog", d::isShowing);
		// The first entry of the dialog's list is #lobby, the first room of the myrooms file.
		assertEquals("#lobby", d.audienceList.getItem(0));
		click(d.myRooms, 200, 100, 2); // a double click on no icon, then a single click on one: no join
		click(d.myRooms, 5, 5, 1);
		assertTrue(d.isVisible());
		// A double click at the first icon joins #lobby and hides the dialog.
		click(d.myRooms, 5, 5, 2);
		RoomWindow lobby = joined("#lobby");
		assertFalse(d.isVisible());

		// Bob is already in #third, so the moved window must list him once the change is done.
		bob.send("JOIN #third");
		IrcTestSupport.menu(lobby, "Change room");
		assertEquals("#lobby", d.roomField.getText());
		IrcTestSupport.onEdt(() -> {
			d.roomField.setText("#third");
			return null;
		});
		IrcTestSupport.press("Join room", "Accept");
		// Change room reuses the same window under the new name, and #lobby is no longer listed.
		IrcTestSupport.waitFor("moved", () -> irc.findRoomIndex("#third") >= 0 && lobby.isNickInAudience("bob"));
		assertSame(lobby, IrcTestSupport.room(irc, "#third"));
		assertTrue(irc.findRoomIndex("#lobby") < 0);

		IrcTestSupport.onEdt(() -> {
			// By the time bob sees the PART, the room must already be gone from the client's list.
			lobby.actionPerformed(new ActionEvent(lobby.leaveRoomButton, ActionEvent.ACTION_PERFORMED, "Leave room"));
			return null;
		});
		bob.expect("PART #third");
		assertTrue(irc.findRoomIndex("#third") < 0);
	}

	@Test
	public void roomKeyInvitationAndRoomModes() throws Exception {
		// Carol creates #locked and sets the key k1. Waiting for the MODE echo makes sure the key
		// is in force before alice tries to join.
		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol");
		carol.send("JOIN #locked");
		carol.send("MODE #locked +k k1");
		carol.expect("MODE #locked +k");
		// Joining without the key is refused, and the program then asks for it in a ButtonDialog
		// titled after the room.
		enter(room, "/join #locked");
		IrcTestSupport.waitFor("key dialog", () -> IrcTestSupport.window("Key for room #locked") != null);
		IrcTestSupport.onEdt(() -> {
			((ButtonDialog) IrcTestSupport.window("Key for room #locked")).textField.setText("k1");
			return null;
		});
		IrcTestSupport.press("Key for room #locked", "Ok");
		RoomWindow locked = joined("#locked");
		// the room's modes from the 324 reply, then from MODE changes
		IrcTestSupport.waitFor("key", () -> locked.hasKey && locked.key.equals("k1"));
		// Trace: -k takes k1, +l takes 7, +m takes none; so the key is removed, the limit is 7,
		// and the room is moderated.
		carol.send("MODE #locked -k+lm k1 7");
		IrcTestSupport.waitFor("limit", () -> !locked.hasKey && locked.hasUserLimit && locked.userLimit.equals("7") && locked.moderated);
		// moderated, but our user is not its host: no moderation window for this room
		assertTrue(irc.moderationFrame == null || irc.moderationFrame.chatWindow != locked);

		carol.send("JOIN #inv");
		// The invitation shows a window titled "Invitation", and its "Accept invitation" button
		// joins #inv.
		carol.send("INVITE alice #inv");
		IrcTestSupport.press("Invitation", "Accept invitation");
		joined("#inv");
		carol.close();
	}

	@Test
	public void roomListFiltersByKeywordAndJoins() throws Exception {
		// Waiting for bob's TOPIC echo makes sure the room and its topic exist before the list is
		// asked for. Entries read "name (users) topic".
		bob.send("JOIN #listed");
		bob.send("TOPIC #listed :topical stuff");
		bob.expect("TOPIC #listed");
		enter(room, "/list");
		RoomListFrame f = irc.roomListFrame;
		// More than one item means the list is the unfiltered one.
		IrcTestSupport.waitFor("all rooms", () -> java.util.Arrays.asList(f.roomList.getItems()).contains("#listed (1) topical stuff")
				&& f.roomList.getItemCount() > 1);
		IrcTestSupport.onEdt(() -> {
			f.roomList.select(java.util.Arrays.asList(f.roomList.getItems()).indexOf("#listed (1) topical stuff"));
			// The keyword "Topical" matches the topic "topical stuff", so matching ignores case.
			f.keywordField.setText("Topical");
			return null;
		});
		IrcTestSupport.press("Rooms available", "Close"); // hides it and joins nothing: the count below stays 1
		IrcTestSupport.onEdt(() -> {
			f.setVisible(true);
			return null;
		});
		// Get list asks again with the keyword, and only #listed is left.
		IrcTestSupport.press("Rooms available", "Get list");
		IrcTestSupport.waitFor("filtered", () -> f.roomList.getItemCount() == 1 && f.roomList.getItem(0).equals("#listed (1) topical stuff"));
		IrcTestSupport.onEdt(() -> {
			f.roomList.select(0);
			return null;
		});
		IrcTestSupport.press("Rooms available", "Join");
		joined("#listed");
	}

	@Test
	public void roomStatusShowsModesAndBansAndApplies() throws Exception {
		// With bob selected, Ban user sends +b with a mask of any nick and user at bob's host,
		// here *!…@127.0.0.1. The mask is everything after "+b ".
		select("bob");
		IrcTestSupport.menu(room, "Ban user");
		String ban = bob.expect("MODE #rooms +b ");
		String mask = ban.substring(ban.indexOf("+b ") + 3);
		assertTrue(mask.startsWith("*!") && mask.endsWith("@127.0.0.1"));

		// the dialog is modal: choose the menu item without waiting for it to close
		EventQueue.invokeLater(() -> room.actionPerformed(new ActionEvent(room.hostMenu.getItem(0), ActionEvent.ACTION_PERFORMED, "Room status")));
		IrcTestSupport.waitFor("banned list", () -> room.roomStatusWindow != null && room.roomStatusWindow.isShowing()
				&& room.roomStatusWindow.bannedList.getItemCount() == 1);
		HostControlDialog d = room.roomStatusWindow;
		assertEquals(mask, d.bannedList.getItem(0));
		IrcTestSupport.onEdt(() -> {
			d.bannedList.select(0);
			return null;
		});
		// Unban sends -b with the selected mask; the list empties only when the server's echo
		// arrives.
		IrcTestSupport.press(d.getTitle(), "Unban");
		assertTrue(bob.expect("MODE #rooms -b").endsWith(mask));
		IrcTestSupport.waitFor("unban echo", () -> d.bannedList.getItemCount() == 0); // the echo updates the list

		// The dialog's topic, topic lock and a user limit of 50 are applied together. The room
		// fields and the dialog both follow the server's echoes.
		IrcTestSupport.onEdt(() -> {
			d.topicField.setText("status topic");
			d.hostTopicOnlyBox.setState(true);
			d.limitBox.setState(true);
			d.limitField.setText("50");
			return null;
		});
		IrcTestSupport.press(d.getTitle(), "Apply settings");
		bob.expect("TOPIC #rooms :status topic");
		IrcTestSupport.waitFor("modes and topic back from the server", () -> room.hostTopicOnly && room.userLimit.equals("50")
				&& d.hostTopicOnlyBox.getState() && d.limitField.getText().equals("50") && d.topicField.getText().equals("status topic"));
		assertFalse(d.isShowing());

		// a new ban shows on reopening; Apply sends no stale topic
		IrcTestSupport.type(room, "/mode #rooms +b dave!*@*");
		bob.expect("MODE #rooms +b dave!*@*");
		// Reopening must fill the banned list again: only the new ban remains.
		EventQueue.invokeLater(() -> room.actionPerformed(new ActionEvent(room.hostMenu.getItem(0), ActionEvent.ACTION_PERFORMED, "Room status")));
		IrcTestSupport.waitFor("dialog again", d::isShowing);
		assertEquals(java.util.Arrays.asList("dave!*@*"), java.util.Arrays.asList(d.bannedList.getItems()));
		IrcTestSupport.onEdt(() -> {
			// Unchecking the limit box makes Apply send -l.
			d.limitBox.setState(false);
			return null;
		});
		IrcTestSupport.press(d.getTitle(), "Apply settings");
		bob.expect("MODE #rooms -l");
		// /me goes out as a CTCP ACTION wrapped in \001 bytes; ":alice" finds the line bob gets
		// from her.
		IrcTestSupport.type(room, "/me done");
		assertTrue(bob.expect(":alice").endsWith("ACTION done\001"));
	}

	@Test
	public void hostActionsAndInvitations() throws Exception {
		// Each pair is a menu label and the MODE argument it must send. The order grants and then
		// takes back each right, so bob ends with neither.
		String[][] actions = { { "Add as host", "+o bob" }, { "Remove as host", "-o bob" },
				{ "Allow to speak", "+v bob" }, { "Disallow to speak", "-v bob" } };
		for (String[] a : actions) {
			select("bob");
			IrcTestSupport.menu(room, a[0]);
			bob.expect("MODE #rooms " + a[1]);
		}
		select("bob");
		IrcTestSupport.onEdt(() -> {
			// Kick out is pressed with an empty entry line, and bob rejoins at once so later tests
			// still have him in the audience.
			room.entryField.setText("");
			room.actionPerformed(new ActionEvent(room.kickOutButton, ActionEvent.ACTION_PERFORMED, "Kick out"));
			return null;
		});
		bob.expect("KICK #rooms bob");
		bob.send("JOIN #rooms");
		IrcTestSupport.waitFor("bob back", () -> room.isNickInAudience("bob"));

		IrcTestSupport.onEdt(() -> {
			// Set topic takes the topic from the entry line.
			room.entryField.setText("a new topic");
			room.actionPerformed(new ActionEvent(room.setTopicButton, ActionEvent.ACTION_PERFORMED, "Set topic"));
			return null;
		});
		bob.expect("TOPIC #rooms :a new topic");

		IrcTestSupport.Peer carol = new IrcTestSupport.Peer("carol2");
		IrcTestSupport.onEdt(() -> {
			// An exact nick in the entry line is invited straight away.
			room.entryField.setText("carol2");
			room.actionPerformed(new ActionEvent(room.inviteButton, ActionEvent.ACTION_PERFORMED, "Invite"));
			return null;
		});
		carol.expect("INVITE carol2");
		IrcTestSupport.onEdt(() -> {
			// A wildcard nick instead opens InviteDialog, filled from the server's WHO reply with
			// entries such as "carol2 (…".
			room.entryField.setText("caro*");
			room.actionPerformed(new ActionEvent(room.inviteButton, ActionEvent.ACTION_PERFORMED, "Invite"));
			return null;
		});
		InviteDialog d = irc.inviteDialog;
		IrcTestSupport.waitFor("who reply", () -> d.userList.getItemCount() == 1 && d.userList.getItem(0).startsWith("carol2 ("));
		IrcTestSupport.onEdt(() -> {
			d.userList.select(0);
			// Activating the list entry sends the INVITE and closes the dialog, leaving
			// irc.inviteDialog null.
			d.userList.getActionListeners()[0].actionPerformed(new ActionEvent(d.userList, ActionEvent.ACTION_PERFORMED, d.userList.getItem(0)));
			return null;
		});
		carol.expect("INVITE carol2");
		assertNull(irc.inviteDialog);
		carol.close();
	}

	@Test
	public void autoHostAndModeration() throws Exception {
		// Dave is added to the room's auto host list, so the program gives him +o as soon as he
		// joins.
		IrcTestSupport.menu(room, "Auto host control");
		IrcTestSupport.onEdt(() -> {
			room.autoHostWindow.nickField.setText("dave");
			return null;
		});
		IrcTestSupport.press("Auto host control: #rooms", "Add");
		IrcTestSupport.Peer dave = new IrcTestSupport.Peer("dave");
		dave.send("JOIN #rooms");
		dave.expect("MODE #rooms +o dave");

		// Setting +m while alice is host opens a moderation window bound to this room.
		enter(room, "/mode #rooms +m");
		IrcTestSupport.waitFor("moderation window", () -> irc.moderationFrame != null && irc.moderationFrame.isShowing());
		ModerationFrame m = irc.moderationFrame;
		assertSame(room, m.chatWindow);
		IrcTestSupport.Peer erin = new IrcTestSupport.Peer("erin");
		erin.send("JOIN #rooms");
		IrcTestSupport.waitFor("erin", () -> room.isNickInAudience("erin"));
		// Private messages from members without voice are collected in the list. The nick and
		// colon are padded to 10 columns: "erin:" is 5 characters, so 5 spaces follow it.
		erin.send("PRIVMSG alice :may I ask?");
		IrcTestSupport.waitFor("question", () -> m.nameList.getItemCount() == 1);
		assertEquals("erin:     may I ask?", m.nameList.getItem(0));
		IrcTestSupport.onEdt(() -> {
			m.nameList.select(0);
			// Selecting an entry puts "[nick asks]: text" into the room's entry line.
			m.itemStateChanged(new ItemEvent(m.nameList, ItemEvent.ITEM_STATE_CHANGED, 0, ItemEvent.SELECTED));
			return null;
		});
		assertEquals("[erin asks]: may I ask?", room.entryField.getText());
		// Allow tells erin that speaking is granted and gives her voice.
		IrcTestSupport.press("Moderation control", "Allow");
		erin.expect("PRIVMSG erin :Speaking granted");
		erin.expect("MODE #rooms +v erin");
		// a user with voice is no longer collected
		erin.send("PRIVMSG alice :thanks");
		// Erin's message, now that she has voice, opens a private chat instead, so the list still
		// has one entry.
		IrcTestSupport.waitFor("private chat", () -> irc.findPrivateChat("erin") != null);
		assertEquals(1, m.nameList.getItemCount());
		// DisAllow, Kick out and Clear act on erin's entry, and Clear empties the list.
		IrcTestSupport.press("Moderation control", "DisAllow");
		erin.expect("MODE #rooms -v erin");
		IrcTestSupport.press("Moderation control", "Kick out");
		erin.expect("KICK #rooms erin");
		IrcTestSupport.press("Moderation control", "Clear");
		assertEquals(0, m.nameList.getItemCount());
		IrcTestSupport.Peer frank = IrcTestSupport.joinedPeer(room, "frankenstein"); // a nick of more than 9
		frank.send("PRIVMSG alice :and me?");
		IrcTestSupport.waitFor("long nick's question", () -> m.nameList.getItemCount() == 1);
		// "frankenstein:" is 13 characters, longer than the 10 columns, so no padding is added.
		assertEquals("frankenstein:and me?", m.nameList.getItem(0));
		frank.close();
		// Removing +m leaves the room unmoderated for the other tests.
		enter(room, "/mode #rooms -m");
		dave.close();
		erin.close();
	}

	@Test
	public void shortcutActionsSendOrPrepare() throws Exception {
		IrcTestSupport.menu(room, "Shortcut actions");
		ShortcutFrame f = irc.shortcutFrame;
		IrcTestSupport.waitFor("shortcut frame", f::isShowing);
		IrcTestSupport.onEdt(() -> {
			// The target room is chosen in the frame's room list.
			f.roomList.select(java.util.Arrays.asList(f.roomList.getItems()).indexOf("#rooms"));
			return null;
		});
		// In the default sending mode, the icon at this point sends "smiles" to #rooms as an
		// ACTION.
		click(f.iconPanel, 36, 20, 1);
		bob.expect("PRIVMSG #rooms :\001ACTION smiles\001");

		IrcTestSupport.onEdt(() -> {
			// In prepare mode the chosen text is put into the room's entry line instead of being
			// sent.
			f.modeGroup.setSelectedCheckbox(f.prepareCheckbox);
			f.textPanel.select(1);
			f.textPanel.itemStateChanged(new ItemEvent(f.textPanel, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
			return null;
		});
		assertEquals("/me waves hello", room.entryField.getText());
		IrcTestSupport.onEdt(() -> {
			// The entry line is emptied so that later tests start with it blank.
			room.entryField.setText("");
			return null;
		});
	}
}
